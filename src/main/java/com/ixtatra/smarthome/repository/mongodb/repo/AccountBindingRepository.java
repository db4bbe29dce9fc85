/*
 * Adds to the base repository a test for, and a removal of, one id in an AccountBinding's list for
 * a given app key.
 */
package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.AccountBinding;

public interface AccountBindingRepository extends BaseRepository<AccountBinding> {

    boolean exists(String accountId, String appKey, String zkId);

    void unBind(String zk_id, String targetDevice, String appKey);
}
