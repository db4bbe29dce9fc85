/*
 * Shows the camera pictures attached to one saved alarm message and keeps refreshing the chosen
 * one. onCreate finds the message in the device's stored message list and adds one button per
 * picture path. Each click quits the single static AlarmImgTask and replaces it with a new thread
 * that polls numbered JPEG frames over HTTP and posts them to the ImageView. onResume clicks the
 * first button when no task is stored, while onPause, the back button and the back key quit and
 * clear it.
 */
package com.ixtatra.smarthome.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.file.FileService;
import com.ixtatra.smarthome.repository.mongodb.entity.MessageQueue;
import com.ixtatra.smarthome.util.JsonUtils;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AlarmImgActivity extends BasicActivity {
	private ScrollView alarmImgScrollView;
	private ImageView imageView;
	private LinearLayout imageview_loading;
	private MessageQueue mq;
	/**
	 * Static, so one polling thread is tracked across all instances of this screen, and each click
	 * quits the stored thread before replacing it.
	 */
	private static AlarmImgTask alarmImgTask = null;
	/**
	 * Written by the worker and read by the Runnable it posts, which reads the field when it runs
	 * and so shows the most recently decoded frame.
	 */
	private Bitmap bitmap;
	private Button backButton;
	private Button firstImagaButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarm_img);
		alarmImgScrollView = (ScrollView) findViewById(R.id.alarm_image_scrollview);
		imageView = (ImageView) findViewById(R.id.alarm_image_imageview);
		imageview_loading = (LinearLayout) findViewById(R.id.imageview_loading);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// The box is 95% of the screen width with a 4:3 height: a 1080 px wide display gives 1026
		// x 769, since 769.5 is truncated.
		int imgWidth=(int) (width*0.95);
		int imgHeight=(int) (imgWidth*0.75);
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgHeight));
		imageview_loading.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgHeight));
		
		Intent getIntent = getIntent();
		String messageId = getIntent.getStringExtra("messageId");
		SharedPreferences userinfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String deviceCode = userinfo.getString("deviceCode", "");
		String content = FileService.loadFile(this, deviceCode + "-mqlist.json");
		List<MessageQueue> mqList = JsonUtils.jsonToList(content, MessageQueue.class);
		// The loop does not stop at a match, so when several entries share the id, the last one is
		// used.
		for (int i = 0; i < mqList.size(); i++) {
			if (mqList.get(i).getId().equals(messageId)) {
				mq = mqList.get(i);
			}
		}
		String host = (String) mq.getData().get("http");
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> cameraPicPaths = (List<Map<String, Object>>) mq.getData().get("cameraPicPaths");
		for (int i = 0; i < cameraPicPaths.size(); i++) {
			Button button = new Button(this);
			if (i == 0) {
				firstImagaButton = button;
			}
			button.setText(cameraPicPaths.get(i).get("name").toString());
			// Host and path are joined with no separator, and the result is the base URL that the
			// task appends /i.jpg to.
			String tag = host + cameraPicPaths.get(i).get("path");
			button.setTag(tag);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 80, 1);
			lp.setMargins(2, 2, 2, 2);
			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_selected));
			button.setTextColor(Color.WHITE);
			button.setLayoutParams(lp);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (alarmImgTask != null) {
						alarmImgTask.quit();
					}
					imageView.setVisibility(View.GONE);
					String path = v.getTag().toString();
					alarmImgTask = new AlarmImgTask(path);
					alarmImgTask.start();
				}
			});
			((LinearLayout) alarmImgScrollView.getChildAt(0)).addView(button);
		}
		
		backButton=(Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(alarmImgTask!=null){
					alarmImgTask.quit();
					alarmImgTask = null;
				}
				AlarmImgActivity.this.finish();
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The first picture, if the message has any, is started only when no task is stored.
		// onPause quits the task and clears the field, so polling starts again here.
		if (alarmImgTask == null && firstImagaButton != null) {
			firstImagaButton.performClick();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (alarmImgTask != null) {
			alarmImgTask.quit();
			alarmImgTask = null;
		}
	}

	protected class AlarmImgTask extends Thread {
		private String path = null;
		/**
		 * volatile so that the flag set on the UI thread is seen by the loop, which checks it only
		 * between requests, so a request in flight still finishes.
		 */
		private volatile boolean quit = false;

		public AlarmImgTask(String path) {
			this.path = path;
		}

		public void quit() {
			this.quit = true;
		}

		@Override
		public void run() {
			int i = 0;
			HttpClient httpClient = new DefaultHttpClient();
			int error=0;
			while (!quit) {
				long begin = System.currentTimeMillis();
				// i grows after every attempt, failed ones included, so a missing frame is
				// skipped, not retried.
				String imgPath = path + "/" + i + ".jpg";
				HttpGet httpGet = new HttpGet(imgPath);
				try {
					HttpResponse response = httpClient.execute(httpGet);
					int status = response.getStatusLine().getStatusCode();
					if (status == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						byte[] data = EntityUtils.toByteArray(entity);
						bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						imageView.post(new Runnable() {

							@Override
							public void run() {
								if (imageView.getVisibility() != View.VISIBLE) {
									imageView.setVisibility(View.VISIBLE);
								}
								imageView.setImageBitmap(bitmap);
							}
						});
						error = 0;
					} else {
						// up to three consecutive missing frames are skipped
						if (status == HttpStatus.SC_NOT_FOUND) {
							// Consuming the body releases the connection so the same client can
							// send the next request.
							EntityUtils.consume(response.getEntity());
							error++;
							// The counter resets on each 200, so only 404s in a row count, and any
							// other non-200 status ends polling at once.
							if(error>=3){
								break;
							}
						}else{
							break;
						}
						
					}

				} catch (Exception e) {
					// Exceptions are only logged: the loop moves to the next frame number and
					// leaves the 404 counter unchanged.
					e.printStackTrace();
				}
				i++;
				long inteval = System.currentTimeMillis() - begin;
				// Pads each cycle to 300 ms, so a 120 ms request is followed by a 180 ms sleep,
				// while one over 300 ms, or a zero or negative elapsed time, starts the next
				// request at once.
				if (inteval > 300 || inteval <= 0) {
					continue;
				}
				try {
					Thread.sleep(300 - inteval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Quits polling before finishing, and the key event is still passed to the superclass
			// afterwards.
			if(alarmImgTask!=null){
				alarmImgTask.quit();
				alarmImgTask = null;
			}
			AlarmImgActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
