/*
 * Narrows which touches SlidingDrawer may intercept. On each ACTION_DOWN it decides once, from
 * where the handleId view and the touchableIds views lie, whether the whole gesture passes on to
 * the children. The later events of that gesture reuse the decision.
 */
package com.lanlenia.pokermemory.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * A SlidingDrawer that only the view handleId (inside its handle) drags or toggles. Touches on
 * the views of touchableIds, and elsewhere on the handle, go to those views instead.
 */
public class MySlidingDrawer extends SlidingDrawer {

    private int handleId;
    private int[] touchableIds = new int[0];
    /**
     * Decision from the last ACTION_DOWN; true keeps the drawer from intercepting.
     */
    private boolean passOn;

    public MySlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandleId(int handleId) {
        this.handleId = handleId;
    }

    public void setTouchableIds(int[] touchableIds) {
        this.touchableIds = touchableIds;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            passOn = !isIn(handleId, event);
            for (int id : touchableIds) {
                // A touchable view wins even when it lies inside the handleId view.
                passOn |= isIn(id, event);
            }
        }
        return !passOn && super.onInterceptTouchEvent(event);
    }

    private boolean isIn(int id, MotionEvent event) {
        View view = findViewById(id);
        // A missing or invisible view counts as not hit, so if handleId is not found every touch
        // is passed on.
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        // The view's own bounds are moved into this drawer's coordinates so they compare with the
        // event's x and y.
        offsetDescendantRectToMyCoords(view, rect);
        return rect.contains((int) event.getX(), (int) event.getY());
    }
}
