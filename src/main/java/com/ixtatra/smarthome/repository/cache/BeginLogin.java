/*
 * Mutable record of a login-attempt window: a start time, a count and ip_time. The LoginCache maps
 * hold values of this type.
 */
package com.ixtatra.smarthome.repository.cache;

public class BeginLogin {
    private long loginTime;
    private int count;
    private long ip_time;

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getIp_time() {
        return ip_time;
    }

    public void setIp_time(long ip_time) {
        this.ip_time = ip_time;
    }

    /**
     * With this constructor, count and ip_time keep their default of 0.
     */
    public BeginLogin(long loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * Only ip_time is left at 0 here, until setIp_time is called.
     */
    public BeginLogin(long loginTime, int count) {
        this.loginTime = loginTime;
        this.count = count;
    }
}
