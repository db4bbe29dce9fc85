/*
 * Command built from a mobile code and an IP. Unlike the other commands here, it extends
 * AbstractCqrsCommand instead of DeviceInfo.
 */
package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.AbstractCqrsCommand;

public class BeginRegistCommand extends AbstractCqrsCommand {
    private String mobileCode;
    private String ip;

    public BeginRegistCommand(String mobileCode, String ip) {
        this.mobileCode = mobileCode;
        this.ip = ip;
    }

    public String getMobileCode() {
        return mobileCode;
    }

    public void setMobileCode(String mobileCode) {
        this.mobileCode = mobileCode;
    }

    /**
     * ip has no setter, so it is fixed at construction, while mobileCode can still be replaced.
     */
    public String getIp() {
        return ip;
    }
}
