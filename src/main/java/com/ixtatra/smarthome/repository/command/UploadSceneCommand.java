/*
 * Same shape as FindDeviceSceneCommand: a Long hashCode plus a DeviceSceneItem list. Per its class
 * comment, it updates scenes for a given version.
 */
package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceSceneItem;

import java.util.List;

/**
 * 更新中控指定版本场景信息
 */
public class UploadSceneCommand extends DeviceInfo {

    /**
     * Boxed Long, null until set; it goes with scenes as the version being updated.
     */
    private Long hashCode;
    private List<DeviceSceneItem> scenes;

    public Long getHashCode() {
        return hashCode;
    }

    public void setHashCode(Long hashCode) {
        this.hashCode = hashCode;
    }

    public List<DeviceSceneItem> getScenes() {
        return scenes;
    }

    public void setScenes(List<DeviceSceneItem> scenes) {
        this.scenes = scenes;
    }
}
