/*
 * Shows one master device, chosen by the deviceId extra from the locally cached zklist.json. It
 * displays the device's name, local IP, status, last update time, total child device count and a
 * row for each zone. Tapping the name opens ZKNameSettingActivity with the current name and id.
 * Tapping a zone row opens ZoneInfoActivity with the device id and that zone's code. All data is
 * read once, in onCreate.
 */
package com.ixtatra.smarthome.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.file.FileService;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceComponent;
import com.ixtatra.smarthome.repository.mongodb.entity.Zone;
import com.ixtatra.smarthome.util.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ZhukongInfoActivity extends BasicActivity{
	private DeviceComponent deviceComponent;
    private String deviceId;

	private TextView name_textview;
	private TextView netaddr_textview;
	private TextView state_textview;
	private TextView device_num_textview;
	private TextView updatetime_texview;
    private Button backButton;
    private TextView zhukong_info_name;

	private LinearLayout zoneLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_zhukong_info);
        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes this screen and explicitly starts MyDeviceActivity, rather than
                // just returning to whatever is below it on the back stack.
                ZhukongInfoActivity.this.finish();

                Intent intent = new Intent(ZhukongInfoActivity.this, MyDeviceActivity.class);
                startActivity(intent);
            }
        });

		name_textview = (TextView) findViewById(R.id.zhukong_info_name_textview);
		netaddr_textview = (TextView) findViewById(R.id.zhukong_info_netaddr_textview);
		state_textview = (TextView) findViewById(R.id.zhukong_info_state_textview);
		device_num_textview = (TextView) findViewById(R.id.zhukong_info_device_num_textview);
		updatetime_texview = (TextView) findViewById(R.id.zhukong_info_updatetime_textview);

		zoneLayout = (LinearLayout) findViewById(R.id.zhukong_info_zone_layout);

        Intent getIntent = getIntent();
        deviceId = getIntent.getStringExtra("deviceId");

        // Linear search over the cached list, stopping at the first device whose _id equals
        // deviceId. Because deviceId is the receiver of equals, the extra has to be present.
        String content = FileService.loadFile(this, "zklist.json");
        List<DeviceComponent> zkList = JsonUtils.jsonToList(content, DeviceComponent.class);
        for (int i = 0; i < zkList.size(); i++) {
            DeviceComponent dc = zkList.get(i);
            if (deviceId.equals(dc.get_id())) {
                deviceComponent = dc;
                break;
            }
        }

		name_textview.setText(deviceComponent.getName());
		netaddr_textview.setText(deviceComponent.getLocalIp());
		state_textview.setText(deviceComponent.getStatus());
        // The update time is treated as epoch milliseconds and shown as month-day hour:minute,
        // with no year, in the default time zone.
        SimpleDateFormat sdf =   new SimpleDateFormat("MM-dd HH:mm" );
        updatetime_texview.setText(sdf.format(new Date(deviceComponent.getUpdateTime())));

        zhukong_info_name = (TextView) findViewById(R.id.zhukong_info_name);
        zhukong_info_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String zkName = (String) name_textview.getText();

                Intent intent = new Intent(ZhukongInfoActivity.this, ZKNameSettingActivity.class);

                intent.putExtra("zkName", zkName);
                intent.putExtra("deviceId", deviceId);

                startActivity(intent);
            }
        });

		// Sums the size of each zone's device list; for example, zones holding 2 and 3 devices
		// give 5, which is shown after the loop.
		int device_num = 0;
		for (int i = 0; i < deviceComponent.getZones().size(); i++) {
			Zone zone = deviceComponent.getZones().get(i);
            device_num += zone.getDevices().size();

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.mydevice_item_layout, null);
			// The zone code is stored as the row's tag, and the click handler reads it back from
			// the tapped view.
			linearLayout.setTag(zone.getCode());
            TextView zoneItemName = (TextView) linearLayout.findViewById(R.id.mydevice_item_name);
            // The label is the zone name followed by its device count in parentheses, for example
            // "Kitchen  (3)".
            zoneItemName.setText(zone.getName() + "  (" + zone.getDevices().size() + ")");
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String zoneCode = (String) v.getTag();

                    Intent intent = new Intent(ZhukongInfoActivity.this, ZoneInfoActivity.class);

                    intent.putExtra("deviceId", deviceId);
                    intent.putExtra("zoneCode", zoneCode);

                    startActivity(intent);
                }
            });
			zoneLayout.addView(linearLayout);

            // A 1-pixel light grey divider is added between rows but not after the last one, so n
            // zones produce n-1 dividers.
            if(i != deviceComponent.getZones().size() -1) {
                TextView LineView = new TextView(this);
                LineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                LineView.setBackgroundColor(Color.rgb(244, 244, 244));
                zoneLayout.addView(LineView);
            }

		}
		// Concatenating with an empty string passes a String; setText(int) would treat the count
		// as a resource id.
		device_num_textview.setText(""+device_num);
	}
}
