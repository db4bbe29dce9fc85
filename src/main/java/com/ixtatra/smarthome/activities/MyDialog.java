/*
 * Dialog whose Back key clears the session fields in the "userinfo" preferences and then dismisses
 * it; any other key gets the default Dialog handling.
 */
package com.ixtatra.smarthome.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

public class MyDialog extends Dialog {
		Context context;
		
		public MyDialog(Context context, int theme) {
			super(context, theme);
			this.context = context;
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back key clears the stored session data and closes the dialog
			if (keyCode  == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				// A repeat count of 0 limits this to the first Back event, not to auto-repeats
				// from holding the key.
				SharedPreferences sharedPreferences = context.getSharedPreferences("userinfo",
						Context.MODE_PRIVATE); 
				SharedPreferences.Editor editor=sharedPreferences.edit();
				// radioButtonId and deviceId are reset to fixed values, while the other keys are
				// removed outright.
				editor.putInt("radioButtonId", 0);
				editor.putString("deviceId", "");
				editor.remove("masterDeviceCode");
				editor.remove("masterDeviceName");
				editor.remove("masterDeviceHost");
				editor.remove("security");
				editor.remove("username");
				editor.remove("password");
				editor.remove("screenName");
				editor.commit();
				super.dismiss();
				// Returning true consumes the key, so the default Back handling of Dialog does not
				// also run.
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
	}
