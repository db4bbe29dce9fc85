/*
 * Holds one WarningMessageCommand set by the constructor and returned by getCommand without
 * copying or validation.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.WarningMessageCommand;

public class WarningMessageEvent {
    private WarningMessageCommand command;

    public WarningMessageEvent(WarningMessageCommand command){
        this.command = command;
    }

    public WarningMessageCommand getCommand() {
        return command;
    }
}
