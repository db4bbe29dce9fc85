/*
 * Maps one entry of the MongoDB versionUpgrade collection: an appKey, a version number, a type key
 * and an enabled flag.
 */
package com.ixtatra.smarthome.repository.mongodb.entity;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * type is (deviceType-phoneType) upper-cased.
 */
@Document(collection = "versionUpgrade")
public class VersionUpgrade {
    private String appKey;
    /**
     * A Double, so versions compare numerically; a missing one is null rather than 0.
     */
    private Double version;
    private String type;
    /**
     * Null, not false, when unset, so test for null before unboxing.
     */
    private Boolean enabled;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public Double getVersion() {
        return version;
    }

    public void setVersion(Double version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
