package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.DeviceAudit;

/**设备操作审计实现类
 * 
 */

public class DeviceAuditRepositoryImpl extends BaseRepositoryImpl<DeviceAudit> implements DeviceAuditRepository {
	
	
	
}
