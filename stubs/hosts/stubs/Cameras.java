// Stand-in for the home's network cameras (GET /snapshot.cgi on each camera's ip:port), the
// cloud's camera picture relay (the protocol camera/SJHandler reads) and the alarm image host
// (GET <path>/<n>.jpg, as AlarmImgActivity reads it). A plain stand-in, written from the app's
// own code; the pictures are plain generated JPEG frames.
package stubs;

import com.ixtatra.smarthome.repository.mongodb.entity.ChildDevice;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Cameras {
    public static final int RELAY_PORT = 18091, IMAGE_PORT = 18082, ALARM_FRAMES = 5;

    private final Home home;
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private ServerSocket relay;
    private Thread acceptor;
    private volatile boolean stopped;

    public Cameras(Home home) {
        this.home = home;
    }

    public void start() throws IOException {
        InetAddress lo = InetAddress.getLoopbackAddress();
        for (final ChildDevice cam : home.devices()) {
            if ("camera".equals(cam.getCategory())) {
                HttpServer s = HttpServer.create(new InetSocketAddress(lo, cam.getPort()), 0);
                s.createContext("/snapshot.cgi", ex -> snapshot(ex, cam));
                s.start();
                servers.add(s);
            }
        }
        HttpServer images = HttpServer.create(new InetSocketAddress(lo, IMAGE_PORT), 0);
        images.createContext("/alarm/", this::alarmImage);
        images.start();
        servers.add(images);
        home.imageHost = "http://127.0.0.1:" + IMAGE_PORT;
        relay = new ServerSocket(RELAY_PORT, 50, lo);
        acceptor = new Thread(this::accept, "camera-relay");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Returns once the ports are free: the relay's socket is released when its accept() has returned. */
    public void stop() {
        stopped = true;
        for (HttpServer s : servers) {
            s.stop(0);
        }
        try {
            if (relay != null) {
                relay.close();
                acceptor.join();
            }
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /** A plain frame: the camera's colour, a block moving with n, and n as a row of dots. */
    static byte[] jpeg(String camera, int n) throws IOException {
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(camera.hashCode() & 0x7f7f7f));
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.WHITE);
        g.fillRect((n * 16) % 280, 90, 40, 40);
        for (int i = 0; i < n % 32; i++) {
            g.fillRect(4 + i * 10, 220, 6, 6);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private void snapshot(HttpExchange ex, ChildDevice cam) throws IOException {
        Map<String, String> q = CloudServer.query(ex);
        if (!String.valueOf(cam.getUser()).equals(q.get("user")) || !String.valueOf(cam.getPwd()).equals(q.get("pwd"))) {
            CloudServer.reply(ex, 401, "text/plain", new byte[0]);
            return;
        }
        int n = (int) (System.currentTimeMillis() / 200);
        CloudServer.reply(ex, 200, "image/jpeg", jpeg(cam.getCode(), n));
    }

    /** /alarm/<alarm id>/<camera code>/<n>.jpg: the first few frames of a raised alarm. */
    private void alarmImage(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().split("/");
        List<String> cams;
        synchronized (home) {
            cams = p.length == 5 ? home.alarms.get(p[2]) : null;
        }
        if (cams != null && cams.contains(p[3]) && p[4].matches("\\d{1,3}\\.jpg")) {
            int n = Integer.parseInt(p[4].substring(0, p[4].length() - 4));
            if (n < ALARM_FRAMES) {
                CloudServer.reply(ex, 200, "image/jpeg", jpeg(p[2] + p[3], n));
                return;
            }
        }
        CloudServer.reply(ex, 404, "text/plain", new byte[0]);
    }

    private void accept() {
        while (!relay.isClosed()) {
            try {
                final Socket s = relay.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        stream(s);
                    }
                }, "camera-relay-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    /**
     * Reads conStr + "sj"; a code handed out for a camera gets the byte 1 and then picture packets
     * (byte 1, 4-byte little-endian total length, the JPEG, byte 1 for JPG); others get 0.
     */
    private void stream(Socket s) {
        try {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            StringBuilder hs = new StringBuilder();
            int b;
            while (!(hs.length() >= 2 && hs.substring(hs.length() - 2).equals("sj")) && hs.length() < 256
                    && (b = in.read()) != -1) {
                hs.append((char) b);
            }
            String cam;
            synchronized (home) {
                cam = hs.length() < 2 ? null : home.conStrs.get(hs.substring(0, hs.length() - 2));
            }
            if (cam == null) {
                out.write(0);
                return;
            }
            out.write(1);
            for (int n = 0; !stopped; n++) {
                byte[] jpg = jpeg(cam, n);
                int len = jpg.length + 6;
                byte[] pkt = new byte[len];
                pkt[0] = 1;
                pkt[1] = (byte) len;
                pkt[2] = (byte) (len >> 8);
                pkt[3] = (byte) (len >> 16);
                pkt[4] = (byte) (len >> 24);
                System.arraycopy(jpg, 0, pkt, 5, jpg.length);
                pkt[len - 1] = 1;
                out.write(pkt);
                out.flush();
                Thread.sleep(200);
            }
        } catch (Exception e) {
            // the phone went away
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
