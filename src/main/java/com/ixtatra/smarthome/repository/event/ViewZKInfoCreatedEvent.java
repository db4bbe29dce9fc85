/*
 * Carries a ViewZKInfoCommand in a final field, so the reference set by the constructor is the one
 * getCommand always returns.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.ViewZKInfoCommand;

public class ViewZKInfoCreatedEvent {

    private final ViewZKInfoCommand command;

    public ViewZKInfoCreatedEvent(ViewZKInfoCommand command){
        this.command = command;
    }

    public ViewZKInfoCommand getCommand() {
        return command;
    }
}
