/*
 * Keeps a long-lived TCP connection to the server and reads framed JSON packages from it on a
 * listener thread. Each package goes to callBack by its "_className". callBack updates the
 * "userinfo" preferences and the JSON files zklist.json, qjlist.json and the per-device message
 * lists, then rebroadcasts the JSON as an Intent whose action is that class name. Outgoing
 * commands pass through sendMessage, which answers some commands over HTTP from the local master
 * device when isInnerNet is set and otherwise writes them to the socket. A MonitorThread started
 * by onStartCommand wakes every MONITOR_INTERVAL to judge the connection by lastReceivedTime,
 * reconnect, probe the local device, send heartbeats and request lists. Changes of connection or
 * LAN state are announced with a "NetStatus" broadcast, and activities reach the service through
 * SocketBinder.
 */
package com.ixtatra.smarthome.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.activities.CheckMessageActivity;
import com.ixtatra.smarthome.activities.NormalMessageActivity;
import com.ixtatra.smarthome.activities.WarnMessageActivity;
import com.ixtatra.smarthome.file.FileService;
import com.ixtatra.smarthome.repository.command.AccountMQListCommand;
import com.ixtatra.smarthome.repository.command.DeviceChangeNameCommand;
import com.ixtatra.smarthome.repository.command.DeviceFingerExcuteCommand;
import com.ixtatra.smarthome.repository.command.FindDeviceSceneCommand;
import com.ixtatra.smarthome.repository.command.FindZKListCommand;
import com.ixtatra.smarthome.repository.command.KeyControlCommand;
import com.ixtatra.smarthome.repository.command.MessageQueueCommand;
import com.ixtatra.smarthome.repository.command.VersionUpgradeCommand;
import com.ixtatra.smarthome.repository.data.Data;
import com.ixtatra.smarthome.repository.data.DataPackage;
import com.ixtatra.smarthome.repository.data.DataType;
import com.ixtatra.smarthome.repository.data.DeviceCode;
import com.ixtatra.smarthome.repository.domain.DeviceInfo;
import com.ixtatra.smarthome.repository.mongodb.entity.ChildDevice;
import com.ixtatra.smarthome.repository.mongodb.entity.ChildDeviceStatus;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceComponent;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceScene;
import com.ixtatra.smarthome.repository.mongodb.entity.MessageQueue;
import com.ixtatra.smarthome.repository.mongodb.entity.Zone;
import com.ixtatra.smarthome.repository.util.ConstantsCode;
import com.ixtatra.smarthome.repository.util.Md5Util;
import com.ixtatra.smarthome.util.HttpClientUtil;
import com.ixtatra.smarthome.util.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * Serves both as the bound service and, through run(), as the body of the listener thread that
 * connectService starts after each successful connect.
 */
public class SocketService extends Service implements Runnable {
	private static final String APP_NAME = "掌上未来";
	private static final String appKey = "A001";
	/**
	 * Period of the monitor loop in milliseconds. In the background the loop also uses it minus
	 * 2500 to push lastReceivedTime forward on each tick.
	 */
	private static final int MONITOR_INTERVAL = 5000;// 监控间隔时间

	/**
	 * Extra key under which callBack puts the raw response JSON in its rebroadcast.
	 */
	public static final String COMMAND = "command";

	// 内部类
	public class SocketBinder extends Binder {
		public SocketService getService() {
			return SocketService.this;
		}
	}

	/**
	 * Replaced on every connect. run() takes the input stream of whichever socket is current when
	 * the listener thread starts.
	 */
	private Socket socket = null;
	private Binder binder = new SocketBinder();

	private Thread monitor = null;
	/**
	 * Volatile because MonitorThread reads it while binder callers write it. While true, the loop
	 * only sleeps. onStartCommand reloads it from the "stopMonitor" preference.
	 */
	private volatile boolean stopMonitor = true;
	private boolean isInnerNet = false;
	private ConstantsCode.CONNECTION_STATUS connectionStatus = ConstantsCode.CONNECTION_STATUS.CLOSED;

	/**
	 * Short class name of the foreground activity, recorded by isTopActivity. It is "" when the
	 * screen is off or no task is reported, and it gates the daily version check to MainActivity.
	 */
	private String topActivityName = "";

	/**
	 * Time of the last received data, or of the last connect. Setting it to Long.MAX_VALUE makes
	 * the next checkConnection see a huge gap and mark the connection CLOSED; the value 0 is
	 * treated as connected.
	 */
	private long lastReceivedTime = 0;
	/**
	 * Together with count, logs to log.json how many packages, heartbeats included, arrived in
	 * each window of at least 10 minutes, then resets the count.
	 */
	private long lastTime = System.currentTimeMillis();
	private int count = 0;

	/**
	 * Throttle state for the public sendMessage. A command whose class name equals the previous
	 * one and arrives within 500 ms of it is dropped.
	 */
	private String sendCommand = "";
	private long sendTime = 0;
	private Object sendLock = new Object();

