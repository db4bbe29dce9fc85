/*
 * Feeds SJTest, over a loopback socket, byte streams shaped like the relay's picture packets, and
 * checks what it reports to its Mobile callback. relay() starts a one-shot server thread that
 * reads the six-byte handshake and writes each chunk separately with a pause between. It then
 * starts SJTest against that server, and every callback lands in a queue that the tests poll with
 * timeouts. The cases are packets split across reads, two packets in one read, exact picture
 * bounds, a closed stream, and malformed or silent relays ending in handlerTimeOut.
 */
package com.ixtatra.smarthome.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.ixtatra.smarthome.repository.util.ConstantsCode.PIC_SUFFIX;

import org.junit.Test;

/** SJHandler's picture packets: 1, 4-byte little-endian total length, picture, type (0 GIF, 1 JPG). */
public class SJHandlerTest {
    private static final byte[] JPG = "jpeg-bytes".getBytes(), GIF = "gif".getBytes();

    /**
     * The length is passed apart from the picture, so tests can declare a wrong one. For JPG (10
     * bytes) with len 16 the array is 16 bytes: 5 of header, 10 of picture, 1 of type.
     */
    static byte[] packet(int type, byte[] pic, int len) {
        byte[] p = new byte[pic.length + 6];
        p[0] = 1;
        for (int i = 0; i < 4; i++) {
            // Low byte first: len 16 gives 16, 0, 0, 0.
            p[1 + i] = (byte) (len >> (8 * i));
        }
        System.arraycopy(pic, 0, p, 5, pic.length);
        p[p.length - 1] = (byte) type;
        return p;
    }

    /**
     * A relay that takes the handshake "c0desj", answers 1 and writes each chunk as its own read,
     * then closes; a silent one answers nothing. Gives what the camera reported: each picture's
     * suffix and bytes, or "timeout".
     */
    static BlockingQueue<Object> relay(final boolean silent, final byte[]... chunks) throws Exception {
        // Port 0 picks a free port, so several relays can run at once in one test.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final BlockingQueue<Object> seen = new LinkedBlockingQueue<Object>();
        Thread t = new Thread(() -> {
            try (ServerSocket ss = server; Socket s = ss.accept()) {
                InputStream in = s.getInputStream();
                byte[] hs = new byte[6];
                // One read may return fewer bytes than asked, so the loop keeps reading until all
                // six handshake bytes are in; their values are not checked.
                for (int n = 0; n < 6; n += in.read(hs, n, 6 - n)) {
                }
                // The silent relay writes nothing, leaving the camera waiting for its handshake
                // answer.
                s.getOutputStream().write(silent ? new byte[0] : new byte[] { 1 });
                for (byte[] c : chunks) {
                    s.getOutputStream().write(c);
                    // The pause keeps separate chunks from being merged into one read on the
                    // camera side.
                    Thread.sleep(200);
                }
                // Keeps the socket open until the camera closes it, so the timeout comes from the
                // camera's read and not from end of stream.
                while (silent && in.read() != -1) {
                    // until the camera gives up
                }
            } catch (Exception e) {
                // Server failures go into the same queue, where an assertion expecting a suffix or
                // "timeout" will see the exception instead.
                seen.add(e);
            }
        });
        // A daemon thread, so a relay still blocked in accept or read doesn't keep the JVM alive.
        t.setDaemon(true);
        t.start();
        // The camera gets a socket already connected to this server, the code "c0de", and
        // callbacks that push into the queue.
        new SJTest(new Socket(server.getInetAddress(), server.getLocalPort()), "c0de", new Mobile() {
            public void handlerTimeOut() {
                seen.add("timeout");
            }

            public void showPic(byte[] b, PIC_SUFFIX suffix) {
                seen.add(suffix);
                seen.add(b);
            }
        }).start();
        return seen;
    }

    static void assertPicture(BlockingQueue<Object> seen, PIC_SUFFIX suffix, byte[] pic) throws Exception {
        assertEquals(suffix, seen.poll(5, TimeUnit.SECONDS));
        // Compares only the first pic.length bytes, so the reported array may be longer than the
        // picture.
        assertArrayEquals(pic, Arrays.copyOf((byte[]) seen.poll(1, TimeUnit.SECONDS), pic.length));
    }

    @Test
    public void packetsSplitOverReadsOrSharingOneReadAreEachShown() throws Exception {
        byte[] p = packet(1, JPG, JPG.length + 6);
        // Splits the 16 bytes as 3, 6 and 7: the length field spans the first two reads, and the
        // picture spans the last two.
        BlockingQueue<Object> split = relay(false, Arrays.copyOf(p, 3), Arrays.copyOfRange(p, 3, 9),
                Arrays.copyOfRange(p, 9, p.length));
        assertPicture(split, PIC_SUFFIX.JPG, JPG);

        // Appends the 9-byte GIF packet (3 + 6) after the 16-byte JPG one, giving a single 25-byte
        // write.
        byte[] both = Arrays.copyOf(p, p.length + GIF.length + 6);
        System.arraycopy(packet(0, GIF, GIF.length + 6), 0, both, p.length, GIF.length + 6);
        BlockingQueue<Object> two = relay(false, both);
        assertPicture(two, PIC_SUFFIX.JPG, JPG);
        assertPicture(two, PIC_SUFFIX.GIF, GIF);
    }

    @Test
    public void aPictureIsExactlyTheBytesBetweenLengthAndType() throws Exception {
        BlockingQueue<Object> seen = relay(false, packet(1, JPG, JPG.length + 6));
        assertEquals(PIC_SUFFIX.JPG, seen.poll(5, TimeUnit.SECONDS));
        // Compared whole here, so the reported picture must hold neither header nor type bytes.
        assertArrayEquals(JPG, (byte[]) seen.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void aStreamClosedByTheCameraIsReported() throws Exception {
        assertEquals("timeout", relay(false).poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void aBadLengthOrTypeOrASilentRelayEndsWithHandlerTimeOut() throws Exception {
        BlockingQueue<Object> silent = relay(true);
        // A declared length of 5 is shorter than the 6 bytes that frame any picture.
        BlockingQueue<Object> tooShort = relay(false, packet(1, new byte[0], 5));
        // Declares 50 * 1024 - 4 = 51196 bytes while only 16 are sent.
        BlockingQueue<Object> tooLong = relay(false, packet(1, JPG, 50 * 1024 - 4));
        // Type 2 is neither 0 (GIF) nor 1 (JPG).
        BlockingQueue<Object> badType = relay(false, packet(2, JPG, JPG.length + 6));
        assertEquals("timeout", tooShort.poll(5, TimeUnit.SECONDS));
        assertEquals("timeout", tooLong.poll(5, TimeUnit.SECONDS));
        assertEquals("timeout", badType.poll(5, TimeUnit.SECONDS));
        // nothing answers the handshake: the read gives up after the camera's 10 s timeout
        assertEquals("timeout", silent.poll(15, TimeUnit.SECONDS));
    }
}
