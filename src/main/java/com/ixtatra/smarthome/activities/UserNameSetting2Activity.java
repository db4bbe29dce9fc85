/*
 * Second step of changing the login phone number: the new number arrives as an intent extra, the
 * user types the SMS code (or asks for it again), and then enters the password in a dialog before
 * the change is posted. Each network call runs on its own Thread (ValidateCodeThread,
 * SettingThread) and hands the parsed JSON, or a message with arg1 -1, to a Handler created in
 * onCreate. That Handler shows the result on the main thread. The threads read the fields
 * newPhoneNumber, validateCode and pwd, so these must be set on the UI thread before a thread
 * starts. MyCount drives the countdown that blocks the resend button.
 */
package com.ixtatra.smarthome.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

public class UserNameSetting2Activity extends BasicActivity {

	private Button backButton;
	private Button finishButton;

	private EditText pwdEdit;

	private EditText validateCodeEditText;
	private Button validateCodeButton;

	/**
	 * Countdown for the resend button; a new MyCount is created on every reply that starts a
	 * timer.
	 */
	private MyCount mc;

	private Handler validateCodeHandler;

	/**
	 * Request inputs shared with the worker threads: newPhoneNumber comes from the intent,
	 * validateCode is taken when finish is tapped, and pwd is taken when the dialog is confirmed.
	 */
	private String newPhoneNumber;
	private String pwd;
	private String validateCode;

	private Handler settingHandler;

