/*
 * Plays a lesson unit's video in a WebView through an embedded Youku JavaScript player, after
 * recording the unit's progress. initViews enables scripts and plugins and installs a client that
 * sends .flv links to an outside video app and loads every other link in place. initDatas takes
 * the unit from GlobalVars.passList by the "position" extra, marks it complete, marks the unit
 * before it with STATUS_EFFECT and saves through memoryInfoDao. It then loads HTML built around
 * the unit's vid. Pausing reloads the page.
 */
package com.lanlenia.pokermemory.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.UnitInfo;
import com.lanlenia.pokermemory.utils.StringUtil;

public class VedioActivity extends BaseActivity {
    private WebView playerView;
    private UnitInfo unitInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_vedio);
        init();
    }

    private void init() {
        initViews();
        initDatas();
        initListens();
    }


    private void initViews() {
        playerView = (WebView) findViewById(R.id.playerView);
        WebSettings ws = playerView.getSettings();
        ws.setDefaultTextEncodingName("utf-8");
        ws.setJavaScriptEnabled(true);// 设置支持javascript脚本
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setPluginState(WebSettings.PluginState.ON);//加载插件
        playerView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (StringUtil.isNotBlank(url) && url.lastIndexOf(".") >= 0
                        && ".flv".equals(url.substring(url.lastIndexOf(".")).toLowerCase())) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setDataAndType(Uri.parse(url), "video/*");
                    startActivity(intent);
                    return true;
                }
                // Returning true after loading the URL here keeps every non-.flv link inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });
        playerView.setDrawingCacheEnabled(true);
    }

    private void initDatas() {
        // Index into GlobalVars.passList, 0 when the extra is absent.
        final int position = getIntent().getIntExtra("position", 0);
        unitInfo = GlobalVars.passList.get(position);
        unitInfo.addStatus(UnitInfo.STATUS_COMPLETE);
        // A star value below -1 is raised to -1; -1 and above are kept.
        if (-1 > unitInfo.getStar())
            unitInfo.setStar(-1);

        // 为上一单元添加状态并保存
        if (position > 0) {
            // Opening unit n marks unit n-1; the first unit has no predecessor to mark.
            GlobalVars.passList.get(position - 1).addStatus(UnitInfo.STATUS_EFFECT);
        }
        // Saves both status changes before the page loads.
        GlobalVars.memoryInfoDao.save();

        ((TextView) findViewById(R.id.tvTitle)).setText(unitInfo.getTitle());

        // Player markup that fills the WebView and autoplays the unit's vid.
        String url = "<div id=\"youkuplayer\" style=\"width:100%;height:100%\"></div>" +
                "<script type=\"text/javascript\" src=\"http://player.youku.com/jsapi\"></script>" +
                "<script type=\"text/javascript\">" +
                "player = new YKU.Player('youkuplayer',{" +
                "styleid: '0'," +
                "client_id: 'YOUKU_CLIENT_ID_PLACEHOLDER'," +
                "vid: '" + unitInfo.getVid() + "'," +
                "autoplay: true," +
                "show_related: true," +
                "embsig: 'VERSION_TIMESTAMP_SIGNATURE'," +
                "events:{onPlayEnd: function(){ /*your code*/ }}" +
                "});" +
                "function playVideo(){player.playVideo();}" +
                "</script>";


        playerView.loadData(url, "text/html; charset=UTF-8", null);
    }

    private void initListens() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Override
    protected void onPause() {
        // Reloading resets the embedded player, so playback does not go on while the screen is
        // paused.
        playerView.reload();
        super.onPause();

    }


    @Override
    public void onBackPressed() {
        finish();
    }
}
