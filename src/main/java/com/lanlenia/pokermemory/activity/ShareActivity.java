/*
 * A bottom-sheet activity that shares a link to the current user's page on WeChat, either to a
 * chat or to the timeline. If the intent carries a type of 0 or more, it shares at once and closes
 * without waiting for a tap. Otherwise the buttons call wechatShare with 0 or 1 and close. The
 * title, content, aim and aim_id extras feed the message text and its transaction tag.
 */
package com.lanlenia.pokermemory.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;

public class ShareActivity extends Activity {
    private View bg;
    private String linkUrl;
    private int type = -1;
    private String aim = "", aim_id = "";
    private String title, content;
    public static ShareActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
        init();
    }

    private void init() {
        initViews();
        initDatas();
    }

    private void initViews() {
        bg = findViewById(R.id.bg);
        // The backdrop is dimmed 300 ms after creation. onBackPressed clears it to transparent
        // again before finishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bg.setBackgroundColor(0x33000000);
            }
        }, 300);
    }

    private void initDatas() {
        // The shared URL carries the current user's uid as a query parameter.
        linkUrl = "http://app.example/share/link/?uid=" + GlobalVars.getCurrentUser().getUid();
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        type = getIntent().getIntExtra("type", -1);
        aim = getIntent().getStringExtra("aim");
        aim_id = getIntent().getStringExtra("aim_id");
        // The default of -1 means no type was given, so the picker stays open. 0 shares to a chat
        // and 1 or more shares to the timeline.
        if (type >= 0) {
            wechatShare(type);
            onBackPressed();
        }
    }

    private void wechatShare(int type) {//分享到微信
        IWXAPI api = WXAPIFactory.createWXAPI(this, GlobalVars.WX_APP_ID);
        api.registerApp(GlobalVars.WX_APP_ID);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = linkUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Chat shares use the title extra as the heading. Timeline shares use the content extra
        // for both heading and description.
        msg.title = type == 0 ? title : content;
        msg.description = content;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_small);
        msg.setThumbImage(thumb);
        // The transaction tag is "target,aim,aim_id". Type 1 with aim "task" and aim_id "7" gives
        // "wx_circle,task,7". A missing extra is null and is appended as the text "null".
        StringBuilder builder = new StringBuilder();
        builder.append(type == 0 ? "wx_friend" : "wx_circle");
        builder.append(",");
        builder.append(aim);
        builder.append(",");
        builder.append(aim_id);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = builder.toString();
        req.message = msg;
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);
    }

    public void onWeixinClick(View view) {//微信分享
        wechatShare(0);
        onBackPressed();
    }

    public void onWeixinCircleClick(View view) {//朋友圈分享
        wechatShare(1);
        onBackPressed();
    }

    public void onCancelClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {//系统call方法
        bg.setBackgroundColor(Color.TRANSPARENT);
        finish();
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

}
