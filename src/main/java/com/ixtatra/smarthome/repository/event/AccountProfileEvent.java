/*
 * Wraps an AccountProfileCommand passed at construction; getCommand hands back that same
 * reference, and no setter can replace it.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.AccountProfileCommand;

public class AccountProfileEvent {

    private AccountProfileCommand command;
    public AccountProfileEvent(AccountProfileCommand command) {
        this.command = command;
    }

    public AccountProfileCommand getCommand() {
        return command;
    }
}
