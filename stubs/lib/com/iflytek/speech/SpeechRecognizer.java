// Stand-in for the iFlytek "语音+" SDK (com.iflytek.speech), not served by any registry;
// written from this app's callers.
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONObject;

/**
 * Hears the text that the system property iat.text holds: startListening hands it to the listener
 * as one dictation result. With no text there is no result.
 */
public class SpeechRecognizer implements ISpeechModule {

    private static final String TAG = "SpeechRecognizer";

    public SpeechRecognizer(Context context, final InitListener listener) {
        // The app builds the recognizer before its content view, so onInit comes later.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onInit(SpeechRecognizer.this, 0);
            }
        });
    }

    /**
     * Ignores every key and value, so nothing a caller sets changes what is heard or the result
     * format; the iFlytek SDK applies these to the recognition session.
     */
    public void setParameter(String key, String value) {
    }

    public void startListening(final RecognizerListener listener) {
        new Thread() {
            @Override
            public void run() {
                String text = System.getProperty("iat.text");
                try {
                    listener.onBeginOfSpeech();
                    if (text != null && text.length() > 0) {
                        String json = "{\"ws\":[{\"cw\":[{\"w\":" + JSONObject.quote(text) + "}]}]}";
                        listener.onResult(new RecognizerResult(json), true);
                    }
                    listener.onEndOfSpeech();
                } catch (RemoteException e) {
                    Log.e(TAG, "listener failed", e);
                }
            }
        }.start();
    }

    public void stopListening(RecognizerListener listener) {
    }

    public void cancel(RecognizerListener listener) {
    }

    public void destory() {
    }
}
