/*
 * Builds one entry of the unit list: a UnitHeadView with a title, content text and a connecting
 * line, filled from a UnitInfo in GlobalVars.passList. The constructors inflate nothing;
 * setLayoutId must be called first to inflate the left or right variant and find the child views,
 * after which setPosition loads the entry through setData. setData sets texts, icon, stars and
 * lock state and wires the head's tap to a video screen or a start dialog. showEffect plays a
 * one-time unlocking animation on the line, clears the lock and saves through
 * GlobalVars.memoryInfoDao.
 */
package com.lanlenia.pokermemory.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.activity.GradeActivity;
import com.lanlenia.pokermemory.activity.PokerReadActivity;
import com.lanlenia.pokermemory.activity.VedioActivity;
import com.lanlenia.pokermemory.dao.UnitInfo;
import com.lanlenia.pokermemory.i.InterfaceObj;
import com.lanlenia.pokermemory.utils.DialogUtil;

public class UnitView extends LinearLayout {

    /**
     * Default layout and matching animation; setLayoutId replaces both.
     */
    private int layoutId = R.layout.view_unit_left;
    private int effectId = R.anim.anim_line_left;
    private int position = 0;

    /**
     * Static, so the animation length summed by the first UnitView to play it is reused by every
     * other instance.
     */
    private static int durationTime = 0;

    private UnitHeadView head;
    private ImageView ivLine;
    private TextView tvTitle;
    private TextView tvContent;

    private UnitInfo data;      //数据源

    public UnitView(Context context) {
        // The view stays empty here; the child fields remain null until setLayoutId.
        super(context);
    }

