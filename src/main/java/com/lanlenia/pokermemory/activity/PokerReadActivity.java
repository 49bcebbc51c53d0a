/*
 * Runs a card-memorizing session: it counts down from 3, then times the user while they page
 * through cards two at a time in a ViewPager. When OK is pressed, types 4 and 5 stop the timer and
 * hand the elapsed time and position index to PokerResetActivity. Other types require every pair
 * to have been reached, then record a task item, an analytics event and a saved, uploaded
 * training-time entry. Page views, listeners and adapter all read shared state (unitInfo,
 * isReverse, posList, GlobalVars.answerList) that initDatas fills before the adapter is created.
 */
package com.lanlenia.pokermemory.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.HookInfo;
import com.lanlenia.pokermemory.dao.TaskItemInfo;
import com.lanlenia.pokermemory.dao.TrainTimeInfo;
import com.lanlenia.pokermemory.dao.UnitInfo;
import com.lanlenia.pokermemory.dao.UserInfo;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.lanlenia.pokermemory.utils.DialogUtil;
import com.lanlenia.pokermemory.utils.HttpUtil;
import com.lanlenia.pokermemory.utils.StringUtil;
import com.lanlenia.pokermemory.utils.TimeUtil;
import com.lanlenia.pokermemory.widget.PokerHorizontalViews;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扑克记忆界面
 *
 */
public class PokerReadActivity extends BaseActivity {

    private TextView tvPos, tvTimer;
    private ViewPager vPager;
    private ImageView ivNum, ivEffect;
    private Button btnOK;
    private View layoutPrepare;

    private MyAdapter pageAdapter;
    private List<PokerHorizontalViews> views;
    /**
     * type picks the session source: 4 loads GlobalVars.passList at index position, 5 takes a
     * serialized UnitInfo, and any other value builds a fresh 52-card unit.
     */
    private int type, position;
    private UnitInfo unitInfo;
    /**
     * seconds counts displayed timer ticks; posIndex is the index into GlobalVars.positionInfoList
     * chosen in initDatas and forwarded to PokerResetActivity.
     */
    private int seconds = 0, posIndex = 0;
    /**
     * startTimer holds wall-clock milliseconds when counting begins; lastTimer holds elapsed
     * milliseconds and stays 0 until stopTimer runs.
     */
    private long startTimer, lastTimer;
    private boolean isFinally = false,  // 是否翻完了所有牌
            isReverse = false;

    /**
     * Stays null unless the unit has STATUS_POS, so onPageSelected falls back to an "n/total"
     * label.
     */
    private List<String> posList;

