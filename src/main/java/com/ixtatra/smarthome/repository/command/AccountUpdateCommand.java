/*
 * Carries an account change, with the old and new password, screen name and email, on top of the
 * sender's device code from DeviceInfo.
 */
package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;

/**
 * 修改账户资料; newPwd is null when the password is not changed.
 */
public class AccountUpdateCommand extends DeviceInfo {
    /**
     * Held exactly as given; this class neither hashes nor checks either password.
     */
    private String oldPwd;
    private String newPwd;
    private String screenName;
    private String email;

    public String getOldPwd() {
        return oldPwd;
    }

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    public String getNewPwd() {
        return newPwd;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }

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
}
