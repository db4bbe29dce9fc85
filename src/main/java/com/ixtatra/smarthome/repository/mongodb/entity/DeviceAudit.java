package com.ixtatra.smarthome.repository.mongodb.entity;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 设备操作审计
 */
@Document(collection = "deviceAudit")
public class DeviceAudit {
}
