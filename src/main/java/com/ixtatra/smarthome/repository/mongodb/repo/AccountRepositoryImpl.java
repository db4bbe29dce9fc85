/*
 * Queries and updates Account documents through the inherited MongoTemplate. Lookups match on
 * phoneNumber or on _id, some with a projection that loads a single field. Updates use $set on one
 * field, so the rest of the document is untouched. findNewRegCount counts accounts whose
 * createTime falls in yesterday's local-day window and logs any failure through the inherited
 * exception log repository.
 */
package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.Account;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.Calendar;

import org.springframework.data.mongodb.core.query.BasicQuery;
import org.springframework.data.mongodb.core.query.BasicUpdate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;

public class AccountRepositoryImpl extends BaseRepositoryImpl<Account> implements
        AccountRepository {

    /**
     * Overrides the base findOne, so findOne(String) on this repository matches phoneNumber, not
     * _id; use findOneById for an _id lookup.
     */
    @Override
    public Account findOne(String phoneNumber) {
        Query query = new Query(new Criteria("phoneNumber").is(phoneNumber));
        return this.getMongoTemplate().findOne(query, Account.class);

    }

    @Override
    public <S extends Account> S save(S entity) {
        this.getMongoTemplate().save(entity);
        return entity;
    }

    @Override
    public Account findOne(String phoneNumber, String password) {
        // Both fields must equal the given strings exactly, and the password is compared as
        // stored.
        Query query = new Query(new Criteria("phoneNumber").is(phoneNumber).and("password")
                .is(password));
        return this.getMongoTemplate().findOne(query, Account.class);
    }

    @Override
    public String getScreenName(String id) {
        // The projection loads only screenName (and _id, which Mongo includes by default), so the
        // returned Account has its other fields unset.
        Query query = new BasicQuery(new BasicDBObject("_id", id),
                new BasicDBObject("screenName", "1"));
        Account result = getMongoTemplate().findOne(query, Account.class);
        return result == null ? null : result.getScreenName();
    }


    @Override
    public Account findOneById(String id) {
        // Calls the base implementation directly because this class's findOne(String) matches
        // phoneNumber.
        return super.findOne(id);
    }


    @Override
    public void updatePhoneNumber(String _id, String phoneNumber) {
        Query query = new BasicQuery(new BasicDBObject("_id", _id));
        DBObject dbo = new BasicDBObject("$set", new BasicDBObject("phoneNumber", phoneNumber));
        Update update = new BasicUpdate(dbo);
        // updateFirst changes at most one document and inserts nothing when no _id matches.
        this.getMongoTemplate().updateFirst(query, update, Account.class);
    }


    @Override
    public Account findOneByPhoneNumber(String phoneNumber) {
        Query query = new Query(new Criteria("phoneNumber").is(phoneNumber));
        return this.getMongoTemplate().findOne(query, Account.class);
    }


    @Override
    public int findNewRegCount() {
        // Stays 0 when the query throws, so a failure reads the same as a day with no
        // registrations.
        int newRegCount = 0;
        try {
            long beginTime = 0;
            long endTime = 0;
            // registrations between yesterday 00:00 and today 00:00
            Calendar cal = Calendar.getInstance();
            // Begin is local midnight at the start of yesterday: at 15:30 today, the calendar
            // moves back one day, then its hour, minute, second and millisecond are zeroed.
            cal.add(Calendar.DATE, -1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.MILLISECOND, 0);
            beginTime = cal.getTimeInMillis();
            cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.MILLISECOND, 0);
            endTime = cal.getTimeInMillis();
            BasicDBObject dbo = new BasicDBObject();
            // Both bounds are inclusive and compared as epoch milliseconds, so an account created
            // exactly at today's midnight falls in this window and again in the next day's window.
            dbo.append("createTime", new BasicDBObject("$gte", beginTime).append("$lte", endTime));
            Query query = new BasicQuery(dbo);
            newRegCount = (int) this.getMongoTemplate().count(query, Account.class);
        } catch (Exception e) {
            this.exceptionLogRepository.save(this.getClass().getSimpleName(), e);
        }
        return newRegCount;
    }


    @Override
    public void updatePwd(String phoneNumber, String password) {
        Criteria criteria = Criteria.where("phoneNumber").is(phoneNumber);
        Query query = new Query(criteria);
        Update update = Update.update("password", password);
        // updateMulti sets the password on every account with this phone number, not just the
        // first.
        this.getMongoTemplate().updateMulti(query, update, Account.class);
    }

}
