/*
 * Edits a screen name: the current value arrives in the "screenName" extra and prefills the field.
 * Finish starts PersonInfoSettingActivity with the edited text in the same extra and closes this
 * screen, while Back closes it without passing anything on.
 */
package com.ixtatra.smarthome.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixtatra.smarthome.R;

public class ScreenNameSettingActivity extends BasicActivity {
	private InputMethodManager manager;
	private LinearLayout screennameLayout;
	private Button backButton;
	private EditText screenNameEditView;
	private String screenName;
	private Button screenNameFinish;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screenname_setting);
		
		screenName = super.getIntent().getStringExtra("screenName");
		
		screenNameEditView = (EditText)super.findViewById(R.id.nick_name_edittext);
		screenNameFinish = (Button)super.findViewById(R.id.nick_name_finish_button);
		backButton = (Button)super.findViewById(R.id.back_button);
		screennameLayout = (LinearLayout) super.findViewById(R.id.screenname_layout);
		manager = (InputMethodManager) super.getSystemService(Context.INPUT_METHOD_SERVICE);
		screennameLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Takes focus away from the name field and hides the soft keyboard. Returning
				// false leaves the touch unconsumed.
				screennameLayout.setFocusable(true);
				screennameLayout.setFocusableInTouchMode(true);
				screennameLayout.requestFocus();
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);; // 隐藏
				return false; 
			}
		});
		screenNameEditView.setText(screenName);
		screenNameFinish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts a new PersonInfoSettingActivity rather than returning a result. The text
				// is passed exactly as typed, untrimmed and possibly empty.
				Intent intent = new Intent(ScreenNameSettingActivity.this, PersonInfoSettingActivity.class);
				screenName = screenNameEditView.getText().toString();
				intent.putExtra("screenName", screenName);
				startActivity(intent);
				// Finishing here means Back from the next screen does not return to this editor.
				ScreenNameSettingActivity.this.finish();
			}
		});
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenNameSettingActivity.this.finish();
			}
		});
	}
}
