/*
 * Shows an article, passed as the serializable "data" extra, in a WebView. The title is set at
 * once, then the HTML is fetched by the article's id through HttpUtil.readArticle and loaded when
 * it arrives. Back destroys the WebView and finishes, which is why the fetch callback checks
 * isFinishing before loading.
 */
package com.lanlenia.pokermemory.activity;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.ArticleInfo;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.lanlenia.pokermemory.utils.HttpUtil;

public class WebActivity extends BaseActivity {
    private WebView webView;
    private ArticleInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_web);
        init();
    }

    private void init() {
        initViews();
        initDatas();
        initListens();
    }


    private void initViews() {
        webView = (WebView) findViewById(R.id.webView);
        WebSettings ws = webView.getSettings();
        ws.setDefaultTextEncodingName("UTF-8");
    }

    private void initDatas() {
        // Expects an ArticleInfo under "data"; its title and id drive the rest of the screen.
        info = (ArticleInfo) getIntent().getSerializableExtra("data");

        ((TextView) findViewById(R.id.tvTitle)).setText(info.getTitle());


        // The article id is sent as its decimal string.
        HttpUtil.readArticle(Integer.toString(info.getId()), new InterfaceObj() {
            @Override
            public void onComplete(Object data) {
                String htmlCache = (String) data;
                // A null base URL loads the page as about:blank. After Back the WebView is
                // destroyed, so a late answer is dropped.
                if (!isFinishing()) {
                    webView.loadDataWithBaseURL(null, htmlCache, "text/html", "UTF-8", null);
                }
            }
        });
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
        super.onPause();
    }


    @Override
    public void onBackPressed() {
        // Destroyed before finish, so a later fetch callback sees isFinishing as true and skips
        // the load.
        webView.destroy();
        finish();
    }
}
