/*
 * Tests the talk panel. say puts the phrase in the iat.text system property, then presses and
 * releases the voice button. bubbles reads the panel's chat list, and the assertions compare it
 * with the reply and with the device state in Home. The first two tests need a login first; the
 * third calls JsonParser.parseIatResult directly, with no app running.
 */
package com.ixtatra.smarthome.voice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtatra.smarthome.AppHost;
import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.activities.BasicActivity;
import com.ixtatra.smarthome.activities.MainActivity;
import com.ixtatra.smarthome.camera.CameraTest;
import com.ixtatra.smarthome.file.FileService;
import com.ixtatra.smarthome.util.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Hosts;

/** The talk panel, what the recognizer hears going out as VoiceControlCommand, and the replies. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    @Before
    public void setUp() {
        BasicActivity.activityList.clear();
    }

    @After
    public void tearDown() {
        // System properties are shared by the whole JVM, so a phrase left here would be heard by a
        // later test.
        System.clearProperty("iat.text");
    }

    /** Holds the voice button while the recognizer hears the text. */
    static void say(AppHost host, MainActivity main, String text) {
        // Set before the press, so the phrase is already in place when the press begins.
        System.setProperty("iat.text", text);
        View yy = main.findViewById(R.id.yy_imageview);
        long t = SystemClock.uptimeMillis();
        yy.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Runs the work the press posted before the release arrives; the release is stamped 500 ms
        // after the press.
        host.idle();
        yy.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The chat bubbles in the talk panel, top to bottom. */
    static List<String> bubbles(AppHost host) {
        PopupWindow panel = shadowOf(host.app).getLatestPopupWindow();
        ListView lv = (ListView) panel.getContentView().findViewById(R.id.chatting_history_lv);
        List<String> texts = new ArrayList<String>();
        // Gives an empty list while the panel is not showing; the check runs on every pass of the
        // loop.
        for (int i = 0; panel.isShowing() && i < lv.getChildCount(); i++) {
            TextView bubble = (TextView) lv.getChildAt(i).findViewById(R.id.chatting_content_itv);
            // Only the first line of each bubble is kept, so the comparisons only see that line.
            texts.add(bubble.getText().toString().split("\n")[0]);
        }
        return texts;
    }

    @Test
    public void aHeardCommandSwitchesTheDeviceAndTheReplyShows() throws Exception {
        AppHost host = AppHost.launch();
        try {
            Hosts.home().device("L1").setStatus(1); // the lamp is off
            MainActivity main = CameraTest.login(host);
            main.findViewById(R.id.yy_imageview).performClick();
            host.idle();
            say(host, main, "打开吊灯");
            // Two bubbles means the spoken phrase and the reply to it are both shown.
            host.waitFor("the reply", 10000, () -> bubbles(host).size() == 2);
            assertEquals("[打开吊灯, \"打开吊灯\"执行成功]", bubbles(host).toString());
            // Status 0 is on, the reverse of the 1 set above.
            assertEquals(Integer.valueOf(0), Hosts.home().device("L1").getStatus());
            // The cached device list is rewritten after the reply, so the test waits for it
            // instead of reading it once.
            host.waitFor("the lamp shown on", 10000, () -> FileService.loadFile(host.app, "zklist.json")
                    .contains("\"code\":\"L1\",\"status\":0"));
        } finally {
            host.shutdown();
        }
    }

    @Test
    public void anUnknownPhraseIsRefusedAndWithoutConnectionTheButtonWarns() throws Exception {
        AppHost host = AppHost.launch();
        try {
            MainActivity main = CameraTest.login(host);
            main.findViewById(R.id.yy_imageview).performClick();
            host.idle();
            say(host, main, "唱首歌");
            host.waitFor("the refusal", 10000, () -> bubbles(host).size() == 2);
            // The reply is the refusal text followed by the phrase that was not understood.
            assertEquals("[唱首歌, 没有听懂：唱首歌]", bubbles(host).toString());

            // the cloud goes away and the connection is closed (the app itself notices in about 30 s)
            Hosts.stop();
            host.service.get().closeConnection();
            host.idle();
            main.findViewById(R.id.yy_imageview).performClick();
            // The warning toast is checked right after the click, without idling.
            assertEquals("无法连接云端", ShadowToast.getTextOfLatestToast());
        } finally {
            host.shutdown();
        }
    }

    @Test
    public void theRecognitionResultJoinsTheFirstWordOfEachSegment() {
        // The first candidate word of each segment is kept and the rest dropped: "打开" is chosen
        // over "大开", then "吊灯" is joined to it.
        assertEquals("打开吊灯", JsonParser.parseIatResult(
                "{\"ws\":[{\"cw\":[{\"w\":\"打开\"},{\"w\":\"大开\"}]},{\"cw\":[{\"w\":\"吊灯\"}]}]}"));
        // Input that is not JSON gives an empty string instead of an exception.
        assertEquals("", JsonParser.parseIatResult("not json"));
    }
}
