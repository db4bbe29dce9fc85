/*
 * Drives the app under Robolectric from the launcher through the help pages and login, then checks
 * the account, settings, push, about and help screens against the shared Home state. Each test
 * calls loginHome first, because every helper uses the host it creates and the "userinfo"
 * preferences it fills. open, accounts and waitRows click on whatever activity is on top and then
 * wait, so the calls must follow the order the screens open in. Every test shuts the host down in
 * finally, so the next test can launch again.
 */
package com.ixtatra.smarthome.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixtatra.smarthome.AppHost;
import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.activities.AboutActivity;
import com.ixtatra.smarthome.activities.AccountActivity;
import com.ixtatra.smarthome.activities.BasicActivity;
import com.ixtatra.smarthome.activities.HelpActivity;
import com.ixtatra.smarthome.activities.MainActivity;
import com.ixtatra.smarthome.activities.PushSettingActivity;
import com.ixtatra.smarthome.activities.SettingsActivity;
import com.ixtatra.smarthome.file.FileService;

import stubs.Home;
import stubs.Hosts;

/** Accounts on a controller and settings, run from the launcher through login and the menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private AppHost host;
	private Home home;

	@Before
	public void reset() {
		// activityList is static and outlives a test in the same JVM, so activities a previous
		// test left behind would otherwise still count.
		BasicActivity.activityList.clear();
	}

	/** Launcher, help pages, login as 13800000001, home with the controller shown. */
	private void loginHome() throws Exception {
		host = AppHost.launch();
		home = Hosts.home();
		host.passHelp();
		host.login("13800000001", "123456");
		host.waitForTop(MainActivity.class, 30000);
		// Reaching MainActivity is not enough: the controller code is saved to the preferences
		// later, and the account and unbind checks need it there.
		host.waitFor("controller shown", 30000, () -> !prefs().getString("masterDeviceCode", "").isEmpty());
	}

	private SharedPreferences prefs() {
		// The file is read again on every call, so values the app writes during a step show up
		// right away.
		return host.app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/** Opens the menu entry on top and waits for the screen. */
	private <T extends android.app.Activity> T open(int entry, Class<T> c) {
		// The entry is looked up on the activity currently on top, so the caller must already be
		// on the screen that holds it.
		host.top().findViewById(entry).performClick();
		host.idle();
		return host.waitForTop(c, 10000);
	}

	private ListView accounts(int rows) {
		final ListView list = (ListView) open(R.id.account, AccountActivity.class).findViewById(R.id.account_list);
		// The adapter may be set after the screen opens, so the wait also checks it is not null; a
		// count of 0 is a valid target, as in the stale-security case.
		host.waitFor(rows + " account rows", 15000, () -> list.getAdapter() != null && list.getCount() == rows);
		return list;
	}

	private void waitRows(final ListView list, int rows) {
		// getChildCount is checked as well as getCount because icon and unbind read rows through
		// getChildAt, which only sees rows that have been laid out as views.
		host.waitFor(rows + " account rows", 15000, () -> list.getCount() == rows && list.getChildCount() == rows);
	}

	private static int icon(ListView list, int row) {
		ImageView v = (ImageView) list.getChildAt(row).findViewById(R.id.account_item_icon);
		// Gives -1 when the row shows no drawable, otherwise the resource the drawable came from;
		// for example, the owner's own row in the first test gives R.drawable.account_hgme.
		return v.getDrawable() == null ? -1 : shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Clicks, runs the main looper only, and hands back the intent the app started (no host of its own here). */
	private Intent started(View v) {
		v.performClick();
		// Only the main looper runs here. getNextStartedActivity returns the oldest intent not yet
		// taken, so each call reads the intent of its own click.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(host.app).getNextStartedActivity();
	}

	/** Clicks a row's action (the row opened first) and confirms the unbind dialog. */
	private String unbind(ListView list, int row) {
		View item = list.getChildAt(row);
		// The call, SMS and delete actions sit in the row's expandable part, which the toggle must
		// open before they can be clicked.
		item.findViewById(R.id.expandable_toggle_button).performClick();
		item.findViewById(R.id.account_delete).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = (TextView) shadowOf(d).getView();
		// readable: the text and the dialog's background lie far apart in brightness
		TypedValue background = new TypedValue();
		d.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		// Both colours go through the weighted brightness below; for example, white text (255) on
		// a black background (0) differs by 255 and passes, while any difference of 128 or less
		// fails.
		assertTrue(Math.abs(brightness(background.data) - brightness(message.getCurrentTextColor())) > 128);
		// The text is read before the positive button is clicked, while the dialog is still on
		// screen.
		String text = message.getText().toString();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return text;
	}

	private static int brightness(int color) {
		// Weights 299, 587 and 114 sum to 1000, so the result stays in 0..255; white gives 255,
		// and pure red (255, 0, 0) gives 76245 / 1000 = 76.
		return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
	}

	@Test
	public void ownerTextsCallsAndUnbindsAnother() throws Exception {
		loginHome();
		try {
			// The other account's device code is taken before the unbind, so its removal can be
			// checked against home.bound afterwards.
			String other = home.byPhone("13800000002").deviceCode;
			ListView list = accounts(2);
			waitRows(list, 2);
			// The screen text is passed as the failure message, so a failed match prints what the
			// screen really showed.
			assertTrue(host.screenText(), host.screenText().contains("小明(13800000001) | 在线 | 操作 | 小红(13800000002) | 下线"));
			// Row 0 is the logged-in owner and carries the owner icon; the second account's row
			// carries none, which gives -1.
			assertEquals(R.drawable.account_hgme, icon(list, 0));
			assertEquals(-1, icon(list, 1));
			// the menu marks the accounts entry, not "my device"
			assertEquals(Color.WHITE, ((TextView) host.top().findViewById(R.id.account_textview)).getCurrentTextColor());
			assertNotEquals(Color.WHITE, ((TextView) host.top().findViewById(R.id.my_device_textview)).getCurrentTextColor());

			View row = list.getChildAt(1);
			row.findViewById(R.id.expandable_toggle_button).performClick();
			Intent sms = started(row.findViewById(R.id.account_email));
			assertEquals(Intent.ACTION_SENDTO, sms.getAction());
			assertEquals("smsto:13800000002", sms.getDataString());
			Intent call = started(row.findViewById(R.id.account_phone));
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals("tel:13800000002", call.getDataString());

			// The dialog names the account and the controller; confirming it sends the unbind, and
			// the list then shrinks to one row.
			assertEquals("是否确定解除用户[小红]与主控[我的家]的绑定关系？", unbind(list, 1));
			waitRows(list, 1);
			assertFalse(home.bound.contains(other));
			assertTrue(host.screenText(), host.screenText().contains("小明(13800000001)"));
			assertEquals(AccountActivity.class, host.top().getClass());
		} finally {
			host.shutdown();
		}
	}

	@Test
	public void memberListRefusalsAndUnbindingMyself() throws Exception {
		loginHome();
		try {
			String me = prefs().getString("deviceCode", "");
			// The account list marks the first entry of bound as the owner, so moving the second
			// entry to the front makes the logged-in account a plain member.
			home.bound.add(0, home.bound.remove(1)); // the seeded second phone owns the controller
			// a security the server no longer accepts: an empty list
			String security = home.byDeviceCode(me).security;
			// The list call checks this security value; a value that does not match makes the
			// server refuse, and the screen shows no rows. The real value is restored at 167
			// before the screen is opened again.
			home.byDeviceCode(me).security = "stale";
			accounts(0);
			// Goes back to the main screen, because open clicks the menu entry on the activity on
			// top.
			host.back();
			home.byDeviceCode(me).security = security;

			ListView list = accounts(2);
			waitRows(list, 2);
			// Now the owner's row shows the owner icon and the member's own row shows the "me"
			// icon.
			assertEquals(R.drawable.account_hg, icon(list, 0));
			assertEquals(R.drawable.account_me, icon(list, 1));
			// a member may not unbind the owner: the server refuses, nothing changes
			unbind(list, 0);
			host.waitFor("refusal shown", 15000, () -> "系统异常".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(2, home.bound.size());
			assertEquals(2, list.getCount());

			// unbinding myself at home: home comes back without the controller
			host.waitFor("home network", 15000, () -> host.service.get().isInnerNet());
			unbind(list, 1);
			host.waitForTop(MainActivity.class, 15000);
			assertFalse(host.stack.stream().anyMatch(c -> c.get() instanceof AccountActivity));
			assertFalse(home.bound.contains(me));
			AppHost.pauseForRepeat();
			host.idle();
			// After the unbind the controller must be gone from both the preferences and the
			// cached zklist.json, not only from the screen.
			assertNotEquals(home.code, prefs().getString("masterDeviceCode", ""));
			assertFalse(FileService.loadFile(host.app, "zklist.json").contains(home.code));
		} finally {
			host.shutdown();
		}
	}

	@Test
	public void updateCheckOffersNewerVersionOrSaysNewest() throws Exception {
		loginHome();
		try {
			SettingsActivity settings = open(R.id.setting, SettingsActivity.class);
			// The dialog record is cleared, so the wait below only passes for a dialog opened by
			// this click.
			ShadowAlertDialog.reset();
			settings.findViewById(R.id.update_layout).performClick();
			host.waitFor("offer", 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			View info = shadowOf(d).getView();
			assertEquals("更新大小：2048K", ((TextView) info.findViewById(R.id.update_size)).getText().toString());
			// The expected date is formatted in the JVM's default time zone, so this string
			// depends on the zone the test runs in.
			assertEquals("发布时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(1420070400000L)),
					((TextView) info.findViewById(R.id.update_time)).getText().toString());
			assertEquals("更新内容修复已知问题", ((TextView) info.findViewById(R.id.describe)).getText().toString());
			Intent view = started(d.getButton(DialogInterface.BUTTON_POSITIVE));
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://127.0.0.1:18082/smarthome-2.0.apk", view.getDataString());

			((ObjectNode) home.upgrade).put("version", 1.0);
			ShadowAlertDialog.reset();
			AppHost.pauseForRepeat();
			settings.findViewById(R.id.update_layout).performClick();
			host.waitFor("answer", 15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("当前版本已是最新版本，无需更新。",
					((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
		} finally {
			host.shutdown();
		}
	}

	@Test
	public void pushSwitchesAboutAndHelp() throws Exception {
		loginHome();
		try {
			open(R.id.setting, SettingsActivity.class);
			PushSettingActivity push = open(R.id.push_setting_layout, PushSettingActivity.class);
			ToggleButton sound = (ToggleButton) push.findViewById(R.id.sound_switch);
			assertTrue(sound.isChecked());
			assertTrue(((ToggleButton) push.findViewById(R.id.shock_switch)).isChecked());
			// The click alone stores the new value; the test checks the preference without leaving
			// the screen.
			sound.performClick();
			assertFalse(prefs().getBoolean("sound", true));
			push.findViewById(R.id.back_button).performClick();
			host.idle();
			// The screen is opened again, so the switches must show the stored values: sound off,
			// shake still on.
			push = open(R.id.push_setting_layout, PushSettingActivity.class);
			assertFalse(((ToggleButton) push.findViewById(R.id.sound_switch)).isChecked());
			assertTrue(((ToggleButton) push.findViewById(R.id.shock_switch)).isChecked());
			host.back();

			open(R.id.about_layout, AboutActivity.class);
			assertTrue(host.screenText(), host.screenText().contains("软件版本：1.0\n"));
			host.top().findViewById(R.id.about_back_button).performClick();
			host.idle();

			open(R.id.help_layout, HelpActivity.class);
			// Opening help leaves no SettingsActivity on the stack; passing the help pages then
			// ends on the main screen.
			assertFalse(host.stack.stream().anyMatch(c -> c.get() instanceof SettingsActivity));
			host.passHelp();
			host.waitForTop(MainActivity.class, 10000);
		} finally {
			host.shutdown();
		}
	}
}
