/*
 * Runs the first-run and session paths through AppHost: help pages, login with the password or a
 * saved session, the search screen when no controller is bound, network and silent-server
 * failures, the sliding menu, logout and exit. The static helpers (prefs, loggedIn, restart,
 * waitToast, menu, expectExit) are reused by other tests; they all act on a host that has already
 * been launched, and each test shuts its host down in finally.
 */
package com.ixtatra.smarthome.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixtatra.smarthome.AppHost;
import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.repository.util.ConstantsCode;
import com.ixtatra.smarthome.services.SocketService;

import stubs.Hosts;

/** First-run help, log in, the sliding menu, log out and exit. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	static final String PHONE = "13800000001";

	@Before
	public void reset() {
		// Clears the static activity list before each test, so every launch starts with it empty.
		BasicActivity.activityList.clear();
	}

	public static SharedPreferences prefs(AppHost host) {
		return host.app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/**
	 * Expects a fresh launch still showing the help pages; ends with MainActivity on top, or fails
	 * after 20 s.
	 */
	public static void loggedIn(AppHost host) {
		host.passHelp();
		host.login(PHONE, "123456");
		host.waitForTop(MainActivity.class, 20000);
	}

	/** The user leaves and starts the app again from the launcher. */
	static void restart(AppHost host) {
		// Every activity is marked finishing and the launcher intent is sent through the
		// application; the idle then destroys the finished ones and, in the same round, starts the
		// launcher from the recorded intent.
		for (int i = 0; i < host.stack.size(); i++) {
			host.stack.get(i).get().finish();
		}
		host.app.startActivity(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
		host.idle();
	}

	static void waitToast(AppHost host, final String text) {
		host.waitFor("toast " + text, 20000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens the sliding menu of the screen on top and taps the entry. */
	static void menu(AppHost host, int entry) {
		Activity a = host.top();
		a.findViewById(R.id.slide_button).performClick();
		// The entry must be shown once the menu is open; the failure message names the screen
		// whose menu was missing it.
		assertTrue(a.getClass().getSimpleName(), a.findViewById(entry).isShown());
		a.findViewById(entry).performClick();
		host.idle();
	}

	/** Runs the action, which must end in System.exit(0), with the exit turned into an exception. */
	static void expectExit(Runnable action) {
		// Every permission check passes, but any System.exit throws instead, so the JVM keeps
		// running the tests.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			// fail throws an AssertionError, which the catch below does not take, so an action
			// that never exits fails the test.
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Removed in finally, so later tests run without it.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void firstRunHelpLeadsToLoginAndLaterStartsSkipIt() throws Exception {
		AppHost host = AppHost.launch();
		try {
			// Six pages, matching the index 5 that passHelp jumps to.
			assertEquals(6, ((ViewPager) host.top(HelpActivity.class).findViewById(R.id.pager)).getAdapter().getCount());
			host.passHelp();
			host.top(LoginActivity.class);
			restart(host);
			// After the restart the help is skipped and LoginActivity is the only activity.
			assertEquals(1, host.stack.size());
			host.top(LoginActivity.class);
		} finally {
			host.shutdown();
		}
	}

	@Test
	public void loginWithPasswordThenWithTheSavedSession() throws Exception {
		AppHost host = AppHost.launch();
		try {
			host.passHelp();
			host.login(PHONE, "654321");
			waitToast(host, "密码错误");
			host.top(LoginActivity.class);
			host.login(PHONE, "123456");
			host.waitForTop(MainActivity.class, 20000);
			assertEquals(ConstantsCode.CONNECTION_STATUS.CONNECTED, host.service.get().getConnectionStatus());
			assertEquals("127.0.0.1:18090", prefs(host).getString("tcp", ""));
			restart(host);
			host.waitForTop(MainActivity.class, 20000);
			assertTrue(host.screenText(), host.screenText().contains("我的家"));
		} finally {
			host.shutdown();
		}
	}

	@Test
	public void withoutAControllerLoginOpensTheSearch() throws Exception {
		File home = File.createTempFile("home", ".json");
		Files.write(home.toPath(), new String(Files.readAllBytes(Paths.get("stubs/home.json")), "UTF-8")
				.replaceAll("\"bound\": \\[[^]]*]", "\"bound\": []").getBytes("UTF-8"));
		System.setProperty("stubs.home", home.getPath());
		AppHost host = null;
		try {
			host = AppHost.launch();
			host.passHelp();
			host.login(PHONE, "123456");
			host.waitForTop(SearchActivity.class, 20000);
			// The session is saved even though login leads to the search screen.
			assertFalse(prefs(host).getString("security", "").isEmpty());
		} finally {
			System.clearProperty("stubs.home");
			home.delete();
			if (host != null) {
				host.shutdown();
			}
		}
	}

	@Test
	public void aControllerListReplyWithoutTheListOpensTheSearch() throws Exception {
		AppHost host = AppHost.launch();
		try {
			host.passHelp();
			// A controller-list reply with result 1 but no list sends the app to the search
			// screen.
			host.app.sendBroadcast(new Intent("FindZKListCommand").putExtra(SocketService.COMMAND,
					"{\"_className\":\"FindZKListCommand\",\"resultId\":1}"));
			host.idle();
			host.top(SearchActivity.class);
		} finally {
			host.shutdown();
		}
	}

	@Test
	public void stoppedServerShowsTheNetworkError() throws Exception {
		AppHost host = AppHost.launch();
		try {
			host.passHelp();
			Hosts.stop();
			host.login(PHONE, "123456");
			waitToast(host, "系统与服务器通讯异常！");
			host.top(LoginActivity.class);
		} finally {
			host.shutdown();
		}
	}

	@Test
	public void backOnTheLoadingDialogClearsTheSessionAndBackOnLoginExits() throws Exception {
		// a saved session whose server takes the link but never answers: the loading dialog stays up
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// Written before launch, so the app starts with a saved session pointing at the silent
		// port.
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirst", false).putString("security", "s1").putString("deviceCode", "d1")
				.putString("username", PHONE).putString("tcp", "127.0.0.1:" + silent.getLocalPort()).commit();
		AppHost host = AppHost.launch();
		try {
			host.waitFor("loading dialog", 20000,
					() -> ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing());
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Back on the loading dialog closes it and removes security and username, but keeps
			// deviceCode.
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertFalse(dialog.isShowing());
			assertFalse(prefs(host).contains("security"));
			assertFalse(prefs(host).contains("username"));
			assertEquals("d1", prefs(host).getString("deviceCode", ""));

			LoginActivity login = host.top(LoginActivity.class);
			// Back on the login screen must end in exit status 0; the following idle then stops
			// the service and destroys every activity.
			expectExit(() -> login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			host.idle();
			assertNull("service stopped", host.service);
			assertTrue(host.stack.isEmpty());
		} finally {
			host.shutdown();
			// Closed after shutdown, so the port stays open while the app still holds its link.
			silent.close();
		}
	}

	@Test
	public void slidingMenuEntriesOpenTheOtherScreens() throws Exception {
		AppHost host = AppHost.launch();
		try {
			loggedIn(host);
			Class<?>[] screens = { MainActivity.class, MyDeviceActivity.class, SettingsActivity.class,
					AccountActivity.class, PersonInfoSettingActivity.class };
			int[] entries = { R.id.home_page, R.id.my_device, R.id.setting, R.id.account, R.id.person_info };
			// every entry of every menu once, from MainActivity round to it
			for (char c : "DPDSDAPASPSADMSMAMPM".toCharArray()) {
				int i = "MDSAP".indexOf(c);
				String from = host.top().getClass().getSimpleName();
				if (i == 4) {
					// Opening the profile sends a command that may repeat the previous one within
					// 500 ms, so the test pauses first.
					AppHost.pauseForRepeat();
				}
				menu(host, entries[i]);
				assertEquals("from " + from, screens[i], host.waitForTop(screens[i].asSubclass(Activity.class), 20000).getClass());
			}
		} finally {
			host.shutdown();
		}
	}

	@Test
	public void settingsHelpLogoutAndExit() throws Exception {
		AppHost host = AppHost.launch();
		try {
			loggedIn(host);
			menu(host, R.id.setting);
			host.top(SettingsActivity.class).findViewById(R.id.help_layout).performClick();
			host.idle();
			// With a saved session, the help opened from settings ends on MainActivity instead of
			// login.
			host.passHelp(); // with a saved session the help leads home
			host.top(MainActivity.class);

			menu(host, R.id.setting);
			// only senders holding the app's own signature permission reach the logout and failure receivers
			int receivers = 0;
			// Exactly two registered receivers listen for LogOut or OperationFailed, both
			// requiring the app's broadcast permission, and that permission has signature
			// protection.
			for (ShadowApplication.Wrapper w : shadowOf(host.app).getRegisteredReceivers()) {
				if (w.intentFilter.hasAction("LogOut") || w.intentFilter.hasAction("OperationFailed")) {
					assertEquals(BasicActivity.BROADCAST_PERMISSION, w.broadcastPermission);
					receivers++;
				}
			}
			assertEquals(2, receivers);
			assertEquals(PermissionInfo.PROTECTION_SIGNATURE, host.app.getPackageManager()
					.getPermissionInfo(BasicActivity.BROADCAST_PERMISSION, 0).protectionLevel);
			// Non-session settings are set before logout to show that logout keeps them.
			prefs(host).edit().putBoolean("sound", false).putBoolean("shock", false).putLong("checkDate", 42L).commit();
			host.top(SettingsActivity.class).findViewById(R.id.logout_button).performClick();
			host.idle();
			host.top(LoginActivity.class);
			// Logout leaves only LoginActivity, removes security, keeps sound, shock, checkDate
			// and isFirst, and closes the controller connection.
			assertEquals(1, host.stack.size());
			assertFalse(prefs(host).contains("security"));
			assertFalse(prefs(host).getBoolean("sound", true));
			assertFalse(prefs(host).getBoolean("shock", true));
			assertEquals(42L, prefs(host).getLong("checkDate", 0));
			assertFalse(prefs(host).getBoolean("isFirst", true));
			assertEquals(ConstantsCode.CONNECTION_STATUS.CLOSED, host.service.get().getConnectionStatus());

			host.login(PHONE, "123456");
			host.waitForTop(MainActivity.class, 20000);
			menu(host, R.id.setting);
			host.top(SettingsActivity.class).findViewById(R.id.exit_button).performClick();
			// The exit button shows a confirmation dialog; its positive button leads to the exit.
			AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
			expectExit(() -> {
				confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				// Only the main looper runs inside expectExit, because the exit happens in work
				// posted there; host.idle runs afterwards to stop the service and empty the stack.
				shadowOf(Looper.getMainLooper()).idle();
			});
			host.idle();
			assertNull("service stopped", host.service);
			assertTrue(host.stack.isEmpty());
		} finally {
			host.shutdown();
		}
	}
}
