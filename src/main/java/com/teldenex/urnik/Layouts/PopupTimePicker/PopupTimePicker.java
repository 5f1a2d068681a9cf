/*
 * A form field that shows a time, or a from–to range, and opens a tabbed PopupTimePickerDialog to
 * edit it. The dialog's tab fragments read selectedFrom, selectedTo and the defaults from this
 * view to seed their pickers. The dialog's OK button calls readSelection, which copies the pickers
 * back, keeps the end from falling before the start unless any range is allowed, asks the change
 * listener whether to accept, and refreshes the text. Set range mode before the tabs are built,
 * because createTabs reads selectRange to decide the tab count.
 */
package com.teldenex.urnik.Layouts.PopupTimePicker;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.teldenex.urnik.R;
import com.teldenex.urnik.util.TimeOfDay;

public class PopupTimePicker extends LinearLayout {

    private PopupTimePickerDialog dialog;
    private View layoutView;
    private TextInputLayout textLayout;
    private View clickView;
    private EditText timeText;

    private TimeChangeListener changeListener;
    private OpenListener openListener;

    /**
     * In range mode the text shows "from - to" and the dialog gets a second tab.
     */
    protected boolean selectRange;
    /**
     * When true, an end time earlier than the start is kept as chosen; when false, the end is
     * pulled up to the start.
     */
    protected boolean allowAnyRange;

    protected TimeOfDay selectedFrom;
    protected TimeOfDay selectedTo;
    protected TimeOfDay defaultFrom;
    protected TimeOfDay defaultTo;

    public PopupTimePicker(Context context) {
        super(context);
        initView();
    }

    public PopupTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PopupTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.view_popup_time_picker, null);
        dialog = new PopupTimePickerDialog();
        // attach gives the dialog's tab code access to this view's fields, which it reads when
        // building tabs.
        dialog.attach(this);

        clickView = layoutView.findViewById(R.id.clickView);
        textLayout = layoutView.findViewById(R.id.textLayout);
        timeText = layoutView.findViewById(R.id.timePickerText);
        clickView.setOnClickListener(new OpenClickListener());

        // Selection starts null and these defaults are null, so nothing is selected yet and the
        // text stays empty.
        setDefaultRange(null, null);
        setAllowAnyRange(false);
        setSelectRange(false);

        setOrientation(LinearLayout.VERTICAL);
        addView(layoutView);
    }

    private void openDialog() {
        boolean allowOpen = openListener == null || openListener.canOpen();
        if(allowOpen)
            dialog.showDialog(getContext(), 0);
    }

    private void updateText(){
        // selectedFrom must be non-null here, and in range mode selectedTo as well.
        if(!selectRange)
            timeText.setText(selectedFrom.toString());
        else
            timeText.setText(selectedFrom.toString() + " - " + selectedTo.toString());
    }

    public void setDefaultRange(TimeOfDay from, TimeOfDay to){
        // Defaults are cloned so that later changes to the caller's objects do not leak in.
        defaultFrom = from == null ? null : from.clone();
        defaultTo = to == null ? null : to.clone();

        // Defaults become the selection only when nothing is selected yet and a start default
        // exists, so an existing selection is never overwritten.
        if(selectedFrom == null && defaultFrom != null){
            selectedFrom = from == null ? null : from.clone();
            selectedTo = to == null ? null : to.clone();

            updateText();
        }
    }

    public void setAllowAnyRange(boolean allow){
        allowAnyRange = allow;
    }

    protected boolean readSelection(){
        TimePicker fromPicker = dialog.getFromPicker();
        TimePicker toPicker = dialog.getToPicker();
        // getHour and getMinute exist from Android M (API 23); older releases use getCurrentHour
        // and getCurrentMinute.
        int sdkInt = Build.VERSION.SDK_INT;

        if(!selectRange) {
            if (sdkInt >= Build.VERSION_CODES.M)
                selectedFrom = new TimeOfDay(fromPicker.getHour(), fromPicker.getMinute());
            else
                selectedFrom = new TimeOfDay(fromPicker.getCurrentHour(), fromPicker.getCurrentMinute());

            // Single mode drops any earlier end time.
            selectedTo = null;
        }else {
            if (sdkInt >= Build.VERSION_CODES.M) {
                selectedFrom = new TimeOfDay(fromPicker.getHour(), fromPicker.getMinute());
                selectedTo = new TimeOfDay(toPicker.getHour(), toPicker.getMinute());
            } else {
                selectedFrom = new TimeOfDay(fromPicker.getCurrentHour(), fromPicker.getCurrentMinute());
                selectedTo = new TimeOfDay(toPicker.getCurrentHour(), toPicker.getCurrentMinute());
            }

            // Compares minutes since midnight: with ranges restricted, from 10:00 (600) and to
            // 09:30 (570) collapse to 10:00 - 10:00.
            boolean isInvalidRange = selectedTo.getTotalMinutes() < selectedFrom.getTotalMinutes() && !allowAnyRange;
            if (isInvalidRange)
                setRange(selectedFrom, selectedFrom);
        }

        // The selection and text are updated even when the listener refuses; the return value only
        // tells the dialog whether to close.
        boolean accept = true;
        if (changeListener != null)
            accept = changeListener.accept(selectedFrom, selectedTo);

        updateText();
        return accept;
    }

    public void setRange(TimeOfDay from, TimeOfDay to){
        selectedFrom = from.clone();
        selectedTo = to == null ? null : to.clone();
        updateText();
    }

    public PopupTimePickerDialog getDialog() {
        return dialog;
    }

    /**
     * Returns the same value as getSelectedTimeFrom.
     */
    public TimeOfDay getSelectedTime() {
        return selectedFrom;
    }

    public TimeOfDay getSelectedTimeFrom(){
        return selectedFrom;
    }

    public TimeOfDay getSelectedTimeTo(){
        return selectedTo;
    }

    public TimePicker getTimePickerFrom(){
        return dialog.getFromPicker();
    }

    public TimePicker getTimePickerTo(){
        return dialog.getToPicker();
    }

    /**
     * Sets a start default and clears the end default.
     */
    public void setDefaultTime(TimeOfDay defaultTime) {
        setDefaultRange(defaultTime, null);
    }

    public void setHint(String hint){
        textLayout.setHint(hint);
    }

    public void setOnChangeListener(TimeChangeListener listener){
        changeListener = listener;
    }

    public void setOnOpenListener(OpenListener listener){
        openListener = listener;
    }

    public void setSelectRange(boolean select){
        selectRange = select;
    }

    public void setTime(TimeOfDay time){
        setRange(time, null);
    }

    public abstract static class TimeChangeListener {
        public abstract boolean accept(TimeOfDay from, TimeOfDay to);
    }

    public abstract static class OpenListener{
        public abstract boolean canOpen();
    }

    private class OpenClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            openDialog();
        }
    }
}
