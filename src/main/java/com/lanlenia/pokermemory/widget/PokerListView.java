/*
 * Shows adapter items as a horizontal row of overlapping cards that the user can drag and fling
 * sideways. Each child is childWidth wide but placed only widthSpace apart, and only children on
 * screen stay attached; views that leave go to a recycle queue and are handed back to the adapter
 * as convert views. Gestures and the Scroller only set a target offset and request layout;
 * onLayout then clamps that target, computes the shift dx, and runs removeNonVisibleItems,
 * fillList and positionItems in that order. The add, delete and replace methods either rebind the
 * attached children in place or flag a full rebuild for the next layout.
 */
package com.lanlenia.pokermemory.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.adapter.BaseAdapterExtend;

import java.util.LinkedList;
import java.util.Queue;

public class PokerListView extends AdapterView<BaseAdapterExtend> {
    public boolean mAlwaysOverrideTouch = true;

    protected BaseAdapterExtend mAdapter;
    /**
     * Adapter index just left of the first attached child; -1 means the first child shows item 0.
     */
    private int mLeftViewIndex = -1;
    /**
     * Adapter index just past the last attached child, so attached children show items
     * mLeftViewIndex+1 through mRightViewIndex-1.
     */
    private int mRightViewIndex = 0;
    /**
     * Largest scroll offset, content width minus view width, recomputed on every layout; the
     * setter clamps it to zero or more.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /**
     * Left coordinate of the first attached child; moves by each layout's dx and by widthSpace
     * whenever a leading child is added or dropped.
     */
    private int mDisplayOffset = 0;
    protected Scroller mScroller;
    /**
     * mCurrentX is the offset already laid out and mNextX the requested one; their difference is
     * the shift the next layout applies.
     */
    private int mCurrentX;
    private int mNextX;
    private GestureDetector mGesture;
    /**
     * Detached children kept for reuse; poll returns null when empty, so the adapter then builds a
     * new view.
     */
    private Queue<View> mRemovedViewQueue = new LinkedList<View>();
    private OnItemSelectedListener mOnItemSelected;
    private OnItemClickListener mOnItemClicked;
    private OnItemLongClickListener mOnItemLongClicked;
    private boolean mDataChanged = false;
    private float iconWidth = 0;
    private boolean isUp = false;
    /**
     * Child currently raised by a tap while isUp is set, or null.
     */
    private View mSelectView;
    private int flagPos = -1;
    private boolean isDoubleLine = false;

