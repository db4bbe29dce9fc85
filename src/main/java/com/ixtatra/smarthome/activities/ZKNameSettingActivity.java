/*
 * Lets the user rename a master device. The screen opens with the current name and device id
 * passed as extras, and the finish button sends a rename command over a socket from a background
 * thread. A broadcast receiver handles the server's reply. The button stays disabled while a
 * request is pending and is re-enabled only when a failure reply arrives. On success the activity
 * starts ZhukongInfoActivity for the same device and finishes itself. Replies are seen only
 * between onResume and onPause, because that is when the receiver is registered.
 */
package com.ixtatra.smarthome.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.repository.command.DeviceChangeNameCommand;
import com.ixtatra.smarthome.util.JsonUtils;

public class ZKNameSettingActivity extends BasicActivity {
    /**
     * Name supplied by the caller; it is used only to prefill the edit box.
     */
    private String zkName;
    /**
     * Id of the master device being renamed; it is sent as masterDeviceCode and passed back to the
     * info screen on success.
     */
    private String deviceId;

    private EditText zkNameEditView;
    private Button zkNameFinish;
    private Button backButton;

    private LinearLayout zkname_layout;

    private InputMethodManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_zk_name_setting);

        Intent getIntent = getIntent();
        zkName = getIntent.getStringExtra("zkName");
        deviceId = getIntent.getStringExtra("deviceId");

        zkNameEditView = (EditText) findViewById(R.id.zkname_edittext);
        zkNameFinish = (Button) findViewById(R.id.zkname_finish_button);
        backButton = (Button) findViewById(R.id.back_button);
        zkname_layout = (LinearLayout) findViewById(R.id.zkname_layout);

        manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Touching the surrounding layout moves focus from the edit box to the layout and hides
        // the soft keyboard. Returning false lets the touch carry on to other handlers.
        zkname_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                zkname_layout.setFocusable(true);
                zkname_layout.setFocusableInTouchMode(true);
                zkname_layout.requestFocus();//获取焦点 光标出现

                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//收起虚拟键盘
                return false;
            }
        });

        zkNameEditView.setText(zkName);

        // The request thread and the button disable both run in the same click, so a second tap
        // cannot send a duplicate request until a failure reply re-enables the button.
        zkNameFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeZKNameThread changeZKNameThread = new ChangeZKNameThread();
                changeZKNameThread.start();

                zkNameFinish.setEnabled(false);

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZKNameSettingActivity.this.finish();
            }
        });
    }

    /**
     * Builds and sends the rename command off the UI thread, so the socket work does not block the
     * interface. The device code, security value and server endpoint all come from the private
     * userinfo preferences.
     */
    class ChangeZKNameThread extends Thread{
        @Override
        public void run() {
            DeviceChangeNameCommand deviceChangeNameCommand = new DeviceChangeNameCommand();

            SharedPreferences sp = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
            // Any missing preference falls back to an empty string.
            String deviceCode = sp.getString("deviceCode", "");
            String security = sp.getString("security", "");
            String tcp = sp.getString("tcp", "");

            // tcp is split as host:port, so "host:8000" gives ip "host" and port 8000. Without a
            // colon the [1] index throws and the thread ends without sending anything.
            String ip = tcp.split(":")[0];
            int port = Integer.parseInt(tcp.split(":")[1]);

            deviceChangeNameCommand.set_className(DeviceChangeNameCommand.class.getSimpleName());
            deviceChangeNameCommand.setDeviceCode(deviceCode);
            deviceChangeNameCommand.setSecurity(security);
            deviceChangeNameCommand.setAppKey(getString(R.string.appKey));
            deviceChangeNameCommand.setMasterDeviceCode(deviceId);
            // The new name is read from the edit box when the thread runs, not at the moment the
            // button was pressed.
            deviceChangeNameCommand.setName(zkNameEditView.getText().toString());

            // Hands the command to the inherited socketService; the reply comes back later through
            // the broadcast receiver below.
            socketService.sendMessage(ip, port, deviceChangeNameCommand);
        }
    }

    /**
     * Parses the reply, which arrives as JSON in the command extra, back into a
     * DeviceChangeNameCommand. resultId 1 means success and -1 means failure, with a message in
     * describe. Any other value is ignored and leaves the finish button disabled.
     */
    BroadcastReceiver DeviceChangeNameCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String json = intent.getStringExtra("command");
            DeviceChangeNameCommand deviceChangeNameCommand = JsonUtils.jsonToObject(json, DeviceChangeNameCommand.class);
            int resultId = deviceChangeNameCommand.getResultId();

            if(resultId == 1){
                // Starts a new info screen for the same device and finishes this one, instead of
                // returning to the earlier info screen instance.
                Intent in =new Intent(ZKNameSettingActivity.this, ZhukongInfoActivity.class);
                in.putExtra("deviceId", deviceId);
                startActivity(in);
                finish();

            }else if(resultId == -1){
                Toast.makeText(ZKNameSettingActivity.this, deviceChangeNameCommand.getDescribe(), Toast.LENGTH_LONG).show();
                // Re-enabling the button only on failure lets the user correct the name and retry.
                zkNameFinish.setEnabled(true);
            }

        }
    };

    @Override
    protected void onResume() {

        // The action is the command's simple class name, the same string set as _className on the
        // outgoing command.
        IntentFilter DeviceChangeNameCommandReceiverFilter = new IntentFilter(
                DeviceChangeNameCommand.class.getSimpleName());
        registerReceiver(DeviceChangeNameCommandReceiver, DeviceChangeNameCommandReceiverFilter);

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so a reply that arrives while the screen is
        // paused is not delivered here.
        unregisterReceiver(DeviceChangeNameCommandReceiver);
    }
}
