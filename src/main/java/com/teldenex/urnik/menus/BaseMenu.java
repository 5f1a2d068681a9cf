/*
 * Builds a popup menu from a menu resource that the subclass supplies and passes item selections
 * back to the subclass. The constructor inflates that resource into its own MenuBuilder and wraps
 * it in a MenuPopupHelper. show and dismiss act on that helper, so the inherited PopupMenu's own
 * menu is not what this class displays.
 */
package com.teldenex.urnik.menus;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

abstract class BaseMenu
    extends PopupMenu {

    protected MenuBuilder menu;
    private Context context;

    protected MenuHandler handler;
    protected MenuPopupHelper menuHelper;

    public BaseMenu(Context context, View anchor) {
        super(context, anchor);

        this.context = context;
        this.menu = new MenuBuilder(context);

        MenuInflater menuInflater = new MenuInflater(context);
        // getMenuResId and isForceShowIcon run here, inside the superclass constructor and before
        // any subclass field is assigned, so overrides must not read their own fields.
        menuInflater.inflate(getMenuResId(), this.menu);

        this.menuHelper = new MenuPopupHelper(context, this.menu, anchor);

        if (isForceShowIcon())
            menuHelper.setForceShowIcon(true);

        this.menu.setCallback(new MenuCallback());
    }

    public Context getContext() {
        return context;
    }

    protected abstract boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item);
    protected abstract int getMenuResId();
    protected abstract boolean isForceShowIcon();

    @Override
    public void dismiss() {
        menuHelper.dismiss();
    }

    @Override
    public void show() {
        menuHelper.show();
    }

    private abstract static class MenuHandler {
        public abstract boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);
    }

    private class MenuCallback
        implements MenuBuilder.Callback {

        @Override
        public void onMenuModeChange(MenuBuilder menuBuilder) {}

        @Override
        public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
            // A handler, when set, is used instead of the subclass override; the returned boolean
            // tells MenuBuilder whether the selection was handled.
            if (handler != null)
                return handler.onMenuItemSelected(menuBuilder, menuItem);
            else
                return BaseMenu.this.onMenuItemSelected(menuBuilder, menuItem);
        }
    }
}
