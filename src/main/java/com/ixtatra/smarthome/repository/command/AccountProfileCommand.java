/*
 * Carries an account's screen name, email and phone number on top of the sender's device code
 * inherited from DeviceInfo.
 */
package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;

/**
 * 查询账户资料
 */
public class AccountProfileCommand extends DeviceInfo {
    /**
     * All three start null and stay so until a setter or a deserializer fills them; nothing here
     * checks their format.
     */
    private String screenName;
    private String email;
    private String phoneNumber;

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
