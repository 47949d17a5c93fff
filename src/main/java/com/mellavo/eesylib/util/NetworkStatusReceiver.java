/*
 * Turns each broadcast it receives into a connected or disconnected call on the listener. The
 * state is judged by DeviceUtils.isOnline when the broadcast arrives, not by the intent's
 * contents.
 */
package com.mellavo.eesylib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStatusReceiver extends BroadcastReceiver {

    public interface NetworkChangeListener {
        public void onNetworkConnected();
        public void onNetworkDisconnected();
    }

    private NetworkChangeListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = DeviceUtils.isOnline(context);
        // setListener must run before a broadcast arrives, as the listener is called without a
        // null check.
        if (isConnected) {
            mListener.onNetworkConnected();
        } else {
            mListener.onNetworkDisconnected();
        }
    }

    public void setListener(NetworkChangeListener listener) {
        this.mListener = listener;
    }
}
