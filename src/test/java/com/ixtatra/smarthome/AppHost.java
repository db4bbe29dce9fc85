package com.ixtatra.smarthome;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.ixtatra.smarthome.activities.HelpActivity;
import com.ixtatra.smarthome.activities.LoginActivity;
import com.ixtatra.smarthome.services.SocketService;

import stubs.Hosts;

/**
 * The app's host here: starts the stand-ins, does Android's part for the app's own service (builds
 * SocketService, runs onStartCommand when the app starts it, hands its binder to every bindService),
 * starts the launcher from the manifest, and runs the activity stack (started activities come up
 * with window focus, the one below pauses, finished ones are destroyed; the top one is reported as
 * the running task) while the main looper is idled. It is the phone too: every sound plays, the
 * media store keeps what is inserted (in gallery), and the external storage "sdcard" has its DCIM.
 */
public class AppHost {
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The last element is the top activity; idle and startActivity keep this order so that top()
	 * and back() act on the screen the user sees.
	 */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Null before binding and after the app stops the service; idle builds a new one when a later
	 * startService arrives.
	 */
	public ServiceController<SocketService> service;
	/** Intents for other apps (SMS, calls, web pages): Android hands them on; kept here. */
	public final List<Intent> outside = new ArrayList<Intent>();
	/** The rows the app inserted into the phone's media store. */
	public final List<ContentValues> gallery = new ArrayList<ContentValues>();
	/**
	 * Controllers that are currently resumed; destroy and pressHome pause and stop only these, so
	 * an activity already stopped is never stopped twice.
	 */
	private final Set<ActivityController<? extends Activity>> resumed = new HashSet<ActivityController<? extends Activity>>();
	/** The external storage, as the app names it (relative to the working directory, like "/" on a phone). */
	private static final File SDCARD = new File("sdcard");
	/**
	 * True only when this host created the directory, so shutdown never deletes an sdcard folder
	 * that was already there.
	 */
	private boolean madeSdcard;
	/** The phone's home key put the app behind the launcher; starting one of its activities brings it back. */
	private boolean background;

	/** Starts the stand-ins and the app's service binding, then the launcher activity. */
	public static AppHost launch() throws Exception {
		Hosts.start();
		AppHost host = new AppHost();
		host.phone();
		host.bindService();
		host.startActivity(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
		host.idle();
		return host;
	}

	/** What a phone has for every app: sounds play, a media store, the external storage's DCIM. */
	private void phone() {
		// Every data source reports a 100 ms duration and no preparation delay, so any sound the
		// app prepares can play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// Registered under the media authority, the provider records every insert in gallery and
		// answers queries with null.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Uri insert(Uri uri, ContentValues values) { gallery.add(values); return uri; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri uri) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		// Checked before mkdirs; checking afterwards would always see the directory and never
		// clean it up.
		madeSdcard = !SDCARD.exists();
		new File(SDCARD, "DCIM").mkdirs();
	}

	public void bindService() {
		// create() runs onCreate only; the binder from onBind is then handed to every bindService
		// aimed at the SocketService component.
		service = Robolectric.buildService(SocketService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketService.class),
				service.get().onBind(null));
	}

