/*
 * A two-choice dialog shown when both a WeChat-stored and a device-stored progress record exist.
 * It reads both as JSON strings from the intent and recommends the one with the smaller pass_num.
 * The recommended copy always goes on the right button and the other on the left. The choice is
 * reported through the static callback, which the caller must set before launching, and the dialog
 * then closes.
 */
package com.lanlenia.pokermemory.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.lanlenia.pokermemory.utils.JsonUtil;

import org.json.JSONObject;

public class SelectVersionDialog extends BaseActivity {
    private JSONObject wx, local;
    private TextView tvContent, tvLeft, tvRight;
    private boolean isDefault;
    public static InterfaceObj callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_version);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        init();
    }

    private void init() {
        initViews();
        initDatas();
    }

    private void initViews() {
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvLeft = (TextView) findViewById(R.id.tvLeft);
        tvRight = (TextView) findViewById(R.id.tvRight);
    }

    private void initDatas() {
        wx = JsonUtil.GetJsonObject(getIntent().getStringExtra("wx"));
        local = JsonUtil.GetJsonObject(getIntent().getStringExtra("local"));
        // The level shown is 16 - pass_num, so a smaller pass_num means more progress, and a
        // missing one none. Ties also recommend the WeChat copy.
        isDefault = JsonUtil.getInt("pass_num", wx, 999) <= JsonUtil.getInt("pass_num", local, 999);
        String content = "同时存在两个版本，经过比较建议选择<font color=\"#ff9c00\">" + (isDefault ? "微信版本" : "本机版本") + "</font>";
        // Because tvRight receives isDefault and tvLeft its negation, the right button always
        // shows the recommended copy. With isDefault true, the right button is WeChat and the left
        // is local.
        setData(tvLeft, !isDefault);
        setData(tvRight, isDefault);
        tvContent.setText(Html.fromHtml(content));
    }

    private void setData(TextView view, boolean isWXVersion) {
        String type = isWXVersion ? "微信版本" : "本机版本";
        int pass = JsonUtil.getInt("pass_num", isWXVersion ? wx : local, 999);
        // A pass_num of 999 means the key was missing and shows as level 0; pass_num 4 shows as
        // level 12.
        view.setText(type + "\n当前关卡：" + (pass == 999 ? 0 : (16 - pass)) + "\n登录天数：" + JsonUtil.getInt("login_num", isWXVersion ? wx : local, 0));
    }

    public void onSelectClick(View view) {
        if (callback != null) {
            // Parsed as (clicked right == isDefault), so the callback gets true exactly when the
            // WeChat copy was picked. With isDefault false, the left button holds WeChat: false ==
            // false gives true.
            callback.onComplete(view.getId() == R.id.tvRight == isDefault);
        }
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    }

    @Override
    protected void onDestroy() {
        // The static callback is cleared here so it does not outlive this dialog; the next caller
        // has to set it again.
        callback = null;
        super.onDestroy();
    }

}
