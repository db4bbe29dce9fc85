/*
 * Mongo document in the deviceScene collection holding a list of DeviceSceneItem entries under a
 * string _id, plus an update time and a stored hash value, all reached through getters and
 * setters.
 */
package com.ixtatra.smarthome.repository.mongodb.entity;

import java.util.List;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "deviceScene")
public class DeviceScene {

    private String              _id;

    private List<DeviceSceneItem> scenes;

    private Long                updateTime;

    /**
     * Read through getHashCode, which is a separate method from Object.hashCode, so this value
     * plays no part in the object's equality or hashing.
     */
    private Long hashCode;

    public Long getHashCode() {
        return hashCode;
    }


    public void setHashCode(Long hashCode) {
        this.hashCode = hashCode;
    }


    public String get_id() {
        return _id;
    }


    public void set_id(String _id) {
        this._id = _id;
    }


    public List<DeviceSceneItem> getScenes() {
        return scenes;
    }


    public void setScenes(List<DeviceSceneItem> scenes) {
        this.scenes = scenes;
    }


    /**
     * Unboxes to 0 when the time was never set, so callers always get a primitive long even though
     * the field and setter use Long.
     */
    public long getUpdateTime() {
        return updateTime == null ? 0 : updateTime;
    }


    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

}
