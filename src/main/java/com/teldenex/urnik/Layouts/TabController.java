package com.teldenex.urnik.Layouts;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps a TabLayout and a ViewPager in step. Tabs are added by hand with their texts and icons, so
 * the pager adapter's page titles are never used for them.
 */
public class TabController {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private TabListener tabListener;

    // One flag per page, set when that page's fragment view exists.
    private boolean[] tabLoaded;
    private boolean loadReported;

    public TabController(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    public void addTab(String title) {
        tabLayout.addTab(tabLayout.newTab().setText(title));
    }

    public void addTab(String title, int iconRes) {
        tabLayout.addTab(tabLayout.newTab().setText(title).setIcon(iconRes));
    }

    /**
     * Only stores the pager and adapter; init() connects them.
     */
    public void setupWithViewPager(ViewPager pager, TabPagerAdapter adapter) {
        viewPager = pager;
        pagerAdapter = adapter;
        pagerAdapter.controller = this;
    }

    public void setTabListener(TabListener listener) {
        tabListener = listener;
    }

    /**
     * Sets the adapter on the pager and links tabs and pager both ways. Every page is kept alive,
     * so all fragment views get created and onTabLoaded can fire.
     */
    public void init() {
        int count = pagerAdapter.getCount();
        tabLoaded = new boolean[count];
        loadReported = false;

        viewPager.setOffscreenPageLimit(Math.max(1, count - 1));
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // The pager listener goes first, so the page is already switched when onTabChanged runs.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        tabLayout.addOnTabSelectedListener(new TabChangeListener());

        int selected = tabLayout.getSelectedTabPosition();
        if (selected > 0) {
            viewPager.setCurrentItem(selected, false);
        }
    }

    public void selectTab(int position) {
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            tab.select();
        }

        if (viewPager != null) {
            viewPager.setCurrentItem(position, false);
        }
    }

    public int getSelectedPosition() {
        return tabLayout.getSelectedTabPosition();
    }

    public int getTabCount() {
        return tabLayout.getTabCount();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Called by each TabFragment once its view exists. When the last one arrives, onTabLoaded and
     * then onTabChanged are posted to the pager, so the page views are attached by then.
     */
    private void onTabViewCreated(int position) {
        if (tabLoaded == null || position < 0 || position >= tabLoaded.length) {
            return;
        }

        tabLoaded[position] = true;
        if (loadReported) {
            return;
        }

        for (boolean loaded : tabLoaded) {
            if (!loaded) {
                return;
            }
        }

        loadReported = true;
        viewPager.post(new TabsLoadedRunnable());
    }

    public static abstract class TabListener {
        public void onTabLoaded(TabController controller) {
        }

        public void onTabChanged(TabController controller) {
        }
    }

    /**
     * Tells every fragment it hands out its position and its controller.
     */
    public static abstract class TabPagerAdapter extends FragmentPagerAdapter {

        private TabController controller;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public abstract TabFragment getItem(int position);

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TabFragment fragment = (TabFragment) super.instantiateItem(container, position);
            fragment.attach(controller, position);
            return fragment;
        }
    }

    /**
     * A page whose view is built by onCreateView(position, ...). The adapter tells it its position
     * before the view is created.
     */
    public static abstract class TabFragment extends Fragment {

        private TabController controller;
        private int position;

        private void attach(TabController controller, int position) {
            this.controller = controller;
            this.position = position;
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = onCreateView(position, inflater, container, savedInstanceState);

            if (controller != null) {
                controller.onTabViewCreated(position);
            }
            return view;
        }

        public abstract View onCreateView(int position, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    }

    private class TabChangeListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (tabListener != null) {
                tabListener.onTabChanged(TabController.this);
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    }

    private class TabsLoadedRunnable implements Runnable {

        @Override
        public void run() {
            if (tabListener != null) {
                tabListener.onTabLoaded(TabController.this);
                tabListener.onTabChanged(TabController.this);
            }
        }
    }
}
