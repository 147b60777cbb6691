/*
 * Applies each animated value as equal x and y scale on a star, which produces the 1 to 1.3 to 1
 * bounce the fragment runs after a star appears.
 */
package com.pelvorix.vbox.main.rate;

import android.animation.ValueAnimator;
import android.widget.ImageView;

final class StarScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final ImageView view;


    public static ValueAnimator.AnimatorUpdateListener create(ImageView view) {
        return new StarScaleUpdateListener(view);
    }

    private StarScaleUpdateListener(ImageView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        view.setScaleX(value);
        view.setScaleY(value);
    }
}
