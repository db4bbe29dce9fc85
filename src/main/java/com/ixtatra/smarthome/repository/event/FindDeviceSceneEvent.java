/*
 * Carries one FindDeviceSceneCommand, stored at construction and read through getCommand; the
 * field has no setter.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.FindDeviceSceneCommand;

public class FindDeviceSceneEvent {

    private FindDeviceSceneCommand command;

    public FindDeviceSceneEvent(FindDeviceSceneCommand command) {
        this.command = command;
    }

    public FindDeviceSceneCommand getCommand() {
        return command;
    }
}
