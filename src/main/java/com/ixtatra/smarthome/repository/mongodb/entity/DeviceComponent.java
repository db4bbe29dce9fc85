/*
 * Maps one controller document of the MongoDB deviceComponent collection: name, online status, a
 * stored hash value, local address and port, update time, and zones whose ChildDevice entries are
 * embedded in the same document.
 */
package com.ixtatra.smarthome.repository.mongodb.entity;

import java.util.List;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 中控; status "在线"/"下线", null when unknown.
 */
@Document(collection = "deviceComponent")
public class DeviceComponent {
    private String _id;
    private String name;
    private String status;
    /**
     * A stored Long; getHashCode does not override Object.hashCode, which keeps its own behavior.
     */
    private Long hashCode;
    private String localIp;
    /**
     * Boxed, so a missing port is null, while updateTime is a primitive long and reads as 0 when
     * absent.
     */
    private Integer localPort;
    private long updateTime;
    private List<Zone> zones;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Long getHashCode() {
        return hashCode;
    }

    public void setHashCode(Long hashCode) {
        this.hashCode = hashCode;
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public Integer getLocalPort() {
        return localPort;
    }

    public void setLocalPort(Integer localPort) {
        this.localPort = localPort;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public List<Zone> getZones() {
        return zones;
    }

    public void setZones(List<Zone> zones) {
        this.zones = zones;
    }
}
