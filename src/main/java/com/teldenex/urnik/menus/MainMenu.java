/*
 * Main popup menu, shown with icons, that opens the settings, about, exceptions or my-calendar
 * screens. The exceptions and my-calendar items are hidden when their config flags are off. Their
 * handlers also check those flags, and whether a user is loaded, before starting an activity.
 */
package com.teldenex.urnik.menus;

import android.content.Context;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;

import com.teldenex.urnik.AboutActivity;
import com.teldenex.urnik.ExceptionsActivity;
import com.teldenex.urnik.MyCalendarActivity;
import com.teldenex.urnik.R;
import com.teldenex.urnik.SettingsActivity;
import com.teldenex.urnik.util.Settings;

public class MainMenu
        extends BaseMenu {

    public MainMenu(Context context, View anchor) {
        super(context, anchor);

        // Visibility is set once when the menu is built, so a config change after that shows only
        // in a newly created MainMenu.
        menu.findItem(R.id.itemExceptions).setVisible(Settings.config.exceptionsEnabled);
        menu.findItem(R.id.itemMyCalendar).setVisible(Settings.config.myCalendarEnabled);
    }

    @Override
    protected boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item) {
        Intent intent;

        switch (item.getItemId()) {

            case R.id.itemSettings:
                intent = new Intent(getContext(), SettingsActivity.class);
                getContext().startActivity(intent);
                break;

            case R.id.itemAbout:
                intent = new Intent(getContext(), AboutActivity.class);
                getContext().startActivity(intent);
                break;

            case R.id.itemExceptions:
                // With the feature off or no user loaded, the tap does nothing and no activity
                // starts.
                if (!Settings.config.exceptionsEnabled || !Settings.getInstance().isUserLoaded())
                    break;

                intent = new Intent(getContext(), ExceptionsActivity.class);
                getContext().startActivity(intent);
                break;

            case R.id.itemMyCalendar:
                if (!Settings.config.myCalendarEnabled || !Settings.getInstance().isUserLoaded())
                    break;

                intent = new Intent(getContext(), MyCalendarActivity.class);
                getContext().startActivity(intent);
                break;
        }
        // false is returned for every item, whether or not an activity was started.
        return false;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_main;
    }

    @Override
    protected boolean isForceShowIcon() {
        return true;
    }
}
