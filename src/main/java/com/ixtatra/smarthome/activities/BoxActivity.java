/*
 * Remote-control screen for one box device. Ten digit buttons built in code, plus the layout's
 * power, direction, menu, back and volume buttons, each get a TVKeyControlListener. Unless the
 * current controller reports the offline status, a click starts a thread that builds a
 * KeyControlCommand from the box's net address and the clicked button's tag. The thread sends that
 * command through the bound SocketService to the local server address stored in preferences.
 */
package com.ixtatra.smarthome.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.repository.command.KeyControlCommand;

import java.util.ArrayList;
import java.util.List;

public class BoxActivity extends BasicActivity {
	private Button backButton;
	private Button power;
	private Button box_left;
	private Button box_right;
	private Button box_up;
	private Button box_down;
	private Button box_center;
	private Button box_menu;
	private Button box_back;
	private Button sound_add;
	private Button sound_dec;
	private LinearLayout layout_row1;
	private LinearLayout layout_row2;
	private TextView name_textview;
	private String netAddr;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box);
		Intent getIntent = getIntent();
		// net_addr names the box in every command sent from here, and name is only shown as the
		// title.
		netAddr = getIntent.getStringExtra("net_addr");
		name = getIntent.getStringExtra("name");
		name_textview = (TextView) findViewById(R.id.box_name_textview);
		name_textview.setText(name);
		layout_row1 = (LinearLayout) findViewById(R.id.box_row1);
		layout_row2 = (LinearLayout) findViewById(R.id.box_row2);
		backButton = (Button) findViewById(R.id.back_button);
		
		// Builds digits 1 to 9 and then 0 (i=10), putting i 1 to 5 in the first row and 6 to 10,
		// shown as 6, 7, 8, 9, 0, in the second.
		for (int i = 1; i <= 10; i++) {
			Button button = new Button(this);
			if (i == 10) {
				button.setText("0");
			} else {
				button.setText(i + "");
			}
			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_03_selection));
			button.setTextColor(Color.rgb(184, 100, 45));
			// Tags run 90+i, so button 1 carries 91 and button 0 carries 100.
			button.setTag(90 + i);
			LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			sp_params.setMargins(3, 3, 3, 3);
			button.setLayoutParams(sp_params);
			button.setOnClickListener(new TVKeyControlListener());
			if (i > 5) {
				layout_row2.addView(button);
			} else {
				layout_row1.addView(button);
			}
		}
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BoxActivity.this.finish();
			}
		});
		power = (Button) findViewById(R.id.power);
		power.setOnClickListener(new TVKeyControlListener());
		box_right = (Button) findViewById(R.id.box_right);
		box_right.setOnClickListener(new TVKeyControlListener());
		box_left = (Button) findViewById(R.id.box_left);
		box_left.setOnClickListener(new TVKeyControlListener());
		box_up = (Button) findViewById(R.id.box_up);
		box_up.setOnClickListener(new TVKeyControlListener());
		box_down = (Button) findViewById(R.id.box_down);
		box_down.setOnClickListener(new TVKeyControlListener());
		box_center = (Button) findViewById(R.id.box_center);
		box_center.setOnClickListener(new TVKeyControlListener());
		box_menu = (Button) findViewById(R.id.box_menu);
		box_menu.setOnClickListener(new TVKeyControlListener());
		box_back = (Button) findViewById(R.id.box_back);
		box_back.setOnClickListener(new TVKeyControlListener());
		sound_add = (Button) findViewById(R.id.sound_add);
		sound_add.setOnClickListener(new TVKeyControlListener());
		sound_dec = (Button) findViewById(R.id.sound_dec);
		sound_dec.setOnClickListener(new TVKeyControlListener());
	}

	/**
	 * Sends one key press off the UI thread, where code is the box's net address and tag is the
	 * pressed key's tag.
	 */
	class keyControlThread extends Thread {
		private String code;
		private String tag;

		public keyControlThread(String code, String tag) {
			this.code = code;
			this.tag = tag;
		}

		@Override
		public void run() {
			SharedPreferences userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			String deviceCode = userinfo.getString("deviceCode", "");
			String security = userinfo.getString("security", "");
			String tcp = userinfo.getString("tcp", "");// 本地服务器ip:端口
			String masterDeviceCode = userinfo.getString("masterDeviceCode", "");
			// tcp is split on the colon as host:port, so host:9000 gives ip host and port 9000.
			String ip = tcp.split(":")[0];
			int port = Integer.parseInt(tcp.split(":")[1]);
			KeyControlCommand command = new KeyControlCommand();
			command.set_className(KeyControlCommand.class.getSimpleName());
			command.setAppKey(getString(R.string.appKey));
			command.setSecurity(security);
			command.setDeviceCode(deviceCode);
			List<String> list = new ArrayList<String>();
			// The single execution reads remote-<netAddr>-<tag>, so pressing digit 1 on a box with
			// address A sends remote-A-91.
			list.add("remote-" + code + "-" + tag);
			command.setExecutions(list);
			command.setMasterDeviceCode(masterDeviceCode);
			// socketService is read when the thread runs, so the send relies on BasicActivity's
			// binding having connected by then.
			socketService.sendMessage(ip, port, command);
		}
	}

	class TVKeyControlListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// When the current controller's status equals the fixed offline string, a toast is
			// shown and no command is sent.
			if ("下线".equals(socketService.getStatusByCurrentController())) {
				Toast.makeText(BoxActivity.this, "主控未连接云端", Toast.LENGTH_SHORT).show();
				return;
			}
			// The tag goes through toString, so the digits' Integer tags and whatever tags the
			// layout buttons carry are sent the same way.
			new keyControlThread(netAddr, v.getTag().toString()).start();
		}
	}
}
