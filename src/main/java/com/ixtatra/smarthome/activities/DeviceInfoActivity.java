/*
 * Shows the details of one child device chosen by three intent extras. onCreate wires the back
 * button, reads the saved component list, and walks it by component id, then zone code, then
 * device code, keeping the match in childDevice. If nothing matches, the screen closes at once.
 * Otherwise the name, category, IP, port, network address and connection state are written into
 * the text views.
 */
package com.ixtatra.smarthome.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.file.FileService;
import com.ixtatra.smarthome.repository.mongodb.entity.ChildDevice;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceComponent;
import com.ixtatra.smarthome.repository.mongodb.entity.Zone;
import com.ixtatra.smarthome.util.JsonUtils;

import java.util.List;

/**
 * 设备信息详细查看
 */
public class DeviceInfoActivity extends BasicActivity{
    private TextView device_info_name_textview;
    private TextView device_info_type_textview;
    private TextView device_info_ip_textview;
    private TextView device_info_port_textview;
    private TextView device_info_netaddr_textview;
    private TextView device_info_status_textview;
    private TextView device_name_textview;
    private Button backButton;
    /**
     * Set only by the nested search in onCreate; it stays null when no component, zone and device
     * match all three extras.
     */
    private ChildDevice childDevice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

        backButton = (Button) findViewById(R.id.back_button);
        // 设置返回事件
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        device_info_name_textview = (TextView)findViewById(R.id.device_info_name_textview);
        device_info_type_textview = (TextView)findViewById(R.id.device_info_type_textview);
        device_info_ip_textview = (TextView)findViewById(R.id.device_info_ip_textview);
        device_info_port_textview = (TextView)findViewById(R.id.device_info_port_textview);
        device_info_netaddr_textview = (TextView)findViewById(R.id.device_info_netaddr_textview);
        device_info_status_textview = (TextView)findViewById(R.id.device_info_status_textview);
        device_name_textview = (TextView)findViewById(R.id.device_name_textview);

        Intent getIntent = getIntent();
        // The three extras pick the component by its _id, the zone by its code within that
        // component, and the device by its code within that zone.
        String deviceId = getIntent.getStringExtra("deviceId");
        String zoneCode = getIntent.getStringExtra("zoneCode");
        String deviceCode = getIntent.getStringExtra("deviceCode");

        // The device list is read from a saved file rather than passed in the intent, so only the
        // three keys travel between screens.
        String content = FileService.loadFile(DeviceInfoActivity.this, "zklist.json");
        List<DeviceComponent> zkList = JsonUtils.jsonToList(content, DeviceComponent.class);

        // None of the loops break, so if several entries share the same id or code, the last
        // matching device is the one kept.
        for(int i=0;i<zkList.size();i++){
            if(deviceId.equals(zkList.get(i).get_id())){
                DeviceComponent dc = zkList.get(i);
                for(int j=0;j<dc.getZones().size();j++){
                    if(zoneCode.equals(dc.getZones().get(j).getCode())){
                        Zone z =  dc.getZones().get(j);
                        for(int k=0;k<z.getDevices().size();k++){
                            if(deviceCode.equals(z.getDevices().get(k).getCode())){
                                childDevice = z.getDevices().get(k);
                            }
                        }
                    }
                }
            }
        }

        // 设备已不在保存的列表中（列表已更新或设备已删除）时关闭
        if (childDevice == null) {
            finish();
            return;
        }
        device_name_textview.setText(childDevice.getName());
        device_info_name_textview.setText(childDevice.getName());
        device_info_type_textview.setText(childDevice.getCategory());
        device_info_ip_textview.setText(childDevice.getIp());
        // Adding an empty string turns the port into text; an int passed straight to setText would
        // be taken as a string resource id.
        device_info_port_textview.setText(childDevice.getPort()+"");
        device_info_netaddr_textview.setText(childDevice.getNwkAddr());

        // The null check comes first because getState is unboxed in the comparison. Only 0 counts
        // as connected; null or any other value shows as not connected.
        if(childDevice.getState() != null && childDevice.getState() == 0){
            device_info_status_textview.setText("已连接");
        }else {
            device_info_status_textview.setText("未连接");
        }



    }
}
