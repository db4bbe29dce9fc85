/*
 * Maps one entry of the MongoDB deviceOrder collection: a name and category with two int values,
 * irType and finger.
 */
package com.ixtatra.smarthome.repository.mongodb.entity;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 指令
 */
@Document(collection = "deviceOrder")
public class DeviceOrder {
    private String name;
    private String category;
    /**
     * Primitive ints, so values missing from a document read as 0; ChildDevice's irType is boxed
     * and can be null instead.
     */
    private int irType;
    private int finger;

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

    public int getIrType() {
        return irType;
    }

    public void setIrType(int irType) {
        this.irType = irType;
    }

    public int getFinger() {
        return finger;
    }

    public void setFinger(int finger) {
        this.finger = finger;
    }
}
