/*
 * Holds one node of the pattern grid: its bounding box, its centre, its index and the ImageView
 * that draws it. setState keeps a numeric state and swaps the view's background to match. equals
 * and hashCode compare the four edges and the view, not state, index or centre. Two nodes are
 * therefore equal when they cover the same box with the same view, whatever their state.
 */
package com.pelvorix.vbox.main.home.unlockscreen.model;

import android.widget.ImageView;

import com.pelvorix.vbox.main.R;

public class GestureNode {

    private int leftX;
    private int rightX;
    private int topY;
    private int bottomY;
    private int centerX;
    private int centerY;

    private ImageView imageView;

    private int state;
    private int index;

    public GestureNode(int leftX, int rightX, int topY, int bottomY, ImageView imageView, int index) {
        this.leftX = leftX;
        this.rightX = rightX;
        this.topY = topY;
        this.bottomY = bottomY;
        this.imageView = imageView;
        // Centres use integer division and drop any remainder; for example, left 0 and right 101
        // give centerX 50.
        this.centerX = (leftX + rightX) / 2;
        this.centerY = (topY + bottomY) / 2;
        this.index = index;
    }

    public int getLeftX() {
        return leftX;
    }

    public int getRightX() {
        return rightX;
    }

    public int getTopY() {
        return topY;
    }

    public int getBottomY() {
        return bottomY;
    }

    public int getCenterX() {
        return centerX;
    }

    public int getCenterY() {
        return centerY;
    }

    public int getState() {
        return state;
    }

    // 0 = normal, 1 = pressed, 2 = wrong
    public void setState(int state) {
        this.state = state;

        // A value other than 0, 1 or 2 is still stored, but the background stays as it was.
        switch (state) {
            case 0:
                imageView.setBackgroundResource(R.drawable.gesture_node_normal);
                break;
            case 1:
                imageView.setBackgroundResource(R.drawable.gesture_node_pressed);
                break;
            case 2:
                imageView.setBackgroundResource(R.drawable.gesture_node_wrong);
                break;
            default:
                break;
        }
    }

    public int getIndex() {
        return index;
    }

    /**
     * Uses the same five fields as equals, so equal nodes hash alike. state is excluded, so
     * calling setState never changes a node's hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + bottomY;
        result = prime * result
                + ((imageView == null) ? 0 : imageView.hashCode());
        result = prime * result + leftX;
        result = prime * result + rightX;
        result = prime * result + topY;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GestureNode other = (GestureNode) obj;
        if (bottomY != other.bottomY)
            return false;
        if (imageView == null) {
            if (other.imageView != null)
                return false;
        } else if (!imageView.equals(other.imageView))
            return false;
        if (leftX != other.leftX)
            return false;
        if (rightX != other.rightX)
            return false;
        if (topY != other.topY)
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Prints only the four edges, not centre, state or index.
        return "Point [leftX=" + leftX + ", rightX=" + rightX + ", topY="
                + topY + ", bottomY=" + bottomY + "]";
    }

}
