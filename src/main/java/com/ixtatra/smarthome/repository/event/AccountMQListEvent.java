/*
 * Carries one AccountMQListCommand, set once in the constructor and returned by getCommand; a null
 * command is kept as given.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.AccountMQListCommand;

public class AccountMQListEvent {

    private AccountMQListCommand command;

    public AccountMQListEvent(AccountMQListCommand command) {
        this.command = command;
    }

    public AccountMQListCommand getCommand() {
        return command;
    }
}