	/** The activity on top. */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> c) {
		Activity a = top();
		// Matches the exact class, so a subclass on top also fails the check.
		if (a == null || a.getClass() != c) {
			throw new AssertionError("on top: " + (a == null ? "nothing" : a.getClass().getSimpleName()) + ", wanted "
					+ c.getSimpleName());
		}
		return (T) a;
	}

	/** Runs the main looper and what Android does for the intents the app sent, until nothing is left. */
	public void idle() {
		ShadowApplication shadowApp = shadowOf(app);
		// Stops after 100 busy rounds; in that case it returns without reporting the task.
		for (int round = 0; round < 100; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean acted = false;
			// Every pending startService runs onStartCommand; if the service was destroyed
			// earlier, a new one is bound first.
			while (shadowApp.getNextStartedService() != null) {
				if (service == null) {
					bindService();
				}
				service.startCommand(0, 0);
				acted = true;
			}
			if (shadowApp.getNextStoppedService() != null && service != null) {
				service.destroy();
				service = null;
				acted = true;
			}
			// Walks from the top down, so removing a finished entry does not shift the indices
			// still to be visited.
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					destroy(stack.remove(i));
					acted = true;
				}
			}
			// At most one new activity per round. Otherwise a top activity that is not resumed is
			// brought back: when B finishes over A, B is destroyed and A, stopped when B started,
			// is restarted, resumed and given focus.
			Intent next = shadowApp.getNextStartedActivity();
			if (next != null) {
				startActivity(next);
				acted = true;
			} else if (!background && !stack.isEmpty() && !resumed.contains(stack.get(stack.size() - 1))) {
				ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
				c.restart().resume().windowFocusChanged(true);
				resumed.add(c);
				acted = true;
			}
			if (!acted) {
				// The task is reported only once nothing is left to do, so the app reads the final
				// top activity.
				reportTask();
				return;
			}
		}
	}

	/** Idles until the condition holds, letting background threads work; fails after the timeout. */
	public void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; on top: "
						+ (top() == null ? "nothing" : top().getClass().getSimpleName() + " " + screenText()));
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until an activity of the class is on top. */
	public <T extends Activity> T waitForTop(final Class<T> c, long timeoutMillis) {
		waitFor(c.getSimpleName() + " on top", timeoutMillis, () -> top() != null && top().getClass() == c);
		return top(c);
	}

	private void startActivity(Intent intent) {
		ComponentName component = intent.getComponent();
		// Only explicit intents naming this package become activities; everything else, implicit
		// intents included, is only recorded.
		if (component == null || !component.getPackageName().equals(app.getPackageName())) {
			outside.add(intent);
			return;
		}
		background = false;
		try {
			ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
			ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			// A singleTask activity already on the stack is reused: with [Login, Main, Settings]
			// and Main started again, Settings is destroyed and Main gets onNewIntent; a later
			// idle round resumes it.
			if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
				for (int i = 0; i < stack.size(); i++) {
					if (stack.get(i).get().getClass().getName().equals(component.getClassName())) {
						while (stack.size() > i + 1) {
							destroy(stack.remove(stack.size() - 1));
						}
						stack.get(i).newIntent(intent);
						return;
					}
				}
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(component.getClassName());
			// Android's order: the old top pauses, the new one is created and resumed, and only
			// then is the old one stopped.
			if (below != null && resumed.contains(below)) {
				below.pause().windowFocusChanged(false);
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
			stack.add(controller);
			controller.setup().windowFocusChanged(true);
			resumed.add(controller);
			// remove returns true only if the old top was resumed, so an activity that was already
			// stopped is not stopped again.
			if (below != null && resumed.remove(below)) {
				below.stop();
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			// A component missing from the manifest or a class that cannot be loaded fails the
			// test.
			throw new AssertionError(e);
		}
	}

	/** Reports the activity on top as the app's running task; no task once no activity is left. */
	private void reportTask() {
		List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
		// In the background, or with no activity left, an empty task list is reported, as if the
		// app had no visible task.
		if (!stack.isEmpty() && !background) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = top().getComponentName();
			tasks.add(task);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	/**
	 * Activities that are not resumed were already stopped, so they only need onDestroy.
	 */
	private void destroy(ActivityController<? extends Activity> c) {
		if (resumed.remove(c)) {
			c.pause().stop();
		}
		c.destroy();
	}

	/** Presses the back key on the top activity. */
	public void back() {
		// Both the down and the up event are sent, because activities may act on either; the idle
		// then carries out the finish or start that follows.
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** Presses the phone's home key: the top activity stops and the app runs in the background. */
	public void pressHome() {
		// Expects at least one activity; setting the background flag keeps idle from resuming the
		// top activity and makes reportTask report no task.
		ActivityController<? extends Activity> c = stack.get(stack.size() - 1);
		if (resumed.remove(c)) {
			c.pause().windowFocusChanged(false).stop();
		}
		background = true;
		idle();
	}

	/** Taps the app in the launcher after pressHome: its task comes back with the activity on top. */
	public void reopen() {
		// The top activity is no longer in the resumed set, so this idle restarts and resumes it.
		background = false;
		idle();
	}

	/** Swipes the help pages to the last one and taps its next (to login, or home with a saved session). */
	public void passHelp() {
		((ViewPager) top(HelpActivity.class).findViewById(R.id.pager)).setCurrentItem(5, false);
		idle();
		// The pager has six pages, so index 5 is the last one, and the next button takes effect
		// only there.
		top().findViewById(R.id.next).performClick();
		idle();
	}

	/** Types the phone and password on the login screen and taps log in. */
	public void login(String phone, String password) {
		// Returns right after the click without idling; callers wait for the outcome themselves.
		LoginActivity login = waitForTop(LoginActivity.class, 10000);
		((EditText) login.findViewById(R.id.username_edittext)).setText(phone);
		((EditText) login.findViewById(R.id.password_edittext)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	/** The service drops the same command sent again within 500 ms: a user's pause before repeating one. */
	public static void pauseForRepeat() throws InterruptedException {
		// 600 ms is longer than the service's 500 ms repeat window.
		Thread.sleep(600);
	}

	/** Stops every activity and the app's service, then the stand-ins. */
	public void shutdown() {
		// Activities are destroyed from the top down; reportTask then reports no task because the
		// stack is empty.
		while (!stack.isEmpty()) {
			destroy(stack.remove(stack.size() - 1));
		}
		reportTask();
		if (service != null) {
			service.destroy();
			service = null;
		}
		Hosts.stop();
		if (madeSdcard) {
			delete(SDCARD);
		}
	}

	private static void delete(File f) {
		File[] in = f.listFiles();
		// listFiles gives null for a plain file, so the loop is skipped and only the file itself
		// is deleted.
		for (int i = 0; in != null && i < in.length; i++) {
			delete(in[i]);
		}
		f.delete();
	}

	/** The texts of the visible views on top, as a person reads the screen. */
	public String screenText() {
		StringBuilder sb = new StringBuilder();
		// Texts are joined with " | " and only the trailing space is trimmed: a label "Login" and
		// a button "OK" give "Login | OK |".
		collect(top().getWindow().getDecorView(), sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		// An invisible or gone view hides its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts are TextViews too, so their labels and typed text appear; empty
		// texts are skipped.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
