package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.WarningMessage;

/**
 * 警报消息实现
 */
public class WarningMessageRepositoryImpl extends BaseRepositoryImpl<WarningMessage> implements WarningMessageRepository{

}
