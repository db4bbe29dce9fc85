/*
 * Wraps an UploadComponentCommand supplied to the constructor and exposes that same reference
 * through getCommand, with no checks.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.UploadComponentCommand;

public class UploadComponentEvent {

    private UploadComponentCommand command;

    public UploadComponentEvent(UploadComponentCommand command) {
        this.command = command;
    }

    public UploadComponentCommand getCommand() {
        return command;
    }
}
