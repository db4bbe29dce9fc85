/*
 * Wraps a DeviceOfflineCommand set by the constructor; getCommand returns the same reference, and
 * nothing else in the class modifies the field.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.DeviceOfflineCommand;

public class DeviceOfflineEvent {

    private DeviceOfflineCommand command;

    public DeviceOfflineEvent(DeviceOfflineCommand command) {
        this.command = command;
    }

    public DeviceOfflineCommand getCommand() {
        return command;
    }
}
