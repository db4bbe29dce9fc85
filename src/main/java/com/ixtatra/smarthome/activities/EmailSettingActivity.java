/*
 * Lets the user edit an email address. The field starts with the "email" extra, and a touch on the
 * background hides the keyboard. The finish button checks the text against a pattern. A valid
 * address is passed to PersonInfoSettingActivity in a new intent's "email" extra and this screen
 * closes; an invalid one only shows a toast and the user stays here.
 */
package com.ixtatra.smarthome.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixtatra.smarthome.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 邮箱设置
 */
public class EmailSettingActivity extends BasicActivity {
    private Button backButton;
    private Button emailFinish;
    private InputMethodManager manager;
    private String email;
    private EditText emailEditText;
    private LinearLayout emailLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_email_setting);

        email = getIntent().getStringExtra("email");
        //获取界面上的按钮元素
        emailEditText = (EditText) findViewById(R.id.email_edittext);
        emailFinish = (Button) findViewById(R.id.email_finish_button);
        backButton = (Button) findViewById(R.id.back_button);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        emailLayout = (LinearLayout) findViewById(R.id.email_layout);
        // Giving the layout focus takes focus away from the edit text before the keyboard is
        // hidden. Returning false leaves the touch unconsumed, so other touch handling still runs.
        emailLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                emailLayout.setFocusable(true);
                emailLayout.setFocusableInTouchMode(true);
                emailLayout.requestFocus();
                manager.hideSoftInputFromWindow(EmailSettingActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        emailEditText.setText(email);
        //设置保存事件
        emailFinish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                email = emailEditText.getText().toString();

                //校验邮箱格式
                String checkemail = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
                Pattern regex = Pattern.compile(checkemail);
                Matcher matcher = regex.matcher(email);
                if (matcher.matches()) {
                    // The address is handed on by starting PersonInfoSettingActivity with it as an
                    // extra, not through setResult.
                    Intent intent = new Intent(EmailSettingActivity.this,
                            PersonInfoSettingActivity.class);
                    intent.putExtra("email", email);
                    startActivity(intent);
                    EmailSettingActivity.this.finish();
                } else {
                    Toast.makeText(EmailSettingActivity.this, "请输入正确的邮箱地址！", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // 返回按钮的监听事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
