/*
 * Applies each animated float as the ripple view's alpha; in the fragment it runs from 0.5 up to 1
 * and then down to 0, so the ripple flashes and fades.
 */
package com.pelvorix.vbox.main.rate;

import android.animation.ValueAnimator;
import android.widget.ImageView;

final class RippleAlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ImageView view;


    public static ValueAnimator.AnimatorUpdateListener create(ImageView view) {
        return new RippleAlphaUpdateListener(view);
    }

    private RippleAlphaUpdateListener(ImageView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.setAlpha((Float) animation.getAnimatedValue());
    }
}
