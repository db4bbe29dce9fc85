/*
 * Sends remote-key commands for an air conditioner to the selected master controller. It has ten
 * heating panels and ten cooling panels, each tagged with a key value, plus a power button. A
 * panel press flashes the panel colour for 300 ms and, unless the controller reports offline,
 * starts a thread that sends a KeyControlCommand. The command carries the single execution string
 * "remote-<net_addr>-<tag>". The socket address and credentials are read from the shared
 * "userinfo" preferences on each send.
 */
package com.ixtatra.smarthome.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.repository.command.KeyControlCommand;

import java.util.ArrayList;
import java.util.List;

public class AirConditionActivity extends BasicActivity {

	private LinearLayout hot21;
	private LinearLayout hot22;
	private LinearLayout hot23;
	private LinearLayout hot24;
	private LinearLayout hot25;
	private LinearLayout hot26;
	private LinearLayout hot27;
	private LinearLayout hot28;
	private LinearLayout hot29;
	private LinearLayout hot30;

	private LinearLayout cold21;
	private LinearLayout cold22;
	private LinearLayout cold23;
	private LinearLayout cold24;
	private LinearLayout cold25;
	private LinearLayout cold26;
	private LinearLayout cold27;
	private LinearLayout cold28;
	private LinearLayout cold29;
	private LinearLayout cold30;

