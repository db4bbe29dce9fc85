// Stand-in for the iFlytek "语音+" SDK (com.iflytek.speech), not served by any registry;
// written from this app's callers.
package com.iflytek.speech;

public class RecognizerResult {

    private String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
