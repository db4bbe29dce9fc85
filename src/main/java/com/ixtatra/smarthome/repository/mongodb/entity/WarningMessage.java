package com.ixtatra.smarthome.repository.mongodb.entity;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 警报消息
 */
@Document(collection = "warningMessage")
public class WarningMessage {
}
