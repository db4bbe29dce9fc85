/*
 * Carries a list of execution strings with the sender's device code; the setter keeps the caller's
 * list itself, not a copy.
 */
package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;

import java.util.List;

/**
 * 按键控制命令
 */
public class KeyControlCommand extends DeviceInfo {
    //控制指令
    private List<String> executions;

    public List<String> getExecutions() {
        return executions;
    }

    public void setExecutions(List<String> executions) {
        this.executions = executions;
    }
}
