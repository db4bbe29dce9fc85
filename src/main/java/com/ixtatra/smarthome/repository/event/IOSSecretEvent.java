/*
 * Carries an IOSSecretCommand given at construction; setCommand can replace it later, and
 * getCommand returns whichever command was stored last.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.IOSSecretCommand;

public class IOSSecretEvent {

    private IOSSecretCommand command;

    public IOSSecretEvent(IOSSecretCommand command) {
        this.command = command;
    }

    public IOSSecretCommand getCommand() {
        return command;
    }

    public void setCommand(IOSSecretCommand command) {
        this.command = command;
    }
}
