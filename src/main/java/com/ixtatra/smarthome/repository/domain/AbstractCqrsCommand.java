package com.ixtatra.smarthome.repository.domain;

import java.util.UUID;

public abstract  class AbstractCqrsCommand {
    private String commandId;
    private long   commandTime;

    // Generates an id on the first call when none is set; later calls return the same id.
    public String getCommandId(){
        if (commandId == null)
            commandId = UUID.randomUUID().toString();
        return commandId;
    }

    public long getCommandTime() {
        return commandTime;
    }

    public void setCommandTime(long commandTime) {
        this.commandTime = commandTime;
    }

    public void setCommandId(String commandId) {
        this.commandId = commandId;
    }
}
