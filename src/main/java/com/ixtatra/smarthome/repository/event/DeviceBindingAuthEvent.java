/*
 * Wraps the DeviceBindingAuthCommand given at construction and returns that same object from
 * getCommand; nothing changes it afterwards.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.DeviceBindingAuthCommand;

public class DeviceBindingAuthEvent {

    private DeviceBindingAuthCommand command;

    public DeviceBindingAuthEvent(DeviceBindingAuthCommand command) {
        this.command = command;
    }

    public DeviceBindingAuthCommand getCommand() {
        return command;
    }
}
