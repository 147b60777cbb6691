/*
 * Builds nine ImageView children and a GestureNode for each, laid out as a square grid as wide as
 * the screen. All nine nodes go into one list that the GestureDrawline also receives, so touches
 * on the line view change the states of these nodes. Layout ignores the parent's constraints and
 * always uses three blocks per side.
 */
package com.pelvorix.vbox.main.home.unlockscreen.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvorix.vbox.main.home.unlockscreen.model.GestureNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of gesture nodes, one block wide per third of the screen, with a GestureDrawline
 * over it that takes the touches. Node indices run 1..9 row by row.
 */
public class GestureContentView extends ViewGroup {

    private final int blockWidth;
    private final List<GestureNode> nodes = new ArrayList<>();
    private final GestureDrawline drawline;

    public GestureContentView(Context context, boolean isVerify, String password,
                              GestureDrawline.PatternListener listener) {
        super(context);
        // A block is a third of the screen width. For example, a width of 1080 gives blocks of 360
        // and a padding of 90.
        blockWidth = context.getResources().getDisplayMetrics().widthPixels / 3;
        int padding = blockWidth / 4;
        // Children are added in the same order as the nodes. onMeasure and onLayout depend on
        // this, because they pair getChildAt(i) with nodes.get(i).
        for (int i = 0; i < 9; i++) {
            ImageView imageView = new ImageView(context);
            addView(imageView);
            int row = i / 3;
            int column = i % 3;
            // Each node's bounds are its block shrunk by the padding on every side, so touches in
            // the padding select nothing. With a block of 360, i = 4 (row 1, column 1) gives left
            // 450, right 630, top 450, bottom 630, and index 5.
            GestureNode node = new GestureNode(column * blockWidth + padding,
                    (column + 1) * blockWidth - padding,
                    row * blockWidth + padding,
                    (row + 1) * blockWidth - padding,
                    imageView, i + 1);
            node.setState(0);
            nodes.add(node);
        }
        drawline = new GestureDrawline(context, nodes, isVerify, password, listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reports blockWidth * 3 for both sides whatever the measure specs say. Each child is
        // measured exactly to its node's padded bounds.
        int size = blockWidth * 3;
        setMeasuredDimension(size, size);
        for (int i = 0; i < nodes.size(); i++) {
            GestureNode node = nodes.get(i);
            getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(node.getRightX() - node.getLeftX(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(node.getBottomY() - node.getTopY(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < nodes.size(); i++) {
            GestureNode node = nodes.get(i);
            getChildAt(i).layout(node.getLeftX(), node.getTopY(), node.getRightX(), node.getBottomY());
        }
    }

    /**
     * Adds the grid and, on top of it, the line view to the given parent.
     */
    public void setParentView(ViewGroup parent) {
        int size = blockWidth * 3;
        // The line view is added after the grid, so it draws over the grid and receives touches
        // first. Both views get the same square size, so they share one coordinate space.
        parent.addView(this, size, size);
        parent.addView(drawline, size, size);
    }

    public void clearDrawlineState(long delayTime) {
        drawline.clearDrawlineState(delayTime);
    }
}
