/*
 * First registration step: the user enters a phone number and requests a registration code. The
 * code button responds only while the agreement checkbox is ticked. ValidateCodeThread sends the
 * number with the same derived checkCode as Register2Activity, then posts the parsed JSON, or arg1
 * = -1 on failure, to validateCodeHandler, which runs on the main thread. Reply id 1 opens
 * Register2Activity with the number in the "phoneNumber" extra, and the other known ids show the
 * server's describe text. Tapping the agreement text opens AboutActivity.
 */
package com.ixtatra.smarthome.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.util.HttpClientUtil;
import com.ixtatra.smarthome.util.Md5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 用户注册Activity
 *
 */
public class RegisterActivity extends BasicActivity {
    private InputMethodManager manager;
    private LinearLayout registerLayout;
    private Button backButton;
    private EditText phoneEditText;
    private Button validateCodeButton;
    /**
     * Set from the edit text on each click. The worker thread and the success branch both read
     * this field rather than the edit text.
     */
    private String phoneNumber;
    private CheckBox about_checkbox;
    private TextView about_textview;

    private Handler validateCodeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        validateCodeButton = (Button) super.findViewById(R.id.validatecode_button);
        phoneEditText = (EditText) super.findViewById(R.id.phone_edittext);
        about_checkbox = (CheckBox) super.findViewById(R.id.about_checkbox);
        about_textview = (TextView) super.findViewById(R.id.about_textview);
        validateCodeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Input is not trimmed, so a number made only of spaces passes the emptiness
                // check.
                phoneNumber = phoneEditText.getText().toString();
                if (phoneNumber == null || phoneNumber.equals("")) {
                    Toast.makeText(RegisterActivity.this, "请输入手机号!", Toast.LENGTH_LONG).show();
                } else {
                    ValidateCodeThread validateCodeThread = new ValidateCodeThread();
                    validateCodeThread.start();
                }
            }
        });

        registerLayout = (LinearLayout) super.findViewById(R.id.register_layout);
        manager = (InputMethodManager) super.getSystemService(Context.INPUT_METHOD_SERVICE);
        registerLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moves focus off the phone field onto the layout, then hides the soft keyboard.
                // Returning false lets the touch carry on to other handlers.
                registerLayout.setFocusable(true);
                registerLayout.setFocusableInTouchMode(true);
                registerLayout.requestFocus();
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);; // 隐藏
                return false;
            }
        });

        backButton = (Button) super.findViewById(R.id.back_button);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });

        // Runs on the main thread because it is built in onCreate. When arg1 is -1 the request
        // failed and obj is null.
        validateCodeHandler = new Handler() {
            public void handleMessage(Message msg) {
                JSONObject responseJson = (JSONObject) msg.obj;
                if (msg.arg1 == -1) {
                    Toast.makeText(RegisterActivity.this, "系统与服务器通讯异常！", Toast.LENGTH_LONG).show();
                } else {
                    int id = 0;
                    String describe = "";
                    int wait = 0;
                    // Reads id first, so a missing describe or wait key still leaves a valid id
                    // for the switch. A missing id leaves 0, which reaches the default error
                    // toast.
                    try {
                        id = Integer.parseInt((String) responseJson.get("id"));
                        describe = (String) responseJson.get("describe");
                        wait = (Integer) responseJson.get("wait");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    switch (id) {
                        case 1:
                            // Only id 1 moves on to the next screen, which then says the SMS was
                            // sent and can request the code again by itself.
                            Intent intent = new Intent(RegisterActivity.this,
                                    Register2Activity.class);
                            intent.putExtra("phoneNumber", phoneNumber);
                            RegisterActivity.this.startActivity(intent);
                            break;
                        case -1:
                            Toast.makeText(RegisterActivity.this, describe, Toast.LENGTH_LONG)
                                    .show();
                            break;
                        case -2:
                            Toast.makeText(RegisterActivity.this, describe, Toast.LENGTH_LONG)
                                    .show();
                            break;
                        case -3:
                            Toast.makeText(RegisterActivity.this, describe, Toast.LENGTH_LONG)
                                    .show();
                            break;
                        case -4:
                            Toast.makeText(RegisterActivity.this, describe, Toast.LENGTH_LONG)
                                    .show();
                            break;
                        default:
                            Toast.makeText(RegisterActivity.this, "异常错误！", Toast.LENGTH_LONG)
                                    .show();
                            break;
                    }
                }

            }
        };

        // 监听同意协议CheckBox并进行相应处理
        about_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Unchecking makes the code button ignore clicks and shows the disabled background,
            // and checking restores both. The layout sets the starting state until the first
            // change.
            @SuppressWarnings("deprecation")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    validateCodeButton.setClickable(false);
                    validateCodeButton.setBackgroundDrawable(RegisterActivity.this.getResources().getDrawable(R.drawable.button_disable));
                } else {
                    validateCodeButton.setClickable(true);
                    validateCodeButton.setBackgroundDrawable(RegisterActivity.this.getResources().getDrawable(R.drawable.button_selected));
                }
            }
        });

        // 设置用户协议的字体颜色
        about_textview.setTextColor(Color.rgb(250, 128, 10));
        // 设置我是用户协议的监听器，并进行转向操作
        about_textview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page on top of this screen, which stays in the back stack.
                Intent intent = new Intent(RegisterActivity.this,
                        AboutActivity.class);
                RegisterActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * 获取注册验证码多线程类
     *
     */
    class ValidateCodeThread extends Thread {
        @Override
        public void run() {
            String baseUrl = getString(R.string.rest_baseurl);
            Map<String, String> map = new HashMap<String, String>();
            map.put("mobileCode", phoneNumber);
            // Same checkCode derivation as the resend request in Register2Activity: Md5Util.Md5_16
            // over the number plus the fixed suffix "FFFF".
            map.put("checkCode", Md5Util.Md5_16(phoneNumber + "FFFF"));
            // Network, parsing and cast failures all end up as arg1 = -1, which the handler shows
            // as a communication error.
            try {
                String jsonStr = HttpClientUtil.get(baseUrl + "auth/regist", map);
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

}
