/*
 * Declares the exception-log store: saving an exception's stack trace, optionally tagged with a
 * class name, and reading back the newest entries.
 */
package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.ExceptionLog;

import java.util.List;

public interface ExceptionLogRepository extends BaseRepository<ExceptionLog> {

	void save(Exception _exception);

	void save(String _className, Exception _exception);

	List<ExceptionLog> findLastLogs(int _count);

}
