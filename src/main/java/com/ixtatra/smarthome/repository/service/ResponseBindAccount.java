/*
 * Describes one account bound to a device in a reply: the phone's id, screen name, phone number, a
 * status string and whether it owns the device.
 */
package com.ixtatra.smarthome.repository.service;

/**
 * 绑定账户; id is the bound phone's device code.
 */
public class ResponseBindAccount {
    private String id;
    private String screenName;
    private String phoneNumber;
    private String status;
    /**
     * Primitive, so false by default; the getter is getOwner, not isOwner, which bean naming still
     * reads as property owner.
     */
    private boolean owner;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean getOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }
}
