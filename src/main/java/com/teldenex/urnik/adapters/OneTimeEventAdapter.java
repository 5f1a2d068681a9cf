/*
 * Shows the user's one-time custom events from Settings, one row each, with the description and a
 * line holding its date and start and end times. reload copies the settings map into parallel
 * lists of values and keys, and getView pairs them by position. The list changes only when reload
 * is called again. Each row's more button opens MyCalendarItemMenu for the event's map key rather
 * than its position.
 */
package com.teldenex.urnik.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldenex.urnik.Models.Event;
import com.teldenex.urnik.R;
import com.teldenex.urnik.menus.MyCalendarItemMenu;
import com.teldenex.urnik.util.DateTimeWrapper;
import com.teldenex.urnik.util.Settings;
import com.teldenex.urnik.util.TimeOfDay;

import java.util.ArrayList;

public class OneTimeEventAdapter
        extends ArrayAdapter {

    private ArrayList<Event> events;
    private ArrayList<String> keys;

    public OneTimeEventAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        reload();
    }

    public void reload() {
        Settings settings = Settings.getInstance();

        // Index i of events and keys refers to the same entry only because both lists are copied
        // from the same map one after the other, with no change in between.
        events = new ArrayList<>(settings.user.customOneTimeEvents.values());
        keys = new ArrayList<>(settings.user.customOneTimeEvents.keySet());

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String key = keys.get(position);
        Event event = events.get(position);

        DateTimeWrapper date = event.getStartDate().startOfDay();
        TimeOfDay startTime = event.getStartDate().getTimeOfDay();
        TimeOfDay endTime = event.getEndDate().getTimeOfDay();

        // Gives the day, month and four-digit year, then a space, then the start and end times
        // joined by a hyphen.
        String timeTitle = date.format("dd.MM.yyyy");
        timeTitle += " " + startTime.toString() + "-" + endTime.toString();

        View view = View.inflate(getContext(),
                R.layout.listviewitem_my_calendar, null);

        TextView eventTitle1 = view.findViewById(R.id.text1);
        TextView eventTitle2 = view.findViewById(R.id.text2);
        eventTitle1.setText(event.description);
        eventTitle2.setText(timeTitle);

        View moreButton = view.findViewById(R.id.btnMore);
        moreButton.setOnClickListener(new EventClickListener(key));

        return view;
    }

    private class EventClickListener
            implements View.OnClickListener {
        private String key;

        public EventClickListener(String key) {
            this.key = key;
        }

        @Override
        public void onClick(View v) {
            new MyCalendarItemMenu(getContext(), v, key).show();
        }
    }
}
