/*
 * Scales the ripple view equally on both axes with each animated value and makes it visible, so a
 * ripple that is not yet shown appears on the first frame at scale 0.3.
 */
package com.pelvorix.vbox.main.rate;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

final class RippleScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ImageView view;

    public static ValueAnimator.AnimatorUpdateListener create(ImageView view) {
        return new RippleScaleUpdateListener(view);
    }

    private RippleScaleUpdateListener(ImageView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        view.setScaleX(value);
        view.setScaleY(value);
        view.setVisibility(View.VISIBLE);
    }
}