    private Handler timerHandler = new Handler();
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Rescheduling first keeps the one-second ticks going; seconds is pre-incremented, so
            // the first tick shows 1 second.
            timerHandler.postDelayed(timerRunnable, 1000);
            tvTimer.setText(TimeUtil.getSeconds(++seconds));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poker_read);
        init();
    }

    /**
     * initDatas needs the views found by initViews, and its reverse-mode setCurrentItem fires
     * onPageSelected, so the listener must already be registered; the countdown starts last.
     */
    private void init() {
        initViews();
        initListens();
        initDatas();
        onPrepare(3);
    }

    private void initViews() {
        vPager = (ViewPager) findViewById(R.id.vPager);
        tvPos = (TextView) findViewById(R.id.tvPos);
        tvTimer = (TextView) findViewById(R.id.tvTimer);
        btnOK = (Button) findViewById(R.id.btnOK);
        layoutPrepare = findViewById(R.id.layoutPrepare);
        ivNum = (ImageView) findViewById(R.id.ivNum);
        ivEffect = (ImageView) findViewById(R.id.ivEffect);
    }

    private void initListens() {
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Maps the pager index back to reading order, e.g. with 26 pages, reversed page 25
                // becomes pair 0.
                if (isReverse) {
                    i = pageAdapter.getCount() - 1 - i;
                }

                // isFinally is set when the last pair in reading order is selected, with or without
                // a position list. Positions count from the unit's start position.
                if (posList != null && unitInfo.getPosStart() + i < posList.size()) {
                    tvPos.setText(posList.get(unitInfo.getPosStart() + i));
                } else {
                    tvPos.setText((i + 1) + "/" + pageAdapter.getCount());
                }
                // Once the last pair in reading order has been shown, isFinally stays true even if
                // the user pages back.
                if (i == pageAdapter.getCount() - 1) {
                    isFinally = true;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For types 4 and 5 the result screen is started and this screen still finishes at
                // the end of the handler.
                if (type == 4) {
                    stopTimer();

                    Intent intent = new Intent(PokerReadActivity.this, PokerResetActivity.class);
                    intent.putExtra("type", 4);
                    intent.putExtra("position", position);
                    intent.putExtra("posIndex", posIndex);
                    intent.putExtra("lastTimer", lastTimer);
                    startActivity(intent);
                } else if (type == 5) {
                    stopTimer();

                    Intent intent = new Intent(PokerReadActivity.this, PokerResetActivity.class);
                    intent.putExtra("type", 5);
                    intent.putExtra("info", unitInfo);
                    intent.putExtra("posIndex", posIndex);
                    intent.putExtra("lastTimer", lastTimer);
                    startActivity(intent);
                } else {
                    TaskItemInfo infoTask = new TaskItemInfo();
                    String typeStr = type == 1 ? "读牌" : "联想";
                    // The early return keeps the screen open; only the dialog's give-up button
                    // finishes it.
                    if (!isFinally) {
                        DialogUtil.showTwoBtnDialog(PokerReadActivity.this, "提示", "您尚未读完所有的牌，是否放弃本次" + typeStr + "任务", "继续", "放弃", null, new InterfaceObj() {
                            @Override
                            public void onComplete(Object obj) {
                                finish();
                            }
                        }, false);
                        return ;
                    } else {
                        stopTimer();
                        infoTask.setStartTimer(startTimer);
                        // Duration is in milliseconds; the same value is narrowed to int for
                        // TrainTimeInfo below.
                        infoTask.setDuration(lastTimer);
                        infoTask.setType(type);
                        infoTask.setStatus(unitInfo.getStatus());
                        GlobalVars.todayTaskInfo.addItem(infoTask);

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("type", typeStr);
                        map.put("quantity", "1");
                        MobclickAgent.onEvent(PokerReadActivity.this, "event_task", map);

                        TrainTimeInfo infoTrain = new TrainTimeInfo(typeStr, (int) lastTimer, new Date().getTime());
                        GlobalVars.trainTimeInfoDao.save(infoTrain);

                        HttpUtil.sendTrainTimeData(infoTrain, null);
                    }
                }
                finish();
            }
        });
    }

    private void initDatas() {
        ((TextView) findViewById(R.id.tvTitle)).setText("扑克记忆");

        // A missing type extra is treated as type 4.
        type = getIntent().getIntExtra("type", 4);
        if (type == 4) {
            position = getIntent().getIntExtra("position", 0);
            unitInfo = GlobalVars.passList.get(position);
        } else if (type == 5) {
            unitInfo = (UnitInfo) getIntent().getSerializableExtra("info");
        } else {
            unitInfo = new UnitInfo();
            unitInfo.setStatus(getIntent().getIntExtra("status", 0));
            // 52 cards make 26 two-card pages.
            unitInfo.setCount(52);
            unitInfo.setType(type);
        }

        // Read before MyAdapter is built, because the adapter's constructor reverses its copy of
        // the cards based on this flag.
        isReverse = GlobalVars.getCurrentUser().getBooleanSetting(UserInfo.SETTING_DIRECTION);
        if (isReverse) {
            ivEffect.setImageResource(R.drawable.effct_arrow_right);
            // Moves the arrow animation to the right edge to match reversed paging.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivEffect.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ivEffect.setLayoutParams(params);
        } else {
            ivEffect.setImageResource(R.drawable.effct_arrow_left);
        }
        ((AnimationDrawable) ivEffect.getDrawable()).start();

        // With STATUS_LINKIMAGE the fixed training list is used and the position name is forced
        // below; otherwise unitInfo.getCount() random cards are drawn.
        if (unitInfo.checkStatus(UnitInfo.STATUS_LINKIMAGE)) {
            // Replaces the global answer list, which the adapter then copies.
            GlobalVars.answerList = GlobalVars.hookInfoDao.getTrainList();
        } else {
            GlobalVars.answerList = GlobalVars.hookInfoDao.getRandom(unitInfo.getCount(), null);
        }

        views = new ArrayList<PokerHorizontalViews>();
        // Three page views are recycled for all pages; instantiateItem picks one by position
        // modulo 3.
        for (int i = 0; i < 3; i++) {
            PokerHorizontalViews view = new PokerHorizontalViews(this);
            view.setTypeAndStatus(type, unitInfo.getStatus());
            views.add(view);
        }
        pageAdapter = new MyAdapter(views, GlobalVars.answerList);
        vPager.setAdapter(pageAdapter);

        if (unitInfo.checkStatus(UnitInfo.STATUS_POS)) {
            String posName = unitInfo.getPosName();
            if (unitInfo.checkStatus(UnitInfo.STATUS_LINKIMAGE)) {
                posName = "大熊卧室";
            }
            int size = GlobalVars.positionInfoList.size();
            boolean isFound = false;
            // A blank name or "随机" skips the lookup and uses a random position set.
            if (StringUtil.isNotBlank(posName) && !posName.equals("随机")) {
                for (int i = 0; i < size; i++) {
                    if (GlobalVars.positionInfoList.get(i).getHook().equals(posName)) {
                        posIndex = i;
                        posList = Arrays.asList(GlobalVars.positionInfoList.get(posIndex).getPosArr());
                        isFound = true;
                        break;
                    }
                }
            }
            if (!isFound) {
                // Math.random() is in [0,1), so with 5 position sets the index is 0 to 4.
                posIndex = (int) (Math.random() * size);
                posList = Arrays.asList(GlobalVars.positionInfoList.get(posIndex).getPosArr());
            }
            // Labels the first pair with the unit's starting position name.
            tvPos.setText(posList.get(unitInfo.getPosStart()));
        } else {
            int count = GlobalVars.answerList.size();
            // Pages hold two cards each, so 52 cards show "1/26".
            tvPos.setText("1/" + count / 2);
        }
        // In reverse mode the first pair in reading order sits on the last page, so paging starts
        // there.
        if (isReverse) {
            vPager.setCurrentItem(pageAdapter.getCount() - 1);
        }
    }

    /**
     * Recursive countdown: every step waits 500 ms, then grows icon_num_<num> from 0.4x to 1.3x
     * over 500 ms and recurses with num - 1. Starting at 3 this shows 3, 2, 1, 0; at -1 it hides
     * the overlay and starts the timer, about 4.5 s in all.
     */
    private void onPrepare(final int num) {
        ivNum.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (num >= 0) {
                    // The digit drawable is looked up by name, so icon_num_0 to icon_num_3 must
                    // exist as drawables.
                    ivNum.setImageResource(getResources().getIdentifier("icon_num_" + num, "drawable", ivNum.getContext().getPackageName()));
                    ivNum.setScaleX(0.4f);
                    ivNum.setScaleY(0.4f);
                    ViewPropertyAnimator.animate(ivNum).scaleX(1.3f).scaleY(1.3f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Scale is reset so the next digit starts from a normal size before
                            // being set to 0.4x again.
                            ivNum.setScaleX(1f);
                            ivNum.setScaleY(1f);
                            onPrepare(num - 1);
                        }
                    });
                } else {
                    layoutPrepare.setVisibility(View.GONE);
                    startTimer();
                }
            }
        }, 500);
    }

    private void startTimer() {
        // The first tick lands one second after the start time is taken.
        timerHandler.postDelayed(timerRunnable, 1000);
        startTimer = System.currentTimeMillis();
    }

    private void stopTimer() {
        timerHandler.removeCallbacks(timerRunnable);
        // Elapsed time is measured from wall clock rather than tick count, e.g. 65,400 ms shows as
        // 65 seconds.
        lastTimer = System.currentTimeMillis() - startTimer;
        tvTimer.setText(TimeUtil.getSeconds((int) (lastTimer / 1000)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen ends, the timer stops ticking.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; only the dialog's give-up button finishes the screen.
        DialogUtil.showTwoBtnDialog(this, "提示", "是否放弃本次训练", "取消", "放弃", null, new InterfaceObj() {
            @Override
            public void onComplete(Object obj) {
                finish();
            }
        }, false);
    }

    /**
     * Serves pages of two consecutive cards from its own copy of the answer list, reversed when
     * isReverse is set.
     */
    class MyAdapter extends PagerAdapter {
        private List<PokerHorizontalViews> views;
        List<HookInfo> list;

        public MyAdapter(List<PokerHorizontalViews> views, List<HookInfo> list) {
            this.views = views;
            this.list = new ArrayList<HookInfo>();
            // Copying keeps the reversal below from changing GlobalVars.answerList.
            this.list.addAll(list);

            if (isReverse) {
                Collections.reverse(this.list);
            }
        }

        @Override
        public int getCount() {
            // Integer division drops an odd trailing card, e.g. 53 cards give 26 pages.
            return list != null ? list.size() / 2 : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int index = position % views.size();
            // Keeps the index within 0 to 2 should position ever be negative.
            index = index >= 0 ? index : index + views.size();
            PokerHorizontalViews view = views.get(index);
            view.updateShowStatus();

            // A recycled view may still be attached from an earlier page, and it must be detached
            // before it can be added again.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ((ViewGroup) vp).removeView(view);
            }
            container.addView(view);

            // Page 3 shows cards 6 and 7 of the adapter's list.
            int start = position * 2;
            List<HookInfo> datas = new ArrayList<HookInfo>(list.subList(start, start + 2));
            view.setDatas(datas);
            // The position passed to the view is in reading order, e.g. with 26 pages, reversed
            // page 25 becomes 0.
            if (unitInfo.checkStatus(UnitInfo.STATUS_LINKIMAGE)) {
                if (isReverse) {
                    view.setPos(getCount() - position - 1);
                } else {
                    view.setPos(position);
                }
            }
            return view;
        }

        /**
         * Nothing is removed here; the three views stay alive and instantiateItem reattaches them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
