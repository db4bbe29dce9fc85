/*
 * Looks up DeviceOrder documents by exact name, category and irType and returns their finger
 * value, loading only that field.
 */
package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.DeviceOrder;
import com.mongodb.BasicDBObject;

import org.springframework.data.mongodb.core.query.BasicQuery;
import org.springframework.data.mongodb.core.query.Query;

/**
 * mongo中指令的相关操作的实现
 * 
 */
public class DeviceCommandRepositoryImpl extends BaseRepositoryImpl<DeviceOrder> implements DeviceCommandRepository{
	/**获取一个指令的finger值,不存在时返回-1
	 * 
	 */
	public int getFinger(String name,String category,int irType){
		BasicDBObject where = new BasicDBObject("name", name);
		where.put("category", category);
		where.put("irType", irType);
		// The projection limits the result to finger (plus _id). If several documents match,
		// findOne returns just one of them.
		Query query = new BasicQuery(where, new BasicDBObject("finger", "1"));
		DeviceOrder result = this.getMongoTemplate().findOne(query, DeviceOrder.class);
		return result == null ? -1 : result.getFinger();
	}
}
