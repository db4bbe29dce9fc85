/*
 * Holds one DeviceBindingCommand, stored by the constructor and read back through getCommand; the
 * class offers no setter.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.DeviceBindingCommand;

public class DeviceBindingEvent {

    private DeviceBindingCommand command;

    public DeviceBindingEvent(DeviceBindingCommand command){
        this.command = command;
    }

    public DeviceBindingCommand getCommand() {
        return command;
    }
}
