/*
 * Asks for a new password twice and, when both match and are not empty, passes it to
 * PersonInfoSettingActivity as "newPwd" together with the flag "password" = true, then closes.
 * Touching the layout background takes focus away from the text fields and hides the soft
 * keyboard.
 */
package com.ixtatra.smarthome.activities;

import android.app.Activity;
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

public class PasswordSettingActivity extends BasicActivity {

	private EditText passwordEditText;
	private EditText passwordConfirmEditText;
	private Button passwordFinish;
	private LinearLayout passwordLayout;
	private Button backButton;
	private InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_setting);
		
		passwordEditText = (EditText) this.findViewById(R.id.password_edittext);
		passwordConfirmEditText = (EditText) this.findViewById(R.id.password_confirm_edittext);
		passwordFinish = (Button) this.findViewById(R.id.password_finish_button);
		backButton = (Button) this.findViewById(R.id.back_button);
		passwordLayout = (LinearLayout) this.findViewById(R.id.password_layout);
		
		manager = ((InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Making the layout focusable and requesting focus moves focus off the text fields, so the
		// keyboard can be hidden using the focused view's window token.
		passwordLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				passwordLayout.setFocusable(true);
				passwordLayout.setFocusableInTouchMode(true);
				passwordLayout.requestFocus();
				manager.hideSoftInputFromWindow(
						PasswordSettingActivity.this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// Returning false leaves the touch unconsumed, so other touch handling still runs.
				return false;
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PasswordSettingActivity.this.finish();
			}
		});
		
		passwordFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String password = passwordEditText.getText().toString();
				String passwordConfirm = passwordConfirmEditText.getText().toString();
				// This branch needs both fields empty; if only one is empty they differ, so "" and
				// "abc" reach the mismatch toast instead.
				if (password.isEmpty() && passwordConfirm.isEmpty()) {
					Toast.makeText(PasswordSettingActivity.this, "密码不能为空！", Toast.LENGTH_SHORT).show();
				}
				else if (password.equals(passwordConfirm)) {
					// The launched screen receives the plain password under "newPwd" and the
					// boolean "password" extra set to true.
					Intent intent = new Intent(PasswordSettingActivity.this, PersonInfoSettingActivity.class);
					intent.putExtra("password", true);
					intent.putExtra("newPwd", password);
					PasswordSettingActivity.this.startActivity(intent);
					// Finishing after the start means Back from the next screen does not return
					// here.
					PasswordSettingActivity.this.finish();					
				}
				else {
					Toast.makeText(PasswordSettingActivity.this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
