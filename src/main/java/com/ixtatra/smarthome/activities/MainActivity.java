/*
 * Runs the home screen for controlling devices behind a chosen master controller. It reads cached
 * JSON files for the controller list, scenes and message queue, then builds one tab and one pager
 * page per zone of the current controller, each page a grid of device icons. Taps on devices,
 * scenes, curtains or controllers hand a command to socketService on a worker thread. Replies come
 * back as broadcasts to receivers that are registered in onResume, and these re-read the caches
 * and rebuild the views. A voice popup turns recognized speech into chat bubbles and voice
 * commands. The SharedPreferences file "userinfo" carries the shared state: masterDeviceCode,
 * radioButtonId, the "host:port" value under tcp, deviceCode and security.
 */
package com.ixtatra.smarthome.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.adapter.ChatMessage;
import com.ixtatra.smarthome.adapter.ChattingAdapter;
import com.ixtatra.smarthome.file.FileService;
import com.ixtatra.smarthome.repository.command.AccountMQListCommand;
import com.ixtatra.smarthome.repository.command.AccountProfileCommand;
import com.ixtatra.smarthome.repository.command.DeviceFingerExcuteCommand;
import com.ixtatra.smarthome.repository.command.FindDeviceSceneCommand;
import com.ixtatra.smarthome.repository.command.FindZKListCommand;
import com.ixtatra.smarthome.repository.command.KeyControlCommand;
import com.ixtatra.smarthome.repository.command.MessageQueueCommand;
import com.ixtatra.smarthome.repository.command.RequestCameraCommand;
import com.ixtatra.smarthome.repository.command.VersionUpgradeCommand;
import com.ixtatra.smarthome.repository.command.VoiceControlCommand;
import com.ixtatra.smarthome.repository.mongodb.entity.ChildDevice;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceComponent;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceSceneItem;
import com.ixtatra.smarthome.repository.mongodb.entity.MessageQueue;
import com.ixtatra.smarthome.repository.mongodb.entity.Zone;
import com.ixtatra.smarthome.repository.util.ConstantsCode;
import com.ixtatra.smarthome.util.ApkInstaller;
import com.ixtatra.smarthome.util.JsonParser;
import com.ixtatra.smarthome.util.JsonUtils;
import com.iflytek.speech.ISpeechModule;
import com.iflytek.speech.InitListener;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechRecognizer;
import com.iflytek.speech.SpeechUtility;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * socketService and getStringUserInfoByKey are used throughout but not declared here, so they are
 * inherited from BasicActivity; each worker thread below reaches socketService directly.
 */
public class MainActivity extends BasicActivity {

	// 日志标签
	private static final String TAG = "MainActivity";
	// 滑动菜单view
	private SlidingMenu menu;
	// 个人信息菜单
	private LinearLayout person_info_layout;
	// 我的设备菜单
	private LinearLayout my_device_layout;
	// 设置菜单
	private LinearLayout setting_layout;
	// 账户资料管理菜单
	private LinearLayout account_layout;
	// 滑动菜单打开button
	private Button slide_button;
	// 题目栏home_page_textview
	private TextView home_page_textview;
	// 语音遮罩开关
	private boolean isOpen = false;
	// 语音遮罩窗口
	private PopupWindow mPopupWindow;
	// 聊天泡泡
	private List<ChatMessage> messages = new ArrayList<ChatMessage>();
	// 小气泡列表适配器
	private ChattingAdapter chatHistoryAdapter;
	// 个人姓名
	private TextView person_name_textview;
	// 情景列表
	private List<DeviceSceneItem> qjList;
	// 主控列表
	private List<DeviceComponent> zkList;
	// 统计的设备数量
	private int equipmentNum;
	// 当前消息条数
	private int messageNum;
	// 设备数量
	private TextView equipmentNumTextView;
	// 消息数量
	private TextView messageNumTextView;
	// 消息警告提示内容
	private TextView alertContentTextview;
	// 消息警告提示时间
	private TextView alertTimeTextview;
	// 消息警告提示布局
	private RelativeLayout messageAlertLayout;
	// 消息警告提示图片
	private ImageView messageImageview;
	// 消息队列集合
	private List<MessageQueue> mqList;
	// 网络状态图片
	private ImageView stateImageview;
	// 提示框
	private String alertMessageId;
	/**
	 * Together with alertMessageId, these hold the message shown in the alert strip. showMessage
	 * fills them, and the strip's click listener reads them when tapped, so the detail screen gets
	 * whichever message was shown last; a null type makes the click do nothing.
	 */
	private String alertMessageText;
	private String alertMessageTime;
	private String alertMessageType;

	// 主控名称
	private TextView zhukong_name_textview;
	// 一级tab集合
	private RadioGroup radiogroup;
	// 房间选项
	private List<RadioButton> radioButtons;
	// 房间tab滚动视图
	private ScrollView scrollview;
	/**
	 * Pages are served from mViews by index, so page i always belongs to radioButtons.get(i); both
	 * lists are rebuilt together in show().
	 */
	private ViewPager pager;
	/**
	 * One view per zone, either a device GridView or a placeholder ImageView for an empty zone, so
	 * indexes never drift from the radio buttons.
	 */
	private ArrayList<View> mViews;
	// 当前选中的主控编号
	private String masterDeviceCode;
	// 场景按钮
	private Button qingjing_button;
	// 窗帘对话框
	private Dialog curtainAlertDialog;
	// 场景对话框
	private Dialog qingjingAlertDialog;
	// 主控按钮
	private Button zhukong_button;
	// 主控对话框
	private Dialog zhukongAlertDialog;
	// 场景点击颜色变化hander
	private Handler qingjingColorHandler;
	// 主控点击颜色变化hander
	private Handler zhukongColorHandler;
	// 加载对话框
	private Dialog loadingDialog;
	// 语音组件
	private ImageView yy_imageview;

	/**
	 * Filled at the end of onCreate; displayHeight and density size the chat list in the voice
	 * popup.
	 */
	private int displayWidth;
	private int displayHeight;
	private float density;
	// 控制类型
	private String[] categoryType = { "light", "inlight", "socket", "sccuratain", "curtain", "remote", "camera",
			"warsignal" };

	/**
	 * Shared between the touch listener on the UI thread and YYImageShowThread: false keeps the
	 * microphone animation looping, and true ends it within one 300 ms step.
	 */
	private boolean stop = true;
	// 语音识别器
	private SpeechRecognizer mIat;
	/**
	 * Kept as a field so the Runnable posted by volumeChanged can read the chosen drawable on the
	 * UI thread.
	 */
	private int volumeId;
	/**
	 * Written by YYImageShowThread before each post and read by the posted Runnable, so the UI
	 * thread shows the frame chosen last.
	 */
	private int resId;

	/**
	 * Builds the recognizer before the layout, then wires the views in order; initSlideMenu and
	 * iniVariable must run after setContentView because they look views up by id.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIat = new SpeechRecognizer(MainActivity.this, mInitListener);
		mIat.setParameter("params", "asr_ptt=0,vad_bos=10000,vad_eos=10000");
		setContentView(R.layout.activity_main);
		initSlideMenu();
		iniVariable();
		initQingjing();
		initZhukong();
		initShade();
		// Loads the cached message and controller lists so onStart can render them at once.
		updateMQList();
		updateZKList();

		// Screen metrics are read last; only showPopWindow uses them, so the order against the
		// init calls does not matter.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		displayWidth = metric.widthPixels; // 屏幕宽度（像素）
		displayHeight = metric.heightPixels; // 屏幕高度（像素）
		density = metric.density; // 屏幕密度（0.75 / 1.0 / 1.5）
	}

	/**
	 * Runs every time the screen becomes visible again. It re-reads both caches, so changes
	 * written while another screen was in front show up, and then it redraws the current
	 * controller and the alert strip.
	 */
	protected void onStart() {
		super.onStart();
		updateZKList();
		updateMQList();
		// An empty id makes getIdToShow fall back to the saved controller, or to the first one in
		// the list.
		getIdToShow("");
		showMessage();
	}

	/**
	 * Every regain of focus starts a NetChangeThread with flag false, so it skips the LAN check
	 * and only posts to netChangeHandler, which refreshes the status icon and closes any loading
	 * dialog.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus == true) {
			SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			// 检查局域网主控地址
			NetChangeThread netChangeThread = new NetChangeThread(sharedPreferences.getString("masterDeviceHost", ""),
					sharedPreferences.getString("masterDeviceCode", ""), false);
			netChangeThread.start();
		}
	}

	/**
	 * 更新消息看队列列表
	 */
	private void updateMQList() {
		// The cache name is derived from the account: deviceCode "D1" reads "D1-mqlist.json". If
		// the file is absent, mqList keeps its old value, which is null on first launch and makes
		// showMessage show the empty text.
		String deviceCode = getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("deviceCode", "");
		if (FileService.fileExists(MainActivity.this, deviceCode + "-mqlist.json")) {
			// 获取文件内容
			String content = FileService.loadFile(MainActivity.this, deviceCode + "-mqlist.json");
			// 获取消息队列对象
			mqList = JsonUtils.jsonToList(content, MessageQueue.class);
		}
	}

	/**
	 * 更新主控列表
	 * 
	 * @return
	 */
	private boolean updateZKList() {
		// When zklist.json is absent, zkList keeps its previous value and the method still returns
		// true; getIdToShow is what replaces a null or empty list with an empty one.
		if (FileService.fileExists(MainActivity.this, "zklist.json")) {
			// 获取文件内容
			String content = FileService.loadFile(MainActivity.this, "zklist.json");
			// 获取主控列表对象
			zkList = JsonUtils.jsonToList(content, DeviceComponent.class);
		}
		return true;
	}