    public UnitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        // Any layout other than view_unit_left gets the right-hand animation. Each call inflates
        // the layout into this view again.
        effectId = layoutId == R.layout.view_unit_left ? R.anim.anim_line_left : R.anim.anim_line_right;
        init();
    }

    private void init(){
        LayoutInflater.from(getContext()).inflate(layoutId, this);
        initViews();
        initListens();
        initDatas();
    }

    private void initViews(){
        ivLine = (ImageView) findViewById(R.id.ivLine);
        head = (UnitHeadView) findViewById(R.id.head);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    public void setHideLine(boolean hide){
        ivLine.setVisibility(hide ? GONE : VISIBLE);
    }

    public UnitInfo getData() {
        return data;
    }

    /**
     * Status bits used here: STATUS_LOCK shows the lock icon and ignores taps, STATUS_COMPLETE
     * shows stars (question units only) and adds the statistics choice, STATUS_EFFECT queues the
     * line animation.
     */
    public void setData(UnitInfo unitInfo) {
        this.data = unitInfo;

        // A null UnitInfo only clears the stored data; the views keep what they showed before.
        if(unitInfo != null) {
            tvTitle.setText(unitInfo.getTitle());
            tvContent.setText(unitInfo.getContent());

            boolean isLocked = unitInfo.checkStatus(UnitInfo.STATUS_LOCK);
            // The line is drawn selected for unlocked units; locked units show the lock icon
            // instead of their own.
            ivLine.setSelected(!isLocked);
            showEffect();
            // Stars appear only for completed question units, but the star count is applied in
            // every case.
            head.setShowStar(unitInfo.getType()==UnitInfo.TYPE_QUESTION && unitInfo.checkStatus(UnitInfo.STATUS_COMPLETE));
            head.setStar(unitInfo.getStar());
            head.setImageResource(isLocked ? R.drawable.icon_lock : getResources().getIdentifier(unitInfo.getIcon(), "drawable", getContext().getPackageName()));
            head.setVedio(unitInfo.getType()==UnitInfo.TYPE_VEDIO);

            // Replaces any earlier listener. Status and position are read at tap time, so clearing
            // the lock or changing position later takes effect without calling setData again.
            head.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (unitInfo.checkStatus(UnitInfo.STATUS_LOCK)) {
                        return;
                    }
                    if (unitInfo.getType() == UnitInfo.TYPE_VEDIO) {
                        Intent intent = new Intent(getContext(), VedioActivity.class);
                        // Every target screen receives this view's position under the key
                        // "position".
                        intent.putExtra("position", getPosition());
                        getContext().startActivity(intent);
                    } else {
                        if (unitInfo.checkStatus(UnitInfo.STATUS_COMPLETE)) {
                            // Completed units get a two-button dialog whose callbacks open
                            // GradeActivity or PokerReadActivity; other units get a single button
                            // leading to PokerReadActivity.
                            DialogUtil.showTwoBtnDialog(getContext(), unitInfo.getTitle(), unitInfo.getContent(), "统计", "开始", new InterfaceObj() {
                                @Override
                                public void onComplete(Object obj) {
                                    Intent intent = new Intent(getContext(), GradeActivity.class);
                                    intent.putExtra("position", getPosition());
                                    getContext().startActivity(intent);
                                }
                            }, new InterfaceObj() {
                                @Override
                                public void onComplete(Object obj) {
                                    Intent intent = new Intent(getContext(), PokerReadActivity.class);
                                    intent.putExtra("position", getPosition());
                                    getContext().startActivity(intent);
                                }
                            }, true);
                        } else {
                            DialogUtil.showOneBtnDialog(getContext(), unitInfo.getTitle(), unitInfo.getContent(), "开始", new InterfaceObj() {
                                @Override
                                public void onComplete(Object obj) {
                                    Intent intent = new Intent(getContext(), PokerReadActivity.class);
                                    intent.putExtra("position", getPosition());
                                    getContext().startActivity(intent);
                                }
                            }, true);
                        }
                    }
                }
            });
        }

    }

    /**
     * Requires data to be set. Plays the line animation only when STATUS_EFFECT and STATUS_LOCK
     * are both set, clears both and saves, then after the animation selects the line and shows the
     * real icon. Posted so it runs after the current layout work.
     */
    public void showEffect(){
        // Runs only when STATUS_EFFECT is set, and the posted step acts only if STATUS_LOCK is
        // still set, so once both are cleared and saved a later call does nothing.
        if(data.checkStatus(UnitInfo.STATUS_EFFECT)) {
            post(new Runnable() {
                @Override
                public void run() {
                    if(data.checkStatus(UnitInfo.STATUS_LOCK)) {
                        // The drawable at effectId must be an AnimationDrawable, or the cast
                        // throws.
                        AnimationDrawable img = (AnimationDrawable) getContext().getResources().getDrawable(effectId);
                        ivLine.setImageDrawable(img);
                        img.start();
                        // Both flags are cleared and saved while the animation is still playing,
                        // so the effect plays once even if setData runs again before it ends.
                        data.deleteStatus(UnitInfo.STATUS_EFFECT);
                        data.deleteStatus(UnitInfo.STATUS_LOCK);
                        GlobalVars.memoryInfoDao.save();
                        // 动画总时长只计算一次
                        if(durationTime <= 0) {
                            // Sums every frame's duration, e.g. 10 frames of 50 ms give 500 ms,
                            // which then delays the follow-up step.
                            for (int i = 0; i < img.getNumberOfFrames(); i++) {
                                durationTime += img.getDuration(i);
                            }
                        }
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Raises GlobalVars.lastUnitPos to the entry before this one: at
                                // position 4 with lastUnitPos 2 it becomes 3; position 0, or a
                                // value already at least position - 1, leaves it unchanged.
                                if(position > 0 && GlobalVars.lastUnitPos < position-1)
                                    GlobalVars.lastUnitPos = position-1;
                                ivLine.setSelected(true);
                                head.setImageResource(getResources().getIdentifier(data.getIcon(), "drawable", getContext().getPackageName()));
                            }
                        }, durationTime);
                    }
                }
            });
        }

    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // Position is stored before setData, so showEffect's delayed step and the tap handlers
        // read the new value; GlobalVars.passList must hold an entry at this index.
        this.position = position;
        setData(GlobalVars.passList.get(position));
    }

    private void initDatas(){

    }

    private void initListens(){

    }
}
