/*
 * Shows a single message taken from intent extras and updates its entry in the per-device message
 * file "<deviceCode>-mqlist.json", which holds a JSON list of MessageQueue. On open, the matching
 * entry's mac changes from "0" to "1" and the whole list is written back. Delete removes the
 * entry, rewrites the file and opens MessageManagerActivity.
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
import com.ixtatra.smarthome.repository.mongodb.entity.MessageQueue;
import com.ixtatra.smarthome.util.JsonUtils;

import java.util.List;

public class NormalMessageActivity extends BasicActivity {
	
	private Button normalDeleteButton;
	private TextView normalMessageText;
	private TextView normalMessageTime;
	private Button backButton;
	private String deviceCode;
	private String content;
	private List<MessageQueue> mqList;
	private String messageid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_normal_message);
		normalMessageText = (TextView) this.findViewById(R.id.normal_message_text);
		normalMessageTime = (TextView) this.findViewById(R.id.normal_message_time);
		normalDeleteButton = (Button) this.findViewById(R.id.normal_delete_button);
		Intent getIntent = this.getIntent();
		messageid = getIntent.getStringExtra("id");
		normalMessageText.setText(getIntent.getStringExtra("text"));
		normalMessageTime.setText(getIntent.getStringExtra("time"));
		
		SharedPreferences userinfo = this.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		deviceCode = userinfo.getString("deviceCode", "");
		// The file name is built from the stored device code, so device code "A1" reads
		// "A1-mqlist.json".
		content = FileService.loadFile(this, deviceCode + "-mqlist.json");
		
		mqList = JsonUtils.jsonToList(content, MessageQueue.class);
		// Only the first entry whose id matches is checked, and the file is rewritten only when
		// its mac was still "0".
		for(int i = 0; i < mqList.size(); i++) {
			MessageQueue mq = mqList.get(i);
			if(mq.getId().equals(messageid)) {
				if(mq.getMac().equals("0")) {
					mq.setMac("1");
					String resultStr2 = JsonUtils.objectToJson(mqList);
					FileService.saveFile(NormalMessageActivity.this,  deviceCode + "-mqlist.json", 
							resultStr2, Context.MODE_PRIVATE);
				}
				break;
			}
			
		}
		
		normalDeleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Removes the first entry with the matching id; if none matches, the unchanged
				// list is saved again.
				for(int i = 0; i < mqList.size(); i++) {
					MessageQueue mq = mqList.get(i);
					if(mq.getId().equals(messageid)) {
						mqList.remove(i);
						break;
					}
				}
				String resultStr = JsonUtils.objectToJson(mqList);
				FileService.saveFile(NormalMessageActivity.this,  deviceCode + "-mqlist.json", 
						resultStr, Context.MODE_PRIVATE);
				// MessageManagerActivity is started without finishing this screen.
				Intent intent = new Intent(NormalMessageActivity.this, MessageManagerActivity.class);
				startActivity(intent);
			}
		});
		
		backButton = (Button) this.findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NormalMessageActivity.this.finish();
			}
		});
	}
}
