/*
 * Shows a clear icon as the right compound drawable only while the field has text, and empties the
 * field when a touch ends on that icon. The constructor takes the icon from the layout's right
 * drawable or a platform default and hides it. The field then listens to its own text changes and
 * focus changes to show or hide the icon again.
 */
package com.pelvorix.vbox.main.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import com.pelvorix.vbox.main.R;

/**
 * An edit field with a clear icon at its end while it holds text; a tap on the icon empties it.
 */
public class ClearEditText extends AppCompatEditText implements TextWatcher {
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 2 of the compound drawables is the right one, so a right drawable set in the
        // layout becomes the clear icon.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables draws with the bounds already on the drawable, so they must be set
        // here or the icon would have no size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        addTextChangedListener(this);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Left, top and bottom drawables are passed back unchanged, so only the right slot
        // changes.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tap counts only if it ends between the total right padding, which includes the icon,
        // and the plain right padding, i.e. over the icon; width 500, total right padding 80 and
        // padding 16 accept x between 420 and 484.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            setText("");
        }
        // The event still reaches the superclass, so cursor placement and focus work as usual.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus hides the icon; gaining focus shows it only when there is text.
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (clearDrawable != null) {
            // Unlike onFocusChanged this ignores focus, so text set while unfocused also shows the
            // icon.
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Shakes the field sideways, e.g. to show that it must not stay empty.
     */
    public void setShakeAnimation() {
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
    }
}
