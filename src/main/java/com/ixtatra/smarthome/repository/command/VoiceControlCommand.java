/*
 * Carries one dialect voiceText string on top of DeviceInfo; DeviceFingerExcuteCommand has the
 * same field.
 */
package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;

/**
 * 中控语音控件模块命令
 */
public class VoiceControlCommand extends DeviceInfo {

//入参
    //方言内容
    private String voiceText;

    public String getVoiceText() {
        return voiceText;
    }

    public void setVoiceText(String voiceText) {
        this.voiceText = voiceText;
    }
}
