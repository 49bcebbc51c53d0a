/*
 * On a connectivity broadcast, reads the Wi-Fi and mobile network states. While
 * UnitActivity.instance is set, it either uploads training time, records and profiles for a
 * logged-in user or starts a login. This happens when mobile is connected and Wi-Fi is not, or
 * when Wi-Fi is connected.
 */
package com.lanlenia.pokermemory.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.activity.UnitActivity;
import com.lanlenia.pokermemory.utils.HttpUtil;

public class NetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        //wifi状态
        State wifiState = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        State mobiNetworkState = null;
        //移动网络状态
        try {
            // A device without mobile networking gets no NetworkInfo here, so getState throws and
            // the state stays null.
            mobiNetworkState = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (UnitActivity.instance != null) {
            // Trace: mobile connected with Wi-Fi off sends. Wi-Fi connected with a null mobile
            // state falls to the second branch and still sends. Both disconnected send nothing.
            if(wifiState != null && mobiNetworkState != null && State.CONNECTED != wifiState && State.CONNECTED == mobiNetworkState){
                sendData();
            }else if(wifiState == null || mobiNetworkState == null || State.CONNECTED == wifiState || State.CONNECTED == mobiNetworkState){
                if(wifiState != null && State.CONNECTED == wifiState){
                    sendData();
                }
            }
        }

    }

    private void sendData(){
        // Without a login nothing is uploaded on this broadcast; only the login request goes out.
        if (GlobalVars.getCurrentUser().isLogin()) {
            HttpUtil.sendTrainTimeData(null);
            HttpUtil.sendRecordData(null);
            HttpUtil.updataProfiles(null);
        }else{
            HttpUtil.Login(null);
        }
    }

}
