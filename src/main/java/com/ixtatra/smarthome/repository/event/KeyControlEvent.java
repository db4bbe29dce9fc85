/*
 * Holds the KeyControlCommand passed at construction and hands it back from getCommand unchanged.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.KeyControlCommand;

public class KeyControlEvent {

    private KeyControlCommand command;

    public KeyControlEvent(KeyControlCommand command) {
        this.command = command;
    }

    public KeyControlCommand getCommand() {
        return command;
    }
}
