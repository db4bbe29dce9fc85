/*
 * Maps one entry of the MongoDB serverDistribution collection: an id with a type, a status string
 * and an update time.
 */
package com.ixtatra.smarthome.repository.mongodb.entity;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "serverDistribution")
public class ServerDistribution {
    private String _id;
    private String type;
    private String status;
    /**
     * Primitive long, reading 0 when the stored document has no updateTime.
     */
    private long updateTime;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
