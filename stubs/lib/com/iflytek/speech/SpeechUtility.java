// Stand-in for the iFlytek "语音+" SDK (com.iflytek.speech), not served by any registry;
// written from this app's callers.
package com.iflytek.speech;

import android.content.Context;

/** The speech engine counts as installed. */
public class SpeechUtility {

    private static final SpeechUtility UTILITY = new SpeechUtility();

    public static SpeechUtility getUtility(Context context) {
        return UTILITY;
    }

    public String[] queryAvailableEngines() {
        return new String[] { "iat" };
    }

    public String getComponentUrl() {
        return "";
    }
}
