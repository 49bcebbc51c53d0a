package com.lanlenia.pokermemory.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * List header that tells whether older rows can still be loaded. It starts with no more to load.
 */
public class LoadMoreView extends TextView {

    private boolean noMore;

    public LoadMoreView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setPadding(0, 16, 0, 16);
        setNoMore(true);
    }

    public boolean isNoMore() {
        return noMore;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        setText(noMore ? "没有更多了" : "加载更多");
    }
}
