/*
 * Lets the user position an image under a fixed, centred crop frame and export what lies inside
 * it. setBitmap stores the image and type and calls initSize, which waits until the view is
 * measured, then fits the image around the frame by writing mMatrix. onDraw paints the image
 * through mMatrix and overlays a mask that covers everything outside a centred circle, square or
 * custom rectangle, plus a white outline. TouchListener drags and pinch-zooms by rewriting
 * mMatrix, and rotateCenter turns it. saveBitmap maps the frame region onto a fixed-size output
 * bitmap.
 */
package com.lanlenia.pokermemory.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.utils.DensityUtil;
import com.lanlenia.pokermemory.utils.ImageUtil;

import java.io.File;

public class ClippingView extends View {

    /**
     * 裁剪类型
     */
    public static final int TYPE_CIRCLE = 0;
    /**
     * TYPE_RECT draws a square of half side mMaskRadius. TYPE_CUSTOM draws a rectangle of half
     * sizes mMaskWidth and mMaskHeight, whose proportions follow GlobalVars' content width and
     * height.
     */
    public static final int TYPE_RECT = 1;
    public static final int TYPE_CUSTOM = 2;
    /**
     * 保存图片的大小
     */
    public static final int SAVE_SIZE = 512;
    /**
     * 裁剪的类型
     */
    private int clipType = TYPE_CIRCLE;
    /**
     * 遮罩层相差容器距离
     */
    private int mDistance = 0;
    /**
     * 容器整宽和整高
     */
    private int mContainerWidth, mContainerHeight;
    /**
     * 原图的宽和高
     */
    private int mDrawableWidth, mDrawableHeight;
    /**
     * 缩放比例
     */
    private float mScale = 1f;
    /**
     * 原图的位置
     */
    private int mStartX = 0, mStartY = 0;
    /**
     * 圆形或者矩形半径
     */
    private int mMaskRadius;
    /**
     * 遮罩边框的线宽
     */
    private int mMaskRadiusRing;
    /**
     * 自定义的图片遮罩宽和高
     */
    private int mMaskWidth, mMaskHeight;
    /**
     * 待裁剪的图片
     */
    private Bitmap mBitmap;
    /**
     * 遮罩层图片
     */
    private Bitmap mMaskTarget, mMaskBm;

    /**
     * Maps bitmap pixels to view pixels. initSize builds it; touch, rotation and saveBitmap all
     * start from it; and onDraw draws with it.
     */
    private Matrix mMatrix = new Matrix();

    public ClippingView(Context context) {
        super(context);
        init();
    }

