/*
 * Lists the child devices in one zone of one master device, located through the deviceId and
 * zoneCode extras in the cached zklist.json. Each row shows a device's name and a connection label
 * derived from its state. Tapping a row opens DeviceInfoActivity with the device id, the zone code
 * and that row's device code. Rows are built once in onCreate and separated by thin dividers.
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
import com.ixtatra.smarthome.repository.mongodb.entity.ChildDevice;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceComponent;
import com.ixtatra.smarthome.repository.mongodb.entity.Zone;
import com.ixtatra.smarthome.util.JsonUtils;

import java.util.List;

public class ZoneInfoActivity extends BasicActivity{
	private Button backButton;

    private TextView zone_name_textview;
    private LinearLayout zone_info_layout;

    private String deviceId;
    private String zoneCode;

    private Zone zone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_zone_info);

        zone_name_textview = (TextView) findViewById(R.id.zone_name_textview);
        zone_info_layout = (LinearLayout) findViewById(R.id.zone_info_layout);
		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ZoneInfoActivity.this.finish();
			}
		});

        Intent getIntent = getIntent();
        deviceId = getIntent.getStringExtra("deviceId");
        zoneCode = getIntent.getStringExtra("zoneCode");

        String content = FileService.loadFile(ZoneInfoActivity.this, "zklist.json");
        List<DeviceComponent> zkList = JsonUtils.jsonToList(content, DeviceComponent.class);

        // Scans every device and every zone without stopping early, so if several zones match
        // deviceId and zoneCode, the last match is kept.
        for(int i = 0; i < zkList.size(); i++){
            DeviceComponent dc = zkList.get(i);
            if(deviceId.equals(dc.get_id())){
                for(int j = 0; j < dc.getZones().size(); j++){
                    Zone z = dc.getZones().get(j);
                    if(z.getCode().equals(zoneCode)){
                        zone = z;
                    }
                }
            }
        }

        zone_name_textview.setText(zone.getName());

        for(int i = 0; i < zone.getDevices().size(); i++){
            ChildDevice childDevice = zone.getDevices().get(i);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.mydevice_item_layout, null);
            // The child device code is stored as the row's tag and read back in the click handler.
            linearLayout.setTag(childDevice.getCode());

            TextView deviceItemName = (TextView) linearLayout.findViewById(R.id.mydevice_item_name);
            TextView deviceItemStatus = (TextView) linearLayout.findViewById(R.id.mydevice_item_state);

            deviceItemName.setText(childDevice.getName());
            // The null check comes before the comparison because state is a nullable number. Only
            // exactly 0 shows the connected label; null or any other value shows the not-connected
            // label.
            if(childDevice.getState() != null && childDevice.getState() == 0){
                deviceItemStatus.setText("已连接");
            }else{
                deviceItemStatus.setText("未连接");
            }

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String deviceCode = (String) v.getTag();

                    Intent intent = new Intent(ZoneInfoActivity.this, DeviceInfoActivity.class);

                    // Passes the device id and zone code along with the device code, so the next
                    // screen gets the same keys this screen used to find the zone.
                    intent.putExtra("deviceId", deviceId);
                    intent.putExtra("zoneCode", zoneCode);
                    intent.putExtra("deviceCode", deviceCode);

                    startActivity(intent);
                }
            });

            zone_info_layout.addView(linearLayout);

            // As on the info screen, a 1-pixel divider follows every row except the last.
            if(i != zone.getDevices().size() -1) {
                TextView LineView = new TextView(this);
                LineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                LineView.setBackgroundColor(Color.rgb(244, 244, 244));
                zone_info_layout.addView(LineView);
            }
        }
	}
}