    public PokerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PokerListView);
        // First attribute of the PokerListView styleable in pixels, 0 when absent; onMeasure
        // subtracts it from the single-line card height.
        iconWidth = typedArray.getDimension(0, 0);
        typedArray.recycle();
        initView();
    }

    /**
     * Puts the raised child back into the normal band from heightSpace to heightSpace +
     * childHeight and forgets it.
     */
    public void Restoration() {
        if (mSelectView != null) {
            mSelectView.layout(mSelectView.getLeft(),
                    heightSpace,
                    mSelectView.getRight(),
                    heightSpace + childHeight);
            mSelectView = null;
        }
    }

    /**
     * Returns indices and offsets to an empty, unscrolled state; the Scroller and GestureDetector
     * are built once and kept across resets.
     */
    private synchronized void initView() {
        setmLeftViewIndex(-1);
        setmRightViewIndex(0);
        setmDisplayOffset(0);
        setmCurrentX(0);
        setmNextX(0);
        if (null == mScroller) {
            mScroller = new Scroller(getContext());
        }
        if (null == mGesture) {
            mGesture = new GestureDetector(getContext(), mOnGesture);
        }
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mOnItemSelected = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClicked = listener;
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClicked = listener;
    }

    private DataSetObserver mDataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            synchronized (PokerListView.this) {
                mDataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    @Override
    public BaseAdapterExtend getAdapter() {
        return mAdapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * The old adapter stops notifying this view first; a null adapter throws when its observer is
     * registered.
     */
    @Override
    public void setAdapter(BaseAdapterExtend adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataObserver);
        reset();
    }

    @Override
    public void setSelection(int position) {
    }

    private synchronized void reset() {
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * Card size and spacing, filled in once by onMeasure: widthSpace is the step between
     * overlapping cards and heightSpace the top margin.
     */
    private int childWidth = 0;
    private int childHeight = 0;
    private int widthSpace;
    private int heightSpace;
    private int widthPart = 3;
    private int heightPart = 10;
    /**
     * True when the content is at least as wide as the parent allows, meaning the row can scroll.
     */
    private boolean isMaxWidth = false;

    /**
     * viewPos -1 appends and 0 prepends; children are measured with at most the shared card size,
     * and a missing LayoutParams becomes MATCH_PARENT in both directions.
     */
    private void addAndMeasureChild(final View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.AT_MOST));
    }

    private int maxWidth;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int count = mAdapter != null ? mAdapter.getCount() : 0;
        // Sizes are computed only while childHeight is still 0, so later measures reuse them.
        // Single line with parent height 500, heightPart 10 and no icon gives childHeight 400 and
        // heightSpace 50; double line uses the full height, half the width and no margin.
        if (childHeight == 0 && parentHeight > 0) {
            childHeight = isDoubleLine() ? parentHeight : (int) (parentHeight * (1 - 2d / heightPart) - iconWidth);
            childWidth = (int) ((float) GlobalVars.widthSourceBorder / GlobalVars.heightSourceBorder * childHeight);
            heightSpace = (int) (parentHeight / (float) heightPart);
            if (isDoubleLine()) {
                childWidth = childWidth >> 1;
                heightSpace = 0;
            }
            // Cards overlap so that only a third of each card's width, for widthPart 3, shows
            // before the next card.
            widthSpace = childWidth / widthPart;
        }
        maxWidth = parentWidth;
        // Content width is one full card plus one step per further card, e.g. card 300, step 100
        // and 5 items give 700; it is capped at the parent width.
        int width = count > 0 ? childWidth + (count - 1) * widthSpace : 0;
        isMaxWidth = count > 0 && width >= maxWidth;
        setMeasuredDimension(isMaxWidth ? maxWidth : width, parentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @SuppressLint("DrawAllocation")
    @Override
    synchronized protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }

        // Rebuilds the children from scratch but sets the target to the old offset, so the list
        // keeps its scroll position after a data change.
        if (mDataChanged) {
            int oldCurrentX = getmCurrentX();
            initView();
            removeAllViewsInLayout();
            setmNextX(oldCurrentX);
            mDataChanged = false;
        }

        // E.g. 10 items, step 100, card 300 and a 720-wide view give 1200 - 720 = 480.
        setmMaxX((mAdapter.getCount() - 1) * widthSpace + childWidth - getWidth());

        // A running fling or scrollTo animation supplies the target for this frame.
        if (mScroller.computeScrollOffset()) {
            setmNextX(mScroller.getCurrX());
        }

        // Hitting either end stops the animation so it does not keep pushing past the bounds.
        if (getmNextX() <= 0) {
            setmNextX(0);
            mScroller.forceFinished(true);
        }
        if (getmNextX() >= getmMaxX()) {
            setmNextX(getmMaxX());
            mScroller.forceFinished(true);
        }

        // Positive dx moves content right, toward earlier items.
        int dx = getmCurrentX() - getmNextX();
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        setmCurrentX(getmNextX());

        // The Scroller has no callback of its own, so each frame posts another layout until the
        // animation ends.
        if (!mScroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    /**
     * Right edge is filled before left; with no children both edges start at 0.
     */
    private void fillList(final int dx) {
        View edge = getChildAt(getChildCount() - 1);
        int rightEdge = edge != null ? edge.getRight() : 0;
        fillListRight(rightEdge, dx);

        edge = getChildAt(0);
        int leftEdge = edge != null ? edge.getLeft() : 0;
        fillListLeft(leftEdge, dx);
    }

    private void fillListRight(int rightEdge, final int dx) {
        // Subtracting (widthPart - 1) steps from a card's right edge estimates where the next card
        // would start; e.g. right edge 900, step 100 and width 720 give 700 < 720, so one more
        // card is added.
        while (rightEdge + dx - (widthPart - 1) * widthSpace < getWidth() && getmRightViewIndex() < mAdapter.getCount()) {
            View child = mAdapter.getView(getmRightViewIndex(), mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += widthSpace;
            // Guards against a negative bound when children are appended before a layout has set
            // it.
            if (getmMaxX() < 0) {
                setmMaxX(0);
            }
            setmRightViewIndex(getmRightViewIndex() + 1);
        }
    }

    private void fillListLeft(int leftEdge, final int dx) {
        // Prepends earlier items while there is a gap at the left edge, moving the display offset
        // back one step for each.
        while (leftEdge + dx > 0 && getmLeftViewIndex() >= 0) {
            View child = mAdapter.getView(getmLeftViewIndex(), mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= widthSpace;
            setmLeftViewIndex(getmLeftViewIndex() - 1);
            setmDisplayOffset(getmDisplayOffset() - widthSpace);
        }
    }

    /**
     * Expects the adapter to have already dropped the item, so getCount is the new size. If the
     * remaining content fits on screen, the last child is removed and a full rebuild is posted;
     * otherwise trailing children are dropped and the offset pulled back.
     */
    public void deleteItem(int position) {
        int maxPos = mAdapter.getCount();
        int count = getChildCount();
        if (childWidth + (maxPos - 1) * widthSpace < maxWidth) {
            post(new Runnable() {
                @Override
                public void run() {
                    View view = getChildAt(getChildCount() - 1);
                    mRemovedViewQueue.offer(view);
                    removeViewInLayout(view);
                    mDataChanged = true;
                    requestLayout();
                }
            });
        } else {
            while (getmRightViewIndex() > maxPos) {
                View view = getChildAt(count - 1);
                mRemovedViewQueue.offer(view);
                removeViewInLayout(view);
                int right = (int) (view.getX() + view.getWidth());
                if (right > maxWidth) {
                    // When the removed card sticks out past the width, the offset shrinks only by
                    // the part of a step not already hidden, e.g. right 1050, width 1000 and step
                    // 100 give 50; an overhang larger than a step gives 0.
                    int offsetX = right - maxWidth > widthSpace ? 0 : widthSpace - right + maxWidth;
                    setmNextX(getmNextX() - offsetX);
                } else {
                    setmNextX(getmNextX() - widthSpace);
                }
                // Keeping current equal to target means the next layout applies no extra shift for
                // this removal.
                setmCurrentX(getmNextX());
                setmRightViewIndex(getmRightViewIndex() - 1);
            }

            int startIndex = getChildCount();
            // Rebinds the children from the deleted position onward, e.g. 6 children, right index
            // 10 and position 7 give firstIndex 3, so children 3 to 5 show items 7 to 9.
            int firstIndex = startIndex - (getmRightViewIndex() - position);
            for (int i = firstIndex; i < startIndex; i++) {
                View view = getChildAt(i);
                mAdapter.getView(i + position - firstIndex, view, this);
            }
            View view = getChildAt(getChildCount() - 1);
            // A gap left at the right edge is closed by shifting everything right by its width and
            // filling in from the left.
            if (view != null && view.getRight() < getWidth()) {
                int dx = getWidth() - view.getRight();
                removeNonVisibleItems(dx);
                fillList(dx);
                positionItems(dx);
            }
        }
    }

    /**
     * Only an attached item is rebound; e.g. left index 2 and position 5 rebind child 2. Items off
     * screen are left for normal scrolling.
     */
    public void replaceItem(int position) {
        if (position > getmLeftViewIndex() && position < getmRightViewIndex()) {
            View view = getChildAt(position - getmLeftViewIndex() - 1);
            mAdapter.getView(position, view, this);
        }
    }

    /**
     * Without scrolling the row is rebuilt on the next layout; when scrolling, only the attached
     * children are rebound in place and no child is added here.
     */
    public void addItem(int position) {
        if (!isMaxWidth) {
            post(new Runnable() {
                @Override
                public void run() {
                    mDataChanged = true;
                    requestLayout();
                }
            });
        } else if (position > getmLeftViewIndex() && position <= getmRightViewIndex()) {
            for (int i = getmLeftViewIndex() + 1; i < getmRightViewIndex(); i++) {
                View view = getChildAt(i - getmLeftViewIndex() - 1);
                mAdapter.getView(i, view, this);
            }
        }
    }

    /**
     * Appends a child for the next unattached item, then after that layout pass scrolls to the end
     * if the content overflows, or else just repositions.
     */
    public void addItem() {
        final int maxPos = mAdapter.getCount();
        if (getmRightViewIndex() < maxPos) {
            View child = mAdapter.getView(getmRightViewIndex(), mRemovedViewQueue.poll(), this);
            addAndMeasureChild(child, -1);
            setmRightViewIndex(getmRightViewIndex() + 1);
            post(new Runnable() {
                @Override
                public void run() {
                    // Uses the item count captured before posting.
                    int viewWidth = childWidth + (maxPos - 1) * widthSpace;
                    if (viewWidth >= maxWidth) {
                        scrollTo(viewWidth - getWidth());
                    } else {
                        positionItems(0);
                        requestLayout();
                    }
                }
            });
        }
    }

    /**
     * Removes leading children fully off the left after the shift and trailing ones fully off the
     * right, keeping both indices and the display offset in step.
     */
    private void removeNonVisibleItems(final int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            setmDisplayOffset(getmDisplayOffset() + widthSpace);
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            setmLeftViewIndex(getmLeftViewIndex() + 1);
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            mRemovedViewQueue.offer(child);
            removeViewInLayout(child);
            setmRightViewIndex(getmRightViewIndex() - 1);
            child = getChildAt(getChildCount() - 1);
        }
    }

    /**
     * Lays each child at the display offset plus one step per earlier card, all in the vertical
     * band starting at heightSpace.
     */
    private void positionItems(final int dx) {
        if (getChildCount() > 0) {
            setmDisplayOffset(getmDisplayOffset() + dx);
            int left = getmDisplayOffset();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.layout(left, heightSpace, left + childWidth, heightSpace + childHeight);
                // A child's right padding widens the gap after it.
                left += widthSpace + child.getPaddingRight();
            }
        }
    }

    /**
     * Raises the scroll bound if needed so the target is not clamped, then animates there over
     * 1000 ms from the current target.
     */
    synchronized public void scrollTo(final int xPos) {
        setmMaxX(xPos > getmMaxX() ? xPos : getmMaxX());
        mScroller.startScroll(getmNextX(), 0, xPos - getmNextX(), 0, 1000);
        requestLayout();
    }

    /**
     * When isUp is set, a tap raises the tapped card to the top and stretches it to the full band
     * plus both margins; the previous card is lowered first, and tapping it again only lowers it.
     */
    private OnItemClickListener mOnItemClickedDefault = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isUp()) {
                if (mSelectView != null) {
                    mSelectView.layout(mSelectView.getLeft(), heightSpace, mSelectView.getRight(), heightSpace + childHeight);
                    if (mSelectView == view) {
                        mSelectView = null;
                        return;
                    }
                }
                mSelectView = view;
                mSelectView.layout(mSelectView.getLeft(), 0, mSelectView.getRight(), childHeight + 2 * heightSpace);

            }
        }
    };

    /**
     * Tracks per gesture which child was pressed and whether the drag is horizontal.
     */
    private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
        private boolean isFirst = true;
        private boolean isHorizontal = true;
        private int pos = -1;

        @Override
        public boolean onDown(MotionEvent e) {
            isFirst = true;
            isHorizontal = true;
            pos = -1;
            // Searches from the last child down because later cards overlap earlier ones and are
            // hit first.
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View child = getChildAt(i);
                if (isEventWithinView(e, child)) {
                    pos = i;
                    break;
                }
            }
            return PokerListView.this.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return PokerListView.this.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first scroll event of a gesture fixes its direction; vertical drags then never
            // move the list.
            if (isFirst) {
                isHorizontal = Math.abs(distanceX) >= Math.abs(distanceY);
            }
            if (isHorizontal) {
                synchronized (PokerListView.this) {
                    // Scroll distance is positive when the finger moves left, which raises the
                    // offset and reveals later items.
                    setmNextX(getmNextX() + (int) distanceX);
                }
                requestLayout();
            }
            isFirst = false;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (pos >= 0) {
                // Child index plus left index + 1 gives the adapter position; the built-in raise
                // runs before the client listeners.
                mOnItemClickedDefault.onItemClick(PokerListView.this, getChildAt(pos), pos + getmLeftViewIndex() + 1, mAdapter.getItemId(getmLeftViewIndex() + 1 + pos));
                if (mOnItemClicked != null) {
                    mOnItemClicked.onItemClick(PokerListView.this, getChildAt(pos), pos + getmLeftViewIndex() + 1, mAdapter.getItemId(getmLeftViewIndex() + 1 + pos));
                }
                if (mOnItemSelected != null) {
                    mOnItemSelected.onItemSelected(PokerListView.this, getChildAt(pos), pos + getmLeftViewIndex() + 1, mAdapter.getItemId(getmLeftViewIndex() + 1 + pos));
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (pos >= 0 && mOnItemLongClicked != null) {
                mOnItemLongClicked.onItemLongClick(PokerListView.this, getChildAt(pos), pos + getmLeftViewIndex() + 1, mAdapter.getItemId(getmLeftViewIndex() + 1 + pos));
            }
        }

        // Both the child's bounds and the touch point are in screen coordinates, so parent offsets
        // do not matter.
        private boolean isEventWithinView(MotionEvent e, View child) {
            Rect viewRect = new Rect();
            int[] childPosition = new int[2];
            child.getLocationOnScreen(childPosition);
            int left = childPosition[0];
            int right = left + child.getWidth();
            int top = childPosition[1];
            int bottom = top + child.getHeight();
            viewRect.set(left, top, right, bottom);
            return viewRect.contains((int) e.getRawX(), (int) e.getRawY());
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While flagPos is non-negative, the view refuses all touches; otherwise children and the
        // gesture detector both see each event.
        if (getFlagPos() < 0) {
            boolean handled = super.dispatchTouchEvent(ev);
            handled |= mGesture.onTouchEvent(ev);
            return handled;
        } else {
            return false;
        }
    }

    protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        synchronized (this) {
            // Velocity is negated because a leftward fling must raise the offset; the fling is
            // bounded between 0 and the maximum offset.
            mScroller.fling(getmNextX(), 0, (int) -velocityX, 0, 0, getmMaxX(), 0, 0);
        }
        requestLayout();
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    protected boolean onDown(MotionEvent e) {
        // Any touch stops a running fling at its current position.
        mScroller.forceFinished(true);
        return true;
    }

    public boolean isUp() {
        return isUp;
    }

    public void setUp(boolean up) {
        isUp = up;
    }

    public int getmCurrentX() {
        return mCurrentX;
    }

    public void setmCurrentX(int mCurrentX) {
        this.mCurrentX = mCurrentX;
    }

    public int getmNextX() {
        return mNextX;
    }

    public void setmNextX(int mNextX) {
        this.mNextX = mNextX;
    }

    public int getmMaxX() {
        return mMaxX;
    }

    /**
     * Negative values become 0, which happens whenever the content is narrower than the view.
     */
    public void setmMaxX(int mMaxX) {
        this.mMaxX = mMaxX <= 0 ? 0 : mMaxX;
    }

    public int getmDisplayOffset() {
        return mDisplayOffset;
    }

    public void setmDisplayOffset(int mDisplayOffset) {
        this.mDisplayOffset = mDisplayOffset;
    }

    public int getmLeftViewIndex() {
        return mLeftViewIndex;
    }

    public void setmLeftViewIndex(int mLeftViewIndex) {
        this.mLeftViewIndex = mLeftViewIndex;
    }

    public int getmRightViewIndex() {
        return mRightViewIndex;
    }

    public void setmRightViewIndex(int mRightViewIndex) {
        this.mRightViewIndex = mRightViewIndex;
    }

    public int getFlagPos() {
        return flagPos;
    }

    public void setFlagPos(int flagPos) {
        this.flagPos = flagPos;
    }

    public boolean isDoubleLine() {
        return isDoubleLine;
    }

    public void setDoubleLine(boolean doubleLine) {
        isDoubleLine = doubleLine;
    }
}
