/*
 * Per its class comment, lists every ZK object bound to a space along with its latest status. The
 * result is held in zkList as DeviceComponent entities.
 */
package com.ixtatra.smarthome.repository.command;

import com.ixtatra.smarthome.repository.domain.DeviceInfo;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceComponent;

import java.util.List;

/**
 * 根据的对应空间,查询所绑定的所有中控对象,对象中含最新的状态信息
 */
public class FindZKListCommand extends DeviceInfo{
    /**
     * Boxed and nullable; getHashCode is a plain getter and does not override Object.hashCode.
     */
    private Long hashCode;
    private List<DeviceComponent> zkList;

    public Long getHashCode() {
        return hashCode;
    }

    public void setHashCode(Long hashCode) {
        this.hashCode = hashCode;
    }

    public List<DeviceComponent> getZkList() {
        return zkList;
    }

    public void setZkList(List<DeviceComponent> zkList) {
        this.zkList = zkList;
    }
}
