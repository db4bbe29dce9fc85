/*
 * Runs the settings screen: a left sliding menu to switch between main sections, plus logout, full
 * exit, push settings, help, about and update checks. Profile and update requests go to the server
 * on background threads through the inherited socketService, built from the "userinfo"
 * preferences. The replies come back as broadcasts whose action is the command's simple class
 * name. Matching receivers are registered in onResume and unregistered in onPause, so replies are
 * handled only while this screen is in the foreground. Logout and exit both close the socket, stop
 * its monitor and kill the process.
 */
package com.ixtatra.smarthome.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.repository.command.AccountProfileCommand;
import com.ixtatra.smarthome.repository.command.VersionUpgradeCommand;
import com.ixtatra.smarthome.services.SocketService;
import com.ixtatra.smarthome.util.JsonUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsActivity extends BasicActivity {

	private Button logoutButton;
	private Button exitButton;
	private SlidingMenu menu;
	private Button slide_button;

	private LinearLayout person_info_layout;
	private LinearLayout home_page_layout;
	private LinearLayout my_device_layout;
	private LinearLayout account_layout;

	private ImageView home_page_layout_image;
	private ImageView my_device_layout_image;
	private ImageView setting_layout_image;
	private ImageView account_layout_image;
	private TextView setting_textview;

	private RelativeLayout update_layout;
	private RelativeLayout push_setting_layout;
	private RelativeLayout help_layout;
	private RelativeLayout about_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// initSlideMenu assigns the four menu ImageView fields, so it must run before the
		// setImageDrawable calls below; otherwise those fields would still be null.
		initSlideMenu();

		logoutButton = (Button) findViewById(R.id.logout_button);
		exitButton = (Button) findViewById(R.id.exit_button);
		TextView person_name_textview = (TextView) findViewById(R.id.person_name_textview);
		// getStringUserInfoByKey is inherited; the label shows whatever it returns for the
		// "screenName" key.
		person_name_textview.setText(getStringUserInfoByKey("screenName"));
		my_device_layout_image.setImageDrawable(getResources().getDrawable(
				R.drawable.sitemap));
		setting_layout_image.setImageDrawable(getResources().getDrawable(
				R.drawable.settings2));
		home_page_layout_image.setImageDrawable(getResources().getDrawable(
				R.drawable.home));
		account_layout_image.setImageDrawable(getResources().getDrawable(
				R.drawable.accounts));

		update_layout = (RelativeLayout) findViewById(R.id.update_layout);
		push_setting_layout = (RelativeLayout) findViewById(R.id.push_setting_layout);
		help_layout = (RelativeLayout) findViewById(R.id.help_layout);
		about_layout = (RelativeLayout) findViewById(R.id.about_layout);
		
		help_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This screen finishes before HelpActivity opens, and the showHelp extra is always
				// true from here.
				SettingsActivity.this.finish();
				Intent intent = new Intent(SettingsActivity.this,HelpActivity.class);
				intent.putExtra("showHelp", true);
				startActivity(intent);
			}
		});

		logoutButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Logout keeps only the sound, vibrate ("shock") and checkDate values. Missing
				// values fall back to true, true and 0 before being written back.
				SharedPreferences sp = SettingsActivity.this
						.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				boolean isSound = sp.getBoolean("sound", true);
				boolean isVibrate = sp.getBoolean("shock", true);
				long checkDate = sp.getLong("checkDate", 0);

				Editor editor = sp.edit();
				// clear() removes every key in "userinfo", including the tcp, deviceCode and
				// security values the request threads read. Only the values put back below
				// survive, and isFirst is forced to false.
				editor.clear();
				editor.putBoolean("isFirst", false);
				editor.putBoolean("sound", isSound);
				editor.putBoolean("shock", isVibrate);
				editor.putLong("checkDate", checkDate);
				editor.commit();

				// The connection is closed and monitoring stopped before the activities are torn
				// down. The service itself is not stopped here, unlike the exit path.
				socketService.closeConnection();
				socketService.setStopMonitor(true);

				// Finishes every non-null activity that BasicActivity tracks in activityList, then
				// this one.
				for (int i = 0; i < activityList.size(); i++) {
					if (null != activityList.get(i)) {
						activityList.get(i).finish();
					}
				}
				SettingsActivity.this.finish();
				Intent intent = new Intent(SettingsActivity.this,
						LoginActivity.class);
				startActivity(intent);
				// The process is killed right after LoginActivity is requested, so nothing after
				// startActivity in this process runs.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		exitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The positive button hands off to ExitConfirmButtonListener. The negative button
				// has no listener, so it only dismisses the dialog.
				TextView view = new TextView(SettingsActivity.this);
				view.setText("如果完全退出，将无法收到警报信息。确认退出？");
				view.setTextSize(18);
				view.setGravity(android.view.Gravity.CENTER);

				new AlertDialog.Builder(SettingsActivity.this)
						.setTitle("确认退出")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(view)
						.setPositiveButton("确定",
								new ExitConfirmButtonListener())
						.setNegativeButton("取消", null).show();
			}

		});
		
		push_setting_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this,PushSettingActivity.class);
				startActivity(intent);
			}
		});
		
		update_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request is sent off the UI thread. Any answer arrives later through
				// VersionUpgradeCommandReceiver, and only if this screen is still resumed.
				new UpdateThread().start();
			}
		});
		
		about_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this,AboutActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		// Each filter's action is the command's simple class name. The replies are expected to be
		// broadcast under that same string with the JSON in the "command" extra.
		IntentFilter AccountProfileCommandReceiverFilter = new IntentFilter(
				AccountProfileCommand.class.getSimpleName());
		registerReceiver(AccountProfileCommandReceiver,
				AccountProfileCommandReceiverFilter);
		
		IntentFilter VersionUpgradeCommandReceiverFilter = new IntentFilter(VersionUpgradeCommand.class.getSimpleName());
		registerReceiver(VersionUpgradeCommandReceiver, VersionUpgradeCommandReceiverFilter);
		
		// Each registration here is paired with an unregisterReceiver in onPause; removing either
		// side breaks that pairing.
		super.onResume();
	}

	/**
	 * Builds the sliding menu, inflates slide_menu into it, and then looks up the menu's views.
	 * The lookups therefore have to come after setMenu.
	 */
	private void initSlideMenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(R.layout.slide_menu);

		setting_textview = (TextView) findViewById(R.id.setting_textview);
		setting_textview.setTextColor(Color.WHITE);
		slide_button = (Button) findViewById(R.id.slide_button);
		slide_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header button opens the menu if it is closed and closes it if it is open.
				menu.toggle();
			}
		});

		person_info_layout = (LinearLayout) findViewById(R.id.person_info);
		home_page_layout = (LinearLayout) findViewById(R.id.home_page);
		my_device_layout = (LinearLayout) findViewById(R.id.my_device);
		account_layout = (LinearLayout) findViewById(R.id.account);

		home_page_layout_image = (ImageView) findViewById(R.id.home_page_image);
		my_device_layout_image = (ImageView) findViewById(R.id.my_device_image);
		setting_layout_image = (ImageView) findViewById(R.id.setting_image);
		account_layout_image = (ImageView) findViewById(R.id.account_image);

		person_info_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only sends the profile request. PersonInfoSettingActivity is opened later by
				// AccountProfileCommandReceiver when a successful reply arrives.
				new PersonInfoSettingThread().start();
			}
		});

		home_page_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this,
						MainActivity.class);
				// Each menu entry finishes this screen before starting the target, so the settings
				// screen is not left on the back stack.
				finish();
				startActivity(intent);
			}
		});

		my_device_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this,
						MyDeviceActivity.class);
				finish();
				startActivity(intent);

			}
		});

		account_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingsActivity.this,
						AccountActivity.class);
				finish();
				startActivity(intent);
			}
		});

	}

	/**
	 * Sends an AccountProfileCommand with the stored device code, security value and app key to
	 * the saved server address.
	 */
	class PersonInfoSettingThread extends Thread {
		@Override
		public void run() {
			SharedPreferences sp = SettingsActivity.this
					.getSharedPreferences("userinfo", Context.MODE_PRIVATE);

			String deviceCode = sp.getString("deviceCode", "");
			String security = sp.getString("security", "");
			String tcp = sp.getString("tcp", "");
			// With no saved server address the thread returns silently: no request is sent and the
			// user gets no feedback.
			if ("".equals(tcp)) {
				return;
			}

			String ip = tcp.split(":")[0];
			int port = Integer.parseInt(tcp.split(":")[1]);
			AccountProfileCommand command = new AccountProfileCommand();
			command.set_className(AccountProfileCommand.class.getSimpleName());
			command.setDeviceCode(deviceCode);
			command.setAppKey(getString(R.string.appKey));
			command.setSecurity(security);

			socketService.sendMessage(ip, port, command);
		}
	}

	/**
	 * Handles profile replies. On result 1 it opens the profile editor prefilled with the returned
	 * values. On -1 it shows the server's description. Any other result is ignored.
	 */
	BroadcastReceiver AccountProfileCommandReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String json = intent.getStringExtra("command");

			AccountProfileCommand command = JsonUtils
					.jsonToObject(json, AccountProfileCommand.class);

			int result = command.getResultId();
			if (result == 1) {
				Intent newIntent = new Intent(SettingsActivity.this,
						PersonInfoSettingActivity.class);
				newIntent.putExtra("screenName", command.getScreenName());
				newIntent.putExtra("email", command.getEmail());
				// The phone number from the reply is passed under the "username" key.
				newIntent.putExtra("username", command.getPhoneNumber());
				SettingsActivity.this.finish();
				startActivity(newIntent);
			} else if (result == -1) {
				Toast.makeText(SettingsActivity.this, command.getDescribe(),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Confirms a full exit. It closes the socket, stops monitoring, stops SocketService, calls the
	 * inherited exitClient, shows the home screen and kills the process.
	 */
	class ExitConfirmButtonListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			socketService.closeConnection();
			socketService.setStopMonitor(true);

			Intent bindIntent = new Intent(SettingsActivity.this,
					SocketService.class);
			stopService(bindIntent);
			exitClient(SettingsActivity.this);
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			// The home-category intent brings the launcher to the front before the process is
			// killed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());

		}
	}
	
	/**
	 * Sends a VersionUpgradeCommand carrying this build's version code. Nothing is sent when no
	 * server address is saved.
	 */
	class UpdateThread extends Thread
	{

		@Override
		public void run() {
			SharedPreferences sp = SettingsActivity.this
					.getSharedPreferences("userinfo", Context.MODE_PRIVATE);

			String deviceCode = sp.getString("deviceCode", "");
			String security = sp.getString("security", "");
			String tcp = sp.getString("tcp", "");

			if (!"".equals(tcp)) {
				String ip = tcp.split(":")[0];
				int port = Integer.parseInt(tcp.split(":")[1]);

				VersionUpgradeCommand command = new VersionUpgradeCommand();
				command.set_className(VersionUpgradeCommand.class
						.getSimpleName());
				command.setAppKey(getString(R.string.appKey));
				command.setSecurity(security);
				command.setDeviceCode(deviceCode);
				// getVersionCode falls back to 1.0 if the package lookup fails.
				command.setCurVersion(getVersionCode());

				socketService.sendMessage(ip, port, command);
			}
		}
	}
	
	/**
	 * Handles update replies. Result 1 shows the new version's details with an update button, -1
	 * reports that the app is current, and anything else toasts the server's description.
	 */
	BroadcastReceiver VersionUpgradeCommandReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String json = intent.getStringExtra("command");
			
			VersionUpgradeCommand command = JsonUtils
					.jsonToObject(json, VersionUpgradeCommand.class);
			
			int result = command.getResultId();
			
			if(result == 1)
			{
				LayoutInflater factory = (LayoutInflater) SettingsActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
				View view = factory.inflate(R.layout.update_info, null);
				
				TextView size_textView = (TextView) view.findViewById(R.id.update_size);
				TextView updatetime_textView = (TextView) view.findViewById(R.id.update_time);
				TextView describe_textView = (TextView) view.findViewById(R.id.describe);
				
				String new_version = "最新版本：" + command.getNewVersion();
				DecimalFormat size_format = new DecimalFormat("#0.##");
				// The size is divided by 1000 and shown with at most two decimals; for example
				// 123456 becomes "123.46K".
				String persize = "更新大小：" + size_format.format(command.getSize()/1000.0) + "K";
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				// The publish time is passed to Date(long), so it is read as milliseconds since
				// the epoch and shown as year-month-day.
				String datetime = "发布时间：" + formatter.format(new Date(command.getPublishTime()));
				String describe = "更新内容" + command.getDescribe();
				
				size_textView.setText(persize);
				updatetime_textView.setText(datetime);
				describe_textView.setText(describe);
				
				new AlertDialog.Builder(SettingsActivity.this)
				.setTitle("版本升级")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(view)
				.setPositiveButton("更新",
						new updateConfirmButtonListener(command.getUrl()))
				.setNegativeButton("取消", null).show();
			}
			else if(result == -1)
			{
				TextView view = new TextView(SettingsActivity.this);
				view.setText("当前版本已是最新版本，无需更新。");
				view.setTextSize(18);
				view.setGravity(android.view.Gravity.CENTER);

				new AlertDialog.Builder(SettingsActivity.this)
						.setTitle("版本升级")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(view)
						.setNegativeButton("确定", null).show();
			}
			else
			{
				// Every result other than 1 and -1 lands here, showing the server's description
				// briefly.
				Toast.makeText(SettingsActivity.this, command.getDescribe(), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Opens the download URL from the update reply through an ACTION_VIEW intent when the user
	 * confirms.
	 */
	class updateConfirmButtonListener implements
	android.content.DialogInterface.OnClickListener {
		
		private String url;
		
		public updateConfirmButtonListener(String url)
		{
			this.url = url;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The URL is parsed only when the button is pressed, and whichever app handles
			// ACTION_VIEW for it receives it.
			Uri u = Uri.parse(this.url); 
			Intent it = new Intent(Intent.ACTION_VIEW, u);
			SettingsActivity.this.startActivity(it);
		}
	}

	@Override
	public void onPause()
	{
		// Unregistering here undoes the registrations made in onResume, keeping each receiver
		// registered at most once.
		super.onPause();
		unregisterReceiver(AccountProfileCommandReceiver);
		unregisterReceiver(VersionUpgradeCommandReceiver);
	}
	
	/**
	 * Returns the package's integer versionCode widened to a Double, for example 12 becomes 12.0.
	 * If the package lookup throws, it returns 1.0.
	 */
	private Double getVersionCode() {
		Double versionCode = 1.0;
		PackageManager packageManager = this.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);
			versionCode = Double.valueOf(packInfo.versionCode);
		} catch (NameNotFoundException e) {
		}
		return versionCode;
	}
}
