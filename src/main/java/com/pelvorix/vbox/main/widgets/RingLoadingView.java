package com.pelvorix.vbox.main.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A faint full ring with a short arc running round it, drawn around the icon of the app being
 * launched.
 */
public class RingLoadingView extends CommonLoadingView {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RingLoadingView(Context context) {
        this(context, null);
    }

    public RingLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(paint.getStrokeWidth());
        ringPaint.setColor(Color.parseColor("#223bc04f"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0f, 360f, false, ringPaint);
        canvas.drawArc(bounds, angle, 90f, false, paint);
    }
}
