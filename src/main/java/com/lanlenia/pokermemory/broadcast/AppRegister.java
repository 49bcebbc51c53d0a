/*
 * Registers the app with the WeChat open SDK, using the id in GlobalVars, whenever this receiver
 * gets a broadcast. The intent's contents are not read.
 */
package com.lanlenia.pokermemory.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanlenia.pokermemory.GlobalVars;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 *  收到广播后将应用注册到微信
 */

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        final IWXAPI wxapi = WXAPIFactory.createWXAPI(context, null);

        wxapi.registerApp(GlobalVars.WX_APP_ID);
    }
}
