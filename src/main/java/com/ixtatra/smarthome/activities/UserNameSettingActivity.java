/*
 * First step of changing the login phone number. The user types the new number and taps the code
 * button, a background thread asks the server to send a code, and on success the number is passed
 * to UserNameSetting2Activity. The thread reads phoneNumber, which the click sets on the UI thread
 * just before starting it. It reports back through validateCodeHandler, created in onCreate so
 * that it runs on the main thread. Any exception in the thread becomes a message with arg1 -1.
 */
package com.ixtatra.smarthome.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class UserNameSettingActivity extends BasicActivity {

	private Button backButton;

	private Button validateCodeButton;

	private Handler validateCodeHandler;
	private String phoneNumber;

	private EditText phoneEditText;

	private LinearLayout usernameSettingLayout;
	private InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_username_setting);

		validateCodeButton = (Button) findViewById(R.id.validatecode_button);
		phoneEditText = (EditText) findViewById(R.id.phone_edittext);

		validateCodeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取验证码
				phoneNumber = phoneEditText.getText().toString();
				// An empty field shows a prompt and sends no request.
				if (phoneNumber == null || phoneNumber.equals("")) {
					Toast.makeText(UserNameSettingActivity.this, "请输入手机号!",
							Toast.LENGTH_LONG).show();
				} else {
					new ValidateCodeThread().start();
				}
			}
		});

		// 获取Lauout控件，绑定事件
		usernameSettingLayout = (LinearLayout) findViewById(R.id.username_setting_layout);

		// 获取输入法管理器
		manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));

		// Tapping outside the field moves focus to the layout and hides the keyboard; returning
		// false leaves the touch unconsumed.
		usernameSettingLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				usernameSettingLayout.setFocusable(true);
				usernameSettingLayout.setFocusableInTouchMode(true);
				usernameSettingLayout.requestFocus();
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
				UserNameSettingActivity.this.finish();
			}

		});

		validateCodeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				JSONObject responseJson = (JSONObject) msg.obj;
				// 未收到正常返回
				if (msg.arg1 == -1) {
					Toast.makeText(UserNameSettingActivity.this, "系统与服务器通讯异常！",
							Toast.LENGTH_LONG).show();
				} else {
					int rstid = 0;
					String describe = "";
					int wait = 0;
					// If wait is absent, the JSONException is thrown after id and describe were
					// read, so both keep their values. A reply without id leaves rstid 0, which
					// takes the default branch.
					try {
						rstid = Integer.parseInt((String) responseJson
								.get("id"));
						describe = (String) responseJson.get("describe");
						wait = (Integer) responseJson.get("wait");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// 获取验证码返回
					switch (rstid) {
					// This screen is not finished, so Back from the next screen returns here with
					// the typed number still in place.
					case 1:
						// 正确返回，跳转到验证码输入界面
						Intent intent = new Intent(
								UserNameSettingActivity.this,
								UserNameSetting2Activity.class);
						intent.putExtra("phoneNumber", phoneNumber);
						UserNameSettingActivity.this.startActivity(intent);
						break;
					// Every other id, including the negative ones that UserNameSetting2Activity
					// handles separately, only shows the server's describe text.
					default:
						Toast.makeText(UserNameSettingActivity.this, describe,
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
			map.put("mobileCode", phoneNumber);
			// Same checkCode formula as UserNameSetting2Activity: Md5Util.Md5_16 over the number
			// followed by a fixed suffix.
			map.put("checkCode", Md5Util.Md5_16(phoneNumber + "FFFF"));
			try {
				String s = HttpClientUtil.get(url + "auth/modify/phone/check",
						map);
				JSONTokener jsonParser = new JSONTokener(s);
				// A non-object reply makes this cast throw, which is reported like a network error
				// with arg1 -1.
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

}
