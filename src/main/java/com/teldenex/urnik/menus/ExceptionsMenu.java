/*
 * Popup for the course-exception screen whose two items bulk-edit the activity's
 * CourseCheckAdapter.
 */
package com.teldenex.urnik.menus;

import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;

import com.teldenex.urnik.ExceptionsActivity;
import com.teldenex.urnik.R;

public class ExceptionsMenu
        extends BaseMenu {

    private ExceptionsActivity activity;

    public ExceptionsMenu(ExceptionsActivity activity, View anchor) {
        super(activity, anchor);
        this.activity = activity;
    }

    @Override
    protected boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item) {
        switch (item.getItemId()) {
            // Select all empties the exclusion map so every course is checked, and select none
            // excludes every course so all are unchecked.
            case R.id.itemSelectAll:
                activity.getAdapter().clearSelection();
                break;
            case R.id.itemSelectNone:
                activity.getAdapter().selectAll();
                break;
        }
        // Returns false for every item, including ids not matched above.
        return false;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_exceptions;
    }

    @Override
    protected boolean isForceShowIcon() {
        return false;
    }
}
