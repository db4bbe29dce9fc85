/*
 * Wraps the VoiceControlCommand given at construction; getCommand returns that reference,
 * including null if null was passed.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.VoiceControlCommand;

public class VoiceControlEvent {

    private VoiceControlCommand command;

    public VoiceControlEvent(VoiceControlCommand command) {
        this.command = command;
    }

    public VoiceControlCommand getCommand() {
        return command;
    }
}
