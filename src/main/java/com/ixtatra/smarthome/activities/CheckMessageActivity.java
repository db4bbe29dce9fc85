/*
 * Shows one stored message and lets the user accept, refuse or delete it. The per-user list in
 * "<deviceCode>-mqlist.json" is loaded, and the entry whose id matches the intent's "id" is kept
 * in mq and marked read. Accept or refuse records the answer in mq, rewrites the whole list and
 * sends a DeviceBindingAuthCommand built from mq's data map. Delete removes the entry. All three
 * then reopen MessageManagerActivity.
 */
package com.ixtatra.smarthome.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.file.FileService;
import com.ixtatra.smarthome.repository.command.DeviceBindingAuthCommand;
import com.ixtatra.smarthome.repository.mongodb.entity.MessageQueue;
import com.ixtatra.smarthome.util.JsonUtils;

import java.util.List;

public class CheckMessageActivity extends BasicActivity {
	private String deviceCode; //用户编码
	private String content;
	/**
	 * The whole list is kept so any change to mq can be saved by serializing the full list back
	 * over the file.
	 */
	private List<MessageQueue> mqList;
	/**
	 * Left pointing at the matched entry; if no id matches, it holds the last entry, or null for
	 * an empty list, and the button handlers act on that.
	 */
	private MessageQueue mq;
	private Button checkmessageAgreeButton, checkmessageDisagreeButton,
			checkDeleteButton, backButton;
	private TextView checkMessageText, checkMessageTime;
	private String messageid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_message);
		checkMessageText = (TextView) findViewById(R.id.check_message_text);// 短信内容
		checkMessageTime = (TextView) findViewById(R.id.check_message_time);// 短信接收时间
		checkDeleteButton = (Button) findViewById(R.id.check_delete_button);// 删除按钮
		checkmessageAgreeButton = (Button) findViewById(R.id.checkmessage_agree_button);// 同意添加按钮
		checkmessageDisagreeButton = (Button) findViewById(R.id.checkmessage_disagree_button);// 不同意添加按钮

		Intent getIntent = getIntent();
		messageid = getIntent.getStringExtra("id");
		checkMessageText.setText(getIntent.getStringExtra("text"));
		checkMessageTime.setText(getIntent.getStringExtra("time"));
		//获取用户code
		SharedPreferences userinfo = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		deviceCode = userinfo.getString("deviceCode", "");
		//本地读取消息队列文件
		content = FileService.loadFile(this,
				deviceCode + "-mqlist.json");
		//将读取到的消息json文件转换成list
		mqList = JsonUtils.jsonToList(content, MessageQueue.class);
		for (int i = 0; i < mqList.size(); i++) {
			mq = mqList.get(i);
			if (mq.getId().equals(messageid)) {
				// ------控制添加按钮的显示及是否允许点击--------
				if (mq.getAppKey().equals("0") || mq.getAppKey().equals("1")) {
					checkmessageAgreeButton.setEnabled(false);
					checkmessageDisagreeButton.setEnabled(false);
					checkmessageAgreeButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.agree_button_disable));
					checkmessageDisagreeButton.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.agree_button_disable));
				} 
				// mac "0" means unread; the file is rewritten only when this flag changes.
				if (mq.getMac().equals("0")) {
					//打开是将该消息标记为已读
					mq.setMac("1");
					String resultStr = JsonUtils.objectToJson(mqList);
					FileService.saveFile(this, deviceCode + "-mqlist.json",
							resultStr, Context.MODE_PRIVATE);
				}
				break;
			}
		}

		checkmessageAgreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is rewritten before sending, so the answer and its appended marker are
				// stored locally whatever the send does.
				mq.setAppKey("1");
				mq.setText(mq.getText() + " 【同意】");
				String resultStr = JsonUtils.objectToJson(mqList);
				FileService.saveFile(CheckMessageActivity.this, deviceCode
						+ "-mqlist.json", resultStr, Context.MODE_PRIVATE);
				// 发送配对信息
				SharedPreferences userinfo = getSharedPreferences("userinfo",
						Context.MODE_PRIVATE);
				String deviceCode = userinfo.getString("deviceCode", "");
				String security = userinfo.getString("security", "");
				String tcp = userinfo.getString("tcp", "");
				String ip = tcp.split(":")[0];
				int port = Integer.parseInt(tcp.split(":")[1]);
				DeviceBindingAuthCommand deviceBindingAuthCommand = new DeviceBindingAuthCommand();
				deviceBindingAuthCommand.setAppKey(getString(R.string.appKey));
				// Class name and device codes come from the stored message's data map so the reply
				// names the same request; a missing key gives null.
				deviceBindingAuthCommand.set_className((String) mq.getData().get("_className"));
				deviceBindingAuthCommand.setDeviceCode(deviceCode);
				// resultId 1 means accepted, and the refuse handler sends 2.
				deviceBindingAuthCommand.setResultId(1);
				deviceBindingAuthCommand.setSecurity(security);
				deviceBindingAuthCommand.setMasterDeviceCode((String) mq.getData().get("masterDeviceCode"));
				deviceBindingAuthCommand.setRequestDeviceCode((String) mq.getData().get("requestDeviceCode"));
				socketService.sendMessage(ip, port, deviceBindingAuthCommand);
				Intent intent = new Intent(CheckMessageActivity.this,
						MessageManagerActivity.class);
				// Finishing first keeps this screen off the back stack, so the list screen opens
				// in its place.
				CheckMessageActivity.this.finish();
				startActivity(intent);
			}
		});
		checkmessageDisagreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mq.setAppKey("0");
				mq.setText(mq.getText() + " 【拒绝】");
				String resultStr = JsonUtils.objectToJson(mqList);
				FileService.saveFile(CheckMessageActivity.this, deviceCode
						+ "-mqlist.json", resultStr, Context.MODE_PRIVATE);
				// 发送配对信息
				SharedPreferences userinfo = getSharedPreferences("userinfo",
						Context.MODE_PRIVATE);
				String deviceCode = userinfo.getString("deviceCode", "");
				String security = userinfo.getString("security", "");
				String tcp = userinfo.getString("tcp", "");
				String ip = tcp.split(":")[0];
				int port = Integer.parseInt(tcp.split(":")[1]);
				DeviceBindingAuthCommand deviceBindingAuthCommand = new DeviceBindingAuthCommand();
				deviceBindingAuthCommand.setAppKey(getString(R.string.appKey));
				deviceBindingAuthCommand.set_className((String) mq.getData().get("_className"));
				deviceBindingAuthCommand.setDeviceCode(deviceCode);
				deviceBindingAuthCommand.setResultId(2);
				deviceBindingAuthCommand.setSecurity(security);
				deviceBindingAuthCommand.setMasterDeviceCode((String) mq.getData().get("masterDeviceCode"));
				deviceBindingAuthCommand.setRequestDeviceCode((String) mq.getData().get("requestDeviceCode"));
				socketService.sendMessage(ip, port, deviceBindingAuthCommand);
				Intent intent = new Intent(CheckMessageActivity.this,
						MessageManagerActivity.class);
				CheckMessageActivity.this.finish();
				startActivity(intent);
			}
		});

		checkDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Searches by id again and removes only the first match; if none matches, the file
				// is rewritten unchanged.
				for (int i = 0; i < mqList.size(); i++) {
					MessageQueue mq = mqList.get(i);
					if (mq.getId().equals(messageid)) {
						mqList.remove(i);
						break;
					}
				}
				String resultStr = JsonUtils.objectToJson(mqList);
				FileService
						.saveFile(CheckMessageActivity.this, deviceCode
								+ "-mqlist.json", resultStr, Context.MODE_PRIVATE);
				Intent intent = new Intent(CheckMessageActivity.this,
						MessageManagerActivity.class);
				CheckMessageActivity.this.finish();
				startActivity(intent);
			}
		});

		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without opening the list screen, unlike the other buttons.
				CheckMessageActivity.this.finish();
			}
		});
	}
}
