package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.WarningMessage;

/**
 * 警报消息repo
 */
public interface WarningMessageRepository extends BaseRepository<WarningMessage>{

}
