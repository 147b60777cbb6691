/*
 * Checks that GuideIndicator shows one dot per page of a three-page ViewPager and that the
 * selected dot follows the pager's current page. A plain Activity hosts the pager and indicator in
 * one LinearLayout, and the adapter makes empty views. Both smooth and instant page changes are
 * checked, along with the dot losing selection.
 */
package com.pelvorix.vbox.main.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideIndicatorTest {

    @Test
    public void threePagesShowThreeDotsAndTheSelectedFollowsThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // A minimal adapter: each page view is its own key object, so isViewFromObject is an
        // identity check.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                // The page must be added to the container here, and destroyItem removes the same
                // view.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        GuideIndicator indicator = new GuideIndicator(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(pager);
        root.addView(indicator);
        // Setting the content view attaches the pager and indicator to the activity's window.
        activity.setContentView(root);
        // Three indicators for the adapter's three pages, with dot 0 selected before the pager is
        // bound.
        indicator.bindIndicators(3).setDefaultSelectedItem(0);
        indicator.bindViewPager(pager);

        assertEquals(3, indicator.getChildCount());
        assertTrue(indicator.getChildAt(0).isSelected());
        // A smooth change to page 2 moves selection from dot 0 to dot 2 by the time setCurrentItem
        // returns.
        pager.setCurrentItem(2);
        assertFalse(indicator.getChildAt(0).isSelected());
        assertTrue(indicator.getChildAt(2).isSelected());
        // An instant jump to page 1 selects dot 1 and clears dot 2, so one dot stays selected.
        pager.setCurrentItem(1, false);
        assertTrue(indicator.getChildAt(1).isSelected());
        assertFalse(indicator.getChildAt(2).isSelected());
    }
}
