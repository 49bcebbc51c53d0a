/*
 * Opens ShareActivity with a fixed title and the share text, passing type, aim and aim_id as
 * extras; the shorter overloads fill in the default text, type -1 and empty strings for the
 * target.
 */
package com.lanlenia.pokermemory.utils;

import android.content.Context;
import android.content.Intent;

import com.lanlenia.pokermemory.activity.ShareActivity;

public class ShareUtil {

    /**
     * Uses the app's built-in promotional text as the share content.
     */
    public static void share(Context context){
        share(context, "秒记扑克，带你走进记忆大师的世界！",-1,"","");
    }

    public static void share(Context context, String text){
        share(context,text, -1,"","");
    }


    /**
     * show share view
     * @param context
     * @param text 分享文案
     * @param type 分享类型
     * @param aim 要分享的对象aim
     * @param aimId 要分享的对象id
     */
    public static void share(Context context, String text, int type, String aim, String aimId){
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("title","秒记扑克");
        intent.putExtra("content",text);
        intent.putExtra("type",type);
        intent.putExtra("aim",aim);
        intent.putExtra("aim_id",aimId);
        context.startActivity(intent);
    }
}
