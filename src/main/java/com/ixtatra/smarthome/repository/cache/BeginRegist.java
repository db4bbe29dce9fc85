/*
 * Mutable per-key record held in the RegistCache maps. It stores a send time, a count, a check
 * code and ip_time.
 */
package com.ixtatra.smarthome.repository.cache;

public class BeginRegist {
    /**
     * This constructor leaves count at 0, while the other one leaves checkCode at 0. Which
     * constructor built an entry decides which of the two fields carries a value.
     */
    public BeginRegist(long sendTime,long checkCode){
        this.sendTime = sendTime;
        this.checkCode = checkCode;
    }
    public BeginRegist(long sendTime,int count){
        this.sendTime = sendTime;
        this.count = count;
    }

    private long sendTime;
    private int count;
    /**
     * Only the first constructor assigns this field; it has no setter, so it cannot change
     * afterwards.
     */
    private long checkCode;
    private long ip_time;

    public long getSendTime() {
        return sendTime;
    }
    public long getCheckCode(){
        return checkCode;
    }

    public int getCount() {
        return count;
    }

    public long getIp_time() {
        return ip_time;
    }

    public void setIp_time(long ip_time) {
        this.ip_time = ip_time;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
