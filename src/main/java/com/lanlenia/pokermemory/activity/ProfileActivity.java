/*
 * Shows the signed-in user's profile: avatar, nickname, signature, a VIP badge with its expiry
 * date, and an unread-message count, plus handlers that open the related screens. All user data
 * comes from GlobalVars.getCurrentUser(). The VIP state is set only once, in onCreate. Avatar,
 * name, signature and unread count are refreshed on every onResume, so edits made in
 * ProfileEditActivity appear when the user returns. The public on...Click(View) methods have the
 * form that layout android:onClick attributes require.
 */
package com.lanlenia.pokermemory.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.UserInfo;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.lanlenia.pokermemory.utils.HttpUtil;
import com.lanlenia.pokermemory.utils.JsonUtil;
import com.lanlenia.pokermemory.utils.ShareUtil;
import com.lanlenia.pokermemory.utils.ToastUtil;
import com.lanlenia.pokermemory.utils.TimeUtil;

import java.util.Date;

import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {

    private ImageView ivAvatar, ivVip;
    private TextView tvUnread, tvName, tvSign, tvVipEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // init() must run after setContentView, because every findViewById in it reads the
        // inflated layout.
        init();
    }

    private void init() {
        // Views are looked up first because initListens attaches a listener to ivAvatar and
        // initDatas writes to tvVipEnd and ivVip; in any other order those fields would still be
        // null.
        initViews();
        initListens();
        initDatas();
    }

    private void initViews() {
        ivAvatar = (ImageView) findViewById(R.id.ivAvatar);
        ivVip = (ImageView) findViewById(R.id.ivVip);
        tvUnread = (TextView) findViewById(R.id.tvUnread);
        tvName = (TextView) findViewById(R.id.tvName);
        tvSign = (TextView) findViewById(R.id.tvSign);
        tvVipEnd = (TextView) findViewById(R.id.tvVipEnd);
    }

    private void initListens() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnEdit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ProfileActivity.this, ProfileEditActivity.class);
                startActivity(i);
            }
        });

        // Tapping the avatar opens the same edit screen as the edit button.
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ProfileActivity.this, ProfileEditActivity.class);
                startActivity(i);
            }
        });
    }

    private void initDatas() {
        // The null check stops the isVip() call when no user is set; a missing user and a non-VIP
        // user both take the else branch, which hides the badge and clears the expiry text.
        if (GlobalVars.getCurrentUser() != null && GlobalVars.getCurrentUser().isVip()) {
            // getVipTime() is passed to Date as milliseconds since the epoch. Since this runs only
            // from onCreate, a VIP status bought after the screen opens shows only once the
            // activity is created again.
            tvVipEnd.setText("会员有效期至：" + TimeUtil.formatDefaultYear.format(new Date(GlobalVars.getCurrentUser().getVipTime())));
            ivVip.setVisibility(View.VISIBLE);
        } else {
            ivVip.setVisibility(View.GONE);
            tvVipEnd.setText("");
        }
    }

    public void onSettingClick(View v) {
        Intent i = new Intent(this, SettingActivity.class);
        startActivity(i);
    }

    public void onVipClick(View v) {
        Intent i = new Intent(this, VIPRechargeActivity.class);
        startActivity(i);
    }

    public void onArticleClick(View v) {
        Intent i = new Intent(this, ArticleListActivity.class);
        startActivity(i);
    }

    public void onShareClick(View v) {
        ShareUtil.share(ProfileActivity.this);
    }

    public void onEvaluateClick(View v) {
        // The market: scheme asks an installed app store to open this app's own listing, chosen by
        // getPackageName().
        String uri = "market://details?id=" + getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showShort(this, "没有找到应用市场");
        }
    }

    public void onAboutClick(View v) {
        Intent i = new Intent(this, AboutActivity.class);
        startActivity(i);
    }

    public void onFeedbackClick(View v) {
        // The user is sent to ContactActivity when their uid equals UserInfo.UID_SEC, and to
        // ChatMessageActivity otherwise.
        boolean flag = GlobalVars.getCurrentUser().getUid() == UserInfo.UID_SEC;
        Intent i = new Intent(this, flag ? ContactActivity.class : ChatMessageActivity.class);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 显示头像
        try {
            String str = GlobalVars.getCurrentUser().getAvatar();
            // Avatars are either URLs starting with "http", loaded by Glide, or drawable names
            // such as "avatar_3" that getIdentifier turns into a resource id. A null avatar or one
            // shorter than four characters throws inside this try; the error is printed and the
            // image view keeps what it had.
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
        tvSign.setText(GlobalVars.getCurrentUser().getSign());

        // 更新消息未读数
        HttpUtil.getUnreadNum(new InterfaceObj() {
            @Override
            public void onComplete(Object result) {
                JSONObject json = (JSONObject) result;
                int num = 0;
                if (json != null) {
                    num = JsonUtil.getInt("message", json);
                }
                GlobalVars.hasFeedback = num > 0;
                tvUnread.setText(Integer.toString(num));
                tvUnread.setVisibility(GlobalVars.hasFeedback ? View.VISIBLE : View.GONE);
            }
        });
        // This applies the last known flag right away, so the badge has a sensible state before
        // the callback above runs.
        tvUnread.setVisibility(GlobalVars.hasFeedback ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
