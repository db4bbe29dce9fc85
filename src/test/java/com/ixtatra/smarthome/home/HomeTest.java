/*
 * Exercises the home screen and the screens around it against the stub home and cloud. The cases
 * are finding and binding a controller, what the grid shows, switching through the cloud or the
 * gateway, curtains and scenes, remotes, an offline controller, the device info screens and
 * renaming controllers. setUp launches a fresh host for each test and takes the shared Home, which
 * tests edit before login to shape what the app sees. The helpers find views by their exact text,
 * tap grid and list items through their AdapterView, read back the app's files and preferences,
 * and poll the Home with waitFor and waitExecuted.
 */
package com.ixtatra.smarthome.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatra.smarthome.AppHost;
import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.activities.*;
import com.ixtatra.smarthome.file.FileService;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceComponent;
import com.ixtatra.smarthome.repository.mongodb.entity.Zone;
import com.ixtatra.smarthome.util.JsonUtils;

import stubs.Home;
import stubs.Hosts;

/** Find and bind, the home screen, switching, controllers, remotes, my devices. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private AppHost host;
	private Home home;

	@Before
	public void setUp() throws Exception {
		BasicActivity.activityList.clear();
		host = AppHost.launch();
		// The stub home the app talks to; tests change its accounts, devices and state before
		// logging in.
		home = Hosts.home();
	}

	@After
	public void tearDown() {
		host.shutdown();
	}

	/** From the help pages through the login screen with the seeded account, to the screen that follows. */
	private <T extends Activity> T login(Class<T> next) {
		host.passHelp();
		host.login("13800000001", "123456");
		// Generic so each caller names where login lands: SearchActivity when no controller is
		// bound, MainActivity otherwise.
		return host.waitForTop(next, 20000);
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals text, so "客厅" won't match
	 * "客厅  (4)". Returns null when nothing matches, which the waits use as a not-yet-shown check.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The loop condition doubles as the ViewGroup check, so a leaf view ends the search at
		// once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i), text);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	private View onScreen(String text) {
		return find(host.top().getWindow().getDecorView(), text);
	}

	/** The view showing the text in the newest open dialog that has one (the day's update offer may come up over it). */
	private static View inDialog(String text) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searches newest first and skips dialogs no longer showing, because getShownDialogs also
		// lists dialogs already dismissed.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			View v = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(), text) : null;
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** Taps the list or grid item that shows the text, on top or in an open dialog. */
	private void tap(String text, boolean inDialog) {
		View item = inDialog ? inDialog(text) : find(host.top().getWindow().getDecorView(), text);
		// Climbs to the AdapterView's direct child; if the text is not found, item is null and
		// this throws NullPointerException.
		while (!(item.getParent() instanceof AdapterView)) {
			item = (View) item.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) item.getParent();
		int position = list.getPositionForView(item);
		// Passes the position as the id argument too.
		list.performItemClick(item, position, position);
		host.idle();
	}

	private int icon(String deviceName) {
		// The icon is the image_item view in the label's parent cell; getCreatedFromResId gives
		// the resource it was loaded from, so tests compare against R.drawable ids.
		ImageView image = (ImageView) ((View) onScreen(deviceName).getParent()).findViewById(R.id.image_item);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	private String toast() {
		// valueOf turns a missing toast into "null", so the startsWith and equals checks in the
		// polls never throw.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private String file(String name) {
		// Returns null until the app has written the file; callers wrap it in String.valueOf where
		// it may still be missing.
		return FileService.fileExists(host.app, name) ? FileService.loadFile(host.app, name) : null;
	}

	private String pref(String key) {
		// Gives the empty string when the key is absent.
		return host.app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString(key, "");
	}

	private void waitExecuted(String execution) {
		// home.executed lists the command strings the stub home received, such as light-L1-1.
		host.waitFor(execution, 10000, () -> home.executed.contains(execution));
	}

	@Test
	public void findAndBindTheControllerOrSayNoneWasFound() throws Exception {
		// With no bound controller, login lands on SearchActivity.
		home.bound.clear();
		SearchActivity search = login(SearchActivity.class);
		search.findViewById(R.id.auto_find).performClick();
		host.waitFor("the binding answer", 15000,
				() -> toast().startsWith("已绑定主控我的家，") && toast().endsWith("继续搜索内网其他主控,请稍等..."));
		host.waitForTop(MainActivity.class, 20000);
		// Only the logged-in account's device code was bound.
		assertEquals(Arrays.asList(home.accounts.get(0).deviceCode), home.bound);
		List<DeviceComponent> zkList = JsonUtils.jsonToList(file("zklist.json"), DeviceComponent.class);
		assertEquals(1, zkList.size());
		assertEquals("ZK0000000001", zkList.get(0).get_id());
		assertEquals("ZK0000000001", pref("masterDeviceCode"));
		// screenText joins the visible texts with " | ", so this checks the three rooms in order.
		assertTrue(host.screenText().contains("客厅 | 卧室 | 门厅"));
		host.waitFor("the home network and the scenes", 20000, () -> host.screenText().contains("我的家(内网)")
				&& String.valueOf(file("qjlist.json")).contains("回家"));
		// The scene button opens a dialog that lists the stored scenes.
		host.top().findViewById(R.id.qingjin).performClick();
		host.idle();
		assertNotNull(inDialog("回家"));

		// With the stub hosts stopped, a second search from My devices finds nothing.
		Hosts.stop();
		host.top().findViewById(R.id.my_device).performClick();
		host.idle();
		host.top(MyDeviceActivity.class).findViewById(R.id.find_device_button).performClick();
		host.idle();
		host.top(SearchActivity.class).findViewById(R.id.auto_find).performClick();
		host.waitFor("none found", 15000, () -> toast().equals("当前局域网内未发现主控！"));
	}

	@Test
	public void aSearchWhoseDiscoveryPortIsTakenSaysNoneWasFound() throws Exception {
		home.bound.clear();
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler android = Thread.getDefaultUncaughtExceptionHandler();
		// Records uncaught exceptions from any thread instead of letting them end the run, so a
		// crash in the search thread fails the assertion below.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		// Holding UDP port 5050 keeps the app's discovery socket from binding it.
		try (DatagramSocket taken = new DatagramSocket(5050)) {
			login(SearchActivity.class).findViewById(R.id.auto_find).performClick();
			host.waitFor("none found", 10000, () -> toast().equals("当前局域网内未发现主控！"));
			Thread.sleep(6000); // past the search's 5 s timeout
			// The failure message lists any crashes recorded.
			assertTrue(crashes.toString(), crashes.isEmpty());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(android);
		}
	}

	@Test
	public void homeScreenShowsRoomsIconsCountsNetworkAndTheNewestUnreadAlarm() throws Exception {
		// Adds a fourth room with no devices, to check the pager's empty page.
		home.zones.add(Home.JSON.readValue("{\"code\":\"Z4\",\"name\":\"书房\",\"devices\":[]}", Zone.class));
		String me = home.accounts.get(0).deviceCode;
		// Three unread messages: two alarms and a binding request between them. The home screen
		// must show the newest alarm, m3, not the later request.
		home.deliver(me, home.message("m1", "AL", "门磁报警", null));
		home.deliver(me, home.message("m2", "CF", "请求绑定", null));
		home.deliver(me, home.message("m3", "AL", "烟感报警", null));
		MainActivity main = login(MainActivity.class);
		assertEquals("烟感报警", text(R.id.alert_content_textview));
		assertTrue(host.screenText().contains("客厅 | 卧室 | 门厅 | 书房"));
		assertEquals("3", text(R.id.message_textview));
		assertEquals("5", text(R.id.equipment_textview));
		assertEquals(R.drawable.light1, icon("吊灯"));
		assertEquals(R.drawable.mac_03, icon("电视"));
		// state_01 is the network picture for the home network; it appears only after discovery,
		// hence the wait.
		host.waitFor("the network picture", 10000, () -> R.drawable.state_01 == shadowOf(
				((ImageView) main.findViewById(R.id.state_imageview)).getDrawable()).getCreatedFromResId());

		onScreen("书房").performClick();
		host.idle();
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// The fourth room is at index 3.
		assertEquals(3, pager.getCurrentItem());
		boolean empty = false;
		// The pager holds only some pages as children, so the loop looks for any page that is an
		// ImageView drawn with wsb.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			empty |= page instanceof ImageView
					&& shadowOf(((ImageView) page).getDrawable()).getCreatedFromResId() == R.drawable.wsb;
		}
		assertTrue(empty);
	}

	@Test
	public void switchThroughTheCloudCurtainSceneAndUnreachableDevice() throws Exception {
		home.localIp = "127.0.0.2"; // the phone is away from home: the gateway can't be reached
		// A TV that is on shows mac2_03 instead of mac_03.
		home.device("TV1").setState(1);
		login(MainActivity.class);
		assertEquals(R.drawable.mac2_03, icon("电视"));
		tap("吊灯", false);
		host.waitFor("the light's new icon", 10000, () -> onScreen("吊灯") != null && icon("吊灯") == R.drawable.light2);
		// The cloud switched L1 on in the stub home, and the stored list now has status 1.
		assertEquals(1, (int) home.device("L1").getStatus());
		assertTrue(file("zklist.json").contains("\"code\":\"L1\",\"status\":1"));
		assertEquals("4", text(R.id.equipment_textview));
		assertFalse(host.service.get().isInnerNet());

		// Pairs of menu label and the command the stub must receive: open 1, close 3, stop 2.
		String[] curtain = { "打开窗帘", "curtain-C1-1", "合起窗帘", "curtain-C1-3", "停止", "curtain-C1-2" };
		for (int i = 0; i < curtain.length; i += 2) {
			// Waits past the app's window for dropping repeated taps, since every pass taps the
			// same curtain.
			AppHost.pauseForRepeat();
			tap("窗帘", false);
			tap(curtain[i], true);
			waitExecuted(curtain[i + 1]);
		}
		AppHost.pauseForRepeat();
		host.top().findViewById(R.id.qingjin).performClick();
		host.idle();
		tap("离家", true);
		waitExecuted("scene-2");

		// Counted before the TV tap, to show that the unreachable device sends nothing.
		int sent = home.executed.size();
		tap("电视", false);
		assertEquals("未连通不能操作！", toast());
		// The app must still be on the home screen.
		host.top(MainActivity.class);
		assertEquals(sent, home.executed.size());
	}

	@Test
	public void tilesWithoutStateOrStatusAreTappedAsShown() throws Exception {
		// L1 gets no state and S1 no status.
		home.device("L1").setState(null);
		home.device("S1").setStatus(null);
		login(MainActivity.class);
		// no state: the tile shows nothing and a tap does nothing
		View tv = onScreen("电视");
		while (!(tv.getParent() instanceof AdapterView)) {
			tv = (View) tv.getParent();
		}
		AdapterView<?> grid = (AdapterView<?>) tv.getParent();
		// Taps position 0 of the grid that holds the TV; the later check that no L1 command went
		// out covers the tile with no state.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// no status: shown as on, so a tap switches it off
		assertEquals(R.drawable.connect2, icon("插座"));
		tap("插座", false);
		waitExecuted("socket-S1-1");
		assertFalse(home.executed.toString().contains("L1"));
	}

	@Test
	public void switchThroughTheGatewayOnTheHomeNetwork() throws Exception {
		login(MainActivity.class);
		// Waits for the gateway, so the command goes the home-network way.
		host.waitFor("the home network", 10000, () -> host.service.get().isInnerNet());
		tap("吊灯", false);
		waitExecuted("light-L1-1");
		host.waitFor("the light's new icon", 10000, () -> onScreen("吊灯") != null && icon("吊灯") == R.drawable.light2);
		assertTrue(host.screenText().contains("我的家(内网)"));
	}

	@Test
	public void changeTheController() throws Exception {
		// Away from home, the second controller shows the state_02 picture after the switch.
		home.localIp = "127.0.0.2";
		MainActivity main = login(MainActivity.class);
		host.waitFor("the scenes", 10000, () -> String.valueOf(file("qjlist.json")).contains("回家"));
		main.findViewById(R.id.zhukong).performClick();
		host.idle();
		AppHost.pauseForRepeat();
		tap("老家", true);
		host.waitFor("the other controller", 10000, () -> host.screenText().contains("老家(外网)")
				&& "[]".equals(file("qjlist.json")));
		assertEquals("ZK0000000002", pref("masterDeviceCode"));
		// Only the other home's rooms are shown.
		assertTrue(host.screenText().contains("阁楼"));
		assertFalse(host.screenText().contains("客厅"));
		assertEquals(R.drawable.state_02,
				shadowOf(((ImageView) main.findViewById(R.id.state_imageview)).getDrawable()).getCreatedFromResId());

		main.findViewById(R.id.zhukong).performClick();
		host.idle();
		AppHost.pauseForRepeat();
		tap("我的家", true);
		host.waitFor("the first controller again", 10000, () -> host.screenText().contains("客厅")
				&& String.valueOf(file("qjlist.json")).contains("回家"));
		assertEquals("ZK0000000001", pref("masterDeviceCode"));
	}

	@Test
	public void remotesSendTheirKeys() throws Exception {
		login(MainActivity.class);
		tap("电视", false);
		host.top(TVActivity.class).findViewById(R.id.power).performClick();
		// Each key sends remote-<code>-<key>: TV power gives remote-0A11-12, box key 5 gives
		// remote-0A12-95, air conditioner heat 21 gives remote-0A13-152.
		waitExecuted("remote-0A11-12");
		// Back to the home screen, and past the repeat window, before the next tile.
		host.back();
		AppHost.pauseForRepeat();
		tap("机顶盒", false);
		host.top(BoxActivity.class);
		onScreen("5").performClick();
		waitExecuted("remote-0A12-95");
		host.back();
		AppHost.pauseForRepeat();
		tap("空调", false);
		host.top(AirConditionActivity.class).findViewById(R.id.air_condition_hot21_layout).performClick();
		waitExecuted("remote-0A13-152");
	}

	@Test
	public void anOfflineControllerWarnsInsteadOfSending() throws Exception {
		// With the gateway down, switches and remote keys only toast a warning.
		home.gatewayUp = false;
		login(MainActivity.class);
		tap("吊灯", false);
		host.waitFor("the warning", 5000, () -> toast().equals("主控未连接云端"));
		// Cleared so the next check can only see a toast raised by the remote key.
		ShadowToast.reset();
		tap("电视", false);
		host.top(TVActivity.class).findViewById(R.id.power).performClick();
		// Checked without waiting: the warning appears during the click itself.
		assertEquals("主控未连接云端", toast());
		assertTrue(home.executed.isEmpty());
	}

	@Test
	public void aDeviceGoneFromTheStoredListLeavesItsInfoClosed() throws Exception {
		login(MainActivity.class).findViewById(R.id.my_device).performClick();
		host.idle();
		((View) onScreen("我的家").getParent()).performClick();
		host.idle();
		((View) onScreen("客厅  (4)").getParent()).performClick();
		host.idle();
		// the camera is removed from the stored list while its room is shown
		List<DeviceComponent> zks = JsonUtils.jsonToList(file("zklist.json"), DeviceComponent.class);
		for (DeviceComponent dc : zks) {
			for (Zone z : dc.getZones()) {
				z.getDevices().removeIf(d -> "CAM1".equals(d.getCode()));
			}
		}
		// Rewrites the stored list without the camera while its room's screen still lists it.
		FileService.saveFile(host.app, "zklist.json", JsonUtils.objectToJson(zks), 0);
		((View) onScreen("摄像头").getParent()).performClick();
		host.idle();
		// The tap opens nothing, and ZoneInfoActivity stays on top.
		host.top(ZoneInfoActivity.class);
	}

	@Test
	public void myDevicesAndRenamingTheController() throws Exception {
		login(MainActivity.class).findViewById(R.id.my_device).performClick();
		host.idle();
		assertTrue(host.screenText().contains("我的家 | 在线"));
		((View) onScreen("我的家").getParent()).performClick();
		host.idle();
		ZhukongInfoActivity info = host.top(ZhukongInfoActivity.class);
		// 8 devices, from 4 + 3 + 1 over the three rooms.
		assertTrue(host.screenText().contains("我的家 | 网络地址 | 127.0.0.1 | 状态 | 在线 | 设备数量 | 8 |"));
		assertTrue(host.screenText().contains("客厅  (4) | 卧室  (3) | 门厅  (1)"));
		((View) onScreen("客厅  (4)").getParent()).performClick();
		host.idle();
		assertTrue(host.screenText().contains("客厅 | 吊灯 | 已连接 | 电视 | 已连接 | 机顶盒 | 已连接 | 摄像头 | 已连接"));
		((View) onScreen("摄像头").getParent()).performClick();
		host.idle();
		// The camera's info shows its type, address and port 18081.
		assertTrue(host.screenText().contains("类型 | camera | IP地址 | 127.0.0.1 | 端口 | 18081 |"));
		host.back();
		host.back();

		info.findViewById(R.id.zhukong_info_name).performClick();
		host.idle();
		ZKNameSettingActivity rename = host.top(ZKNameSettingActivity.class);
		EditText name = (EditText) rename.findViewById(R.id.zkname_edittext);
		assertEquals("我的家", name.getText().toString());
		// A lone space counts as empty; the button stays enabled so the user can try again.
		name.setText(" ");
		rename.findViewById(R.id.zkname_finish_button).performClick();
		host.waitFor("the refusal", 10000, () -> toast().equals("名称不能为空"));
		assertTrue(rename.findViewById(R.id.zkname_finish_button).isEnabled());
		AppHost.pauseForRepeat();
		name.setText("新家");
		rename.findViewById(R.id.zkname_finish_button).performClick();
		// Saving opens a new ZhukongInfoActivity rather than returning to info.
		host.waitFor("the renamed controller", 10000, () -> host.top() instanceof ZhukongInfoActivity && host.top() != info);
		assertEquals("新家", text(R.id.zhukong_info_name_textview));
		// The stub home records the new name, and the stored list keeps it.
		assertEquals("新家", home.name);
		assertTrue(file("zklist.json").contains("\"name\":\"新家\""));

		// the second controller bound to this phone is renamed the same way
		host.top(ZhukongInfoActivity.class).findViewById(R.id.back_button).performClick();
		host.idle();
		host.top(MyDeviceActivity.class);
		((View) onScreen("老家").getParent()).performClick();
		host.idle();
		host.top(ZhukongInfoActivity.class).findViewById(R.id.zhukong_info_name).performClick();
		host.idle();
		rename = host.top(ZKNameSettingActivity.class);
		((EditText) rename.findViewById(R.id.zkname_edittext)).setText("老宅");
		AppHost.pauseForRepeat();
		rename.findViewById(R.id.zkname_finish_button).performClick();
		// home.others holds the second controller bound to this phone.
		host.waitFor("the renamed second controller", 10000, () -> "老宅".equals(home.others.get(0).getName()));
		host.waitFor("the name kept", 10000, () -> file("zklist.json").contains("\"name\":\"老宅\""));
	}
}
