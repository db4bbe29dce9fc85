/*
 * Six static HashMap caches of BeginLogin entries, one for each tracking purpose in the field
 * comments. They cover IP and phone-number limits for login, for ZK and for password recovery.
 * Every caller shares these plain maps, and they have no locking of their own.
 */
package com.ixtatra.smarthome.repository.cache;

import java.util.HashMap;
import java.util.Map;

public class LoginCache {
    //ip验证次数
    public static final Map<String, BeginLogin> ipMap = new HashMap<>();
    //电话号码验证
    public static final Map<String, BeginLogin> rMap = new HashMap<>();
    //中控ip
    public static final Map<String, BeginLogin> zk_ipMap = new HashMap<>();
    //每个ip下的中控
    public static final Map<String, BeginLogin> zk_rMap = new HashMap<>();
    //忘记密码验证
    public static final Map<String, BeginLogin> forgetPwd_rMap = new HashMap<>();
//忘记密码时ip限制
    public static final Map<String, BeginLogin> forgetPwd_ipMap = new HashMap<>();

}
