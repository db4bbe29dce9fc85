/*
 * Shows the device components saved in zklist.json as tappable rows, each of which opens
 * ZhukongInfoActivity with that component's id, inside a screen wrapped by a left sliding menu.
 * The menu entries for home, settings and account each finish this screen and start the matching
 * activity. Tapping the person-info entry starts a worker thread that sends an
 * AccountProfileCommand through socketService. The reply comes back as a broadcast, and the
 * receiver is registered only between onResume and onPause. A result of 1 opens
 * PersonInfoSettingActivity with the profile fields, and -1 shows the reply's description as a
 * toast.
 */
package com.ixtatra.smarthome.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.file.FileService;
import com.ixtatra.smarthome.repository.command.AccountProfileCommand;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceComponent;
import com.ixtatra.smarthome.util.JsonUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class MyDeviceActivity extends BasicActivity {

	private SlidingMenu menu;

	private TextView my_device_textview;

	private Button slide_button;

	private LinearLayout person_info_layout;

	private LinearLayout home_page_layout;

	private LinearLayout setting_layout;

	private LinearLayout account_layout;

	private Button find_device_button;
	
	private ImageView my_device_layout_image;
	
	private ImageView setting_layout_image;
	
	private ImageView home_page_layout_image;
	
	private ImageView account_layout_image;
	
	/**
	 * Device components read from zklist.json; left empty when the file is absent.
	 */
	private List<DeviceComponent> zkList;
	
	private LinearLayout mydeviceLayout;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mydevice);
		// initSlideMenu assigns the four ImageView fields used a few lines below, so it must run
		// before those setImageDrawable calls or they would act on null fields.
		initSlideMenu();

		find_device_button = (Button) findViewById(R.id.find_device_button);
		find_device_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyDeviceActivity.this,
						SearchActivity.class);
				startActivity(intent);

			}
		});

		TextView person_name_textview = (TextView) this
				.findViewById(R.id.person_name_textview);
		person_name_textview.setText(this.getStringUserInfoByKey("screenName"));
		
		// The device entry gets its own icon variant, while the other three entries get their
		// plain icons.
		my_device_layout_image.setImageDrawable(getResources().getDrawable(R.drawable.sitemap2));
		setting_layout_image.setImageDrawable(getResources().getDrawable(R.drawable.settings));
		home_page_layout_image.setImageDrawable(getResources().getDrawable(R.drawable.home));
		account_layout_image.setImageDrawable(getResources().getDrawable(R.drawable.accounts));


		mydeviceLayout = (LinearLayout) this.findViewById(R.id.mydevice_layout);
		// With no saved file the list is empty, so the loop below adds no rows and the container
		// stays empty.
		if(FileService.fileExists(this, "zklist.json")){
			String content = FileService.loadFile(this, "zklist.json");
			zkList = JsonUtils.jsonToList(content, DeviceComponent.class);
		}else{
			zkList = new ArrayList<DeviceComponent>();
		}
		
		// Each component gets one row, plus a divider after every row except the last; for 3
		// components this adds 3 rows and 2 dividers.
		for(int x = 0; x < zkList.size(); x++){
			DeviceComponent deviceComponent = zkList.get(x);
			LayoutInflater mInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// No parent is passed, so the row is attached only by the addView call below.
			LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.mydevice_item_layout, null);
			// The id is kept on the view so the listener can read it from the clicked row instead
			// of capturing the loop variable.
			layout.setTag(deviceComponent.get_id());
			TextView mydevice_item_name = (TextView) layout.findViewById(R.id.mydevice_item_name);
			TextView mydevice_item_state = (TextView) layout.findViewById(R.id.mydevice_item_state);
			mydevice_item_name.setText(deviceComponent.getName());
			mydevice_item_state.setText(deviceComponent.getStatus());
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Finishing before starting means the detail screen replaces this one rather
					// than stacking on top of it.
					MyDeviceActivity.this.finish();
					String id = (String) v.getTag();
					Intent intent = new Intent(MyDeviceActivity.this, ZhukongInfoActivity.class);
					intent.putExtra("deviceId", id);
					MyDeviceActivity.this.startActivity(intent);
				}
			});
			mydeviceLayout.addView(layout);
			// Divider line between items
			if(x != zkList.size()-1) {
				// A full-width view 1 pixel high with a light grey background serves as the
				// divider.
				TextView lineView = new TextView(this);
				lineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				lineView.setBackgroundColor(Color.rgb(244, 244, 244));
				mydeviceLayout.addView(lineView);
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		
		// The filter action is the command's simple class name, so only broadcasts sent with that
		// exact action reach the receiver.
		IntentFilter AccountProfileCommandReceiverFilter = new IntentFilter(
				AccountProfileCommand.class.getSimpleName());
		// From API 33 the export flag can be passed, and RECEIVER_NOT_EXPORTED keeps broadcasts
		// from other apps out of this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(AccountProfileCommandReceiver,
					AccountProfileCommandReceiverFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(AccountProfileCommandReceiver,
					AccountProfileCommandReceiverFilter);
		}
		
		super.onResume();
	}

	/**
	 * Builds the left sliding menu, looks up its views and wires each menu entry to its navigation
	 * or profile request.
	 */
	private void initSlideMenu() {

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);

		// TOUCHMODE_MARGIN lets the menu be dragged open only from the screen's edge, so swipes
		// over the device list are left to the content.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(R.layout.slide_menu);

		my_device_textview = (TextView) this
				.findViewById(R.id.my_device_textview);
		my_device_textview.setTextColor(Color.WHITE);

		slide_button = (Button) this.findViewById(R.id.slide_button);
		slide_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.toggle();
			}
		});

		person_info_layout = (LinearLayout) this
				.findViewById(R.id.person_info);

		home_page_layout = (LinearLayout) this
				.findViewById(R.id.home_page);
		
		setting_layout = (LinearLayout) this
				.findViewById(R.id.setting);
		
		account_layout = (LinearLayout) this
				.findViewById(R.id.account);
		
		home_page_layout_image = (ImageView) this
				.findViewById(R.id.home_page_image);
		
		my_device_layout_image = (ImageView) this
				.findViewById(R.id.my_device_image);
		
		setting_layout_image = (ImageView) this
				.findViewById(R.id.setting_image);
		
		account_layout_image = (ImageView) this
				.findViewById(R.id.account_image);
		
		TextView person_name_textview = (TextView) this
				.findViewById(R.id.person_name_textview);
		person_name_textview.setText(this.getStringUserInfoByKey("screenName"));
		
		person_info_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new PersonInfoSettingThread().start();
			}
		});

		home_page_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyDeviceActivity.this,
						MainActivity.class);
				// This screen is finished before the next one starts, so Back does not return to
				// it.
				MyDeviceActivity.this.finish();
				startActivity(intent);
			}
		});
		
		setting_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyDeviceActivity.this,
						SettingsActivity.class);
				MyDeviceActivity.this.finish();
				startActivity(intent);
			}
		});
		
		account_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyDeviceActivity.this,
						AccountActivity.class);
				MyDeviceActivity.this.finish();
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
		  // Pairs with the registration in onResume; a reply that arrives while the screen is
		  // paused is not handled.
		  unregisterReceiver(AccountProfileCommandReceiver);
		}
	
	BroadcastReceiver AccountProfileCommandReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The command reply arrives as JSON in the "command" extra and is mapped back onto
			// AccountProfileCommand.
			String json = intent.getStringExtra("command");
			AccountProfileCommand aPCommand = JsonUtils.jsonToObject(
					json, AccountProfileCommand.class);

			// Result ids other than 1 and -1 are ignored.
			int resultId = aPCommand.getResultId();
			if (resultId == 1) {
				Intent newIntent = new Intent(MyDeviceActivity.this,
						PersonInfoSettingActivity.class);
				newIntent.putExtra("screenName", aPCommand.getScreenName());
				newIntent.putExtra("email", aPCommand.getEmail());
				// The phone number is passed under the "username" key.
				newIntent.putExtra("username", aPCommand.getPhoneNumber());
				MyDeviceActivity.this.finish();
				MyDeviceActivity.this.startActivity(newIntent);

			} else if (resultId == -1) {
				Toast.makeText(MyDeviceActivity.this, aPCommand.getDescribe(),
						Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Sends the profile request from a worker thread so the click handler returns at once; the
	 * answer comes back through AccountProfileCommandReceiver.
	 */
	class PersonInfoSettingThread extends Thread {
		@Override
		public void run() {
			SharedPreferences userinfo = MyDeviceActivity.this
					.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			String deviceCode = userinfo.getString("deviceCode", "");
			String security = userinfo.getString("security", "");
			String tcp = userinfo.getString("tcp", "");
			// tcp must be stored as "host:port", so "host:9000" gives ip "host" and port 9000;
			// with the empty default there is no index 1 and the thread ends without sending.
			String ip = tcp.split(":")[0];
			int port = Integer.parseInt(tcp.split(":")[1]);
			AccountProfileCommand aPCommand = new AccountProfileCommand();
			// The class name is set inside the command itself, and the reply's broadcast action
			// uses the same simple name.
			aPCommand.set_className(AccountProfileCommand.class
					.getSimpleName());
			aPCommand.setDeviceCode(deviceCode);
			aPCommand.setAppKey(MyDeviceActivity.this.getString(R.string.appKey));
			aPCommand.setSecurity(security);
			MyDeviceActivity.this.socketService.sendMessage(ip, port, aPCommand);
		}
	}
}
