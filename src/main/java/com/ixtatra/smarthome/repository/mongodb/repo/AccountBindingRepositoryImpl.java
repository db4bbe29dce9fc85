/*
 * Reads and writes AccountBinding documents through the inherited Spring MongoTemplate. Both
 * exists and unBind load the binding by _id, then work on the list stored under an app key in its
 * devices map. unBind writes the whole edited document back with save.
 */
package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.AccountBinding;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public class AccountBindingRepositoryImpl extends BaseRepositoryImpl<AccountBinding> implements
                                                                                    AccountBindingRepository {


    @Override
    public AccountBinding findOne(String id) {
        // Matches on _id exactly, the same lookup the base class makes.
        Query query = new Query(new Criteria("_id").is(id));
        return this.getMongoTemplate().findOne(query, AccountBinding.class);
    }


    @Override
    public <S extends AccountBinding> S save(S entity) {
        this.getMongoTemplate().save(entity);
        return entity;
    }


    /**
     * Yields false unless the document, its map and the list under appKey all exist. For devices
     * {k1:[z1]}, (acct,k1,z1) gives true and (acct,k2,z1) gives false.
     */
    @Override
    public boolean exists(String accountId, String appKey, String zkId) {
        boolean b = false;
        AccountBinding item = findOne(accountId);
        if (item != null && item.getDevices() != null) {
            List<String> zks = item.getDevices().get(appKey);
            if (zks != null) {
                b = zks.contains(zkId);
            }
        }
        return b;

    }


    @Override
    public void unBind(String zk_id, String targetDevice, String appKey) {
        Query query = new Query(new Criteria("_id").is(targetDevice));
        AccountBinding binding = this.getMongoTemplate().findOne(query, AccountBinding.class);
        // A missing document short-circuits to a null list, so nothing is written for an unknown
        // targetDevice.
        List<String> list = binding == null ? null : binding.getDevices().get(appKey);
        if(list!=null && list.size()>0){
            if (list.contains(zk_id)) {
                // Removes only the first occurrence, so duplicates of zk_id stay; save then writes
                // every list in the map back.
                list.remove(zk_id);
                this.getMongoTemplate().save(binding);
            }            
        }
    }

}
