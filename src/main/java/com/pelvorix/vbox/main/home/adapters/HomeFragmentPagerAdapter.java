/*
 * Feeds a ViewPager with a single page: getCount is fixed at 1, and getItem ignores the position
 * and returns a new HomeFragment each time it is called.
 */
package com.pelvorix.vbox.main.home.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelvorix.vbox.main.home.HomeFragment;

/**
 * The pages of the home screen: the grid of app copies.
 */
public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

    public HomeFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return HomeFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 1;
    }
}
