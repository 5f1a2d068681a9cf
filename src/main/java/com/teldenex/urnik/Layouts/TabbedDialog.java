/*
 * showDialog stores the wanted tab and shows the dialog through the activity's support
 * FragmentManager. Repeat calls while shown only switch pages. Each onCreateView builds the
 * content view from the subclass, then setupTabs adds the strip and pager into the subclass's
 * holder and builds tabs, and finally the pager moves to the stored tab. onDestroyView drops the
 * view references, and onDismiss clears the shown flag so a later showDialog shows it again.
 * createContentView must run before getTabsHolder, which receives its result.
 */
package com.teldenex.urnik.Layouts;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldenex.urnik.R;

import java.util.ArrayList;

/**
 * Dialog whose content view holds a tab strip over a pager of TabFragments. Subclasses give the
 * content view, the holder the tabs go into, and the tab fragments.
 */
public abstract class TabbedDialog extends DialogFragment {

    /**
     * These three exist only between onCreateView and onDestroyView.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View contentView;

    // Tab to show once the pager exists; set by showDialog.
    private int selectedTab;
    /**
     * True from showDialog until onDismiss.
     */
    private boolean shown;

    public TabbedDialog() {
    }

    /**
     * Called on each onCreateView with the dialog's context, before getTabsHolder.
     */
    protected abstract View createContentView(Context parentContext);

    /**
     * Receives the view createContentView returned; the strip and then the pager are appended to
     * it in that order.
     */
    protected abstract ViewGroup getTabsHolder(View parentView);

    /**
     * Called again on each view build; list order gives the page positions and tab order.
     */
    protected abstract ArrayList<TabFragment> createTabs();

    /**
     * Adds the tab strip and the pager to the tabs holder. Tab titles come from the fragments.
     */
    protected void setupTabs() {
        Context context = getContext();
        // Relies on contentView being set first, which onCreateView does.
        ViewGroup holder = getTabsHolder(contentView);

        tabLayout = new TabLayout(context);
        holder.addView(tabLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The child FragmentManager finds the pages' container by this id.
        viewPager = new PageHeightPager(context);
        viewPager.setId(ViewCompat.generateViewId());
        holder.addView(viewPager, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Each position goes into the fragment's arguments before the adapter is set, since
        // arguments must be set before a fragment is added.
        ArrayList<TabFragment> tabs = createTabs();
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setPosition(i);
        }

        // All pages stay alive, so every tab view (and what it stores) exists while shown.
        viewPager.setOffscreenPageLimit(Math.max(1, tabs.size() - 1));
        // The pages are child fragments of this dialog, so they live and die with it.
        viewPager.setAdapter(new TabsAdapter(getChildFragmentManager(), tabs));
        // The strip also follows the pager and switches it on tab taps.
        tabLayout.setupWithViewPager(viewPager);
    }

    protected TabLayout getTabLayout() {
        return tabLayout;
    }

    /**
     * Context must be (or wrap) a FragmentActivity.
     */
    public void showDialog(Context context, int tab) {
        // Kept even when the view does not exist yet, so onCreateView can apply it.
        selectedTab = tab;

        // While shown, only the page changes; with no pager yet, onCreateView uses selectedTab.
        if (shown) {
            if (viewPager != null) {
                viewPager.setCurrentItem(tab, false);
            }
            return;
        }

        // show commits its transaction later, so the flag is set at once to stop a second add from
        // a quick repeat call.
        show(findActivity(context).getSupportFragmentManager(), getClass().getName());
        shown = true;
    }

    public void closeDialog() {
        // Only acts while the fragment is attached.
        if (isAdded()) {
            dismiss();
        }
    }

    private static FragmentActivity findActivity(Context context) {
        // Unwraps nested wrappers such as a theme wrapper; if none is a FragmentActivity, the cast
        // below throws ClassCastException.
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (FragmentActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the look comes from R.style.Dialog.
        setStyle(STYLE_NO_TITLE, R.style.Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = createContentView(getContext());
        setupTabs();

        // setupTabs can be overridden, so the pager may be absent; the move is not animated.
        if (viewPager != null) {
            viewPager.setCurrentItem(selectedTab, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released so the old views are not kept; the next onCreateView builds new ones.
        contentView = null;
        tabLayout = null;
        viewPager = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Lets the next showDialog show it again.
        shown = false;
    }

    /**
     * One page of the dialog; its view is built by createTabView with the page position.
     */
    public static abstract class TabFragment extends Fragment {

        private static final String ARG_POSITION = "tabPosition";

        private void setPosition(int position) {
            Bundle args = new Bundle();
            args.putInt(ARG_POSITION, position);
            setArguments(args);
        }

        @Override
        public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();
            // With no arguments the page gets position 0.
            int position = args != null ? args.getInt(ARG_POSITION, 0) : 0;
            return createTabView(position, inflater, container, savedInstanceState);
        }

        public abstract View createTabView(int position, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

        /**
         * Called by the adapter's getPageTitle with the page position.
         */
        public abstract String getTabTitle(int position);
    }

    /**
     * Hands out the ready-made fragments; FragmentPagerAdapter asks getItem only when its manager
     * holds no fragment for that page.
     */
    private static class TabsAdapter extends FragmentPagerAdapter {

        private ArrayList<TabFragment> tabs;

        public TabsAdapter(FragmentManager fm, ArrayList<TabFragment> tabs) {
            super(fm);
            this.tabs = tabs;
        }

        @Override
        public Fragment getItem(int position) {
            return tabs.get(position);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getTabTitle(position);
        }
    }

    /**
     * A pager as tall as its tallest page, so it can sit in a dialog sized to its content.
     */
    private static class PageHeightPager extends ViewPager {

        public PageHeightPager(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            // An EXACTLY height is used as given; any other mode is measured from the pages.
            if (heightMode != MeasureSpec.EXACTLY) {
                // The first pass creates the pages and fixes the width.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                // Pages are measured at the width they will get inside the padding.
                int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
                int childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
                int height = 0;

                // With the offscreen limit from setupTabs, every page should be a child here.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Zero UNSPECIFIED lets each page report its natural height.
                    child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    height = Math.max(height, child.getMeasuredHeight());
                }

                height += getPaddingTop() + getPaddingBottom();
                // Pages 200 and 350 tall with 8 padding each side give 366; under AT_MOST 300 that
                // becomes 300, under UNSPECIFIED it stays 366.
                if (heightMode == MeasureSpec.AT_MOST) {
                    height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
                }

                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }

            // The second pass measures the pages again with the fixed height.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
