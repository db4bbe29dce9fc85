/*
 * Holds the FailureCommand handed to its constructor and returns it from getCommand without checks
 * or copies.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.FailureCommand;

public class FailureCommandEvent {

    private FailureCommand command;

    public FailureCommandEvent(FailureCommand command) {
        this.command = command;
    }

    public FailureCommand getCommand() {
        return command;
    }
}
