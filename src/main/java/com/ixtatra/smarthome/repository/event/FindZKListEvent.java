/*
 * Wraps the FindZKListCommand given to its constructor and returns that reference from getCommand;
 * null passes through unchanged.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.FindZKListCommand;

public class FindZKListEvent {

    private FindZKListCommand command;

    public FindZKListEvent(FindZKListCommand findZKListCommand) {
        this.command  = findZKListCommand;
    }

    public FindZKListCommand getCommand() {
        return command;
    }
}
