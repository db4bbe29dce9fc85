/*
 * Switches the sound and vibration settings for push notifications on or off. Each toggle starts
 * from the "sound" or "shock" boolean in the "userinfo" preferences, true by default, and writes
 * its new state back as soon as it changes.
 */
package com.ixtatra.smarthome.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.ixtatra.smarthome.R;

public class PushSettingActivity extends BasicActivity {

    private Button backButton;
    private ToggleButton soundButton;
    private ToggleButton shockButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);
        soundButton = (ToggleButton) findViewById(R.id.sound_switch);
        shockButton = (ToggleButton) findViewById(R.id.shock_switch);
        SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // A missing key defaults to true, so both switches start on for a new install.
        soundButton.setChecked(sharedPreferences.getBoolean("sound", true));
        shockButton.setChecked(sharedPreferences.getBoolean("shock", true));
        soundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This sets the state the button already has. CompoundButton skips the listener
                // when the state does not change, so this does not loop.
                soundButton.setChecked(isChecked);
                SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("sound", isChecked);
                // commit writes synchronously, so other screens that read this preference see the
                // new value right away.
                editor.commit();
            }
        });
        shockButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                shockButton.setChecked(isChecked);
                SharedPreferences sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("shock", isChecked);
                editor.commit();
            }
        });
        backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing needs saving on exit, because each toggle has already stored its value.
                finish();
            }
        });
    }
}
