/*
 * Writes DeviceComponent documents through the inherited MongoTemplate. save stores a whole
 * entity. updateStatus and updateName each $set one field together with a hashCode derived from
 * the current time, leaving the rest of the document as it was.
 */
package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.DeviceComponent;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import org.springframework.data.mongodb.core.query.BasicQuery;
import org.springframework.data.mongodb.core.query.BasicUpdate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

/**
 * 设备系部件操作实现
 * 
 * 
 */


public class DeviceComponentRepositoryImpl extends BaseRepositoryImpl<DeviceComponent> implements
                                                                                 DeviceComponentRepository {

    @Override
    public <S extends DeviceComponent> S save(S entity) {
        this.getMongoTemplate().save(entity);
        return entity;
    }


    @Override
    public void updateStatus(String _id, String status) {
        Query query = new BasicQuery(new BasicDBObject("_id", _id));
        DBObject fields = new BasicDBObject();
        fields.put("status", status);
        // The value is String.hashCode of the current epoch milliseconds written as decimal text,
        // widened from int to long. It always fits the int range, and two updates in the same
        // millisecond store the same value.
        fields.put("hashCode", (long) String.valueOf(System.currentTimeMillis()).hashCode());
        Update update = new BasicUpdate(new BasicDBObject("$set", fields));
        // updateFirst touches at most one document and creates nothing if the _id is absent.
        this.getMongoTemplate().updateFirst(query, update, DeviceComponent.class);

    }


    @Override
    public void updateName(String _id, String name) {
        Query query = new BasicQuery(new BasicDBObject("_id", _id));
        DBObject fields = new BasicDBObject();
        fields.put("name", name);
        // Uses the same time-derived hashCode as updateStatus, so a rename also changes the stored
        // value.
        fields.put("hashCode", (long) String.valueOf(System.currentTimeMillis()).hashCode());
        Update update = new BasicUpdate(new BasicDBObject("$set", fields));
        this.getMongoTemplate().updateFirst(query, update, DeviceComponent.class);
    }


}
