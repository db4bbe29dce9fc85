/*
 * Upload command whose payload is one DeviceComponent entity next to the inherited DeviceInfo
 * fields. The component is null until setDeviceComponent runs.
 */
package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceComponent;

/**
 * 中控上传组件命令
 */
public class UploadComponentCommand extends DeviceInfo{

    private DeviceComponent deviceComponent;

    public DeviceComponent getDeviceComponent() {
        return deviceComponent;
    }

    public void setDeviceComponent(DeviceComponent deviceComponent) {
        this.deviceComponent = deviceComponent;
    }
}
