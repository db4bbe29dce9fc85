/*
 * Declares a message-queue store that adds a lookup by owner and app key.
 */
package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.MessageQueue;

import java.util.List;

public interface MessageQueueRepository extends BaseRepository<MessageQueue>{
	List<MessageQueue> findAll(String owner,String appKey);
}
