/*
 * Shows an image through a Matrix that pinch gestures scale and single-finger moves translate,
 * each change applied on top of the ones before. Every event goes to the ScaleGestureDetector
 * first. moved then records whether the gesture zoomed or dragged, and an ACTION_UP with neither
 * counts as a tap.
 */
package com.lanlenia.pokermemory.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that two fingers zoom and one finger drags. A tap without a move closes the activity
 * it is given.
 */
public class ZoomImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private Activity activity;
    private float downX, downY, lastX, lastY;
    private boolean moved;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes the view draw the image with the matrix set below instead of
        // fitting it itself.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scaling about the fingers' focus point keeps the spot between them in place.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                moved = true;
                return true;
            }
        });
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts out as a possible tap.
                moved = false;
                lastX = downX = event.getX();
                lastY = downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1
                        && (moved || Math.abs(event.getX() - downX) + Math.abs(event.getY() - downY) > 8)) {
                    // Translation uses the step since the last applied move, not the distance from
                    // the press.
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                    moved = true;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Without setActivity a tap does nothing.
                if (!moved && activity != null) {
                    activity.finish();
                }
                break;
        }
        return true;
    }
}
