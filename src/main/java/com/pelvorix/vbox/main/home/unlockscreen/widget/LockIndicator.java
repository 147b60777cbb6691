/*
 * Draws nine circles in a 3 x 3 grid from the digits in the path string. A node is filled if its
 * digit appears anywhere in the path, and outlined otherwise. The order and repetition of digits
 * don't change the drawing.
 */
package com.pelvorix.vbox.main.home.unlockscreen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small 3 x 3 preview of a pattern: the nodes named in the path (digits 1..9) are filled.
 */
public class LockIndicator extends View {

    private static final int COLOR_SELECTED = 0xFFF98F12;
    private static final int COLOR_NORMAL = 0xFFBBBBBB;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null, because setPath turns null into an empty string. Empty draws all nine nodes as
     * outlines.
     */
    private String path = "";

    public LockIndicator(Context context) {
        this(context, null);
    }

    public LockIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LockIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 36 dp on each side. resolveSize lets an exact or smaller parent constraint take
        // priority.
        int defaultSize = (int) (36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Cells use the shorter side, so the grid stays square and sits at the top-left of a
        // non-square view. In a 108-pixel view the cell is 36 and the radius is 10.8.
        float cell = Math.min(getWidth(), getHeight()) / 3f;
        float radius = cell * 0.3f;
        for (int i = 0; i < 9; i++) {
            // Node i has column i % 3 and row i / 3. For i = 4 the centre in a 108-pixel view is
            // (54, 54).
            float cx = (i % 3 + 0.5f) * cell;
            float cy = (i / 3 + 0.5f) * cell;
            // Node i matches digit '1' + i, so the digits 1..9 map to nodes 0..8 row by row. Any
            // other character in the path has no effect.
            if (path.indexOf((char) ('1' + i)) >= 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(COLOR_SELECTED);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(COLOR_NORMAL);
            }
            canvas.drawCircle(cx, cy, radius, paint);
        }
    }
}
