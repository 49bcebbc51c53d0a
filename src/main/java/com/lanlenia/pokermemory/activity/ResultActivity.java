/*
 * Shows the result of a card-memory round: pass or fail, accuracy percentage and time taken.
 * Accuracy compares GlobalVars.answerList with GlobalVars.userAnswerList position by position. A
 * score of exactly 100 counts as a pass and can raise the unit's star rating and update the
 * previous unit's status. Unless the result is a replayed history entry, it builds a RecordInfo,
 * sends it and saves it. onDestroy clears both shared answer lists.
 */
package com.lanlenia.pokermemory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.HookInfo;
import com.lanlenia.pokermemory.dao.RecordInfo;
import com.lanlenia.pokermemory.dao.UnitInfo;
import com.lanlenia.pokermemory.utils.HttpUtil;
import com.lanlenia.pokermemory.utils.ShareUtil;
import com.lanlenia.pokermemory.utils.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

// 结果
public class ResultActivity extends BaseActivity {

    private TextView tvContent, tvTimer, tvAccuracy;

    /**
     * position is the index into GlobalVars.passList; it is set to -1 for special mode, where the
     * unit arrives as an extra instead.
     */
    private int position, accuracy;// 关卡位置,正确率
    private boolean isSpecial = false, isHistory = false;// 是否是特殊模式,是否是历史的结果
    private UnitInfo unitInfo;
    /**
     * The value is treated as milliseconds: onShare divides it by 1000 to get seconds.
     */
    private long lastTimer;// 用时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    // 初始化
    private void init() {
        setContentView(R.layout.activity_result);
        setFinishOnTouchOutside(true);// 点击屏幕外部就关闭当前窗口
        isHistory = getIntent().getBooleanExtra("isHistory", false);// 是否是历史结果
        isSpecial = getIntent().getBooleanExtra("isSpecial", false); // 是否是特殊模式
        lastTimer = getIntent().getLongExtra("lastTimer", 0);
        // In special mode the unit is not taken from passList, so -1 keeps the position > 0 check
        // below from touching a neighbouring unit. The -1 is also stored in the record.
        if (isSpecial) {
            unitInfo = (UnitInfo) getIntent().getSerializableExtra("info"); // 特殊模式的单元关卡
            position = -1;// 设置关卡index为-1
        } else {
            position = getIntent().getIntExtra("position", 0); // 获得用户进行的单元关卡
            // position must be a valid index into passList, or get() throws.
            unitInfo = GlobalVars.passList.get(position);// 设置单元关卡
        }
        initViews();
        initListens();
        initDatas();
    }

    // 初始化界面组件
    private void initViews() {
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvTimer = (TextView) findViewById(R.id.tvTimer);
        tvAccuracy = (TextView) findViewById(R.id.tvAccuracy);
    }

