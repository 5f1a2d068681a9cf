/*
 * Compound view that shows a date as its day-of-month number plus an optional short weekday name,
 * inflated from a layout into itself. Every constructor ends in init(), which starts the view on a
 * fresh DateTimeWrapper with the weekday hidden. setDate keeps both labels in step with
 * currentDate.
 */
package com.teldenex.urnik.Layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldenex.urnik.R;
import com.teldenex.urnik.util.DateTimeWrapper;

public class CalendarIconView extends FrameLayout {
    private TextView weekDayView;
    private TextView dayNumberView;
    private LinearLayout wrapper;

    private DateTimeWrapper currentDate;


    public CalendarIconView(Context context) {
        super(context);
        init();
    }

    public CalendarIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){

        // Inflating with this as the root attaches the layout's views directly to the frame, which
        // is why findViewById on this view finds them below.
        inflate(getContext(), R.layout.view_calendar_icon, this);

        weekDayView = findViewById(R.id.weekDay);
        dayNumberView = findViewById(R.id.dayNumber);
        wrapper = findViewById(R.id.wrapper);

        // Sets currentDate at once, so getCurrentDate() returns a value before any outside setDate
        // call.
        setDate(new DateTimeWrapper());
        setWeekDayVisible(false);

    }

    public void setWeekDayVisible(boolean visible){
        weekDayView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public DateTimeWrapper getCurrentDate() {
        return currentDate;
    }

    public void setDate(DateTimeWrapper date) {
        currentDate = date;
        weekDayView.setText(currentDate.getShortDayName());
        // The "" prefix turns the int into a String. Passing the int alone would select the
        // resource-id overload of setText and fail to find a resource.
        dayNumberView.setText("" + currentDate.getDayOfMonth());
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // The listener goes to the inner wrapper instead of this frame, so taps on the wrapper's
        // area are what trigger it.
        wrapper.setOnClickListener(onClickListener);
    }
}
