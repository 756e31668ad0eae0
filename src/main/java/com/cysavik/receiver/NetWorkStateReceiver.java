/*
 * On each broadcast, walks every network the connectivity service reports. At the first one that
 * is connected, it sends an in-app local broadcast with action cn.cysavik_ACTION_NETWORK_CONNECT.
 * If no network is connected, nothing is sent.
 */
package com.cysavik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NetWorkStateReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        System.out.println("网络状态发生变化");

        System.out.println("API level 大于23");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[]  networks = cm.getAllNetworks();
        for (int i=0; i<networks.length; i++)
        {
            NetworkInfo info = cm.getNetworkInfo(networks [i]);
            if (info != null && info.isConnected())
            {
                Intent localIntent = new Intent();
                localIntent.setAction("cn.cysavik_ACTION_NETWORK_CONNECT");
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

                // Stopping here keeps it to one local broadcast per received event, even when
                // several networks, such as Wi-Fi and mobile, are connected at once.
                break;
            }
        }

    }


}
