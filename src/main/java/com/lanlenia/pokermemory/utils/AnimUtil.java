/*
 * Static helpers that run one-shot view animations and report completion through an InterfaceObj
 * callback, which each method calls only when it is non-null. The flying effect uses property
 * animators that change the real x, y, alpha and scale of a view. The shake and zoom effects use
 * view animations that only change how the view is drawn.
 */
package com.lanlenia.pokermemory.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.lanlenia.pokermemory.i.InterfaceObj;

public class AnimUtil {
    /**
     * 飞入效果
     */
    public static void showParabolaEffect(final View view, final View from, View to, final InterfaceObj callback) {
        // Nothing happens unless all three views are given. The view is placed on from's spot,
        // then flies to to's position, ending at 60% opacity and 70% scale.
        if ((view != null) && (from != null) && (to != null)) {
            view.setVisibility(View.VISIBLE);
            from.setVisibility(View.INVISIBLE);
            view.setX(from.getX());
            view.setY(from.getY());
            ObjectAnimator posX = ObjectAnimator.ofFloat(view, "x", to.getX());
            ObjectAnimator posY = ObjectAnimator.ofFloat(view, "y", to.getY());
            ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.6f);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.7f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.7f);

            // With tension 0 the anticipate curve is t cubed, so y moves slowly early and fast
            // late while x keeps the default ease, which bends the path into an arc.
            posY.setInterpolator(new AnticipateInterpolator(0f));
            AnimatorSet fallingSet = new AnimatorSet();
            fallingSet.setDuration(1200);
            fallingSet.playTogether(posX, posY, alpha, scaleX, scaleY);
            fallingSet.start();
            fallingSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Both views are hidden only when a callback exists; with none, view stays
                    // visible at the destination and from stays invisible.
                    if (callback != null) {
                        callback.onComplete(null);
                        view.setVisibility(View.GONE);
                        from.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * 抖动效果
     */
    public static void showWaggleEffect(View view, final InterfaceObj callback) {
        // Shifts the drawing 5 pixels left and back; with 3 repeats in reverse mode it plays 4
        // passes of 100 ms and ends at the start position after 400 ms.
        TranslateAnimation translate = new TranslateAnimation(0, -5, 0, 0);
        translate.setInterpolator(new OvershootInterpolator());
        translate.setDuration(100);
        translate.setRepeatCount(3);
        translate.setRepeatMode(Animation.REVERSE);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null)
                    callback.onComplete(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(translate);
    }

    /**
     * 放大效果
     */
    public static void showZoomEffect(View view, final InterfaceObj callback) {
        ScaleAnimation scale = new ScaleAnimation(
                1.2f, 1.0f, 1.2f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scale.setDuration(50);
        // Tension 3 first pushes the other way: at mid-run the factor is -0.25, so the scale
        // briefly reaches 1.25 before settling at 1.0 after 50 ms.
        scale.setInterpolator(new AnticipateInterpolator(3.0f));
        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null)
                    callback.onComplete(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(scale);
    }

}
