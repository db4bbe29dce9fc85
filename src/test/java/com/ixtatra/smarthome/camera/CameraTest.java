/*
 * Drives the camera screen end to end under Robolectric. Each test launches the app host, logs in
 * through the help pages, taps the camera tile on the home grid and waits for frames in the
 * camera's image view. setUp tees everything printed to System.out into log, so got() can check
 * which requests reached the gateway or the cloud. The home test also checks the arrow commands
 * and the saved photo. The away test seeds a gateway address that never answers, so pictures come
 * through the relay. The last test sets a wrong camera password and expects the
 * communication-error toast.
 */
package com.ixtatra.smarthome.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixtatra.smarthome.AppHost;
import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.activities.BasicActivity;
import com.ixtatra.smarthome.activities.CameraActivity;
import com.ixtatra.smarthome.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Hosts;

/** The live camera at home (snapshot.cgi) and away (relay), its arrows, photo and errors. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * Everything printed during a test; StringBuffer is synchronized, so appends from printing
     * threads and reads in got() don't race.
     */
    private final StringBuffer log = new StringBuffer();
    /**
     * The System.out in place before setUp, restored in tearDown; the tee also forwards to it so
     * output still shows.
     */
    private PrintStream out;

    /** Copies what the stand-ins print (what they got) into log. */
    @Before
    public void setUp() {
        // Clears the static activity list so activities from an earlier test in the same JVM are
        // not counted.
        BasicActivity.activityList.clear();
        out = System.out;
        // Autoflush is on, so each println reaches log at once instead of waiting in the
        // PrintStream's buffer.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                // Single bytes go through the array path, so forwarding and logging happen in one
                // place.
                write(new byte[] { (byte) b }, 0, 1);
            }

            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                // Decodes the chunk with the default charset and appends it, so got() sees the
                // printed text.
                log.append(new String(b, off, len));
            }
        }, true));
    }

    @After
    public void tearDown() {
        // Restores System.out so later tests don't keep writing into this test's log.
        System.setOut(out);
    }

    /** First run: the help pages, then login with the stand-ins' account; returns the home screen. */
    public static MainActivity login(AppHost host) {
        host.passHelp();
        host.login("13800000001", "123456");
        return host.waitForTop(MainActivity.class, 20000);
    }

    /** Taps the camera's tile in the home screen's grid. */
    static CameraActivity tapCamera(AppHost host, MainActivity main) {
        ArrayList<View> found = new ArrayList<View>();
        // Collects views whose text contains the tile label and takes the first hit, so the label
        // must appear only in the camera tile.
        main.getWindow().getDecorView().findViewsWithText(found, "摄像头", View.FIND_VIEWS_WITH_TEXT);
        View item = found.get(0);
        // Climbs from the label to the cell that is a direct child of the AdapterView, because
        // performItemClick needs that row view and its position.
        while (!(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) item.getParent();
        grid.performItemClick(item, grid.getPositionForView(item), 0);
        return host.waitForTop(CameraActivity.class, 10000);
    }

    static Bitmap frame(CameraActivity cam) {
        Object d = ((ImageView) cam.findViewById(R.id.cameraId)).getDrawable();
        // Returns null until the activity has set a bitmap; live() and the error test rely on
        // that.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** Waits for a picture (320x240 from the stand-in) and then for the next one. */
    static void live(AppHost host, final CameraActivity cam) {
        // Checks only the pixel count, 320 * 240 = 76800, so the orientation of the frame doesn't
        // matter.
        host.waitFor("a picture", 20000, () -> frame(cam) != null);
        final Bitmap first = frame(cam);
        assertEquals(320 * 240, first.getWidth() * first.getHeight());
        // The loading indicator must be hidden once a picture shows.
        assertEquals(View.GONE, cam.findViewById(R.id.takephoto_loading).getVisibility());
        // Compares by reference: a different Bitmap object means the screen is still polling, not
        // showing a single shot.
        host.waitFor("the next picture", 10000, () -> frame(cam) != first);
    }

    /** Whether a stand-in logged a line starting with the prefix and holding the text. */
    private boolean got(String prefix, String text) {
        // Matches line by line, so the prefix says which stub printed. For example, got("[cloud]
        // <- ", "\"cameraId\":\"CAM1\"") is true for a line that begins with that tag and holds
        // the camera id.
        return log.toString().lines().anyMatch(l -> l.startsWith(prefix) && l.contains(text));
    }

    /** Taps each arrow (the app drops a repeat of the same command within 500 ms). */
    private void arrows(AppHost host, CameraActivity cam, String to) throws InterruptedException {
        // The index into this array is the direction number sent: up 0, down 1, left 2, right 3,
        // so buttonLeft must produce camera-CAM1-2.
        int[] ids = { R.id.buttonUp, R.id.buttonDown, R.id.buttonLeft, R.id.buttonRight };
        for (int i = 0; i < 4; i++) {
            final String sent = "\"executions\":[\"camera-CAM1-" + i + "\"]";
            cam.findViewById(ids[i]).performClick();
            host.waitFor(sent + " at " + to, 10000, () -> got(to, sent));
            // Waits out the repeat window before the next tap, so no tap in the series can be
            // dropped as a repeat.
            AppHost.pauseForRepeat();
        }
    }

    @Test
    public void atHomeThePictureIsPolledArrowsStepAndPhotoIsSaved() throws Exception {
        AppHost host = AppHost.launch();
        try {
            MainActivity main = login(host);
            // The arrows must go through the gateway, so the test waits until the service has
            // found it on the home network.
            host.waitFor("home network", 20000, () -> host.service.get().isInnerNet());
            CameraActivity cam = tapCamera(host, main);
            live(host, cam);
            arrows(host, cam, "[gateway] POST /executor");

            cam.findViewById(R.id.buttonTakePhoto).performClick();
            // The toast is read right after the click, so saving the photo must finish within the
            // click.
            String toast = ShadowToast.getTextOfLatestToast();
            assertTrue(toast, toast.startsWith("已保存截图：sdcard/DCIM/Camera/"));
            // Everything after the toast's prefix is the saved path, sdcard/DCIM/Camera/...
            File photo = new File(toast.substring("已保存截图：".length()));
            assertTrue(photo.length() > 0);
            // The saved file must also be registered in the gallery, under its _data column.
            assertEquals(photo.getPath(), host.gallery.get(0).getAsString("_data"));
            // Deletes the photo so the next run starts without it.
            photo.delete();
        } finally {
            host.shutdown();
        }
    }

    @Test
    public void awayThePictureComesThroughTheRelayAndArrowsGoToTheCloud() throws Exception {
        // the phone knows its home gateway's address, which does not answer away from home
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit()
                .putString("masterDeviceCode", "ZK0000000001").putString("masterDeviceHost", "127.0.0.1:1").commit();
        // The preferences are written before launch, so the app starts with the unreachable
        // gateway already stored.
        AppHost host = AppHost.launch();
        try {
            MainActivity main = login(host);
            // Checked at once rather than waited for, since the stored gateway never answers.
            assertFalse(host.service.get().isInnerNet());
            CameraActivity cam = tapCamera(host, main);
            // Opening the screen must already have sent a request to the cloud for CAM1.
            assertTrue(got("[cloud] <- ", "\"cameraId\":\"CAM1\""));
            live(host, cam);
            arrows(host, cam, "[cloud] <- ");
            // the screen is left (home key) and opened again a second later: the picture goes on
            host.pressHome();
            Thread.sleep(1000);
            host.reopen();
            // A fresh frame on the same activity shows that polling resumed after the screen came
            // back.
            live(host, cam);
        } finally {
            host.shutdown();
        }
    }

    @Test
    public void wrongCameraPasswordShowsTheCommunicationError() throws Exception {
        AppHost host = AppHost.launch();
        try {
            MainActivity main = login(host);
            host.waitFor("home network", 20000, () -> host.service.get().isInnerNet());
            // The camera's password on the stub home no longer matches, so the picture request
            // fails.
            Hosts.home().device("CAM1").setPwd("000000");
            CameraActivity cam = tapCamera(host, main);
            host.waitFor("the error", 10000, () -> "与服务器通讯失败!".equals(ShadowToast.getTextOfLatestToast()));
            // No frame was ever set, and the loading indicator is hidden again after the failure.
            assertNull(frame(cam));
            assertEquals(View.GONE, cam.findViewById(R.id.takephoto_loading).getVisibility());
        } finally {
            host.shutdown();
        }
    }
}
