/*
 * Shows the accounts bound to the currently selected master controller and lets the user text,
 * call or unbind them. onCreate reads the stored user info and starts an HTTP list request whose
 * reply lands in listHandler; that rebuilds the list, and the delete action goes through a confirm
 * dialog, an unbind request and deleteHandler. deleteHandler either reloads the list or, when this
 * client unbound itself, drops the master from the local controller file and preferences. The
 * slide menu handles navigation. Its profile entry sends a socket command whose reply comes back
 * as a broadcast, which is only received between onResume and onPause.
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
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.adapter.AccountListAdapter;
import com.ixtatra.smarthome.file.FileService;
import com.ixtatra.smarthome.model.Account;
import com.ixtatra.smarthome.repository.command.AccountProfileCommand;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceComponent;
import com.ixtatra.smarthome.slideexpandablelistview.ActionSlideExpandableListView;
import com.ixtatra.smarthome.thread.HttpGetMethodThread;
import com.ixtatra.smarthome.util.JsonUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountActivity extends BasicActivity {

	private SlidingMenu menu;
	private LinearLayout person_info_layout;
	private LinearLayout home_page_layout;
	private LinearLayout my_device_layout;
	private LinearLayout setting_layout;
	private ImageView home_page_layout_image;
	private ImageView my_device_layout_image;
	private Button slide_button;
	private TextView account_textview;
	private ActionSlideExpandableListView accountLayout;
	/**
	 * Replaced on every list response, and never appended to.
	 */
	private List<Account> accountList;
	private AccountListAdapter accountListAdapter;
	private ImageView setting_layout_image;
	private ImageView account_layout_image;
	/**
	 * This client's own device code, compared with account ids to find its own row.
	 */
	private String deviceCode;
	private String masterDeviceCode;
	private String security;
	/**
	 * Account id of the last confirmed unbind, kept so deleteHandler can tell whether this client
	 * removed itself.
	 */
	private String deleteDeviceCode;
	/**
	 * Base URL prefix for the account list and unbind requests.
	 */
	private String rest;
	private TextView account_title;
	private String appKey;

	/**
	 * Created while the activity is built on the main thread, so its messages are handled there
	 * and it may touch views. msg.obj is read as the response string, or null.
	 */
	private Handler listHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String response = (String) msg.obj;
			// A null response or "-3000" gives an empty list instead of being parsed.
			if (response == null || response.equals("-3000")) {
				accountList = new ArrayList<Account>();
			}else{
				accountList = JsonUtils.jsonToList(response, Account.class);
			}
			// Icons and delete flags must be set before the adapter is built, or rows render
			// without them.
			updateList(accountList, deviceCode);
			accountListAdapter = new AccountListAdapter(AccountActivity.this, R.layout.accountlist_item_layout, accountList);
			accountLayout.setAdapter(accountListAdapter);
			// A new listener is set on each response because the adapter is replaced; the three
			// ids that follow are the buttons it reports.
			accountLayout.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {

				@Override
				public void onClick(View listView, View buttonview, int position) {

					// The button's tag is expected to hold the row's Account; the cast fails
					// otherwise.
					Account account = (Account) buttonview.getTag();

					if (buttonview.getId() == R.id.account_email) { // 短信
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_SENDTO);
						intent.setData(Uri.parse("smsto:" + account.getPhoneNumber()));
						startActivity(intent);
					} else if (buttonview.getId() == R.id.account_phone) { // 打电话
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + account.getPhoneNumber()));
						startActivity(intent);
					} else if (buttonview.getId() == R.id.account_delete) { // 解除绑定
						TextView view = new TextView(AccountActivity.this);
						// The prompt names the account and the master controller title shown on
						// this screen.
						view.setText("是否确定解除用户["+account.getScreenName()+"]与主控["+account_title.getText()+"]的绑定关系？");
						view.setTextSize(18);
						view.setGravity(Gravity.CENTER);
						// The account id travels to the confirm listener; the negative button has
						// no listener and only dismisses.
						new AlertDialog.Builder(AccountActivity.this).setTitle("确认解除").setIcon(android.R.drawable.ic_dialog_info).setView(view)
								.setPositiveButton("确定", new DeleteConfirmButtonListener(account.getId())).setNegativeButton("取消", null).show();

					}
				}
			}, R.id.account_email, R.id.account_phone, R.id.account_delete);
			
		};
	};
	
	/**
	 * 按钮监听
	 */
	class DeleteConfirmButtonListener implements DialogInterface.OnClickListener {
		/**
		 * Id of the account to unbind, fixed when the dialog is built.
		 */
		private String id;
		public DeleteConfirmButtonListener(String id){
			this.id = id;
		}

		/**
		 * Sends the unbind request for the master and account id, with this client's credentials
		 * as parameters; the reply goes to deleteHandler.
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			//解除绑定
			deleteDeviceCode = id;
			Map<String, String> params = new HashMap<String, String>();
			params.put("deviceCode", deviceCode);
			params.put("security", security);
			params.put("appKey", appKey);
			new HttpGetMethodThread(params,rest+"/mgr/acc/unbind/"+masterDeviceCode+"/"+id,deleteHandler).start();
		}
		
	}
	
	/**
	 * Any reply other than exactly "0", including null, is shown as a system error and changes
	 * nothing.
	 */
	private Handler deleteHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String response = (String) msg.obj;
			if(response ==null || !response.equals("0")){
				Toast.makeText(AccountActivity.this, "系统异常", Toast.LENGTH_SHORT).show();
				return;
			}else{	//删除成功
				// When the removed account is this client's own device code, the master is dropped
				// from zklist.json and the selection, and the screen is replaced by MainActivity.
				// Otherwise the list is fetched again, which goes back through listHandler.
				if(deviceCode.equals(deleteDeviceCode)){
					//是自己解除绑定，从主控列表中删除
					deleteDevice(masterDeviceCode);
					Intent intent = new Intent(AccountActivity.this,
							MainActivity.class);
					AccountActivity.this.finish();
					startActivity(intent);
					
				}else{
					//不是自己，刷新列表
					Map<String, String> params = new HashMap<String, String>();
					params.put("deviceCode", deviceCode);
					params.put("security", security);
					params.put("appKey", appKey);
					new HttpGetMethodThread(params,rest+"/mgr/acc/list/"+masterDeviceCode,listHandler).start();
				}
				
			}
		};
	};

	/**
	 * Removes the first controller whose id matches from zklist.json, then reselects a master from
	 * what is left.
	 */
	private void deleteDevice(String deviceCode){
		List<DeviceComponent> dcs = JsonUtils.jsonToList(FileService.loadFile(this, "zklist.json"), DeviceComponent.class);
		for(int i=0;i<dcs.size();i++){
			// Stopping right after the removal avoids skipping the entry that shifts into index i.
			if(dcs.get(i).get_id().equals(deviceCode)){
				dcs.remove(i);
				break;
			}
		}
		//保存到sharepreference ，暂时保存第一个
		SharedPreferences userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);  
		Editor editor = userinfo.edit();
		if(dcs.size()>0){
			editor.putLong("zkHashCode", dcs.get(0).getHashCode());
			editor.putString("masterDeviceCode", dcs.get(0).get_id());
			editor.putString("masterDeviceName", dcs.get(0).getName());
			editor.putString("masterDeviceHost", dcs.get(0).getLocalIp()+":"+dcs.get(0).getLocalPort());
		}else{
			editor.remove("zkHashCode");
			editor.remove("masterDeviceCode");
			editor.remove("masterDeviceName");
			editor.remove("masterDeviceHost");
		}
		editor.commit();
		// The file is rewritten with the shortened list so later loads do not see the removed
		// controller again.
		FileService.saveFile(this, "zklist.json", JsonUtils.objectToJson(dcs), Context.MODE_PRIVATE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initSlideMenu must run first, because it looks up the image views that are set below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		initSlideMenu();
		TextView person_name_textview = (TextView) findViewById(R.id.person_name_textview);
		person_name_textview.setText(getStringUserInfoByKey("screenName"));

		my_device_layout_image.setImageDrawable(getResources().getDrawable(R.drawable.sitemap));
		setting_layout_image.setImageDrawable(getResources().getDrawable(R.drawable.settings));
		home_page_layout_image.setImageDrawable(getResources().getDrawable(R.drawable.home));
		account_layout_image.setImageDrawable(getResources().getDrawable(R.drawable.accounts2));

		accountLayout = (ActionSlideExpandableListView) findViewById(R.id.account_list);
		account_title = (TextView) findViewById(R.id.account_title);
		String title = getStringUserInfoByKey("masterDeviceName");
		account_title.setText(title);
		// Empty or missing values here go straight into the request parameters and the URL.
		deviceCode = getStringUserInfoByKey("deviceCode");//当前客户端设备编码
		masterDeviceCode = getStringUserInfoByKey("masterDeviceCode");//当前选择的主控设备编码
		security = getStringUserInfoByKey("security");
		rest = getStringUserInfoByKey("rest");
		appKey = getResources().getString(R.string.appKey);
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceCode",deviceCode);
		params.put("security", security);
		params.put("appKey", appKey);
		// The list request runs off the main thread; its reply is handled in listHandler.
		new HttpGetMethodThread(params,rest+"/mgr/acc/list/"+masterDeviceCode,listHandler).start();

	}

	/**
	 * Finds the first owner account, then sets each row's icon and whether it can be unbound. If
	 * no account is the owner, ownerCode stays null and the non-owner branch runs.
	 */
	private void updateList(List<Account> list, String deviceCode) {
		//1,找到账户列表中拥有者账户
		String ownerCode = null;
		for (Account a : list) {
			if (a.getOwner()) {
				ownerCode = a.getId();
				break;
			}
		}

		//2,判断是拥有者操作，还是非拥有者操作。
		// 显示图标的更新，更新拥有者的图片
		if (deviceCode.equals(ownerCode)) {
			// The owner is viewing: the owner row gets the owner icon and cannot be removed, and
			// every other row can be removed.
			for (Account a : list) {
				if (a.getOwner()) {
					a.setIcon(R.drawable.account_hgme);
					a.setDelete(false);
				} else {
					a.setIcon(-1);
					a.setDelete(true);
				}
			}
		} else { //不是拥有者操作
			// A non-owner is viewing: only its own row can be removed. For example, with owner X,
			// client Y and another account Z, X gets the owner icon, Y gets the "me" icon and is
			// deletable, and Z gets neither.
			for (Account a : list) {
				if (a.getId().equals(ownerCode)) {//拥有者图标
					a.setIcon(R.drawable.account_hg);
					a.setDelete(false);
				} else if(a.getId().equals(deviceCode)){
					a.setIcon(R.drawable.account_me);
					a.setDelete(true);
				}else{
					a.setIcon(-1);
					a.setDelete(false);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		
		// The action is the simple class name, which matches the _className set on the outgoing
		// command.
		IntentFilter AccountProfileCommandReceiverFilter = new IntentFilter(
				AccountProfileCommand.class.getSimpleName());
		
		// Paired with unregisterReceiver in onPause; replies arriving while paused are not
		// delivered here.
		registerReceiver(AccountProfileCommandReceiver,
				AccountProfileCommandReceiverFilter);

		super.onResume();
	}

	private void initSlideMenu() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);

		// Attaching to the window and setting the menu layout puts the menu views where the
		// lookups below can find them through the activity.
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(R.layout.slide_menu);
		account_textview = (TextView) findViewById(R.id.account_textview);
		account_textview.setTextColor(Color.WHITE);
		slide_button = (Button) findViewById(R.id.slide_button);
		slide_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.toggle();
			}

		});

		person_info_layout = (LinearLayout) findViewById(R.id.person_info);
		home_page_layout = (LinearLayout) findViewById(R.id.home_page);
		my_device_layout = (LinearLayout) findViewById(R.id.my_device);
		setting_layout = (LinearLayout) findViewById(R.id.setting);

		home_page_layout_image = (ImageView) findViewById(R.id.home_page_image);
		my_device_layout_image = (ImageView) findViewById(R.id.my_device_image);
		setting_layout_image = (ImageView) findViewById(R.id.setting_image);
		account_layout_image = (ImageView) findViewById(R.id.account_image);

		TextView person_name_textview = (TextView) findViewById(R.id.person_name_textview);
		person_name_textview.setText(getStringUserInfoByKey("screenName"));

		person_info_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new PersonInfoSettingThread().start();
			}
		});

		// Home and Settings finish this screen before opening the next one, so back does not
		// return here.
		home_page_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountActivity.this,
						MainActivity.class);
				AccountActivity.this.finish();
				startActivity(intent);
			}
		});

		setting_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountActivity.this,
						SettingsActivity.class);
				AccountActivity.this.finish();
				startActivity(intent);
			}
		});

		my_device_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// My Device is opened without finishing this screen and the menu is closed, so
				// back returns here.
				Intent intent = new Intent(AccountActivity.this,
						MyDeviceActivity.class);
				startActivity(intent);
				menu.toggle();
			}
		});

	}

	/**
	 * Runs off the main thread because it sends over the socket service. The reply arrives through
	 * AccountProfileCommandReceiver.
	 */
	class PersonInfoSettingThread extends Thread {

		@Override
		public void run() {
			SharedPreferences userinfo = getSharedPreferences("userinfo", MODE_PRIVATE);
			String deviceCode = userinfo.getString("deviceCode", "");
			String security = userinfo.getString("security", "");
			String tcp = userinfo.getString("tcp", "");
			// tcp is expected as host:port; without a colon, the index 1 lookup throws and nothing
			// is sent.
			String ip = tcp.split(":")[0];
			int port = Integer.parseInt(tcp.split(":")[1]);
			AccountProfileCommand command = new AccountProfileCommand();
			command.set_className(AccountProfileCommand.class.getSimpleName());
			command.setDeviceCode(deviceCode);
			command.setAppKey(getString(R.string.appKey));
			command.setSecurity(security);

			socketService.sendMessage(ip, port, command);

		}
	};

	/**
	 * A result of 1 opens the profile screen, passing the phone number under the key "username". A
	 * result of -1 shows the server's description, and any other result is ignored.
	 */
	BroadcastReceiver AccountProfileCommandReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String json = intent.getStringExtra("command");
			AccountProfileCommand command = JsonUtils.jsonToObject(json,
					AccountProfileCommand.class);
			int result = command.getResultId();
			if (result == 1) {
				Intent intent1 = new Intent(AccountActivity.this,
						PersonInfoSettingActivity.class);
				intent1.putExtra("screenName", command.getScreenName());
				intent1.putExtra("email", command.getEmail());
				intent1.putExtra("username", command.getPhoneNumber());
				AccountActivity.this.finish();
				startActivity(intent1);
			} else if (result == -1) {
				Toast.makeText(AccountActivity.this, command.getDescribe(),
						Toast.LENGTH_LONG).show();

			}

		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Unregistered after super.onPause, matching the registration made in onResume.
		unregisterReceiver(AccountProfileCommandReceiver);
	}
	

}
