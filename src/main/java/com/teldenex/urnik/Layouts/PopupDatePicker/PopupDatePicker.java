/*
 * A form field that shows a formatted date in a text box and opens a PopupDatePickerDialog when
 * tapped. The dialog reads selectedDate and defaultDate directly from this view and writes back
 * through setDate, which updates the text and notifies the change listener. An optional open
 * listener can veto opening. A default date is applied once after construction if nothing has been
 * selected by then.
 */
package com.teldenex.urnik.Layouts.PopupDatePicker;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.teldenex.urnik.R;
import com.teldenex.urnik.util.DateTimeWrapper;

public class PopupDatePicker extends LinearLayout {

    protected OpenListener openListener;
    private PopupDatePickerDialog dialog;
    private TextInputLayout textLayout;
    private View clickView;
    private EditText dateText;
    private View layoutView;

    private String dateFormat;

    /**
     * Called from setDate with the dialog's DatePicker and the new value.
     */
    protected DateChangeListener changeListener;
    /**
     * Null until a date is set; read directly by the dialog to choose the date it opens on.
     */
    protected DateTimeWrapper selectedDate;
    /**
     * Used by the dialog when nothing is selected, and by the posted runnable at start.
     */
    protected DateTimeWrapper defaultDate;


    public PopupDatePicker(Context context) {
        super(context);
        initView();
    }

    public PopupDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PopupDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        // Inflated without a parent and then added as the only child, so this LinearLayout just
        // wraps the inflated layout.
        layoutView = LayoutInflater.from(getContext()).inflate(R.layout.view_popup_date_picker, null);

        clickView = layoutView.findViewById(R.id.clickView);
        textLayout = layoutView.findViewById(R.id.textLayout);
        dateText = layoutView.findViewById(R.id.datePickerText);
        clickView.setOnClickListener(new OpenClickListener());
        dialog = new PopupDatePickerDialog(getContext(), this);
        // The default display pattern; a later setDateFormat only affects dates set afterwards,
        // because the existing text is not reformatted.
        setDateFormat("dd.MM.yyyy");
        setDefaultDate(null);
        // Posting defers the default until the view is attached, so callers can still call
        // setDefaultDate after construction; a date set with setDate in that window stops the
        // default from being applied.
        clickView.post(new DefaultDateRunnable());

        setOrientation(LinearLayout.VERTICAL);
        addView(layoutView);
    }

    private void applyDefaultDate() {
        if(selectedDate == null)
            setDate(defaultDate);
    }

    public void openDialog(){
        // With no listener, opening is always allowed.
        boolean allowOpen = openListener == null || openListener.canOpen();
        if(allowOpen)
            dialog.show();
    }

    public DatePicker getDatePicker(){
        return dialog.getDatePicker();
    }

    public DateTimeWrapper getDefaultDate() {
        return defaultDate;
    }

    public PopupDatePickerDialog getDialog() {
        return dialog;
    }

    public DateTimeWrapper getSelectedDate(){
        return selectedDate;
    }

    public void setDate(DateTimeWrapper date){
        selectedDate = date;

        // A null date clears the selection but leaves the previous text on screen.
        if(date != null)
            setDisplayText(date.format(dateFormat));

        // The listener fires on every setDate call, including a null date and the default applied
        // at start.
        if(changeListener != null)
            changeListener.onDateChanged(getDatePicker(), selectedDate);
    }

    public void setDateFormat(String format){
        dateFormat = format;
    }

    public void setDefaultDate(DateTimeWrapper date){
        defaultDate = date;
    }

    protected void setDisplayText(String text){
        dateText.setText(text);
    }

    public void setHint(String hint) {
        textLayout.setHint(hint);
    }

    public void setOnChangeListener(DateChangeListener listener){
        changeListener = listener;
    }

    public void setOnOpenListener(OpenListener listener){
        openListener = listener;
    }

    public abstract static class DateChangeListener {
        public abstract void onDateChanged(DatePicker picker, DateTimeWrapper newDate);
    }

    public abstract static class OpenListener {
        public abstract boolean canOpen();
    }

    private class OpenClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            openDialog();
        }
    }

    private class DefaultDateRunnable implements Runnable {

        @Override
        public void run() {
            applyDefaultDate();
        }
    }
}
