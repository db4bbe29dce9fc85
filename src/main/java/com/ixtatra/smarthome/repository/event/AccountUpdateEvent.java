/*
 * Holds the AccountUpdateCommand given to its constructor, exposed unchanged through getCommand
 * with no way to replace it.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.AccountUpdateCommand;

public class AccountUpdateEvent {

    private AccountUpdateCommand command;

    public AccountUpdateEvent(AccountUpdateCommand command){
        this.command = command;
    }

    public AccountUpdateCommand getCommand() {
        return command;
    }
}
