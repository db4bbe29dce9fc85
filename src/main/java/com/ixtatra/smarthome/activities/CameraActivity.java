/*
 * Shows a live camera picture, lets the user pan the camera and saves snapshots as JPEG files. The
 * isInnerNet intent extra picks the source. An InnerCameraThread polls an HTTP snapshot URL about
 * every 300 ms, or a CameraThread opens a socket and hands it to an SJTest whose Mobile callback
 * delivers frames. Both sources decode frames into the shared bitmap field on a worker thread and
 * post to the ImageView to show them, and both report failures to a UI-thread toast through
 * timeOutHandler. onResume starts a source and onPause stops it, so the two must stay paired.
 */
package com.ixtatra.smarthome.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.camera.Mobile;
import com.ixtatra.smarthome.camera.SJTest;
import com.ixtatra.smarthome.repository.command.KeyControlCommand;
import com.ixtatra.smarthome.repository.util.ConstantsCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CameraActivity extends BasicActivity {
	private String cameraId;
	private String user;// 摄像头用户名
	private String pwd;// 摄像头密码
	private String addr;// 摄像头地址含端口
	private ImageView camera, buttonUp, buttonDown, buttonLeft, buttonRight;
	private Bitmap bitmap;
	private LinearLayout camera_bg_layout;// 相机背景布局
	private RelativeLayout takephoto_image;

	private LinearLayout takephoto_loading;
	/**
	 * Set in onPause and cleared in onResume; volatile because the polling thread reads it in its
	 * loop condition from another thread.
	 */
	private volatile boolean isStop = false;
	/**
	 * Replaced on every resume; an older thread sees that it is no longer the current one and
	 * leaves its loop, so only the newest thread keeps polling.
	 */
	private volatile InnerCameraThread innerCameraThread;// 当前的内网轮询线程
	private Button backButton, buttonTakePhoto;
	private static final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	private static final String IMAGE_MIME_TYPE = "image/png";
	private boolean isInnerNet;// 是否内网摄像头
	// 外网摄像头参数
	private String conStr;
	private String server;
	/**
	 * Assigned from CameraThread's worker thread and stays null in inner-net mode, which is why
	 * the arrow handlers treat null as ready to send.
	 */
	private SJTest test;// 外网
	/**
	 * Created during field initialization on the UI thread, so messages sent from worker threads
	 * run the toast and hide the loading panel on the main looper; the message content is ignored
	 * and any message means failure.
	 */
	private Handler timeOutHandler = new Handler() {
		public void handleMessage(Message msg) {
			Toast.makeText(CameraActivity.this, "与服务器通讯失败!", Toast.LENGTH_LONG)
					.show();
			if (takephoto_loading.getVisibility() == View.VISIBLE) {
				takephoto_loading.setVisibility(View.GONE);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		camera = (ImageView) findViewById(R.id.cameraId);
		buttonUp = (ImageView) findViewById(R.id.buttonUp);
		buttonDown = (ImageView) findViewById(R.id.buttonDown);
		buttonLeft = (ImageView) findViewById(R.id.buttonLeft);
		buttonRight = (ImageView) findViewById(R.id.buttonRight);
		buttonTakePhoto = (Button) findViewById(R.id.buttonTakePhoto);
		takephoto_loading = (LinearLayout) findViewById(R.id.takephoto_loading);
		takephoto_image = (RelativeLayout) findViewById(R.id.takephoto_image);
		camera_bg_layout = (LinearLayout) findViewById(R.id.camera_bg_layout);
		// 获取手机屏幕像素宽度
		Display display = getWindowManager().getDefaultDisplay();
		// Example: a 1080x1920 screen gives a 1026x1593 background and a 974x730 image area,
		// keeping the picture at 4:3.
		int width = display.getWidth();
		int height = display.getHeight();
		int bg_width = (int) (width * 0.95);// 背景布局宽度
		int bg_height = (int) (height * 0.83);// 背景布局高度
		int image_width = (int) (bg_width * 0.95);// 图像布局宽度
		int image_height = (int) (image_width * 0.75);// 图像布局高度

		RelativeLayout.LayoutParams layoutPar = new RelativeLayout.LayoutParams(
				image_width, image_height);
		layoutPar.setMargins(2, 15, 2, 2);
		camera_bg_layout.setLayoutParams(new android.widget.LinearLayout.LayoutParams(bg_width, bg_height));
		camera_bg_layout.setGravity(Gravity.CENTER_HORIZONTAL);
		takephoto_image.setLayoutParams(layoutPar);
		RelativeLayout.LayoutParams layout_takephoto_button = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Aligns the photo button's right edge with the camera ImageView so it sits over the right
		// side of the picture.
		layout_takephoto_button.addRule(RelativeLayout.ALIGN_RIGHT,
				R.id.cameraId);
		buttonTakePhoto.setLayoutParams(layout_takephoto_button);

		Intent getIntent = getIntent();
		cameraId = getIntent.getStringExtra("cameraId");
		isInnerNet = getIntent.getBooleanExtra("isInnerNet", false);
		// Only one set of connection extras is read and the other stays null, so onResume must
		// branch on the same flag.
		if (isInnerNet) {
			user = getIntent.getStringExtra("user");
			pwd = getIntent.getStringExtra("pwd");
			addr = getIntent.getStringExtra("addr");
		} else {
			conStr = getIntent.getStringExtra("conStr");
			server = getIntent.getStringExtra("server");
		}

		backButton = (Button) findViewById(R.id.camera_back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		buttonUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends only when there is no SJTest or test.isHand() is true; up, down, left and
				// right send directions "0", "1", "2" and "3" with cameraId.
				if (test == null || test.isHand()) {
					new KeyControlThread(cameraId, "0").start();
				}
			}
		});

		buttonDown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (test == null || test.isHand()) {
					new KeyControlThread(cameraId, "1").start();
				}
			}
		});

		buttonLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (test == null || test.isHand()) {
					new KeyControlThread(cameraId, "2").start();
				}
			}
		});

		buttonRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (test == null || test.isHand()) {
					new KeyControlThread(cameraId, "3").start();
				}
			}
		});
		buttonTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cache is enabled only long enough to copy it; createBitmap makes the copy
				// that outlives the cache. If nothing has been drawn yet, getDrawingCache is null,
				// and then no sound plays and nothing is saved.
				camera.setDrawingCacheEnabled(true);
				Bitmap photo = null;
				if (camera.getDrawingCache() != null) {
					 photo = Bitmap.createBitmap(camera.getDrawingCache());
				}
				camera.setDrawingCacheEnabled(false);
				if (photo != null) {
					shootSound();
					Date date = new Date();
					// Two-digit year, month, day, hour, minute and second, then the milliseconds,
					// which print in full (for example 123) even though the pattern has two S.
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyMMddHHmmssSS");
					save(photo, sdf1.format(date));
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the polling loop at its next check and stops the socket stream; a poll thread that
		// is mid-request or asleep finishes that step first.
		isStop = true;
		if (test != null) {
			test.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isInnerNet) {
			isStop = false;
			innerCameraThread = new InnerCameraThread(user, pwd, addr);
			innerCameraThread.start();
		} else {
			// server must be "host:port"; without a colon, index 1 throws
			// ArrayIndexOutOfBoundsException, and a non-numeric port throws NumberFormatException,
			// both on the UI thread.
			String host = server.split(":")[0];
			int port = Integer.parseInt(server.split(":")[1]);
			// A fresh CameraThread and SJTest are made on every resume, because the previous one
			// was stopped in onPause.
			new CameraThread(host, port, conStr).start();
		}
	}

	public void shootSound() {
		MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.camera_click);
		// Releases the player once the click finishes, so each shot creates and frees its own
		// player.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		try {
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.start();
	}

	/**
	 * Writes the bitmap as JPEG at quality 82, asks the media scanner to index it, and inserts a
	 * MediaStore row pointing at the same path. mkdir creates only the last directory level. On
	 * IOException the stream is closed if it was opened, the MediaStore insert is skipped and a
	 * failure toast shows the path.
	 */
	public void save(Bitmap photo, String name) {
		FileOutputStream outputStream = null;
		String dirPath = "sdcard" + File.separator + "DCIM" + File.separator
				+ "Camera" + File.separator;
		String filepath = dirPath + name + ".jpg";

		try {
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdir();
			}
			outputStream = new FileOutputStream(filepath);
			photo.compress(Bitmap.CompressFormat.JPEG, 82, outputStream);
			outputStream.flush();
			// Closed before scanning so the scanner and the MediaStore row see a complete file.
			outputStream.close();
			scanPhotos(filepath, this);
			ContentValues values = new ContentValues();
			values.put("_data", filepath);
			values.put("description", "photo");
			values.put("mime_type", "image/jpeg");
			ContentResolver resolver = getContentResolver();
			resolver.insert(STORAGE_URI, values);
			Toast.makeText(this, "已保存截图：" + filepath, Toast.LENGTH_SHORT)
					.show();
		} catch (IOException io) {
			if (outputStream != null) {
				try {

					outputStream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			Toast.makeText(this, "截图保存失败：" + filepath, Toast.LENGTH_SHORT)
					.show();
		}
	}

	// 更新相册
	public static void scanPhotos(String filePath, Context context) {
		// Broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri asks the media scanner to
		// index that file so gallery apps list it.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(filePath));
		intent.setData(uri);
		context.sendBroadcast(intent);
	}

	/**
	 * Reads the preferences and sends one key command away from the UI thread. The single
	 * execution is "camera-<code>-<direction>"; for example, cameraId "5" with the up button gives
	 * "camera-5-0".
	 */
	class KeyControlThread extends Thread {
		private String code;
		private String direction;

		public KeyControlThread(String code, String direction) {
			this.code = code;
			this.direction = direction;
		}

		@Override
		public void run() {
			SharedPreferences userinfo = getSharedPreferences("userinfo",
					Context.MODE_PRIVATE);
			String deviceCode = userinfo.getString("deviceCode", "");
			String security = userinfo.getString("security", "");
			String tcp = userinfo.getString("tcp", "");
			String masterDeviceCode = userinfo.getString("masterDeviceCode", "");
			// tcp must be "ip:port"; if it was never stored it defaults to "", and split gives one
			// element, so index 1 throws and ends only this thread.
			String ip = tcp.split(":")[0];
			int port = Integer.parseInt(tcp.split(":")[1]);
			KeyControlCommand keyControlCommand = new KeyControlCommand();
			keyControlCommand.set_className(KeyControlCommand.class
					.getSimpleName());
			keyControlCommand.setAppKey(getString(R.string.appKey));
			keyControlCommand.setSecurity(security);
			keyControlCommand.setDeviceCode(deviceCode);
			List<String> executions = new ArrayList<>();
			executions.add("camera-" + code + "-" + direction);
			keyControlCommand.setExecutions(executions);
			keyControlCommand.setMasterDeviceCode(masterDeviceCode);
			socketService.sendMessage(ip, port, keyControlCommand);
		}
	}

	class CameraThread extends Thread {
		private String host;
		private int port;
		private String conStr;

		CameraThread(String host, int port, String conStr) {
			this.host = host;
			this.port = port;
			this.conStr = conStr;
		}

		@Override
		public void run() {
			// Connects the socket, wraps it in an SJTest with frame and timeout callbacks, and
			// starts it. Any exception from connecting, building or starting closes the socket if
			// it is still open.
			super.run();
			Socket socket = null;
			try {
				socket = new Socket(host, port);
				test = new SJTest(socket, conStr, new Mobile() {
					@Override
					public void showPic(byte[] sources, ConstantsCode.PIC_SUFFIX suffix) {
						bitmap = BitmapFactory.decodeByteArray(sources, 0,
								sources.length);
						camera.post(new Runnable() {
							@Override
							public void run() {
								if (takephoto_loading.getVisibility() == View.VISIBLE) {
									takephoto_loading.setVisibility(View.GONE);
									buttonTakePhoto.setVisibility(View.VISIBLE);
								}
								camera.setImageBitmap(bitmap);
							}
						});

					}

					@Override
					public void handlerTimeOut() {
						Message msg = timeOutHandler.obtainMessage();
						msg.sendToTarget();
					}

				});
				test.start();
			} catch (Exception e) {
				if (socket != null && !socket.isClosed())
					try {
						socket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				e.printStackTrace();
			}
		}
	}

	class InnerCameraThread extends Thread {
		private String user;// 摄像头用户名
		private String pwd;// 摄像头密码
		private String addr;// 摄像头地址含端口

		InnerCameraThread(String user, String pwd, String addr) {
			this.user = user;
			this.pwd = pwd;
			this.addr = addr;
		}

		@Override
		public void run() {
			super.run();
			// The URL and HttpGet are built once and reused for every poll.
			String imgPath = "http://" + addr + "/snapshot.cgi?user=" + user
					+ "&pwd=" + pwd;
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(imgPath);
			// Keeps polling only while the activity is not paused and this thread is still the
			// current one.
			while (!isStop && innerCameraThread == this) {
				long time = System.currentTimeMillis();
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity httpEntity = httpResponse.getEntity();
						byte[] data;

						data = EntityUtils.toByteArray(httpEntity);
						// An empty body goes straight to the next request and skips the 300 ms
						// pacing below.
						if (data.length <= 0) {
							continue;
						}
						bitmap = BitmapFactory.decodeByteArray(data, 0,
								data.length);
						camera.post(new Runnable() {
							@Override
							public void run() {
								if (takephoto_loading.getVisibility() == View.VISIBLE) {
									takephoto_loading.setVisibility(View.GONE);
									buttonTakePhoto.setVisibility(View.VISIBLE);
								}
								camera.setImageBitmap(bitmap);
							}
						});

					} else {
						// A non-200 status reports failure and stops polling until the next
						// resume, while an exception below reports failure and keeps polling.
						Message msg = timeOutHandler.obtainMessage();
						msg.sendToTarget();
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = timeOutHandler.obtainMessage();
					msg.sendToTarget();
				}
				long cost = System.currentTimeMillis() - time;
				// Pads each cycle to 300 ms; for example, a 120 ms request sleeps 180 ms, giving
				// about three frames a second, and a request over 300 ms gets no sleep.
				long late = 300 - cost;
				if (late > 0) {
					try {
						Thread.sleep(late);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// Frees the client's connections once the loop ends.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
