/*
 * Second registration step: it takes the phone number from the "phoneNumber" extra, lets the user
 * request the validation code again, and submits the typed code to confirm registration.
 * ValidateCodeThread and RegisterThread make the network calls on plain worker threads and read
 * the shared phoneNumber and validateCode fields. Each posts the parsed JSON, or arg1 = -1 on any
 * failure, to a Handler built in onCreate, so all toasts and view changes happen on the main
 * thread. A resend reply can start a MyCount countdown that locks the resend button. A successful
 * confirm saves the returned settings to the "userinfo" preferences, reconnects the inherited
 * socketService and opens SearchActivity.
 */
package com.ixtatra.smarthome.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.util.HttpClientUtil;
import com.ixtatra.smarthome.util.Md5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Register2Activity extends BasicActivity {
	private String phoneNumber;
	private EditText validateCodeEditText;
	private Button validateCodeButton;
	private Button registerButton;
	private LinearLayout registerLayout;
	private InputMethodManager manager;
	private Button backButton;
	private String validateCode;
	private Handler validateCodeHandler;
	private Handler registerHandler;
	private Handler loadingHandler;
	/**
	 * Countdown for the resend button. It is replaced on each successful or throttled resend reply
	 * and cancelled in onDestroy.
	 */
	private MyCount mc;
	/**
	 * Set by ShowLordingDialogThread and dismissed by HideLordingDialogThread, so a show has to
	 * run before a hide.
	 */
	private Dialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register2);
		loadingHandler = new Handler();
		validateCodeButton = (Button)super.findViewById(R.id.resend_validateCode_button);
		registerButton = (Button)super.findViewById(R.id.register_button);
		validateCodeEditText = (EditText)super.findViewById(R.id.validateCode_edittext);
		// Shown every time the screen opens, because RegisterActivity opens this screen after its
		// own code request returned id 1.
		Toast.makeText(Register2Activity.this, "验证码短信已发出！", Toast.LENGTH_SHORT).show();
		// This can be null if the extra is missing, so both click handlers check for null or empty
		// before they start a request.
		phoneNumber = super.getIntent().getStringExtra("phoneNumber");

		validateCodeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(phoneNumber == null || phoneNumber.equals("")) {
					Toast.makeText(Register2Activity.this, "请输入手机号!", Toast.LENGTH_LONG).show();
				} else {
					// The button stays enabled until a reply arrives and MyCount's ticks disable
					// it.
					ValidateCodeThread vcThread = new ValidateCodeThread();
					vcThread.start();
				}
			}
		});
		
		registerLayout = (LinearLayout)super.findViewById(R.id.register_layout);
		manager = (InputMethodManager) super.getSystemService(Context.INPUT_METHOD_SERVICE);
		registerLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the background moves focus onto the layout itself, so the edit text
				// loses focus before the soft keyboard is hidden. Returning false leaves the touch
				// unconsumed.
				registerLayout.setFocusable(true);
				registerLayout.setFocusableInTouchMode(true);
				registerLayout.requestFocus();
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);; // 隐藏
				return false;
			}
		});
		
		backButton = (Button)super.findViewById(R.id.back_button);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Register2Activity.this.finish();
			}
		});
		
		// Built on the main thread in onCreate, so it handles ValidateCodeThread's messages there.
		// When arg1 is -1 the request failed and obj is null.
		validateCodeHandler = new Handler() {
			public void handleMessage(Message msg) {
				JSONObject responseJson = (JSONObject) msg.obj;
				if(msg.arg1 == -1) {
					Toast.makeText(Register2Activity.this, "系统与服务器通讯异常！", Toast.LENGTH_LONG).show();
				} else {
					int id = 0;
					String describe = "";
					int wait = 0;
					// Keys are read in the order id, describe, wait. A JSONException stops at the
					// missing key and leaves the later locals at their defaults. A missing id
					// leaves id at 0, which falls to the default branch.
					try {
						id = Integer.parseInt((String) responseJson.get("id"));
						describe = (String) responseJson.get("describe");
						wait = (Integer) responseJson.get("wait");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					switch (id) {
					case 1:
						Toast.makeText(Register2Activity.this, "验证码已发送,请注意查收!", Toast.LENGTH_LONG).show();
						// Locks resend for 60 000 ms, ticking once a second.
						mc = new MyCount(1000 * 60, 1000);
						mc.start();
						break;
					case -1:
						Toast.makeText(Register2Activity.this, describe, Toast.LENGTH_LONG).show();
						break;
					case -2:
						Toast.makeText(Register2Activity.this, describe, Toast.LENGTH_LONG).show();
						break;
					case -3:
						Toast.makeText(Register2Activity.this, describe, Toast.LENGTH_LONG).show();
						// The server's wait is in seconds, so wait 30 gives a 30 000 ms lock. If
						// the wait key was missing it stays 0 and the countdown has zero length.
						mc = new MyCount(1000 * wait, 1000);
						mc.start();
						break;
					case -4:
						Toast.makeText(Register2Activity.this, describe, Toast.LENGTH_LONG).show();
						mc = new MyCount(1000 * wait, 1000);
						mc.start();
						break;
					default:
						Toast.makeText(Register2Activity.this, "异常错误！", Toast.LENGTH_LONG).show();
						break;
					}
				}
				
			}
		};
		
		registerButton.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Read on the main thread before the worker starts, because RegisterThread sends
				// this field as checkCode.
				validateCode = validateCodeEditText.getText().toString();
				if(phoneNumber == null || phoneNumber.equals("")) {
					Toast.makeText(Register2Activity.this, "请输入手机号!", Toast.LENGTH_LONG).show();
				} else {
					if(validateCode == null || validateCode.equals("")) {
						Toast.makeText(Register2Activity.this, "请输入验证码!", Toast.LENGTH_LONG).show();
					} else {
						RegisterThread registerThread = new RegisterThread();
						registerThread.start();
					}
					
				}
			}
		});
		
		// Handles RegisterThread's reply on the main thread, using the same arg1 == -1 failure
		// convention as validateCodeHandler.
		registerHandler = new Handler() {
			public void handleMessage(Message msg) {
				JSONObject responseJson = (JSONObject) msg.obj;
				if(msg.arg1 == -1) {
					Toast.makeText(Register2Activity.this, "系统与服务器通讯异常！", Toast.LENGTH_LONG).show();
				} else {
					String describe = "";
					int id = 0;
					String security = "";
					String tcp = "";
					String rest = "";
					String deviceCode = "";
					// Fields are read in order. If a later key is missing the earlier ones keep
					// their values, so id 1 can still reach the success branch with some of
					// security, tcp, rest or deviceCode left as empty strings.
					try {
						id = Integer.parseInt((String) responseJson.get("id"));
						describe = (String) responseJson.get("describe");
						security = (String) responseJson.get("security");
						tcp = (String) responseJson.get("tcp");
						rest = (String) responseJson.get("rest");
						deviceCode = (String) responseJson.get("deviceCode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					switch (id) {
					case 1:
						// Stores the phone number as username and the typed code as password,
						// along with the server's security, tcp, rest and deviceCode. commit
						// writes synchronously, so the values are saved before the reconnect
						// thread starts.
						SharedPreferences userInfoSharedPreferences = getSharedPreferences("userinfo",MODE_PRIVATE);
						SharedPreferences.Editor editor = userInfoSharedPreferences.edit();
						editor.putString("username", phoneNumber);
						editor.putString("password", validateCode);
						editor.putString("security", security);
						editor.putString("tcp", tcp);
						editor.putString("rest", rest);
						editor.putString("deviceCode", deviceCode);
						editor.commit(); // 提交本地用户信息
						// 连接云端，如登录时一样
						new Thread() {
							public void run() {
								socketService.reConnection();
							}
						}.start();
						socketService.setStopMonitor(false);
						Intent intent = new Intent(Register2Activity.this,SearchActivity.class);
						startActivity(intent);
						break;
					case -1:
						Toast.makeText(Register2Activity.this, describe, Toast.LENGTH_LONG).show();
						break;
					case -2:
						Toast.makeText(Register2Activity.this, describe, Toast.LENGTH_LONG).show();
						break;
					case -3:
						Toast.makeText(Register2Activity.this, describe, Toast.LENGTH_LONG).show();
						break;
					case -4:
						Toast.makeText(Register2Activity.this, describe, Toast.LENGTH_LONG).show();
						break;
					default:
						Toast.makeText(Register2Activity.this, "异常错误！", Toast.LENGTH_LONG).show();
						break;
					}
				}
				
			}
		};
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is null if no resend reply ever started it. Cancelling it stops later ticks
		// from touching the views of a destroyed activity.
		if (mc != null) {
			mc.cancel();
		}
	}

	// 显示通用的加载Dialog
	class ShowLordingDialogThread extends Thread {
		@Override
		public void run() {
			// Builds a dialog in R.style.loading_dialog that the loading_shade layout fills edge
			// to edge. The dialog cannot be closed by touching outside it.
			loadingDialog = new Dialog(Register2Activity.this, R.style.loading_dialog);
			Window window = loadingDialog.getWindow();
			window.getAttributes();
			LinearLayout view = (LinearLayout) LayoutInflater.from(Register2Activity.this).inflate(R.layout.loading_shade, null);
			loadingDialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			loadingDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);// 设置背景透明
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		}
	}

	// 关闭加载Dialog
	class HideLordingDialogThread extends Thread {
		@Override
		public void run() {
			// Relies on loadingDialog having been set by ShowLordingDialogThread.
			loadingDialog.dismiss();
			super.run();
		}
	}

	/**
	 * Drives the resend button: each tick disables it and shows the whole seconds left, and
	 * finishing re-enables it with the gray background and the retry label.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			validateCodeButton.setEnabled(true);
			validateCodeButton.setBackgroundDrawable(Register2Activity.this.getResources().getDrawable(R.drawable.corners_button_gray));
			validateCodeButton.setText("重新获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			validateCodeButton.setEnabled(false);
			// Integer division truncates, so 45 300 ms left shows as 45.
			validateCodeButton.setText("(" + (millisUntilFinished / 1000) + ")秒后重新发送");
		}
	}

	class ValidateCodeThread extends Thread {
		@Override
		public void run() {
			String baseUrl = getString(R.string.rest_baseurl);
			Map<String,String> map = new HashMap<String,String>();
			map.put("mobileCode", phoneNumber);
			// checkCode is Md5Util.Md5_16 applied to the phone number with the fixed suffix "FFFF"
			// appended, the same value RegisterActivity sends.
			map.put("checkCode", Md5Util.Md5_16(phoneNumber+"FFFF"));
			// Any exception from the request, the parsing or the cast to JSONObject lands in the
			// catch and is reported as arg1 = -1.
			try {       
				String jsonStr = HttpClientUtil.get(baseUrl+"auth/regist",map);
				JSONTokener jsonParser = new JSONTokener(jsonStr);  
				JSONObject json = (JSONObject) jsonParser.nextValue();
				Message message = validateCodeHandler.obtainMessage();
				message.obj = json;
				message.sendToTarget();
			} catch (Exception e) {
				Message message = validateCodeHandler.obtainMessage();
				message.arg1 = -1;
				message.sendToTarget();
			}
		}
		
	}
	
	class RegisterThread extends Thread {
		@Override
		public void run() {
			String baseUrl = getString(R.string.rest_baseurl);
			Map<String,String> map = new HashMap<String,String>();
			map.put("mobileCode", phoneNumber);
			// Sends the typed code as checkCode, together with the fixed phoneType "android" and
			// the app key from resources.
			map.put("checkCode", validateCode);
			map.put("phoneType",  "android" );
			map.put("appKey",  getString(R.string.appKey) );
			// Failures are reported the same way as in ValidateCodeThread, with arg1 = -1 and no
			// obj.
			try {       
				String jsonStr = HttpClientUtil.get(baseUrl+"auth/regist/confirm",map);
				JSONTokener jsonParser = new JSONTokener(jsonStr);  
				JSONObject json = (JSONObject) jsonParser.nextValue();
				Message message = registerHandler.obtainMessage();
				message.obj = json;
				message.sendToTarget();
			} catch (Exception e) {
				Message message = registerHandler.obtainMessage();
				message.arg1 = -1;
				message.sendToTarget();
			}
		}
		
	}
}
