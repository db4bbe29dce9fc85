/*
 * Runs a blocking GET through HttpClientUtil on its own thread and posts the reply to a Handler,
 * whose thread receives it.
 */
package com.ixtatra.smarthome.thread;

import android.os.Handler;
import android.os.Message;

import com.ixtatra.smarthome.util.HttpClientUtil;

import java.util.Map;

/**
 * GETs the url with the params and always hands the handler a Message whose obj is the reply
 * body, or null on failure.
 */
public class HttpGetMethodThread extends Thread {
    private Map<String, String> params;
    private String url;
    private Handler handler;

    public HttpGetMethodThread(Map<String, String> params, String url, Handler handler) {
        this.params = params;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        // obtainMessage sets the handler as target, so sendToTarget delivers to that handler's
        // thread.
        Message msg = handler.obtainMessage();
        msg.obj = HttpClientUtil.get(url, params);
        msg.sendToTarget();
    }
}
