/*
 * Maps the MongoDB deviceAudit collection; only the document id is modelled, through the _id
 * field.
 */
package com.ixtatra.smarthome.repository.mongodb.entity;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 设备操作审计
 */
@Document(collection = "deviceAudit")
public class DeviceAudit {
    private String _id;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
