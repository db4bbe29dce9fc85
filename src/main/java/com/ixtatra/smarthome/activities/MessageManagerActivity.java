/*
 * Shows the stored messages for the current device in reverse stored order and opens a detail
 * screen for the tapped one. Each time the screen resumes it reloads "<deviceCode>-mqlist.json"
 * from private storage and rebuilds the rows. It then sets every message's mac to "1" and writes
 * the list back to the same file.
 */
package com.ixtatra.smarthome.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.file.FileService;
import com.ixtatra.smarthome.repository.mongodb.entity.MessageQueue;
import com.ixtatra.smarthome.util.JsonUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageManagerActivity extends BasicActivity {

	private LinearLayout messageContentLayout;
	private List<MessageQueue> mqList;
	private Button backButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_manager);
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageManagerActivity.this.finish();
			}
		});
	}

	/**
	 * Loading here rather than in onCreate means that returning from a detail screen shows the
	 * file as it now stands.
	 */
	protected void onResume() {
		super.onResume();
		SharedPreferences userinfo = getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		String deviceCode = userinfo.getString("deviceCode", "");
		// A missing file gives an empty list, so no rows are shown and the empty list is still
		// written back below.
		if(FileService.fileExists(this, deviceCode + "-mqlist.json")){
			String content = FileService.loadFile(this, deviceCode + "-mqlist.json");
			mqList = JsonUtils.jsonToList(content, MessageQueue.class);
		} else {
			mqList = new ArrayList<MessageQueue>();
		}
		messageContentLayout = (LinearLayout) findViewById(R.id.message_content_layout);
		// Old rows are removed first so that a repeated resume does not add a second copy of each
		// message.
		messageContentLayout.removeAllViews();
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		for (int i = mqList.size()-1; i >=0; i--) {
			MessageQueue mq = mqList.get(i);
			LinearLayout messageLayout = (LinearLayout) LayoutInflater.from(
					MessageManagerActivity.this).inflate(
					R.layout.message_item_layout, null);
			TextView messageTextView = (TextView) messageLayout
					.findViewById(R.id.message_content_textview);
			TextView messageTimeTextview = (TextView) messageLayout
					.findViewById(R.id.message_time_textview);
			ImageView messageImageview = (ImageView) messageLayout.findViewById(R.id.message_imageview);
			// The tag becomes "<id>-<kind>", for example "42-AL"; the click handler splits it on
			// "-" and reads the id from part 0 and the kind from part 1.
			messageLayout.setTag(mq.getId());
			// createTime is read as milliseconds and shown in the default time zone as yyyy-MM-dd
			// HH:mm:ss.
			Date d = new Date(mq.getCreateTime());
			messageTextView.setText(mq.getText());
			messageTimeTextview.setText(sdf.format(d));
			if(mq.getType().equals("AL")){
				messageImageview.setImageDrawable(getResources().getDrawable(R.drawable.news3));
				messageLayout.setTag(messageLayout.getTag() + "-AL");
			} else if(mq.getType().equals("CF")){
				messageImageview.setImageDrawable(getResources().getDrawable(R.drawable.news2));
				messageLayout.setTag(messageLayout.getTag() + "-CF");
			} else {
				// AT, MS, NOR and any other kind are shown and opened as a normal message, as its notification is.
				messageImageview.setImageDrawable(getResources().getDrawable(R.drawable.news1));
				messageLayout.setTag(messageLayout.getTag() + "-NOR");
			}
			messageContentLayout.addView(messageLayout);
			messageLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] tags = ((String)v.getTag()).split("-");
					TextView messageTextView = (TextView) v
							.findViewById(R.id.message_content_textview);
					TextView messageTimeTextview = (TextView) v
							.findViewById(R.id.message_time_textview);
					Intent intent = null;
					if (tags[1].equals("AL")) {
						intent = new Intent(MessageManagerActivity.this,
								WarnMessageActivity.class);
					} else if (tags[1].equals("CF")) {
						intent = new Intent(MessageManagerActivity.this,
								CheckMessageActivity.class);
					} else if (tags[1].equals("NOR")) {
						intent = new Intent(MessageManagerActivity.this,
								NormalMessageActivity.class);
					}
					// The extras carry the shown text and the formatted time, and "from" marks the
					// detail screen as opened from this list.
					intent.putExtra("id", tags[0]);
					intent.putExtra("text", messageTextView.getText());
					intent.putExtra("time", messageTimeTextview.getText());
					intent.putExtra("from", "Message_Manager");
					startActivity(intent);
				}
			});
			// Every displayed message is marked with mac "1" before the list is saved back below.
			mq.setMac("1");
		}
		String resultStr = JsonUtils.objectToJson(mqList);
		FileService.saveFile(this, deviceCode+"-mqlist.json", resultStr,
				Context.MODE_PRIVATE);
	}
}
