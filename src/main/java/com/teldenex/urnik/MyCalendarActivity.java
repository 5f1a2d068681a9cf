/*
 * Shows the user's own events in two tabs, a weekly list and a one-time list. Each page is built
 * by ListPageFragment, which hands its ListView back into this activity's fields.
 * refreshEmptyState reloads both adapters and switches each page between its list and its
 * empty-state view, based on the event lists in Settings. It runs on resume and on every tab
 * change. The floating button opens MyCalendarEditActivity for the selected tab, and the type it
 * reports back after saving decides which tab is shown on return.
 */
package com.teldenex.urnik;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.teldenex.urnik.Layouts.CustomActivity;
import com.teldenex.urnik.Layouts.ExtendedAppBar;
import com.teldenex.urnik.Layouts.TabController;
import com.teldenex.urnik.Layouts.TabController.TabFragment;
import com.teldenex.urnik.Layouts.TabController.TabPagerAdapter;
import com.teldenex.urnik.Widget.WidgetProvider;
import com.teldenex.urnik.adapters.OneTimeEventAdapter;
import com.teldenex.urnik.adapters.WeeklyEventAdapter;
import com.teldenex.urnik.util.Settings;

public class MyCalendarActivity extends CustomActivity {
    private ExtendedAppBar appBar;
    private FloatingActionButton fab;
    private ListView weeklyList;
    private ListView oneTimeList;

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected boolean isAccessGranted() {
        // The screen is usable only once Settings has a loaded user, because the lists and checks
        // below read settings.user.
        return Settings.getInstance().isUserLoaded();
    }

    public void refreshEmptyState() {
        // The page fragments set both lists while creating their views, so until both pages exist
        // the method does nothing.
        if (weeklyList == null || oneTimeList == null) return;

        ((WeeklyEventAdapter)weeklyList.getAdapter()).reload();
        ((OneTimeEventAdapter)oneTimeList.getAdapter()).reload();

        // The pages are taken as the pager's first and second child views. Each is the
        // LinearLayout inflated by ListPageFragment, whose child at the page's position holds the
        // list and whose third child is the empty-state view.
        LinearLayout page0 = (LinearLayout) presenter.getViewPager().getChildAt(0);
        LinearLayout page1 = (LinearLayout) presenter.getViewPager().getChildAt(1);

        Settings settings = Settings.getInstance();

        // Each page shows either its list or its empty-state view
        if (settings.user.customWeeklyEvents == null || settings.user.customWeeklyEvents.size() == 0) {
            page0.getChildAt(0).setVisibility(View.GONE);
            page0.getChildAt(2).setVisibility(View.VISIBLE);
        } else {
            page0.getChildAt(0).setVisibility(View.VISIBLE);
            page0.getChildAt(2).setVisibility(View.GONE);
        }

        // On the one-time page the list sits in child 1, matching the child that ListPageFragment
        // made visible for position 1.
        if (settings.user.customOneTimeEvents == null || settings.user.customOneTimeEvents.size() == 0) {
            page1.getChildAt(1).setVisibility(View.GONE);
            page1.getChildAt(2).setVisibility(View.VISIBLE);
        } else {
            page1.getChildAt(1).setVisibility(View.VISIBLE);
            page1.getChildAt(2).setVisibility(View.GONE);
        }

        WidgetProvider.notifyDataChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) return;

        int type = data.getIntExtra("SavedEventType", -1);
        if (type == -1) return;

        // The editor reports 0 for a weekly event and 1 for a one-time event, and any value other
        // than 0 selects the second tab. This runs before onResume, which then refreshes the
        // lists.
        presenter.selectTab(type == 0 ? 0 : 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_calendar);

        appBar = findViewById(R.id.appBar);
        appBar.setTitleBig("Moj koledarček");
        appBar.setTitleSmall("Dodaj svoje obveznosti");
        appBar.setTabsVisible(true);
        appBar.setBackButtonVisible(true);
        appBar.getBackBtn().setOnClickListener(new BackClickListener());

        ViewPager viewpager = findViewById(R.id.container);
        TabLayout tabLayout = appBar.getTabLayout();

        // Tab 0 is weekly and tab 1 is one-time; ListPageFragment, refreshEmptyState and the add
        // button all rely on that order.
        presenter = new TabController(tabLayout);
        presenter.addTab("Tedensko");
        presenter.addTab("Enkratno");
        presenter.setupWithViewPager(viewpager, new CalendarPagerAdapter(getSupportFragmentManager()));
        presenter.setTabListener(new TabChangeListener());
        setPresenter(presenter);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new AddEventClickListener());
    }

    @Override
    protected void onResume() {
        super.onResume();

        refreshEmptyState();
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private class CalendarPagerAdapter extends TabPagerAdapter {

        public CalendarPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return presenter.getTabCount();
        }

        @Override
        public TabFragment getItem(int position) {
            return new ListPageFragment();
        }
    }

    public static class ListPageFragment extends TabFragment {

        @Override
        public View onCreateView(int position, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_my_calendar, container, false);
            layout.getChildAt(position).setVisibility(View.VISIBLE);

            // The page writes its list straight into the host, which must therefore be a
            // MyCalendarActivity; a later view creation replaces the list and its adapter.
            MyCalendarActivity activity = (MyCalendarActivity) getActivity();

            if (position == 0) {
                activity.weeklyList = layout.findViewById(R.id.listWeekly);
                activity.weeklyList.setAdapter(new WeeklyEventAdapter(activity));
            } else {
                activity.oneTimeList = layout.findViewById(R.id.listOneTime);
                activity.oneTimeList.setAdapter(new OneTimeEventAdapter(activity));
            }

            return layout;
        }
    }

    private class TabChangeListener extends TabController.TabListener {
        @Override
        public void onTabChanged(TabController tabController) {
            refreshEmptyState();
        }
    }

    private class AddEventClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A null id means a new event, and the editor opens in weekly mode only from the first
            // tab.
            MyCalendarEditActivity.start(MyCalendarActivity.this, null, presenter.getSelectedPosition() == 0);
        }
    }
}
