/*
 * Turns exceptions into ExceptionLog documents and reads the newest ones back through the Mongo
 * template inherited from BaseRepositoryImpl. Both save variants print the stack trace into an
 * in-memory buffer. They store that text with status UNRESOLVED and the current epoch-millisecond
 * time, and differ only in whether a class name is stored as well. findLastLogs applies an empty
 * filter, sorts on createTime descending and caps how many documents come back.
 */
package com.ixtatra.smarthome.repository.mongodb.repo;

import com.ixtatra.smarthome.repository.mongodb.entity.ExceptionLog;
import com.ixtatra.smarthome.repository.util.ConstantsCode;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.query.BasicQuery;

public class ExceptionLogRepositoryImpl extends BaseRepositoryImpl<ExceptionLog>
		implements ExceptionLogRepository {

	@Override
	public void save(Exception _exception) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The stream writes straight into baos, so once printStackTrace returns the buffer holds
		// the whole trace text.
		PrintStream ps = new PrintStream(baos,true);
		_exception.printStackTrace(ps);
		// This PrintStream constructor encodes with the platform default charset, and new String
		// decodes with the same default, so the trace text round-trips unchanged.
		ExceptionLog log = new ExceptionLog(new String(baos.toByteArray()),
				ConstantsCode.EXCEPTION_STATUS.UNRESOLVED,
				System.currentTimeMillis());
		super.getMongoTemplate().save(log);
	}

	@Override
	public void save(String _className, Exception _exception) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(baos,true);
		_exception.printStackTrace(ps);
		// This is the same capture as the single-argument save, with the caller's class name
		// stored alongside the trace.
		ExceptionLog log = new ExceptionLog(_className, new String(
				baos.toByteArray()),
				ConstantsCode.EXCEPTION_STATUS.UNRESOLVED,
				System.currentTimeMillis());
		super.getMongoTemplate().save(log);
	}

	@Override
	public List<ExceptionLog> findLastLogs(int _count) {
		// A value of -1 sorts newest first, so with the limit below a _count of 5 yields the five
		// most recent logs. A limit of 0 means no limit in MongoDB, so every log is returned.
		DBObject sort = new BasicDBObject("createTime", -1);
		BasicQuery query = new BasicQuery(new BasicDBObject());
		query.setSortObject(sort);
		query.limit(_count);
		return super.getMongoTemplate().find(query, ExceptionLog.class);
	}

	@Override
	public <S extends ExceptionLog> List<S> save(Iterable<S> entities) {
		return null;
	}

	@Override
	public List<ExceptionLog> findAll() {
		return null;
	}

	@Override
	public List<ExceptionLog> findAll(Sort sort) {
		return null;
	}

	@Override
	public Page<ExceptionLog> findAll(Pageable pageable) {
		return null;
	}

	@Override
	public <S extends ExceptionLog> S save(S entity) {
		return null;
	}

	@Override
	public ExceptionLog findOne(String id) {
		return null;
	}

	@Override
	public boolean exists(String id) {
		return false;
	}

	@Override
	public Iterable<ExceptionLog> findAll(Iterable<String> ids) {
		return null;
	}

	@Override
	public long count() {
		return 0;
	}

	@Override
	public void delete(String id) {
		
	}

	@Override
	public void delete(ExceptionLog entity) {
		
	}

	@Override
	public void delete(Iterable<? extends ExceptionLog> entities) {
		
	}

	@Override
	public void deleteAll() {
		
	}

}
