/*
 * Hands out servers in rotation. Among servers of a type whose status equals the fixed status
 * literal, it picks the one with the oldest updateTime and then stamps that entry's updateTime
 * with the current time. The freshly stamped server therefore moves to the back of the order for
 * the next call. The no-argument version fixes the type to TCP.
 */
package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.ServerDistribution;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import org.springframework.data.mongodb.core.query.BasicQuery;
import org.springframework.data.mongodb.core.query.BasicUpdate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public class ServerDistributionRepositoryImpl extends BaseRepositoryImpl<ServerDistribution> implements ServerDistributionRepository {

	@Override
	public ServerDistribution queryServer() {
		DBObject sort = new BasicDBObject();
		// Ascending sort, so an entry with updateTime 100 is chosen ahead of one with 200.
		sort.put("updateTime", 1);
		DBObject queryObj = new BasicDBObject();
		queryObj.put("type", "TCP");
		queryObj.put("status", "在线");
		BasicQuery query = new BasicQuery(queryObj);
		query.setSortObject(sort);
		ServerDistribution server = super.getMongoTemplate().findOne(query,ServerDistribution.class);
		if (server != null) {
			// The returned object still carries the updateTime read before this update.
			super.getMongoTemplate().updateFirst(new Query(Criteria.where("_id").is(server.get_id())), new BasicUpdate(new BasicDBObject("$set", new BasicDBObject("updateTime",System.currentTimeMillis()))), ServerDistribution.class);
		}
		return server;
	}

	@Override
	public ServerDistribution queryServer(String type) {
		DBObject sort = new BasicDBObject();
		sort.put("updateTime", 1);
		DBObject queryObj = new BasicDBObject();
		queryObj.put("type", type);
		queryObj.put("status", "在线");
		BasicQuery query = new BasicQuery(queryObj);
		query.setSortObject(sort);
		ServerDistribution server = super.getMongoTemplate().findOne(query,ServerDistribution.class);
		if (server != null) {
			super.getMongoTemplate().updateFirst(new Query(Criteria.where("_id").is(server.get_id())), new BasicUpdate(new BasicDBObject("$set", new BasicDBObject("updateTime",System.currentTimeMillis()))), ServerDistribution.class);
		}
		return server;
	}
}
