/*
 * Turns touches into a pattern string. ACTION_DOWN starts a fresh pattern, moves add each node the
 * finger reaches, and release or cancel ends it. In input mode the string goes to the listener. In
 * verify mode it is compared with the password, and a mismatch stays drawn in the wrong colour
 * until clearDrawlineState clears it. The node states set here are shared with the
 * GestureContentView that owns the nodes.
 */
package com.pelvorix.vbox.main.home.unlockscreen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.pelvorix.vbox.main.home.unlockscreen.model.GestureNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the touches over a GestureContentView: each node the finger enters joins the pattern
 * (its index as one digit) and a line joins the nodes. On release the pattern goes to
 * onPatternInput, or in verify mode is compared with the password.
 */
public class GestureDrawline extends View {

    /**
     * In input mode only onPatternInput is called. In verify mode only one of the other two is
     * called. No callback is made when the finger selects no node.
     */
    public interface PatternListener {
        void onPatternInput(String pattern);

        void onPatternMatched();

        void onPatternMismatched();
    }

    private static final int COLOR_NORMAL = 0xFFF98F12;
    private static final int COLOR_WRONG = 0xFFC70C1E;

    private final List<GestureNode> nodes;
    /**
     * Holds the nodes in the order the finger reached them. onDraw joins them in this order.
     */
    private final List<GestureNode> selectedNodes = new ArrayList<>();
    /**
     * Holds one digit per selected node, in the same order as selectedNodes. A finger going across
     * the top row and down to the centre gives "1235".
     */
    private final StringBuilder pattern = new StringBuilder();
    private final boolean isVerify;
    private final String password;
    private final PatternListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Posts the delayed clear on the main thread, where touch handling and drawing also run.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private float currentX;
    private float currentY;
    private boolean drawing = false;
    /**
     * Set to false while a delayed clear is pending. In that time the drawn pattern, often the
     * wrong one, stays on screen and touches are ignored.
     */
    private boolean inputEnabled = true;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearState();
        }
    };

    public GestureDrawline(Context context, List<GestureNode> nodes, boolean isVerify, String password,
                           PatternListener listener) {
        super(context);
        this.nodes = nodes;
        this.isVerify = isVerify;
        this.password = password;
        this.listener = listener;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        paint.setColor(COLOR_NORMAL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is still consumed, so the disabled view keeps taking the gesture instead of
        // passing it on.
        if (!inputEnabled) {
            return true;
        }
        currentX = event.getX();
        currentY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch wipes any previous pattern, including a wrong one that is still
                // shown.
                clearState();
                drawing = true;
                selectNodeAt(currentX, currentY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    selectNodeAt(currentX, currentY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The drawing check makes an UP or CANCEL without an earlier DOWN do nothing.
                if (drawing) {
                    drawing = false;
                    finishPattern();
                }
                break;
            default:
                break;
        }
        invalidate();
        // Returning true for every event is what keeps the MOVE and UP events coming after DOWN.
        return true;
    }

    /**
     * Only the first node whose bounds contain the point counts. A node already in the pattern is
     * ignored, so each digit appears at most once.
     */
    private void selectNodeAt(float x, float y) {
        for (GestureNode node : nodes) {
            if (x >= node.getLeftX() && x <= node.getRightX() && y >= node.getTopY() && y <= node.getBottomY()) {
                if (!selectedNodes.contains(node)) {
                    node.setState(1);
                    selectedNodes.add(node);
                    pattern.append(node.getIndex());
                }
                return;
            }
        }
    }

    private void finishPattern() {
        // A touch that never entered a node ends without any callback.
        if (selectedNodes.isEmpty()) {
            return;
        }
        String input = pattern.toString();
        if (!isVerify) {
            listener.onPatternInput(input);
        } else if (input.equals(password)) {
            listener.onPatternMatched();
        } else {
            // Marks the selected nodes with state 2 and switches the line colour. Both stay until
            // clearState runs.
            for (GestureNode node : selectedNodes) {
                node.setState(2);
            }
            paint.setColor(COLOR_WRONG);
            listener.onPatternMismatched();
        }
    }

    /**
     * Clears the drawn pattern now, or after delayTime ms; until then no new input is taken.
     */
    public void clearDrawlineState(long delayTime) {
        // Any pending clear is dropped first, so an earlier delay can't cut short the new one.
        handler.removeCallbacks(clearRunnable);
        if (delayTime > 0) {
            inputEnabled = false;
            handler.postDelayed(clearRunnable, delayTime);
        } else {
            clearState();
        }
    }

    /**
     * Puts every selected node back to state 0 and empties the pattern. It also turns input back
     * on and restores the normal colour.
     */
    private void clearState() {
        for (GestureNode node : selectedNodes) {
            node.setState(0);
        }
        selectedNodes.clear();
        pattern.setLength(0);
        drawing = false;
        inputEnabled = true;
        paint.setColor(COLOR_NORMAL);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws one segment between each pair of consecutive selected nodes, from centre to
        // centre.
        for (int i = 1; i < selectedNodes.size(); i++) {
            GestureNode from = selectedNodes.get(i - 1);
            GestureNode to = selectedNodes.get(i);
            canvas.drawLine(from.getCenterX(), from.getCenterY(), to.getCenterX(), to.getCenterY(), paint);
        }
        // While the finger is down, a further line runs from the last selected node to the current
        // touch point.
        if (drawing && !selectedNodes.isEmpty()) {
            GestureNode last = selectedNodes.get(selectedNodes.size() - 1);
            canvas.drawLine(last.getCenterX(), last.getCenterY(), currentX, currentY, paint);
        }
    }
}
