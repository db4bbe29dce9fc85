/*
 * Searches the local network for master controllers by broadcasting the app key over UDP port 5050
 * and listening for replies on the same socket. Tapping the auto-find image shows a loading
 * dialog, opens the socket, and starts a sender thread and a receiver thread. A watchdog closes
 * the socket after five seconds, which ends the receive loop through an exception. Each reply
 * except the app's own echo triggers a binding request to the data center, an HTTP fetch of the
 * controller's config, a merge into the cached zklist.json, and an update of the "userinfo"
 * preferences. Binding results arrive as broadcasts, handled only while the activity is resumed.
 */
package com.ixtatra.smarthome.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.file.FileService;
import com.ixtatra.smarthome.repository.command.DeviceBindingCommand;
import com.ixtatra.smarthome.repository.mongodb.entity.DeviceComponent;
import com.ixtatra.smarthome.util.HttpClientUtil;
import com.ixtatra.smarthome.util.JsonUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BasicActivity {
    private Button backButton;
    private ImageView autoFind;
    /**
     * Created on each auto-find click and shared by MsgSend and MsgRece. MsgRece's finally block
     * or the watchdog closes it.
     */
    private DatagramSocket sendSocket;
    private Handler loadingHandler;
    /**
     * Created by ShowLordingDialogThread. Dismissed by HideLordingDialogThread or onPause.
     */
    private Dialog loadingDialog;
    /**
     * Reloaded from zklist.json on every controller reply, then written back in full.
     */
    private List<DeviceComponent> zkList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        /** 声明loading提示的handle **/
        loadingHandler = new Handler();
        /** 获取“自动查找”按钮 **/
        autoFind = (ImageView) findViewById(R.id.auto_find);
        /** “自动查找”按钮添加监听 **/
        autoFind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 显示loading提示
                loadingHandler.post(new ShowLordingDialogThread());
                // Binds to the same fixed port the broadcast targets, so this socket both sends
                // and receives. Binding throws SocketException if the port is still held, for
                // example by a search started on an earlier click that has not yet closed.
                try {
                    sendSocket = new DatagramSocket(5050);
                } catch (SocketException e) {
                    e.printStackTrace();
                    // 端口不可用，按未发现主控提示
                    loadingHandler.post(new HideLordingDialogThread());
                    return;
                }
                // 启动线程
                new Thread(new MsgSend(sendSocket)).start();
                // Both threads use one socket. The receiver starts the five-second watchdog and
                // closes the socket when its loop ends.
                new Thread(new MsgRece(sendSocket)).start();
            }
        });

        /** 返回按钮 **/
        backButton = (Button) findViewById(R.id.back_button);
        /** 返回按钮添加监听 **/
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
                Intent intent = new Intent(SearchActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so binding results are shown only while this
        // screen is in the foreground.
        unregisterReceiver(DeviceBindingCommandReceiver);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The action is the class's simple name, the same string DeviceBindingThread puts in the
        // command's _className.
        IntentFilter DeviceBindingCommandFilter = new IntentFilter(DeviceBindingCommand.class.getSimpleName());
        registerReceiver(DeviceBindingCommandReceiver, DeviceBindingCommandFilter);
    }

    /**
     * 取得广播ip
     */
    private String getIp() {
        WifiManager wifi_service = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Turns Wi-Fi on if it is off before reading the connection info.
        if (!wifi_service.isWifiEnabled()) {
            wifi_service.setWifiEnabled(true);
        }

        WifiInfo wifiInfo = wifi_service.getConnectionInfo();
        // Android returns the IPv4 address as an int with the first octet in the lowest byte.
        int ipAddress = wifiInfo.getIpAddress();
        return intToBroadcastIp(ipAddress);
    }

    private String intToBroadcastIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + ".255";
    }

    /**
     * 发送广播信息
     *
     */
    class MsgSend implements Runnable {
        private DatagramSocket dsock = null;

        public MsgSend(DatagramSocket dsock) {
            this.dsock = dsock;
        }

        @Override
        public void run() {
            try {
                // The payload is the app key string encoded with the default charset. MsgRece
                // compares replies against the same string.
                byte[] dataBuf = getString(R.string.appKey).getBytes();// 获取数据
                DatagramPacket dataPack = new DatagramPacket(dataBuf, dataBuf.length,
                        InetAddress.getByName(getIp()), 5050);
                dsock.send(dataPack);// 发送报文
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 接收广播信息
     *
     */
    class MsgRece implements Runnable {
        private DatagramSocket dsock = null;

        public MsgRece(DatagramSocket dsock) {
            this.dsock = dsock;
        }

        @Override
        public void run() {
            try {
                // Records whether any controller answered. The catch block uses it to choose
                // between opening MainActivity and showing the not-found message.
                boolean hasDate = false;
                try {
                    // Starts before the first blocking receive, so the search always ends five
                    // seconds after the click even if nothing arrives.
                    UnfindDeviceThread hideLordingThread = new UnfindDeviceThread(dsock);
                    hideLordingThread.start();

                    // The loop has no normal exit. It ends only through an exception, usually the
                    // SocketException from receive after the watchdog closes the socket, so a
                    // search runs its full five seconds even after a reply.
                    while (true) {
                        // Datagrams longer than 1024 bytes are truncated to the buffer.
                        byte[] dataBuf = new byte[1024];
                        DatagramPacket dataPack = new DatagramPacket(dataBuf, dataBuf.length);
                        dsock.receive(dataPack);// 接收报文

                        String data = new String(dataPack.getData(), 0, dataPack.getLength());
                        // Our own broadcast comes back on port 5050 because the socket is bound
                        // there, so a payload equal to the app key is skipped.
                        if (null != data && !data.equals(SearchActivity.this.getString(R.string.appKey))) {
                            // 找到主控
                            hasDate = true;
                            // 1.将主控信息保存到内存
                            // {"ipv4":"...","deviceCode":"..."}

                            // 数据转换
                            Map<String, Object> map = JsonUtils.jsonToMap(data);
                            String masterDeviceIp = (String) map.get("ipv4");
                            String masterDeviceCode = (String) map.get("deviceCode");
                            String deviceCode = SearchActivity.this.getStringUserInfoByKey("deviceCode");
                            String appKey = getString(R.string.appKey);
                            String securityKey = SearchActivity.this.getStringUserInfoByKey("security");
                            String tcp = SearchActivity.this.getStringUserInfoByKey("tcp");
                            String host = tcp.split(":")[0];
                            int port = Integer.parseInt(tcp.split(":")[1]);

                            // 0. 自动绑定主控
                            new DeviceBindingThread(deviceCode, appKey, securityKey, masterDeviceCode, host,
                                    port).start();

                            // 1. 取得局域网内主控信息，保存到本地缓存
                            Map<String, String> paramsMap = new HashMap<>();
                            // This blocking GET to port 8777 on the replying controller runs on
                            // this receiver thread, so it uses part of the five-second window.
                            String resultJson = HttpClientUtil.get("http://" + masterDeviceIp + ":8777/gatewaycfg",
                                    paramsMap);
                            DeviceComponent findedDevice = JsonUtils.jsonToObject(resultJson, DeviceComponent.class);
                            // 获取内网id
                            String oriId = findedDevice.get_id();
                            // Drops the last four characters of the id before storing it. For
                            // example, "ABCDEFGH1234" becomes "ABCDEFGH". The shortened id is what
                            // gets matched against the cached list and saved as masterDeviceCode.
                            findedDevice.set_id(oriId.substring(0, oriId.length() - 4));
                            // 设置局域网标识
                            socketService.setInnerNet(true);
                            /** 保存到file中 **/
                            // 已有文件，取出
                            hasDate = true;
                            if (FileService.fileExists(SearchActivity.this, "zklist.json")) {
                                String content = FileService.loadFile(SearchActivity.this, "zklist.json");
                                zkList = JsonUtils.jsonToList(content, DeviceComponent.class);
                                // 更新信息和名字不变
                                if (zkList != null) {
                                    boolean isNew = true;
                                    for (int i = 0; i < zkList.size(); i++) {
                                        DeviceComponent deviceComponent = zkList.get(i);
                                        // A known controller is matched by its shortened id. Its
                                        // stored name replaces the name returned by the
                                        // controller.
                                        if (findedDevice.get_id().equals(deviceComponent.get_id())) {
                                            // 更新信息，保持原本名字不变
                                            findedDevice.setName(deviceComponent.getName());
                                            if (findedDevice.getStatus() == null) {
                                                findedDevice.setStatus("在线");
                                            }
                                            zkList.remove(i);
                                            zkList.add(findedDevice);
                                            // Removing, appending, then rotating by one moves the
                                            // found entry to index 0. For example, [A,B,C] with B
                                            // found becomes [A,C], then [A,C,B'], then [B',A,C].
                                            Collections.rotate(zkList, 1);// 刚找到的主控移到最前
                                            isNew = false;
                                            break;
                                        }
                                    }
                                    if (isNew) {
                                        zkList.add(findedDevice);
                                        // A new controller is appended, then rotated by one so it
                                        // lands at index 0 ahead of older entries.
                                        Collections.rotate(zkList, 1);// 刚找到的主控移到最前
                                    }
                                }

                            } else {
                                zkList = new ArrayList<>();
                                zkList.add(findedDevice);
                            }
                            String zkListJson = JsonUtils.objectToJson(zkList);
                            // The whole list is rewritten on every reply, so with several
                            // controllers the file ends up ordered by most recent reply.
                            FileService.saveFile(SearchActivity.this, "zklist.json", zkListJson, Context.MODE_PRIVATE);

                            // 保存主控信息到SharedPreferences
                            SharedPreferences sharedPreferences = getSharedPreferences("userinfo",
                                    Context.MODE_PRIVATE);
                            // Each value is committed synchronously in its own edit. When several
                            // controllers reply, the last reply's values remain.
                            sharedPreferences.edit().putString("masterDeviceCode", findedDevice.get_id()).commit();
                            sharedPreferences.edit().putString("masterDeviceName", findedDevice.getName()).commit();
                            sharedPreferences.edit().putString("masterDeviceHost", findedDevice.getLocalIp() + ":" + findedDevice.getLocalPort()).commit();
                            // Resets the stored radioButtonId to 0 whenever a controller is saved.
                            sharedPreferences.edit().putInt("radioButtonId", 0).commit();

                        }
                    }
                } catch (Exception e) {
                    // Normally reached when the watchdog closes the socket. Errors from parsing,
                    // HTTP, or file handling also end the loop here.
                    if (hasDate) {
                        Intent intent = new Intent(SearchActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else {
                        // Posted to the handler because the dialog and toast must be handled on
                        // the main thread.
                        loadingHandler.post(new HideLordingDialogThread());
                    }
                }
            } finally {
                //关闭数据报
                if ((dsock != null) && (!dsock.isClosed())) {
                    // Skipped when the watchdog has already closed the socket.
                    dsock.close();
                }
            }
        }
    }

    /**
     * 显示loading提示
     *
     */
    class ShowLordingDialogThread extends Thread {
        /**
         * Only ever posted to loadingHandler and never started, so run executes on the main
         * thread.
         */
        @Override
        public void run() {
            loadingDialog = new Dialog(SearchActivity.this, R.style.loading_dialog);
            LinearLayout popView = (LinearLayout) LayoutInflater.from(SearchActivity.this).inflate(R.layout.loading_shade, null);
            TextView verifyText = (TextView) popView.findViewById(R.id.content_textview);
            verifyText.setText("正在搜索主控...");
            loadingDialog.addContentView(popView, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            loadingDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
            // Outside touches do not close the dialog. It stays until the search fails, the port
            // bind fails, or onPause runs.
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
    }

    /**
     * 隐藏loading提示
     *
     */
    class HideLordingDialogThread extends Thread {
        @Override
        public void run() {
            // Used both when no controller replied and when binding port 5050 failed, so both
            // cases show the same not-found toast.
            loadingDialog.dismiss();
            Toast.makeText(SearchActivity.this, "当前局域网内未发现主控！", Toast.LENGTH_SHORT).show();
            super.run();
        }
    }

    /**
     * 设置超时时间
     */
    class UnfindDeviceThread extends Thread {
        private DatagramSocket dsock = null;

        public UnfindDeviceThread(DatagramSocket dsock) {
            this.dsock = dsock;
        }

        @Override
        public void run() {
            try {
                // Closing the socket after five seconds makes the receiver's blocked receive
                // throw, which is how every search ends.
                Thread.sleep(5_000);
                dsock.close();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the binding command on its own thread because socketService.sendMessage is a network
     * call. The result comes back later to DeviceBindingCommandReceiver.
     */
    class DeviceBindingThread extends Thread {
        private String deviceCode;
        private String appKey;
        private String securityKey;
        private String masterDeviceCode;
        private String host;
        private int port;
        public DeviceBindingThread(String deviceCode, String appKey, String securityKey, String masterDeviceCode, String host, int port) {
            this.deviceCode = deviceCode;
            this.appKey = appKey;
            this.securityKey = securityKey;
            this.host = host;
            this.port = port;
            this.masterDeviceCode = masterDeviceCode;
        }

        @Override
        public void run() {
            DeviceBindingCommand command = new DeviceBindingCommand();
            // The class name is set to the same simple name used as the receiver's intent action.
            command.set_className(DeviceBindingCommand.class.getSimpleName());
            command.setAppKey(appKey);
            command.setDeviceCode(deviceCode);
            command.setMasterDeviceCode(masterDeviceCode);
            command.setSecurity(securityKey);
            try {
                // Goes to the host and port parsed from the stored "tcp" value, not to the
                // controller's LAN address.
                socketService.sendMessage(host, port, command);
            } catch (Exception e) {
                // Toast只能在UI线程显示
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SearchActivity.this, "无法连接到数据中心，无法绑定主控" + masterDeviceCode,
                                Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }
    }

    BroadcastReceiver DeviceBindingCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "command" extra holds the command as JSON, decoded back into a
            // DeviceBindingCommand.
            String json = intent.getStringExtra("command");
            DeviceBindingCommand command = JsonUtils.jsonToObject(json, DeviceBindingCommand.class);
            command.getResultId();
            // 提示绑定
            Toast.makeText(SearchActivity.this, command.getDescribe() + "继续搜索内网其他主控,请稍等...",
                    Toast.LENGTH_LONG).show();
        }
    };

}
