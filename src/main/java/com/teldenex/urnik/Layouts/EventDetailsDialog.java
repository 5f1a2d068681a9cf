/*
 * Dialog that lists one or more events, each as an inflated row with start and end times, a name,
 * and optional type, location and tutor lines. Both constructors lead into populate(), which
 * builds one row per event through createItemView and then sets the content view. While the
 * current moment lies inside an event's span, that row also gets a yellow current-time label,
 * placed along the timeline once the layout has been measured.
 */
package com.teldenex.urnik.Layouts;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldenex.urnik.Layouts.TimetableView.DayTimeView;
import com.teldenex.urnik.Models.Event;
import com.teldenex.urnik.R;
import com.teldenex.urnik.util.DateTimeWrapper;
import com.teldenex.urnik.util.TimeOfDay;
import com.teldenex.urnik.util.Utils;

import java.util.ArrayList;

public class EventDetailsDialog extends Dialog {

    private View rootView;
    private LinearLayout container;

    /**
     * Wraps the single event in a list so that both constructors share populate().
     */
    public EventDetailsDialog(Context context, Event ev) {

        super(context, R.style.Dialog);

        ArrayList<Event> events = new ArrayList<Event>();
        events.add(ev);

        populate(events);

    }

    public EventDetailsDialog(Context context, ArrayList<Event> events) {
        super(context, R.style.Dialog);
        populate(events);
    }

    private View createItemView(Event ev) {

        /*
         * Initialize views
         */

        View eventView = View.inflate(getContext(), R.layout.dialog_event_details_item, null);

        View timelineBar = eventView.findViewById(R.id.timelineBar);
        DayTimeView startTime = eventView.findViewById(R.id.startTime);
        DayTimeView endTime = eventView.findViewById(R.id.endTime);
        View holderType = eventView.findViewById(R.id.holderType);
        View holderLocation = eventView.findViewById(R.id.holderLocation);
        View holderTutor = eventView.findViewById(R.id.holderTutor);
        TextView textEventName = eventView.findViewById(R.id.textEventName);
        TextView textType = eventView.findViewById(R.id.textType);
        TextView textLocation = eventView.findViewById(R.id.textLocation);
        TextView textTutor = eventView.findViewById(R.id.textTutor);

        /*
         * Fill data
         */

        startTime.setTime(ev.getStartDate().getTimeOfDay());
        endTime.setTime(ev.getEndDate().getTimeOfDay());

        // The type row appears only when the joined text is non-empty. The holder views are made
        // visible here only, so they otherwise keep the visibility their layout gives them.
        String type = Utils.join(", ", ev.courseType, ev.groupName);
        textEventName.setText(ev.description);

        if (type.length() > 0) {
            textType.setText(type);
            holderType.setVisibility(View.VISIBLE);
        }

        if (ev.location != null && ev.location.length() > 0) {
            textLocation.setText(ev.location);
            holderLocation.setVisibility(View.VISIBLE);
        }

        if (ev.tutorName != null && ev.tutorName.length() > 0) {
            textTutor.setText(ev.tutorName);
            holderTutor.setVisibility(View.VISIBLE);
        }

        // Check if event is a single point in time
        if(ev.startDateTs == ev.endDateTs) {
            endTime.setVisibility(View.GONE);
        }

        // Calculate the current time if user is in the middle of the event
        DateTimeWrapper today = new DateTimeWrapper();
        // Zero-length events are excluded, even when the current time equals their instant.
        boolean eventIsInTheMiddle =
                ev.getStartDate().getMillis() != ev.getEndDate().getMillis() &&
                today.isBetween(ev.getStartDate(), ev.getEndDate());
        if (eventIsInTheMiddle){

            TimeOfDay now = new TimeOfDay();

            TimeOfDay eventStartTime = ev.getStartDate().getTimeOfDay();

            int totalMinutes = ev.getDurationInMinutes();

            // Place current time label inside the timeline bar
            DayTimeView currentTime = eventView.findViewById(R.id.currentTime);
            currentTime.setColor(Event.Color.YELLOW);
            currentTime.setTime(now);

            // Fraction of the event already elapsed. For example, a start of 10:00, now 10:45 and
            // a 90-minute duration give 45 / 90 = 0.5. The cast to double keeps the division from
            // truncating to 0.
            double currentProgress = (double) (now.getTotalMinutes() - eventStartTime.getTotalMinutes()) / totalMinutes;

            View layoutView = eventView.findViewById(R.id.timelineLayout);
            // Posting delays the placement until after layout, when getHeight() returns the
            // measured height instead of 0.
            layoutView.post(new CurrentTimeRunnable(layoutView, currentProgress));

        }

        // Set color
        if (ev.color != null){

            // White events keep the layout's default bar background, while the time labels still
            // take the event color below.
            if (ev.color != Event.Color.WHITE) {
                Utils.setBackgroundFromResource(timelineBar, ev.getColorResource());
            }

            startTime.setColor(ev.color);
            endTime.setColor(ev.color);

        }

        return eventView;
    }

    private void populate(ArrayList<Event> events) {
        rootView = View.inflate(getContext(), R.layout.dialog_event_details, null);
        container = rootView.findViewById(R.id.container);

        for (Event ev : events) {

            View eventView = createItemView(ev);

            container.addView(eventView);

        }

        setTitle("Podrobnosti");
        setContentView(rootView);
    }

    /**
     * Moves the current-time label to fraction times the measured timeline height, minus 30
     * pixels, with negative results clamped to the top. For example, fraction 0.5 on a 400-pixel
     * view gives 200 - 30 = 170, and fraction 0.05 gives 20 - 30 = -10, which becomes 0.
     */
    private class CurrentTimeRunnable implements Runnable {

        private View view;
        private double fraction;

        public CurrentTimeRunnable(View view, double fraction){
            this.view = view;
            this.fraction = fraction;
        }

        @Override
        public void run() {

            DayTimeView currentTimeView = view.findViewById(R.id.currentTime);

            currentTimeView.setVisibility(View.VISIBLE);

            int offset = (int)(fraction * view.getHeight() - 30.0);
            currentTimeView.setY(offset >= 0 ? offset : 0);

        }
    }

}
