/*
 * Carries a child device's code with its latest state and status, using ChildDevice's names and
 * boxed types so values carry over field by field; each may be null when unset.
 */
package com.ixtatra.smarthome.repository.mongodb.entity;

/**
 * 子设备最新状态
 */
public class ChildDeviceStatus {
    private String code;
    private Integer state;
    private Integer status;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
