/*
 * Extends Spring Data's MongoRepository with String ids and adds two save overloads that record an
 * Exception rather than an entity.
 */
package com.ixtatra.smarthome.repository.mongodb.repo;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface BaseRepository<T> extends MongoRepository<T, String> {

    /**更新记录异常信息到数据库
     * 
     * @param e
     * 
     */
    void save(Exception e);

    /**更新记录异常信息到数据库
     * 
     * @param _className 所属业务或缺省所属Repostitory类类名
     * @param e
     * 
     */
    void save(String _className, Exception e);

}
