package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.DeviceComponent;

/**
 * 设备系部件操作接口
 * 
 */
public interface DeviceComponentRepository extends BaseRepository<DeviceComponent> {

	/**
	 * 按设备id,更新设备系统部件的状态
	 * 
	 * @param _id
	 * @param status
	 */
	void updateStatus(String _id, String status);

	/**
	 * 按设备id, 更新设备系统部件名称
	 * 
	 * @param _id
	 * @param name
	 */
	void updateName(String _id, String name);

}