    public ClippingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClippingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Keeps the measured spec sizes as the container size. The mask and initSize use them, and
     * initSize retries until the width is positive.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mContainerWidth = MeasureSpec.getSize(widthMeasureSpec);
        mContainerHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a bitmap nothing is drawn, not even the mask.
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mMatrix, null);
            onDrawMask(canvas);
        }
    }

    /**
     * Renders the mask into the off-screen mMaskTarget, copies that onto the view, then strokes
     * the frame outline directly on the view canvas.
     */
    private void onDrawMask(Canvas canvas) {

        // 创建遮罩层
        if (mMaskTarget == null) {
            // The layer and the decoded rect drawable are made once, at the first draw, at the
            // container size known then, and are reused afterwards.
            mMaskTarget = Bitmap.createBitmap(mContainerWidth, mContainerHeight, Bitmap.Config.ARGB_8888);
            mMaskBm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.rect);
            mMaskRadiusRing = DensityUtil.dip2px(getContext(), 2f);

        }
        // 创建遮罩画布
        Canvas maskCanvas = new Canvas(mMaskTarget);
        // The reused mask starts clear, as on the first draw.
        mMaskTarget.eraseColor(Color.TRANSPARENT);

        // 绘制遮罩
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The frame shape is first drawn opaque with the paint's default colour, so the next step
        // can cut around it.
        switch (clipType) {
            case TYPE_CIRCLE:
                maskCanvas.drawCircle(mContainerWidth / 2, mContainerHeight / 2, mMaskRadius, paint);
                break;
            case TYPE_RECT:
                maskCanvas.drawRect(mContainerWidth / 2 - mMaskRadius, mContainerHeight / 2 - mMaskRadius,
                        mContainerWidth / 2 + mMaskRadius, mContainerHeight / 2 + mMaskRadius, paint);
                break;
            case TYPE_CUSTOM:
                maskCanvas.drawRect(mContainerWidth / 2 - mMaskWidth, mContainerHeight / 2 - mMaskHeight,
                        mContainerWidth / 2 + mMaskWidth, mContainerHeight / 2 + mMaskHeight, paint);
                break;
        }
        // SRC_OUT keeps the source only where the destination is empty. The stretched rect
        // drawable therefore shows outside the frame, while the inside stays transparent and
        // leaves the image visible.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        Matrix matrix = new Matrix();
        // Stretches the drawable to cover the whole container, independently on each axis.
        matrix.postScale((float) mContainerWidth / mMaskBm.getWidth(),
                (float) mContainerHeight / mMaskBm.getHeight());
        maskCanvas.drawBitmap(mMaskBm, matrix, paint);
        canvas.drawBitmap(mMaskTarget, 0, 0, null);

        // 绘制遮罩边框
        Paint circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setStrokeWidth(mMaskRadiusRing);
        // The outline repeats the shape drawn above, mMaskRadiusRing pixels wide.
        switch (clipType) {
            case TYPE_CIRCLE:
                canvas.drawCircle(mContainerWidth / 2, mContainerHeight / 2, mMaskRadius, circlePaint);

                break;
            case TYPE_RECT:
                canvas.drawRect(mContainerWidth / 2 - mMaskRadius,
                        mContainerHeight / 2 - mMaskRadius,
                        mContainerWidth / 2 + mMaskRadius,
                        mContainerHeight / 2 + mMaskRadius, circlePaint);
                break;
            case TYPE_CUSTOM:
                canvas.drawRect(mContainerWidth / 2 - mMaskWidth,
                        mContainerHeight / 2 - mMaskHeight,
                        mContainerWidth / 2 + mMaskWidth,
                        mContainerHeight / 2 + mMaskHeight, circlePaint);
                break;
        }

    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Replaces the image and crop type. initSize then recomputes the frame size and fitting scale,
     * which discards any earlier drag, zoom or rotation once it runs.
     */
    public void setBitmap(Bitmap bitmap, int type) {
        this.clipType = type;
        mBitmap = bitmap;
        initSize();
    }

    /**
     * The frame radius is a quarter of the container width. The scale makes the limiting image
     * side span the frame plus mDistance on each side. E.g. width 1080 gives radius 270; with
     * mDistance 60 and a 2000x3000 image, the scale is 2*(270+60)/2000 = 0.33, so the image is 660
     * px wide and mStartX = (1080-660)/2 = 210.
     */
    private void initSize() {
        if (mBitmap == null) {
            return;
        }
        if (mContainerWidth <= 0) {
            // 尚未测量，稍后重试
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    initSize();
                }
            });
            return;
        } else {
            mDistance = DensityUtil.dip2px(getContext(), 20f);
            mMaskRadius = (int) (mContainerWidth * 0.25);

            mDrawableWidth = mBitmap.getWidth();
            mDrawableHeight = mBitmap.getHeight();

            if (clipType == TYPE_CUSTOM) {
                mMaskWidth = (int) (mContainerWidth * 0.35);
                // Each half of the custom frame is 0.35 of the container width, and its half
                // height keeps the ratio heightSourceContent/widthSourceContent.
                mMaskHeight = (int) (GlobalVars.heightSourceContent * ((double) mMaskWidth / (double) GlobalVars.widthSourceContent));
                // Compares how many frame widths against frame heights the image holds, and fits
                // the axis with the smaller ratio. The other axis then also spans at least the
                // frame height or width, plus margin.
                if (((double) mDrawableWidth / (double) mMaskWidth < (double) mDrawableHeight / (double) mMaskHeight)) {
                    mScale = (2f * (mMaskWidth + mDistance)) / mDrawableWidth;
                } else {
                    mScale = (2f * (mMaskHeight + mDistance)) / mDrawableHeight;
                }
            } else {
                // Fitting the shorter image side to the frame plus margin makes the longer side
                // cover the square frame as well.
                if (mDrawableWidth < mDrawableHeight) {
                    mScale = (2f * (mMaskRadius + mDistance)) / mDrawableWidth;
                } else {
                    mScale = (2f * (mMaskRadius + mDistance)) / mDrawableHeight;
                }
            }

            // The offsets centre the scaled image in the container; the int cast happens before
            // halving.
            mStartX = (int) (mContainerWidth - mDrawableWidth * mScale) / 2;
            mStartY = (int) (mContainerHeight - mDrawableHeight * mScale) / 2;

            // Scale first, then translate, so the offsets are in screen pixels. mMatrix starts
            // afresh, so an earlier image's scale and offset do not carry over.
            mMatrix.reset();
            mMatrix.postScale(mScale, mScale);
            mMatrix.postTranslate(mStartX, mStartY);

            // postInvalidate also works off the UI thread, and schedules onDraw with the new
            // matrix.
            postInvalidate();
        }
    }

    private void init() {
        initListens();
    }

    private void initListens() {
        this.setOnTouchListener(new TouchListener());
    }

    /**
     * 保存自由形状裁剪图片
     *
     * @return 裁剪后的图片
     */
    public Bitmap saveBitmap() {
        // 生成裁剪到的图片
        Bitmap outputBitmap;
        float scale;
        // Custom output takes GlobalVars' content size. Circle and square output is a SAVE_SIZE
        // square, and the circle is not cut out of its corners.
        if (clipType == TYPE_CUSTOM)
            outputBitmap = Bitmap.createBitmap(GlobalVars.widthSourceContent, GlobalVars.heightSourceContent, Bitmap.Config.ARGB_8888);
        else
            outputBitmap = Bitmap.createBitmap(SAVE_SIZE, SAVE_SIZE, Bitmap.Config.ARGB_8888);
        Canvas outputCanvas = new Canvas(outputBitmap);
        //去除容器的偏差
        Matrix defMatrix = new Matrix(mMatrix);
        // Shifting by the half extent minus the container centre moves the frame's top-left corner
        // to the origin; the scale then maps the frame's full width onto the output width. E.g.
        // radius 270 on a 1080x1920 view shifts by (-270, -690), and a scale of 512/270/2 ≈ 0.948
        // turns 540 frame pixels into 512.
        if (clipType == TYPE_CUSTOM) {
            scale = (float) GlobalVars.widthSourceContent / (float) mMaskWidth / 2f;
            // Only the width sets the custom scale. The height fits because mMaskHeight was
            // derived from the same content ratio, up to int truncation.
            defMatrix.postTranslate(mMaskWidth - mContainerWidth / 2, mMaskHeight - mContainerHeight / 2);
        } else {
            scale = SAVE_SIZE / (float) mMaskRadius / 2f;
            defMatrix.postTranslate(mMaskRadius - mContainerWidth / 2, mMaskRadius - mContainerHeight / 2);
        }
        defMatrix.postScale(scale, scale);
        outputCanvas.drawBitmap(mBitmap, defMatrix, null);

        return outputBitmap;
    }

    /**
     * Writes the cropped bitmap through ImageUtil.scaleImageFile, passing 100, and returns that
     * call's result.
     */
    public boolean saveFile(String path) {
        Bitmap outBitmap = saveBitmap();
        return ImageUtil.scaleImageFile(outBitmap, new File(path), 100);
    }

    /**
     * Rotates about the container centre, which is also the frame centre, adding to the current
     * matrix; a later initSize resets it.
     */
    public void rotateCenter(float degrees) {
        mMatrix.postRotate(degrees, mContainerWidth / 2, mContainerHeight / 2);
        this.postInvalidate();
    }

    /**
     * Each gesture starts from a snapshot of mMatrix taken when a finger goes down. Every move
     * rewrites mMatrix from that snapshot, so changes do not pile up across move events.
     */
    private final class TouchListener implements OnTouchListener {
        /**
         * 记录是拖拉照片模式还是放大缩小照片模式
         */
        private int mode = 0;// 初始状态
        /**
         * 拖拉照片模式
         */
        private static final int MODE_DRAG = 1;
        /**
         * 放大缩小照片模式
         */
        private static final int MODE_ZOOM = 2;
        /**
         * 用于记录开始时候的坐标位置
         */
        private PointF startPoint = new PointF();
        /**
         * 用于记录手指缩放时两个手指之间的距离
         */
        private float startDis;
        /**
         * 用于记录拖拉图片中的一个中心位置
         */
        private PointF midPoint;
        /**
         * 用于记录当前的缩放矩阵
         */
        private Matrix currentMatrix = new Matrix();

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            /** 通过与运算保留最后八位 MotionEvent.ACTION_MASK = 255 */
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // The first finger starts a drag; the snapshot and start point anchor every later
                // move until the fingers change.
                case MotionEvent.ACTION_DOWN:
                    // 设置拖拉模式
                    mode = MODE_DRAG;
                    // 记录当前的缩放
                    currentMatrix.set(mMatrix);
                    // 记录开始坐标
                    startPoint.set(event.getX(), event.getY());
                    break;
                // If the fingers are 10 px or closer, zoom does not start.
                case MotionEvent.ACTION_POINTER_DOWN:
                    // 计算两个手指之间的距离
                    startDis = this.distance(event);
                    // 保证拉伸的是两个手指间并且手指间距大于10
                    if (startDis > 10f) {
                        // 设置缩放模式
                        mode = MODE_ZOOM;
                        // The zoom pivot is fixed at the midpoint of the two fingers when the
                        // second one lands.
                        midPoint = this.mid(event);
                        // 记录当前的缩放
                        currentMatrix.set(mMatrix);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Mode 0, set after any finger lifts, ignores moves until a new first-finger
                    // down, so lifting one of two fingers does not turn into a drag.
                    if (mode == MODE_DRAG) {
                        // 如果图片拖拉模式
                        float dx = event.getX() - startPoint.x; // 得到在x轴的移动距离
                        float dy = event.getY() - startPoint.y; // 得到在y轴的移动距离
                        this.dealMove(dx, dy);
                    } else if (mode == MODE_ZOOM) {
                        // 放大缩小模式
                        float endDis = distance(event); // 结束距离
                        this.dealZoom(endDis);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mode = 0;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mode = 0;
                    break;
            }
            // 刷新图片
            postInvalidate();
            // Returning true consumes the stream, so later move and up events keep arriving.
            return true;
        }

        /**
         * 计算两个触点间的距离
         *
         * @param event
         * @return
         */
        private float distance(MotionEvent event) {
            // Reads pointer indices 0 and 1; it is only reached while two fingers are down.
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * 计算两个触点的中点
         *
         * @param event
         * @return 中点Point
         */
        private PointF mid(MotionEvent event) {
            float midX = (event.getX(1) + event.getX(0)) / 2;
            float midY = (event.getY(1) + event.getY(0)) / 2;
            return new PointF(midX, midY);
        }

        /**
         * 处理拖拉事件
         *
         * @param dx
         * @param dy
         */
        private void dealMove(float dx, float dy) {
            // 在没有移动之前的位置上进行移动
            mMatrix.set(currentMatrix);
            mMatrix.postTranslate(dx, dy);
        }

        /**
         * 处理缩放
         *
         * @param endDis
         */
        private void dealZoom(float endDis) {
            if (endDis > 10f) { // 尺寸缩放
                // The factor is relative to the gesture start, e.g. fingers going from 200 to 300
                // px apart scale the snapshot by 1.5 about midPoint. It also overwrites the view's
                // mScale, and a spread of 10 px or less keeps the last zoom.
                mScale = endDis / startDis;
                mMatrix.set(currentMatrix);
                mMatrix.postScale(mScale, mScale, midPoint.x, midPoint.y);
            }
        }
    }
}
