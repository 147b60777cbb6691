package com.pelvorix.vbox.main.util;

import android.view.animation.Animation;

/**
 * Animation.AnimationListener with empty methods, so a caller overrides only the ones it needs.
 */
public abstract class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
