package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.DeviceScene;

/**设备场景表操作接口
 * 
 */


public interface DeviceSceneRepository extends BaseRepository<DeviceScene> {


}
