/*
 * App version-check command. The caller supplies curVersion, and the other fields describe the
 * latest release: its version, whether each version is enabled, a download URL, a file size and a
 * publish time. Versions are Double values. Every field is boxed, so each can be null until set,
 * and unboxing a null one throws NullPointerException.
 */
package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;

/**
 * app 检查版本 升级命令
 */
public class VersionUpgradeCommand extends DeviceInfo{

    //检查版本 传过来的当前版本
    private Double curVersion;
    //最新版本
    private Double newVersion;
    //当前版本是否启用
    private Boolean curEnabled;
    //最新版本是否启用
    private Boolean newEnabled;
    //http地址
    private String url;
    //文件大小
    private Integer size;
    //发布时间
    private Long publishTime;


    public Double getCurVersion() {
        return curVersion;
    }

    public void setCurVersion(Double curVersion) {
        this.curVersion = curVersion;
    }

    public Double getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(Double newVersion) {
        this.newVersion = newVersion;
    }

    /**
     * Returns the Boolean object itself, so check it for null before using it as a condition.
     */
    public Boolean getCurEnabled() {
        return curEnabled;
    }

    public void setCurEnabled(Boolean curEnabled) {
        this.curEnabled = curEnabled;
    }

    public Boolean getNewEnabled() {
        return newEnabled;
    }

    public void setNewEnabled(Boolean newEnabled) {
        this.newEnabled = newEnabled;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public Long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Long publishTime) {
        this.publishTime = publishTime;
    }
}
