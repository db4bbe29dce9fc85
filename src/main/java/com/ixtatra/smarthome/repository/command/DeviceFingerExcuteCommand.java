/*
 * Command extending DeviceInfo that carries three things named in its field comments. These are
 * every instruction a finger tap triggers (the final control one included), the latest
 * child-device statuses and a dialect voice text. All three fields start null and are filled only
 * through setters.
 */
package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;
import com.ixtatra.smarthome.repository.mongodb.entity.ChildDeviceStatus;

import java.util.List;

public class DeviceFingerExcuteCommand extends DeviceInfo {
    //手指击打时，所触发的所有指令 ,含最终控制指令
    private List<String> executions;
    //子设备最新状态集合
    private List<ChildDeviceStatus> childDeviceStatuses;
    //方言内容
    private String voiceText;

    public List<ChildDeviceStatus> getChildDeviceStatuses() {
        return childDeviceStatuses;
    }

    public void setChildDeviceStatuses(List<ChildDeviceStatus> childDeviceStatuses) {
        this.childDeviceStatuses = childDeviceStatuses;
    }

    public List<String> getExecutions() {
        return executions;
    }

    public void setExecutions(List<String> executions) {
        this.executions = executions;
    }

    public String getVoiceText() {
        return voiceText;
    }

    public void setVoiceText(String voiceText) {
        this.voiceText = voiceText;
    }
}
