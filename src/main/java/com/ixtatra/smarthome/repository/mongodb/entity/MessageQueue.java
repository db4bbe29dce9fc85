/*
 * Maps one message of the MongoDB messageQueue collection: text, a type code, mac, appKey,
 * creation time and a free-form data map.
 */
package com.ixtatra.smarthome.repository.mongodb.entity;

import java.util.Map;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 消息; type AL/CF/AT/MS/NOR. On the app mac is the read flag "0"/"1".
 */
@Document(collection = "messageQueue")
public class MessageQueue {
    /**
     * Named id rather than _id; Spring Data maps a property called id to the document id as well.
     */
    private String id;
    private String text;
    private String type;
    private String mac;
    private String appKey;
    private long createTime;
    /**
     * Values are untyped Objects, so readers must cast each entry to the type they expect; null
     * until set.
     */
    private Map<String, Object> data;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
