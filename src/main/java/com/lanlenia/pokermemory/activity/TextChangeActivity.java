/*
 * Lets the user edit either the nickname or the signature of the current user, chosen by the
 * "type" intent extra, which sets the title, the length cap and the starting text. A text watcher
 * shows how many characters are left under that cap. Saving a nickname first passes local checks,
 * then waits for the server and updates the stored user only on success. Saving a signature stores
 * it locally at once, marks the user as not yet sent and starts an upload without waiting. Either
 * path closes the screen through onBackPressed.
 */
package com.lanlenia.pokermemory.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.UserInfo;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.lanlenia.pokermemory.utils.HttpUtil;
import com.lanlenia.pokermemory.utils.JsonUtil;
import com.lanlenia.pokermemory.utils.StringUtil;
import com.lanlenia.pokermemory.utils.ToastUtil;

import org.json.JSONObject;

/**
 * Holds the cap for the active type in count (10 or 30), read by the watcher and by the length
 * filter.
 */
public class TextChangeActivity extends BaseActivity {
    private TextView tvRight, tvNum;
    private EditText editText;
    private int count = 0;
    private int type = 0;
    public static final int TYPE_NICKNAME = 0;
    public static final int TYPE_SIGN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_change);
        init();
    }

    /**
     * Views must be found before listeners attach to them, and listeners must exist before
     * initDatas sets the text, so the first setText already updates the counter.
     */
    private void init() {
        initViews();
        initListens();
        initDatas();
    }

    private void initViews() {
        editText = (EditText) findViewById(R.id.editText);
        tvNum = (TextView) findViewById(R.id.tvNum);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
    }

    private void initListens() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The TextWatcher parameter named count hides the field, so the cap is reached
                // through TextChangeActivity.this. Shown value is cap minus the length after the
                // change: cap 10, inserting 1 char into 3 shows 6.
                tvNum.setText(Integer.toString(TextChangeActivity.this.count - (s.length() - count + after)));
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Save handler, branching on the type read in initDatas.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == TYPE_NICKNAME) {  //修改昵称
                    final String nickname = editText.getText().toString();
                    if (StringUtil.isBlank(nickname)) {
                        ToastUtil.showShort(TextChangeActivity.this, "昵称不能为空");
                        return;
                    }
                    // An unchanged nickname closes the screen without any request.
                    if (nickname.equals(GlobalVars.getCurrentUser().getNickname())) {
                        onBackPressed();
                        return;
                    }
                    // Names made of the two-character prefix "用户" followed by a numeric rest are
                    // refused locally, for example "用户123"; "用户" alone passes because its length
                    // is not above 2.
                    if (nickname.length() > 2 && "用户".equals(nickname.subSequence(0, 2)) && StringUtil.isNumeric(nickname.substring(2))) {
                        ToastUtil.showShort(TextChangeActivity.this, "用户名已存在");
                        return;
                    }
                    // The reply arrives as a JSON string; a null parse result means no usable
                    // reply and is shown as a network message.
                    HttpUtil.changeNickname(nickname, new InterfaceObj() {
                        @Override
                        public void onComplete(Object data) {
                            JSONObject json = JsonUtil.GetJsonObject((String) data);
                            if (json == null) ToastUtil.showCenterShort(TextChangeActivity.this, "请检查网络是否可用");
                            else {
                                if (JsonUtil.getBoolean("status", json)) {
                                    // The in-memory user changes and is persisted only after the
                                    // server reports success.
                                    GlobalVars.getCurrentUser().setNickname(nickname);
                                    GlobalVars.userInfoDao.update(GlobalVars.getCurrentUser());
                                    onBackPressed();
                                } else {
                                    // On refusal the server's error text is shown and the whole
                                    // field is selected, so the next keystroke replaces the
                                    // rejected name.
                                    ToastUtil.showCenterShort(TextChangeActivity.this, JsonUtil.getRawString("error", json));
                                    checkAll();
                                }
                            }
                        }
                    });
                } else if (type == TYPE_SIGN) {  //修改签名
                    // The signature is saved before any upload; the not-sent status is stored with
                    // it, and the screen closes without waiting for the request.
                    GlobalVars.getCurrentUser().setSign(editText.getText().toString());
                    GlobalVars.getCurrentUser().addStatus(UserInfo.STATUS_NOT_SEND);
                    GlobalVars.userInfoDao.update(GlobalVars.getCurrentUser());
                    HttpUtil.updataProfiles(null);
                    onBackPressed();
                }
            }
        });
    }

    /**
     * A missing extra falls back to nickname editing. A type outside the two cases leaves count at
     * 0 and the title empty.
     */
    private void initDatas() {
        type = getIntent().getIntExtra("type", TYPE_NICKNAME);
        String text = "";
        String title = "";
        switch (type) {
            case TYPE_NICKNAME:
                count = 10;
                text = GlobalVars.getCurrentUser().getNickname();
                title = "修改昵称";
                break;
            case TYPE_SIGN:
                count = 30;
                text = GlobalVars.getCurrentUser().getSign();
                title = "修改签名";
                break;
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        // The filter is installed before setText, so the initial text also passes through it and a
        // longer stored value is cut to the cap.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
        editText.setText(text);
        tvRight.setText("保存");
        checkAll();
    }

    /**
     * Selecting all text lets typing overwrite the current value instead of appending to it.
     */
    private void checkAll() {
        editText.selectAll();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