	private LinearLayout usernameSettting2Layout;
	private InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_username_setting2);

		// 获取控件
		validateCodeButton = (Button) findViewById(R.id.resend_validateCode_button);
		finishButton = (Button) findViewById(R.id.username_setting_finish_button);
		validateCodeEditText = (EditText) findViewById(R.id.validateCode_edittext);
		// Shown at once because UserNameSettingActivity opens this screen only after the server
		// accepted its first code request.
		Toast.makeText(this, "验证码短信已发出！", Toast.LENGTH_SHORT).show();

		// 获取新手机号
		Intent intent = getIntent();
		// May be null if the extra is absent, so both click handlers check for null or empty
		// before any request.
		newPhoneNumber = intent.getStringExtra("phoneNumber");

		validateCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (newPhoneNumber == null || newPhoneNumber.equals("")) {
					Toast.makeText(UserNameSetting2Activity.this, "请输入手机号!",
							Toast.LENGTH_LONG).show();
				} else {
					new ValidateCodeThread().start();
				}
			}
		});

		// 获取Lauout控件，绑定事件
		usernameSettting2Layout = (LinearLayout) findViewById(R.id.username_settting2_layout);
		// 获取输入法管理器
		manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));

		// Touching blank space moves focus to the layout and hides the keyboard; returning false
		// leaves the touch unconsumed.
		usernameSettting2Layout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				usernameSettting2Layout.setFocusable(true);
				usernameSettting2Layout.setFocusableInTouchMode(true);
				usernameSettting2Layout.requestFocus();
				// 收起键盘
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

				return false;
			}
		});

		// 获取控件backButton，绑定点击事件
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UserNameSetting2Activity.this.finish();
			}

		});

		// Created without a Looper argument, so it binds to the main thread's looper and
		// handleMessage runs where toasts and timers may be used. It is assigned in onCreate,
		// before any click can start ValidateCodeThread, which posts to it.
		validateCodeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject responseJson = (JSONObject) msg.obj;
				// 未收到正常返回
				if (msg.arg1 == -1) {
					Toast.makeText(UserNameSetting2Activity.this, "系统与服务器通讯异常！",
							Toast.LENGTH_LONG).show();
				} else {
					int rstid = 0;
					String describe = "";
					int wait = 0;
					// The three reads share one try, so a missing key stops the rest. If id is
					// absent, rstid stays 0 and the default branch runs. If only wait is absent,
					// id and describe keep their parsed values and wait stays 0.
					try {
						// id must be a JSON string holding digits; for example "-3" becomes -3 and
						// selects that case.
						rstid = Integer.parseInt((String) responseJson
								.get("id"));
						describe = (String) responseJson.get("describe");
						wait = (Integer) responseJson.get("wait");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// 获取验证码返回
					switch (rstid) {
					case 1:
						// 发送成功
						Toast.makeText(UserNameSetting2Activity.this,
								"验证码已发送,请注意查收!", Toast.LENGTH_LONG).show();
						// 启动定时器
						mc = new MyCount(60000, 1000);
						mc.start();
						break;
					case -1:
						Toast.makeText(UserNameSetting2Activity.this, describe,
								Toast.LENGTH_LONG).show();
						break;
					case -2:
						Toast.makeText(UserNameSetting2Activity.this, describe,
								Toast.LENGTH_LONG).show();
						break;
					case -3:
						// 按服务器返回的等待秒数启动倒计时
						Toast.makeText(UserNameSetting2Activity.this, describe,
								Toast.LENGTH_LONG).show();

						// Server seconds are converted to milliseconds: wait 30 gives
						// MyCount(30000, 1000). With wait 0 the CountDownTimer finishes at once
						// and the button stays enabled.
						mc = new MyCount(wait * 1000, 1000);
						mc.start();
						break;
					case -4:
						Toast.makeText(UserNameSetting2Activity.this, describe,
								Toast.LENGTH_LONG).show();

						mc = new MyCount(wait * 1000, 1000);
						mc.start();
						break;

					default:
						Toast.makeText(UserNameSetting2Activity.this, "异常错误！",
								Toast.LENGTH_LONG).show();
					}
				}

			}
		};

		// Checks the phone number first and then the code, and only then opens the password
		// dialog; the request itself is started by submitButtonListener.
		finishButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取验证码
				validateCode = validateCodeEditText.getText().toString();
				if (newPhoneNumber == null || newPhoneNumber.equals("")) {
					Toast.makeText(UserNameSetting2Activity.this, "请输入手机号!",
							Toast.LENGTH_LONG).show();
				} else if (validateCode == null || validateCode.equals("")) {
					Toast.makeText(UserNameSetting2Activity.this, "请输入验证码!",
							Toast.LENGTH_LONG).show();
				} else {
					// 密码等信息输入弹窗
					pwdEdit = new EditText(UserNameSetting2Activity.this);
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);

					new AlertDialog.Builder(UserNameSetting2Activity.this)
							.setTitle("请输入密码")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(pwdEdit)
							.setPositiveButton("确定", new submitButtonListener())
							.setNegativeButton("取消", null).show();
				}
			}

		});

		// Handles SettingThread's reply on the UI thread; only id 1 changes anything, and each
		// negative id just shows the server's describe text.
		settingHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject responseJson = (JSONObject) msg.obj;
				// 未收到正常返回
				if (msg.arg1 == -1) {
					Toast.makeText(UserNameSetting2Activity.this, "系统与服务器通讯异常！",
							Toast.LENGTH_LONG).show();
				} else {
					int rstid = 0;
					String describe = "";
					String security;
					String tcp;
					String deviceCode;
					// As in validateCodeHandler, a missing key ends the reads early; without id,
					// rstid stays 0 and the default toast is shown.
					try {
						rstid = Integer.parseInt((String) responseJson
								.get("id"));
						describe = (String) responseJson.get("describe");
						security = (String) responseJson.get("security");
						tcp = (String) responseJson.get("tcp");
						deviceCode = (String) responseJson.get("deviceCode");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// 修改手机号返回
					switch (rstid) {
					case 1:
						// 保存当前登录手机号到用户信息配置文件
						SharedPreferences userinfo = getSharedPreferences(
								"userinfo", Context.MODE_PRIVATE);
						Editor editor = userinfo.edit();
						editor.putString("username", newPhoneNumber);
						editor.commit();

						Intent intent1 = new Intent(
								UserNameSetting2Activity.this,
								PersonInfoSettingActivity.class);
						intent1.putExtra("username", newPhoneNumber);
						UserNameSetting2Activity.this.startActivity(intent1);
						// Finishing this screen means Back from PersonInfoSettingActivity does not
						// return to it.
						UserNameSetting2Activity.this.finish();
						Toast.makeText(UserNameSetting2Activity.this,
								"修改登陆名成功！", Toast.LENGTH_SHORT).show();
						break;
					case -1:
						Toast.makeText(UserNameSetting2Activity.this, describe,
								Toast.LENGTH_LONG).show();
						break;
					case -2:
						Toast.makeText(UserNameSetting2Activity.this, describe,
								Toast.LENGTH_LONG).show();
						break;
					case -3:
						Toast.makeText(UserNameSetting2Activity.this, describe,
								Toast.LENGTH_LONG).show();
						break;
					case -4:
						Toast.makeText(UserNameSetting2Activity.this, describe,
								Toast.LENGTH_LONG).show();
						break;

					default:
						Toast.makeText(UserNameSetting2Activity.this, "异常错误！",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		};

	}

	/*
	 * 获取手机验证码线程
	 */
	class ValidateCodeThread extends Thread {
		@Override
		public void run() {
			// 获取基地址
			String url = getString(R.string.rest_baseurl);

			Map<String, String> map = new HashMap<String, String>();
			map.put("mobileCode", newPhoneNumber);
			// checkCode is Md5Util.Md5_16 applied to the phone number followed by a fixed suffix,
			// the same formula UserNameSettingActivity uses.
			map.put("checkCode", Md5Util.Md5_16(newPhoneNumber + "FFFF"));
			try {
				String s = HttpClientUtil.get(url + "auth/modify/phone/check",
						map);
				JSONTokener jsonParser = new JSONTokener(s);
				// A reply whose top-level value is not a JSON object makes this cast throw. Like
				// network errors, it ends in the catch and arrives as arg1 -1.
				JSONObject resJson = (JSONObject) jsonParser.nextValue();
				Message msg = validateCodeHandler.obtainMessage();
				msg.obj = resJson;
				msg.sendToTarget();
			} catch (Exception e) {
				Message msg = validateCodeHandler.obtainMessage();
				msg.arg1 = -1;
				msg.sendToTarget();
			}

		}
	}

	/**
	 * Runs when the dialog's confirm button is pressed. It copies the typed password into pwd on
	 * the UI thread before starting SettingThread, which reads it; an empty password is not
	 * checked here.
	 */
	class submitButtonListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			pwd = pwdEdit.getText().toString();

			// 提交请求
			new SettingThread().start();

		}
	}

	/**
	 * Posts id (the deviceCode from the inherited getStringUserInfoByKey), pwd, checkCode (the
	 * typed code) and mobile to auth/modify/phone. It then delivers the parsed JSON, or arg1 -1,
	 * to settingHandler.
	 */
	class SettingThread extends Thread {
		@Override
		public void run() {
			// 获取基地址
			String url = getString(R.string.rest_baseurl);

			Map<String, String> map = new HashMap<String, String>();
			String deviceCode = getStringUserInfoByKey("deviceCode");
			map.put("id", deviceCode);
			map.put("pwd", pwd);
			map.put("checkCode", validateCode);
			map.put("mobile", newPhoneNumber);
			try {
				String s = HttpClientUtil.post(url + "auth/modify/phone", map);
				JSONTokener jsonParser = new JSONTokener(s);
				JSONObject resJson = (JSONObject) jsonParser.nextValue();
				Message msg = settingHandler.obtainMessage();
				msg.obj = resJson;
				msg.sendToTarget();
			} catch (Exception e) {
				Message msg = settingHandler.obtainMessage();
				msg.arg1 = -1;
				msg.sendToTarget();
			}

		}
	}

	/**
	 * onTick disables the resend button and shows the remaining whole seconds; onFinish re-enables
	 * it with the gray background. The button is disabled by the first tick, not by start().
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			validateCodeButton.setEnabled(true);
			validateCodeButton.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.corners_button_gray));
			validateCodeButton.setText("重新获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {

			validateCodeButton.setEnabled(false);
			// Integer division truncates: 4500 ms left shows 4.
			validateCodeButton.setText("(" + millisUntilFinished / 1000
					+ ")秒后重新发送");
		}
	}

}
