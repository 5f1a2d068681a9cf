/*
 * Maps the source view's data onto visible list rows and keeps the pending checks for one dialog
 * session. FilterSelectView supplies the data, item titles, subtitles and the multi-select flag;
 * reload and filter rebuild the row list from it, and getView binds each row and gives it a
 * listener. A tap toggles the check for that data index and is then reported to the dialog, once
 * the source has set the dialog field.
 */
package com.teldenex.urnik.Layouts.FilterSelectView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teldenex.urnik.R;

import java.util.ArrayList;

/**
 * List adapter of FilterSelectDialog. Rows are the data indexes of the source that match the
 * filter text; checked holds the pending multi-select picks by data index.
 */
public class FilterSelectAdapter extends BaseAdapter {

    /**
     * Data is read through source on every call, and rows holds indexes into it, so a data change
     * needs reload or filter to rebuild rows.
     */
    public FilterSelectView source;
    /**
     * Sized to the data at the last reload, one flag per data index.
     */
    public boolean[] checked = new boolean[0];
    /**
     * Kept up to date by taps and reload; countSelected recounts it from checked.
     */
    public int checkedCount;

    // Set by the source once the dialog exists; taps are passed on to it.
    FilterSelectDialog dialog;

    /**
     * List position to data index; with matches at data indexes 1 and 3, position 1 shows item 3.
     */
    private ArrayList<Integer> rows = new ArrayList<>();
    /**
     * Stored trimmed and lower-case; empty shows every row.
     */
    private String filterText = "";

    public FilterSelectAdapter(FilterSelectView source) {
        this.source = source;
        reload();
    }

    /**
     * Counts the true flags and stores the result in checkedCount.
     */
    public int countSelected() {
        int count = 0;
        for (boolean c : checked) {
            if (c) {
                count++;
            }
        }
        checkedCount = count;
        return count;
    }

    /**
     * Sizes checked to the current data (all unchecked) and clears the filter.
     */
    public void reload() {
        checked = new boolean[source.getData().size()];
        checkedCount = 0;
        filterText = "";
        // Rows are rebuilt before the notify, so the list reads the new rows.
        applyFilter();
        notifyDataSetChanged();
    }

    /**
     * Keeps the rows whose title or subtitle contains the text, ignoring case.
     */
    public void filter(String text) {
        // Null becomes empty and shows all rows; " AB " becomes "ab" and matches a title such as
        // "Lab".
        filterText = text == null ? "" : text.trim().toLowerCase();
        applyFilter();
        notifyDataSetChanged();
    }

    private void applyFilter() {
        ArrayList data = source.getData();
        rows = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            if (filterText.length() == 0 || matches(data.get(i))) {
                rows.add(i);
            }
        }
    }

    private boolean matches(Object item) {
        String title = source.getItemTitle(item);
        String subtitle = source.getItemSubtitle(item);

        // Both sides are lower-cased, so case never matters; a null title or subtitle never
        // matches.
        return (title != null && title.toLowerCase().contains(filterText))
                || (subtitle != null && subtitle.toLowerCase().contains(filterText));
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return source.getData().get(rows.get(position));
    }

    @Override
    public long getItemId(int position) {
        // The data index stays the same for an item under any filter.
        return rows.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A reused row skips inflating; every field below is set again, so nothing from its last
        // item stays.
        if (view == null) {
            view = View.inflate(parent.getContext(), R.layout.listviewitem_filter_select, null);
        }

        int dataIndex = rows.get(position);
        Object item = source.getData().get(dataIndex);

        TextView titleView = view.findViewById(R.id.title);
        TextView subtitleView = view.findViewById(R.id.subtitle);
        CheckBox checkBox = view.findViewById(R.id.checkbox);

        titleView.setText(source.getItemTitle(item));

        String subtitle = source.getItemSubtitle(item);
        // A null or empty subtitle is hidden with GONE, so it takes no space.
        if (subtitle != null && subtitle.length() > 0) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        if (source.isMultiSelect()) {
            checkBox.setVisibility(View.VISIBLE);
            // An index past the end of checked shows unchecked rather than throwing.
            checkBox.setChecked(dataIndex < checked.length && checked[dataIndex]);
        } else {
            checkBox.setVisibility(View.GONE);
        }

        // A new listener on each bind, because a reused view may now show another data index.
        view.setOnClickListener(new ItemClickListener(dataIndex));
        return view;
    }

    private class ItemClickListener implements View.OnClickListener {

        /**
         * The data index, not the list position, so the toggle hits the right item while filtered.
         */
        private int dataIndex;

        public ItemClickListener(int dataIndex) {
            this.dataIndex = dataIndex;
        }

        @Override
        public void onClick(View v) {
            // In multi-select mode the tap toggles the pending check before the dialog hears of it.
            if (source.isMultiSelect() && dataIndex < checked.length) {
                checked[dataIndex] = !checked[dataIndex];
                // Two checked items and an untick leave the count at 1.
                checkedCount += checked[dataIndex] ? 1 : -1;

                // The row's own checkbox is updated in place, so no list reload is needed.
                CheckBox checkBox = v.findViewById(R.id.checkbox);
                checkBox.setChecked(checked[dataIndex]);
            }

            // Before the dialog exists, a tap only changes the check.
            if (dialog != null) {
                dialog.onItemSelected(dataIndex);
            }
        }
    }
}
