/*
 * Holds the UploadSceneCommand passed at construction and returns it from getCommand; there is no
 * setter.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.UploadSceneCommand;

public class UploadSceneEvent {
    private UploadSceneCommand command;

    public UploadSceneEvent(UploadSceneCommand command) {
        this.command = command;
    }

    public UploadSceneCommand getCommand() {
        return command;
    }
}