	/**
	 * Writes the preference and the field only when the requested value differs from the stored
	 * one. Normally the two agree, because onStartCommand loads the field from the same key.
	 */
	public void setStopMonitor(boolean stopMonitor) {
		SharedPreferences userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);
		boolean val = userinfo.getBoolean("stopMonitor", true);
		if (stopMonitor != val) {
			SharedPreferences.Editor editor = userinfo.edit();
			editor.putBoolean("stopMonitor", stopMonitor);
			editor.commit();
			this.stopMonitor = stopMonitor;
		}
	}

	public long getLastReceivedTime() {
		return lastReceivedTime;
	}

	public void setLastReceivedTime(long lastReceivedTime) {
		this.lastReceivedTime = lastReceivedTime;
	}

	public ConstantsCode.CONNECTION_STATUS getConnectionStatus() {
		return connectionStatus;
	}

	/**
	 * Broadcasts "NetStatus" only on an actual change, so the monitor can call this every tick
	 * without flooding receivers.
	 */
	public void setConnectionStatus(ConstantsCode.CONNECTION_STATUS connectionStatus) {
		if (this.connectionStatus != connectionStatus) {
			this.connectionStatus = connectionStatus;
			Intent intent = new Intent("NetStatus");
			sendBroadcast(intent);
		}
	}

	public boolean isInnerNet() {
		return isInnerNet;
	}

	/**
	 * Same change-only broadcast as setConnectionStatus, driven by the results of checkLocalUrl.
	 */
	public void setInnerNet(boolean isInnerNet) {
		if (this.isInnerNet != isInnerNet) {
			this.isInnerNet = isInnerNet;
			Intent intent = new Intent("NetStatus");
			sendBroadcast(intent);
		}
	}

	/**
	 * 得到当前的版本号码
	 * 
	 * @return
	 */
	private Double getVersionCode() {
		// Falls back to 1.0 when the package cannot be found. The result is sent as curVersion in
		// VersionUpgradeCommand.
		Double versionCode = 1.0;
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionCode = Double.valueOf(packInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = 1.0;
		}
		return versionCode;
	}

	/** 得到当前日期 **/
	private long getNowDate() {
		// Returns today's local midnight in milliseconds. The monitor compares it with the stored
		// "checkDate" so the version request is made at most once per day.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);

		long nowDate = c.getTime().getTime();
		return nowDate;
	}

	/**
	 * lastReceivedTime is forced stale before the socket is closed so the monitor cannot judge the
	 * link alive. Closing the socket makes the listener's blocking read throw, which ends that
	 * thread.
	 */
	public void closeConnection() {
		setLastReceivedTime(Long.MAX_VALUE);
		setConnectionStatus(ConstantsCode.CONNECTION_STATUS.CLOSED);

		if (socket != null && !socket.isClosed()) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing unless host is non-empty and port is positive. Any failure while opening the
	 * socket falls into the reLogin path below.
	 */
	private void connectService(String host, int port) {
		if (!host.equals("") && port > 0) {
			try {
				// Drops any previous socket first, so at most one listener thread stays attached
				// to a live socket.
				closeConnection();

				// Blocks until the TCP connect succeeds or throws.
				socket = new Socket(host, port);
				socket.setTcpNoDelay(true);
				socket.setKeepAlive(true);
				socket.setTrafficClass(0x14);
				socket.setPerformancePreferences(3, 2, 1);
				// Status and a fresh lastReceivedTime are set before the listener starts, so the
				// next checkConnection does not treat the new socket as silent.
				setConnectionStatus(ConstantsCode.CONNECTION_STATUS.CONNECTED);
				setLastReceivedTime(System.currentTimeMillis());
				Thread thread = new Thread(this);
				thread.start();
			} catch (Exception ex) {
				try {
					// Fallback path: logs in again over REST with the stored deviceCode and
					// security to ask whether the server's TCP address has changed.
					String baseUrl = getString(R.string.rest_baseurl);

					Map<String, String> params = new HashMap<String, String>();
					params.put("deviceCode", getStringUserInfoByKey("deviceCode"));
					params.put("securityKey", getStringUserInfoByKey("security"));
					params.put("appKey", getString(R.string.appKey));

					String response = HttpClientUtil.get(baseUrl + "auth/login/reLogin", params, 3000);

					if (response != null) {
						System.out.println(response);
						Map<String, Object> map = JsonUtils.jsonToMap(response);
						// An "id" of "1" means the login was accepted. A missing or non-string
						// value throws and is swallowed by the outer catch.
						if (((String) map.get("id")).equals("1")) {
							String tcp = (String) map.get("tcp");
							String rest = (String) map.get("rest");

							SharedPreferences userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);

							// Retries only when the server returns a different "tcp" address. If
							// the address is unchanged, the status stays CLOSED until the monitor
							// tries again.
							if (!tcp.equals(userinfo.getString("tcp", ""))) {
								SharedPreferences.Editor editor = userinfo.edit();
								editor.putString("tcp", tcp);
								editor.putString("rest", rest);
								editor.commit();

								// Expects "host:port", e.g. "host:9000" gives host "host" and port
								// 9000.
								String tcpHost = tcp.split(":")[0];
								int tcpPort = Integer.parseInt(tcp.split(":")[1]);
								socket = new Socket(tcpHost, tcpPort);
								socket.setTcpNoDelay(true);
								socket.setKeepAlive(true);
								socket.setTrafficClass(0x14);
								socket.setPerformancePreferences(3, 2, 1);
								setConnectionStatus(ConstantsCode.CONNECTION_STATUS.CONNECTED);
								setLastReceivedTime(System.currentTimeMillis());
								Thread thread = new Thread(this);
								thread.start();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends the single byte 127 (0x7f), the same byte run() consumes as a one-byte heartbeat. A
	 * write failure forces lastReceivedTime stale so the next checkConnection marks the link
	 * CLOSED.
	 */
	public void sendHeartBeat() {
		if (getConnectionStatus() != ConstantsCode.CONNECTION_STATUS.CLOSED) {
			try {
				byte[] b = { 127 };

				OutputStream os = socket.getOutputStream();
				os.write(b);
				os.flush();
			} catch (Exception ex) {
				setLastReceivedTime(Long.MAX_VALUE);
			}
		}
	}

	/**
	 * Reads the stored "tcp" value as "host:port". An empty value means no login has stored an
	 * address yet, and nothing is done.
	 */
	public void reConnection() {
		String tcp = getStringUserInfoByKey("tcp");
		if (!tcp.equals("")) {
			String host = tcp.split(":")[0];
			int port = Integer.parseInt(tcp.split(":")[1]);
			reConnection(host, port, getStringUserInfoByKey("deviceCode"), getStringUserInfoByKey("security"));
		}
	}

	public void reConnection(String host, int port) {
		reConnection(host, port, getStringUserInfoByKey("deviceCode"), getStringUserInfoByKey("security"));
	}

	/**
	 * After a successful connect, asks for the account's pending message list right away,
	 * bypassing the throttle. The reply is merged by callBack's AccountMQListCommand branch.
	 */
	public void reConnection(String host, int port, String deviceCode, String security) {
		saveLog("connect server");

		connectService(host, port);

		if (getConnectionStatus() == ConstantsCode.CONNECTION_STATUS.CONNECTED) {
			// 请求消息队列
			AccountMQListCommand cmd = new AccountMQListCommand();
			cmd.set_className(AccountMQListCommand.class.getSimpleName());
			cmd.setDeviceCode(deviceCode);
			cmd.setAppKey(appKey);
			cmd.setSecurity(security);

			sendMessage(host, port, cmd, false);
		}
	}

	/**
	 * Prints the message and appends a timestamped line to log.json; onStartCommand deletes that
	 * file when the monitor first starts.
	 */
	private void saveLog(String message) {
		System.out.println(message);
		FileService.saveFile(this, "log.json", formatTime(System.currentTimeMillis()) + ": " + message + "\n",
				MODE_APPEND);
	}

	/**
	 * Public entry point with the 500 ms duplicate throttle enabled.
	 */
	public void sendMessage(String host, int port, DeviceInfo data) {
		sendMessage(host, port, data, true);
	}

	/**
	 * Throttle example: a KeyControlCommand at 1000 ms passes, the same class at 1300 ms is
	 * dropped without updating sendTime, and a third at 1600 ms passes because 600 ≥ 500. The
	 * routing below is checked in order: LAN HTTP for three command classes, then the socket, then
	 * failure broadcasts.
	 */
	private void sendMessage(String host, int port, DeviceInfo data, boolean checkSendInteval) {
		if (checkSendInteval) {
			synchronized (sendLock) {
				long now = System.currentTimeMillis();
				if (data.get_className().equals(sendCommand) && ((now - sendTime) < 500))
					return;
				sendCommand = data.get_className();
				sendTime = now;
			}
		}

		String localUrl = getStringUserInfoByKey("masterDeviceHost");

		// LAN route for the device list. It needs a stored masterDeviceHost, a positive LAN probe
		// and a master device code on the command.
		if (!localUrl.equals("") && isInnerNet() && data.get_className().equals(FindZKListCommand.class.getSimpleName())
				&& data.getMasterDeviceCode() != null && !data.getMasterDeviceCode().equals("")) {

			String url = "http://" + localUrl + "/gatewaycfg";
			FindZKListCommand command = (FindZKListCommand) data;
			Map<String, String> params = null;
			// The stored hash travels as the "hashCode" query parameter only when one is set.
			if (command.getHashCode() != null) {
				params = new HashMap<String, String>();
				params.put("hashCode", command.getHashCode().toString());
			}
			String content = HttpClientUtil.get(url, params);
			DeviceComponent dc = JsonUtils.jsonToObject(content, DeviceComponent.class);

			List<DeviceComponent> zkList = new ArrayList<DeviceComponent>();
			// An empty or unparseable reply yields resultId -100 and an empty list. callBack then
			// leaves the stored data alone but still rebroadcasts.
			if (dc == null) {
				command.setResultId(-100);
			} else {
				zkList.add(dc);
				command.setHashCode(dc.getHashCode());
			}

			command.setZkList(zkList);

			// The local reply is repackaged in the same command shape the server uses, so callBack
			// handles both alike, synchronously on the calling thread.
			String json = JsonUtils.objectToJson(command);

			callBack(json, data.get_className());

		} else if (!localUrl.equals("") && isInnerNet()
				&& data.get_className().equals(FindDeviceSceneCommand.class.getSimpleName())) {
			String url = "http://" + localUrl + "/scenecfg";
			FindDeviceSceneCommand command = (FindDeviceSceneCommand) data;
			Map<String, String> params = null;
			if (command.getHashCode() != null) {
				params = new HashMap<String, String>();
				params.put("hashCode", command.getHashCode().toString());
			}
			String content = HttpClientUtil.get(url, params);

			// Same pattern for scenes. A null parse sets resultId -100; otherwise the scenes and
			// hash are copied into the command.
			DeviceScene ds = JsonUtils.jsonToObject(content, DeviceScene.class);
			if (ds == null) {
				command.setResultId(-100);
			} else {
				command.setScenes(ds.getScenes());
				command.setHashCode(ds.getHashCode());
			}

			String json = JsonUtils.objectToJson(command);

			callBack(json, data.get_className());
		} else if (!localUrl.equals("") && isInnerNet() && data.get_className().equals(KeyControlCommand.class.getSimpleName())) {
			String url = "http://" + localUrl + "/executor";
			String command = JsonUtils.objectToJson(data);
			
			// The executor's reply is handled as DeviceFingerExcuteCommand, so a local key press
			// updates child device states in zklist.json. A null reply produces no callback or
			// broadcast.
			String json = HttpClientUtil.post(url, command);
			if(json != null) {
				callBack(json, DeviceFingerExcuteCommand.class.getSimpleName());
			}
		} else if (getConnectionStatus() == ConstantsCode.CONNECTION_STATUS.CONNECTED) {
			sendMessageByOuterNet(data);
		} else {
			// While offline, the list and message-queue requests fail quietly, except the device
			// list, which broadcasts "ConnectFail". Every other command broadcasts
			// "OperationFailed" with its class name.
			if (data.get_className().equals(FindZKListCommand.class.getSimpleName())
					|| data.get_className().equals(FindDeviceSceneCommand.class.getSimpleName())
					|| data.get_className().equals(AccountMQListCommand.class.getSimpleName())) {
				if (data.get_className().equals(FindZKListCommand.class.getSimpleName())) {
					Intent intent = new Intent("ConnectFail");
					intent.putExtra("className", data.get_className());
					sendBroadcast(intent);
				}
			} else {
				Intent intent = new Intent("OperationFailed");
				intent.putExtra("className", data.get_className());
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Frames the command as a DataPackage of type 0x7e, addressed by Md5_16 of deviceCode plus
	 * appKey. String concatenation appends the byte 0x01 as the text "1". An IOException forces
	 * lastReceivedTime stale.
	 */
	private void sendMessageByOuterNet(DeviceInfo data) {
		if (getConnectionStatus() != ConstantsCode.CONNECTION_STATUS.CLOSED) {
			DataType type = new DataType(0x7e);
			String json = JsonUtils.objectToJson(data);
			String commandAppKey = (data.getAppKey() == null ? "" : data.getAppKey());
			DataPackage d = new DataPackage(type, new DeviceCode(Md5Util.Md5_16(data.getDeviceCode() + commandAppKey) + (byte) 0x01), new Data(json));
			byte[] b;
			try {
				b = d.getBytes();

				OutputStream os = socket.getOutputStream();
				os.write(b);
				os.flush();
			} catch (IOException e) {
				setLastReceivedTime(Long.MAX_VALUE);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The pause flag persists across restarts through the "stopMonitor" preference.
		stopMonitor = getSharedPreferences("userinfo", MODE_PRIVATE).getBoolean("stopMonitor", true);

		if (monitor == null) {
			monitor = new MonitorThread();
		}

		// The monitor thread is created once and started only while it is not alive, so repeated
		// start commands do not spawn extra monitors.
		if (!monitor.isAlive()) {
			monitor.start();
			FileService.deleteFile(this, "log.json");

			saveLog("monitor start: " + stopMonitor);
		}
		// START_STICKY asks the system to recreate the service after killing it.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		saveLog("onDestroy");

		if (monitor != null) {
			// Interrupting makes the monitor's sleep throw, and its run() then returns.
			monitor.interrupt();
		}
		closeConnection();

		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		saveLog("onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * The loop runs until interrupted. host and port stay "" and 0 and are passed through to
	 * sendMessage.
	 */
	class MonitorThread extends Thread {
		public void run() {
			int ticks = 0;
			String host = "";
			int port = 0;

			while (true) {
				// While paused, ticks resets so the schedule restarts from the beginning when
				// monitoring resumes.
				if (stopMonitor) {
					ticks = 0;

					try {
						Thread.sleep(MONITOR_INTERVAL);
						continue;
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}

				checkConnection();

				long last = System.currentTimeMillis();

				// Foreground cadence: reconnect immediately whenever the link is closed. Every
				// second tick, about 10 s, probe the LAN, refresh lists, run the daily version
				// check and send a LAN heartbeat.
				if (isTopActivity(SocketService.this)) {// 前台可见
					if (getConnectionStatus() == ConstantsCode.CONNECTION_STATUS.CLOSED) {
						reConnection();
					}

					ticks++;
					if (ticks >= 2) {
						// Returns the stored master code whatever the probe result. An empty value
						// means no master device is selected, so list requests are skipped.
						String masterDeviceCode = checkLocalUrl();

						if (!masterDeviceCode.equals("")) {
							// 请求子机列表
							FindZKListCommand zk = new FindZKListCommand();
							zk.set_className(FindZKListCommand.class.getSimpleName());
							zk.setDeviceCode(getStringUserInfoByKey("deviceCode"));
							zk.setAppKey(appKey);
							zk.setSecurity(getStringUserInfoByKey("security"));
							zk.setMasterDeviceCode(masterDeviceCode);
							zk.setHashCode(getLongUserInfoByKey("zkHashCode"));

							sendMessage(host, port, zk, false);

							// 请求情景模式列表
							FindDeviceSceneCommand sn = new FindDeviceSceneCommand();
							sn.set_className(FindDeviceSceneCommand.class.getSimpleName());
							sn.setDeviceCode(getStringUserInfoByKey("deviceCode"));
							sn.setAppKey(appKey);
							sn.setSecurity(getStringUserInfoByKey("security"));
							sn.setMasterDeviceCode(masterDeviceCode);
							sn.setHashCode(getLongUserInfoByKey("qjHashCode"));

							sendMessage(host, port, sn, false);
						}

						// 请求版本升级
						long checkDate = getLongUserInfoByKey("checkDate");
						long nowDate = getNowDate();

						// "checkDate" is saved before sending, so a failed request is not retried
						// until the next day.
						if (nowDate > checkDate && topActivityName.equals(".activities.MainActivity")) {
							SharedPreferences sp = getSharedPreferences("userinfo", MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putLong("checkDate", nowDate);
							editor.commit();

							VersionUpgradeCommand up = new VersionUpgradeCommand();
							up.set_className(VersionUpgradeCommand.class.getSimpleName());
							up.setAppKey(appKey);
							up.setSecurity(getStringUserInfoByKey("security"));
							up.setDeviceCode(getStringUserInfoByKey("deviceCode"));

							up.setCurVersion(getVersionCode());

							sendMessage(host, port, up, false);
						}

						// In the foreground the socket heartbeat is sent only while the LAN probe
						// succeeds.
						if (isInnerNet()) {
							sendHeartBeat();
						}

						ticks = 0;
					}
				} else {
					// Background cadence over four ticks, about 20 s: tick 1 sends a heartbeat if
					// silent for over 5 s, tick 3 probes the LAN, and tick 4 reconnects if closed,
					// sends a heartbeat and restarts the cycle.
					ticks++;

					// Adds 2500 ms per 5000 ms tick, so apparent silence grows about half as fast
					// in the background. For example, 40 s without data reads as a 20 s gap, still
					// under checkConnection's 30-second limit.
					setLastReceivedTime(getLastReceivedTime() + (MONITOR_INTERVAL - 2500));
					if (ticks == 1
							&& Math.abs(System.currentTimeMillis() - getLastReceivedTime()) > MONITOR_INTERVAL) {
						sendHeartBeat();
					} else if (ticks == 3) {
						checkLocalUrl();
					} else if (ticks >= 4) {
						if (getConnectionStatus() == ConstantsCode.CONNECTION_STATUS.CLOSED) {
							reConnection();
						}

						sendHeartBeat();
						ticks = 0;
					}
				}

				// Subtracts the tick's own work time. A tick that took 1200 ms sleeps 3800 ms, and
				// a long tick still sleeps at least 100 ms.
				long sleepTime = MONITOR_INTERVAL - (System.currentTimeMillis() - last);
				if (sleepTime < 100) {
					sleepTime = 100;
				}
				try {
					// 休眠
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
		}
	}

	/**
	 * A missing, closed or unconnected socket means CLOSED. Otherwise the link counts as CONNECTED
	 * until lastReceivedTime is over 30 whole seconds old.
	 */
	public void checkConnection() {
		if (socket == null || socket.isClosed() || !socket.isConnected()) {
			setConnectionStatus(ConstantsCode.CONNECTION_STATUS.CLOSED);
		} else {
			if (getLastReceivedTime() == 0) {
				setConnectionStatus(ConstantsCode.CONNECTION_STATUS.CONNECTED);
			} else {
				// 超过30秒未收到数据视为断开
				if (Math.abs(System.currentTimeMillis() - getLastReceivedTime()) / 1000 > 30) {
					setConnectionStatus(ConstantsCode.CONNECTION_STATUS.CLOSED);
				} else {
					setConnectionStatus(ConstantsCode.CONNECTION_STATUS.CONNECTED);
				}
			}
		}
	}

	/**
	 * Listener thread body. Bytes accumulate in totalList, and complete packages are cut from its
	 * front. A package starts with 0x7e, then a 4-byte little-endian total length, with the JSON
	 * body at offset 22 and 16 trailing bytes. A lone 0x7f is a heartbeat.
	 */
	@Override
	public void run() {
		System.out.println("start listen........");
		try {
			InputStream is = socket.getInputStream();

			byte[] b = new byte[10 * 5120];
			byte[] totalList = new byte[10 * 5120];
			int curPos = 0;
			int len;
			// Each read is capped at the free space left in totalList, so the accumulator never
			// overflows. The loop ends on end-of-stream or when closeConnection makes the read
			// throw.
			while ((len = is.read(b, 0, totalList.length - curPos)) != -1) {
				if (len > 0) {
					// Any received bytes count as liveness for checkConnection.
					setLastReceivedTime(System.currentTimeMillis());

					System.arraycopy(b, 0, totalList, curPos, len);
					curPos += len;

					while (true) {
						// At least 5 bytes are needed to read the marker and the length. With
						// fewer, the final else breaks and waits for more data.
						if (totalList[0] == (byte) 0x7e && curPos >= 5) {
							byte[] lb = new byte[4];
							System.arraycopy(totalList, 1, lb, 0, lb.length);
							int package_len = packageLength(lb);

							if (curPos >= package_len) {
								byte[] completePack = new byte[package_len];
								System.arraycopy(totalList, 0, completePack, 0, completePack.length);

								int error = -1;
								// When more bytes follow a complete package and the next byte is
								// not 0x7e, 0x7f or 0x00, the package is taken as truncated. The
								// code then looks inside it for the next marker.
								if (curPos != package_len && !(totalList[package_len] == (byte) 0x7e
										|| totalList[package_len] == (byte) 0x7f || totalList[package_len] == (byte) 0x00)) {
									for (int i = 1; i < completePack.length; i++) {
										if (completePack[i] == (byte) 0x7e || completePack[i] == (byte) 0x7f) {
											error = i;
											break;
										}
									}
								}

								// The bytes before the found marker are discarded as a partial
								// front half, and parsing resynchronises at that marker.
								if (error != -1) {
									// 前半包
									package_len = error;
								} else {
									// The body spans package_len minus 38 bytes from offset 22. A
									// 100-byte package yields a 62-byte JSON body, decoded with
									// the platform default charset.
									byte[] vb = new byte[package_len - 38];
									System.arraycopy(totalList, 22, vb, 0, package_len - 38);
									String json = new String(vb);

									Map<String, Object> map = JsonUtils.jsonToMap(json);
									String className = (String) map.get("_className");

									callBack(json, className);

									count++;
									long nowTime = System.currentTimeMillis();
									if (nowTime - lastTime >= 10 * 60 * 1000) {
										lastTime = nowTime;
										saveLog(String.valueOf(count));

										count = 0;
									}
								}
								// Shifts the remaining bytes to the front and zeroes the vacated
								// tail, so stale bytes are not mistaken for markers.
								System.arraycopy(totalList, package_len, totalList, 0, curPos - package_len);
								Arrays.fill(totalList, curPos - package_len, curPos, (byte) 0x00);
								curPos -= package_len;
							} else if (package_len > b.length || package_len > totalList.length) {
								// 包过长
								totalList[0] = (byte) 0xff;
							} else {
								break;
							}
						} else if (totalList[0] == (byte) 0x7f) {
							// A heartbeat is one byte long and is dropped, but it still counts
							// toward the ten-minute tally.
							int package_len = 1;
							System.arraycopy(totalList, package_len, totalList, 0, curPos - package_len);
							Arrays.fill(totalList, curPos - package_len, curPos, (byte) 0x00);
							curPos -= package_len;

							count++;
							long nowTime = System.currentTimeMillis();
							if (nowTime - lastTime >= 10 * 60 * 1000) {
								lastTime = nowTime;
								saveLog(String.valueOf(count));

								count = 0;
							}
						} else if (curPos == 0) {
							break;
						} else {
							// Any byte that is neither marker is garbage at the front; it is
							// dropped and the rest shifted left by one.
							if (totalList[0] != (byte) 0x7e && totalList[0] != (byte) 0x7f) {
								System.arraycopy(totalList, 1, totalList, 0, curPos);
								--curPos;
								totalList[curPos] = (byte) 0x00;
							} else {
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("end listen........");
	}

	/**
	 * Decodes a little-endian length: byte i is shifted left by i*8. {0x64,0,0,0} gives 100 and
	 * {0,0x01,0,0} gives 256. Masking with 0xff keeps bytes 0x80 to 0xff as 128 to 255 rather than
	 * negative.
	 */
	private int packageLength(byte[] b) {
		int num = 0;
		for (int i = b.length - 1; i >= 0; i--) {
			int j = b[i] < 0 ? b[i] & 0xff : b[i];
			num += j << (i * 8);
		}

		return num;
	}

	/**
	 * Needs an integer "resultId" in the JSON. The values -1000, -2000 and -3000 broadcast
	 * "LogOut" only. Any other result is processed by className and then rebroadcast, failing
	 * results included.
	 */
	private void callBack(String json, String className) {
		Map<String, Object> map = JsonUtils.jsonToMap(json);
		int resultId = (Integer) map.get("resultId");

		if (resultId == -1000 || resultId == -2000 || resultId == -3000) {
			Intent intent = new Intent("LogOut");
			sendBroadcast(intent);
		} else {
			// 处理数据
			if (className.equals(FindZKListCommand.class.getSimpleName())) {
				FindZKListCommand command = JsonUtils.jsonToObject(json, FindZKListCommand.class);

				// A reply without a master code is the full device list from the server. Each _id
				// loses the trailing appKey length, 4 characters for "A001", so "XYZ1A001" becomes
				// "XYZ1".
				if (command.getMasterDeviceCode() == null || command.getMasterDeviceCode().equals("")) {
					List<DeviceComponent> dcs = command.getZkList();

					String masterDeviceCode = getStringUserInfoByKey("masterDeviceCode");

					boolean matched = false;
					for (DeviceComponent obj : dcs) {
						obj.set_id(obj.get_id().substring(0, obj.get_id().length() - appKey.length()));

						if (obj.get_id().equals(masterDeviceCode)) {
							matched = true;
						}
					}

					// If the stored master device is gone from the list, the first entry becomes
					// the master. If the list is empty, all master keys are removed.
					if (!matched) {
						SharedPreferences.Editor editor = getSharedPreferences("userinfo", MODE_PRIVATE).edit();

						if (dcs.size() > 0) {
							editor.putLong("zkHashCode", dcs.get(0).getHashCode());

							editor.putString("masterDeviceCode", dcs.get(0).get_id());
							editor.putString("masterDeviceName", dcs.get(0).getName());
							editor.putString("masterDeviceHost", dcs.get(0).getLocalIp() + ":"
									+ dcs.get(0).getLocalPort());

						} else {
							editor.remove("zkHashCode");
							editor.remove("masterDeviceCode");
							editor.remove("masterDeviceName");
							editor.remove("masterDeviceHost");
						}

						editor.commit();
					}

					FileService.saveFile(this, "zklist.json", JsonUtils.objectToJson(dcs), MODE_PRIVATE);

				} else if (command.getResultId() == 1 && command.getZkList().size() > 0) {
					String masterDeviceCode = getStringUserInfoByKey("masterDeviceCode");

					DeviceComponent dc = command.getZkList().get(0);
					dc.set_id(dc.get_id().substring(0, dc.get_id().length() - appKey.length()));

					String origContent = FileService.loadFile(this, "zklist.json");
					List<DeviceComponent> dcs = JsonUtils.jsonToList(origContent, DeviceComponent.class);

					boolean matched = false;
					for (int i = 0; i < dcs.size(); i++) {
						if (dcs.get(i).get_id().equals(command.getMasterDeviceCode())) {
							if (dc.getStatus() == null) {
								dc.setName(dcs.get(i).getName());
								dc.setStatus("在线");
							}

							dcs.remove(i);
							dcs.add(i, dc);

							matched = true;
							break;
						}
					}

					if (!matched) {
						dcs.add(dc);
					}

					// Hash and host are refreshed only when the reply concerns the selected master
					// device.
					if (command.getMasterDeviceCode().equals(masterDeviceCode)) {
						SharedPreferences.Editor editor = getSharedPreferences("userinfo", MODE_PRIVATE).edit();
						editor.putLong("zkHashCode", command.getHashCode());
						editor.putString("masterDeviceHost", dc.getLocalIp() + ":" + dc.getLocalPort());
						editor.commit();
					}

					FileService.saveFile(this, "zklist.json", JsonUtils.objectToJson(dcs), MODE_PRIVATE);
				} else if (command.getResultId() == -1) {
					String origContent = FileService.loadFile(this, "zklist.json");
					List<DeviceComponent> dcs = JsonUtils.jsonToList(origContent, DeviceComponent.class);

					for (int i = 0; i < dcs.size(); i++) {
						if (dcs.get(i).get_id().equals(command.getMasterDeviceCode())) {
							dcs.remove(i);
							break;
						}
					}

					SharedPreferences.Editor editor = getSharedPreferences("userinfo", MODE_PRIVATE).edit();

					if (dcs.size() > 0) {
						editor.putLong("zkHashCode", dcs.get(0).getHashCode());

						editor.putString("masterDeviceCode", dcs.get(0).get_id());
						editor.putString("masterDeviceName", dcs.get(0).getName());
						editor.putString("masterDeviceHost", dcs.get(0).getLocalIp() + ":"
								+ dcs.get(0).getLocalPort());

						// 请求情景模式列表
						FindDeviceSceneCommand sn = new FindDeviceSceneCommand();
						sn.set_className(FindDeviceSceneCommand.class.getSimpleName());
						sn.setDeviceCode(getStringUserInfoByKey("deviceCode"));
						sn.setAppKey(appKey);
						sn.setSecurity(getStringUserInfoByKey("security"));
						sn.setMasterDeviceCode(dcs.get(0).get_id());

						sendMessage(null, -1, sn, false);
					} else {
						editor.remove("zkHashCode");
						editor.remove("masterDeviceCode");
						editor.remove("masterDeviceName");
						editor.remove("masterDeviceHost");
					}

					editor.commit();

					FileService.saveFile(this, "zklist.json", JsonUtils.objectToJson(dcs), MODE_PRIVATE);
				}
			} else if (className.equals(MessageQueueCommand.class.getSimpleName())) {
				MessageQueueCommand command = JsonUtils.jsonToObject(json, MessageQueueCommand.class);

				MessageQueue messageQueue = command.getMq();
				// The mac field is set to "0" on arrival. List trimming removes only entries whose
				// mac is "1".
				messageQueue.setMac("0");

				String content;
				String mqFileName = mqListFileName(command.getDeviceCode());

				if (FileService.fileExists(this, mqFileName)) {
					String origContent = FileService.loadFile(this, mqFileName);
					List<MessageQueue> origMqList = JsonUtils.jsonToList(origContent, MessageQueue.class);
					origMqList.add(messageQueue);

					boolean hasReaded = true;
					// Trims toward 50 by removing the first entry with mac "1", one per pass. With
					// 52 entries and only one such entry, 51 remain, because the loop stops when
					// no "1" is found.
					while (hasReaded && origMqList.size() > 50) {
						hasReaded = false;
						for (MessageQueue mq : origMqList) {
							if (mq.getMac().equals("1")) {
								origMqList.remove(mq);
								hasReaded = true;
								break;
							}
						}
					}

					content = JsonUtils.objectToJson(origMqList);
				} else {
					List<MessageQueue> mqList = new ArrayList<MessageQueue>();
					mqList.add(messageQueue);
					content = JsonUtils.objectToJson(mqList);
				}

				FileService.saveFile(this, mqFileName, content, MODE_PRIVATE);

				SharedPreferences userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);
				boolean isSound = userinfo.getBoolean("sound", true);
				boolean isVibrate = userinfo.getBoolean("shock", true);

				// Posts a notification when the app is not in front; otherwise it plays the sound
				// and vibration directly. Both default to on.
				if (!isTopActivity(this)) {
					sendNotification(messageQueue, isSound, isVibrate);
				} else {
					musicPlay(isSound, isVibrate);
				}

			} else if (className.equals(AccountMQListCommand.class.getSimpleName())) {
				AccountMQListCommand command = JsonUtils.jsonToObject(json, AccountMQListCommand.class);

				List<MessageQueue> mqList = command.getMqs();

				// The same marking and trimming as a single push, applied to the whole pending
				// list, with no notification.
				for (MessageQueue mq : mqList) {
					mq.setMac("0");
				}

				String content;
				String mqFileName = mqListFileName(command.getDeviceCode());
				if (FileService.fileExists(this, mqFileName)) {
					String origContent = FileService.loadFile(this, mqFileName);
					List<MessageQueue> origMqList = JsonUtils.jsonToList(origContent, MessageQueue.class);
					origMqList.addAll(mqList);

					boolean hasReaded = true;
					while (hasReaded && origMqList.size() > 50) {
						hasReaded = false;
						for (MessageQueue mq : origMqList) {
							if (mq.getMac().equals("1")) {
								origMqList.remove(mq);
								hasReaded = true;
								break;
							}
						}
					}

					content = JsonUtils.objectToJson(origMqList);
				} else {
					content = JsonUtils.objectToJson(mqList);
				}

				FileService.saveFile(this, mqFileName, content, MODE_PRIVATE);
			} else if (className.equals(DeviceFingerExcuteCommand.class.getSimpleName())) {
				DeviceFingerExcuteCommand command = JsonUtils.jsonToObject(json, DeviceFingerExcuteCommand.class);

				// Copies state and status onto every child device with a matching code in the
				// master's zones. zklist.json is rewritten even when the master is not found.
				if (command.getResultId() == 1) {
					List<ChildDeviceStatus> devices = command.getChildDeviceStatuses();

					String origContent = FileService.loadFile(this, "zklist.json");
					List<DeviceComponent> dcs = JsonUtils.jsonToList(origContent, DeviceComponent.class);

					DeviceComponent dc = getDeviceComponentById(dcs, command.getMasterDeviceCode());
					if (dc != null) {
						for (Zone zone : dc.getZones()) {
							for (ChildDevice cd : zone.getDevices()) {
								for (ChildDeviceStatus device : devices) {
									if (cd.getCode().equals(device.getCode())) {
										cd.setState(device.getState());
										cd.setStatus(device.getStatus());
									}
								}
							}
						}
					}

					String content = JsonUtils.objectToJson(dcs);
					FileService.saveFile(this, "zklist.json", content, MODE_PRIVATE);
				}
			} else if (className.equals(FindDeviceSceneCommand.class.getSimpleName())) {
				FindDeviceSceneCommand command = JsonUtils.jsonToObject(json, FindDeviceSceneCommand.class);
				if (command.getResultId() == 1) {
					SharedPreferences userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);

					// Scenes and their hash are stored only for the currently selected master
					// device, so replies about other devices are broadcast but not saved.
					if (command.getMasterDeviceCode().equals(userinfo.getString("masterDeviceCode", ""))) {
						SharedPreferences.Editor editor = userinfo.edit();
						editor.putLong("qjHashCode", command.getHashCode());
						editor.commit();

						String content = JsonUtils.objectToJson(command.getScenes());
						FileService.saveFile(this, "qjlist.json", content, MODE_PRIVATE);
					}
				}
			} else if (className.equals(DeviceChangeNameCommand.class.getSimpleName())) {
				DeviceChangeNameCommand command = JsonUtils.jsonToObject(json, DeviceChangeNameCommand.class);
				if (command.getResultId() == 1) {
					String origContent = FileService.loadFile(this, "zklist.json");
					List<DeviceComponent> zkList = JsonUtils.jsonToList(origContent, DeviceComponent.class);

					// Renames the first component whose _id matches the command's master device
					// code.
					for (DeviceComponent dc : zkList) {
						if (dc.get_id().equals(command.getMasterDeviceCode())) {
							dc.setName(command.getName());
							break;
						}
					}

					String content = JsonUtils.objectToJson(zkList);
					FileService.saveFile(this, "zklist.json", content, MODE_PRIVATE);
				}
			}

			// Every non-logout response reaches receivers under its class name, with the raw JSON
			// in the COMMAND extra.
			Intent intent = new Intent(className);
			intent.putExtra(COMMAND, json);
			sendBroadcast(intent);
		}
	}

	/**
	 * Returns false when the screen is off. Otherwise it checks whether the top task's activity
	 * belongs to this app's package, recording its short name as a side effect, e.g.
	 * ".activities.MainActivity".
	 */
	private boolean isTopActivity(Service service) {
		boolean isTopActivity = false;
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (!pm.isScreenOn()) {
			topActivityName = "";
		} else {
			String packageName = "com.ixtatra.smarthome";
			ActivityManager am = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (tasks.size() == 0) {
				topActivityName = "";
			} else {
				ComponentName cn = tasks.get(0).topActivity;
				topActivityName = cn.getShortClassName();
				if (packageName.equals(cn.getPackageName())) {
					isTopActivity = true;
				}
			}
		}

		return isTopActivity;
	}

	/**
	 * Plays the default notification sound only when the notification stream volume is non-zero.
	 * The player is released on completion, or at once when the volume is zero.
	 */
	private void musicPlay(boolean isSound, boolean isVibrate) {
		if (isSound) {
			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			MediaPlayer mMediaPlayer = new MediaPlayer();
			try {
				mMediaPlayer.setDataSource(this, alert);

				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

				if (volume != 0) {
					// 设置播放类型
					mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
					mMediaPlayer.setLooping(false);
					mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					mMediaPlayer.prepare();
					mMediaPlayer.start();
				} else {
					mMediaPlayer.release();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (isVibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			// The first value is a delay, so this waits 500 ms, vibrates 500 ms, waits 500 ms and
			// vibrates 500 ms. Index -1 means no repeat.
			long[] pattern = { 500, 500, 500, 500 }; // 停止 开启 停止 开启
			vibrator.vibrate(pattern, -1);
		}
	}

	private void sendNotification(MessageQueue messageQueue, boolean isSound, boolean isVibrate) {
		// 后台显示
		// 定义NotificationManager
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager notificationManager = (NotificationManager) getSystemService(ns);

		// 定义Notification的各种属性
		int icon;
		Notification notification;

		// 设置当显示notification时title上面的显示文字
		CharSequence tickerText;
		Intent notificationIntent;

		// Type "AL" opens WarnMessageActivity and "CF" opens CheckMessageActivity, each with its
		// own icon. Every other type opens NormalMessageActivity.
		if (messageQueue.getType().equals("AL")) {
			icon = R.drawable.news3;

			tickerText = APP_NAME;
			notification = new Notification(icon, tickerText, System.currentTimeMillis());
			notificationIntent = new Intent(SocketService.this, WarnMessageActivity.class);
		} else {
			if (messageQueue.getType().equals("CF")) {
				icon = R.drawable.news2;

				tickerText = APP_NAME;
				notification = new Notification(icon, tickerText, System.currentTimeMillis());
				notificationIntent = new Intent(SocketService.this, CheckMessageActivity.class);
			} else {
				icon = R.drawable.news1;

				tickerText = APP_NAME;
				notification = new Notification(icon, tickerText, System.currentTimeMillis());
				notificationIntent = new Intent(SocketService.this, NormalMessageActivity.class);
			}
		}

		// 传递消息内容
		notificationIntent.putExtra("id", messageQueue.getId());
		notificationIntent.putExtra("text", messageQueue.getText());
		notificationIntent.putExtra("time", formatTime(messageQueue.getCreateTime()));

		// 点击之后自动清除的通知
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// 设置声音
		if (isSound) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		// 设置震动
		if (isVibrate) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}

		// 设置notification的标题
		CharSequence contentTitle = APP_NAME;

		// 设置notification的正文
		CharSequence contentText = messageQueue.getText();

		// 设置实现一个Intent可以启动另一个Activity
		// PendingIntent类，它可以用于Notification和AlarmManager
		PendingIntent contentItent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(this, contentTitle, contentText, contentItent);

		// The fixed id 0 makes each new message replace the previous notification instead of
		// stacking.
		notificationManager.notify(0, notification);
	}

	/**
	 * Returns the first component whose _id equals id, or null when none matches.
	 */
	private DeviceComponent getDeviceComponentById(List<DeviceComponent> zkList, String id) {
		for (DeviceComponent component : zkList) {
			if (component.get_id().equals(id)) {
				return component;
			}
		}
		return null;
	}

	private String mqListFileName(String deviceCode) {
		// getName keeps only the last path segment, so a deviceCode "a/b" gives "b-mqlist.json".
		return new File(deviceCode + "-mqlist.json").getName();
	}

	private String getStringUserInfoByKey(String key) {
		// Missing keys read as "", which the callers test for to mean "not set".
		return getSharedPreferences("userinfo", MODE_PRIVATE).getString(key, "");
	}

	private Long getLongUserInfoByKey(String key) {
		// Missing keys read as 0.
		return getSharedPreferences("userinfo", MODE_PRIVATE).getLong(key, 0);
	}

	private String formatTime(long time) {
		// Uses the local time zone. A new formatter per call avoids sharing one between the
		// monitor and listener threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(time));
	}

	/**
	 * LAN mode is on only if GET /heartbeat on the stored host returns 200 and a body equal to the
	 * master code. Empty inputs, errors and mismatches turn it off. The input code is returned
	 * unchanged in every case.
	 */
	public String checkLocalUrl(String localUrl, String masterDeviceCode) {
		if (!masterDeviceCode.equals("") && !localUrl.equals("")) {
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);

			HttpGet httpGet = new HttpGet("http://" + localUrl + "/heartbeat");

			HttpResponse httpResponse;
			try {
				httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = httpResponse.getEntity();
					String uuid = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");

					if (uuid.equals(masterDeviceCode)) {
						setInnerNet(true);
					} else {
						setInnerNet(false);
					}
				} else {
					setInnerNet(false);
				}
			} catch (Exception e) {
				setInnerNet(false);
			} finally {
				// Each probe uses its own client, shut down here whatever the outcome.
				httpClient.getConnectionManager().shutdown();
			}
		} else {
			setInnerNet(false);
		}

		return masterDeviceCode;
	}

	public String checkLocalUrl() {
		String localUrl = getStringUserInfoByKey("masterDeviceHost");
		String masterDeviceCode = getStringUserInfoByKey("masterDeviceCode");

		return checkLocalUrl(localUrl, masterDeviceCode);
	}

	/**
	 * Reads the selected master device's status from zklist.json, or returns null when it is not
	 * listed.
	 */
	public String getStatusByCurrentController() {
		String masterDeviceCode = getStringUserInfoByKey("masterDeviceCode");
		String origContent = FileService.loadFile(this, "zklist.json");
		List<DeviceComponent> zkList = JsonUtils.jsonToList(origContent, DeviceComponent.class);

		for (DeviceComponent dc : zkList) {
			if (dc.get_id().equals(masterDeviceCode)) {
				return dc.getStatus();
			}
		}

		return null;
	}
}
