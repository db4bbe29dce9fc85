/*
 * Maps one document of the MongoDB device collection: a phone-side record with its security key,
 * device and phone types, owner, status strings, auth time, name, a RedisSvrs value and the list
 * of bound accounts. Spring Data reads _id as the document id, and the nested RedisSvrs and the
 * list are stored inside the same document.
 */
package com.ixtatra.smarthome.repository.mongodb.entity;

import java.util.List;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 设备; _id is securityKey + appKey.
 */
@Document(collection = "device")
public class Device {
    private String _id;
    private String securityKey;
    private String deviceType;
    private String phoneType;
    private String owner;
    /**
     * A free string; no set of allowed values is enforced here, and the same holds for
     * loginStatus.
     */
    private String status;
    /**
     * A primitive long, so a document lacking authTime reads as 0.
     */
    private long authTime;
    private String loginStatus;
    /**
     * Stored as given; this class neither encodes nor checks it.
     */
    private String iosSecret;
    private String name;
    private RedisSvrs redisSvrs;
    /**
     * Kept by reference through getter and setter, so changes made through either reach the
     * entity; null until set.
     */
    private List<String> accounts;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getAuthTime() {
        return authTime;
    }

    public void setAuthTime(long authTime) {
        this.authTime = authTime;
    }

    public String getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(String loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getIosSecret() {
        return iosSecret;
    }

    public void setIosSecret(String iosSecret) {
        this.iosSecret = iosSecret;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RedisSvrs getRedisSvrs() {
        return redisSvrs;
    }

    public void setRedisSvrs(RedisSvrs redisSvrs) {
        this.redisSvrs = redisSvrs;
    }

    public List<String> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<String> accounts) {
        this.accounts = accounts;
    }
}
