package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.DeviceScene;

/**
 * 智能设备控制情景模式实现类
 * 
 */


public class DeviceSceneRepositoryImpl extends BaseRepositoryImpl<DeviceScene> implements
                                                                              DeviceSceneRepository {

}
