// Starts the stand-ins for every host the app talks to (cloud server, home gateway, cameras) on
// loopback, sharing one Home seeded from stubs/home.json (or -Dstubs.home=<file>).
// Run: mvn -q test-compile exec:java -Dexec.mainClass=stubs.Hosts ; tests call start()/stop().
package stubs;

import java.io.File;

public class Hosts {
    private static Home home;
    private static CloudServer cloud;
    private static Gateway gateway;
    private static Cameras cameras;

    public static synchronized Home start() throws Exception {
        stop();
        home = new Home(new File(System.getProperty("stubs.home", "stubs/home.json")));
        cloud = new CloudServer(home);
        gateway = new Gateway(home);
        cameras = new Cameras(home);
        try {
            cloud.start();
            gateway.start();
            cameras.start();
        } catch (Exception e) {
            stop();
            throw e;
        }
        return home;
    }

    /** The running stand-ins' state, for tests. */
    public static synchronized Home home() {
        return home;
    }

    public static synchronized void stop() {
        if (cameras != null) {
            cameras.stop();
        }
        if (gateway != null) {
            gateway.stop();
        }
        if (cloud != null) {
            cloud.stop();
        }
        home = null;
        cloud = null;
        gateway = null;
        cameras = null;
    }

    public static void main(String[] args) throws Exception {
        Home h = start();
        Runtime.getRuntime().addShutdownHook(new Thread(Hosts::stop));
        System.out.println("cloud REST   " + cloud.restBase() + "/");
        System.out.println("cloud TCP    " + cloud.tcpAddress());
        System.out.println("gateway      http://127.0.0.1:" + Gateway.PORT + "/ (announces " + h.code
                + " to udp 127.0.0.1:" + Gateway.DISCOVERY_PORT + ")");
        System.out.println("camera relay 127.0.0.1:" + Cameras.RELAY_PORT + ", alarm images " + h.imageHost);
        for (com.ixtatra.smarthome.repository.mongodb.entity.ChildDevice d : h.devices()) {
            if ("camera".equals(d.getCategory())) {
                System.out.println("camera " + d.getCode() + "   http://" + d.getIp() + ":" + d.getPort() + "/snapshot.cgi");
            }
        }
        for (Home.Account a : h.accounts) {
            System.out.println("account      " + a.phone + " / " + a.password + " (deviceCode " + a.deviceCode + ")");
        }
        System.out.println("Ctrl-C stops.");
        Thread.currentThread().join();
    }
}
