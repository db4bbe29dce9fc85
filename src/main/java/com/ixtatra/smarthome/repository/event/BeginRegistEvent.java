/*
 * Carries a BeginRegistCommand fixed at construction; getCommand returns the stored reference,
 * including null if null was passed.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.BeginRegistCommand;

public class BeginRegistEvent {

    private BeginRegistCommand command;

    public BeginRegistEvent(BeginRegistCommand command) {
        this.command = command;
    }

    public BeginRegistCommand getCommand() {
        return command;
    }
}
