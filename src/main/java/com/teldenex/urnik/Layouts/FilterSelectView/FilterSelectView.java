package com.teldenex.urnik.Layouts.FilterSelectView;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.teldenex.urnik.R;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Read-only form field that opens a FilterSelectDialog to pick one item of data, or several in
 * multi-select mode. Selections are data indexes. The dialog is built lazily with the flags set at
 * that time, so init() is optional.
 */
public class FilterSelectView extends LinearLayout {

    private View layoutView;
    private TextInputLayout textLayout;
    private EditText selectText;
    private View clickView;
    private ProgressBar loadingSpinner;

    private FilterSelectDialog dialog;
    private FilterSelectAdapter adapter;

    private ItemAdapter itemAdapter;
    private SelectListener selectListener;
    private OpenListener openListener;

    private String title;
    private String hint;
    private boolean filterable = true;
    private boolean multiSelect = false;
    private boolean loading = false;

    private ArrayList data = new ArrayList();
    // Single-select pick (-1 for none); the dialog reads it directly.
    protected int selectedPosition = -1;
    // Multi-select picks, ascending data indexes.
    private ArrayList<Integer> selectedItems = new ArrayList<>();

    public FilterSelectView(Context context) {
        super(context);
        initView();
    }

    public FilterSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.view_filter_select, null);

        textLayout = layoutView.findViewById(R.id.textLayout);
        selectText = layoutView.findViewById(R.id.selectText);
        loadingSpinner = layoutView.findViewById(R.id.loadingSpinner);
        clickView = layoutView.findViewById(R.id.clickView);
        clickView.setOnClickListener(new OpenClickListener());

        adapter = new FilterSelectAdapter(this);

        setOrientation(LinearLayout.VERTICAL);
        addView(layoutView);
    }

    /**
     * Builds the dialog now with the current title and flags.
     */
    public void init() {
        createDialog();
        refresh();
    }

    private void createDialog() {
        adapter.reload();
        dialog = new FilterSelectDialog(getContext(), adapter);
        adapter.dialog = dialog;
        dialog.setLoading(loading);
    }

    /**
     * A changed flag needs a new dialog; it is built again on the next open.
     */
    private void resetDialog() {
        if (dialog != null && !dialog.isShowing()) {
            dialog = null;
            adapter.dialog = null;
        }
    }

    private void openDialog() {
        // The listener may refuse (and explain why) or start loading the data first.
        if (openListener != null && !openListener.onOpen()) {
            return;
        }

        if (dialog == null) {
            createDialog();
        } else {
            // Drops the pending checks of a session closed with back.
            adapter.reload();
            dialog.clearFilter();
            dialog.setLoading(loading);
        }
        dialog.show();
    }

    String getItemTitle(Object item) {
        return itemAdapter != null ? itemAdapter.getTitle(item) : String.valueOf(item);
    }

    String getItemSubtitle(Object item) {
        return itemAdapter != null ? itemAdapter.getSubtitle(item) : null;
    }

    private void updateText() {
        String text = "";

        if (!multiSelect) {
            if (selectedPosition >= 0 && selectedPosition < data.size()) {
                text = getItemTitle(data.get(selectedPosition));
            }
        } else if (selectedItems.size() > 0) {
            String summary = itemAdapter != null ? itemAdapter.getSummary(selectedItems.size()) : null;

            if (summary != null) {
                text = summary;
            } else {
                StringBuilder builder = new StringBuilder();
                for (int index : selectedItems) {
                    if (builder.length() > 0) {
                        builder.append(", ");
                    }
                    builder.append(getItemTitle(data.get(index)));
                }
                text = builder.toString();
            }
        }

        selectText.setText(text);
    }

    private void notifySelected() {
        if (selectListener != null) {
            selectListener.onSelected(this);
        }
    }

    /**
     * Reloads the list and the shown text from the current data and selection.
     */
    public void refresh() {
        if (dialog != null) {
            dialog.onDataReady();
        } else {
            adapter.reload();
        }
        updateText();
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title heads the dialog, and is the field's hint too when no hint was set.
     */
    public void setTitle(String title) {
        this.title = title;

        if (hint == null) {
            textLayout.setHint(title);
        }
        if (dialog != null) {
            dialog.setTitle(title);
        }
    }

    public void setHint(String hint) {
        this.hint = hint;
        textLayout.setHint(hint);
    }

    public void setItemMetaAdapter(ItemAdapter adapter) {
        itemAdapter = adapter;
        updateText();
    }

    public void setOnSelectListener(SelectListener listener) {
        selectListener = listener;
    }

    public void setOnOpenListener(OpenListener listener) {
        openListener = listener;
    }

    public boolean isFilterable() {
        return filterable;
    }

    public void setFilteringEnabled(boolean enabled) {
        if (filterable != enabled) {
            filterable = enabled;
            resetDialog();
        }
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultipleEnabled(boolean enabled) {
        if (multiSelect != enabled) {
            multiSelect = enabled;
            resetDialog();
            updateText();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        loadingSpinner.setVisibility(loading ? View.VISIBLE : View.GONE);

        if (dialog != null) {
            dialog.setLoading(loading);
        }
    }

    /**
     * Replaces the items and clears the selection. Null stands for no items.
     */
    public void setData(ArrayList data) {
        this.data = data == null ? new ArrayList() : data;
        selectedPosition = -1;
        selectedItems.clear();
        refresh();
    }

    public ArrayList getData() {
        return data;
    }

    public boolean isEmpty() {
        return data.size() == 0;
    }

    public void showResults() {
        textLayout.setError(null);
        textLayout.setErrorEnabled(false);
    }

    public void showEmptyMessage() {
        textLayout.setErrorEnabled(true);
        textLayout.setError("Ni podatkov.");
    }

    public void clearSelection() {
        selectedPosition = -1;
        selectedItems.clear();
        updateText();
    }

    /**
     * Clears only the multi-select picks; the data stays.
     */
    public void clearItems() {
        selectedItems.clear();
        updateText();
    }

    public Object getSelectedObject() {
        if (selectedPosition < 0 || selectedPosition >= data.size()) {
            return null;
        }
        return data.get(selectedPosition);
    }

    public ArrayList<Integer> getSelectedItems() {
        return new ArrayList<>(selectedItems);
    }

    /**
     * Sets the pick without notifying the select listener. Out of range means none.
     */
    public void setSelectedItem(int position) {
        selectedPosition = position >= 0 && position < data.size() ? position : -1;
        updateText();
    }

    public int getSelectedItem() {
        return selectedPosition;
    }

    public void selectItem(int position) {
        selectedPosition = position;
        updateText();
        notifySelected();
    }

    public void applySelection(ArrayList<Integer> items) {
        selectedItems = new ArrayList<>(items);
        updateText();
        notifySelected();
    }

    /**
     * Selects the first data item for which comparator.compare(dataItem, item) is 1. Nothing
     * happens without a match.
     */
    public void selectMatching(Object item, Comparator comparator) {
        for (int i = 0; i < data.size(); i++) {
            if (comparator.compare(data.get(i), item) == 1) {
                if (multiSelect) {
                    ArrayList<Integer> selected = new ArrayList<>();
                    selected.add(i);
                    applySelection(selected);
                } else {
                    selectItem(i);
                }
                return;
            }
        }
    }

    /**
     * Selects every data item matching one of items (only the first in single-select mode).
     */
    public void selectMatching(ArrayList items, Comparator comparator) {
        ArrayList<Integer> selected = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            for (Object item : items) {
                if (comparator.compare(data.get(i), item) == 1) {
                    selected.add(i);
                    break;
                }
            }
        }

        if (selected.size() == 0) {
            return;
        }

        if (multiSelect) {
            applySelection(selected);
        } else {
            selectItem(selected.get(0));
        }
    }

    /**
     * Gives titles and subtitles of items; callers override with their item type.
     */
    public static abstract class ItemAdapter<T> {
        public String getTitle(T item) {
            return String.valueOf(item);
        }

        public String getSubtitle(T item) {
            return null;
        }

        /**
         * Field text for several picks; null lists their titles instead.
         */
        public String getSummary(int selected) {
            return null;
        }
    }

    public static abstract class SelectListener {
        public abstract void onSelected(FilterSelectView fs);
    }

    public static abstract class OpenListener {
        public abstract boolean onOpen();
    }

    private class OpenClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            openDialog();
        }
    }
}
