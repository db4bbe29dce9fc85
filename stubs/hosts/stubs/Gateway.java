// Stand-in for the home gateway (the controller on the home network): HTTP on 127.0.0.1:8777
// (/heartbeat, /gatewaycfg, /scenecfg, /executor) and its announcement to the app's discovery
// port, 127.0.0.1:5050. A plain stand-in, written from the app's own code (SocketService,
// SearchActivity); it shares the Home state with the cloud server.
package stubs;

import com.ixtatra.smarthome.repository.command.DeviceFingerExcuteCommand;
import com.ixtatra.smarthome.repository.command.KeyControlCommand;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class Gateway {
    public static final int PORT = 8777, DISCOVERY_PORT = 5050;

    private final Home home;
    private HttpServer http;
    private DatagramSocket udp;

    public Gateway(Home home) {
        this.home = home;
    }

    public void start() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, PORT), 0);
        http.createContext("/", this::serve);
        http.start();
        udp = new DatagramSocket(0, lo);
        Thread t = new Thread(this::announce, "gateway-udp");
        t.setDaemon(true);
        t.start();
        home.gatewayUp = true;
    }

    public void stop() {
        home.gatewayUp = false;
        if (http != null) {
            http.stop(0);
        }
        if (udp != null) {
            udp.close();
        }
    }

    /** Every two seconds: {"ipv4":"127.0.0.1","deviceCode":"<controller code>"} to 127.0.0.1:5050. */
    private void announce() {
        while (!udp.isClosed()) {
            try {
                String s = "{\"ipv4\":\"127.0.0.1\",\"deviceCode\":\"" + home.code + "\"}";
                byte[] b = s.getBytes("UTF-8");
                udp.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), DISCOVERY_PORT));
                Thread.sleep(2000);
            } catch (Exception e) {
                // closed, or nobody listening
            }
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body, type = "application/json;charset=UTF-8";
            if (path.equals("/heartbeat")) {
                body = home.code;
                type = "text/plain;charset=UTF-8";
            } else if (path.equals("/gatewaycfg")) {
                body = Home.JSON.writeValueAsString(home.component(Home.APP_KEY));
            } else if (path.equals("/scenecfg")) {
                body = Home.JSON.writeValueAsString(home.scene());
            } else if (path.equals("/executor") && ex.getRequestMethod().equals("POST")) {
                InputStream in = ex.getRequestBody();
                KeyControlCommand k = Home.JSON.readValue(in, KeyControlCommand.class);
                DeviceFingerExcuteCommand r = home.execute(k.getMasterDeviceCode(), k.getExecutions());
                r.setDeviceCode(k.getDeviceCode());
                r.setAppKey(k.getAppKey());
                body = Home.JSON.writeValueAsString(r);
            } else {
                CloudServer.reply(ex, 404, "text/plain", new byte[0]);
                return;
            }
            System.out.println("[gateway] " + ex.getRequestMethod() + " " + path + " -> " + body);
            CloudServer.reply(ex, 200, type, body.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            CloudServer.reply(ex, 500, "text/plain", new byte[0]);
        }
    }
}
