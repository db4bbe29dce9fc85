/*
 * Shows and edits the signed-in account's screen name, email, username and password, and submits
 * the changes to a server over a socket. Values come back from the per-field editor activities as
 * Intent extras, which onResume copies into fields and shows. The finish button asks for the
 * current password and then starts a background thread that sends an AccountUpdateCommand. Server
 * replies arrive as broadcasts, handled by receivers that are registered only between onResume and
 * onPause. A SlidingMenu gives navigation to the app's other main screens.
 */
package com.ixtatra.smarthome.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtatra.smarthome.R;
import com.ixtatra.smarthome.repository.command.AccountProfileCommand;
import com.ixtatra.smarthome.repository.command.AccountUpdateCommand;
import com.ixtatra.smarthome.util.JsonUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Holds the account values being edited across visits to the sub-editors, and sends them to the
 * host and port stored under "tcp" in the "userinfo" preferences.
 */
public class PersonInfoSettingActivity extends BasicActivity {
    private Button slide_button;
    private LinearLayout home_page_layout;
    private LinearLayout my_device_layout;
    private LinearLayout setting_layout;
    private LinearLayout account_layout;
    private ImageView home_page_layout_image;
    private ImageView setting_layout_image;
    private ImageView my_device_layout_image;
    private ImageView account_layout_image;
    private SlidingMenu menu;
    private TextView nickNameView;
    private TextView emailView;
    private TextView passwordView;
    private TextView usernameView;
    private TextView nickNameContentView;
    private TextView emailContentView;
    private TextView passwordContentView;
    private TextView usernameContentView;
    private Button personInfoFinish;

    /**
     * Pending values read from Intent extras in onResume. A field is overwritten only when its
     * extra is present, so a value set once stays until another arrives.
     */
    private String screenName;
    private String email;
    /**
     * Controls only the modified/unmodified label. It is never set back to false inside one
     * instance.
     */
    private boolean password = false;
    /**
     * Sent as the new password in the update command, and stays null unless a "newPwd" extra was
     * received.
     */
    private String newPwd;
    private String oldPwd;
    private String username;

