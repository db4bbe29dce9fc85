package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.DeviceOrder;

/**
 * mongo中指令的相关操作的接口
 * 
 */
public interface DeviceCommandRepository extends BaseRepository<DeviceOrder>{
	/**
	 * 获取设备指令的finger值
	 * @param name
	 * @param category
	 * @param irType
	 * @return 指令不存在时返回-1
	 */
	public int getFinger(String name, String category,int irType);
}
