/*
 * Wraps a VersionUpgradeCommand stored by the constructor and read back unchanged through
 * getCommand.
 */
package com.ixtatra.smarthome.repository.event;

import com.ixtatra.smarthome.repository.command.VersionUpgradeCommand;

public class VersionUpgradeEvent {

    private VersionUpgradeCommand command;

    public VersionUpgradeEvent(VersionUpgradeCommand command) {
        this.command = command;
    }

    public VersionUpgradeCommand getCommand() {
        return command;
    }
}
