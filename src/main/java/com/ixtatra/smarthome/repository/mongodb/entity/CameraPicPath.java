/*
 * A plain name and path pair; it carries no @Document, so no collection of its own is mapped to
 * it.
 */
package com.ixtatra.smarthome.repository.mongodb.entity;

/**
 * 告警图片路径
 */
public class CameraPicPath {
    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
