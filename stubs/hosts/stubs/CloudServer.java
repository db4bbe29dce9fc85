// Stand-in for the app's cloud server: the REST calls under rest_baseurl (login, registration,
// password and phone changes, the accounts bound to a controller) and the TCP frames that
// services/SocketService exchanges with it. A plain stand-in, written from the app's own code;
// every reply is computed from the shared Home state and the request.
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixtatra.smarthome.repository.Constants.FinalResources;
import com.ixtatra.smarthome.repository.cache.BeginRegist;
import com.ixtatra.smarthome.repository.cache.RegistCache;
import com.ixtatra.smarthome.repository.command.AccountMQListCommand;
import com.ixtatra.smarthome.repository.command.AccountProfileCommand;
import com.ixtatra.smarthome.repository.command.AccountUpdateCommand;
import com.ixtatra.smarthome.repository.command.DeviceBindingAuthCommand;
import com.ixtatra.smarthome.repository.command.DeviceBindingCommand;
import com.ixtatra.smarthome.repository.command.DeviceChangeNameCommand;
import com.ixtatra.smarthome.repository.command.DeviceFingerExcuteCommand;
import com.ixtatra.smarthome.repository.command.FindDeviceSceneCommand;
import com.ixtatra.smarthome.repository.command.FindZKListCommand;
import com.ixtatra.smarthome.repository.command.KeyControlCommand;
import com.ixtatra.smarthome.repository.command.MessageQueueCommand;
import com.ixtatra.smarthome.repository.command.RequestCameraCommand;
import com.ixtatra.smarthome.repository.command.VersionUpgradeCommand;
import com.ixtatra.smarthome.repository.command.VoiceControlCommand;
import com.ixtatra.smarthome.repository.data.Data;
import com.ixtatra.smarthome.repository.data.DataPackage;
import com.ixtatra.smarthome.repository.data.DataType;
import com.ixtatra.smarthome.repository.data.DeviceCode;
import com.ixtatra.smarthome.repository.domain.DeviceInfo;
import com.ixtatra.smarthome.repository.mongodb.entity.ChildDevice;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceComponent;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceScene;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceSceneItem;
import com.ixtatra.smarthome.repository.mongodb.entity.MessageQueue;
import com.ixtatra.smarthome.repository.service.ResponseBindAccount;
import com.ixtatra.smarthome.repository.util.Md5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CloudServer implements Home.Pusher {
    public static final int REST_PORT = 18080, TCP_PORT = 18090;

    private final Home home;
    private final Random random = new Random();
    private HttpServer http;
    private ServerSocket tcp;
    private Thread acceptor;
    private final Map<String, Socket> sessions = Collections.synchronizedMap(new HashMap<String, Socket>());
    private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());

    public CloudServer(Home home) {
        this.home = home;
    }

    public String restBase() {
        return "http://127.0.0.1:" + REST_PORT + "/smarthome";
    }

    public String tcpAddress() {
        return "127.0.0.1:" + TCP_PORT;
    }

    public void start() throws IOException {
        RegistCache.rMap.clear();
        RegistCache.modify_rMap.clear();
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, REST_PORT), 0);
        http.createContext("/smarthome/", this::rest);
        http.start();
        tcp = new ServerSocket(TCP_PORT, 50, lo);
        acceptor = new Thread(this::accept, "cloud-tcp");
        acceptor.setDaemon(true);
        acceptor.start();
        home.pusher = this;
    }

    /** Returns once the ports are free: the listening socket is released when its accept() has returned. */
    public void stop() {
        home.pusher = null;
        if (http != null) {
            http.stop(0);
        }
        try {
            if (tcp != null) {
                tcp.close();
                acceptor.join();
            }
            synchronized (sockets) {
                for (Socket s : sockets) {
                    s.close();
                }
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- REST

    static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        String q = ex.getRequestURI().getRawQuery();
        if ("POST".equals(ex.getRequestMethod())) {
            q = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
        }
        if (q != null) {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = i < 0 ? kv : kv.substring(0, i);
                m.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
        return m;
    }

    static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private void rest(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/smarthome/".length());
            home.requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            Map<String, String> q = query(ex);
            Object body;
            synchronized (home) {
                body = route(path.split("/"), q);
            }
            if (body == null) {
                reply(ex, 404, "text/plain", new byte[0]);
            } else {
                String s = body instanceof String ? (String) body : Home.JSON.writeValueAsString(body);
                System.out.println("[cloud] " + ex.getRequestMethod() + " " + path + " -> " + s);
                reply(ex, 200, "application/json;charset=UTF-8", s.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", new byte[0]);
        }
    }

    private static Map<String, Object> answer(String id, String describe) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", id);
        m.put("describe", describe);
        return m;
    }

    private Object route(String[] p, Map<String, String> q) {
        String path = String.join("/", p);
        String mobile = q.get("mobileCode");
        if (path.equals("auth/login")) {
            Home.Account a = mobile == null ? null : home.byPhone(mobile);
            if (a == null) {
                return answer("-1", "该手机号未注册");
            }
            if (!a.password.equals(q.get("pwd"))) {
                return answer("-2", "密码错误");
            }
            return login(a, "登录成功");
        }
        if (path.equals("auth/login/reLogin")) {
            if (home.check(q.get("deviceCode"), q.get("securityKey")) == null) {
                return answer("-1", "登录已失效，请重新登录");
            }
            Map<String, Object> m = answer("1", "");
            m.put("tcp", tcpAddress());
            m.put("rest", restBase());
            return m;
        }
        if (path.equals("auth/regist") || path.equals("auth/modify/phone/check")) {
            Map<String, Object> m;
            if (mobile == null || !Md5Util.Md5_16(mobile + FinalResources.check_code).equals(q.get("checkCode"))) {
                m = answer("-1", "校验码错误");
            } else if (home.byPhone(mobile) != null) {
                m = answer("-2", "该手机号已注册");
            } else {
                return sendCode(path.equals("auth/regist") ? RegistCache.rMap : RegistCache.modify_rMap, mobile);
            }
            m.put("wait", 0);
            return m;
        }
        if (path.equals("auth/regist/confirm")) {
            String bad = takeCode(RegistCache.rMap, mobile, q.get("checkCode"));
            if (bad != null) {
                return answer("-1", bad);
            }
            if (home.byPhone(mobile) != null) {
                return answer("-2", "该手机号已注册");
            }
            return login(home.addAccount(mobile, q.get("checkCode")), "注册成功");
        }
        if (path.equals("auth/forget/pwd")) {
            if (mobile == null || !Md5Util.Md5_16(mobile + FinalResources.check_code).equals(q.get("checkCode"))) {
                return answer("-1", "校验码错误");
            }
            Home.Account a = home.byPhone(mobile);
            if (a == null) {
                return answer("-2", "该手机号未注册");
            }
            a.password = String.format("%06d", random.nextInt(1000000));
            a.security = null;
            System.out.println("[cloud] SMS to " + mobile + ": 新密码 " + a.password);
            return answer("1", "重置密码的短信已发出");
        }
        if (path.equals("auth/modify/phone")) {
            Home.Account a = home.byDeviceCode(q.get("id"));
            String newPhone = q.get("mobile");
            if (a == null) {
                return answer("-1", "账户不存在");
            }
            if (!a.password.equals(q.get("pwd"))) {
                return answer("-2", "密码错误");
            }
            String bad = takeCode(RegistCache.modify_rMap, newPhone, q.get("checkCode"));
            if (bad != null) {
                return answer("-3", bad);
            }
            if (home.byPhone(newPhone) != null) {
                return answer("-4", "该手机号已注册");
            }
            a.phone = newPhone;
            Map<String, Object> m = answer("1", "修改成功");
            m.put("security", a.security);
            m.put("tcp", tcpAddress());
            m.put("deviceCode", a.deviceCode);
            return m;
        }
        if (p.length >= 4 && p[0].equals("mgr") && p[1].equals("acc")) {
            Home.Account me = home.check(q.get("deviceCode"), q.get("security"));
            if (me == null) {
                return "-3000";
            }
            if (!p[3].equals(home.code)) {
                return p[2].equals("list") ? "[]" : "-1";
            }
            if (p[2].equals("list") && p.length == 4) {
                List<ResponseBindAccount> list = new ArrayList<ResponseBindAccount>();
                for (String dc : home.bound) {
                    Home.Account a = home.byDeviceCode(dc);
                    ResponseBindAccount r = new ResponseBindAccount();
                    r.setId(dc);
                    r.setScreenName(a.screenName);
                    r.setPhoneNumber(a.phone);
                    r.setStatus(sessions.containsKey(dc) ? "在线" : "下线");
                    r.setOwner(dc.equals(home.bound.get(0)));
                    list.add(r);
                }
                return list;
            }
            if (p[2].equals("unbind") && p.length == 5) {
                boolean owner = !home.bound.isEmpty() && home.bound.get(0).equals(me.deviceCode);
                if (!home.bound.contains(p[4]) || !(owner || p[4].equals(me.deviceCode))) {
                    return "-1";
                }
                home.bound.remove(p[4]);
                return "0";
            }
        }
        return null;
    }

    private Map<String, Object> login(Home.Account a, String describe) {
        a.security = Home.newCode();
        Map<String, Object> m = answer("1", describe);
        m.put("security", a.security);
        m.put("tcp", tcpAddress());
        m.put("rest", restBase());
        m.put("screenName", a.screenName);
        m.put("deviceCode", a.deviceCode);
        return m;
    }

    /** "Sends" an SMS code (printed), within FinalResources' interval and count limits. */
    private Map<String, Object> sendCode(Map<String, BeginRegist> cache, String mobile) {
        long now = System.currentTimeMillis();
        BeginRegist last = cache.get(mobile);
        int count = 0;
        if (last != null) {
            long since = (now - last.getSendTime()) / 1000;
            count = last.getCount();
            if (count >= FinalResources.send_count && since < FinalResources.send_wait) {
                Map<String, Object> m = answer("-4", "验证码发送次数过多，请" + (FinalResources.send_wait - since) + "秒后再试");
                m.put("wait", (int) (FinalResources.send_wait - since));
                return m;
            }
            if (since < FinalResources.send_second) {
                Map<String, Object> m = answer("-3", "请" + (FinalResources.send_second - since) + "秒后再获取验证码");
                m.put("wait", (int) (FinalResources.send_second - since));
                return m;
            }
            if (count >= FinalResources.send_count) {
                count = 0;
            }
        }
        long code = 100000 + random.nextInt(900000);
        BeginRegist r = new BeginRegist(now, code);
        r.setCount(count + 1);
        cache.put(mobile, r);
        System.out.println("[cloud] SMS to " + mobile + ": 验证码 " + code);
        Map<String, Object> m = answer("1", "验证码已发送");
        m.put("wait", FinalResources.send_second);
        return m;
    }

    /** Checks an SMS code; null when it matches (it is then used up), else the refusal. */
    private static String takeCode(Map<String, BeginRegist> cache, String mobile, String code) {
        BeginRegist r = mobile == null ? null : cache.get(mobile);
        if (r == null || r.getCheckCode() == 0
                || System.currentTimeMillis() - r.getSendTime() > FinalResources.check_loss_time * 1000L) {
            return "验证码已失效，请重新获取";
        }
        if (!String.valueOf(r.getCheckCode()).equals(code)) {
            return "验证码错误";
        }
        BeginRegist used = new BeginRegist(r.getSendTime(), r.getCount());
        cache.put(mobile, used);
        return null;
    }

    // ---------------------------------------------------------------- TCP frames

    private void accept() {
        while (!tcp.isClosed()) {
            try {
                final Socket s = tcp.accept();
                sockets.add(s);
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }, "cloud-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                int b = in.read();
                if (b == -1) {
                    break;
                }
                if (b == 0x7f) {
                    synchronized (s) {
                        s.getOutputStream().write(0x7f);
                    }
                    continue;
                }
                if (b != 0x7e) {
                    continue;
                }
                byte[] lb = new byte[4];
                in.readFully(lb);
                int len = (lb[0] & 0xff) | (lb[1] & 0xff) << 8 | (lb[2] & 0xff) << 16 | (lb[3] & 0xff) << 24;
                if (len < 38 || len > 1 << 20) {
                    continue;
                }
                byte[] rest = new byte[len - 5];
                in.readFully(rest);
                // the platform charset, as DataPackage and SocketService use it
                String json = new String(rest, 17, len - 38);
                String check = new String(rest, len - 21, 16);
                if (!Md5Util.Md5_16(json.trim()).equals(check)) {
                    System.out.println("[cloud] frame with a bad check dropped: " + json);
                    continue;
                }
                System.out.println("[cloud] <- " + json);
                DeviceInfo r;
                synchronized (home) {
                    r = handle(s, json);
                }
                if (r != null) {
                    send(s, r);
                }
            }
        } catch (IOException e) {
            // connection gone
        } finally {
            sessions.values().remove(s);
            sockets.remove(s);
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void send(Socket s, DeviceInfo r) throws IOException {
        String json = Home.JSON.writeValueAsString(r);
        String key = r.getAppKey() == null ? Home.APP_KEY : r.getAppKey();
        byte[] frame = new DataPackage(new DataType(0x7e),
                new DeviceCode(Md5Util.Md5_16(r.getDeviceCode() + key) + "1"), new Data(json)).getBytes();
        synchronized (s) {
            s.getOutputStream().write(frame);
            s.getOutputStream().flush();
        }
        System.out.println("[cloud] -> " + json);
    }

    public boolean push(String deviceCode, MessageQueue mq) {
        Socket s = sessions.get(deviceCode);
        if (s == null) {
            return false;
        }
        MessageQueueCommand c = new MessageQueueCommand();
        c.set_className(MessageQueueCommand.class.getSimpleName());
        c.setDeviceCode(deviceCode);
        c.setAppKey(Home.APP_KEY);
        c.setMq(mq);
        try {
            send(s, c);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private <T extends DeviceInfo> T reply(JsonNode req, Class<T> c) {
        T r = Home.JSON.convertValue(req, c);
        r.set_className(c.getSimpleName());
        r.setSecurity(null);
        r.setResultId(1);
        r.setDescribe(null);
        return r;
    }

    private DeviceInfo handle(Socket s, String json) throws IOException {
        JsonNode req = Home.JSON.readTree(json);
        String cls = req.path("_className").asText();
        Home.Account me = home.check(req.path("deviceCode").asText(null), req.path("security").asText(null));
        if (me == null) {
            DeviceInfo r = reply(req, DeviceInfo.class);
            r.set_className(cls);
            r.setResultId(-1000);
            r.setDescribe("登录已失效");
            return r;
        }
        sessions.put(me.deviceCode, s);
        String master = req.path("masterDeviceCode").asText("");
        boolean mine = master.equals(home.code) && home.bound.contains(me.deviceCode);

        if (cls.equals("AccountMQListCommand")) {
            AccountMQListCommand r = reply(req, AccountMQListCommand.class);
            r.setMqs(home.takeWaiting(me.deviceCode));
            return r;
        }
        if (cls.equals("FindZKListCommand")) {
            FindZKListCommand r = reply(req, FindZKListCommand.class);
            List<DeviceComponent> list = new ArrayList<DeviceComponent>();
            DeviceComponent other = home.bound.contains(me.deviceCode) ? home.other(master, r.getAppKey()) : null;
            if (master.isEmpty()) {
                if (home.bound.contains(me.deviceCode)) {
                    list.add(home.component(r.getAppKey()));
                    for (DeviceComponent o : home.others) {
                        list.add(home.other(o.get_id(), r.getAppKey()));
                    }
                }
            } else if (mine || other != null) {
                list.add(mine ? home.component(r.getAppKey()) : other);
                r.setHashCode(list.get(0).getHashCode());
            } else {
                r.setResultId(-1);
                r.setDescribe("未绑定该主控");
            }
            r.setZkList(list);
            return r;
        }
        if (cls.equals("FindDeviceSceneCommand")) {
            FindDeviceSceneCommand r = reply(req, FindDeviceSceneCommand.class);
            if (mine) {
                DeviceScene ds = home.scene();
                r.setScenes(ds.getScenes());
                r.setHashCode(ds.getHashCode());
            } else if (home.bound.contains(me.deviceCode) && home.other(master, null) != null) {
                r.setScenes(new ArrayList<DeviceSceneItem>());
                r.setHashCode(0L);
            } else {
                r.setResultId(-1);
                r.setDescribe("未绑定该主控");
            }
            return r;
        }
        if (cls.equals("KeyControlCommand")) {
            KeyControlCommand k = Home.JSON.convertValue(req, KeyControlCommand.class);
            return finger(me, master, mine, k.getExecutions(), null);
        }
        if (cls.equals("VoiceControlCommand")) {
            VoiceControlCommand r = reply(req, VoiceControlCommand.class);
            String text = r.getVoiceText() == null ? "" : r.getVoiceText();
            String exec = mine ? voice(text) : null;
            if (exec == null) {
                r.setResultId(-1);
                r.setDescribe(mine ? "没有听懂：" + text : "未绑定该主控");
                return r;
            }
            return finger(me, master, true, Collections.singletonList(exec), text);
        }
        if (cls.equals("AccountProfileCommand")) {
            AccountProfileCommand r = reply(req, AccountProfileCommand.class);
            r.setScreenName(me.screenName);
            r.setEmail(me.email);
            r.setPhoneNumber(me.phone);
            return r;
        }
        if (cls.equals("AccountUpdateCommand")) {
            AccountUpdateCommand r = reply(req, AccountUpdateCommand.class);
            if (!me.password.equals(r.getOldPwd())) {
                r.setResultId(-1);
                r.setDescribe("原密码错误");
            } else {
                if (r.getNewPwd() != null && !r.getNewPwd().isEmpty()) {
                    me.password = r.getNewPwd();
                }
                if (r.getScreenName() != null) {
                    me.screenName = r.getScreenName();
                }
                if (r.getEmail() != null) {
                    me.email = r.getEmail();
                }
                r.setDescribe("修改成功");
            }
            r.setOldPwd(null);
            r.setNewPwd(null);
            return r;
        }
        if (cls.equals("DeviceChangeNameCommand")) {
            DeviceChangeNameCommand r = reply(req, DeviceChangeNameCommand.class);
            DeviceComponent other = home.bound.contains(me.deviceCode) ? home.kept(master) : null;
            String name = r.getName() == null ? "" : r.getName().trim();
            if ((mine || other != null) && !name.isEmpty()) {
                if (mine) {
                    home.name = name;
                    home.updateTime = System.currentTimeMillis();
                } else {
                    other.setName(name);
                }
                r.setName(name);
            } else {
                r.setResultId(-1);
                r.setDescribe(mine || other != null ? "名称不能为空" : "未绑定该主控");
            }
            return r;
        }
        if (cls.equals("DeviceBindingCommand")) {
            DeviceBindingCommand r = reply(req, DeviceBindingCommand.class);
            if (!master.equals(home.code)) {
                r.setResultId(-1);
                r.setDescribe("主控" + master + "不存在，");
            } else if (home.bound.contains(me.deviceCode)) {
                r.setDescribe("已绑定主控" + home.name + "，");
            } else if (home.bound.isEmpty()) {
                home.bound.add(me.deviceCode);
                r.setDescribe("已绑定主控" + home.name + "，您是它的拥有者，");
            } else {
                if (!home.pending.contains(me.deviceCode)) {
                    home.pending.add(me.deviceCode);
                    Map<String, Object> data = new LinkedHashMap<String, Object>();
                    data.put("_className", DeviceBindingAuthCommand.class.getSimpleName());
                    data.put("masterDeviceCode", home.code);
                    data.put("requestDeviceCode", me.deviceCode);
                    home.deliver(home.bound.get(0), home.message(Home.newCode(), "CF",
                            "用户" + me.screenName + "(" + me.phone + ")请求绑定主控" + home.name, data));
                }
                r.setResultId(2);
                r.setDescribe("已请求主控" + home.name + "的拥有者同意绑定，");
            }
            return r;
        }
        if (cls.equals("DeviceBindingAuthCommand")) {
            DeviceBindingAuthCommand r = reply(req, DeviceBindingAuthCommand.class);
            int answer = req.path("resultId").asInt();
            String who = r.getRequestDeviceCode();
            boolean owner = master.equals(home.code) && !home.bound.isEmpty() && home.bound.get(0).equals(me.deviceCode);
            if (!owner || !home.pending.contains(who) || (answer != 1 && answer != 2)) {
                r.setResultId(-1);
                r.setDescribe("没有待处理的绑定请求");
                return r;
            }
            home.pending.remove(who);
            if (answer == 1) {
                home.bound.add(who);
            }
            String text = "主控" + home.name + "的拥有者" + (answer == 1 ? "同意" : "拒绝") + "了您的绑定请求";
            home.deliver(who, home.message(Home.newCode(), "NOR", text, null));
            r.setDescribe(answer == 1 ? "已同意" : "已拒绝");
            return r;
        }
        if (cls.equals("RequestCameraCommand")) {
            RequestCameraCommand r = reply(req, RequestCameraCommand.class);
            ChildDevice cam = home.device(String.valueOf(r.getCameraId()));
            if (!mine || cam == null || !"camera".equals(cam.getCategory())) {
                r.setResultId(-1);
                r.setDescribe("摄像头不存在");
            } else {
                String conStr = Home.newCode();
                home.conStrs.put(conStr, cam.getCode());
                r.setConStr(conStr);
                r.setServer("127.0.0.1:" + Cameras.RELAY_PORT);
            }
            return r;
        }
        if (cls.equals("VersionUpgradeCommand")) {
            VersionUpgradeCommand r = reply(req, VersionUpgradeCommand.class);
            JsonNode u = home.upgrade;
            if (u == null || r.getCurVersion() == null || u.get("version").asDouble() <= r.getCurVersion()) {
                r.setResultId(-1);
                r.setDescribe("已是最新版本");
            } else {
                r.setNewVersion(u.get("version").asDouble());
                r.setNewEnabled(true);
                r.setCurEnabled(true);
                r.setUrl(u.get("url").asText());
                r.setSize(u.get("size").asInt());
                r.setPublishTime(u.get("publishTime").asLong());
                r.setDescribe(u.get("describe").asText());
            }
            return r;
        }
        DeviceInfo r = reply(req, DeviceInfo.class);
        r.set_className(cls);
        r.setResultId(-1);
        r.setDescribe("不支持的命令：" + cls);
        return r;
    }

    private DeviceInfo finger(Home.Account me, String master, boolean mine, List<String> executions, String voiceText) {
        DeviceFingerExcuteCommand r = home.execute(mine ? master : null, executions);
        r.setMasterDeviceCode(master);
        if (!mine) {
            r.setDescribe("未绑定该主控");
        }
        r.setDeviceCode(me.deviceCode);
        r.setAppKey(Home.APP_KEY);
        r.setVoiceText(voiceText);
        return r;
    }

    /** The execution a spoken "打开/关闭 <device name>" asks for, or null. */
    private String voice(String text) {
        ChildDevice best = null;
        for (ChildDevice d : home.devices()) {
            if (d.getName() != null && text.contains(d.getName())
                    && (best == null || d.getName().length() > best.getName().length())) {
                best = d;
            }
        }
        boolean on = text.contains("打开"), off = text.contains("关闭");
        if (best == null || on == off) {
            return null;
        }
        String cat = best.getCategory();
        if (cat.equals("curtain") || cat.equals("sccuratain")) {
            return "curtain-" + best.getCode() + (on ? "-1" : "-3");
        }
        if (cat.equals("remote") || cat.equals("camera")) {
            return null;
        }
        // as the app reads a status: 0 on, 1 off
        return cat + "-" + best.getCode() + (on ? "-0" : "-1");
    }
}
