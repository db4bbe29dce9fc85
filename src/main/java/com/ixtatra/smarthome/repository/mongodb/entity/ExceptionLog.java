/*
 * Maps one record of the MongoDB exceptionLog collection: a stack trace text, an optional class
 * name, a status from ConstantsCode and a creation time.
 */
package com.ixtatra.smarthome.repository.mongodb.entity;

import com.ixtatra.smarthome.repository.util.ConstantsCode;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "exceptionLog")
public class ExceptionLog {
    private String className;
    private String stackTraceText;
    /**
     * Spring Data stores an enum by its name; EXCEPTION_STATUS has only the value UNRESOLVED.
     */
    private ConstantsCode.EXCEPTION_STATUS status;
    private long createTime;

    /**
     * An empty instance whose fields are filled afterwards by setters or the mapper.
     */
    public ExceptionLog() {
    }

    /**
     * Leaves className null.
     */
    public ExceptionLog(String stackTraceText, ConstantsCode.EXCEPTION_STATUS status, long createTime) {
        this.stackTraceText = stackTraceText;
        this.status = status;
        this.createTime = createTime;
    }

    public ExceptionLog(String className, String stackTraceText, ConstantsCode.EXCEPTION_STATUS status,
            long createTime) {
        // Delegates first so the three shared fields are set in one place, then adds the class
        // name.
        this(stackTraceText, status, createTime);
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStackTraceText() {
        return stackTraceText;
    }

    public void setStackTraceText(String stackTraceText) {
        this.stackTraceText = stackTraceText;
    }

    public ConstantsCode.EXCEPTION_STATUS getStatus() {
        return status;
    }

    public void setStatus(ConstantsCode.EXCEPTION_STATUS status) {
        this.status = status;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
