/*
 * Maps one document of the MongoDB account collection through Spring Data's @Document: a phone
 * number, password, screen name and creation time.
 */
package com.ixtatra.smarthome.repository.mongodb.entity;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "account")
public class Account {
    /**
     * Spring Data treats a field named _id as the document id.
     */
    private String _id;
    private String phoneNumber;
    private String password;
    private String screenName;
    /**
     * A primitive long, so a document without this field reads as 0.
     */
    private long createTime;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
