/*
 * Holds one MessageQueueCommand, set once in the constructor and returned as the same reference by
 * getCommand.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.MessageQueueCommand;

public class MessageQueueEvent {

    private MessageQueueCommand command;

    public MessageQueueEvent(MessageQueueCommand command) {
        this.command = command;
    }

    public MessageQueueCommand getCommand() {
        return command;
    }
}
