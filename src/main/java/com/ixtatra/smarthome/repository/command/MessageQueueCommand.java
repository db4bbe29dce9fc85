/*
 * Wraps one MessageQueue entity on top of DeviceInfo for a message-content request; mq stays null
 * until set.
 */
package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;
import com.ixtatra.smarthome.repository.mongodb.entity.MessageQueue;

/**
 * 主动请求 消息内容
 */
public class MessageQueueCommand extends DeviceInfo {
private MessageQueue mq;

    public MessageQueue getMq() {
        return mq;
    }

    public void setMq(MessageQueue mq) {
        this.mq = mq;
    }
}
