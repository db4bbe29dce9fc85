/*
 * Carries a list of MessageQueue entities next to the inherited DeviceInfo fields; the class
 * comment describes it as a history message list.
 */
package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;
import com.ixtatra.smarthome.repository.mongodb.entity.MessageQueue;

import java.util.List;

/**
 * 查看中控 历史 消息列表
 */
public class AccountMQListCommand extends DeviceInfo {
    /**
     * Null until setMqs is called.
     */
    private List<MessageQueue> mqs;

    public List<MessageQueue> getMqs() {
        return mqs;
    }

    public void setMqs(List<MessageQueue> mqs) {
        this.mqs = mqs;
    }
}
