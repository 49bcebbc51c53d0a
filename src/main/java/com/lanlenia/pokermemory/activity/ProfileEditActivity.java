/*
 * Shows the current user's avatar, nickname, gender and signature, and lets the user change each
 * one. Nickname and signature go to TextChangeActivity. The avatar goes through
 * DialogUtil.showSelectAvatar. Gender is picked in a two-button dialog and saved here. onResume
 * re-reads every field from GlobalVars.getCurrentUser(), so changes made on those screens show
 * when this one comes back to the foreground.
 */
package com.lanlenia.pokermemory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.UserInfo;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.lanlenia.pokermemory.utils.DialogUtil;
import com.lanlenia.pokermemory.utils.HttpUtil;

public class ProfileEditActivity extends BaseActivity {

    private ImageView ivAvatar;
    private TextView tvName, tvGender, tvSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        init();
    }

    /**
     * initViews runs first so the view fields exist before anything else uses them.
     */
    private void init() {
        initViews();
        initDatas();
        initListens();
    }

    private void initViews() {
        ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
        tvName = (TextView) findViewById(R.id.tvName);
        tvGender = (TextView) findViewById(R.id.tvGender);
        tvSign = (TextView) findViewById(R.id.tvSign);
    }

    private void initDatas() {
        // tvTitle is looked up locally because it is set only once, here.
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("个人信息");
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
    protected void onResume() {
        super.onResume();
        // 显示头像
        try {
            // This uses the same avatar rule as the profile screen: a URL starting with "http"
            // goes to Glide, anything else is a drawable name. Null or too-short values are caught
            // and only logged.
            String str = GlobalVars.getCurrentUser().getAvatar();
            if ("http".equals(str.substring(0, 4))) {
                Glide.with(this).load(str).into(ivAvatar);
            } else {
                int res = getResources().getIdentifier(str, "drawable", getPackageName());
                Glide.with(this).load(res).into(ivAvatar);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        // 显示个人信息
        tvName.setText(GlobalVars.getCurrentUser().getNickname());
        tvGender.setText(GlobalVars.getCurrentUser().getSexStr());
        tvSign.setText(GlobalVars.getCurrentUser().getSign());
    }

    // 修改头像
    public void onChangeAvatarClick(View v) {
        DialogUtil.showSelectAvatar(this);
    }

    // 修改昵称
    public void onChangeNicknameClick(View v) {
        Intent i = new Intent(this, TextChangeActivity.class);
        // The "type" extra selects the field for TextChangeActivity.
        i.putExtra("type", TextChangeActivity.TYPE_NICKNAME);
        startActivity(i);
    }

    // 修改性别
    public void onChangeGenderClick(View v) {
        // The first button's callback saves male and the second saves female.
        DialogUtil.showTwoBtnDialog(this, "提示", "请选择性别", "男", "女", new InterfaceObj() {
            @Override
            public void onComplete(Object result) {
                // 修改
                GlobalVars.getCurrentUser().setSexStr("男");
                // Marking the user STATUS_NOT_SEND before userInfoDao.update makes the stored row
                // carry that flag. HttpUtil.updataProfiles is then called with no callback, so
                // nothing here waits for or reacts to its result.
                GlobalVars.getCurrentUser().addStatus(UserInfo.STATUS_NOT_SEND);
                GlobalVars.userInfoDao.update(GlobalVars.getCurrentUser());
                HttpUtil.updataProfiles(null);
            }
        }, new InterfaceObj() {
            @Override
            public void onComplete(Object result) {
                // 修改
                GlobalVars.getCurrentUser().setSexStr("女");
                GlobalVars.getCurrentUser().addStatus(UserInfo.STATUS_NOT_SEND);
                GlobalVars.userInfoDao.update(GlobalVars.getCurrentUser());
                HttpUtil.updataProfiles(null);
            }
        }, true);
    }

    // 修改签名
    public void onChangeSignClick(View v) {
        Intent i = new Intent(this, TextChangeActivity.class);
        // The same TextChangeActivity is reused; TYPE_SIGN makes it edit the signature instead of
        // the nickname.
        i.putExtra("type", TextChangeActivity.TYPE_SIGN);
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
