/*
 * Command with no fields of its own beyond DeviceInfo, only an explicit no-arg constructor.
 */
package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;

/**
 * app 发送查看中控信息命令
 */
public class ViewZKInfoCommand extends DeviceInfo {


public  ViewZKInfoCommand(){

}

}
