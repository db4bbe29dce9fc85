/*
 * Groups ChildDevice entries under a name and code; DeviceComponent keeps a list of these, so
 * zones and their devices sit embedded in the controller document.
 */
package com.ixtatra.smarthome.repository.mongodb.entity;

import java.util.List;

/**
 * 区域
 */
public class Zone {
    private String name;
    private String code;
    /**
     * Null until set; the setter keeps the caller's list.
     */
    private List<ChildDevice> devices;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<ChildDevice> getDevices() {
        return devices;
    }

    public void setDevices(List<ChildDevice> devices) {
        this.devices = devices;
    }
}
