/*
 * Moves the dialog's hand image along a measured path as a 0-to-1 animator runs, and fades it in
 * at the same rate.
 */
package com.pelvorix.vbox.main.rate;

import android.animation.ValueAnimator;
import android.graphics.PathMeasure;

final class HandPathUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final RateDialogFragment dialog;
    private final PathMeasure measure;
    private final float[] positions;

    public static ValueAnimator.AnimatorUpdateListener create(RateDialogFragment dialog, PathMeasure measure, float[] positions) {
        return new HandPathUpdateListener(dialog, measure, positions);
    }

    private HandPathUpdateListener(RateDialogFragment dialog, PathMeasure measure, float[] positions) {
        this.dialog = dialog;
        this.measure = measure;
        this.positions = positions;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        // The fraction times the path length gives a distance along the path, and getPosTan writes
        // that point's x and y into the shared array. For example, 0.5 on a 200 px path gives the
        // point 100 px along.
        measure.getPosTan(measure.getLength() * value, positions, null);
        dialog.handView.setX(positions[0]);
        dialog.handView.setY(positions[1]);
        dialog.handView.setAlpha(value);
    }


}
