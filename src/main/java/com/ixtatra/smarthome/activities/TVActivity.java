/*
 * Shows a TV remote for the device whose net address and name arrive as intent extras. It builds
 * ten digit buttons and wires fixed buttons from the layout. Every key shares one listener, which
 * checks the current controller's status and then sends a KeyControlCommand on a background
 * thread. Each command carries the device address and the pressed button's tag.
 */
package com.ixtatra.smarthome.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.repository.command.KeyControlCommand;

import java.util.ArrayList;
import java.util.List;

public class TVActivity extends BasicActivity {

	private Button backButton;
	private LinearLayout layout_row1;
	private LinearLayout layout_row2;
	private TextView name_textView;
	private String netAddr;
	private String name;
	
	private Button power;
	private Button sign_source;
	private Button tv_right;
	private Button tv_left;
	private Button tv_up;
	private Button tv_down;
	private Button tv_center;
	private Button tv_menu;
	private Button tv_back;
	private Button sound_add;
	private Button sound_dec;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tv);

		Intent getIntent = this.getIntent();
		// The net address becomes part of every execution string sent for this remote.
		netAddr = getIntent.getStringExtra("net_addr");
		name = getIntent.getStringExtra("name");
		
		name_textView = (TextView) findViewById(R.id.tv_name_textview);
		name_textView.setText(name);
		
		layout_row1 = (LinearLayout) findViewById(R.id.tv_row1);
		layout_row2 = (LinearLayout) findViewById(R.id.tv_row2);
		backButton = (Button) findViewById(R.id.back_button);
		// Creates the digit keys: i from 1 to 9 is labeled with its own digit, and i = 10 is
		// labeled "0".
		for (int i = 1; i <= 10; i++) {
			Button button = new Button(this);
			if (i == 10) {
				button.setText("0");
			} else {
				button.setText("" + i);
			}
			button.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_03_selection));

			button.setTextColor(Color.rgb(184, 100, 45));
			// The tag sent to the device is i + 1, not the label; "1" sends tag 2 and "0" (i = 10)
			// sends tag 11.
			button.setTag(i + 1);
			LayoutParams sp_params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			sp_params.setMargins(3, 3, 3, 3);
			button.setLayoutParams(sp_params);
			button.setOnClickListener(new TVKeyControlListener());
			// Keys 1 to 5 go in the first row; keys 6 to 9 and 0 go in the second.
			if (i > 5) {
				layout_row2.addView(button);
			} else {
				layout_row1.addView(button);
			}
		}
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TVActivity.this.finish();
			}
		});
		
		power = (Button) findViewById(R.id.power);
		// The layout buttons use the same listener, which calls v.getTag().toString(), so each of
		// them needs a tag set in the layout.
		power.setOnClickListener(new TVKeyControlListener());
		sign_source = (Button) findViewById(R.id.sign_source);
		sign_source.setOnClickListener(new TVKeyControlListener());
		tv_right = (Button) findViewById(R.id.tv_right);
		tv_right.setOnClickListener(new TVKeyControlListener());
		tv_left = (Button) findViewById(R.id.tv_left);
		tv_left.setOnClickListener(new TVKeyControlListener());
		tv_up = (Button) findViewById(R.id.tv_up);
		tv_up.setOnClickListener(new TVKeyControlListener());
		tv_down = (Button) findViewById(R.id.tv_down);
		tv_down.setOnClickListener(new TVKeyControlListener());
		tv_center = (Button) findViewById(R.id.tv_center);
		tv_center.setOnClickListener(new TVKeyControlListener());
		tv_menu = (Button) findViewById(R.id.tv_menu);
		tv_menu.setOnClickListener(new TVKeyControlListener());
		tv_back = (Button) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new TVKeyControlListener());
		sound_add = (Button) findViewById(R.id.sound_add);
		sound_add.setOnClickListener(new TVKeyControlListener());
		sound_dec = (Button) findViewById(R.id.sound_dec);
		sound_dec.setOnClickListener(new TVKeyControlListener());
	}
	
	class TVKeyControlListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			// When the current controller's status equals this offline literal, no command is sent
			// and a toast is shown instead.
			if ("下线".equals(socketService
					.getStatusByCurrentController())) {
				Toast.makeText(TVActivity.this, "主控未连接云端",
						Toast.LENGTH_SHORT).show();
			} else {
				new keyControlThread(netAddr,v.getTag().toString()).start();
			}
		}
		
	}

	/**
	 * Builds and sends one key-press command. The constructor's first argument is the device's net
	 * address, stored in code.
	 */
	class keyControlThread extends Thread {

		private String code;
		private String tag;

		public keyControlThread(String code,String tag) {
			this.code = code;
			this.tag = tag;
		}

		@Override
		public void run() {

			SharedPreferences sp = TVActivity.this.getSharedPreferences(
					"userinfo", Context.MODE_PRIVATE);

			String deviceCode = sp.getString("deviceCode", "");
			String security = sp.getString("security", "");
			String tcp = sp.getString("tcp", "");
			String masterDeviceCode = sp.getString("masterDeviceCode", "");

			// Unlike the settings screen's threads, there is no empty check here; the tcp value is
			// always split at ':' into host and port.
			String ip = tcp.split(":")[0];
			int port = Integer.parseInt(tcp.split(":")[1]);

			KeyControlCommand command = new KeyControlCommand();
			command.set_className(KeyControlCommand.class.getSimpleName());
			command.setAppKey(getString(R.string.appKey));
			command.setSecurity(security);
			command.setDeviceCode(deviceCode);
			List<String> list = new ArrayList<String>();
			// The single execution has the form remote-<address>-<tag>; for address "A1" and the
			// "2" key (tag 3) it is "remote-A1-3".
			list.add("remote-" + this.code + "-" + tag);
			command.setExecutions(list);
			// The stored master device code is attached so the command is addressed to that master
			// device.
			command.setMasterDeviceCode(masterDeviceCode);
			
			socketService.sendMessage(ip, port, command);
		}
	}
}
