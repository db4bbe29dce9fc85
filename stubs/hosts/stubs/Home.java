// Stand-in state shared by the hosts the app talks to (cloud server, home gateway, cameras):
// accounts, one home controller with its zones, devices and scenes, further (offline) controllers,
// the messages waiting for each phone, and an upgrade offer. A plain stand-in, written from the
// app's own code; it is seeded from stubs/home.json (or the file named by -Dstubs.home) and kept
// in memory.
package stubs;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixtatra.smarthome.repository.command.DeviceFingerExcuteCommand;
import com.ixtatra.smarthome.repository.mongodb.entity.ChildDevice;
import com.ixtatra.smarthome.repository.mongodb.entity.ChildDeviceStatus;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceComponent;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceScene;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceSceneItem;
import com.ixtatra.smarthome.repository.mongodb.entity.MessageQueue;
import com.ixtatra.smarthome.repository.mongodb.entity.Zone;
import com.ixtatra.smarthome.repository.util.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Home {
    public static final String APP_KEY = "A001";

    /** Bean-property JSON, as the app's util.JsonUtils writes and reads it. */
    public static final ObjectMapper JSON = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(MapperFeature.USE_GETTERS_AS_SETTERS, false);

    public static class Account {
        public String deviceCode, phone, password, screenName, email, security;
    }

    public final List<Account> accounts = new ArrayList<Account>();
    public String code, name;
    public List<Zone> zones;
    public long updateTime = System.currentTimeMillis();
    /** Phones (deviceCodes) bound to the controller; the first is the owner. */
    public final List<String> bound = new ArrayList<String>();
    /** Phones waiting for the owner to allow their binding. */
    public final List<String> pending = new ArrayList<String>();
    public final List<DeviceSceneItem> scenes = new ArrayList<DeviceSceneItem>();
    public final Map<String, List<String>> sceneRuns = new HashMap<String, List<String>>();
    public final JsonNode upgrade;
    public final Map<String, List<MessageQueue>> waiting = new HashMap<String, List<MessageQueue>>();
    /** Alarm id to the codes of the cameras whose pictures it holds. */
    public final Map<String, List<String>> alarms = new HashMap<String, List<String>>();
    /** Camera relay codes to camera codes. */
    public final Map<String, String> conStrs = new HashMap<String, String>();
    public volatile boolean gatewayUp;
    /** The controller's address on the home network; one the phone can't reach puts it away from home. */
    public volatile String localIp = "127.0.0.1";
    /** Further controllers bound to the same phones: `_id` (code), name, localIp, localPort, zones. No
     * gateway of theirs runs here, so they are offline and have no scenes. */
    public final List<DeviceComponent> others = new ArrayList<DeviceComponent>();
    /** The cloud's REST request lines (method and URL), in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** Every execution applied, in order. */
    public final List<String> executed = Collections.synchronizedList(new ArrayList<String>());
    /** Base of the alarm image host, e.g. http://127.0.0.1:18082 (set by Cameras). */
    public volatile String imageHost = "";

    public interface Pusher {
        /** Hands the message to the phone if it is connected now. */
        boolean push(String deviceCode, MessageQueue mq);
    }

    public volatile Pusher pusher;

    public Home(File file) throws Exception {
        JsonNode root = JSON.readTree(file);
        for (JsonNode a : root.get("accounts")) {
            Account acc = addAccount(a.get("phoneNumber").asText(), a.get("password").asText());
            acc.screenName = a.get("screenName").asText();
            acc.email = a.get("email").asText();
        }
        JsonNode c = root.get("controller");
        code = c.get("code").asText();
        name = c.get("name").asText();
        localIp = c.path("localIp").asText(localIp);
        zones = JSON.convertValue(c.get("zones"), new TypeReference<List<Zone>>() {
        });
        for (JsonNode p : c.get("bound")) {
            bound.add(byPhone(p.asText()).deviceCode);
        }
        for (JsonNode s : root.get("scenes")) {
            DeviceSceneItem item = new DeviceSceneItem();
            item.setCode(s.get("code").asText());
            item.setName(s.get("name").asText());
            scenes.add(item);
            sceneRuns.put(item.getCode(), JSON.convertValue(s.get("executions"), new TypeReference<List<String>>() {
            }));
        }
        for (JsonNode o : root.path("others")) {
            others.add(JSON.convertValue(o, DeviceComponent.class));
        }
        upgrade = root.get("upgrade");
    }

    public synchronized Account addAccount(String phone, String password) {
        Account a = new Account();
        a.phone = phone;
        a.password = password;
        a.screenName = phone;
        a.email = "";
        a.deviceCode = Md5Util.Md5_16(phone + "android" + accounts.size());
        accounts.add(a);
        return a;
    }

    public synchronized Account byPhone(String phone) {
        for (Account a : accounts) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account byDeviceCode(String deviceCode) {
        for (Account a : accounts) {
            if (a.deviceCode.equals(deviceCode)) {
                return a;
            }
        }
        return null;
    }

    /** The account when deviceCode and security match a login, else null. */
    public synchronized Account check(String deviceCode, String security) {
        Account a = byDeviceCode(deviceCode);
        return a != null && a.security != null && a.security.equals(security) ? a : null;
    }

    public static String newCode() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public synchronized ChildDevice device(String code) {
        for (Zone z : zones) {
            for (ChildDevice d : z.getDevices()) {
                if (d.getCode().equals(code)) {
                    return d;
                }
            }
        }
        return null;
    }

    public synchronized List<ChildDevice> devices() {
        List<ChildDevice> list = new ArrayList<ChildDevice>();
        for (Zone z : zones) {
            list.addAll(z.getDevices());
        }
        return list;
    }

    private static long hash(Object o) throws Exception {
        return Integer.toUnsignedLong(JSON.writeValueAsString(o).hashCode());
    }

    /** The controller as the server lists it and the gateway reports it. */
    public synchronized DeviceComponent component(String appKey) {
        DeviceComponent dc = new DeviceComponent();
        dc.set_id(code + (appKey == null ? APP_KEY : appKey));
        dc.setName(name);
        dc.setStatus(gatewayUp ? "在线" : "下线");
        dc.setLocalIp(localIp);
        dc.setLocalPort(Gateway.PORT);
        dc.setUpdateTime(updateTime);
        dc.setZones(JSON.convertValue(zones, new TypeReference<List<Zone>>() {
        }));
        try {
            dc.setHashCode(hash(new Object[] { name, zones }));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return dc;
    }

    /** The other controller with that code as the server lists it, or null. */
    public synchronized DeviceComponent other(String otherCode, String appKey) {
        DeviceComponent o = kept(otherCode);
        if (o == null) {
            return null;
        }
        DeviceComponent dc = JSON.convertValue(o, DeviceComponent.class);
        dc.set_id(otherCode + (appKey == null ? APP_KEY : appKey));
        dc.setStatus("下线");
        try {
            dc.setHashCode(hash(new Object[] { o.getName(), o.getZones() }));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return dc;
    }

    /** The other controller with that code as it is kept here, or null. */
    public synchronized DeviceComponent kept(String otherCode) {
        for (DeviceComponent o : others) {
            if (o.get_id().equals(otherCode)) {
                return o;
            }
        }
        return null;
    }

    public synchronized DeviceScene scene() {
        DeviceScene ds = new DeviceScene();
        ds.set_id(code + APP_KEY);
        ds.setScenes(new ArrayList<DeviceSceneItem>(scenes));
        ds.setUpdateTime(updateTime);
        try {
            ds.setHashCode(hash(scenes));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return ds;
    }

    /**
     * Applies executions ("<category>-<code>-<0|1>", "curtain-<code>-<1|2|3>", "scene-<code>",
     * "remote-<nwkAddr>-<key>", "camera-<code>-<0..3>") and answers with the devices' statuses.
     */
    public synchronized DeviceFingerExcuteCommand execute(String master, List<String> executions) {
        DeviceFingerExcuteCommand r = new DeviceFingerExcuteCommand();
        r.set_className(DeviceFingerExcuteCommand.class.getSimpleName());
        r.setMasterDeviceCode(master);
        r.setExecutions(executions);
        Map<String, ChildDevice> touched = new LinkedHashMap<String, ChildDevice>();
        if (!code.equals(master)) {
            r.setResultId(-1);
            r.setDescribe("主控不存在：" + master);
        } else if (!gatewayUp) {
            r.setResultId(-1);
            r.setDescribe("主控不在线");
        } else if (executions == null || executions.isEmpty()) {
            r.setResultId(-1);
            r.setDescribe("没有指令");
        } else {
            for (String e : executions) {
                String bad = apply(e, touched, 0);
                if (bad != null) {
                    r.setResultId(-1);
                    r.setDescribe(bad);
                } else {
                    executed.add(e);
                }
            }
        }
        List<ChildDeviceStatus> statuses = new ArrayList<ChildDeviceStatus>();
        for (ChildDevice d : touched.values()) {
            ChildDeviceStatus s = new ChildDeviceStatus();
            s.setCode(d.getCode());
            s.setState(d.getState());
            s.setStatus(d.getStatus());
            statuses.add(s);
        }
        r.setChildDeviceStatuses(statuses);
        return r;
    }

    private String apply(String e, Map<String, ChildDevice> touched, int depth) {
        String[] p = e.split("-", 3);
        if (p[0].equals("scene") && p.length == 2 && sceneRuns.containsKey(p[1]) && depth == 0) {
            for (String s : sceneRuns.get(p[1])) {
                String bad = apply(s, touched, 1);
                if (bad != null) {
                    return bad;
                }
            }
            return null;
        }
        if (p.length != 3) {
            return "无效指令：" + e;
        }
        ChildDevice d = null;
        if (p[0].equals("remote")) {
            for (ChildDevice x : devices()) {
                if ("remote".equals(x.getCategory()) && p[1].equals(x.getNwkAddr())) {
                    d = x;
                }
            }
        } else {
            d = device(p[1]);
        }
        if (d == null) {
            return "设备不存在：" + e;
        }
        if (d.getState() == null || d.getState() != 0) {
            return "设备未连通：" + e;
        }
        String cat = d.getCategory();
        if (p[0].equals("remote") && !p[2].isEmpty()) {
            // an infrared key: sent on, no status kept
        } else if (p[0].equals("camera") && cat.equals("camera") && p[2].matches("[0-3]")) {
            // a pan/tilt step: no status kept
        } else if (p[0].equals("curtain") && (cat.equals("curtain") || cat.equals("sccuratain"))
                && p[2].matches("[123]")) {
            if (!p[2].equals("2")) {
                d.setStatus(p[2].equals("1") ? 0 : 1); // as the app reads a status: 0 on (open), 1 off
            }
        } else if (p[0].equals(cat) && p[2].matches("[01]")) {
            int v = Integer.parseInt(p[2]);
            boolean rising = v == 1 && (d.getStatus() == null || d.getStatus() != 1);
            d.setStatus(v);
            if (rising && cat.equals("warsignal")) {
                alarm(d);
            }
        } else {
            return "无效指令：" + e;
        }
        touched.put(d.getCode(), d);
        updateTime = System.currentTimeMillis();
        return null;
    }

    /** An alarm sensor went off: the owner gets an AL message with the cameras' pictures. */
    private void alarm(ChildDevice sensor) {
        if (bound.isEmpty()) {
            return;
        }
        String id = newCode();
        List<String> cams = new ArrayList<String>();
        List<Map<String, Object>> paths = new ArrayList<Map<String, Object>>();
        for (ChildDevice d : devices()) {
            if ("camera".equals(d.getCategory())) {
                cams.add(d.getCode());
                Map<String, Object> p = new LinkedHashMap<String, Object>();
                p.put("name", d.getName());
                p.put("path", "/alarm/" + id + "/" + d.getCode());
                paths.add(p);
            }
        }
        alarms.put(id, cams);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("http", imageHost);
        data.put("cameraPicPaths", paths);
        deliver(bound.get(0), message(id, "AL", name + "：" + sensor.getName() + "报警", data));
    }

    public MessageQueue message(String id, String type, String text, Map<String, Object> data) {
        MessageQueue mq = new MessageQueue();
        mq.setId(id);
        mq.setType(type);
        mq.setText(text);
        mq.setCreateTime(System.currentTimeMillis());
        mq.setAppKey(APP_KEY);
        mq.setData(data == null ? new HashMap<String, Object>() : data);
        return mq;
    }

    /** Pushes the message to the phone if it is connected, else keeps it waiting. */
    public synchronized void deliver(String deviceCode, MessageQueue mq) {
        mq.setMac(deviceCode);
        Pusher p = pusher;
        if (p == null || !p.push(deviceCode, mq)) {
            List<MessageQueue> list = waiting.get(deviceCode);
            if (list == null) {
                list = new ArrayList<MessageQueue>();
                waiting.put(deviceCode, list);
            }
            list.add(mq);
        }
    }

    /** The messages waiting for the phone; they are no longer waiting afterwards. */
    public synchronized List<MessageQueue> takeWaiting(String deviceCode) {
        List<MessageQueue> list = waiting.remove(deviceCode);
        return list == null ? new ArrayList<MessageQueue>() : list;
    }
}
