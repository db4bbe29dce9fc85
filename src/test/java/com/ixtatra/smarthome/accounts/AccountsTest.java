package com.ixtatra.smarthome.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixtatra.smarthome.AppHost;
import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.activities.BasicActivity;
import com.ixtatra.smarthome.activities.LoginActivity;
import com.ixtatra.smarthome.activities.MainActivity;
import com.ixtatra.smarthome.activities.PersonInfoSettingActivity;
import com.ixtatra.smarthome.activities.Register2Activity;
import com.ixtatra.smarthome.activities.RegisterActivity;
import com.ixtatra.smarthome.activities.SearchActivity;
import com.ixtatra.smarthome.activities.UserNameSetting2Activity;
import com.ixtatra.smarthome.activities.UserNameSettingActivity;
import com.ixtatra.smarthome.repository.cache.BeginRegist;
import com.ixtatra.smarthome.repository.cache.RegistCache;

import stubs.Home;
import stubs.Hosts;

/** Account jobs: register, forgot password, edit profile, change login phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * The longest time, 20 s, any single wait in these tests may take.
	 */
	private static final long T = 20000;
	/**
	 * PHONE is an account whose password is 123456; NEW has no account until register or
	 * changePhone puts one under it.
	 */
	private static final String PHONE = "13800000001", NEW = "13900000009";
	private AppHost host;

	@Before
	public void reset() {
		// Clears the static activity list before each test, so every launch starts with it empty.
		BasicActivity.activityList.clear();
	}

	@After
	public void shutdown() {
		// host stays null when launch throws before it is assigned.
		if (host != null) {
			host.shutdown();
		}
	}

	/** Launches the app and passes the help pages to the login screen. */
	private void toLogin() throws Exception {
		host = AppHost.launch();
		host.passHelp();
	}

	/** Logs in and opens the profile from the sliding menu. */
	private void toProfile() throws Exception {
		toLogin();
		host.login(PHONE, "123456");
		host.waitForTop(MainActivity.class, T);
		click(R.id.person_info);
		host.waitForTop(PersonInfoSettingActivity.class, T);
	}

	/** Logs out from the menu's settings screen. */
	private void logout() {
		click(R.id.setting);
		click(R.id.logout_button);
		host.waitForTop(LoginActivity.class, T);
	}

	private void type(int id, String text) {
		((EditText) host.top().findViewById(id)).setText(text);
	}

	private void click(int id) {
		// Idles after each click, so any activity the click started is on top before the next step
		// runs.
		host.top().findViewById(id).performClick();
		host.idle();
	}

	private String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	private void waitToast(final String text) {
		// Only the most recent toast is compared, so a later toast with different text hides an
		// earlier match.
		host.waitFor("toast " + text, T, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Types into the dialog's field and presses its OK button. */
	private void answerDialog(String text) {
		// Assumes the latest AlertDialog's content view is an EditText; the OK press is followed
		// by an idle so the resulting command and screen change are handled.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle();
	}

	/** The SMS code the stand-in "sent". */
	private static String sms(Map<String, BeginRegist> cache, String phone) {
		synchronized (Hosts.home()) {
			// cache.get(phone) is null until a code has been requested for that phone, and then
			// getCheckCode throws a NullPointerException.
			return String.valueOf(cache.get(phone).getCheckCode());
		}
	}

	private SharedPreferences userinfo() {
		return host.app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	@Test
	public void register() throws Exception {
		toLogin();
		click(R.id.register_button);
		type(R.id.phone_edittext, NEW);
		click(R.id.validatecode_button);
		host.waitForTop(Register2Activity.class, T);
		// A resend right after the first code is refused, the button is disabled and shows the
		// countdown, e.g. "(59)" followed by the rest of the label.
		click(R.id.resend_validateCode_button);
		waitToast("请60秒后再获取验证码");
		assertFalse(host.top().findViewById(R.id.resend_validateCode_button).isEnabled());
		assertTrue(text(R.id.resend_validateCode_button).matches("\\(\\d+\\)秒后重新发送"));
		type(R.id.validateCode_edittext, sms(RegistCache.rMap, NEW));
		click(R.id.register_button);
		host.waitForTop(SearchActivity.class, T);
		Home.Account a = Hosts.home().byPhone(NEW);
		assertEquals(a.security, userinfo().getString("security", ""));
		assertEquals(a.deviceCode, userinfo().getString("deviceCode", ""));
		assertEquals(NEW, userinfo().getString("username", ""));

		// the new phone finds the home controller; its binding request reaches the cloud's owner
		host.top().findViewById(R.id.auto_find).performClick();
		host.waitFor("the binding answer", T, () -> String.valueOf(ShadowToast.getTextOfLatestToast())
				.equals("已请求主控我的家的拥有者同意绑定，继续搜索内网其他主控,请稍等..."));
		// The binding request is recorded as pending under the new phone's device code.
		assertTrue(Hosts.home().pending.contains(a.deviceCode));
		host.waitForTop(MainActivity.class, T);
		assertTrue(host.screenText().contains("我的家"));
	}

	/** Taps the view as a finger does (a click only reaches a clickable view). */
	private void tap(int id) {
		View v = host.top().findViewById(id);
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		host.idle();
	}

	@Test
	public void registerRefusals() throws Exception {
		toLogin();
		click(R.id.register_button);
		click(R.id.about_checkbox);
		tap(R.id.validatecode_button);
		// With the agreement box cleared, the tap reaches no handler, so no toast is shown at all.
		assertEquals(0, ShadowToast.shownToastCount());
		click(R.id.about_checkbox);
		tap(R.id.validatecode_button);
		// With the box checked again and the phone field empty, the empty-phone toast is shown and
		// the register screen stays on top.
		assertEquals("请输入手机号!", ShadowToast.getTextOfLatestToast());
		host.top(RegisterActivity.class);
	}

	@Test
	public void forgetPassword() throws Exception {
		toLogin();
		host.login(PHONE, "000000");
		// A wrong password keeps LoginActivity on top, so the forgotten-password button can be
		// reached on the same screen.
		waitToast("密码错误");
		click(R.id.forgetpassword_button);
		type(R.id.phone_edittext, NEW);
		click(R.id.finish_button);
		// An unregistered number is refused on the same screen; the registered one then returns to
		// login.
		waitToast("该手机号未注册");
		type(R.id.phone_edittext, PHONE);
		click(R.id.finish_button);
		host.waitForTop(LoginActivity.class, T);
		assertEquals("重置密码的短信已发出！", ShadowToast.getTextOfLatestToast());
		// The reset leaves no saved session or settings in userinfo.
		assertTrue(userinfo().getAll().isEmpty());
		host.login(PHONE, Hosts.home().byPhone(PHONE).password);
		host.waitForTop(MainActivity.class, T);
	}

	@Test
	public void profile() throws Exception {
		toProfile();
		assertEquals(PHONE, text(R.id.username_content));
		assertEquals("小明", text(R.id.nick_name_content));
		assertEquals("xiaoming@example.com", text(R.id.email_content));
		click(R.id.nick_name);
		type(R.id.nick_name_edittext, "Nick");
		click(R.id.nick_name_finish_button);
		click(R.id.email);
		type(R.id.email_edittext, "nick@");
		click(R.id.email_finish_button);
		// An address without a domain is refused with a toast; the second, complete address is
		// accepted.
		assertEquals("请输入正确的邮箱地址！", ShadowToast.getTextOfLatestToast());
		type(R.id.email_edittext, "nick@example.com");
		click(R.id.email_finish_button);
		click(R.id.password);
		click(R.id.password_finish_button);
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		type(R.id.password_edittext, "654321");
		type(R.id.password_confirm_edittext, "654320");
		click(R.id.password_finish_button);
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
		type(R.id.password_confirm_edittext, "654321");
		click(R.id.password_finish_button);
		host.top(PersonInfoSettingActivity.class);
		// After the three edits only MainActivity and the profile screen are on the stack.
		assertEquals(2, host.stack.size());
		assertEquals("Nick", text(R.id.nick_name_content));
		assertEquals("nick@example.com", text(R.id.email_content));
		// The changes are shown on the profile only; nothing is sent until the finish button
		// confirms with the old password.
		assertEquals("已修改", text(R.id.password_content));
		click(R.id.person_info_finish_button);
		// 111111 is not the old password, so the server refuses the change.
		answerDialog("111111");
		waitToast("原密码错误");
		// The second finish would send the same command again, so the test waits 600 ms, longer
		// than the service's 500 ms repeat window.
		final long later = System.currentTimeMillis() + 600; // the service drops a repeat within 500 ms
		host.waitFor("a user's pause", T, () -> System.currentTimeMillis() > later);
		click(R.id.person_info_finish_button);
		answerDialog("123456");
		host.waitForTop(MainActivity.class, T);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		Home.Account a = Hosts.home().byPhone(PHONE);
		assertEquals("Nick", a.screenName);
		assertEquals("nick@example.com", a.email);
		logout();
		// After logout the old password is refused and the new 654321 logs in.
		host.login(PHONE, "123456");
		waitToast("密码错误");
		host.login(PHONE, "654321");
		host.waitForTop(MainActivity.class, T);
	}

	@Test
	public void changePhone() throws Exception {
		toProfile();
		click(R.id.username);
		host.top(UserNameSettingActivity.class);
		type(R.id.phone_edittext, NEW);
		click(R.id.validatecode_button);
		host.waitForTop(UserNameSetting2Activity.class, T);
		String code = sms(RegistCache.modify_rMap, NEW);
		// The typed code always differs from the real one: a real 123456 gets 654321, any other
		// gets 123456.
		type(R.id.validateCode_edittext, code.equals("123456") ? "654321" : "123456");
		click(R.id.username_setting_finish_button);
		// Each attempt also confirms with the current password, 123456.
		answerDialog("123456");
		waitToast("验证码错误");
		type(R.id.validateCode_edittext, code);
		click(R.id.username_setting_finish_button);
		answerDialog("123456");
		host.waitForTop(PersonInfoSettingActivity.class, T);
		assertEquals(NEW, text(R.id.username_content));
		// Both the profile screen and the saved username follow the new number, and logging in
		// with it succeeds.
		assertEquals(NEW, userinfo().getString("username", ""));
		logout();
		host.login(NEW, "123456");
		host.waitForTop(MainActivity.class, T);
		// the logins and the change carry the password in their bodies, where no log of URLs keeps it
		assertTrue(Hosts.home().requests.contains("POST /smarthome/auth/modify/phone"));
		// No recorded request may contain pwd=, so the password never travels in a URL query.
		for (String request : Hosts.home().requests) {
			assertFalse(request, request.contains("pwd="));
		}
	}
}
