/*
 * Holds tunable limits for verification-code sending and login attempts as public static fields.
 * Each field has a default value and, for all but one, a static setter that overwrites it for the
 * whole JVM. The class is final but its fields are not, so any code can change them directly or
 * through the setters. Readers pick up the current value when they use it.
 */
package com.ixtatra.smarthome.repository.Constants;

public final class FinalResources {
    public static int send_second = 60;//验证码发送间隔
    public static int send_count = 3;//验证码发送限定次数
    public static int send_wait = 3600;//锁定时间
    public static String check_code = "FFFF";//校验码
    public static int check_loss_time = 1800;//验证码失效时间
    public static int login_count = 3;
    public static int login_wait = 3600;//锁定时间
    public static int login_second = 60;//登录间隔

    /**
     * The default 1296000 is 15 days × 24 × 60 × 60. There is no setter for this field, so only a
     * direct assignment can change it.
     */
    public static int security_timeout = 1296000;//验证有限期 15*24(小时)*60(分钟)*60(秒)

    public static void setSend_second(int send_second) {
        FinalResources.send_second = send_second;
    }

    public static void setSend_count(int send_count) {
        FinalResources.send_count = send_count;
    }

    public static void setSend_wait(int send_wait) {
        FinalResources.send_wait = send_wait;
    }

    public static void setCheck_code(String check_code) {
        FinalResources.check_code = check_code;
    }

    public static void setCheck_loss_time(int check_loss_time) {
        FinalResources.check_loss_time = check_loss_time;
    }

    public static void setLogin_count(int login_count) {
        FinalResources.login_count = login_count;
    }

    public static void setLogin_wait(int login_wait) {
        FinalResources.login_wait = login_wait;
    }

    /**
     * This is the only getter; the other values are read straight from the public fields.
     */
    public static int getSend_second() {
        return send_second;
    }

    public static void setLogin_second(int login_second) {
        FinalResources.login_second = login_second;
    }
}
