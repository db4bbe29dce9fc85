package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;

/**
 * 中控设备的绑定离线消息命令
 */
public class DeviceOfflineCommand extends DeviceInfo {

}
