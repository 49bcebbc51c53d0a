/*
 * A settings screen with two toggles, one for card-reading direction and one for WeChat binding.
 * The direction toggle is loaded from the current user's settings, shown with a matching
 * explanation, and written back to the user DAO only in onBackPressed. The title-bar back button
 * routes there too, so both exits save it. Selecting the WeChat toggle starts a WeChat
 * authorization request; the result is handled elsewhere.
 */
package com.lanlenia.pokermemory.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.UserInfo;
import com.lanlenia.pokermemory.utils.StringUtil;

public class SettingActivity extends BaseActivity {
    private TextView tvDirection;
    private ImageButton btnDirection, btnBindWX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
    }

    private void init() {
        initViews();
        initListens();
        initDatas();
    }

    private void initViews() {
        tvDirection = (TextView) findViewById(R.id.tvDirection);
        btnDirection = (ImageButton) findViewById(R.id.btnDirection);
        btnBindWX = (ImageButton) findViewById(R.id.btnBindWX);
    }

    private void initListens() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initDatas() {
        ((TextView) findViewById(R.id.tvTitle)).setText("设置");
        // The stored boolean maps to the button's selected state; false means right-to-left.
        setDirection(GlobalVars.getCurrentUser().getBooleanSetting(UserInfo.SETTING_DIRECTION));
        // The bind toggle starts selected only when a username exists and the login type is "wx".
        // It is never loaded as deselected, so its default layout state applies otherwise.
        if (StringUtil.isNotBlank(GlobalVars.getCurrentUser().getUsername())
                && "wx".equals(GlobalVars.getCurrentUser().getLoginType())) {
            btnBindWX.setSelected(true);
        }
    }

    public void onChangeDirectionClick(View view) {
        setDirection(!btnDirection.isSelected());
    }

    public void onChangeBindWXClick(View view) {
        // Each tap flips the selected state. Only turning it on does any work.
        setBindWX(!btnBindWX.isSelected());
    }

    private void setDirection(boolean selected) {
        btnDirection.setSelected(selected);
        // Text follows the button state: unselected is the right-to-left default, selected is
        // left-to-right.
        tvDirection.setText(!btnDirection.isSelected() ? "读牌方向：从右向左(默认，和手机操作习惯一致)" : "读牌方向：从左向右(和真实扑克牌训练时方向一致)");
    }

    private void setBindWX(boolean selected) {
        btnBindWX.setSelected(selected);
        // Deselecting only changes the button; no unbind request is sent.
        if (selected) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, GlobalVars.WX_APP_ID);
            api.registerApp(GlobalVars.WX_APP_ID);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "diandi_wx_login";
            api.sendReq(req);
        }
    }

    @Override
    public void onBackPressed() {
        // Only the direction is persisted here. The bind toggle's state is not saved, since
        // binding depends on the authorization result.
        GlobalVars.getCurrentUser().checkSettingOldVersion();
        GlobalVars.getCurrentUser().updateSetting(UserInfo.SETTING_DIRECTION, btnDirection.isSelected());
        GlobalVars.userInfoDao.update(GlobalVars.getCurrentUser());
        finish();
    }
}
