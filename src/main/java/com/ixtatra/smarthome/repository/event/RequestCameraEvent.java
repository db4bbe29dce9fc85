/*
 * Carries the RequestCameraCommand given at construction; getCommand returns it unchanged, and the
 * class never reassigns it.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.RequestCameraCommand;

public class RequestCameraEvent {

    private RequestCameraCommand command;

    public RequestCameraEvent(RequestCameraCommand command) {
        this.command = command;
    }

    public RequestCameraCommand getCommand() {
        return command;
    }
}
