// Stand-in for the iFlytek "语音+" SDK (com.iflytek.speech), not served by any registry;
// written from this app's callers.
package com.iflytek.speech;

public interface InitListener {

    void onInit(ISpeechModule module, int code);
}
