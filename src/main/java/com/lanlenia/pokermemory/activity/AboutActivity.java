/*
 * Shows the installed version and compares it with the latest version reported by the server. On
 * open it reads the package info and calls check(). check()'s callback stores the server's code
 * and name in lastVersion and lastName and switches the button label between checking and
 * downloading. The button reads that same state: if the server code is higher than the installed
 * versionCode, it asks for a download link and opens it with ACTION_VIEW; otherwise it runs
 * check() again.
 */
package com.lanlenia.pokermemory.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.lanlenia.pokermemory.utils.HttpUtil;
import com.lanlenia.pokermemory.utils.JsonUtil;
import com.lanlenia.pokermemory.utils.ToastUtil;

import org.json.JSONObject;

public class AboutActivity extends BaseActivity {

    private PackageInfo packInfo = null;

    /**
     * Stays -1 until check()'s callback parses a response, so before then any installed
     * versionCode of zero or more sends a button press down the re-check path.
     */
    private int lastVersion = -1;
    private String lastName = "";

    private TextView tvName;
    private Button btnCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        init();
    }

    private void init() {
        initViews();
        initDatas();
        initListens();
    }

    private void initViews() {
        tvName = (TextView) findViewById(R.id.tvName);
        btnCheck = (Button) findViewById(R.id.btnCheck);
    }

    private void initDatas() {
        ((TextView) findViewById(R.id.tvTitle)).setText("关于");
        PackageManager packageManager = getPackageManager();

        // On NameNotFoundException packInfo stays null and the title text is left as the layout
        // set it.
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packInfo != null) {
            tvName.setText("秒记扑克　v" + packInfo.versionName);
        }

        // Runs on every open, so the title shows the comparison result once the server replies.
        check();
    }

    private void initListens() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the last parsed server code with the installed one: for example, server
                // 12 against installed 10 requests a download link, while 10 against 10 checks
                // again.
                if (lastVersion > packInfo.versionCode) {//需要升级
                    HttpUtil.downloadVersion(new InterfaceObj() {
                        @Override
                        public void onComplete(Object obj) {
                            // The callback result is treated as a URL string and opened with
                            // ACTION_VIEW, so whatever app handles that intent does the download.
                            // Null means the server could not be reached.
                            if (obj == null) {
                                return;
                            }
                            Uri uri = Uri.parse((String) obj);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                ToastUtil.showShort(AboutActivity.this, "没有可以打开下载地址的应用");
                            }
                        }
                    });
                } else {
                    check();
                }
            }
        });
    }

    //检测当前是不是最新版本
    private void check() {
        HttpUtil.checkVersion(new InterfaceObj() {
            @Override
            public void onComplete(Object obj) {
                // When JsonUtil yields no object, the labels, lastVersion and lastName keep their
                // previous values.
                JSONObject jsonObject = JsonUtil.GetJsonObject((String) obj);
                if (jsonObject != null) {
                    lastVersion = JsonUtil.getInt("code", jsonObject);
                    lastName = JsonUtil.getRawString("name", jsonObject);

                    // Uses the same comparison as the button, so label and click behaviour agree.
                    // A toast is shown only in the up-to-date case.
                    if (lastVersion > packInfo.versionCode) {
                        tvName.setText("秒记扑克　v" + packInfo.versionName + "(最新版:v" + lastName + ")");
                        btnCheck.setText("立即下载");
                    } else {
                        tvName.setText("秒记扑克　v" + packInfo.versionName + "(已是最新版)");
                        btnCheck.setText("检测更新");
                        ToastUtil.showShort(AboutActivity.this, "当前为最新版 v" + lastName);
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of going through the default back handling.
        finish();
    }
}
