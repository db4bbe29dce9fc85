/*
 * Shows one warning message whose id, text and time arrive as intent extras, marks it as read in
 * the stored message list, and lets the user delete it or open its images. The list is kept as
 * JSON in a file named from the deviceCode in the userinfo preferences followed by -mqlist.json.
 * It is loaded once in onCreate into mqList. Both the read marking and the delete rewrite the
 * whole list to that file.
 */
package com.ixtatra.smarthome.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.file.FileService;
import com.ixtatra.smarthome.repository.mongodb.entity.MessageQueue;
import com.ixtatra.smarthome.util.JsonUtils;

import java.util.List;

/**
 * 异常消息显示界面
 */
public class WarnMessageActivity extends BasicActivity {

	/** 动态布局控件 */
	private TextView warnMessageText;
	private TextView warnMessageTime;

	private Button warnDeleteButton;
	private Button backButton;
	private Button watchTvButton;

	/**
	 * Intent extra id; it is matched against MessageQueue ids in mqList and passed on as messageId
	 * to AlarmImgActivity.
	 */
	private String messageid;
	private String content;
	private String from;
	private String deviceCode;
	/**
	 * Loaded in onCreate and shared with the delete handler, which edits this same in-memory list
	 * before saving it.
	 */
	private List<MessageQueue> mqList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warn_message);

		// 获取动态布局控件
		warnMessageText = (TextView) findViewById(R.id.warn_message_text);
		warnMessageTime = (TextView) findViewById(R.id.warn_message_time);
		warnDeleteButton = (Button) findViewById(R.id.warn_delete_button);
		watchTvButton = (Button) findViewById(R.id.watch_tv_button);

		// 由前一界面获取异常消息信息，设置动态布局
		Intent getIntent = getIntent();
		messageid = getIntent.getStringExtra("id");
		warnMessageText.setText(getIntent.getStringExtra("text"));
		warnMessageTime.setText(getIntent.getStringExtra("time"));
		from = getIntent.getStringExtra("from");
		watchTvButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WarnMessageActivity.this,
						AlarmImgActivity.class);
				intent.putExtra("messageId", messageid);
				WarnMessageActivity.this.startActivity(intent);
			}
		});
		// 获取该消息，并将mac=0变化为1，表示已读
		SharedPreferences userinfo = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		deviceCode = userinfo.getString("deviceCode", "");
		content = FileService.loadFile(this, deviceCode + "-mqlist.json");
		mqList = JsonUtils.jsonToList(content, MessageQueue.class);
		for (int i = 0; i < mqList.size(); i++) {
			MessageQueue mq = mqList.get(i);
			if (mq.getId().equals(messageid)) {
				// The file is rewritten only when mac actually changes from 0 to 1, so reopening a
				// message already read writes nothing.
				if (mq.getMac().equals("0")) {
					mq.setMac("1");
					final String resultStr1 = JsonUtils.objectToJson(mqList);
					FileService.saveFile(this, deviceCode
							+ "-mqlist.json", resultStr1,
							Context.MODE_PRIVATE);
				}
				// Only the first entry with a matching id is looked at.
				break;
			}
		}

		// 删除消息事件
		warnDeleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// If no entry matches, the list is saved unchanged.
				for (int i = 0; i < mqList.size(); i++) {
					MessageQueue mq = mqList.get(i);
					if (mq.getId().equals(messageid)) {
						// The break right after remove keeps the index loop from running on the
						// shifted list, so only the first match is deleted.
						mqList.remove(i);
						break;
					}
				}
				final String resultStr = JsonUtils.objectToJson(mqList);
				FileService
						.saveFile(WarnMessageActivity.this, deviceCode
								+ "-mqlist.json", resultStr,
								Context.MODE_PRIVATE);
				Intent intent = new Intent(WarnMessageActivity.this,
						MessageManagerActivity.class);
				// This screen is closed and a new MessageManagerActivity is started, instead of
				// returning to whatever opened this one.
				WarnMessageActivity.this.finish();
				WarnMessageActivity.this.startActivity(intent);
			}
		});

		// 获取控件backButton，绑定点击返回事件
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				WarnMessageActivity.this.finish();
			}

		});

	}

}
