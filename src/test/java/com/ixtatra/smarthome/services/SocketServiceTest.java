/*
 * Drives SocketService under Robolectric in three ways. One test uses the full app host with stub
 * servers to check the relogin after a drop, the daily version offer and the forced logout. One
 * plays the server itself on a loopback socket to check the first request, the background
 * heartbeat and how split and joined frames are reassembled. One checks home-network detection
 * against a stub gateway. reset() clears BasicActivity.activityList before each test so that
 * activities from an earlier test do not leak in.
 */
package com.ixtatra.smarthome.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ixtatra.smarthome.AppHost;
import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.activities.BasicActivity;
import com.ixtatra.smarthome.activities.LoginActivity;
import com.ixtatra.smarthome.activities.StartJobsTest;
import com.ixtatra.smarthome.repository.data.Data;
import com.ixtatra.smarthome.repository.data.DataPackage;
import com.ixtatra.smarthome.repository.data.DataType;
import com.ixtatra.smarthome.repository.data.DeviceCode;
import com.ixtatra.smarthome.repository.util.ConstantsCode;
import com.ixtatra.smarthome.util.HttpClientUtil;
import com.ixtatra.smarthome.util.JsonUtils;

import stubs.Hosts;

/** The background link, and the rules under it: the frame reader, the heartbeat, the home network check. */
@RunWith(RobolectricTestRunner.class)
public class SocketServiceTest {

	@Before
	public void reset() {
		BasicActivity.activityList.clear();
	}

	@Test
	public void monitorRelogsInChecksTheVersionAndLogsOutOnMinus1000() throws Exception {
		AppHost host = AppHost.launch();
		try {
			StartJobsTest.loggedIn(host);
			SocketService service = host.service.get();
			SharedPreferences prefs = StartJobsTest.prefs(host);
			// the server moved away from the saved address and the link dropped
			prefs.edit().putString("tcp", "127.0.0.1:1").commit();
			service.closeConnection();
			host.waitFor("relogin", 20000, () -> prefs.getString("tcp", "").equals("127.0.0.1:18090")
					&& service.getConnectionStatus() == ConstantsCode.CONNECTION_STATUS.CONNECTED);

			host.waitFor("version offer", 20000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			TextView describe = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.describe);
			assertEquals("更新内容修复已知问题", describe.getText().toString());
			Calendar today = Calendar.getInstance();
			// The service saves the date of its version check as local midnight, and it is
			// computed here the same way to compare the two.
			today.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
			today.set(Calendar.MILLISECOND, 0);
			assertEquals(today.getTimeInMillis(), prefs.getLong("checkDate", 0));

			// the account logs in on another phone; the link drops and the reconnect is refused with -1000
			assertNotNull(HttpClientUtil.get("http://127.0.0.1:18080/smarthome/auth/login?mobileCode=13800000001&pwd=123456", null));
			service.closeConnection();
			// After the refused reconnect the service must bring LoginActivity to the top and
			// delete the saved "security" value.
			host.waitForTop(LoginActivity.class, 20000);
			assertFalse(prefs.contains("security"));
		} finally {
			host.shutdown();
		}
	}

	/**
	 * Builds an AccountProfileCommand frame whose screenName identifies it, so the receiver in the
	 * next test can record the order in which frames arrive.
	 */
	static byte[] frame(String screenName) {
		String json = "{\"_className\":\"AccountProfileCommand\",\"resultId\":1,\"screenName\":\"" + screenName + "\"}";
		return new DataPackage(new DataType(0x7e), new DeviceCode("0123456789abcdef1"), new Data(json)).getBytes();
	}

	@Test
	public void backgroundHeartbeatAndTheFrameReader() throws Exception {
		// Port 0 lets the system pick a free port, and binding to loopback keeps the test local.
		ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		ServiceController<SocketService> controller = Robolectric.buildService(SocketService.class).create();
		SocketService service = controller.get();
		Socket s = null;
		final List<String> heard = new ArrayList<String>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The service broadcasts each decoded command under an action equal to its
				// _className, with the JSON in the COMMAND extra.
				heard.add(JsonUtils.jsonToMap(intent.getStringExtra(SocketService.COMMAND)).get("screenName").toString());
			}
		}, new IntentFilter("AccountProfileCommand"));
		try {
			service.reConnection("127.0.0.1", server.getLocalPort(), "d1", "s1");
			s = server.accept();
			s.setSoTimeout(10000);
			s.setTcpNoDelay(true);
			DataInputStream in = new DataInputStream(s.getInputStream());
			assertEquals(0x7e, in.read()); // the message queue request
			// The length is four bytes, least significant first, and counts the whole frame, so
			// len - 5 bytes remain after the type and length bytes.
			int len = in.read() | in.read() << 8 | in.read() << 16 | in.read() << 24;
			in.readFully(new byte[len - 5]);

			// app in the background, nothing heard for 10 s: the monitor's first round pings
			service.setLastReceivedTime(System.currentTimeMillis() - 10000);
			service.setStopMonitor(false);
			// startCommand runs the monitor, whose first round must send a single 0x7f heartbeat
			// byte.
			controller.startCommand(0, 0);
			assertEquals(0x7f, in.read());

			// a frame split over three reads, the first shorter than its type and length, then two frames
			// with a heartbeat byte between in one read
			OutputStream out = s.getOutputStream();
			byte[] a = frame("A"), b = frame("B"), c = frame("C");
			// The pieces split at offsets 3 and 10. The first 3 bytes are fewer than the 5 type
			// and length bytes, so the reader must wait for more input before it can size the
			// frame.
			out.write(a, 0, 3);
			out.flush();
			Thread.sleep(200);
			out.write(a, 3, 7);
			out.flush();
			Thread.sleep(200);
			out.write(a, 10, a.length - 10);
			out.flush();
			Thread.sleep(200);
			// b, a lone 0x7f and c arrive in one write, so the reader must take two frames from a
			// single read and skip the heartbeat byte between them.
			out.write(ByteBuffer.allocate(b.length + 1 + c.length).put(b).put((byte) 0x7f).put(c).array());
			out.flush();
			long end = System.currentTimeMillis() + 10000;
			// Broadcasts are delivered on the main looper, which runs only when idled, so the loop
			// pumps it until three names arrive or 10 s pass.
			while (heard.size() < 3 && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			assertEquals(Arrays.asList("A", "B", "C"), heard);
		} finally {
			// The service is destroyed before the sockets close.
			controller.destroy();
			if (s != null) {
				s.close();
			}
			server.close();
		}
	}

	@Test
	public void homeNetworkIsTheGatewayAnsweringTheControllerCode() throws Exception {
		Hosts.start();
		try {
			SocketService service = Robolectric.buildService(SocketService.class).create().get();
			service.checkLocalUrl("127.0.0.1:8777", "ZK0000000001");
			assertTrue(service.isInnerNet());
			service.checkLocalUrl("127.0.0.1:8777", "ZK0000000002");
			assertFalse(service.isInnerNet());
			service.setInnerNet(true);
			service.checkLocalUrl("127.0.0.1:1", "ZK0000000001");
			assertFalse(service.isInnerNet());
		} finally {
			Hosts.stop();
		}
	}
}
