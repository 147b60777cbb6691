/*
 * Gives each grid cell left and right offsets that add up to the same total in every column, so
 * that every gap between two cells comes to the divider size. Every row after the first also gets
 * the divider as its top offset.
 */
package com.pelvorix.vbox.main.home.adapters.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid with spanCount columns, the size given by a dimension
 * resource.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private final int divider;
    private final int spanCount;

    public GridDividerDecoration(Context context, int dividerRes, int spanCount) {
        this.divider = context.getResources().getDimensionPixelSize(dividerRes);
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position gets no offsets.
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        // The column's share is split between its left and right sides. For example, with
        // spanCount 3 and divider 12, columns 0, 1 and 2 get left/right of 0/8, 4/4 and 8/0. Each
        // inner gap is then 8+4 or 4+8, which is 12.
        int column = position % spanCount;
        outRect.left = column * divider / spanCount;
        outRect.right = divider - (column + 1) * divider / spanCount;
        // The first row gets no top offset, so no space appears above the grid.
        if (position >= spanCount) {
            outRect.top = divider;
        }
    }
}
