/*
 * Logs the action and extras of each broadcast, then forwards it to an optional callback. A
 * receiver built with the no-argument constructor only logs.
 */
package com.cysavik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.common.Logger;

public class DFBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "DFBroadcastReceiver";
    private ReceiveCallback callback;
    
    public DFBroadcastReceiver(ReceiveCallback callback) {
        this.callback = callback;
    }
    
    public DFBroadcastReceiver() {
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logVerbose(TAG, "onReceive: " + intent.getAction() + "==" + intent.getExtras());
        // The callback can only be given at construction, so with a null callback every broadcast
        // stops after the log line.
        if (callback != null) {
            callback.onReceiveBroadcast(context, intent);
        }
    }
 
    public interface ReceiveCallback {
        void onReceiveBroadcast(Context context, Intent intent);
    }
}
