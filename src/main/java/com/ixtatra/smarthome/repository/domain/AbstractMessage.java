/*
 * Adds a master device code, app key and security string to the result fields and the id and time
 * inherited from AbstractResut and AbstractCqrsCommand; each is a plain property with no checks.
 */
package com.ixtatra.smarthome.repository.domain;

public abstract class AbstractMessage extends AbstractResut {
    private String masterDeviceCode;
    private String appKey;
    private String security;

    public String getMasterDeviceCode() {
        return masterDeviceCode;
    }

    public void setMasterDeviceCode(String masterDeviceCode) {
        this.masterDeviceCode = masterDeviceCode;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }
}
