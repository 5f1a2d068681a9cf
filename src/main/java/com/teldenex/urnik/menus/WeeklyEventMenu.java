/*
 * Edit and delete popup for a single weekly custom event, identified by its settings key.
 */
package com.teldenex.urnik.menus;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;

import com.teldenex.urnik.MyCalendarActivity;
import com.teldenex.urnik.MyCalendarEditActivity;
import com.teldenex.urnik.R;
import com.teldenex.urnik.util.Settings;

public class WeeklyEventMenu
        extends BaseMenu {

    private MyCalendarActivity activity;
    private String key;

    public WeeklyEventMenu(Context context, View anchor, String key) {
        super(context, anchor);

        this.key = key;
        // The context passed in must be a MyCalendarActivity, or this cast throws
        // ClassCastException while the menu is being built.
        this.activity = (MyCalendarActivity) getContext();
    }

    @Override
    protected boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemEdit:
                // Passes true, where the one-time event menu passes false with its key, to open
                // the edit screen for this weekly event.
                MyCalendarEditActivity.start(activity, key, true);
                break;
            case R.id.itemDelete:
                Settings settings = Settings.getInstance();
                // Removes the weekly event from the user's data, saves it through saveSettings,
                // and then has the activity refresh its empty state, since the list may now be
                // empty.
                settings.user.removeCustomWeeklyEvent(key);
                settings.saveSettings();
                activity.refreshEmptyState();
                break;
        }

        return false;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_my_calendar_item;
    }

    @Override
    protected boolean isForceShowIcon() {
        return false;
    }
}
