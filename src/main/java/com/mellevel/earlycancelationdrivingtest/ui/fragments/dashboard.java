/*
 * Hosts the five main screens in a CustomViewPager under a TabLayout, keeping page and tab
 * selection in step and switching the selected page's tab icon to its black variant. A swipe
 * updates the tab through TabLayoutOnPageChangeListener and the icon switch, and a tab tap moves
 * the pager and asks the adapter to refresh that position. While resumed, it also listens for
 * broadcasts with the action unique_name and shows their message extra as a toast.
 */
package com.mellevel.earlycancelationdrivingtest.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.mellevel.earlycancelationdrivingtest.R;
import com.mellevel.earlycancelationdrivingtest.adapter.SampleFragmentPagerAdapter;
import com.mellevel.earlycancelationdrivingtest.ui.activities.Login;
import com.mellevel.earlycancelationdrivingtest.utilities.CustomViewPager;

public class dashboard  extends FragmentActivity {

    TabLayout tabLayout;
    CustomViewPager mViewPager;
    SampleFragmentPagerAdapter viewPagerAdapter;

    /**
     * Registered in onResume and unregistered in onPause, so messages arrive only while this
     * activity is in the foreground.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        mViewPager = findViewById(R.id.viewpager);

        tabLayout = findViewById(R.id.tab_layout);

        // When Login.running is set, an empty message with what 0 is sent to Login.login_handler.
        if(Login.running)
        {
            Login.login_handler.sendEmptyMessage(0);
        }
        viewPagerAdapter = new SampleFragmentPagerAdapter(getSupportFragmentManager());

        mViewPager.setOffscreenPageLimit(0);
        TabLayout.Tab dashboard = tabLayout.newTab();
        TabLayout.Tab availbaleDates = tabLayout.newTab();
        TabLayout.Tab profile = tabLayout.newTab();
        TabLayout.Tab subscription = tabLayout.newTab();
        TabLayout.Tab Logout = tabLayout.newTab();

        // The initial icons mark tab 0 as selected, matching setCurrentItem(0) below; each tab
        // shows its black variant only while its page is selected.
        dashboard.setIcon(R.drawable.home_icon_black);
        availbaleDates.setIcon(R.drawable.date_icon);
        profile.setIcon(R.mipmap.profile_gray);
        subscription.setIcon(R.drawable.subscription_icon);
        Logout.setIcon(R.drawable.logout_icon);

        // Positions 0 to 4 are the values onPageSelected switches on and onTabSelected passes to
        // the pager, so a new tab needs a matching case there.
        tabLayout.addTab(dashboard,0);
        tabLayout.addTab(availbaleDates,1);
        tabLayout.addTab(profile,2);
        tabLayout.addTab(subscription,3);
        tabLayout.addTab(Logout,4);
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this,R.color.green));
        // This listener selects the matching tab on a swipe, which fires onTabSelected below and
        // so calls refreshFragment as well.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                switch (i){
                    case 0:
                        dashboard.setIcon(R.drawable.home_icon_black);
                        availbaleDates.setIcon(R.drawable.date_icon);
                        profile.setIcon(R.mipmap.profile_gray);
                        subscription.setIcon(R.drawable.subscription_icon);
                        Logout.setIcon(R.drawable.logout_icon);
                        break;
                    case 1:
                        dashboard.setIcon(R.drawable.home_icon);
                        availbaleDates.setIcon(R.drawable.date_icon_black);
                        profile.setIcon(R.mipmap.profile_gray);
                        subscription.setIcon(R.drawable.subscription_icon);
                        Logout.setIcon(R.drawable.logout_icon);
                        break;
                    case 2:
                        dashboard.setIcon(R.drawable.home_icon);
                        availbaleDates.setIcon(R.drawable.date_icon);
                        profile.setIcon(R.mipmap.profile_black);
                        subscription.setIcon(R.drawable.subscription_icon);
                        Logout.setIcon(R.drawable.logout_icon);
                        break;
                    case 3:
                        dashboard.setIcon(R.drawable.home_icon);
                        availbaleDates.setIcon(R.drawable.date_icon);
                        profile.setIcon(R.mipmap.profile_gray);
                        subscription.setIcon(R.drawable.subscription_icon_black);
                        Logout.setIcon(R.drawable.logout_icon);
                        break;
                    case 4:
                        dashboard.setIcon(R.drawable.home_icon);
                        availbaleDates.setIcon(R.drawable.date_icon);
                        profile.setIcon(R.mipmap.profile_gray);
                        subscription.setIcon(R.drawable.subscription_icon);
                        Logout.setIcon(R.drawable.logout_icon_black);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
                // Runs on every tab change, whether from a tap or a swipe, so the adapter
                // refreshes the page at that position.
                viewPagerAdapter.refreshFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        mViewPager.setCurrentItem(0);
        viewPagerAdapter.notifyDataSetChanged();
        mViewPager.setAdapter(viewPagerAdapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // This call must stay paired with the unregister in onPause, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        registerReceiver(mMessageReceiver, new IntentFilter("unique_name"));

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            // A null intent is replaced with an empty one before it is passed on, and the finally
            // block calls the superclass on every path.
            if (intent == null) {
                intent = new Intent();
            }
        } catch (Exception ex) {
            // Ignore all exceptions
        } finally {
            super.startActivityForResult(intent, requestCode);
        }
    }
}
