/*
 * Supplies the five pages of a swipeable pager and builds a fresh fragment for a position whenever
 * the pager asks for one. As a FragmentStatePagerAdapter it keeps only the saved state of pages
 * that scroll out of range. Because getItemPosition always answers POSITION_NONE, a call to
 * notifyDataSetChanged throws away every page and rebuilds it instead of reusing it.
 */
package com.mellevel.earlycancelationdrivingtest.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mellevel.earlycancelationdrivingtest.ui.fragments.AvailableDates;
import com.mellevel.earlycancelationdrivingtest.ui.fragments.LogOut;
import com.mellevel.earlycancelationdrivingtest.ui.fragments.Profile;
import com.mellevel.earlycancelationdrivingtest.ui.fragments.Subscription;
import com.mellevel.earlycancelationdrivingtest.ui.fragments.dashboard1;

public class SampleFragmentPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Must match the number of pages getItem can produce, so the valid positions are 0 to 4.
     */
    final int PAGE_COUNT = 5;


    public SampleFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 map one-to-one to their fragments, and every other value, including 4,
        // falls through to LogOut.
        return position == 0 ? new dashboard1()
                : position == 1 ? new AvailableDates()
                : position == 2 ? new Profile()
                : position == 3 ? new Subscription()
                : new LogOut();
    }

    // Forces all pages to be recreated on notifyDataSetChanged()
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void refreshFragment(int position)
    {

        switch (position){
            case 1:  new dashboard1();
                break;
            case 2:  new AvailableDates();
                break;
            case 3: new Profile();
                break;
            case 4: new Subscription();
                break;
            case 5: new LogOut();
                break;
        }
    }
    public void refreshApi (int position)
    {
        switch(position)
        {
            case 0:
                break;
            case 1:
                break;
        }
    }
}