    /**
     * Created anew on every finish-button click so that submitButtonListener reads the text of the
     * dialog that is showing.
     */
    private EditText oldPwdEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persion_info_setting);
        // Must run before the four setImageDrawable calls below, because initSlideMenu is what
        // assigns those ImageView fields.
        initSlideMenu();
        my_device_layout_image.setImageDrawable(getResources().getDrawable(R.drawable.sitemap));
        setting_layout_image.setImageDrawable(getResources().getDrawable(R.drawable.settings));
        home_page_layout_image.setImageDrawable(getResources().getDrawable(R.drawable.home));
        account_layout_image.setImageDrawable(getResources().getDrawable(R.drawable.accounts));

        nickNameView = (TextView) findViewById(R.id.nick_name);
        emailView = (TextView) findViewById(R.id.email);
        passwordView = (TextView) findViewById(R.id.password);
        usernameView = (TextView) findViewById(R.id.username);
        nickNameContentView = (TextView) findViewById(R.id.nick_name_content);
        emailContentView = (TextView) findViewById(R.id.email_content);
        passwordContentView = (TextView) findViewById(R.id.password_content);
        usernameContentView = (TextView) findViewById(R.id.username_content);
        personInfoFinish = (Button) findViewById(R.id.person_info_finish_button);

        nickNameView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonInfoSettingActivity.this, ScreenNameSettingActivity.class);
                // Passes the current value so the editor can show it. A null field just puts a
                // null extra.
                intent.putExtra("screenName", screenName);
                startActivity(intent);
            }
        });

        emailView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonInfoSettingActivity.this, EmailSettingActivity.class);
                intent.putExtra("email", email);
                startActivity(intent);
            }
        });

        passwordView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonInfoSettingActivity.this, PasswordSettingActivity.class);
                startActivity(intent);
            }
        });

        usernameView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonInfoSettingActivity.this, UserNameSettingActivity.class);
                intent.putExtra("username", username);
                startActivity(intent);
            }
        });
        // Submitting is a two-step chain: this click shows a password dialog, its positive button
        // runs submitButtonListener, and that starts checkInfoThread.
        personInfoFinish.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                oldPwdEdit = new EditText(PersonInfoSettingActivity.this);
                // The class/variation pair makes the field mask what is typed.
                oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // The negative button has a null listener, so cancelling only closes the dialog
                // and nothing is sent.
                new AlertDialog.Builder(PersonInfoSettingActivity.this)
                        .setTitle("请输入密码")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setView(oldPwdEdit)
                        .setPositiveButton("确定", new submitButtonListener())
                        .setNegativeButton("取消", null).show();
            }
        });
    }

    /**
     * Copies the typed password into oldPwd before the thread starts, so the thread reads a value
     * that is already set.
     */
    class submitButtonListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            oldPwd = oldPwdEdit.getText().toString();
            checkInfoThread checkInfoThread = new checkInfoThread();
            checkInfoThread.start();
        }
    }

    /**
     * Runs off the UI thread so the socket send does not block it. It bundles the device
     * credentials from preferences with the current field values.
     */
    class checkInfoThread extends Thread {
        @Override
        public void run() {
            AccountUpdateCommand accountUpdateCommand = new AccountUpdateCommand();
            accountUpdateCommand.set_className(AccountUpdateCommand.class.getSimpleName());
            SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
            String tcpAddress = sharedPreferences.getString("tcp", "");
            String tcpIP = tcpAddress.split(":")[0];
            int tcpPort = Integer.parseInt(tcpAddress.split(":")[1]);
            accountUpdateCommand.setDeviceCode(sharedPreferences.getString("deviceCode", ""));
            accountUpdateCommand.setAppKey(getString(R.string.appKey));
            accountUpdateCommand.setSecurity(sharedPreferences.getString("security", ""));
            accountUpdateCommand.setOldPwd(oldPwd);
            // Fields the user never edited are sent as they are, which may be null.
            accountUpdateCommand.setNewPwd(newPwd);
            accountUpdateCommand.setScreenName(screenName);
            accountUpdateCommand.setEmail(email);
            socketService.sendMessage(tcpIP, tcpPort, accountUpdateCommand);
        }
    }

    /**
     * Asks the server for the account profile. The reply goes to AccountProfileCommandReceiver.
     */
    class PersonInfoSettingThread extends Thread {
        @Override
        public void run() {
            SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
            String deviceCode = sharedPreferences.getString("deviceCode", "");
            String security = sharedPreferences.getString("security", "");
            String masterAddress = sharedPreferences.getString("tcp", "");
            // Sends nothing when the stored "tcp" address is the empty default.
            if (masterAddress != "") {
                String masterIP = masterAddress.split(":")[0];
                int masterPort = Integer.parseInt(masterAddress.split(":")[1]);
                AccountProfileCommand command = new AccountProfileCommand();
                command.set_className(AccountProfileCommand.class.getSimpleName());
                command.setDeviceCode(deviceCode);
                command.setAppKey(getString(R.string.appKey));
                command.setSecurity(security);
                socketService.sendMessage(masterIP, masterPort, command);
            }
        }
    }

    /**
     * Re-reads the extras on every resume. Together with onNewIntent this picks up values handed
     * back by the editor activities, or by the profile receiver, when they start this activity
     * again.
     */
    @Override
    protected void onResume() {
        Intent getIntent = getIntent();
        if (getIntent.getStringExtra("screenName") != null) {
            screenName = getIntent.getStringExtra("screenName");
        }
        if (getIntent.getStringExtra("email") != null) {
            email = getIntent.getStringExtra("email");
        }
        if (getIntent.getBooleanExtra("password", false)) {
            password = true;
        }
        if (getIntent.getStringExtra("newPwd") != null) {
            newPwd = getIntent.getStringExtra("newPwd");
        }
        if (getIntent.getStringExtra("username") != null) {
            username = getIntent.getStringExtra("username");
        }
        nickNameContentView.setText(screenName);
        emailContentView.setText(email);
        usernameContentView.setText(username);
        // The label shows only whether the password was changed, never the password itself.
        if (password) {
            passwordContentView.setText("已修改");
        } else {
            passwordContentView.setText("未修改");
        }
        // Each receiver listens for the broadcast action named after its command class's simple
        // name. They must be unregistered in onPause, or the next onResume would register them a
        // second time.
        IntentFilter accountUpdateCommandFilter = new IntentFilter(AccountUpdateCommand.class.getSimpleName());
        registerReceiver(accountUpdateCommandReceiver, accountUpdateCommandFilter);
        IntentFilter AccountProfileCommandFilter = new IntentFilter(AccountProfileCommand.class.getSimpleName());
        registerReceiver(AccountProfileCommandReceiver, AccountProfileCommandFilter);
        super.onResume();
    }

    /**
     * Handles a profile reply. On resultId 1 it restarts this activity with the returned screen
     * name and email so onResume displays them. On -1 it shows the server's description. Any other
     * result is ignored.
     */
    BroadcastReceiver AccountProfileCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String commandJson = intent.getStringExtra("command");
            AccountProfileCommand command = JsonUtils.jsonToObject(commandJson, AccountProfileCommand.class);
            int resultId = command.getResultId();
            if (resultId == 1) {
                Intent intent1 = new Intent(PersonInfoSettingActivity.this, PersonInfoSettingActivity.class);
                intent1.putExtra("screenName", command.getScreenName());
                intent1.putExtra("email", command.getEmail());
                startActivity(intent1);
            } else if (resultId == -1) {
                Toast.makeText(PersonInfoSettingActivity.this, command.getDescribe(), Toast.LENGTH_LONG).show();
            }
        }
    };

    BroadcastReceiver accountUpdateCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String commandJson = intent.getStringExtra("command");
            // The reply JSON from the "command" extra is turned back into the command class to
            // read resultId and describe.
            AccountUpdateCommand resultCommand = JsonUtils.jsonToObject(commandJson, AccountUpdateCommand.class);
            int resultId = resultCommand.getResultId();
            // On success the new screenName is saved to preferences, where the menu header reads
            // it through getStringUserInfoByKey. Then it goes to MainActivity and closes this
            // screen. Any result other than 1 only shows the server's message.
            if (resultId == 1) {
                Toast.makeText(PersonInfoSettingActivity.this, resultCommand.getDescribe(), Toast.LENGTH_SHORT).show();
                Intent intent1 = new Intent(PersonInfoSettingActivity.this, MainActivity.class);
                SharedPreferences userInfo = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                // commit writes synchronously, so the stored name is already updated when
                // MainActivity starts.
                userInfo.edit().putString("screenName", screenName).commit();
                startActivity(intent1);
                PersonInfoSettingActivity.this.finish();
            } else {
                Toast.makeText(PersonInfoSettingActivity.this, resultCommand.getDescribe(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Unregisters the same two receivers that onResume registered, keeping the two lifecycle calls
     * paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(accountUpdateCommandReceiver);
        unregisterReceiver(AccountProfileCommandReceiver);
    }

    /**
     * Builds the left sliding menu and connects its entries. It also assigns the menu ImageView
     * fields that onCreate uses right after this call.
     */
    private void initSlideMenu() {
        menu = new SlidingMenu(this);
        menu.setMode(SlidingMenu.LEFT);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        // The menu is attached before setMenu and before the findViewById calls below, which rely
        // on the menu layout being part of this activity's window.
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
        menu.setMenu(R.layout.slide_menu);


        slide_button = (Button) findViewById(R.id.slide_button);
        slide_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.toggle();
            }
        });
        home_page_layout = (LinearLayout) findViewById(R.id.home_page);
        my_device_layout = (LinearLayout) findViewById(R.id.my_device);
        setting_layout = (LinearLayout) findViewById(R.id.setting);
        account_layout = (LinearLayout) findViewById(R.id.account);
        home_page_layout_image = (ImageView) findViewById(R.id.home_page_image);
        my_device_layout_image = (ImageView) findViewById(R.id.my_device_image);
        setting_layout_image = (ImageView) findViewById(R.id.setting_image);
        account_layout_image = (ImageView) findViewById(R.id.account_image);
        TextView person_name_textview = (TextView) findViewById(R.id.person_name_textview);
        // The header shows the screen name saved in preferences, not the pending value in
        // screenName.
        person_name_textview.setText(getStringUserInfoByKey("screenName"));
        home_page_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu entry starts its target screen and finishes this one, so this screen
                // does not stay on the back stack.
                Intent intent = new Intent(PersonInfoSettingActivity.this, MainActivity.class);
                startActivity(intent);
                PersonInfoSettingActivity.this.finish();
            }
        });
        my_device_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonInfoSettingActivity.this, MyDeviceActivity.class);
                startActivity(intent);
                PersonInfoSettingActivity.this.finish();
            }
        });
        setting_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonInfoSettingActivity.this, SettingsActivity.class);
                startActivity(intent);
                PersonInfoSettingActivity.this.finish();
            }
        });
        account_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonInfoSettingActivity.this, AccountActivity.class);
                startActivity(intent);
                PersonInfoSettingActivity.this.finish();
            }
        });
    }

    /**
     * Replaces the stored Intent so the getIntent call in the following onResume sees the extras
     * of the newest launch, not the first one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent would keep returning the first launch's Intent, and values sent
        // back later would not show.
        setIntent(intent);
    }
}
