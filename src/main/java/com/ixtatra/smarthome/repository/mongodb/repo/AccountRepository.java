/*
 * Account lookups and updates keyed by phone number or _id, plus a count of accounts created in
 * the previous calendar day.
 */
package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.Account;

public interface AccountRepository extends BaseRepository<Account> {

    Account findOne(String phoneNumber, String password);

    String getScreenName(String id);

    Account findOneById(String id);

    void updatePhoneNumber(String _id, String phoneNumber);

    Account findOneByPhoneNumber(String phoneNumber);

    int findNewRegCount();

    void updatePwd(String phoneNumber, String password);

}
