/*
 * Adds an iosToken string to DeviceInfo; the class comment says it records a key.
 */
package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;

/**
 * 记录中控秘钥
 */
public class IOSSecretCommand extends DeviceInfo {
    private String iosToken;

    public String getIosToken() {
        return iosToken;
    }

    public void setIosToken(String iosToken) {
        this.iosToken = iosToken;
    }
}
