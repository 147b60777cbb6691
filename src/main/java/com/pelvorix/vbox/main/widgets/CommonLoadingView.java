/*
 * Draws a 270-degree arc in a 3 dp round-capped stroke and spins it by redrawing with a new start
 * angle on each animation frame. startAnim runs a linear 0 to 360 ValueAnimator once per second
 * without end, storing each value in angle and invalidating; stopAnim cancels it, and detaching
 * from the window calls stopAnim too. Subclasses reuse paint, bounds and angle to draw their own
 * shapes.
 */
package com.pelvorix.vbox.main.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A spinning arc shown while something loads; startAnim and stopAnim turn it on and off.
 */
public class CommonLoadingView extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF bounds = new RectF();
    protected float angle;
    private ValueAnimator animator;

    public CommonLoadingView(Context context) {
        this(context, null);
    }

    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DimensionUtils.dp(3));
        paint.setColor(Color.parseColor("#3bc04f"));
    }

    public void startAnim() {
        // Stopping first keeps a repeated startAnim from leaving an old animator running next to
        // the new one.
        stopAnim();
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With a linear interpolator the angle grows evenly, e.g. 90 after 250 ms, then
                // restarts at 0 on each repeat.
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            // Nulling the field makes a later stopAnim, such as the one on detach, do nothing.
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the oval, so insetting by its width keeps it inside the view; a
        // 100 px view with a 9 px stroke draws in 9 to 91.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 270f, false, paint);
    }
}
