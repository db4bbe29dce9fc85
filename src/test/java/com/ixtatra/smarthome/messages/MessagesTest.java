/*
 * Covers the message flow against the stub home and cloud. Messages delivered while logged out are
 * pulled in on login and kept in <owner>-mqlist.json. Alarms notify or vibrate depending on
 * whether the app is in front, alarm pictures play from each camera until polling stops, and
 * binding requests from other phones are agreed, refused and deleted. setUp marks the help pages
 * as seen, so login() goes straight to the login screen, and looks up the owner's device code,
 * which names the stored message file. Helpers read that file back, open list entries and detect
 * picture playback by its thread.
 */
package com.ixtatra.smarthome.messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ixtatra.smarthome.AppHost;
import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.activities.AlarmImgActivity;
import com.ixtatra.smarthome.activities.BasicActivity;
import com.ixtatra.smarthome.activities.CheckMessageActivity;
import com.ixtatra.smarthome.activities.MainActivity;
import com.ixtatra.smarthome.activities.MessageManagerActivity;
import com.ixtatra.smarthome.activities.NormalMessageActivity;
import com.ixtatra.smarthome.activities.WarnMessageActivity;
import com.ixtatra.smarthome.file.FileService;
import com.ixtatra.smarthome.repository.command.DeviceBindingCommand;
import com.ixtatra.smarthome.repository.data.Data;
import com.ixtatra.smarthome.repository.data.DataPackage;
import com.ixtatra.smarthome.repository.data.DataType;
import com.ixtatra.smarthome.repository.data.DeviceCode;
import com.ixtatra.smarthome.repository.mongodb.entity.ChildDevice;
import com.ixtatra.smarthome.repository.mongodb.entity.MessageQueue;
import com.ixtatra.smarthome.repository.util.Md5Util;
import com.ixtatra.smarthome.util.JsonUtils;

import stubs.CloudServer;
import stubs.Home;
import stubs.Hosts;

