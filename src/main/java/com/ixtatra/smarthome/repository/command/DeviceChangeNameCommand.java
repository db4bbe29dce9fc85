/*
 * Carries a new controller name on top of the sender's device code from DeviceInfo; the name is
 * stored as given.
 */
package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;

/**
 * 修改中控名称; masterDeviceCode names the controller to rename.
 */
public class DeviceChangeNameCommand extends DeviceInfo {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
