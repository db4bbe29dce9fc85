/*
 * Binding-authentication command that adds, on top of DeviceInfo, the code of the device the
 * request wants to reach.
 */
package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;

/**
 * 中控设备的绑定认证命令
 */
public class DeviceBindingAuthCommand extends DeviceInfo {

//入参
    //发出认证所希望访问的中控编号
    private String requestDeviceCode;

    public String getRequestDeviceCode() {
        return requestDeviceCode;
    }

    public void setRequestDeviceCode(String requestDeviceCode) {
        this.requestDeviceCode = requestDeviceCode;
    }
}
