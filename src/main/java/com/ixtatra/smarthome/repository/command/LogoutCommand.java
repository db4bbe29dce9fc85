package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;

/**
 * 中控设备的注销命令
 */
public class LogoutCommand extends DeviceInfo {
}
