/*
 * Shows a row or column of small selectable dot views that mark the current page of a paged view.
 * The constructor reads the dot drawable, margin and size from styled attributes and builds one
 * layout spec for all dots. bindIndicators creates the dots. setDefaultSelectedItem,
 * notifySelectedItemChanged and the pager listener from bindViewPager then select the dot at an
 * index. The margin side is chosen from the orientation at construction time, so orientation has
 * to come from XML attributes.
 */
package com.pelvorix.vbox.main.splash;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvorix.vbox.main.R;

public class GuideIndicator extends LinearLayout {

  /**
   * A count equal to this produces no dots at all, the same as a count of zero.
   */
  private static final int MIN_COUNT = 1;

  private Drawable mIndicatorDrawable;

  private LayoutParams mLayoutParams;

  /**
   * Raw pixel defaults used only when the matching attribute is not set; attribute values replace
   * them.
   */
  private int mDrawableMargin = 10;

  private int mDrawableSize = 10;

  public GuideIndicator(Context context) {
    this(context, null);
  }

  public GuideIndicator(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GuideIndicator(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Five dp converted to pixels, for example 15 px at density 3.0, used as the fallback for both
    // dimension reads.
    final int defaultDimen =
        (int)
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
    final TypedArray typedArray =
        context.obtainStyledAttributes(attrs, R.styleable.ShapeIndicator);
    int n = typedArray.getIndexCount();
    int attribute;
    // Walks only the attributes actually present, so unset ones keep the field defaults.
    for (int i = 0; i < n; ++i) {
      attribute = typedArray.getIndex(i);
      switch (attribute) {
        case R.styleable.ShapeIndicator_shield_drawable:
          mIndicatorDrawable = typedArray.getDrawable(attribute);
          break;

        case R.styleable.ShapeIndicator_shield_drawableMargin:
          mDrawableMargin = (int) typedArray.getDimension(attribute, defaultDimen);
          break;

        case R.styleable.ShapeIndicator_shield_drawableSize:
          mDrawableSize = (int) typedArray.getDimension(attribute, defaultDimen);
          break;

        default:
          // Do nothing
          break;
      }
    }
    typedArray.recycle();

    if (mIndicatorDrawable == null) {
      mIndicatorDrawable =
          getContext().getResources().getDrawable(R.drawable.selector_indicator);
    }

    // One params object is shared by every dot, and the margin sits only on the trailing side, so
    // the last dot also carries it.
    mLayoutParams = new LayoutParams(mDrawableSize, mDrawableSize);
    if (getOrientation() == LinearLayout.VERTICAL) {
      mLayoutParams.bottomMargin = mDrawableMargin;
    } else {
      mLayoutParams.rightMargin = mDrawableMargin;
    }
  }

  public GuideIndicator bindIndicators(int indicatorCount) {
    // Old dots are cleared first, so calling this again rebuilds the row instead of appending to
    // it.
    removeAllViews();
    if (indicatorCount == MIN_COUNT) {
      return this;
    }

    for (int i = 0; i < indicatorCount; ++i) {
      final ImageView indicatorView = new ImageView(getContext());
      // Each dot gets a new drawable from the shared constant state, so selecting one dot does not
      // change the look of the others.
      indicatorView.setBackgroundDrawable(
          mIndicatorDrawable.getConstantState().newDrawable());
      indicatorView.setClickable(true);
      addView(indicatorView, mLayoutParams);
    }
    return this;
  }

  public GuideIndicator setDefaultSelectedItem(final int index) {
    setSelectedState(index);
    return this;
  }

  private void setSelectedState(final int selectedIndex) {
    int count = getChildCount();
    View itemView;
    for (int i = 0; i < count; ++i) {
      itemView = getChildAt(i);
      // Only the matching index is selected; an index outside zero to count minus one leaves every
      // dot unselected.
      itemView.setSelected(i == selectedIndex);
    }
  }

  public void notifySelectedItemChanged(int index) {
    setSelectedState(index);
  }

  public void bindViewPager(ViewPager pager) {
    // The listener is added and never removed, and only page selection updates the dots.
    if (pager == null) {
      throw new IllegalStateException("ViewPager must not be null.");
    }
    pager.addOnPageChangeListener(
        new ViewPager.OnPageChangeListener() {
          @Override
          public void onPageSelected(int position) {
            setSelectedState(position);
          }

          @Override
          public void onPageScrollStateChanged(int state) {}

          @Override
          public void onPageScrolled(
              int position, float positionOffset, int positionOffsetPixels) {}
        });
  }
}
