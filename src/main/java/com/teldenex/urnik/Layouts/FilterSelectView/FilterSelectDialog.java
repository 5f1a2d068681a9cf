/*
 * Shows a list from the adapter's source as a pick-list dialog. It has two modes: in single-select
 * mode, tapping an item saves it and closes the dialog; in multi-select mode, checks build up in
 * the adapter's checked array until OK or Cancel. Selection state lives in the adapter.
 * refreshSelection copies the source's current selection into it before showing or after new data
 * arrives, and closeDialog writes it back to the source and resets it. An optional text filter
 * forwards every edit to the adapter, and a select-all box tracks whether every row counts as
 * selected.
 */
package com.teldenex.urnik.Layouts.FilterSelectView;

import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.teldenex.urnik.R;

import java.util.ArrayList;
import java.util.Arrays;

public class FilterSelectDialog extends Dialog {

    private View contentView;
    private ProgressBar loadingSpinner;
    private CheckBox selectAllBox;
    private ListView listView;
    private FilterSelectAdapter adapter;
    private Button okButton;
    private Button cancelButton;
    private TextInputLayout filterLayout;

    /**
     * Row chosen in single-select mode, or -1 when none; closeDialog only forwards it to the
     * source when it is zero or above.
     */
    private int pendingPosition;
    /**
     * True in multi-select mode; it decides whether the OK/Cancel row is wired and shown, and
     * which branch each selection method takes.
     */
    private boolean showButtons;

    public FilterSelectDialog(Context context, FilterSelectAdapter adapter) {
        super(context, R.style.Dialog);
        this.adapter = adapter;
        setupViews();
    }

    private void setupViews() {
        pendingPosition = -1;
        setTitle(adapter.source.getTitle());
        contentView = View.inflate(getContext(), R.layout.dialog_filter_select, null);

        showButtons = adapter.source.isMultiSelect();
        listView = contentView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        loadingSpinner = contentView.findViewById(R.id.loadingSpinner);

        filterLayout = contentView.findViewById(R.id.fillerLayout);
        filterLayout.getEditText().addTextChangedListener(new FilterTextWatcher());
        // The text watcher is attached even when the filter is hidden, so hiding only changes
        // visibility.
        if (!adapter.source.isFilterable())
            filterLayout.setVisibility(View.GONE);

        selectAllBox = contentView.findViewById(R.id.selectAll);
        selectAllBox.setOnClickListener(new SelectAllClickListener());

        View buttons = contentView.findViewById(R.id.buttons);
        // Buttons are only wired in multi-select mode; otherwise okButton and cancelButton stay
        // null and the buttons container keeps the visibility the layout gives it.
        if(showButtons) {
            okButton = contentView.findViewById(R.id.btnOk);
            okButton.setOnClickListener(new OkClickListener());
            cancelButton = contentView.findViewById(R.id.btnCancel);
            cancelButton.setOnClickListener(new CancelClickListener());

            buttons.setVisibility(View.VISIBLE);
        }

        setContentView(contentView);
    }

    private void refreshSelection() {
        if (!showButtons) {
            // Seeding from the source means that saving without a new tap reapplies the current
            // selection instead of skipping the save.
            pendingPosition = adapter.source.selectedPosition;
        }else {
            ArrayList<Integer> selected = adapter.source.getSelectedItems();
            adapter.checkedCount = 0;

            // Each source position is used directly as an index into checked, so it must be below
            // the array length the adapter set up.
            for (Integer pos : selected) {
                adapter.checked[pos] = true;
                adapter.checkedCount++;
            }

            // The box is ticked only when the selected count equals the row count, e.g. 5 of 5
            // rows; 4 of 5 leaves it clear.
            selectAllBox.setChecked(adapter.checked.length == adapter.countSelected());
        }
    }

    protected void clearFilter(){
        filterLayout.getEditText().setText("");
    }

    protected void onItemSelected(int position) {
        if(!showButtons) {
            pendingPosition = position;
            closeDialog(true);
        } else{
            // In multi-select mode the dialog stays open and only the select-all box is brought in
            // line with the current count.
            selectAllBox.setChecked(adapter.countSelected() == adapter.checked.length);
        }
    }

    public void closeDialog(boolean saveChanges){
        if(saveChanges) {
            if(showButtons) {
                // Indices are gathered in ascending order while each flag is cleared in the same
                // pass, e.g. checked {true,false,true} gives [0, 2] and leaves all three false for
                // the next opening.
                ArrayList<Integer> selected = new ArrayList<>();

                for (int i = 0; i < adapter.checked.length; i++) {
                    if (adapter.checked[i])
                        selected.add(i);

                    adapter.checked[i] = false;
                }

                adapter.checkedCount = 0;
                adapter.source.applySelection(selected);
            }
            else if (pendingPosition >= 0)
                adapter.source.selectItem(pendingPosition);
        } else if(showButtons) {
            adapter.checkedCount = 0;
            Arrays.fill(adapter.checked, false);
        }
        // Dismisses through the base class only after the selection state has been settled.
        super.dismiss();
    }

    public void onDataReady() {
        // Reload runs first so that refreshSelection works on the reloaded data when it indexes
        // into checked.
        adapter.reload();
        refreshSelection();
    }

    public void setLoading(boolean loading){
        if(loading){
            // While loading, the spinner replaces the list and select-all is disabled, so no rows
            // can be checked while the list is hidden.
            selectAllBox.setEnabled(false);
            listView.setVisibility(View.GONE);
            loadingSpinner.setVisibility(View.VISIBLE);
        } else {
            selectAllBox.setEnabled(true);
            loadingSpinner.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    protected void selectAll(boolean check){
        Arrays.fill(adapter.checked, check);
        // The count is set directly rather than recounted: all rows when checking, zero when
        // clearing.
        adapter.checkedCount = check ? adapter.checked.length : 0;
        selectAllBox.setChecked(check);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void show() {
        // Refreshing on every show makes the dialog open with the source's current selection
        // applied.
        refreshSelection();
        super.show();
    }

    private class FilterTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The adapter is filtered on each edit with the full current text, including the empty
            // text that clearFilter sets.
            adapter.filter(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    private class SelectAllClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The box has already toggled itself when the click arrives, so its new state is
            // applied to every row.
            boolean check = ((CheckBox)view).isChecked();
            selectAll(check);
        }
    }

    private class OkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            closeDialog(true);
        }
    }

    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            closeDialog(false);
        }
    }
}
