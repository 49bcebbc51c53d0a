/*
 * Stacks two inflated card views vertically, the first for an out record and the second for an in
 * record. Show-image and show-name settings go to both cards, while the mismatch state goes only
 * to the second.
 */
package com.lanlenia.pokermemory.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.dao.HookInfo;

public class PokerVerticalViews extends LinearLayout {
    private PokerView pokerView1;
    private PokerView pokerView2;
    private boolean isShowImage;
    private boolean isShowName;
    private boolean isError;

    public PokerVerticalViews(Context context) {
        super(context);
        isError = false;
        init();
    }

    public PokerVerticalViews(Context context, AttributeSet attrs) {
        super(context, attrs);
        isError = false;
        init();
    }

    public PokerVerticalViews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        isError = false;
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The layout is inflated into this view itself, so both cards must exist in it under
     * pokerView1 and pokerView2.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_pokers_vertical, this);
        initViews();
    }

    private void initViews() {
        pokerView1 = (PokerView) findViewById(R.id.pokerView1);
        pokerView2 = (PokerView) findViewById(R.id.pokerView2);
    }

    public boolean isShowImage() {
        return isShowImage;
    }

    public void setShowImage(boolean showImage) {
        isShowImage = showImage;
        pokerView1.setShowImage(showImage);
        pokerView2.setShowImage(showImage);
    }

    public boolean isShowName() {
        return isShowName;
    }

    public void setShowName(boolean showName) {
        isShowName = showName;
        // Name shown maps to the centered name and hidden to none.
        pokerView1.setTypeName(isShowName ? PokerView.TYPE_NAME_CENTER : 0);
        pokerView2.setTypeName(isShowName ? PokerView.TYPE_NAME_CENTER : 0);
    }

    public boolean isError() {
        return isError;
    }

    /**
     * Only the lower, in card shows the error state.
     */
    public void setError(boolean error) {
        isError = error;
        pokerView2.setError(isError);
    }

    public void setDatas(HookInfo outData, HookInfo inData) {
        pokerView1.setData(outData);
        pokerView2.setData(inData);
        // Flags an error when either record is missing or when their positions differ, so passing
        // two matching records clears it.
        setError(inData == null || outData == null || outData.getPosition() != inData.getPosition());
    }
}
