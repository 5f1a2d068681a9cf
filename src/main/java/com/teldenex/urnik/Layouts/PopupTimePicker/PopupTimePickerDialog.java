/*
 * A tabbed dialog behind PopupTimePicker, with one TimePicker tab for a single time or two tabs,
 * from and to, in range mode. createTabs and each TimeTabFragment read the attached control's
 * selection and defaults to seed their pickers, then store those pickers back here as fromPicker
 * and toPicker. OK asks the control to read them and closes only if it accepts. An initializing
 * flag, set on construction and on attach, keeps the end picker following the start picker until
 * the end picker first reports a change. After that, the end is only pushed forward when it would
 * fall before the start.
 */
package com.teldenex.urnik.Layouts.PopupTimePicker;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TimePicker;

import com.teldenex.urnik.Layouts.TabbedDialog;
import com.teldenex.urnik.R;
import com.teldenex.urnik.util.Settings;
import com.teldenex.urnik.util.TimeOfDay;

import java.util.ArrayList;

public class PopupTimePickerDialog extends TabbedDialog {

    /**
     * True until the end picker reports its first change; while it is true, every start change is
     * copied to the end.
     */
    private boolean initializing;
    private Button okButton;
    private Button cancelButton;
    private PopupTimePicker picker;

    private TimePicker fromPicker;
    private TimePicker toPicker;

    public PopupTimePickerDialog() {
        markInitializing();
    }

    private void markInitializing(){
        initializing = true;
    }

    /**
     * Builds a TimeOfDay from a picker using the API suited to the running Android version; the
     * picker must not be null.
     */
    protected TimeOfDay readTime(TimePicker picker){
        TimeOfDay result = new TimeOfDay();

        int h, m;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            h = picker.getHour();
            m = picker.getMinute();
        } else {
            h = picker.getCurrentHour();
            m = picker.getCurrentMinute();
        }

        result.setTime(
                h,
                m
        );