	/**
	 * Bound to the main thread in onCreate, so the delayed colour resets run there.
	 */
	private Handler colorHandler;
	/**
	 * Network address of the target appliance, passed in with the launching intent as "net_addr".
	 */
	private String netAddr;
	private Button backButton;
	private ImageView air_condition_power_imageview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_air_condition);

		netAddr = getIntent().getStringExtra("net_addr");

		colorHandler = new Handler();

		backButton = (Button) findViewById(R.id.back_button);

		// Opens MainActivity without finishing this screen.
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(AirConditionActivity.this,
						MainActivity.class);

				startActivity(intent);

			}
		});

		hot21 = (LinearLayout) findViewById(R.id.air_condition_hot21_layout);
		hot22 = (LinearLayout) findViewById(R.id.air_condition_hot22_layout);
		hot23 = (LinearLayout) findViewById(R.id.air_condition_hot23_layout);
		hot24 = (LinearLayout) findViewById(R.id.air_condition_hot24_layout);
		hot25 = (LinearLayout) findViewById(R.id.air_condition_hot25_layout);

		hot26 = (LinearLayout) findViewById(R.id.air_condition_hot26_layout);
		hot27 = (LinearLayout) findViewById(R.id.air_condition_hot27_layout);
		hot28 = (LinearLayout) findViewById(R.id.air_condition_hot28_layout);
		hot29 = (LinearLayout) findViewById(R.id.air_condition_hot29_layout);
		hot30 = (LinearLayout) findViewById(R.id.air_condition_hot30_layout);

		// Each tag becomes the last segment of the execution string for its panel.
		hot21.setTag("152");
		hot22.setTag("153");
		hot23.setTag("154");
		hot24.setTag("155");
		hot25.setTag("156");
		hot26.setTag("157");
		hot27.setTag("158");
		hot28.setTag("159");
		hot29.setTag("160");
		hot30.setTag("161");

		cold21 = (LinearLayout) findViewById(R.id.air_condition_cold21_layout);
		cold22 = (LinearLayout) findViewById(R.id.air_condition_cold22_layout);
		cold23 = (LinearLayout) findViewById(R.id.air_condition_cold23_layout);
		cold24 = (LinearLayout) findViewById(R.id.air_condition_cold24_layout);
		cold25 = (LinearLayout) findViewById(R.id.air_condition_cold25_layout);

		cold26 = (LinearLayout) findViewById(R.id.air_condition_cold26_layout);
		cold27 = (LinearLayout) findViewById(R.id.air_condition_cold27_layout);
		cold28 = (LinearLayout) findViewById(R.id.air_condition_cold28_layout);
		cold29 = (LinearLayout) findViewById(R.id.air_condition_cold29_layout);
		cold30 = (LinearLayout) findViewById(R.id.air_condition_cold30_layout);

		// Cooling panels use their own tag range, separate from the heating panels.
		cold21.setTag("141");
		cold22.setTag("142");
		cold23.setTag("143");
		cold24.setTag("144");
		cold25.setTag("145");
		cold26.setTag("146");
		cold27.setTag("147");
		cold28.setTag("148");
		cold29.setTag("149");
		cold30.setTag("150");

		air_condition_power_imageview = (ImageView) findViewById(R.id.air_condition_power_imageview);

		hot21.setOnClickListener(new HotButtonListener());
		hot22.setOnClickListener(new HotButtonListener());
		hot23.setOnClickListener(new HotButtonListener());
		hot24.setOnClickListener(new HotButtonListener());
		hot25.setOnClickListener(new HotButtonListener());
		hot26.setOnClickListener(new HotButtonListener());
		hot27.setOnClickListener(new HotButtonListener());
		hot28.setOnClickListener(new HotButtonListener());
		hot29.setOnClickListener(new HotButtonListener());
		hot30.setOnClickListener(new HotButtonListener());

		cold21.setOnClickListener(new ColdButtonListener());
		cold22.setOnClickListener(new ColdButtonListener());
		cold23.setOnClickListener(new ColdButtonListener());
		cold24.setOnClickListener(new ColdButtonListener());
		cold25.setOnClickListener(new ColdButtonListener());
		cold26.setOnClickListener(new ColdButtonListener());
		cold27.setOnClickListener(new ColdButtonListener());
		cold28.setOnClickListener(new ColdButtonListener());
		cold29.setOnClickListener(new ColdButtonListener());
		cold30.setOnClickListener(new ColdButtonListener());

		air_condition_power_imageview
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Sends key "138" directly, without the offline check the panels apply.
						new keyControlThread(netAddr, "138").start();

					}
				});

	}

	/**
	 * Flashes green. Because the flash is scheduled before the offline check, the panel still
	 * flashes when the command is refused.
	 */
	class ColdButtonListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			TextView tvTemp = (TextView) v.findViewWithTag("temp");

			v.setBackgroundColor(Color.rgb(52, 129, 56));

			// Posted as a Runnable to the main-thread handler, so run() executes there and no new
			// thread is started.
			colorHandler.postDelayed(new ColorThread(v), 300);

			// When the current controller's status equals the offline label, only a toast is shown
			// and no command is sent.
			if ("下线".equals(socketService.getStatusByCurrentController())) {
				Toast.makeText(AirConditionActivity.this, "主控未连接云端",
						Toast.LENGTH_SHORT).show();
				return;
			}

			new keyControlThread(netAddr, v.getTag().toString()).start();

		}

	}

	class HotButtonListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			TextView tvTemp = (TextView) v.findViewWithTag("temp");

			// Same flow as the cooling listener, but with an orange flash.
			v.setBackgroundColor(Color.rgb(206, 98, 26));

			colorHandler.postDelayed(new ColorThread(v), 300);

			if ("下线".equals(socketService.getStatusByCurrentController())) {
				Toast.makeText(AirConditionActivity.this, "主控未连接云端",
						Toast.LENGTH_SHORT).show();
				return;
			}

			new keyControlThread(netAddr, (String) v.getTag()).start();

		}

	}

	/**
	 * Restores the panel's default dark background after the flash.
	 */
	class ColorThread extends Thread {

		private View v;

		public ColorThread(View v) {
			this.v = v;
		}

		public void run() {
			v.setBackgroundColor(Color.rgb(58, 62, 71));
		}
	}

	/**
	 * One thread per key press; each run reads the current credentials and the controller's TCP
	 * address from preferences.
	 */
	class keyControlThread extends Thread {

		private String tag;
		private String net_addr;

		public keyControlThread(String net_addr, String tag) {
			this.net_addr = net_addr;
			this.tag = tag;
		}

		@Override
		public void run() {
			SharedPreferences userinfo = getSharedPreferences("userinfo",
					MODE_PRIVATE);
			String deviceCode = userinfo.getString("deviceCode", "");
			String security = userinfo.getString("security", "");
			String tcp = userinfo.getString("tcp", "");
			String masterDeviceCode = userinfo.getString("masterDeviceCode", "");
			String ip = tcp.split(":")[0];
			// tcp must be host:port; a value without a colon fails here, and nothing is sent.
			int port = Integer.parseInt(tcp.split(":")[1]);
			KeyControlCommand command = new KeyControlCommand();
			command.set_className(KeyControlCommand.class.getSimpleName());
			command.setAppKey(getString(R.string.appKey));
			command.setSecurity(security);
			command.setDeviceCode(deviceCode);
			List<String> list = new ArrayList<String>();
			// For example, net_addr "0A1B" and tag "152" give "remote-0A1B-152".
			list.add("remote" + "-" + net_addr + "-" + tag);
			command.setExecutions(list);
			command.setMasterDeviceCode(masterDeviceCode);
			socketService.sendMessage(ip, port, command);
		}
	}

}
