/*
 * Per its class comment, takes a camera id, gets an RTSP stream and sends server information back.
 * The three strings hold the camera id, a connection string and the server.
 */
package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;

/**
 * 根据camera id 获取rtsp流体，并将服务器信息回传;
 */
public class RequestCameraCommand extends DeviceInfo {

    /**
     * Null until setConStr is called; nothing in this class builds or checks the value.
     */
    private String conStr;

    private String server;

    private String cameraId;

    public String getConStr() {
        return conStr;
    }

    public void setConStr(String conStr) {
        this.conStr = conStr;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }
}
