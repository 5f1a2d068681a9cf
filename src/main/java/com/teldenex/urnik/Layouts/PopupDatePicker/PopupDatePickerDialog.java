/*
 * A dialog holding a DatePicker for a PopupDatePicker. When shown, it loads the control's selected
 * date, falling back to its default and then to a new DateTimeWrapper. OK reads the picker back
 * into a wrapper truncated to the day and passes it to the control's setDate, while Cancel just
 * dismisses.
 */
package com.teldenex.urnik.Layouts.PopupDatePicker;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import com.teldenex.urnik.R;
import com.teldenex.urnik.util.DateTimeWrapper;

public class PopupDatePickerDialog extends Dialog {

    private DatePicker datePicker;
    private View view;
    private Button okButton;
    private Button cancelButton;
    private PopupDatePicker picker;

    public PopupDatePickerDialog(Context parentContext, PopupDatePicker control) {
        super(parentContext, R.style.Dialog);
        picker = control;
        view = View.inflate(this.getContext(), R.layout.dialog_popup_date_picker, null);

        okButton = view.findViewById(R.id.btnOk);
        cancelButton = view.findViewById(R.id.btnCancel);
        datePicker = view.findViewById(R.id.datePicker);

        okButton.setOnClickListener(new OkClickListener());
        cancelButton.setOnClickListener(new CancelClickListener());

        // Android requires window features to be requested before setContentView, so this order
        // must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    private void showDate(DateTimeWrapper date){
        // DatePicker months count from 0 while the wrapper's month is one higher, e.g. wrapper
        // month 3 is passed as 2. The null listener means the picker is only read on OK.
        datePicker.init(date.getYear(), date.getMonth() - 1, date.getDayOfMonth(), null);
    }

    private DateTimeWrapper readDate(){
        DateTimeWrapper r = new DateTimeWrapper();
        r.setYear(datePicker.getYear());
        // The reverse of the shift in showDate: picker month 2 becomes wrapper month 3.
        r.setMonth(datePicker.getMonth() + 1);
        r.setDayOfMonth(datePicker.getDayOfMonth());
        // Only year, month and day come from the picker, and the result is truncated to the day
        // before it is returned.
        r.truncateToDay();
        return r;
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    @Override
    public void show() {
        if(picker.selectedDate != null){
            showDate(picker.selectedDate);
        } else {
            // A selection takes priority over the default, and the default over a freshly
            // constructed wrapper.
            DateTimeWrapper target = picker.defaultDate == null ? new DateTimeWrapper() : picker.defaultDate;
            showDate(target);
        }

        super.show();
    }

    private class OkClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            picker.setDate(readDate());
            dismiss();
        }

    }

    private class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            dismiss();
        }
    }
}
