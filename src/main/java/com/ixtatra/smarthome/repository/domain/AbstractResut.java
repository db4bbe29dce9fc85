/*
 * Adds a numeric result id and a text description to the command id and time; the result id starts
 * at 1.
 */
package com.ixtatra.smarthome.repository.domain;

public class AbstractResut extends  AbstractCqrsCommand  {

    private int resultId = 1;
    private String describe;
    public int getResultId() {
        return resultId;
    }

    public void setResultId(int resultId) {
        this.resultId = resultId;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
