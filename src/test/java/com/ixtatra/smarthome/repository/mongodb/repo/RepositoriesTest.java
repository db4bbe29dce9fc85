/*
 * Runs the MongoDB repository implementations against an in-memory mongo-java-server, starting a
 * fresh server before every test. Each run opens a driver client and a MongoTemplate on database
 * "smarthome", registers the template as the "mongoTemplate" bean, then refreshes a Spring context
 * holding the repository classes. Fixtures are written as raw documents through insert(), so their
 * field names must match what the entities map. Each test then calls repository methods and reads
 * the results back through the repositories or the template. stop() tears everything down, so no
 * test sees another test's data.
 */
package com.ixtatra.smarthome.repository.mongodb.repo;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.ixtatra.smarthome.repository.mongodb.entity.*;
import com.ixtatra.smarthome.repository.util.ConstantsCode;
import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import java.util.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.data.mongodb.core.MongoTemplate;

/** The repositories wired by Spring as a server wires them, on mongo-java-server. */
public class RepositoriesTest {
    /**
     * These four fields are rebuilt in start() before every test and released in stop() after it.
     */
    private MongoServer server;
    private MongoClient client;
    private MongoTemplate mongo;
    private AnnotationConfigApplicationContext context;

    @Before
    public void start() throws Exception {
        server = new MongoServer(new MemoryBackend());
        // The client connects to whatever address server.bind() returned.
        client = new MongoClient(new ServerAddress(server.bind()));
        mongo = new MongoTemplate(client, "smarthome");
        context = new AnnotationConfigApplicationContext();
        // ExceptionLogRepositoryImpl's own @Autowired ExceptionLogRepository is itself, which Spring 3.2
        // never injects into a bean definition: it is registered ready-made and wired after refresh.
        ExceptionLogRepositoryImpl logs = new ExceptionLogRepositoryImpl();
        // The template is registered as a ready singleton before refresh, so that repository
        // wiring resolves to this in-memory template.
        context.getBeanFactory().registerSingleton("mongoTemplate", mongo);
        context.getBeanFactory().registerSingleton("exceptionLogRepository", logs);
        context.register(AccountRepositoryImpl.class, AccountBindingRepositoryImpl.class,
                DeviceRepositoryImpl.class, DeviceComponentRepositoryImpl.class, DeviceCommandRepositoryImpl.class,
                DeviceSceneRepositoryImpl.class, DeviceAuditRepositoryImpl.class, MessageQueueRepositoryImpl.class,
                ServerDistributionRepositoryImpl.class, VersionUpgradeRepositoryImpl.class);
        // Looking up beans later by interface, such as getBean(AccountRepository.class), works
        // only because each registered implementation class provides that interface.
        context.refresh();
        context.getAutowireCapableBeanFactory().autowireBean(logs);
    }

    @After
    public void stop() {
        // Teardown runs in the reverse order of start(): the context first, then the client that
        // the context's template uses, then the server.
        context.close();
        client.close();
        server.shutdown();
    }