/** The message jobs: receive and notify, the list, alarm pictures, binding requests, normal messages, delete. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private AppHost host;
	private Home home;
	/**
	 * The logged-in account's device code; the stored message file is named after it.
	 */
	private String owner;

	@Before
	public void setUp() throws Exception {
		BasicActivity.activityList.clear();
		// Written before launch: isFirst false skips the help pages, which is why login() here has
		// no passHelp.
		prefs().edit().putBoolean("isFirst", false).commit();
		host = AppHost.launch();
		home = Hosts.home();
		owner = home.byPhone("13800000001").deviceCode;
	}

	@After
	public void tearDown() {
		host.shutdown();
	}

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	private MainActivity login() {
		host.login("13800000001", "123456");
		return host.waitForTop(MainActivity.class, 20000);
	}

	private List<MessageQueue> file() {
		String s = FileService.loadFile(host.app, owner + "-mqlist.json");
		// A missing file counts as no messages.
		return s == null ? new ArrayList<MessageQueue>() : JsonUtils.jsonToList(s, MessageQueue.class);
	}

	private List<String> ids() {
		List<String> ids = new ArrayList<String>();
		for (MessageQueue mq : file()) {
			ids.add(mq.getId());
		}
		return ids;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Opens the list's entry at the index (newest first) from the list on top. */
	private void openFromList(int index) {
		MessageManagerActivity list = host.waitForTop(MessageManagerActivity.class, 5000);
		((LinearLayout) list.findViewById(R.id.message_content_layout)).getChildAt(index).performClick();
		host.idle();
	}

	/** A second phone asks to bind the owner's controller, with its own frame, as SearchActivity sends it. */
	private String requestBinding(String phone) throws Exception {
		// Adds an account to the stub home with a fresh security code, which the binding command
		// must carry.
		Home.Account a = home.addAccount(phone, "1");
		a.security = Home.newCode();
		DeviceBindingCommand c = new DeviceBindingCommand();
		c.set_className(DeviceBindingCommand.class.getSimpleName());
		c.setAppKey("A001");
		c.setDeviceCode(a.deviceCode);
		c.setSecurity(a.security);
		c.setMasterDeviceCode(home.code);
		// Sends one 0x7e frame straight to the cloud's TCP port, addressed by Md5_16 of the device
		// code and app key followed by "1"; the reply's first byte must be 0x7e again.
		try (Socket s = new Socket("127.0.0.1", CloudServer.TCP_PORT)) {
			s.getOutputStream().write(new DataPackage(new DataType(0x7e),
					new DeviceCode(Md5Util.Md5_16(a.deviceCode + "A001") + "1"), new Data(JsonUtils.objectToJson(c))).getBytes());
			InputStream in = s.getInputStream();
			assertEquals(0x7e, in.read());
		}
		return a.deviceCode;
	}

	private static boolean playing() {
		// Playback is detected by a live thread whose class is named AlarmImgTask, since the image
		// view alone can't show whether polling has stopped.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getSimpleName().equals("AlarmImgTask") && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void receiveKeepsNotifiesAndRings() throws Exception {
		// 50 kept messages, the oldest read; two more wait on the server
		List<MessageQueue> kept = new ArrayList<MessageQueue>();
		for (int i = 0; i < 50; i++) {
			MessageQueue mq = home.message("k" + i, "NOR", "旧消息" + i, null);
			// mac "1" marks a message as read; only k0 is read.
			mq.setMac(i == 0 ? "1" : "0");
			kept.add(mq);
		}
		FileService.saveFile(host.app, owner + "-mqlist.json", JsonUtils.objectToJson(kept), 0);
		home.deliver(owner, home.message("w1", "NOR", "等待一", null));
		home.deliver(owner, home.message("w2", "NOR", "等待二", null));
		prefs().edit().putBoolean("sound", false).putBoolean("shock", true).commit();
		MainActivity main = login();
		// past 50 only read messages are dropped
		List<String> ids = ids();
		// 50 kept plus 2 waiting is 52; dropping the one read message, k0, leaves 51, with k1
		// first and the two new ones last.
		assertEquals(51, ids.size());
		assertEquals(Arrays.asList("k1", "w1", "w2"), Arrays.asList(ids.get(0), ids.get(49), ids.get(50)));
		assertEquals("51", text(main, R.id.message_textview));

		// not in front: pushed alarms are kept and notified per the push settings; the notification opens the newest
		host.pressHome();
		// warsignal-W1-1 makes the stub home raise the door alarm while the app is in the
		// background.
		home.execute(home.code, Arrays.asList("warsignal-W1-1"));
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		host.waitFor("the alarm's notification", 10000, () -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification first = shadowOf(nm).getAllNotifications().get(0);
		home.deliver(owner, home.message("a2", "AL", "我的家：窗磁报警", null));
		// The newest notification replaces the first at index 0.
		host.waitFor("the second alarm's notification", 10000, () -> shadowOf(nm).getAllNotifications().get(0) != first);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		// Sound off and shock on leave only DEFAULT_VIBRATE.
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults);
		// The notification opens the newest alarm, a2.
		n.contentIntent.send();
		WarnMessageActivity warn = host.waitForTop(WarnMessageActivity.class, 5000);
		assertEquals("我的家：窗磁报警", text(warn, R.id.warn_message_text));
		// Of the two alarms at 51 and 52, only the opened one, a2, is marked read.
		assertEquals(Arrays.asList("0", "1"), Arrays.asList(file().get(51).getMac(), file().get(52).getMac()));
		// back home, the other alarm is the newest unread one
		host.back();
		host.waitForTop(MainActivity.class, 5000);
		assertEquals("52", text(main, R.id.message_textview));
		// The door alarm, still unread, is now the newest unread alarm shown on the home screen.
		assertEquals("我的家：门磁报警", text(main, R.id.alert_content_textview));

		// in front: no notification, the phone vibrates
		nm.cancelAll();
		home.deliver(owner, home.message("w3", "NOR", "在前台", null));
		Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
		host.waitFor("vibration", 10000, () -> shadowOf(vibrator).getPattern() != null);
		assertArrayEquals(new long[] { 500, 500, 500, 500 }, shadowOf(vibrator).getPattern());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		// the alarm, read now, is dropped past 50
		ids = ids();
		// 53 messages plus w3 is 54; a2, now read and past 50, is dropped, leaving 53 with w3
		// last.
		assertEquals(53, ids.size());
		assertEquals("w3", ids.get(52));
	}

	@Test
	public void alarmPlaysEachPictureUntil404AndDeletes() throws Exception {
		MainActivity main = login();
		// Adds a second camera, CAM2, to the third room, holding the Home's lock while its zones
		// change.
		synchronized (home) {
			ChildDevice cam = new ChildDevice();
			cam.setCode("CAM2");
			cam.setName("后门");
			cam.setCategory("camera");
			home.zones.get(2).getDevices().add(cam);
		}
		home.execute(home.code, Arrays.asList("warsignal-W1-1"));
		host.waitFor("the alarm on the home screen", 10000, () -> text(main, R.id.message_textview).equals("1"));
		main.findViewById(R.id.message_alert_layout).performClick();
		WarnMessageActivity warn = host.waitForTop(WarnMessageActivity.class, 5000);
		// Index 0 is the only stored message, the alarm.
		MessageQueue al = file().get(0);
		assertEquals("我的家：门磁报警", text(warn, R.id.warn_message_text));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(al.getCreateTime())),
				text(warn, R.id.warn_message_time));
		// Opening the alarm marks it read.
		assertEquals("1", file().get(0).getMac());

		warn.findViewById(R.id.watch_tv_button).performClick();
		AlarmImgActivity img = host.waitForTop(AlarmImgActivity.class, 5000);
		LinearLayout buttons = (LinearLayout) ((ScrollView) img.findViewById(R.id.alarm_image_scrollview)).getChildAt(0);
		// One button per camera: CAM1 first, then the added CAM2.
		assertEquals(2, buttons.getChildCount());
		assertEquals("后门", ((TextView) buttons.getChildAt(1)).getText().toString());
		final ImageView view = (ImageView) img.findViewById(R.id.alarm_image_imageview);
		for (int i = 0; i < 2; i++) {
			// The second pass switches to CAM2, which hides the image until its first frame
			// arrives.
			if (i == 1) {
				buttons.getChildAt(1).performClick();
				assertEquals(View.GONE, view.getVisibility());
			}
			// frames are shown, and polling stops after the host's 404s
			host.waitFor("picture " + i + " played to its 404s", 20000,
					() -> view.getVisibility() == View.VISIBLE && view.getDrawable() != null && !playing());
		}
		img.findViewById(R.id.back_button).performClick();
		host.waitForTop(WarnMessageActivity.class, 5000).findViewById(R.id.warn_delete_button).performClick();
		host.waitForTop(MessageManagerActivity.class, 5000);
		// Deleting the alarm leaves the stored file empty.
		assertTrue(file().isEmpty());
	}

	/** Sets the door alarm off and opens its pictures from the home screen. */
	private AlarmImgActivity alarmPictures() {
		MainActivity main = login();
		home.execute(home.code, Arrays.asList("warsignal-W1-1"));
		host.waitFor("the alarm on the home screen", 10000, () -> text(main, R.id.message_textview).equals("1"));
		main.findViewById(R.id.message_alert_layout).performClick();
		host.waitForTop(WarnMessageActivity.class, 5000).findViewById(R.id.watch_tv_button).performClick();
		return host.waitForTop(AlarmImgActivity.class, 5000);
	}

	@Test
	public void alarmPicturesPollAgainWhenTheScreenComesBack() throws Exception {
		final ImageView view = (ImageView) alarmPictures().findViewById(R.id.alarm_image_imageview);
		// Waits until the first round of polling has ended, so the wait after reopening can only
		// pass if polling starts again.
		host.waitFor("the picture played", 20000, () -> view.getDrawable() != null && !playing());
		host.pressHome();
		host.reopen();
		host.waitFor("the picture polled again", 5000, () -> playing());
	}

	@Test
	public void anAlarmFromAHomeWithoutCamerasShowsNoPictures() throws Exception {
		synchronized (home) {
			// Removes the cameras from the first room, leaving the home without any camera.
			home.zones.get(0).getDevices().removeIf(d -> "camera".equals(d.getCategory()));
		}
		AlarmImgActivity img = alarmPictures();
		// No camera buttons, and no playback thread.
		assertEquals(0, ((ViewGroup) ((ScrollView) img.findViewById(R.id.alarm_image_scrollview)).getChildAt(0)).getChildCount());
		assertFalse(playing());
	}

	@Test
	public void listShowsNewestFirstAndNormalMessageDeletes() throws Exception {
		home.deliver(owner, home.message("a1", "AL", "报警一", null));
		home.deliver(owner, home.message("c1", "CF", "请求一", null));
		home.deliver(owner, home.message("n1", "NOR", "普通一", null));
		login().findViewById(R.id.message_imageview).performClick();
		MessageManagerActivity list = host.waitForTop(MessageManagerActivity.class, 5000);
		LinearLayout items = (LinearLayout) list.findViewById(R.id.message_content_layout);
		// Newest first, n1, c1, a1, each with its kind's icon: news1 for normal, news2 for
		// request, news3 for alarm.
		String[] texts = { "普通一", "请求一", "报警一" };
		int[] icons = { R.drawable.news1, R.drawable.news2, R.drawable.news3 };
		assertEquals(3, items.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertEquals(texts[i], text(items.getChildAt(i), R.id.message_content_textview));
			ImageView icon = (ImageView) items.getChildAt(i).findViewById(R.id.message_imageview);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		openFromList(0);
		NormalMessageActivity normal = host.waitForTop(NormalMessageActivity.class, 5000);
		assertEquals("普通一", text(normal, R.id.normal_message_text));
		normal.findViewById(R.id.normal_delete_button).performClick();
		list = host.waitForTop(MessageManagerActivity.class, 5000);
		assertEquals(2, ((LinearLayout) list.findViewById(R.id.message_content_layout)).getChildCount());
		// The file keeps oldest first, the reverse of the list, so a1 and c1 remain in that order.
		assertEquals(Arrays.asList("a1", "c1"), ids());
	}

	@Test
	public void aMessageOfAnotherKindOpensAsANormalMessage() throws Exception {
		// UP is none of AL, CF or NOR, and opens the normal message screen.
		home.deliver(owner, home.message("u1", "UP", "其他消息", null));
		login().findViewById(R.id.message_imageview).performClick();
		openFromList(0);
		assertEquals("其他消息", text(host.waitForTop(NormalMessageActivity.class, 5000), R.id.normal_message_text));
	}

	@Test
	public void bindingRequestAgreedRefusedAndDeleted() throws Exception {
		MainActivity main = login();
		String second = requestBinding("13800000004");
		host.waitFor("the request on the home screen", 10000, () -> text(main, R.id.message_textview).equals("1"));
		// The home screen shows the request by the requesting phone's number.
		assertTrue(text(main, R.id.alert_content_textview).startsWith("用户13800000004"));
		main.findViewById(R.id.message_alert_layout).performClick();
		host.waitForTop(CheckMessageActivity.class, 5000).findViewById(R.id.checkmessage_agree_button).performClick();
		host.waitFor("the requester bound", 10000, () -> home.bound.contains(second));
		// After agreeing, the stored request has appKey "1" and its text ends with the agreed
		// mark.
		assertEquals("1", file().get(0).getAppKey());
		assertTrue(file().get(0).getText().endsWith(" 【同意】"));
		openFromList(0);
		CheckMessageActivity check = host.waitForTop(CheckMessageActivity.class, 5000);
		// An answered request opens with both buttons disabled.
		assertFalse(check.findViewById(R.id.checkmessage_agree_button).isEnabled());
		assertFalse(check.findViewById(R.id.checkmessage_disagree_button).isEnabled());

		String third = requestBinding("13800000003");
		// Waits for the second request to be stored before going back to the list.
		host.waitFor("the second request", 10000, () -> file().size() == 2);
		host.back();
		// Index 0 is now the newest entry, the second request.
		openFromList(0);
		check = host.waitForTop(CheckMessageActivity.class, 5000);
		AppHost.pauseForRepeat();
		check.findViewById(R.id.checkmessage_disagree_button).performClick();
		// Refusing removes the request from the stub's pending set without binding it.
		host.waitFor("the request refused", 10000, () -> !home.pending.contains(third));
		assertFalse(home.bound.contains(third));
		// In file order the refused request is at index 1, after the older agreed one.
		assertTrue(file().get(1).getText().endsWith(" 【拒绝】"));

		openFromList(0);
		// Deletes the refused request, so the agreed one is all that stays stored.
		host.waitForTop(CheckMessageActivity.class, 5000).findViewById(R.id.check_delete_button).performClick();
		host.waitForTop(MessageManagerActivity.class, 5000);
		assertEquals(1, file().size());
		assertEquals(second, file().get(0).getData().get("requestDeviceCode"));
	}
}
