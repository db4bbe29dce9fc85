/*
 * Wraps a LogoutCommand stored by the constructor and returned by getCommand; no setter exists.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.LogoutCommand;

public class LogoutEvent {

    private LogoutCommand command;

    public LogoutEvent(LogoutCommand command) {
        this.command = command;
    }

    public LogoutCommand getCommand() {
        return command;
    }
}
