/*
 * Asks the server to send a password reset message for a phone number. The finish button stores
 * the number in phoneNumber and starts a ForgetPasswordThread. That thread calls the REST endpoint
 * and posts either the parsed JSON reply or a failure flag to forgetPasswordHandler. The handler
 * shows the outcome; on success it also clears the saved "userinfo" preferences and closes the
 * screen. phoneNumber is the only state the click and the thread share, and it is set before the
 * thread starts.
 */
package com.ixtatra.smarthome.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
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

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends Activity {
    private EditText phoneEditText;             // 手机号
    private Button finishButton;                // finish按钮
    private LinearLayout registerLayout;
    private InputMethodManager manager;
    private Button backButton;
    private String phoneNumber;
    private Handler forgetPasswordHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        finishButton = (Button) findViewById(R.id.finish_button);
        phoneEditText = (EditText) findViewById(R.id.phone_edittext);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumber = phoneEditText.getText().toString();
                // An empty field stops here, so no request is sent without a number.
                if (phoneNumber == null || phoneNumber.equals("")) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入手机号!", Toast.LENGTH_LONG).show();
                } else {
                    // 调用rest服务
                    ForgetPasswordThread forgetPassswordThread = new ForgetPasswordThread();
                    // The network call runs on its own thread because Android does not allow
                    // network access on the main thread.
                    forgetPassswordThread.start();
                }

            }
        });
        registerLayout = (LinearLayout) findViewById(R.id.register_layout);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        registerLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //隐藏键盘

                registerLayout.setFocusable(true);
                registerLayout.setFocusableInTouchMode(true);
                registerLayout.requestFocus();
                manager.hideSoftInputFromWindow(ForgetPasswordActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        backButton = (Button) findViewById(R.id.back_button);
        // 设置返回事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created in onCreate, so it is bound to the main thread's looper and may update views and
        // show toasts.
        forgetPasswordHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 获得服务器端的处理结果
                JSONObject responseJson = (JSONObject) msg.obj;
                // arg1 is -1 only when the request or parsing threw. A normal reply leaves arg1 at
                // 0 and carries the JSON in obj.
                if (msg.arg1 == -1){
                    Toast.makeText(ForgetPasswordActivity.this,
                            "系统与服务器通讯异常！", Toast.LENGTH_LONG).show();
                }else {
                    //获取返回的id值
                    int type = 0;
                    String describe = "";
                    try {
                        // The reply's "id" is read as a string and parsed to an int. If "id" is
                        // missing, the JSONException is caught, type stays 0, describe stays
                        // empty, and the default branch shows that empty text.
                        type = Integer.parseInt((String) responseJson.get("id"));
                        describe = (String) responseJson.get("describe");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //根据id判断操作结果
                    switch (type){
                        case 1:
                            // Clearing the whole "userinfo" store also removes "isFirst" and
                            // "security". As a result, HelpActivity shows the guide again on its
                            // next start, and its last button then leads to login.
                            SharedPreferences userinfo = ForgetPasswordActivity.this.getSharedPreferences(
                                    "userinfo", Context.MODE_PRIVATE);
                            userinfo.edit().clear().commit();
                            Toast.makeText(ForgetPasswordActivity.this, "重置密码的短信已发出！", Toast.LENGTH_LONG).show();
                            ForgetPasswordActivity.this.finish();
                            break;
                        // Any id other than 1 is treated as a failure, and the server's describe
                        // text is shown unchanged.
                        default:
                            Toast.makeText(ForgetPasswordActivity.this, describe, Toast.LENGTH_LONG).show();
                    }
                }
            }
        };



    }

    /**
     * 访问服务器请求重置密码
     */
    class ForgetPasswordThread extends Thread {
        @Override
        public void run() {
            String baseUrl = getString(R.string.rest_baseurl);
            Map<String, String> params = new HashMap<String, String>();
            params.put("mobileCode", phoneNumber);
            // checkCode is the Md5Util.Md5_16 digest of the phone number followed by a fixed
            // suffix. It is sent with mobileCode as GET parameters.
            String checkCode = Md5Util.Md5_16(phoneNumber+"FFFF");
            params.put("checkCode", checkCode);
            String url = baseUrl + "auth/forget/pwd";
            try {
                String response = HttpClientUtil.get(url, params);
                JSONTokener jsonParser = new JSONTokener(response);
                JSONObject resJson = (JSONObject) jsonParser.nextValue();
                Message msg = forgetPasswordHandler.obtainMessage();
                msg.obj = resJson;
                msg.sendToTarget();
            } catch (Exception e) {
                Message msg = forgetPasswordHandler.obtainMessage();
                msg.arg1 = -1;
                msg.sendToTarget();
            }
        }
    }
}
