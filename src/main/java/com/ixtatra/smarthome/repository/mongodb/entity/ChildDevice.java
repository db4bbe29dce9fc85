/*
 * One device in a Zone's devices list, which DeviceComponent holds in its zones, so each entry is
 * stored embedded in the controller document rather than in a collection of its own. Besides name,
 * category and code it keeps the on/off and connection flags plus nwkAddr, ip, port, user and pwd.
 */
package com.ixtatra.smarthome.repository.mongodb.entity;

/**
 * 子设备: status 0 on, 1 off; state 0 connected, 1 not connected.
 */
public class ChildDevice {
    private String name;
    private String category;
    private String code;
    /**
     * Boxed, so a stored entry lacking status or state reads as null rather than 0, which would
     * mean on or connected.
     */
    private Integer status;
    private Integer state;
    /**
     * An Integer here but a primitive int in DeviceOrder, where a missing value reads as 0.
     */
    private Integer irType;
    private String nwkAddr;
    private String ip;
    private Integer port;
    private String user;
    private String pwd;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getIrType() {
        return irType;
    }

    public void setIrType(Integer irType) {
        this.irType = irType;
    }

    public String getNwkAddr() {
        return nwkAddr;
    }

    public void setNwkAddr(String nwkAddr) {
        this.nwkAddr = nwkAddr;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