    // 初始化监听器
    private void initListens() {
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    // 初始化数据
    private void initDatas() {
        accuracy = calAccuracy();// 计算正确率
        ((TextView) findViewById(R.id.tvTitle)).setText("结果");
        // Only exactly 100 counts as a pass; for example, 96 goes to the failure text.
        if (accuracy == 100) {

            // 友盟统计
            HashMap<String, String> map = new HashMap<>();
            map.put("type", unitInfo.getTitle());
            map.put("quantity", "1");
            MobclickAgent.onEvent(this, "event_unit", map);

            tvContent.setText("恭喜你通过[" + unitInfo.getTitle() + "]");
            // STATUS_EFFECT is also set on a better star rating and on the previous unit.
            unitInfo.addStatus(UnitInfo.STATUS_COMPLETE);

            // 计算获得的星级
            if (!isSpecial) {
                int star;
                // lastTimer is compared with the unit's two thresholds. With dur1 = 60000 and dur2
                // = 120000, a time of 90000 is above dur1 but within dur2, so it earns 2 stars.
                if (lastTimer <= unitInfo.getDur1()) {// 完成
                    star = 3;
                } else if (lastTimer <= unitInfo.getDur2()) {// 良好
                    star = 2;
                } else {// 不错
                    star = 1;
                }
                // The stored star count only ever goes up; a slower rerun never lowers it.
                if (star > unitInfo.getStar()) {// 更新星星
                    unitInfo.setStar(star);
                    unitInfo.addStatus(UnitInfo.STATUS_EFFECT);
                }
                // 更新前一关卡
                if (position > 0) {
                    // When the unit before this one is still STATUS_LOCK, it is also given
                    // STATUS_EFFECT.
                    UnitInfo pre = GlobalVars.passList.get(position - 1);// 更新相邻的单元关卡
                    if (pre.checkStatus(UnitInfo.STATUS_LOCK)) {
                        pre.addStatus(UnitInfo.STATUS_EFFECT);
                    }
                }
                if (!isHistory) {
                    // Progress is saved only for live rounds; a replayed history result changes
                    // the in-memory units but does not save them here.
                    GlobalVars.memoryInfoDao.save();
                }
            }
        } else {
            tvContent.setText("很遗憾你没有通过[" + unitInfo.getTitle() + "]");
        }

        // 保存记录
        if (!isHistory) {
            // In special mode the record keeps position -1. Both answer lists are stored as
            // strings built by HookInfo.getHookListStr.
            RecordInfo recordInfo = new RecordInfo("扑克", position, accuracy, HookInfo.getHookListStr(GlobalVars.answerList), HookInfo.getHookListStr(GlobalVars.userAnswerList), (int) lastTimer, new Date().getTime(), null);
            recordInfo.addStatus(RecordInfo.STATUS_PASS);
            if (isSpecial) {
                recordInfo.addStatus(RecordInfo.STATUS_SPECIAL);
            }
            recordInfo.setData(unitInfo.toString());
            // STATUS_NOT_SEND is set before sending and saving, so the saved copy carries the flag
            // too.
            recordInfo.addStatus(RecordInfo.STATUS_NOT_SEND);// 未发送状态
            HttpUtil.sendRecordData(recordInfo, null);// 发送数据
            GlobalVars.recordInfoDao.save(recordInfo);// 保存数据
        }

        tvAccuracy.setText("正确率：" + accuracy + "%");// 显示正确率
        tvTimer.setText("用时：" + TimeUtil.getStatisticsTimer(lastTimer));
    }

    /** 计算正确率 **/
    private int calAccuracy() {
        // 只计算数组长度
        if (GlobalVars.answerList == null || GlobalVars.userAnswerList == null) {
            return 0;
        }
        // Only the overlap of the two lists is compared, but the result is divided by the full
        // answerList size. For example, 10 answers, 8 user answers and 6 matches give 6 / 10,
        // which is 60.
        int count = Math.min(GlobalVars.answerList.size(), GlobalVars.userAnswerList.size());
        if (count <= 0) {
            return 0;
        }
        int right = 0;
        for (int i = 0; i < count; i++) {
            right += GlobalVars.answerList.get(i).getPosition() == GlobalVars.userAnswerList.get(i).getPosition() ? 1 : 0;
        }
        double rate = (float) right / GlobalVars.answerList.size();
        // Math.round turns the rate into a whole percentage, so 0.666 becomes 67.
        return (int) Math.round(100 * rate);
    }

    // 查看错误
    public void onLookError(View v) {
        Intent i = new Intent(this, CheckoutActivity.class);
        startActivity(i);
        // The next screen is started before this one finishes, so the result window closes behind
        // it.
        onBackPressed();
    }

    // 记录
    public void onRecord(View v) {
        Intent i = new Intent(this, GradeActivity.class);
        i.putExtra("position", position);
        startActivity(i);
        onBackPressed();
    }

    // 分享
    public void onShare(View v) {
        // For example, 45000 ms and 52 cards make the text say 45 seconds and 52 cards.
        ShareUtil.share(this, "我用" + (lastTimer / 1000) + "秒记住了" + unitInfo.getCount() + "张扑克牌，不服来战！");
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onDestroy() {
        // 清空缓存
        GlobalVars.answerList = null;
        GlobalVars.userAnswerList = null;
        super.onDestroy();
    }
}
