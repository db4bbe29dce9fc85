/*
 * Device queries and single-field updates beyond the base repository, most of them keyed by the
 * device _id.
 */
package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.Device;
import com.ixtatra.smarthome.repository.mongodb.entity.RedisSvrs;

public interface DeviceRepository extends BaseRepository<Device> {

    /**
     * 更新设备状态
     * 
     * @param _id
     * @param status
     */
    void updateStatus(String _id, String status);

    /**
     * 更新设备登录状态
     * 
     * @param _id
     * @param loginStatus
     */
    void updateLoginStatus(String _id, String loginStatus);

    /**
     * 更新IOS设备的iosSecret
     * 
     * @param _id
     * @param iosSecret
     */
    void updateIosSecret(String _id, String iosSecret);

    /**
     * 更新设备名称
     * 
     * @param _id
     * @param name
     */
    void updateName(String _id, String name);

    /**
     * 获取设备关联Redis服务器
     * 
     * @param _id
     * @return
     */
    RedisSvrs getRedisSvr(String _id);

    /**获取设备的iosSecret
     * 
     * @param _id
     * @return
     */
    String findIosSecret(String _id);

    /**
     * Matches the _id and requires the stored securityKey to equal appKey.
     */
    Device findOne(String _id, String appKey);

    /**
     * Looks up the _id formed by appending appKey to masterDeviceCode, restricted to the given
     * deviceType.
     */
    Device findOne(String masterDeviceCode, String appKey, String deviceType);
    
    /**
     * Counts devices of the given deviceType that carry one fixed status value.
     */
    int findSJonlineCount(String deviceType);
    
    /**
     * Returns a Device carrying only status and owner (plus _id).
     */
    Device findOneStatusOwner(String _id);
    
    void updateOwner(String _id,String owner);

	/**
	 * Removes phoneDevice from the accounts list of the device whose _id is zk_id.
	 */
	void unBind(String zk_id, String phoneDevice);


}
