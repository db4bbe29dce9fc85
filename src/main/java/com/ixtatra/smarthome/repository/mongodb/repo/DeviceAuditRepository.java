package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.DeviceAudit;

/**设备操作审计接口
 * 
 */
public interface DeviceAuditRepository extends BaseRepository<DeviceAudit>{

	
	
}
