/*
 * Shows one function tile for UnitActivity's menu: an icon chosen by the bound FunctionData's
 * type, and a new badge shown while that data is unread. setData links the data to this view and
 * sets the icon and badge. Tapping the icon then opens the screen for that type, checking VIP
 * status for special training, or toggles the more menu. closeTip and refreshTip change only the
 * badge.
 */
package com.lanlenia.pokermemory.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.activity.ArticleListActivity;
import com.lanlenia.pokermemory.activity.GradeActivity;
import com.lanlenia.pokermemory.activity.PositionBrowseActivity;
import com.lanlenia.pokermemory.activity.StatisticsActivity;
import com.lanlenia.pokermemory.activity.TaskDetailsActivity;
import com.lanlenia.pokermemory.activity.TrainBrowseActivity;
import com.lanlenia.pokermemory.activity.TrainSpecialActivity;
import com.lanlenia.pokermemory.activity.UnitActivity;
import com.lanlenia.pokermemory.activity.VIPRechargeActivity;
import com.lanlenia.pokermemory.dao.FunctionData;
import com.lanlenia.pokermemory.dao.TaskItemInfo;

public class FunctionView extends LinearLayout implements View.OnClickListener {
    private ImageView icon;
    private FunctionData data;
    /**
     * Holds the last type passed to setType; the click handler reads the type from data instead.
     */
    private int type = 0;
    private ImageView ivNew;

    public FunctionView(Context context) {
        super(context);
        init();
    }

    public FunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

    }

    public FunctionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    /**
     * Inflates view_function into this layout before ivNew and icon are looked up, so those ids
     * must exist in it.
     */
    private void init() {
        inflate(getContext(), R.layout.view_function, this);
        initViews();
    }

    private void initViews() {
        ivNew = (ImageView) findViewById(R.id.ivNew);
        icon = (ImageView) findViewById(R.id.icon);
        // Pads the icon on all sides by GlobalVars.paddingMore. Only the icon takes clicks, not
        // the whole tile.
        icon.setPadding(GlobalVars.paddingMore, GlobalVars.paddingMore, GlobalVars.paddingMore, GlobalVars.paddingMore);
        icon.setOnClickListener(this);
    }

    /**
     * Only setData calls this, so the icon always follows the bound data's type.
     */
    private void setType(int type) {
        this.type = type;
        // TYPE_NONE hides the icon but keeps its space. Unknown types show btn_more.
        if (type == FunctionData.TYPE_NONE) {
            icon.setVisibility(View.INVISIBLE);
        } else {
            int res = R.drawable.btn_more;
            switch (type) {
                case FunctionData.TYPE_READ:
                    // 按今日阅读数选择图标，找不到时用默认图标
                    res = getResources().getIdentifier(getContext().getPackageName() + ":drawable/btn_read_" + GlobalVars.todayTaskInfo.getReadNum(), null, null);
                    if (res <= 0)
                        res = R.drawable.btn_read;
                    break;
                case FunctionData.TYPE_THINK:
                    // Same lookup with today's think count, falling back to btn_think.
                    res = getResources().getIdentifier(getContext().getPackageName() + ":drawable/btn_think_" + GlobalVars.todayTaskInfo.getThinkNum(), null, null);
                    if (res <= 0)
                        res = R.drawable.btn_think;
                    break;
                case FunctionData.TYPE_POSITION:
                    res = R.drawable.btn_postion;
                    break;
                case FunctionData.TYPE_POKER:
                    res = R.drawable.btn_poker;
                    break;
                case FunctionData.TYPE_STATISTICS:
                    res = R.drawable.btn_statistics;
                    break;
                case FunctionData.TYPE_SCORE:
                    res = R.drawable.btn_score;
                    break;
                case FunctionData.TYPE_ASK:
                    res = R.drawable.btn_ask;
                    break;
                case FunctionData.TYPE_SPECIAL:
                    res = R.drawable.btn_special;
                    break;
            }
            // Showing the icon again is needed because the tile may have been bound to TYPE_NONE
            // before, which left it invisible.
            icon.setImageResource(res);
            icon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // TYPE_MORE toggles the more menu of UnitActivity.instance instead of launching a screen. It
        // dereferences that instance. A view whose data was set to null opens nothing.
        if (this.data == null) {
            return;
        }
        if (this.data.getType() == FunctionData.TYPE_MORE) {
            UnitActivity.instance.changeMoreStatus();
        } else {
            Intent intent = null;
            switch (this.data.getType()) {
                case FunctionData.TYPE_THINK:
                    intent = new Intent(getContext(), TaskDetailsActivity.class);
                    // Both task types open TaskDetailsActivity, with the matching task type.
                    intent.putExtra("type", TaskItemInfo.TYPE_THINK);
                    break;
                case FunctionData.TYPE_READ:
                    intent = new Intent(getContext(), TaskDetailsActivity.class);
                    intent.putExtra("type", TaskItemInfo.TYPE_READ);
                    break;
                case FunctionData.TYPE_POSITION:
                    intent = new Intent(getContext(), PositionBrowseActivity.class);
                    // Copies the item's count into its read number before the screen opens.
                    // STATISTICS and ASK do the same; the other types leave it unchanged.
                    data.setReadNum(data.getCount());
                    break;
                case FunctionData.TYPE_POKER:
                    intent = new Intent(getContext(), TrainBrowseActivity.class);
                    break;
                case FunctionData.TYPE_SCORE:
                    intent = new Intent(getContext(), GradeActivity.class);
                    break;
                case FunctionData.TYPE_STATISTICS:
                    intent = new Intent(getContext(), StatisticsActivity.class);
                    data.setReadNum(data.getCount());
                    break;
                case FunctionData.TYPE_ASK:
                    intent = new Intent(getContext(), ArticleListActivity.class);
                    data.setReadNum(data.getCount());
                    break;
                case FunctionData.TYPE_SPECIAL:
                    intent = new Intent();
                    // Non-VIP users are sent to VIPRechargeActivity, with isSkip set to true,
                    // instead of to special training.
                    if(GlobalVars.getCurrentUser().isVip()) {
                        intent.setClass(getContext(), TrainSpecialActivity.class);
                    }else {
                        intent.setClass(getContext(), VIPRechargeActivity.class);
                        intent.putExtra("isSkip",true);
                    }
                    break;
            }
            // A type with no case leaves intent null, so nothing opens and the menu stays open.
            if (intent != null) {
                getContext().startActivity(intent);
                // Closing the menu after launch dereferences UnitActivity.instance.
                UnitActivity.instance.closeMenu();
            }
        }
    }

    public FunctionData getData() {
        return data;
    }

    /**
     * Null clears the binding without changing the icon or badge, so the old icon stays visible
     * but taps do nothing.
     */
    public void setData(FunctionData data) {
        this.data = data;
        if (data != null) {
            // Links the data back to this view before the icon and badge are set from it.
            data.setView(this);
            setType(data.getType());
            ivNew.setVisibility(data.isRead() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Hides the badge without touching data, so a later refreshTip or setData can show it again.
     */
    public void closeTip() {
        ivNew.setVisibility(View.GONE);
    }

    /**
     * Recomputes the badge from data.isRead(), and does nothing while no data is bound.
     */
    public void refreshTip() {
        if (data != null) {
            ivNew.setVisibility(data.isRead() ? View.GONE : View.VISIBLE);
        }
    }

}
