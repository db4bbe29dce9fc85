/*
 * Stores MessageQueue documents through the inherited Mongo template. It offers a lookup by owner
 * and app key in _id order, a lookup by id and a save that returns its argument. Its bulk delete
 * archives each message before removing it.
 */
package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.MessageQueue;

import java.util.List;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public class MessageQueueRepositoryImpl extends BaseRepositoryImpl<MessageQueue>
		implements MessageQueueRepository {

	@Override
	public List<MessageQueue> findAll(String owner, String appKey) {
		Query query=new Query();
		// The owner argument is matched against the mac field.
		query.addCriteria(Criteria.where("mac").is(owner).and("appKey").is(appKey));
		// Ascending _id order; for generated ObjectIds this roughly follows insertion time.
		query.with(new Sort(Sort.Direction.ASC,"_id"));
		return getMongoTemplate().find(query, MessageQueue.class);
	}
	
	@Override
	public void delete(Iterable<? extends MessageQueue> messageQueues) {
		// Each message is copied into the messageQueueHistory collection before it is removed from
		// its own collection, so a message is never removed without first being archived.
		for (MessageQueue messageQueue : messageQueues) {
			//增加历史记录
			getMongoTemplate().save(messageQueue,"messageQueueHistory");
			//删除此消息
			getMongoTemplate().remove(messageQueue);
		}
	}

	@Override
	public MessageQueue findOne(String _id) {
		Query query= new Query(new Criteria("_id").is(_id));
		return getMongoTemplate().findOne(query, MessageQueue.class);
	}

	@Override
	public <S extends MessageQueue> S save(S entity) {
		getMongoTemplate().save(entity);
		return entity;
	}
	
}