    /**
     * keyValues alternates field names and values. An odd count throws on the missing last value,
     * and a name that is not a String throws ClassCastException.
     */
    private void insert(String collection, Object... keyValues) {
        BasicDBObject doc = new BasicDBObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            doc.append((String) keyValues[i], keyValues[i + 1]);
        }
        mongo.getCollection(collection).insert(doc);
    }

    /**
     * Returns local midnight shifted by the given number of days: midnight(0) is the start of
     * today and midnight(-1) the start of yesterday.
     */
    private static long midnight(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    @Test
    public void accountsAndBindings() {
        AccountRepository accounts = context.getBean(AccountRepository.class);
        // The four createTimes sit on or one millisecond beside yesterday's and today's midnights,
        // so the expected count of 2 pins down exactly which bounds findNewRegCount includes.
        insert("account", "_id", "a1", "phoneNumber", "138", "password", "p", "screenName", "Li", "createTime", midnight(-1));
        insert("account", "_id", "a2", "phoneNumber", "139", "password", "q", "createTime", midnight(0));
        insert("account", "_id", "a3", "phoneNumber", "137", "createTime", midnight(-1) - 1);
        insert("account", "_id", "a4", "phoneNumber", "136", "createTime", midnight(0) + 1);
        assertEquals("a1", accounts.findOne("138").get_id());
        assertEquals("a1", accounts.findOneByPhoneNumber("138").get_id());
        // findOne(phone, password) needs both values to match and returns null when the password
        // is wrong.
        assertTrue(accounts.findOne("138", "p") != null && accounts.findOne("138", "q") == null);
        assertEquals("138", accounts.findOneById("a1").getPhoneNumber());
        // getScreenName returns null for an unknown id instead of throwing.
        assertEquals(asList("Li", null), asList(accounts.getScreenName("a1"), accounts.getScreenName("a9")));
        assertEquals(2, accounts.findNewRegCount());
        accounts.updatePhoneNumber("a1", "135");
        // updatePwd looks the account up by phone number, so it must use the number that
        // updatePhoneNumber has just written. The findOne that follows proves that both writes
        // landed on a1.
        accounts.updatePwd("135", "new");
        assertEquals("a1", accounts.findOne("135", "new").get_id());

        AccountBindingRepository bindings = context.getBean(AccountBindingRepository.class);
        // The devices field is a sub-document keyed by app key, each key holding a list of
        // controller ids. exists is true only when the id, the key and a listed controller all
        // match.
        insert("accountBinding", "_id", "p1", "devices", new BasicDBObject("app", asList("zk1", "zk2")));
        assertEquals(asList(true, false, false), asList(bindings.exists("p1", "app", "zk1"),
                bindings.exists("p1", "other", "zk1"), bindings.exists("p9", "app", "zk1")));
        // unBind removes only the named controller from that key's list and leaves zk2 in place.
        bindings.unBind("zk1", "p1", "app");
        assertEquals(asList(false, true), asList(bindings.exists("p1", "app", "zk1"), bindings.exists("p1", "app", "zk2")));
    }

    @Test
    public void devicesAndComponents() {
        DeviceRepository devices = context.getBean(DeviceRepository.class);
        insert("device", "_id", "k1app", "securityKey", "k1", "deviceType", "中控", "status", "在线",
                "accounts", asList("p1", "p2"), "redisSvrs", new BasicDBObject("tcp", "10.0.0.1:6379"));
        insert("device", "_id", "p1", "deviceType", "手机", "owner", "u1", "status", "在线");
        insert("device", "_id", "p2", "deviceType", "手机", "owner", "u2", "status", "在线");
        // before is captured here so the test can check that updateStatus stamps authTime with a
        // time no earlier than this.
        long before = System.currentTimeMillis();
        devices.updateStatus("p2", "下线");
        devices.updateLoginStatus("k1app", "1");
        devices.updateIosSecret("k1app", "s3");
        devices.updateName("k1app", "Hall");
        devices.updateOwner("k1app", "u1");
        Device d = devices.findOne("k1app"), p2 = devices.findOne("p2");
        assertEquals(asList("1", "Hall", "u1"), asList(d.getLoginStatus(), d.getName(), d.getOwner()));
        assertTrue(p2.getStatus().equals("下线") && p2.getAuthTime() >= before);
        assertEquals(asList("s3", null), asList(devices.findIosSecret("k1app"), devices.findIosSecret("k9app")));
        assertEquals("10.0.0.1:6379", devices.getRedisSvr("k1app").getTcp());
        // findOneStatusOwner loads only status and owner, so name comes back null even though
        // updateName has just set it.
        Device so = devices.findOneStatusOwner("k1app");
        assertEquals(asList("在线", "u1", null), asList(so.getStatus(), so.getOwner(), so.getName()));
        // The two-argument findOne matches _id together with securityKey. The three-argument form
        // joins key and app key into the id ("k1" + "app" = "k1app") and also needs deviceType to
        // match.
        assertTrue(devices.findOne("k1app", "k1") != null && devices.findOne("k1app", "k2") == null);
        assertTrue(devices.findOne("k1", "app", "中控") != null && devices.findOne("k1", "app", "手机") == null);
        // findSJonlineCount counts devices of the given type whose status is "在线". For "手机" only
        // p1 counts, because p2 was set to "下线". For "中控" only k1app counts.
        assertEquals(asList(1, 1), asList(devices.findSJonlineCount("手机"), devices.findSJonlineCount("中控")));
        devices.unBind("k1app", "p1");
        // Unbinding from an unknown controller changes nothing and does not throw.
        devices.unBind("k9app", "p2");
        assertEquals(asList("p2"), devices.findOne("k1app").getAccounts());
        // delete("u1") removes p1, which u1 owns, yet keeps k1app even though updateOwner gave it
        // the same owner. The deletion therefore does not reach every device with that owner.
        devices.delete("u1");
        assertTrue(devices.findOne("p1") == null && devices.findOne("k1app") != null);

        DeviceComponentRepository components = context.getBean(DeviceComponentRepository.class);
        insert("deviceComponent", "_id", "c1", "name", "Old", "status", "下线", "hashCode", 1L);
        long t0 = System.currentTimeMillis();
        components.updateStatus("c1", "在线");
        components.updateName("c1", "Hall");
        long t1 = System.currentTimeMillis();
        DeviceComponent c = components.findOne("c1");
        assertEquals(asList("在线", "Hall"), asList(c.getStatus(), c.getName()));
        long t = t0;
        // The stored hashCode is the hash of a millisecond timestamp string taken during the
        // updates. The loop scans each millisecond from t0 to t1, and t1 itself is tested by the
        // assertion below, which fails if no millisecond matches.
        while (t < t1 && c.getHashCode() != String.valueOf(t).hashCode()) {
            t++;
        }
        assertEquals((long) String.valueOf(t).hashCode(), (long) c.getHashCode());
    }

    @Test
    public void fingerAndBaseRepository() {
        DeviceCommandRepository orders = context.getBean(DeviceCommandRepository.class);
        insert("deviceOrder", "name", "开", "category", "灯", "irType", 0, "finger", 7);
        // getFinger needs name, category and irType to match all together. Any mismatch, as in the
        // next two lines, returns -1.
        assertEquals(7, orders.getFinger("开", "灯", 0));
        assertEquals(-1, orders.getFinger("开", "灯", 1));
        assertEquals(-1, orders.getFinger("关", "灯", 0));

        DeviceSceneRepository scenes = context.getBean(DeviceSceneRepository.class);
        for (String id : new String[] {"s1", "s2", "s3", "s4"}) {
            insert("deviceScene", "_id", id, "updateTime", 5L);
        }
        assertEquals(4, scenes.count());
        assertTrue(scenes.exists("s1") && !scenes.exists("s9"));
        assertEquals(5L, scenes.findOne("s1").getUpdateTime());
        assertEquals(4, scenes.findAll().size());
        // findAll with a list of ids skips unknown ids, so only s3 comes back.
        Iterator<DeviceScene> some = scenes.findAll(asList("s3", "s9")).iterator();
        assertTrue(some.next().get_id().equals("s3") && !some.hasNext());
        // The three delete overloads take an id, an entity and an iterable of entities, which
        // leaves only s4.
        scenes.delete("s1");
        scenes.delete(scenes.findOne("s2"));
        scenes.delete(asList(scenes.findOne("s3")));
        assertEquals("s4", scenes.findAll().get(0).get_id());
        assertEquals(1, scenes.count());
        scenes.deleteAll();
        assertEquals(0, scenes.count());

        // an entity with its _id is deleted as itself
        DeviceAuditRepository audits = context.getBean(DeviceAuditRepository.class);
        insert("deviceAudit", "_id", "d1");
        audits.delete(audits.findOne("d1"));
        assertEquals(0, audits.count());
    }

    @Test
    public void exceptionLogs() {
        ExceptionLogRepository logs = context.getBean(ExceptionLogRepository.class);
        insert("exceptionLog", "stackTraceText", "old", "status", "UNRESOLVED", "createTime", 5L);
        insert("exceptionLog", "stackTraceText", "older", "status", "UNRESOLVED", "createTime", 4L);
        long t0 = System.currentTimeMillis();
        context.getBean(AccountRepository.class).save("Accounts", new IllegalStateException("boom"));
        long t1 = System.currentTimeMillis();
        // mongo-java-server 1.47 lacks OP_KILL_CURSORS, which driver 2.12.5 sends after a find limited
        // below the match count (1 < limit < matches): those limits are not used here.
        List<ExceptionLog> last = logs.findLastLogs(1);
        // findLastLogs(n) returns the newest logs first by createTime, so a limit of 1 yields the
        // log just saved through AccountRepository.save.
        ExceptionLog log = last.get(0);
        assertEquals(1, last.size());
        assertEquals("Accounts", log.getClassName());
        assertTrue(log.getStackTraceText().startsWith("java.lang.IllegalStateException: boom"));
        // The stored text includes the stack frames, so this test method must appear in it.
        assertTrue(log.getStackTraceText().contains("at " + getClass().getName() + ".exceptionLogs"));
        assertEquals(ConstantsCode.EXCEPTION_STATUS.UNRESOLVED, log.getStatus());
        assertTrue(log.getCreateTime() >= t0 && log.getCreateTime() <= t1);
        logs.save(new RuntimeException("plain"));
        last = logs.findLastLogs(5);
        // A limit of 5 over four logs returns all four. The fixtures with createTime 5 and 4 come
        // last, in that order.
        assertEquals(4, last.size());
        assertEquals(asList("old", "older"),
                asList(last.get(2).getStackTraceText(), last.get(3).getStackTraceText()));
        // The two fresh logs may share a millisecond, so their order is not fixed. The one without
        // a class name is the plain save.
        ExceptionLog plain = last.get(0).getClassName() == null ? last.get(0) : last.get(1);
        assertTrue(plain.getStackTraceText().startsWith("java.lang.RuntimeException: plain"));
    }

    @Test
    public void messageQueue() {
        MessageQueueRepository queue = context.getBean(MessageQueueRepository.class);
        // m2 is inserted before m1, yet findAll returns m1, m2, m3, which is _id order. Entries
        // with another appKey or mac are excluded.
        insert("messageQueue", "_id", "m2", "mac", "o1", "appKey", "a", "text", "two");
        insert("messageQueue", "_id", "m1", "mac", "o1", "appKey", "a", "text", "one");
        insert("messageQueue", "_id", "m3", "mac", "o1", "appKey", "a");
        insert("messageQueue", "_id", "m4", "mac", "o1", "appKey", "b");
        insert("messageQueue", "_id", "m5", "mac", "o2", "appKey", "a");
        List<MessageQueue> found = queue.findAll("o1", "a");
        assertEquals(asList("m1", "m2", "m3"), ids(found));
        // delete copies the given messages, text included, into messageQueueHistory and removes
        // them from messageQueue, leaving m3, m4 and m5 there.
        queue.delete(found.subList(0, 2));
        List<MessageQueue> history = mongo.findAll(MessageQueue.class, "messageQueueHistory");
        assertEquals(asList("m1", "m2"), ids(history));
        assertEquals("one", history.get(0).getText());
        assertEquals(asList("m3", "m4", "m5"), ids(mongo.findAll(MessageQueue.class)));
    }

    private static List<String> ids(List<MessageQueue> messages) {
        List<String> ids = new ArrayList<String>();
        for (MessageQueue m : messages) {
            ids.add(m.getId());
        }
        return ids;
    }

    @Test
    public void serverDistribution() {
        ServerDistributionRepository servers = context.getBean(ServerDistributionRepository.class);
        // There are three online servers (t1 at 200, t2 at 100, r1 at 10) and one offline server,
        // t3.
        insert("serverDistribution", "_id", "t1", "type", "TCP", "status", "在线", "updateTime", 200L);
        insert("serverDistribution", "_id", "t2", "type", "TCP", "status", "在线", "updateTime", 100L);
        insert("serverDistribution", "_id", "t3", "type", "TCP", "status", "下线", "updateTime", 50L);
        insert("serverDistribution", "_id", "r1", "type", "REST", "status", "在线", "updateTime", 10L);
        long t0 = System.currentTimeMillis();
        // With no type, t2 is chosen over r1, which has the oldest time, so the no-argument call
        // looks only at TCP servers. It picks the online TCP server with the oldest updateTime and
        // then stamps that server with the current time.
        assertEquals("t2", servers.queryServer().get_id());
        // t2 now has the current time, so the oldest online TCP server is t1. Repeated queries
        // therefore rotate between servers.
        assertEquals("t1", servers.queryServer("TCP").get_id());
        assertTrue(servers.findOne("t2").getUpdateTime() >= t0);
        assertEquals("r1", servers.queryServer("REST").get_id());
        // A type with no servers gives null.
        assertNull(servers.queryServer("UDP"));
    }

    @Test
    public void versionUpgrade() {
        VersionUpgradeRepository upgrades = context.getBean(VersionUpgradeRepository.class);
        insert("device", "_id", "k1app", "deviceType", "zk", "phoneType", "android");
        insert("versionUpgrade", "appKey", "app", "type", "ZK-ANDROID", "version", 2.0, "enabled", true);
        insert("versionUpgrade", "appKey", "app", "type", "ZK-ANDROID", "version", 1.0, "enabled", true);
        insert("versionUpgrade", "appKey", "app", "type", "ZK-IOS", "version", 9.0, "enabled", true);
        insert("versionUpgrade", "appKey", "other", "type", "ZK-ANDROID", "version", 9.0, "enabled", true);
        // check looks up device "k1" + "app" and derives "ZK-ANDROID" from its deviceType and
        // phoneType. It returns the highest enabled version above the current one: 2.0 for both
        // 1.0 and 1.5. The 9.0 rows are ignored because their type or app key differs.
        assertEquals(2.0, upgrades.check("k1", "app", 1.0, true).getVersion(), 0);
        assertEquals(2.0, upgrades.check("k1", "app", 1.5, true).getVersion(), 0);
        // The current version 2.0 is not strictly older than 2.0, so the result is null. An
        // unknown device also gives null.
        assertNull(upgrades.check("k1", "app", 2.0, true));
        assertNull(upgrades.check("k9", "app", 1.0, true));
        insert("versionUpgrade", "appKey", "app", "type", "ZK-ANDROID", "version", 3.0, "enabled", false);
        // The disabled 3.0 entry is skipped, so 2.0 is still the offer.
        assertEquals(2.0, upgrades.check("k1", "app", 1.0, true).getVersion(), 0);
    }
}
