/*
 * Shared base for the app's screens. Each screen binds SocketService when it is created, unbinds
 * when it is destroyed, and sits in a static list that is used to finish every screen at once.
 * While resumed, it reacts to operation-failure and logout broadcasts. On logout, the receiver
 * wipes the stored login data except a few settings, stops the socket service, closes all screens
 * and starts LoginActivity before killing the process.
 */
package com.ixtatra.smarthome.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.ixtatra.smarthome.repository.command.KeyControlCommand;
import com.ixtatra.smarthome.services.SocketService;

import java.util.ArrayList;
import java.util.List;

/**
 * Base screen that binds SocketService, keeps every created activity in a static list, and listens
 * for failure and logout broadcasts, from this app only, while resumed.
 */
public class BasicActivity extends Activity {
	/**
	 * Holds each instance from onCreate to onDestroy, and exitClient and the logout receiver walk
	 * it to finish every screen.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();
	/** The permission a sender of the failure and logout broadcasts must hold: this app's own. */
	public static final String BROADCAST_PERMISSION = "com.ixtatra.smarthome.permission.BROADCAST";
	protected SocketService socketService = null;
	public ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// Arrives asynchronously after bindService returns, so socketService is null until
			// this callback runs.
			socketService = ((SocketService.SocketBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			socketService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent bindIntent = new Intent(this, SocketService.class);
		bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(serviceConnection);
		activityList.remove(this);
	}

	protected void exitClient(Context context) {
		for (int i = 0; i < activityList.size(); i++) {
			if (null != activityList.get(i)) {
				activityList.get(i).finish();
			}
		}
		// 退出客户端
		ActivityManager activityMgr = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		// After every listed screen is finished, the package is restarted and the VM exits.
		activityMgr.restartPackage("com.ixtatra.smarthome");
		System.exit(0);
	}

	protected String getStringUserInfoByKey(String key) {
		SharedPreferences userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Returns an empty string for a key that was never saved.
		return userinfo.getString(key, "");
	}

	protected Long getLongUserInfoByKey(String key) {
		SharedPreferences userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Returns 0 for a key that was never saved.
		return userinfo.getLong(key, 0L);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must stay paired with the registration in onResume, because unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		unregisterReceiver(OperationFailedReceiver);
		unregisterReceiver(logoutReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter OperationFailedReceiverFilter = new IntentFilter("OperationFailed");
		registerReceiver(OperationFailedReceiver, OperationFailedReceiverFilter, BROADCAST_PERMISSION, null);

		IntentFilter logoutReceiverFilter = new IntentFilter("LogOut");
		registerReceiver(logoutReceiver, logoutReceiverFilter, BROADCAST_PERMISSION, null);

	}

	BroadcastReceiver OperationFailedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String className = intent.getStringExtra("className");
			// Control-command failures show the toast only when the service says it is not on the
			// inner network, while failures of any other command always show it.
			if (className.equals(KeyControlCommand.class.getSimpleName())) {// 如果是控制命令
				if (!socketService.isInnerNet()) {
					Toast.makeText(BasicActivity.this, "无法连接云端", Toast.LENGTH_SHORT).show();
				}
			} else {// 其他命令
				Toast.makeText(BasicActivity.this, "无法连接云端", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 清除本地存储
			SharedPreferences userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			// These three settings survive the clear along with isFirst=false, and their defaults
			// (true, true, 0) are written back when a key was absent.
			boolean isSound = userinfo.getBoolean("sound", true);
			boolean isVibrate = userinfo.getBoolean("shock", true);
			long checkDate = userinfo.getLong("checkDate", 0);
			SharedPreferences.Editor editor = userinfo.edit();
			editor.clear();
			editor.putBoolean("isFirst", false);
			editor.putBoolean("sound", isSound);
			editor.putBoolean("shock", isVibrate);
			editor.putLong("checkDate", checkDate);
			// commit writes synchronously, so the cleared settings reach storage before
			// killProcess below ends the process.
			editor.commit();
			//断开连接
			socketService.closeConnection();
			socketService.setStopMonitor(true);
			//退出应用
			for (int i = 0; i < activityList.size(); i++) {
				if (null != activityList.get(i)) {
					activityList.get(i).finish();
				}
			}
			finish();
			//启动登录Activity
			Intent intent1=new Intent(BasicActivity.this,LoginActivity.class);
			startActivity(intent1);
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	};
}
