package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;

/**
 * 失败命令
 */
public class FailureCommand extends DeviceInfo {
}
