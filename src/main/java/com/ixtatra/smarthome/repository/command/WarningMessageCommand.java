/*
 * Warning-message command that its class comment says is stored in Mongo. It carries the picture
 * paths made from uploaded images, a single warning name and an HTTP server string. All three
 * fields are null until their setters run.
 */
package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;
import com.ixtatra.smarthome.repository.mongodb.entity.CameraPicPath;

import java.util.List;

/**
 * 告警消息 存入mongo 相关事件
 */
public class WarningMessageCommand extends DeviceInfo {
    //mqtt-rest-server 将上传的image文件解成 path,并通过http上传图片
    private List<CameraPicPath> cameraPicPaths;
    //告警 名称(单个rfid)
    private String messageName;
    //http 服务器
    private String http;

    public String getMessageName() {
        return messageName;
    }

    public void setMessageName(String messageName) {
        this.messageName = messageName;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes the caller makes to it show up
     * here.
     */
    public List<CameraPicPath> getCameraPicPaths() {
        return cameraPicPaths;
    }

    public void setCameraPicPaths(List<CameraPicPath> cameraPicPaths) {
        this.cameraPicPaths = cameraPicPaths;
    }

    public String getHttp() {
        return http;
    }

    public void setHttp(String http) {
        this.http = http;
    }
}
