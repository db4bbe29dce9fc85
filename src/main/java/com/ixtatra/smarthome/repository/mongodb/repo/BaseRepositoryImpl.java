/*
 * Hand-written base for the Mongo repositories. It fulfils Spring Data's MongoRepository methods
 * with the injected MongoTemplate, querying by _id and by the entity class resolved from the
 * subclass's type argument. The exception-recording save overloads delegate to the injected
 * exception log repository, which subclasses also use directly. Both fields are filled by Spring
 * injection, so instances must be Spring-managed beans.
 */
package com.ixtatra.smarthome.repository.mongodb.repo;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

public abstract class BaseRepositoryImpl<T> implements BaseRepository<T> {

    /**
     * Subclasses read this field directly, as AccountRepositoryImpl does when its count query
     * fails.
     */
    @Autowired
    public          ExceptionLogRepository exceptionLogRepository;

    @Autowired
    private MongoTemplate  mongoTemplate;

    public MongoTemplate getMongoTemplate() {
        return mongoTemplate;
    }

    /**
     * Resolved per instance from the direct superclass's type argument: for AccountRepositoryImpl
     * extends BaseRepositoryImpl<Account> it is Account.class. The concrete class must extend
     * BaseRepositoryImpl directly with a concrete type. Otherwise the superclass is not
     * parameterized and the cast fails during construction.
     */
    private Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass()
    .getGenericSuperclass()).getActualTypeArguments()[0];

    @Override
    public void save(Exception e) {
        exceptionLogRepository.save(e);
    }

    @Override
    public void save(String _className, Exception e) {
        exceptionLogRepository.save(_className, e);
    }

    @Override
    public long count() {
        return this.getMongoTemplate().count(new Query(), this.entityClass);
    }

    @Override
    public void delete(Iterable<? extends T> entities) {
        // Issues one remove call per entity, each locating the document by that entity's own id.
        Iterator<? extends T> it = entities.iterator();
        while (it.hasNext()) {
            this.getMongoTemplate().remove(it.next());
        }
    }

    @Override
    public void delete(String _id) {
        this.getMongoTemplate().remove(new Query(Criteria.where("_id").is(_id)), this.entityClass);
    }

    @Override
    public void delete(T entity) {
        this.getMongoTemplate().remove(entity);
    }

    @Override
    public void deleteAll() {
        this.getMongoTemplate().remove(new Query(), this.entityClass);
    }

    @Override
    public boolean exists(String _id) {
        // Existence is decided by fetching the whole matching document.
        T t = this.getMongoTemplate()
                .findOne(new Query(Criteria.where("_id").is(_id)), this.entityClass);
        return t != null;
    }

    @Override
    public Iterable<T> findAll(Iterable<String> ids) {
        // The ids are copied into a list for the $in criterion. No ids gives an empty $in, which
        // matches nothing.
        List<String> idList = new ArrayList<String>();
        for (String id : ids) {
            idList.add(id);
        }
        List<T> result = this
        .getMongoTemplate()
        .find(new Query(Criteria.where("_id").in(idList)),
                this.entityClass);
        return result;
    }

    @Override
    public T findOne(String _id) {
        return this.getMongoTemplate()
                .findOne(new Query(Criteria.where("_id").is(_id)), this.entityClass);
    }

    @Override
    public <S extends T> S save(S entity) {
        this.getMongoTemplate().save(entity);
        return entity;
    }

    @Override
    public <S extends T> List<S> save(Iterable<S> entities) {
        return null;
    }

    @Override
    public List<T> findAll() {
        // Loads every document of the entity's collection into memory at once.
        return this.getMongoTemplate().findAll(this.entityClass);
    }

    @Override
    public List<T> findAll(Sort sort) {
        return null;
    }

    @Override
    public Page<T> findAll(Pageable pageable) {
        return null;
    }
}
