/*
 * Query command for a device's valid scenes, as its class comment says. It holds a Long hashCode
 * and the resulting list of DeviceSceneItem.
 */
package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceSceneItem;

import java.util.List;

/**
 * 根据中控查询有效场景信息
 */
public class FindDeviceSceneCommand extends DeviceInfo {
    /**
     * This is a boxed, nullable Long field. getHashCode does not override Object.hashCode, which
     * returns an int.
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