        return result;
    }

    /**
     * Must be called before the tabs are created, since createTabs and the fragments dereference
     * picker.
     */
    public void attach(PopupTimePicker picker) {
        markInitializing();
        this.picker = picker;
    }

    protected void setTimes(TimeOfDay from, TimeOfDay to){
        int sdkInt = Build.VERSION.SDK_INT;

        // Null values and pickers not created yet are skipped, so each tab can seed only its own
        // picker.
        if(from != null && fromPicker != null){
            if(sdkInt >= Build.VERSION_CODES.M){
                fromPicker.setHour(from.getHours());
                fromPicker.setMinute(from.getMinutes());
            } else {
                fromPicker.setCurrentHour(from.getHours());
                fromPicker.setCurrentMinute(from.getMinutes());
            }
        }

        if(to != null && toPicker != null) {
            if (sdkInt >= Build.VERSION_CODES.M) {
                toPicker.setHour(to.getHours());
                toPicker.setMinute(to.getMinutes());
            } else {
                toPicker.setCurrentHour(to.getHours());
                toPicker.setCurrentMinute(to.getMinutes());
            }
        }
    }

    @Override
    protected View createContentView(Context parentContext) {
        View view = View.inflate(parentContext, R.layout.dialog_popup_time_picker, null);

        okButton = view.findViewById(R.id.btnOk);
        cancelButton = view.findViewById(R.id.btnCancel);

        okButton.setOnClickListener(new ConfirmClickListener());
        cancelButton.setOnClickListener(new CancelClickListener());

        return view;
    }

    @Override
    protected ViewGroup getTabsHolder(View parentView) {
        return parentView.findViewById(R.id.tabsHolder);
    }

    @Override
    protected ArrayList<TabFragment> createTabs() {
        ArrayList<TabFragment> tabs = new ArrayList<>();

        TimeTabFragment f = new TimeTabFragment();
        f.setOwner(this);
        tabs.add(f);

        // The tab count is fixed from selectRange at the moment the tabs are built.
        if(picker.selectRange) {
            f = new TimeTabFragment();
            f.setOwner(this);
            tabs.add(f);
        }

        return tabs;
    }

    @Override
    protected void setupTabs() {
        super.setupTabs();

        // With a single tab the tab strip is hidden, so only the one picker shows.
        if(!picker.selectRange)
            getTabLayout().setVisibility(View.GONE);
    }

    public TimePicker getFromPicker() {
        return fromPicker;
    }

    public TimePicker getToPicker(){
        return toPicker;
    }

    public static class TimeTabFragment extends TabFragment {

        private PopupTimePickerDialog owner;

        @Override
        public View createTabView(int position, LayoutInflater inflater, ViewGroup container, Bundle savedState) {
            View view = inflater.inflate(R.layout.fragment_popup_time_picker, container, false);
            TimePicker fragmentPicker = view.findViewById(R.id.timePicker);

            fragmentPicker.setIs24HourView(true);
            // Position 0 is the start picker and any other position the end picker. Each is seeded
            // from the selection, falling back to the default, before its listener is attached, so
            // seeding does not trigger the listener.
            if(position == 0) {
                TimeOfDay from = owner.picker.selectedFrom != null ? owner.picker.selectedFrom : owner.picker.defaultFrom;
                owner.fromPicker = fragmentPicker;
                owner.setTimes(from, null);
                fragmentPicker.setOnTimeChangedListener(new FromTimeChangedListener(owner));
            } else {
                TimeOfDay to = owner.picker.selectedTo != null ? owner.picker.selectedTo : owner.picker.defaultTo;
                owner.toPicker = fragmentPicker;
                owner.setTimes(null, to);
                fragmentPicker.setOnTimeChangedListener(new ToTimeChangedListener(owner));
            }

            return view;
        }

        @Override
        public String getTabTitle(int position) {
            int id = position == 0 ? R.string.from : R.string.to;
            // The title uses the app-wide context from Settings and is upper-cased.
            return Settings.getInstance().getContext().getResources().getString(id).toUpperCase();
        }

        public void setOwner(PopupTimePickerDialog owner){
            this.owner = owner;
        }
    }

    private static class FromTimeChangedListener implements TimePicker.OnTimeChangedListener {

        private PopupTimePickerDialog owner;

        public FromTimeChangedListener(PopupTimePickerDialog owner){
            this.owner = owner;
        }

        @Override
        public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
            // The flag is saved so it can be restored after the end picker is updated.
            boolean wasInitializing = owner.initializing;
            boolean updateToTime = true;

            // After initialization, the end follows only if it would lie before the start and
            // ranges are restricted, e.g. end 09:00 (540) with the start moved to 10:00 (600)
            // makes the end 10:00.
            if(!owner.initializing) {
                TimeOfDay selected = new TimeOfDay(
                        hour,
                        minute
                );
                updateToTime = owner.readTime(owner.toPicker).getTotalMinutes() < selected.getTotalMinutes() && !owner.picker.allowAnyRange;
            }

            // With only one tab toPicker is null, so setTimes does nothing and no end listener
            // ever clears the flag.
            if(updateToTime) {
                owner.setTimes(null, new TimeOfDay(
                        hour,
                        minute
                ));
                // setting the end time fires its listener, which clears the flag
                owner.initializing = wasInitializing;
            }
        }
    }

    private static class ToTimeChangedListener implements TimePicker.OnTimeChangedListener {

        private PopupTimePickerDialog owner;

        public  ToTimeChangedListener(PopupTimePickerDialog owner){
            this.owner = owner;
        }

        @Override
        public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
            // Any change to the end picker ends the initializing phase, whether it comes from the
            // user or from setTimes.
            owner.initializing = false;
        }
    }

    private class ConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The control stores the selection even when it refuses; in that case the dialog just
            // stays open.
            if(picker.readSelection())
                closeDialog();
        }

    }

    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Cancelling skips readSelection, so the control's selection stays as it was.
            closeDialog();
        }
    }
}
