/*
 * Lays out its children as an overlapping horizontal fan of equal-sized cards, sized from the
 * container height and the aspect ratio of the source card.
 */
package com.lanlenia.pokermemory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lanlenia.pokermemory.GlobalVars;

/**
 * 扑克布局
 */
public class PokerHorizontal extends ViewGroup{
    private int childWidth=0,childHeight=0;
    private int widthPart=5,heightPart=10;

    public PokerHorizontal(Context context) {
        super(context);
        init();
    }

    public PokerHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PokerHorizontal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        initViews();
        initListens();
        initDatas();
    }

    private void initViews() {
    }

    private void initListens() {

    }

    private void initDatas() {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sized once, on the first measure with a positive height. Cards take 80% of that height,
        // e.g. 500 gives 400, and the width follows the ratio GlobalVars.widthSourceBorder over
        // heightSourceBorder.
        if(childHeight == 0){
            int height=MeasureSpec.getSize(heightMeasureSpec);
            if(height>0){
                childHeight=(int)(height * (1-2.0/heightPart));
                childWidth=(int)((float)GlobalVars.widthSourceBorder/ GlobalVars.heightSourceBorder*childHeight);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        // Each child starts a fifth of a card width to the right of the one before, and a tenth of
        // the card height from the top, so 400-high cards sit 40 down.
        int partWidth=childWidth/widthPart;
        int partHeight=(int)((float)childHeight / heightPart);
        int childLeft = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            child.layout(childLeft, partHeight, childLeft + childWidth, partHeight + childHeight);
            childLeft += partWidth;
        }
    }
}
