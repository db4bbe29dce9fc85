/*
 * Reads and updates Device documents through the inherited MongoTemplate. Single-field updates are
 * $set operations through updateFirst keyed by _id, so each changes at most one document and
 * leaves its other fields alone. Lookups with a projection return a Device whose other fields stay
 * unset. delete(String) is overridden to remove an owner's devices of one fixed type instead of
 * deleting by _id. unBind edits the accounts list, then saves the whole document.
 */
package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.Device;
import com.ixtatra.smarthome.repository.mongodb.entity.RedisSvrs;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import org.springframework.data.mongodb.core.query.BasicQuery;
import org.springframework.data.mongodb.core.query.BasicUpdate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class DeviceRepositoryImpl extends BaseRepositoryImpl<Device> implements
        DeviceRepository {

    @Override
    public <S extends Device> S save(S entity) {
        this.getMongoTemplate().save(entity);
        return entity;
    }

    @Override
    public Device findOne(String _id) {
        // Same _id match as the base findOne, restated here.
        Query query = new Query(Criteria.where("_id").is(_id));
        return this.getMongoTemplate().findOne(query, Device.class);
    }

    @Override
    public Device findOne(String _id, String appKey) {
        // Both conditions must hold, so a wrong appKey gives null just as an unknown _id does.
        Query query = new Query(Criteria.where("_id").is(_id)
                .and("securityKey").is(appKey));
        return this.getMongoTemplate().findOne(query, Device.class);
    }

    /**
     * 按ownerId,删除该用户的手机设备
     */
    @Override
    public void delete(String ownerId) {
        // Here the argument is an owner id, not an _id. Every device with this owner and the fixed
        // deviceType value is removed, and that owner's devices of other types are kept.
        DBObject dbo = new BasicDBObject("owner", ownerId);
        dbo.put("deviceType", "手机");
        Query query = new BasicQuery(dbo);
        this.getMongoTemplate().remove(query, Device.class);
    }

    @Override
    public void updateStatus(String _id, String status) {
        Query query = new BasicQuery(new BasicDBObject("_id", _id));
        DBObject fields = new BasicDBObject();
        fields.put("status", status);
        // Each status change also stamps authTime with the current epoch milliseconds.
        fields.put("authTime", System.currentTimeMillis());
        Update update = new BasicUpdate(new BasicDBObject("$set", fields));
        this.getMongoTemplate().updateFirst(query, update, Device.class);
    }

    @Override
    public void updateLoginStatus(String _id, String loginStatus) {
        Query query = new BasicQuery(new BasicDBObject("_id", _id));
        DBObject dbo = new BasicDBObject("$set", new BasicDBObject("loginStatus", loginStatus));
        Update update = new BasicUpdate(dbo);
        this.getMongoTemplate().updateFirst(query, update, Device.class);
    }

    @Override
    public void updateIosSecret(String _id, String iosSecret) {
        Query query = new BasicQuery(new BasicDBObject("_id", _id));
        DBObject dbo = new BasicDBObject("$set", new BasicDBObject("iosSecret", iosSecret));
        Update update = new BasicUpdate(dbo);
        this.getMongoTemplate().updateFirst(query, update, Device.class);
    }

    @Override
    public void updateName(String _id, String name) {
        Query query = new BasicQuery(new BasicDBObject("_id", _id));
        DBObject dbo = new BasicDBObject("$set", new BasicDBObject("name", name));
        Update update = new BasicUpdate(dbo);
        this.getMongoTemplate().updateFirst(query, update, Device.class);
    }

    @Override
    public RedisSvrs getRedisSvr(String _id) {
        // The projection loads only redisSvrs, so null comes back both for a missing device and
        // for one without that field.
        Query query = new BasicQuery(new BasicDBObject("_id", _id), new BasicDBObject("redisSvrs",
                "1"));
        Device result = getMongoTemplate().findOne(query, Device.class);
        return result == null ? null : result.getRedisSvrs();
    }

    @Override
    public String findIosSecret(String id) {
        // Loads only iosSecret; the result is null when the device is absent or has none stored.
        Query query = new BasicQuery(new BasicDBObject("_id", id), new BasicDBObject("iosSecret",
                "1"));
        Device result = getMongoTemplate().findOne(query, Device.class);
        return result == null ? null : result.getIosSecret();
    }

    @Override
    public Device findOne(String masterDeviceCode, String appKey, String deviceType) {
        // The _id is the plain concatenation: masterDeviceCode M1 with appKey K1 gives M1K1.
        // deviceType must match as well.
        Query query = new Query(Criteria.where("_id").is(masterDeviceCode + appKey).and("deviceType")
                .is(deviceType));
        return this.getMongoTemplate().findOne(query, Device.class);
    }

    @Override
    public int findSJonlineCount(String deviceType) {
        // Counts devices of this deviceType whose status equals the fixed literal, then narrows
        // the long count to int.
        Query query = new BasicQuery(new BasicDBObject("status", "在线").append("deviceType",
                deviceType));
        return (int) this.getMongoTemplate().count(query, Device.class);
    }

    @Override
    public Device findOneStatusOwner(String _id) {
        // The returned Device holds only status and owner (and _id); its other fields are unset.
        DBObject field = new BasicDBObject("status", "1");
        field.put("owner", "1");
        Query query = new BasicQuery(new BasicDBObject("_id", _id), field);
        return this.getMongoTemplate().findOne(query, Device.class);
    }

    @Override
    public void updateOwner(String _id, String owner) {
    	        Query query = new BasicQuery(new BasicDBObject("_id", _id));
    	        DBObject dbo = new BasicDBObject("$set", new BasicDBObject("owner", owner));
    	        Update update = new BasicUpdate(dbo);
    	        // Sets owner on at most one device and inserts nothing for an unknown _id.
    	        this.getMongoTemplate().updateFirst(query, update, Device.class);
    }

	@Override
	public void unBind(String zk_id, String targetDevice) {
		Query query = new BasicQuery(new BasicDBObject("_id", zk_id));
		Device device = this.getMongoTemplate().findOne(query, Device.class);
		// An absent device, or a null or empty accounts list, leaves the store untouched.
		if(device!=null&&device.getAccounts()!=null&&device.getAccounts().size()>0){
			if(device.getAccounts().contains(targetDevice)){
				// Only the first matching entry is removed. The whole device document is then
				// saved back over the stored one.
				device.getAccounts().remove(targetDevice);
				this.getMongoTemplate().save(device);
			}
		}
	}

}
