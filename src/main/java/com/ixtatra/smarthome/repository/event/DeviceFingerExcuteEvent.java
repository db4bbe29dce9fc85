/*
 * Carries the DeviceFingerExcuteCommand passed to its constructor; getCommand returns it as is,
 * with no copying or checks.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.DeviceFingerExcuteCommand;

public class DeviceFingerExcuteEvent {

    private DeviceFingerExcuteCommand command;
    public DeviceFingerExcuteEvent(DeviceFingerExcuteCommand command){
        this.command = command;
    }

    public DeviceFingerExcuteCommand getCommand() {
        return command;
    }
}
