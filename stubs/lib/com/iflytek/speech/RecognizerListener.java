// Stand-in for the iFlytek "语音+" SDK (com.iflytek.speech), not served by any registry;
// written from this app's callers.
package com.iflytek.speech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface RecognizerListener extends IInterface {

    void onVolumeChanged(int volume) throws RemoteException;

    void onResult(RecognizerResult result, boolean isLast) throws RemoteException;

    void onEndOfSpeech() throws RemoteException;

    void onBeginOfSpeech() throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    public static abstract class Stub extends Binder implements RecognizerListener {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