	/**
	 * Adds a bubble of type 1, used for the user's recognized speech. The list keeps the message
	 * even before the popup exists, and the adapter picks it up when it is created.
	 */
	public void sendMessageTo(String sendStr) {

		ChatMessage chatMesg = new ChatMessage(1, sendStr);
		messages.add(chatMesg);
		if (chatHistoryAdapter != null) {
			chatHistoryAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Adds a bubble of type 0, used for feedback from broadcasts such as failed voice commands or
	 * finger execution results.
	 */
	public void sendMessageFrom(String sendStr) {

		ChatMessage chatMesg = new ChatMessage(0, sendStr);
		messages.add(chatMesg);
		if (chatHistoryAdapter != null) {
			chatHistoryAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * The click listener opens the voice popup, and the touch listener handles press-to-talk once
	 * the popup is open.
	 */
	private void initShade() {
		yy_imageview = (ImageView) findViewById(R.id.yy_imageview);
		yy_imageview.setOnClickListener(new YYImageViewListener());
		yy_imageview.setOnTouchListener(new YYOnTouchListener());
	}

	private void initMessages() {
	}

	/**
	 * 初始化滑动菜单
	 */
	private void initSlideMenu() {
		// Configures the left sliding menu; the settings below only affect how it looks and how it
		// can be dragged.
		menu = new SlidingMenu(this);
		// 设置滑动模式
		menu.setMode(SlidingMenu.LEFT);
		// TOUCHMODE_FULLSCREEN可以在内容页全屏拖动菜单WINDOW不可以
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// 设置阴影宽度R.dimen.shadow_width
		menu.setShadowWidthRes(R.dimen.shadow_width);
		// 设置阴影为R.drawable.shadow
		menu.setShadowDrawable(R.drawable.shadow);
		// 设置SlidingMenu偏移
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 设置渐入渐出度为0.35f
		menu.setFadeDegree(0.35f);
		// Attaches the menu to this activity's window, which is why this method runs only after
		// setContentView.
		menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
		menu.setMenu(R.layout.slide_menu);

		home_page_textview = (TextView) findViewById(R.id.home_page_textview);
		home_page_textview.setTextColor(Color.WHITE);

		person_name_textview = (TextView) findViewById(R.id.person_name_textview);

		slide_button = (Button) findViewById(R.id.slide_button);
		slide_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// toggle opens the menu when closed and closes it when open, so the same button
				// does both.
				menu.toggle();
			}
		});

		person_info_layout = (LinearLayout) findViewById(R.id.person_info);
		my_device_layout = (LinearLayout) findViewById(R.id.my_device);
		setting_layout = (LinearLayout) findViewById(R.id.setting);
		account_layout = (LinearLayout) findViewById(R.id.account);

		person_info_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取个人信息
				PersonInfoSettingThread accountProfileThread = new PersonInfoSettingThread();
				accountProfileThread.start();
				// Each menu entry closes the menu after acting, so the menu is not left open on
				// return to this screen.
				menu.toggle();
			}
		});

		my_device_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到设备列表界面
				Intent intent = new Intent(MainActivity.this, MyDeviceActivity.class);
				startActivity(intent);
				menu.toggle();
			}
		});

		setting_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
				startActivity(intent);
				menu.toggle();
			}
		});

		account_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, AccountActivity.class);
				startActivity(intent);
				menu.toggle();
			}
		});
	}

	/**
	 * Re-fetches the views and re-attaches the tab and page listeners. getIdToShow and several
	 * receivers call it again before redrawing, so it must stay safe to repeat; each call just
	 * replaces the listeners.
	 */
	private void iniVariable() {
		equipmentNumTextView = (TextView) findViewById(R.id.equipment_textview);
		messageNumTextView = (TextView) findViewById(R.id.message_textview);
		alertContentTextview = (TextView) findViewById(R.id.alert_content_textview);
		alertTimeTextview = (TextView) findViewById(R.id.alert_time_textview);
		messageAlertLayout = (RelativeLayout) findViewById(R.id.message_alert_layout);
		messageImageview = (ImageView) findViewById(R.id.message_imageview);
		messageAlertLayout = (RelativeLayout) findViewById(R.id.message_alert_layout);
		stateImageview = (ImageView) findViewById(R.id.state_imageview);
		zhukong_name_textview = (TextView) findViewById(R.id.zhukong_name_textview);
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		pager = (ViewPager) findViewById(R.id.pager);
		// 防止图片滑动时候出现白屏
		pager.setAnimationCacheEnabled(false);
		// The two listeners keep tabs and pages in step both ways: checking a tab moves the pager,
		// and swiping the pager clicks the matching tab.
		radiogroup.setOnCheckedChangeListener(new MyOnCheckedChangedListener());
		pager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
	}

	/**
	 * 初始化情景对话框里面的数据
	 */
	private void initQingjing() {
		qingjing_button = (Button) findViewById(R.id.qingjin);
		qingjing_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The scene cache is read on every tap, so the dialog always shows the latest
				// qjlist.json. A missing file gives an empty list and a dialog with no rows.
				if (FileService.fileExists(MainActivity.this, "qjlist.json")) {
					// 获取文件内容
					String content = FileService.loadFile(MainActivity.this, "qjlist.json");
					// 获取情景列表对象
					qjList = JsonUtils.jsonToList(content, DeviceSceneItem.class);
				} else {
					qjList = new ArrayList<DeviceSceneItem>();
				}
				qingjingAlertDialog(getQingjingList(qjList));
			}
		});
		// Created on the UI thread, so colour resets posted to it 300 ms after a row tap run where
		// views may be touched.
		qingjingColorHandler = new Handler();
	}

	/**
	 * 初始化主控对话框里面的数据
	 */
	private void initZhukong() {
		zhukong_button = (Button) findViewById(R.id.zhukong);
		zhukong_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取主控列表对象
				updateZKList();
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < zkList.size(); i++) {
					DeviceComponent dc = zkList.get(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("zhukong_name", dc.getName());
					map.put("zhukong_id", dc.get_id());
					// The hash code and the local address are carried as hidden columns of each
					// row; the item click reads the address back from the row's view.
					map.put("zhukong_hashcode", dc.getHashCode().toString());
					// Joined as "localIp:localPort", for example "h:8080". When the row is picked,
					// this string is saved as masterDeviceHost and later passed to
					// socketService.checkLocalUrl.
					String ip = dc.getLocalIp() + ":" + dc.getLocalPort();
					map.put("zhukong_localip", ip);
					list.add(map);
				}
				zhukongAlertDialog(list);
			}
		});
		zhukongColorHandler = new Handler();
	}

	/**
	 * 初始化遮罩数据
	 */
	@SuppressWarnings("deprecation")
	private void showPopWindow() {

		// Inflates the voice overlay anew on each open, while the messages list persists, so
		// earlier bubbles reappear.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View shadeView = inflater.inflate(R.layout.yy_shade, null);

		ListView chatting_history_lv = (ListView) shadeView.findViewById(R.id.chatting_history_lv);

		// 初始化聊天信息
		initMessages();
		// A fresh adapter is bound to the same messages list; sendMessageTo and sendMessageFrom
		// notify this adapter once it exists.
		chatHistoryAdapter = new ChattingAdapter(this, messages);
		chatting_history_lv.setAdapter(chatHistoryAdapter);
		// 动态调整高度
		// 单位dp
		int height = (int) (displayHeight - 175f * density);
		ViewGroup.LayoutParams lp = chatting_history_lv.getLayoutParams();
		lp.height = height;
		chatting_history_lv.setLayoutParams(lp);

		Button close = (Button) shadeView.findViewById(R.id.yy_close);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing resets isOpen so the microphone button opens the popup again, and it
				// cancels any recognition in progress so no result arrives after the close.
				mPopupWindow.dismiss();
				isOpen = false;
				yy_imageview.setImageResource(R.drawable.yy);
				mIat.cancel(mRecognizerListener);
			}
		});
		mPopupWindow = new PopupWindow(shadeView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mPopupWindow.update();
		// Shown at the top of the window that holds yy_imageview, with zero offsets.
		mPopupWindow.showAtLocation(yy_imageview, Gravity.TOP, 0, 0);
	}

	/**
	 * 设置网络状态图片
	 */
	private void showStateImage() {
		// 获取当前的链接状态
		boolean connected;
		// With no socket service, the online icon is shown; otherwise the icon comes from the link
		// state plus the controller status string.
		if (socketService == null) {
			stateImageview.setImageDrawable(getResources().getDrawable(R.drawable.state_01));
		} else {
			if (socketService.getConnectionStatus() == ConstantsCode.CONNECTION_STATUS.CONNECTED) {
				connected = true;
			} else {
				connected = false;
			}
			// Connected with status "在线" gives state_01. Disconnected on the inner net, or
			// connected with status "下线", gives state_02. Disconnected off the inner net gives
			// state_03. A connected link with any other status leaves the icon unchanged.
			if (connected == true && ("在线").equals(socketService.getStatusByCurrentController())) {
				stateImageview.setImageDrawable(getResources().getDrawable(R.drawable.state_01));
			} else if ((connected == false && socketService.isInnerNet() == true)
					|| (connected == true && ("下线").equals(socketService.getStatusByCurrentController()))) {
				stateImageview.setImageDrawable(getResources().getDrawable(R.drawable.state_02));
			} else if ((connected == false && socketService.isInnerNet() == false)) {
				stateImageview.setImageDrawable(getResources().getDrawable(R.drawable.state_03));
			}
		}
		// 获取是否存在本地连接
		String netStatus = "外网";
		String currentZKName = "";
		if (socketService != null) {
			if (socketService.isInnerNet()) {
				netStatus = "内网";
			} else {
				netStatus = "外网";
			}
		}
		// Looks up the saved controller's name by id; if several entries share the id, the last
		// one wins.
		for (int i = 0; i < zkList.size(); i++) {
			if (zkList.get(i).get_id().equals(getStringUserInfoByKey("masterDeviceCode"))) {
				currentZKName = zkList.get(i).getName();
			}
		}
		// The title changes only when a name was found, so an unknown saved id leaves the previous
		// title in place.
		if (currentZKName != null && currentZKName != "") {
			zhukong_name_textview.setText(currentZKName + "(" + netStatus + ")");
		}
	}

	/**
	 * 获取主控id
	 */
	private void getIdToShow(String id) {
		// Worked case: with id "" and a saved masterDeviceCode "M2", the method shows "M2". With
		// nothing saved, it shows zkList.get(0). With an empty or null list, it only installs an
		// empty list, so later loops over zkList see size 0.
		if (id == null || id.equals("")) {
			if (zkList != null && zkList.size() > 0) {
				String curId = getStringUserInfoByKey("masterDeviceCode");
				if (!curId.equals("")) {
					iniVariable();
					show(curId);
				} else {
					DeviceComponent deComponent = zkList.get(0);
					iniVariable();
					show(deComponent.get_id());
				}
			} else {
				// 重新创建一个对象
				zkList = new ArrayList<DeviceComponent>();
			}
		} else {
			iniVariable();
			show(id);
		}

	}

	/**
	 * 显示数据
	 */
	public void show(String id) {
		// The id is stored and persisted even when no controller in zkList matches it; in that
		// case no tabs are built and the count shows whatever equipmentNum holds.
		masterDeviceCode = id;
		radioButtons = new ArrayList<RadioButton>();
		// Tabs, pages and the pager adapter are all replaced before refilling, so indexes in
		// radioButtons and mViews start again from 0.
		radiogroup.removeAllViews();
		mViews = new ArrayList<View>();
		// The adapter is set while mViews is still empty and is notified once after the loop, when
		// the pages exist.
		pager.setAdapter(new MyPagerAdapter());
		DeviceComponent currentZk = null;
		for (int i = 0; i < zkList.size(); i++) {
			if (zkList.get(i).get_id().equals(id)) {
				currentZk = zkList.get(i);
			}
		}
		SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// Saved with commit, so the preference is written before the other methods read
		// masterDeviceCode again.
		sp.edit().putString("masterDeviceCode", masterDeviceCode).commit();
		// 如果主控对象不为空
		if (currentZk != null) {
			sp.edit().putString("masterDeviceName", currentZk.getName()).commit();
			// 改变主控名称的颜色和图片
			showStateImage();
			List<Zone> zones = currentZk.getZones();// 获取房间列表
			// 如果没有数据
			if (zones.size() == 0) {
				return;
			}
			boolean first = true;
			// 遍历房间
			for (int location = 0; location < zones.size(); location++) {
				Zone zone = zones.get(location);
				// 添加单个类型文本
				RadioButton radioButton = new RadioButton(MainActivity.this);
				radioButtons.add(radioButton);// 一个类型相当于一个RadioButton
				// Ids start at 100 to keep clear of the zone index: the third zone gets id 102.
				// That value is what gets saved under radioButtonId.
				radioButton.setId(location + 100);// 设置id,方便下面监听的使用
				// 宽度填充，高度包裹内容
				radioButton.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				// 取消原有的背景
				radioButton.setButtonDrawable(android.R.color.transparent);
				radioButton.setGravity(Gravity.CENTER);
				// 设置留白
				radioButton.setPadding(3, 7, 3, 7);
				radioButton.setText(zone.getName());
				radioButton.setTag(zone.getCode());
				// Only the first tab starts in the larger 20 sp text; the checked-change listener
				// later enlarges whichever tab is checked.
				if (first) {
					radioButton.setTextSize(20);
				} else {
					radioButton.setTextSize(16);
				}
				first = false;
				// 将RadioButton添加到RadioGroup
				radiogroup.addView(radioButton);
				// 如果没有数据的话
				if (zone.getDevices().size() == 0) {
					TextView textView = new TextView(MainActivity.this);
					textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.wsb));
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					lp.setMargins(5, 5, 5, 5);
					textView.setLayoutParams(lp);
					textView.setGravity(Gravity.CENTER);
					ImageView imageView = new ImageView(MainActivity.this);
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.wsb));
					imageView.setScaleX(0.6f);
					imageView.setScaleY(0.6f);
					mViews.add(imageView);
				} else {
					GridView gv = new GridView(MainActivity.this);
					gv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					// 设置水平方向居中对齐
					gv.setGravity(Gravity.CENTER_HORIZONTAL);
					// 每列的个数
					gv.setNumColumns(3);
					gv.setVerticalScrollBarEnabled(true);
					// 设置点击事件
					gv.setOnItemClickListener(new CDeviceListener());

					gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
					List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
					List<ChildDevice> deviceList = new ArrayList<ChildDevice>();

					List<ChildDevice> childDevices = zone.getDevices();
					// 遍历子设备
					for (int j = 0; j < childDevices.size(); j++) {
						ChildDevice childDevice = childDevices.get(j);
						String deviceName = childDevice.getName();
						if (deviceName == null) {
							deviceName = "";
						}
						// 修改名称的长度
						if (deviceName.length() > 5) {
							deviceName = deviceName.substring(0, 5) + "..";
						}
						String category = childDevice.getCategory();
						// A null status counts as 0, and a null state as -1. With state -1 no
						// branch below sets image_item, so the device is still listed but its grid
						// cell stays blank.
						int status = 0;
						if (childDevice.getStatus() != null) {
							status = childDevice.getStatus();
						}
						int state = -1;
						if (childDevice.getState() != null) {
							state = childDevice.getState();
						}
						// The category is matched against categoryType, and the index of the match
						// picks the switch case. A category not in the table adds nothing for that
						// device.
						for (int ctypeindex = 0; ctypeindex < categoryType.length; ctypeindex++) {
							// 如果类型匹配
							if (category.equals(categoryType[ctypeindex])) {
								Map<String, Object> item = new HashMap<String, Object>();
								if (deviceName.equals("")) {
									item.put("name_item", "未命名");
								} else {
									item.put("name_item", deviceName);
								}
								// Each added case pushes the item and its ChildDevice together, so
								// items and deviceList stay parallel for GridViewAdapter and the
								// click lookup.
								switch (ctypeindex) {
								// 灯，智能灯泡
								case 0:
								case 1:
									if (state == 0) {
										// 断电
										if (status == 0) {
											item.put("image_item", R.drawable.light1);
											// equipmentNum counts devices with state 0 and status
											// 0 across all zones. Remotes in case 5 are never
											// counted.
											equipmentNum++;
										} else {
											item.put("image_item", R.drawable.light2);
										}
									} else if (state == 1) {
										// 未连通
										item.put("image_item", R.drawable.light2);
									}
									items.add(item);
									deviceList.add(childDevice);
									break;
								// 插座
								case 2:
									if (state == 0) {
										// 断电
										if (status == 0) {
											item.put("image_item", R.drawable.connect2);
											equipmentNum++;
										} else {
											item.put("image_item", R.drawable.connect1);
										}
									} else if (state == 1) {
										// 未连通
										item.put("image_item", R.drawable.connect1);
									}
									items.add(item);
									deviceList.add(childDevice);
									break;
								// 窗帘
								case 3:
									if (state == 0) {
										// 断电
										if (status == 0) {
											item.put("image_item", R.drawable.purdah1);
											equipmentNum++;
										} else {
											item.put("image_item", R.drawable.purdah2);
										}
									} else if (state == 1) {
										// 未连通
										item.put("image_item", R.drawable.purdah2);
									}
									items.add(item);
									deviceList.add(childDevice);
									break;
								// 通用窗帘
								case 4:
									// The generic curtain uses purdah1 whatever its state or
									// status.
									if (state == 0) {
										// 断电
										if (status == 0) {
											item.put("image_item", R.drawable.purdah1);
											equipmentNum++;
										} else {
											item.put("image_item", R.drawable.purdah1);
										}
									} else if (state == 1) {
										// 未连通
										item.put("image_item", R.drawable.purdah1);
									}
									items.add(item);
									deviceList.add(childDevice);
									break;
								// 遥控器
								case 5:
									// Only irType 1, 3 and 4 get a cell; a remote of any other
									// irType is skipped entirely, and neither list grows.
									int irType = childDevice.getIrType();
									if (irType == 1) { // TV
										if (state == 0) {
											// 断电
											if (status == 0) {
												item.put("image_item", R.drawable.mac_03);
											} else {
												item.put("image_item", R.drawable.mac2_03);
											}
										} else if (state == 1) {
											// 未连通
											item.put("image_item", R.drawable.mac2_03);
										}
										items.add(item);
										deviceList.add(childDevice);
									} else if (irType == 3) { // 机顶盒
										if (state == 0) {
											// 断电
											if (status == 0) {
												item.put("image_item", R.drawable.box1);
											} else {
												item.put("image_item", R.drawable.box2);
											}
										} else if (state == 1) {
											// 未连通
											item.put("image_item", R.drawable.box2);
										}
										items.add(item);
										deviceList.add(childDevice);
									} else if (irType == 4) { // 空调名称
										if (state == 0) {
											// 断电
											if (status == 0) {
												item.put("image_item", R.drawable.air_conditioning);
											} else {
												item.put("image_item", R.drawable.air_conditioning2);
											}
										} else if (state == 1) {
											// 未连通
											item.put("image_item", R.drawable.air_conditioning2);
										}
										items.add(item);
										deviceList.add(childDevice);
									}
									break;
								// 摄像头
								case 6:
									if (state == 0) {
										// 断电
										if (status == 0) {
											item.put("image_item", R.drawable.camera_03);
											equipmentNum++;
										} else {
											item.put("image_item", R.drawable.camera2_03);
										}
									} else if (state == 1) {
										// 未连通
										item.put("image_item", R.drawable.camera2_03);
									}
									items.add(item);
									deviceList.add(childDevice);
									break;
								// 感应器
								case 7:
									if (state == 0) {
										// 断电
										if (status == 0) {
											item.put("image_item", R.drawable.security_on);
											equipmentNum++;
										} else {
											item.put("image_item", R.drawable.security_off);
										}
									} else if (state == 1) {
										// 未连通
										item.put("image_item", R.drawable.security_off);
									}
									items.add(item);
									deviceList.add(childDevice);
									break;
								}
							}
						}

					}
					// The adapter receives the parallel lists; the position of a cell indexes both
					// lists.
					GridViewAdapter gridViewAdapter = new GridViewAdapter(MainActivity.this, items, deviceList);
					gv.setAdapter(gridViewAdapter);
					mViews.add(gv);
				}
			}
			// 页面已填好，通知ViewPager
			pager.getAdapter().notifyDataSetChanged();
			// 默认显示第一个类型下的数
		}
		SharedPreferences sharedPreferences;
		sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// The saved tab id defaults to 0, which matches no button because ids start at 100. In
		// that case, and after a controller switch resets it to 0, the first tab is chosen.
		int checkButtonId = sharedPreferences.getInt("radioButtonId", 0);
		RadioButton firstButton = null;
		boolean isfirst = true;
		if (radioButtons.size() > 0) {

			// Walking backwards leaves firstButton on index 0 when the loop ends, so the fallback
			// below checks the first tab.
			for (int i = radioButtons.size() - 1; i >= 0; i--) {
				firstButton = radioButtons.get(i);
				if (checkButtonId == firstButton.getId()) {
					// setChecked fires MyOnCheckedChangedListener, which moves the pager to that
					// page and saves the id again.
					firstButton.setChecked(true);
					isfirst = false;
				}
			}
			if (isfirst == true) {
				firstButton.setChecked(true);
			}
		}
		// The total is shown and then cleared, so the next show() counts from zero.
		equipmentNumTextView.setText(equipmentNum + "");
		equipmentNum = 0;
	}

	/**
	 * Chooses one message for the alert strip and counts unread entries. An entry counts as unread
	 * when getMac() equals "0".
	 */
	private void showMessage() {
		messageNum = 0;
		if (mqList != null) {
			int unreadALMsg = -1;
			int unreadCFMsg = -1;
			for (int i = 0; i < mqList.size(); i++) {
				MessageQueue mq = mqList.get(i);
				if (mq.getMac().equals("0")) {
					messageNum++;
					// Later indexes overwrite earlier ones, so the last unread AL entry and the
					// last unread CF entry in the list are the candidates.
					if (mq.getType().equals("AL")) {
						unreadALMsg = i;
					} else if (mq.getType().equals("CF")) {
						unreadCFMsg = i;
					}
				}
			}
			// Priority order is unread AL, then unread CF, then the latest read entry of either
			// type.
			if (unreadALMsg == -1) {
				if (unreadCFMsg == -1) {
					int readALMsg = -1;
					int readCFMsg = -1;
					MessageQueue showMQ = null;
					// Scans from the end and stops at the first AL or CF it meets. For types [AL,
					// CF, XX] it skips XX and takes the CF at index 1, even though an older AL
					// exists.
					for (int i = mqList.size() - 1; i >= 0; i--) {
						MessageQueue mq = mqList.get(i);
						if (mq.getType().equals("AL")) {
							readALMsg = i;
							break;
						} else if (mq.getType().equals("CF")) {
							readCFMsg = i;
							break;
						}
					}
					if (readALMsg != -1) {
						showMQ = mqList.get(readALMsg);
						Date d = new Date(showMQ.getCreateTime());
						// The short pattern goes in the strip; the full pattern with the year is
						// passed on to the detail screen.
						SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
						SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						// The text is cut to about 18 GBK bytes (about nine Chinese characters)
						// with "..." appended; see mySubString.
						alertContentTextview.setText(mySubString(showMQ.getText().toString(), 18, "..."));
						alertTimeTextview.setText(sdf.format(d));
						alertMessageId = showMQ.getId();
						alertMessageText = showMQ.getText();
						alertMessageTime = sdf2.format(d);
						alertMessageType = "AL";
					} else if (readCFMsg != -1) {
						showMQ = mqList.get(readCFMsg);
						Date d = new Date(showMQ.getCreateTime());
						SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
						SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						alertContentTextview.setText(mySubString(showMQ.getText().toString(), 18, "..."));
						alertTimeTextview.setText(sdf.format(d));
						alertMessageId = showMQ.getId();
						alertMessageText = showMQ.getText();
						alertMessageTime = sdf2.format(d);
						alertMessageType = "CF";
					} else {
						alertContentTextview.setText("暂无新警告！");
					}
				} else {
					MessageQueue showMQ = mqList.get(unreadCFMsg);
					Date d = new Date(showMQ.getCreateTime());
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					alertContentTextview.setText(mySubString(showMQ.getText().toString(), 18, "..."));
					alertTimeTextview.setText(sdf.format(d));
					alertMessageId = showMQ.getId();
					alertMessageText = showMQ.getText();
					alertMessageTime = sdf2.format(d);
					alertMessageType = "CF";
				}
			} else {
				MessageQueue showMQ = mqList.get(unreadALMsg);
				Date d = new Date(showMQ.getCreateTime());
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				alertContentTextview.setText(mySubString(showMQ.getText().toString(), 18, "..."));
				alertTimeTextview.setText(sdf.format(d));
				alertMessageId = showMQ.getId();
				alertMessageText = showMQ.getText();
				alertMessageTime = sdf2.format(d);
				alertMessageType = "AL";
			}
			// The count covers unread messages of every type, not only AL and CF.
			messageNumTextView.setText(messageNum + "");

			// 监听
			messageAlertLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (alertMessageType != null) {
						if (alertMessageType.equals("AL")) {
							Intent intent = new Intent(MainActivity.this, WarnMessageActivity.class);
							intent.putExtra("id", alertMessageId);
							intent.putExtra("text", alertMessageText);
							intent.putExtra("time", alertMessageTime);
							startActivity(intent);
						} else if (alertMessageType.equals("CF")) {
							Intent intent = new Intent(MainActivity.this, CheckMessageActivity.class);
							intent.putExtra("id", alertMessageId);
							intent.putExtra("text", alertMessageText);
							intent.putExtra("time", alertMessageTime);
							intent.putExtra("from", "Main");
							startActivity(intent);
						}
					}
				}
			});
		} else {
			// With no cached queue, only the empty text is set; the count and the strip click
			// listener are left as they were.
			alertContentTextview.setText("暂无新警告！");
		}
		// 监听
		messageImageview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, MessageManagerActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Serves pages straight from mViews through the older View-container callbacks, with no page
	 * caching of its own.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object obj) {
			// Removes the page at that position from the pager when it scrolls out of range;
			// instantiateItem adds it back from mViews.
			if (mViews != null && mViews.size() > 0) {
				// 需要转型
				((ViewPager) container).removeView(mViews.get(position));
			}
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			// A null list before the first show() means zero pages.
			return mViews == null ? 0 : mViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			if (mViews != null) {
				((ViewPager) container).addView(mViews.get(position));
				return mViews.get(position);
			} else {
				return null;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own view, so identity is the whole test.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so pages are rebuilt from the caches after recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	// 房间选项切换监听
	class MyOnCheckedChangedListener implements OnCheckedChangeListener {
		/**
		 * Runs when a tab is checked, either by a user tap or by setChecked in show().
		 */
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// 选项卡的动画
			@SuppressWarnings("unused")
			AnimationSet animationSet = new AnimationSet(true);

			// A tab's index in radioButtons equals its page index, so the loop both finds the page
			// and restyles every tab.
			for (int i = 0; i < radioButtons.size(); i++) {
				// 判断和checkedId的id是否一致
				if (checkedId == radioButtons.get(i).getId()) {
					// 根据点击的Radio设置ViewPager滚动动画
					radioButtons.get(i).setTextSize(20);
					// 点击的那个条目展示、
					pager.setCurrentItem(i, false);

					SharedPreferences sharedPreferences;
					sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sharedPreferences.edit();
					// Saved so that show() reselects this tab on the next redraw of the same
					// controller.
					edit.putInt("radioButtonId", checkedId);
					edit.commit();
				} else {
					radioButtons.get(i).setTextSize(16);
				}
			}
		}
	}

	/**
	 * Keeps the tab strip in step when the user swipes between pages.
	 */
	private class MyPagerOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Clicking the tab at the page's index checks it, which runs the checked-change
			// listener and its styling.
			radioButtons.get(position).performClick();
			// Tabs 0 to 4 scroll the strip to the top, and tab 5 or later scrolls it to the
			// bottom; there is no scrolling in between.
			if (position < 5) {
				scrollview.fullScroll(View.FOCUS_UP);
			}
			if (position >= 5) {
				scrollview.fullScroll(View.FOCUS_DOWN);
			}
		}

	}

	/**
	 * Backs each grid with two parallel lists: maps carrying the drawable id and label, and the
	 * ChildDevice at the same position.
	 */
	class GridViewAdapter extends BaseAdapter {
		private Context context;
		private List<Map<String, Object>> items;
		private List<ChildDevice> childDevices;

		private class ViewHolder {
			ImageView image_view;
			TextView name_item;
		}

		public GridViewAdapter(Context context, List<Map<String, Object>> items, List<ChildDevice> childDevices) {
			this.context = context;
			this.items = items;
			this.childDevices = childDevices;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("static-access")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.grid_item, null);
			ViewHolder holder = new ViewHolder();
			holder.image_view = (ImageView) view.findViewById(R.id.image_item);
			holder.name_item = (TextView) view.findViewById(R.id.name_item);

			// A cell without image_item, which happens for a device of unknown state, shows
			// neither image nor name.
			if (items.get(position).get("image_item") != null) {
				holder.image_view.setImageResource((Integer) items.get(position).get("image_item"));
				holder.name_item.setText((String) items.get(position).get("name_item"));
			}
			// The ChildDevice is stored on the cell so CDeviceListener can read it back from the
			// tapped view.
			view.setTag(childDevices.get(position));

			return view;
		}
	}

	/**
	 * Acts on a tapped cell by category. Curtains open a command dialog, remotes open their
	 * control screen, cameras open a stream, and the remaining categories send an on/off toggle. A
	 * device that is not connected shows STATE_FAIL.
	 */
	class CDeviceListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ChildDevice childDevice = (ChildDevice) view.getTag();
			String name = childDevice.getName();
			// 连通状态为空时同show()一样视为未知，点击不操作
			int state = childDevice.getState() == null ? -1 : childDevice.getState();
			String code = childDevice.getCode();
			String category = childDevice.getCategory();
			// Debug output only; it has no effect on the result.
			System.out.println("category:" + category);
			System.out.println("irtype:" + childDevice.getIrType());
			for (int ctypeindex = 0; ctypeindex < categoryType.length; ctypeindex++) {
				// 如果类型匹配
				if (category.equals(categoryType[ctypeindex])) {
					switch (ctypeindex) {
					// 窗帘
					case 3:
						if (state == 0) {
							// Both curtain categories open the same three-choice dialog, keyed by
							// the device code.
							curtainAlertDialog(code);
						} else if (state == 1) {
							Toast.makeText(MainActivity.this, STATE_FAIL, Toast.LENGTH_SHORT).show();
						}
						break;
					// 通用窗帘
					case 4:
						if (state == 0) {
							curtainAlertDialog(code);
						} else if (state == 1) {
							Toast.makeText(MainActivity.this, STATE_FAIL, Toast.LENGTH_SHORT).show();
						}
						break;
					// 遥控器
					case 5:
						int irType = childDevice.getIrType();
						if (irType == 1) { // TV
							if (state == 0) {
								Intent intent = new Intent(MainActivity.this, TVActivity.class);
								intent.putExtra("name", name);
								// masterDeviceCode is the field set by show(), so the remote
								// screen targets the controller currently displayed.
								intent.putExtra("deviceId", masterDeviceCode);
								intent.putExtra("net_addr", childDevice.getNwkAddr());
								startActivity(intent);
							} else if (state == 1) {
								Toast.makeText(MainActivity.this, STATE_FAIL, Toast.LENGTH_SHORT).show();
							}
						} else if (irType == 3) {
							// 机顶盒
							if (state == 0) {
								Intent intent = new Intent(MainActivity.this, BoxActivity.class);
								intent.putExtra("name", name);
								intent.putExtra("deviceId", masterDeviceCode);
								intent.putExtra("net_addr", childDevice.getNwkAddr());
								startActivity(intent);
							} else if (state == 1) {
								Toast.makeText(MainActivity.this, STATE_FAIL, Toast.LENGTH_SHORT).show();
							}
						} else if (irType == 4) {
							// 空调
							if (state == 0) {
								Intent intent = new Intent(MainActivity.this, AirConditionActivity.class);
								intent.putExtra("name", name);
								intent.putExtra("deviceId", masterDeviceCode);
								intent.putExtra("net_addr", childDevice.getNwkAddr());
								startActivity(intent);
							} else if (state == 1) {
								Toast.makeText(MainActivity.this, STATE_FAIL, Toast.LENGTH_SHORT).show();
							}
						}
						break;
					case 6:
						if (state == 0) {
							// 内网
							if (socketService.isInnerNet()) {
								Intent intent = new Intent(MainActivity.this, CameraActivity.class);
								intent.putExtra("isInnerNet", true);
								intent.putExtra("user", childDevice.getUser());
								intent.putExtra("pwd", childDevice.getPwd());
								intent.putExtra("addr", childDevice.getIp() + ":" + childDevice.getPort());
								intent.putExtra("cameraId", code);
								startActivity(intent);
							} else {
								RequestCameraThread requestCameraThread = new RequestCameraThread(code);
								requestCameraThread.start();
							}
						} else if (state == 1) {
							Toast.makeText(MainActivity.this, STATE_FAIL, Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						// 灯、插座等开关类设备
						if (state == 0) {
							// 开关状态为空时同show()一样视为开
							keyControlThread keyControlThread = new keyControlThread("normal",
									childDevice.getStatus() == null ? 0 : childDevice.getStatus(), category, code);
							keyControlThread.start();
						} else if (state == 1) {
							// 未连通
							Toast.makeText(MainActivity.this, STATE_FAIL, Toast.LENGTH_SHORT).show();
						}
						break;
					}
				}
			}
		}
	}

	// 窗帘控制对话框
	public void curtainAlertDialog(String id) {
		// Builds three fixed rows whose hidden ids are the device code plus a suffix: code "C1"
		// gives "C1-1", "C1-3" and "C1-2" for the open, close and stop rows.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("curtain_name", "打开窗帘");
		map1.put("curtain_id", id + "-1");
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("curtain_name", "合起窗帘");
		map2.put("curtain_id", id + "-3");
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("curtain_name", "停止");
		map3.put("curtain_id", id + "-2");
		list.add(map1);
		list.add(map2);
		list.add(map3);
		curtainAlertDialog = new Dialog(MainActivity.this, R.style.qingjing_alert);
		// 创建Adapter
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, list, R.layout.qingjing_item,
				new String[] { "curtain_name", "curtain_id" }, new int[] { R.id.qingjing_name_view,
						R.id.qingjing_id_view });
		Window w = curtainAlertDialog.getWindow();
		// Moves the dialog 200 px down from its default position.
		w.getAttributes().y = 200;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.qingjing_alert_layout,
				(ViewGroup) findViewById(R.id.layout_qingjing_alert));
		ListView qingjingList = (ListView) layout.findViewById(R.id.qingjing_list);
		qingjingList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				TextView qingjingNameView = (TextView) v.findViewById(R.id.qingjing_name_view);
				TextView qingjingIdView = (TextView) v.findViewById(R.id.qingjing_id_view);
				// The command is read back from the row's hidden id view, for example "C1-3".
				String curtainCommand = (String) qingjingIdView.getText();
				v.setBackgroundColor(Color.rgb(206, 98, 26));
				// The row flashes the highlight colour, and QingjingColorThread restores the
				// default colours 300 ms later on the UI thread.
				qingjingColorHandler.postDelayed(new QingjingColorThread(v), 300);
				qingjingNameView.setTextColor(Color.rgb(255, 255, 255));
				// The worker prefixes "curtain-" and then dismisses this dialog itself, so the
				// dialog stays open until the send path runs.
				keyControlThread keyControlThread = new keyControlThread("curtain", 0, null, curtainCommand);
				keyControlThread.start();
			}
		});
		Button cancelButton = (Button) layout.findViewById(R.id.qingjing_cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				curtainAlertDialog.dismiss();
			}
		});
		qingjingList.setAdapter(simpleAdapter);
		curtainAlertDialog.setContentView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		curtainAlertDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		curtainAlertDialog.show();
	}

	// 情景对话框
	public void qingjingAlertDialog(List<Map<String, String>> list) {
		// Same row layout as the curtain dialog, but the dim is set to zero and the dialog is
		// placed 100 px lower.
		qingjingAlertDialog = new Dialog(MainActivity.this, R.style.qingjing_alert);
		// 创建Adapter
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, list, R.layout.qingjing_item,
				new String[] { "qingjing_name", "qingjing_id" }, new int[] { R.id.qingjing_name_view,
						R.id.qingjing_id_view });
		Window w = qingjingAlertDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.y = 100;
		lp.dimAmount = 0.0f;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.qingjing_alert_layout,
				(ViewGroup) findViewById(R.id.layout_qingjing_alert));
		ListView qingjingList = (ListView) layout.findViewById(R.id.qingjing_list);
		qingjingList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				TextView qingjingNameView = (TextView) v.findViewById(R.id.qingjing_name_view);
				TextView qingjingIdView = (TextView) v.findViewById(R.id.qingjing_id_view);
				String qingjingId = (String) qingjingIdView.getText();
				v.setBackgroundColor(Color.rgb(206, 98, 26));
				qingjingColorHandler.postDelayed(new QingjingColorThread(v), 300);
				qingjingNameView.setTextColor(Color.rgb(255, 255, 255));
				// The worker sends "scene-" plus the scene code and then dismisses this dialog.
				keyControlThread keyControlThread = new keyControlThread("qingjing", 0, null, qingjingId);
				keyControlThread.start();
			}
		});
		Button cancelButton = (Button) layout.findViewById(R.id.qingjing_cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				qingjingAlertDialog.dismiss();
			}
		});
		qingjingList.setAdapter(simpleAdapter);
		qingjingAlertDialog.setContentView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		qingjingAlertDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		qingjingAlertDialog.show();
	}

	// 主控对话框
	public void zhukongAlertDialog(List<Map<String, String>> list) {
		// Lists the cached controllers. Picking one saves it as current, checks its LAN address
		// and asks the server for its device scene.
		zhukongAlertDialog = new Dialog(MainActivity.this, R.style.zhukong_alert);
		// 创建Adapter
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, list, R.layout.zhukong_item, new String[] {
				"zhukong_name", "zhukong_id", "zhukong_hashcode", "zhukong_localip" }, new int[] {
				R.id.zhukong_name_view, R.id.zhukong_id_view, R.id.zhukong_hashcode_view, R.id.zhukong_localip_view });
		Window w = zhukongAlertDialog.getWindow();

		WindowManager.LayoutParams lp = w.getAttributes();
		lp.y = 100;
		lp.dimAmount = 0.0f;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.zhukong_alert_layout, null, false);
		ListView zhukongList = (ListView) layout.findViewById(R.id.zhukong_list);
		zhukongList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The loading dialog is shown on the UI thread first; netChangeHandler dismisses
				// it once NetChangeThread has finished its check.
				loadingHandler.post(new ShowLordingDialogThread());
				TextView zhukongNameView = (TextView) v.findViewById(R.id.zhukong_name_view);
				TextView zhukongIdView = (TextView) v.findViewById(R.id.zhukong_id_view);
				TextView zhukongLocalIp = (TextView) v.findViewById(R.id.zhukong_localip_view);
				String masterDeviceCode = zhukongIdView.getText().toString();
				String localIp = zhukongLocalIp.getText().toString();
				v.setBackgroundColor(Color.rgb(206, 98, 26));
				zhukongColorHandler.postDelayed(new ZhukongColorThread(v), 300);
				zhukongNameView.setTextColor(Color.rgb(255, 255, 255));
				String tcp = getStringUserInfoByKey("tcp");
				// tcp holds "host:port": "host:9000" gives host "host" and port 9000.
				String host = tcp.split(":")[0];
				int port = Integer.parseInt(tcp.split(":")[1]);
				SharedPreferences sharedPreferences;
				sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Resetting the saved tab to 0 matches no tab id, so the new controller opens on
				// its first zone.
				editor.putInt("radioButtonId", 0);
				editor.putString("masterDeviceCode", masterDeviceCode);
				editor.putString("masterDeviceHost", localIp);
				editor.commit();
				// 检查局域网主控地址
				NetChangeThread netChangeThread = new NetChangeThread(localIp, masterDeviceCode, true);
				netChangeThread.start();
				// 这里改变主控编号，让他去主控的时候显示的是这个主控的列表
				FindDeviceSceneCommandThread findDeviceSceneCommandThread = new FindDeviceSceneCommandThread(
						getStringUserInfoByKey("deviceCode"), getStringUserInfoByKey("security"), masterDeviceCode, 0L,
						host, port);
				findDeviceSceneCommandThread.start();
				zhukongAlertDialog.dismiss();
			}
		});
		Button cancelButton = (Button) layout.findViewById(R.id.zhukong_cancel_button);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				zhukongAlertDialog.dismiss();
			}
		});
		zhukongList.setAdapter(simpleAdapter);
		zhukongAlertDialog.setContentView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		zhukongAlertDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		zhukongAlertDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each receiver listens for an action named after the simple class name of its command.
		// onPause must unregister exactly this set, so a receiver added here needs a matching line
		// there.
		IntentFilter AccountProfileCommandReceiverFilter = new IntentFilter(AccountProfileCommand.class
				.getSimpleName());
		registerReceiver(AccountProfileCommandReceiver, AccountProfileCommandReceiverFilter);
		IntentFilter voiceControlFilter = new IntentFilter(VoiceControlCommand.class.getSimpleName());
		registerReceiver(voiceControlReceiver, voiceControlFilter);
		IntentFilter deviceFingerExcuteFilter = new IntentFilter(DeviceFingerExcuteCommand.class.getSimpleName());
		registerReceiver(deviceFingerExcuteReceiver, deviceFingerExcuteFilter);
		IntentFilter MessageQueueFilter = new IntentFilter(MessageQueueCommand.class.getSimpleName());
		registerReceiver(MessageQueueReceiver, MessageQueueFilter);
		IntentFilter requestCameraFilter = new IntentFilter(RequestCameraCommand.class.getSimpleName());
		registerReceiver(requestCameraReceiver, requestCameraFilter);
		IntentFilter accountMQListFilter = new IntentFilter(AccountMQListCommand.class.getSimpleName());
		registerReceiver(accountMQListReceiver, accountMQListFilter);
		IntentFilter findZKListFilter = new IntentFilter(FindZKListCommand.class.getSimpleName());
		registerReceiver(findZKListReceiver, findZKListFilter);
		IntentFilter netStateFilter = new IntentFilter("NetStatus");
		registerReceiver(netStateReceiver, netStateFilter);

		IntentFilter VersionUpgradeCommandReceiverFilter = new IntentFilter(VersionUpgradeCommand.class
				.getSimpleName());
		registerReceiver(VersionUpgradeCommandReceiver, VersionUpgradeCommandReceiverFilter);
		// The name is read on every resume, so a name changed on the profile screen appears on
		// return.
		person_name_textview.setText(getStringUserInfoByKey("screenName"));

		showStateImage();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Mirrors onResume one-to-one, so while paused no replies reach this screen.
		unregisterReceiver(AccountProfileCommandReceiver);
		unregisterReceiver(voiceControlReceiver);
		unregisterReceiver(deviceFingerExcuteReceiver);
		unregisterReceiver(MessageQueueReceiver);
		unregisterReceiver(requestCameraReceiver);
		unregisterReceiver(accountMQListReceiver);
		unregisterReceiver(findZKListReceiver);
		unregisterReceiver(netStateReceiver);
		unregisterReceiver(VersionUpgradeCommandReceiver);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending recognition before releasing the recognizer.
		mIat.cancel(mRecognizerListener);
		mIat.destory();
	}

	/**
	 * Called on the UI thread from onResult. It reads the credentials and the current controller
	 * from userinfo and sends the recognized text as a voice command.
	 */
	private void sendVoiceControlCommand(String voiceText) {
		String deviceCode = getStringUserInfoByKey("deviceCode");
		String appKey = getString(R.string.appKey);
		String security = getStringUserInfoByKey("security");
		String masterDeviceCode = getStringUserInfoByKey("masterDeviceCode");
		String tcp = getStringUserInfoByKey("tcp");
		if (tcp != "") {
			// tcp is split on ":" into host and port, as in the other senders.
			String host = tcp.split(":")[0];
			int port = Integer.parseInt(tcp.split(":")[1]);
			VoiceControlCommand command = new VoiceControlCommand();
			command.set_className(VoiceControlCommand.class.getSimpleName());
			command.setDeviceCode(deviceCode);
			command.setAppKey(appKey);
			command.setSecurity(security);
			command.setMasterDeviceCode(masterDeviceCode);
			command.setVoiceText(voiceText);
			socketService.sendMessage(host, port, command);
		}
	}

	/**
	 * Maps a volume level to a microphone frame: 1–6 gives yy01, 7–12 yy02, up to 25–30 yy05.
	 * Zero, negative or above 30 keeps the plain yy icon.
	 */
	private void volumeChanged(int v) {
		volumeId = R.drawable.yy;
		if (v > 0 && v <= 6) {
			volumeId = R.drawable.yy01;
		} else if (v > 6 && v <= 12) {
			volumeId = R.drawable.yy02;
		} else if (v > 12 && v <= 18) {
			volumeId = R.drawable.yy03;
		} else if (v > 18 && v <= 24) {
			volumeId = R.drawable.yy04;
		} else if (v > 24 && v <= 30) {
			volumeId = R.drawable.yy05;
		}
		// Posted to the view so the drawable is set on the UI thread, whatever thread reports the
		// volume.
		yy_imageview.post(new Runnable() {
			@Override
			public void run() {
				yy_imageview.setImageResource(volumeId);
			}
		});
	}

	/**
	 * Gives the time stamp appended under each chat bubble, for example "14:05:09".
	 */
	private String getTime() {
		Date d = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(d);
	}

	// 返回键时回到桌面而不是退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the user to the home launcher and consumes the key, so this activity stays in
		// the task instead of finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class PersonInfoSettingThread extends Thread {

		@Override
		public void run() {
			// Runs off the UI thread and only sends the request; the reply is handled by
			// AccountProfileCommandReceiver.
			SharedPreferences userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			String deviceCode = userinfo.getString("deviceCode", "");
			String security = userinfo.getString("security", "");
			String tcp = userinfo.getString("tcp", "");
			if (tcp != "") {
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
	}

	private class YYImageViewListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Voice control needs a live server connection; without one, only a toast is shown.
			if (socketService.getConnectionStatus() == ConstantsCode.CONNECTION_STATUS.CONNECTED) {
				// 检查语音引擎是否安装
				if (SpeechUtility.getUtility(MainActivity.this).queryAvailableEngines() == null
						|| SpeechUtility.getUtility(MainActivity.this).queryAvailableEngines().length <= 0) {
					// 未安装则跳转到提示安装页面
					AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
					dialog.setMessage(getString(R.string.download_confirm_msg));
					dialog.setNegativeButton(R.string.dialog_cancel_button, null);
					dialog.setPositiveButton(getString(R.string.dialog_confirm_button),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialoginterface, int i) {
									String url = SpeechUtility.getUtility(MainActivity.this).getComponentUrl();
									String assetsApk = "SpeechService.apk";
									processInstall(MainActivity.this, url, assetsApk);
								}
							});
					dialog.show();
					return;
				}

				// isOpen stops a second popup from stacking on the first; it is cleared only by
				// the popup's close button.
				if (!isOpen) {
					isOpen = true;
					showPopWindow();
				}
			} else {
				Toast.makeText(MainActivity.this, "无法连接云端", Toast.LENGTH_SHORT).show();
			}
			// Restores the idle microphone icon after every click.
			yy_imageview.setImageResource(R.drawable.yy);
		}
	}

	/**
	 * Press-to-talk is active only while the popup is open. Returning true consumes the events, so
	 * while open the click listener does not fire.
	 */
	private class YYOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (isOpen) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
					mIat.startListening(mRecognizerListener);
					stop = false;
					new YYImageShowThread().start();
					break;
				case MotionEvent.ACTION_UP:
					mIat.stopListening(mRecognizerListener);
					stop = true;
					yy_imageview.setImageResource(R.drawable.yy);
					break;
				case MotionEvent.ACTION_CANCEL:
					mIat.cancel(mRecognizerListener);
					stop = true;
					yy_imageview.setImageResource(R.drawable.yy);
					break;
				default:
					break;
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * 初始化监听器。
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(ISpeechModule module, int code) {
			// The microphone view is enabled once the recognizer reports init code 0; any other
			// code leaves it as it was.
			if (code == 0) {
				findViewById(R.id.yy_imageview).setEnabled(true);
			}
		}
	};

	/**
	 * 识别回调。
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener.Stub() {

		// Binder stub callbacks do not run on the UI thread. Volume levels are only logged here,
		// so volumeChanged is not driven by them.
		@Override
		public void onVolumeChanged(int v) throws RemoteException {
			Log.d(TAG, "volume result : " + v);
		}

		@Override
		public void onResult(final RecognizerResult result, boolean isLast) throws RemoteException {
			// Switches to the UI thread before touching bubbles, views or preferences.
			runOnUiThread(new Runnable() {
				public void run() {
					if (null != result) {
						Log.d(TAG, "recognizer result : " + result.getResultString());
						String text = JsonParser.parseIatResult(result.getResultString());
						// The recognized text is shown as the user's bubble with a time stamp and
						// is then sent as a voice command; only failures come back as a reply
						// bubble.
						sendMessageTo(text + "\n" + getTime());
						sendVoiceControlCommand(text);
					} else {
						Log.d(TAG, "recognizer result : null");
					}
					yy_imageview.setImageResource(R.drawable.yy);
				}
			});
		}

		@Override
		public void onEndOfSpeech() throws RemoteException {
		}

		@Override
		public void onBeginOfSpeech() throws RemoteException {
		}

		@Override
		public void onError(int errorCode) throws RemoteException {
		}
	};

	/**
	 * Cuts a string to about toCount bytes of its GBK encoding, where an ASCII character counts 1
	 * and a Chinese character counts 2. It appends more when the count reaches toCount or goes one
	 * past it. With toCount 18, ten Chinese characters stop after nine (18 bytes) and gain "...".
	 * Seventeen ASCII characters followed by a Chinese one reach 19, one past 18, and also gain
	 * it. Five Chinese characters (10 bytes) are returned unchanged.
	 */
	public static String mySubString(String str, int toCount, String more) {
		int reInt = 0;
		String reStr = "";
		if (str == null)
			return "";
		char[] tempChar = str.toCharArray();
		for (int kk = 0; (kk < tempChar.length && toCount > reInt); kk++) {
			String s1 = str.valueOf(tempChar[kk]);
			byte[] b = null;
			try {
				b = s1.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			reInt += b.length;
			reStr += tempChar[kk];
		}
		// The one-past case covers a two-byte character crossing the limit, as in the 17 + 2
		// example above.
		if (toCount == reInt || toCount == reInt - 1)
			reStr += more;

		return reStr;
	}

	class updateConfirmButtonListener implements DialogInterface.OnClickListener {
		private String url;

		public updateConfirmButtonListener(String url) {
			this.url = url;
		}

		/**
		 * Opens the download URL in whatever app handles ACTION_VIEW for it.
		 */
		public void onClick(DialogInterface dialog, int which) {
			Uri u = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, u);
			startActivity(it);
		}
	}

	BroadcastReceiver AccountProfileCommandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String json = intent.getStringExtra("command");
			AccountProfileCommand command = JsonUtils.jsonToObject(json, AccountProfileCommand.class);
			int result = command.getResultId();
			// On result 1, the profile is cached in userinfo for later screens and the profile
			// screen is opened; any other result shows the server's description.
			if (result == 1) {
				// 获取个人信息成功，后续动作
				SharedPreferences sharedPreferences;
				sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				sharedPreferences.edit().putString("screenName", command.getScreenName()).commit();
				sharedPreferences.edit().putString("email", command.getEmail()).commit();
				sharedPreferences.edit().putString("phoneNumber", command.getPhoneNumber()).commit();
				// 跳转到个人信息界面
				Intent intent1 = new Intent(MainActivity.this, PersonInfoSettingActivity.class);
				intent1.putExtra("screenName", command.getScreenName());
				intent1.putExtra("email", command.getEmail());
				intent1.putExtra("username", command.getPhoneNumber());
				startActivity(intent1);
			} else {
				Toast.makeText(MainActivity.this, command.getDescribe(), Toast.LENGTH_LONG).show();
			}
		}
	};

	private BroadcastReceiver MessageQueueReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String json = intent.getStringExtra("command");
			MessageQueueCommand command = JsonUtils.jsonToObject(json, MessageQueueCommand.class);
			// On success the views are re-fetched, the queue cache is re-read and the alert strip
			// is redrawn.
			if (command.getResultId() == 1) {
				iniVariable();
				updateMQList();
				showMessage();
			} else {
				Toast.makeText(MainActivity.this, command.getDescribe(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private BroadcastReceiver voiceControlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String json = intent.getStringExtra("command");
			VoiceControlCommand command = JsonUtils.jsonToObject(json, VoiceControlCommand.class);
			// Only failed voice commands produce a reply bubble with the server's description and
			// the time.
			if (command.getResultId() != 1) {
				Date d = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				sendMessageFrom(command.getDescribe() + "\n" + sdf.format(d));
			}
		}
	};

	private BroadcastReceiver requestCameraReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String json = intent.getStringExtra("command");
			RequestCameraCommand command = JsonUtils.jsonToObject(json, RequestCameraCommand.class);
			// The cloud stream opens with the connection data from the reply; isInnerNet false
			// tells CameraActivity not to expect a direct address.
			if (command.getResultId() == 1) {
				Intent intent1 = new Intent(MainActivity.this, CameraActivity.class);
				intent1.putExtra("isInnerNet", false);
				intent1.putExtra("conStr", command.getConStr());
				intent1.putExtra("server", command.getServer());
				intent1.putExtra("cameraId", command.getCameraId());
				startActivity(intent1);
			} else {
				Toast.makeText(MainActivity.this, command.getDescribe(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private BroadcastReceiver findZKListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String json = intent.getStringExtra("command");
			FindZKListCommand command = JsonUtils.jsonToObject(json, FindZKListCommand.class);
			// Replies without a controller code are ignored, except that the status icon is still
			// refreshed at the end.
			if (command.getMasterDeviceCode() != null && !command.getMasterDeviceCode().equals("")) {
				if (command.getResultId() != -100) {
					if (command.getResultId() == 1) {
						// 判断获取该设备的遥控器的当前主控和房间，与目前终端的是否一致，是则更新
						String masterDeviceCode = getStringUserInfoByKey("masterDeviceCode");
						// A successful reply redraws the screen only when it concerns the
						// controller currently shown.
						if (masterDeviceCode.equals(command.getMasterDeviceCode())) {
							updateZKList();
							getIdToShow(masterDeviceCode);
						}
					}
				}
				// 如果当前主控不在线
				if (command.getResultId() == -1) {
					updateZKList();
					getIdToShow("");
				}
			}
			showStateImage();
		}
	};

	private BroadcastReceiver deviceFingerExcuteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String json = intent.getStringExtra("command");
			DeviceFingerExcuteCommand command = JsonUtils.jsonToObject(json, DeviceFingerExcuteCommand.class);
			// A non-empty voice text gives a bubble such as "\"X\"执行成功" on success or "\"X\"执行失败"
			// otherwise; the device view is refreshed in either case.
			if (command.getVoiceText() != null && !command.getVoiceText().equals("")) {
				String content = "\"" + command.getVoiceText() + "\"";
				if (command.getResultId() == 1) {
					content += "执行成功";
				} else {
					content += "执行失败";
				}
				Date d = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				sendMessageFrom(content + "\n" + sdf.format(d));
			}
			// 更新主控列表，更新当前房间
			updateZKList();
			// The reply's controller code is passed on; a null or empty one makes getIdToShow use
			// the saved or first controller.
			getIdToShow(command.getMasterDeviceCode());
		}
	};

	/**
	 * 在其中读取就队列中的数据
	 */
	private BroadcastReceiver accountMQListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 更新显示
			iniVariable();
			// Any message-list broadcast triggers a reload from the cache file, without looking at
			// the intent.
			updateMQList();
			showMessage();
		}
	};

	/**
	 * Fires on the "NetStatus" action and only refreshes the icon and the controller label.
	 */
	private BroadcastReceiver netStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 更新显示网络状态图片的数值
			showStateImage();
		}
	};

	BroadcastReceiver VersionUpgradeCommandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String json = intent.getStringExtra("command");
			VersionUpgradeCommand command = JsonUtils.jsonToObject(json, VersionUpgradeCommand.class);
			int result = command.getResultId();
			if (result == 1) {
				LayoutInflater inflater = (LayoutInflater) MainActivity.this
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.update_info, null);
				// 获取版本更新的相关信息
				TextView sizeView = (TextView) layout.findViewById(R.id.update_size);
				TextView updatetimeView = (TextView) layout.findViewById(R.id.update_time);
				TextView describeView = (TextView) layout.findViewById(R.id.describe);
				String s = "最新版本：" + command.getNewVersion();
				DecimalFormat formater = new DecimalFormat("#0.##");
				// The size is shown in thousands of bytes with up to two decimals: 123456 becomes
				// "123.46K", and 2000 becomes "2K".
				String size = "更新大小：" + formater.format(command.getSize().intValue() / 1000.0) + "K";
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String updatetime = "发布时间：" + sdf.format(new Date(command.getPublishTime()));
				String describe = "更新内容" + command.getDescribe();
				sizeView.setText(size);
				updatetimeView.setText(updatetime);
				describeView.setText(describe);
				new AlertDialog.Builder(MainActivity.this).setTitle("版本升级")
						.setIcon(android.R.drawable.ic_dialog_info).setView(layout)
						.setPositiveButton("更新", new updateConfirmButtonListener(command.getUrl()))
						.setNegativeButton("取消", null).show();
			}
		}
	};

	// 设备未连通时的提示
	public static final CharSequence STATE_FAIL = "未连通不能操作！";

	/**
	 * Carries the controller address and code to a worker. flag says whether the LAN address must
	 * be checked and whether the handler should redraw afterwards.
	 */
	class NetChangeThread extends Thread {
		private String localIp;
		private String masterDeviceCode;
		private boolean flag;

		public NetChangeThread(String localIp, String masterDeviceCode, boolean flag) {
			this.localIp = localIp;
			this.masterDeviceCode = masterDeviceCode;
			this.flag = flag;
		}

		@Override
		public void run() {
			// 如果连接上内网
			if (flag) {
				// checkLocalUrl runs on this worker thread because it may block; the UI waits
				// behind the loading dialog.
				socketService.checkLocalUrl(localIp, masterDeviceCode);
			}
			// netChangeHandler was created with the activity on the main thread, so the follow-up
			// runs there.
			Message msg = netChangeHandler.obtainMessage();
			msg.obj = flag;
			msg.sendToTarget();
		}
	}

	/**
	 * A true flag reloads the controller list and redraws both the devices and the alerts. The
	 * status icon is always refreshed, and the loading dialog is closed if it was ever created.
	 */
	private Handler netChangeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean flag = (Boolean) msg.obj;
			if (flag) {
				updateZKList();
				getIdToShow("");
				showMessage();
			}
			showStateImage();
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		}
	};

	/**
	 * Used only to run ShowLordingDialogThread's run() on the UI thread; that Thread is posted as
	 * a Runnable and never started.
	 */
	private Handler loadingHandler = new Handler();

	class ShowLordingDialogThread extends Thread {
		@Override
		public void run() {
			// The dialog is created on first use and reused, so later calls only show it again.
			if (loadingDialog == null) {
				// 加载创建的view对象
				loadingDialog = new Dialog(MainActivity.this, R.style.loading_dialog);
				Window w = loadingDialog.getWindow();
				w.getAttributes();
				LinearLayout popView = (LinearLayout) LayoutInflater.from(MainActivity.this).inflate(
						R.layout.loading_shade_main, null);
				loadingDialog.addContentView(popView, new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				// 去除背景
				loadingDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
				// A touch outside cannot close it; only netChangeHandler's dismiss does.
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.show();
		}
	}

	class HideLordingDialogThread extends Thread {

		@Override
		public void run() {
			super.run();
			loadingDialog.dismiss();
		}
	}

	// 申请数据
	class FindDeviceSceneCommandThread extends Thread {
		/**
		 * Holds the request fields so run() can build the command off the UI thread.
		 */
		private String deviceCode;
		private String security;
		private String masterDeviceCode;
		private Long hashcode;
		private String host;
		private int port;

		public FindDeviceSceneCommandThread(String deviceCode, String security, String masterDeviceCode, Long hashcode,
				String host, int port) {
			this.deviceCode = deviceCode;
			this.security = security;
			this.masterDeviceCode = masterDeviceCode;
			this.hashcode = hashcode;
			this.host = host;
			this.port = port;
		}

		@Override
		public void run() {
			FindDeviceSceneCommand findDeviceSceneCommand = new FindDeviceSceneCommand();
			findDeviceSceneCommand.set_className(FindDeviceSceneCommand.class.getSimpleName());
			findDeviceSceneCommand.setDeviceCode(deviceCode);
			findDeviceSceneCommand.setAppKey(getString(R.string.appKey));
			findDeviceSceneCommand.setSecurity(security);
			findDeviceSceneCommand.setMasterDeviceCode(masterDeviceCode);
			findDeviceSceneCommand.setHashCode(hashcode);
			socketService.sendMessage(host, port, findDeviceSceneCommand);
		}
	}

	/**
	 * 进⾏插件安装 url：插件下载安装包地址 assetsApk：apk存放于本地assets⽬目录下的名字
	 * */
	private void processInstall(Context context, String url, String assetsApk) {
		// 从assets安装失败时提示
		if (!ApkInstaller.installFromAssets(context, assetsApk)) {
			// A failed install from the bundled APK only shows a toast.
			Toast.makeText(MainActivity.this, "安装失败", Toast.LENGTH_SHORT).show();
		}
	}

	class GetQingjingThread extends Thread {
		@Override
		public void run() {
			String content = FileService.loadFile(MainActivity.this, "qjlist.json");
			qjList = JsonUtils.jsonToList(content, DeviceSceneItem.class);
		}
	}

	/**
	 * Restores the default row colours; it is posted to zhukongColorHandler, so run() executes on
	 * the UI thread 300 ms after the tap.
	 */
	class ZhukongColorThread extends Thread {
		private View v;

		public ZhukongColorThread(View v) {
			this.v = v;
		}

		@Override
		public void run() {
			TextView zhukongNameView = (TextView) v.findViewById(R.id.zhukong_name_view);
			v.setBackgroundColor(Color.rgb(34, 33, 38));
			zhukongNameView.setTextColor(Color.rgb(105, 104, 112));
		}
	}

	/**
	 * The scene and curtain counterpart of ZhukongColorThread, posted through
	 * qingjingColorHandler.
	 */
	class QingjingColorThread extends Thread {
		private View v;

		public QingjingColorThread(View v) {
			this.v = v;
		}

		@Override
		public void run() {
			TextView qingjingNameView = (TextView) v.findViewById(R.id.qingjing_name_view);
			v.setBackgroundColor(Color.rgb(34, 33, 38));
			qingjingNameView.setTextColor(Color.rgb(105, 104, 112));
		}
	}

	/**
	 * Converts scenes into SimpleAdapter rows: the name is shown, and the code rides in the hidden
	 * id column the click handler reads.
	 */
	private List<Map<String, String>> getQingjingList(List<DeviceSceneItem> deviceSceneItems) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < deviceSceneItems.size(); i++) {
			DeviceSceneItem item = deviceSceneItems.get(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("qingjing_name", item.getName());
			map.put("qingjing_id", item.getCode());
			list.add(map);
		}
		return list;
	}

	// 设备
	class RequestCameraThread extends Thread {

		/**
		 * The camera code is sent with the current controller; the reply is handled by
		 * requestCameraReceiver.
		 */
		private String cameraId;

		public RequestCameraThread(String cameraId) {
			this.cameraId = cameraId;
		}

		@Override
		public void run() {
			// 获取设备编号和秘钥
			SharedPreferences userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			String deviceCode = userinfo.getString("deviceCode", "");
			String security = userinfo.getString("security", "");
			String tcp = userinfo.getString("tcp", "");
			String masterDeviceCode = userinfo.getString("masterDeviceCode", "");
			// Splits the saved tcp value into host and port, the same way keyControlThread does.
			String ip = tcp.split(":")[0];
			int port = Integer.parseInt(tcp.split(":")[1]);
			RequestCameraCommand command = new RequestCameraCommand();
			command.set_className(RequestCameraCommand.class.getSimpleName());
			command.setAppKey(getString(R.string.appKey));
			command.setSecurity(security);
			command.setDeviceCode(deviceCode);
			command.setMasterDeviceCode(masterDeviceCode);
			command.setCameraId(cameraId);
			// 向服务器发送摄像头请求命令
			socketService.sendMessage(ip, port, command);
		}
	}

	private Handler zkNotOnlineHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Called from keyControlThread's worker via the handler, so the toast is shown on the
			// main thread.
			Toast.makeText(MainActivity.this, "主控未连接云端", 1000).show();
		}
	};

	/**
	 * 发送按键控制命令
	 */
	class keyControlThread extends Thread {
		/**
		 * type chooses the command shape: "qingjing", "normal" or "curtain". status and category
		 * are used only by "normal".
		 */
		private String type;
		private int status;
		private String category;
		private String code;

		public keyControlThread(String type, int status, String category, String code) {
			this.type = type;
			this.status = status;
			this.category = category;
			this.code = code;
		}

		@Override
		public void run() {
			// 如果登录上的主控的状态，为离线状态
			if (socketService.getStatusByCurrentController().equals("下线")) {
				Message msg = zkNotOnlineHandler.obtainMessage();
				msg.sendToTarget();
			} else {
				// 获取设备编号和秘钥
				SharedPreferences userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				String deviceCode = userinfo.getString("deviceCode", "");
				String security = userinfo.getString("security", "");
				String tcp = userinfo.getString("tcp", "");
				String masterDeviceCode = userinfo.getString("masterDeviceCode", "");
				String ip = tcp.split(":")[0];
				int port = Integer.parseInt(tcp.split(":")[1]);
				KeyControlCommand command = new KeyControlCommand();
				command.set_className(KeyControlCommand.class.getSimpleName());
				command.setAppKey(getString(R.string.appKey));
				command.setSecurity(security);
				command.setDeviceCode(deviceCode);
				List<String> list = null;
				// A scene code "S1" sends "scene-S1".
				if (type.equals("qingjing")) {
					list = new ArrayList<String>();
					list.add("scene-" + code);
					qingjingAlertDialog.dismiss();
				} else if (type.equals("normal")) {
					list = new ArrayList<String>();
					// "normal" asks for the opposite of the current status: a light "L1" with
					// status 1 sends "light-L1-0", and with status 0 it sends "light-L1-1".
					if (status == 1) {
						list.add(category + "-" + code + "-0");
					} else {
						list.add(category + "-" + code + "-1");
					}
				} else if (type.equals("curtain")) {
					list = new ArrayList<String>();
					// A curtain row id "C1-3" sends "curtain-C1-3".
					list.add("curtain-" + code);
					curtainAlertDialog.dismiss();
				}
				// The execution list holds the single entry built above, and it is sent with the
				// saved controller code.
				command.setExecutions(list);
				command.setMasterDeviceCode(masterDeviceCode);
				// 向服务器发送控制命令
				socketService.sendMessage(ip, port, command);
			}
		}
	}

	private class YYImageShowThread extends Thread {

		/**
		 * Five frames played in turn every 300 ms, one cycle each 1.5 s, while the button is held.
		 */
		private int[] images = { R.drawable.yy01, R.drawable.yy02, R.drawable.yy03, R.drawable.yy04, R.drawable.yy05 };

		@Override
		public void run() {
			super.run();
			int i = 0;
			// Loops until the touch listener sets stop, and then always posts the idle icon.
			while (!stop) {
				// Modulo keeps the index inside the five frames: steps 0, 5 and 10 all show yy01.
				resId = images[i % 5];
				yy_imageview.post(new Runnable() {
					@Override
					public void run() {
						yy_imageview.setImageResource(resId);
					}
				});
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				i++;
			}
			yy_imageview.post(new Runnable() {
				@Override
				public void run() {
					yy_imageview.setImageResource(R.drawable.yy);
				}
			});
		}
	}

	// 恢复按钮可点击
	private Handler keyClickDelayHandler = new Handler() {
		// Runs on the main thread and restores both clickable and enabled on the view carried in
		// the message.
		@Override
		public void handleMessage(Message msg) {
			View view = (View) msg.obj;
			view.setClickable(true);
			view.setEnabled(true);
		}
	};

	/**
	 * Hands the view to keyClickDelayHandler, so re-enabling happens on the UI thread, not on this
	 * worker.
	 */
	class KeyClickDelayThread extends Thread {

		private View view;

		public KeyClickDelayThread(View view) {
			this.view = view;
		}

		@Override
		public void run() {
			super.run();
			Message msg = keyClickDelayHandler.obtainMessage();
			msg.obj = view;
			// 发送到指定对象
			msg.sendToTarget();
		}
	}
}
