package com.ixtatra.smarthome.repository.domain;

import java.util.UUID;

public abstract  class AbstractCqrsCommand {
    private String commandId;
    private long   commandTime;

    // Generates a fresh id on every call
    public String getCommandId(){
        // Each call replaces the stored id, so a value given to setCommandId is never returned.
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
