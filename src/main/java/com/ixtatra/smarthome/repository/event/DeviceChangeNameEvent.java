/*
 * Wraps a DeviceChangeNameCommand supplied at construction, exposes it through getCommand and
 * never reassigns it inside the class.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.DeviceChangeNameCommand;

public class DeviceChangeNameEvent {

    private DeviceChangeNameCommand command;

    public DeviceChangeNameEvent(DeviceChangeNameCommand command) {
        this.command = command;
    }

    public DeviceChangeNameCommand getCommand() {
        return command;
    }
}
