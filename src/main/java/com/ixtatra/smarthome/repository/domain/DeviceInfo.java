/*
 * Every command class here extends it, so a sender such as SocketSendMessageThread can take any
 * command as one DeviceInfo.
 */
package com.ixtatra.smarthome.repository.domain;

/**
 * Base of the device commands: the sending phone's own device code.
 */
public class DeviceInfo extends AbstractSerial {
    private String deviceCode;

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }
}
