package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;

/**
 * 中控设备的绑定命令
 */
public class DeviceBindingCommand extends DeviceInfo {

}
