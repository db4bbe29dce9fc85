/*
 * Signs a user in, either by posting the typed mobile code and password to the REST login endpoint
 * or, when a security code and device code are already saved, by replaying the saved values as a
 * successful reply. Both paths end in loginHandler on the main thread. On success it opens a
 * socket to the returned tcp address and asks for the controller list. That reply arrives as a
 * broadcast, which picks a master device, requests its scenes, saves the session to the userinfo
 * preferences and opens MainActivity or SearchActivity. A loading dialog covers the screen from
 * the start of a login until a failure or the next screen.
 */
package com.ixtatra.smarthome.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.repository.command.FindDeviceSceneCommand;
import com.ixtatra.smarthome.repository.command.FindZKListCommand;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceComponent;
import com.ixtatra.smarthome.repository.util.ConstantsCode;
import com.ixtatra.smarthome.services.SocketService;
import com.ixtatra.smarthome.util.HttpClientUtil;
import com.ixtatra.smarthome.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LoginActivity extends BasicActivity {
	private Button login_button;
	private Button register_button;
	private Button forgetpassword_button;
	private EditText username_edittext;
	private EditText password_edittext;
	private String username = "";
	private String password = "";
	/**
	 * Session values come from the userinfo preferences or from the last login reply; they are
	 * written back to the preferences only once the controller list arrives.
	 */
	private String security = "";
	private String tcp = "";
	private String rest = "";
	private String deviceCode = "";
	private String screenName = "";
	/**
	 * Created in onCreate on the main thread, so the dialog show and hide tasks posted to it run
	 * on the UI thread, even when LoginThread posts them.
	 */
	private Handler loadingHandler;

	private LinearLayout loginLayout;
	private InputMethodManager manager; // 输入法管理器

	/**
	 * ShowLordingDialogThread builds a new instance for each login; the hide task and onPause
	 * dismiss whichever instance is current.
	 */
	private MyDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started rather than bound, so it outlives this activity; within this class only the Back
		// key handler stops it.
		Intent bindIntent = new Intent(this, SocketService.class);

		// 调运service服务
		startService(bindIntent);
		SharedPreferences ui = this.getSharedPreferences("userinfo", MODE_PRIVATE);
		security = ui.getString("security", "");
		deviceCode = ui.getString("deviceCode", "");
		tcp = ui.getString("tcp", "");
		rest = ui.getString("rest", "");
		screenName = ui.getString("screenName", "");
		Intent intent = this.getIntent();
		boolean netError = intent.getBooleanExtra("netError", false);

		// A network error clears only the in-memory security code, which stops the automatic login
		// at the end of onCreate; the saved preference is left as it is.
		if (netError) {
			security = "";
		}
		setContentView(R.layout.activity_login);

		boolean securityError = intent.getBooleanExtra(
				"securityError", false);
		// A security error takes precedence: when both extras are set, only the security message
		// is shown.
		if (securityError){
			Toast.makeText(this, "安全码异常，请重新登录！", Toast.LENGTH_SHORT).show();
		}else{
			if (netError){
				Toast.makeText(this, "当前网络不通，请检查网络！", Toast.LENGTH_SHORT).show();
			}
		}
		loadingHandler = new Handler();
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		loginLayout = (LinearLayout) findViewById(R.id.login_layout);
		// Touching the background moves focus to the layout and hides the soft keyboard; returning
		// false lets the touch continue to other handling.
		loginLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				loginLayout.setFocusable(true);
				loginLayout.setFocusableInTouchMode(true);
				loginLayout.requestFocus();
				manager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		login_button = (Button) findViewById(R.id.login_button);
		username_edittext = (EditText) findViewById(R.id.username_edittext);
		password_edittext = (EditText) findViewById(R.id.password_edittext);
		register_button = (Button) findViewById(R.id.register_button);
		forgetpassword_button = (Button) findViewById(R.id.forgetpassword_button);

		login_button.setOnClickListener(new LoginButtonListener());
		register_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(intent);
			}
		});
		forgetpassword_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,
						ForgetPasswordActivity.class);
				startActivity(intent);
			}
		});
		// An automatic login needs both a saved security code and a saved device code; if either
		// is empty the form waits for manual entry.
		if (!security.equals("") && !deviceCode.equals("")) {
			loadingHandler = new Handler();
			new LoginThread(true).start();
		}
	}

	public void onResume() {
		super.onResume();
		IntentFilter findZKListFilter = new IntentFilter(
				FindZKListCommand.class.getSimpleName());
		registerReceiver(findZKListReceiver, findZKListFilter);
		IntentFilter connectFailFilter = new IntentFilter(
				"ConnectFail");
		registerReceiver(connectFailReceiver, connectFailFilter);
	}

	public void onPause() {
		super.onPause();
		unregisterReceiver(findZKListReceiver);
		unregisterReceiver(connectFailReceiver);
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	class LoginButtonListener implements View.OnClickListener {
		public void onClick(View v) {
			username = username_edittext.getText().toString();

			SharedPreferences sharedPreferences = getSharedPreferences(
					"userinfo", MODE_PRIVATE);
			// The user name is saved at once, before the login outcome is known, so it stays
			// stored even when the login fails.
			sharedPreferences.edit().putString("username", username).commit();
			password = password_edittext.getText().toString();
			new LoginThread(false).start();
		}
	}

	/**
	 * Runs a login off the main thread and hands exactly one Message to loginHandler: obj holds
	 * the reply JSON, or arg1 is -1 when building or fetching the reply threw.
	 */
	private class LoginThread extends Thread {
		private boolean hasSecurity = false;

		public LoginThread(boolean hasSecurity) {
			this.hasSecurity = hasSecurity;
		}

		public void run() {
			// The show task runs on the main thread through loadingHandler, so the dialog appears
			// while this thread waits on the network.
			loadingHandler.post(new ShowLordingDialogThread());
			if (hasSecurity) {
				try {
					// 使用已保存的登录信息构造登录结果
					JSONObject resJson = new JSONObject();
					resJson.put("id", "1");
					resJson.put("security", security);
					resJson.put("tcp", tcp);
					resJson.put("screenName", screenName);
					resJson.put("deviceCode", deviceCode);
					resJson.put("rest", rest);
					resJson.put("describe", "");

					Message msg = loginHandler.obtainMessage();
					msg.obj = resJson;
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = loginHandler.obtainMessage();
					msg.arg1 = -1;
					msg.sendToTarget();
				}
			} else {
				String baseUrl = getString(R.string.rest_baseurl);
				Map<String, String> params = new HashMap<String, String>();
				params.put("mobileCode", username);
				params.put("pwd", password);
				params.put("phoneType", "android");
				params.put("appKey", getString(R.string.appKey));
				try {
					// POST baseUrl + "auth/login" with mobileCode, pwd, phoneType and appKey.
					String response = HttpClientUtil.post(baseUrl
							+ "auth/login", params);

					JSONTokener jsonParser = new JSONTokener(response);
					// The result of nextValue is cast to JSONObject, so a reply that is not a JSON
					// object lands in the catch below and reports arg1 -1.
					JSONObject resJson = (JSONObject) jsonParser.nextValue();

					Message msg = loginHandler.obtainMessage();
					msg.obj = resJson;
					msg.sendToTarget();

				} catch (Exception e) {
					e.printStackTrace();
					Message msg = loginHandler.obtainMessage();
					msg.arg1 = -1;
					msg.sendToTarget();
				}
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. It first closes any open socket connection and stops the monitor, so
	 * each login starts from a closed connection.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			socketService.closeConnection();
			socketService.setStopMonitor(true);
			JSONObject responseJson = (JSONObject) msg.obj;
			if (msg.arg1 == -1) {
				loadingHandler.post(new HideLordingDialogThread());
				Toast.makeText(LoginActivity.this, "系统与服务器通讯异常！",
						Toast.LENGTH_LONG).show();
				return;
			}
			// If reading id fails, type stays 0 and the default branch shows a generic error; if a
			// later field is missing, type keeps its parsed value and the remaining fields keep
			// their previous values.
			int type = 0;
			String describe = "";
			try {
				type = Integer.parseInt((String) (responseJson.get("id")));
				describe = (String) (responseJson.get("describe"));

				security = (String) (responseJson.get("security"));
				tcp = (String) (responseJson.get("tcp"));
				rest = (String) (responseJson.get("rest"));
				screenName = responseJson.getString("screenName");
				deviceCode = (String) (responseJson.get("deviceCode"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only code 1 continues to the socket step; codes -1 to -4 show the server's describe
			// text, and any other code shows a generic message.
			switch (type) {
			case 1:
				new FindZKListCommandThread().start();
				break;
			case -1:
				loadingHandler.post(new HideLordingDialogThread());
				Toast.makeText(LoginActivity.this, describe, Toast.LENGTH_LONG)
						.show();
				break;
			case -2:
				loadingHandler.post(new HideLordingDialogThread());
				Toast.makeText(LoginActivity.this, describe, Toast.LENGTH_LONG)
						.show();
				break;
			case -3:
				loadingHandler.post(new HideLordingDialogThread());
				Toast.makeText(LoginActivity.this, describe, Toast.LENGTH_LONG)
						.show();
				break;
			case -4:
				loadingHandler.post(new HideLordingDialogThread());
				Toast.makeText(LoginActivity.this, describe, Toast.LENGTH_LONG)
						.show();
				break;
			default:
				loadingHandler.post(new HideLordingDialogThread());
				Toast.makeText(LoginActivity.this, "异常错误！", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};

	/**
	 * Runs on its own thread because reConnection and sendMessage work on the network. Once
	 * connected it sends the list request, whose reply is expected as a FindZKListCommand
	 * broadcast; otherwise a ConnectFail broadcast lets connectFailReceiver end the loading state.
	 */
	public class FindZKListCommandThread extends Thread {

		public void run() {
			// tcp is expected as host:port; for example "host:8080" gives host "host" and port
			// 8080.
			String host = tcp.split(":")[0];
			int port = Integer.parseInt(tcp.split(":")[1]);
			socketService.reConnection(host, port, deviceCode, security);
			if (socketService.getConnectionStatus() == ConstantsCode.CONNECTION_STATUS.CONNECTED) {
				FindZKListCommand findZKListCommand = new FindZKListCommand();
				findZKListCommand.set_className(FindZKListCommand.class
						.getSimpleName());
				findZKListCommand.setDeviceCode(deviceCode); // 设置设备码
				findZKListCommand.setAppKey("A001");
				findZKListCommand.setSecurity(security);
				socketService.sendMessage(host, port, findZKListCommand);
			} else {
				Intent intent = new Intent("ConnectFail");
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Requests the scenes of the chosen master device, sending a hash code of 0 with the request.
	 * Nothing is sent when tcp is empty.
	 */
	class FindDeviceSceneCommandThread extends Thread {
		private String masterDeviceCode;

		public FindDeviceSceneCommandThread(String masterDeviceCode) {
			this.masterDeviceCode = masterDeviceCode;
		}

		public void run() {
			if (!tcp.equals("")) {
				String host = tcp.split(":")[0];
				int port = Integer.parseInt(tcp.split(":")[1]);
				FindDeviceSceneCommand findDeviceSceneCommand = new FindDeviceSceneCommand();
				findDeviceSceneCommand.set_className(FindDeviceSceneCommand.class
						.getSimpleName());
				findDeviceSceneCommand.setDeviceCode(deviceCode);
				findDeviceSceneCommand.setAppKey("A001");
				findDeviceSceneCommand.setSecurity(security);
				findDeviceSceneCommand.setMasterDeviceCode(masterDeviceCode);
				findDeviceSceneCommand.setHashCode(0L);
				socketService.sendMessage(host, port, findDeviceSceneCommand);
				socketService.checkLocalUrl();
			}
		}
	}

	/**
	 * Ends the loading state when the socket step could not connect; the user stays on the login
	 * form.
	 */
	private BroadcastReceiver connectFailReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadingHandler.post(new HideLordingDialogThread());
			Toast.makeText(LoginActivity.this, "系统与服务器通讯异常！",
					Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Receives the controller list sent back for FindZKListCommand. It is registered only between
	 * onResume and onPause, so a reply that arrives while the activity is paused is not handled
	 * here.
	 */
	private BroadcastReceiver findZKListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String json = intent.getStringExtra("command");
			FindZKListCommand command = JsonUtils.jsonToObject(json,
					FindZKListCommand.class);
			Intent mainIntent;
			// An empty or missing list opens SearchActivity. Otherwise a master device is chosen and
			// MainActivity opens.
			if (command.getZkList() == null || command.getZkList().size() == 0) {
				mainIntent = new Intent(LoginActivity.this, SearchActivity.class);
			} else {
				String masterDeviceCode = getStringUserInfoByKey("masterDeviceCode");
				boolean masterDeviceCodeIsExist = false;
				for (DeviceComponent dc : command.getZkList()) {
					String id = dc.get_id();
					// Each id loses a suffix as long as "A001"; for example "XYZ123A001" becomes
					// "XYZ123". The trimmed ids are the ones compared and passed on.
					dc.set_id(id.substring(0, id.length() - "A001".length()));
					if (dc.get_id().equals(masterDeviceCode)) {
						masterDeviceCodeIsExist = true;
					}
				}
				// The saved master device is kept only if it is still in the list; otherwise the
				// first controller is used.
				if (!masterDeviceCodeIsExist || masterDeviceCode.equals("")) {
					masterDeviceCode = command.getZkList().get(0).get_id();
				}
				new FindDeviceSceneCommandThread(masterDeviceCode).start();
				mainIntent = new Intent(LoginActivity.this, MainActivity.class);
			}
			// Session values are saved only here, after a list has arrived, so a failed login
			// leaves the stored session as it was.
			SharedPreferences userinfo = getSharedPreferences("userinfo",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = userinfo.edit();
			editor.putString("security", security);
			editor.putString("tcp", tcp);
			editor.putString("rest", rest);
			editor.putString("deviceCode", deviceCode);
			editor.putString("screenName",screenName);
			editor.commit();
			// Monitoring is turned back on only now; loginHandler turned it off at the start of
			// the login.
			socketService.setStopMonitor(false);
			startActivity(mainIntent);
			// Finishing removes the login screen from the back stack.
			LoginActivity.this.finish();
		}
	};
	
	/**
	 * Posted to loadingHandler as a Runnable and never started as a thread, so dismiss runs on the
	 * main thread. It relies on ShowLordingDialogThread having run first, which LoginThread posts
	 * before its result.
	 */
	class HideLordingDialogThread extends Thread {
		public void run() {
			super.run();
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Also posted to loadingHandler; it builds a new full-screen dialog from loading_shade that
	 * touches outside the dialog cannot cancel.
	 */
	class ShowLordingDialogThread extends Thread {
		public void run() {
			loadingDialog = new MyDialog(LoginActivity.this,
					R.style.loading_dialog);
			LinearLayout popView = (LinearLayout)LayoutInflater.from(
					LoginActivity.this).inflate(R.layout.loading_shade, null);
			
			loadingDialog.addContentView(popView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			loadingDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		}
	}
	
	/**
	 * 按下Back键时关闭连接、停止服务并退出程序.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and ends the whole app: the connection is closed, the service is
		// stopped, the home screen is shown and the process is killed. Every other key returns
		// false, reporting it as not handled here.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			System.out.println("exit system...");
			socketService.closeConnection();
			socketService.setStopMonitor(true);
			Intent bindIntent = new Intent(this, SocketService.class);

			// 停止服务
			stopService(bindIntent);
			exitClient(LoginActivity.this);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid()); 
			break;

		default:
			result = false;
			break;
		}
		return result;
	}
}
