/*
 * Shows the user's weekly custom events from Settings, one row each, with the description and a
 * line holding the weekday and the start and end times. reload copies the settings map into
 * parallel lists of values and keys, and getView pairs them by position. Each row's more button
 * opens WeeklyEventMenu for the entry's map key. Changes to the map appear only after reload runs
 * again.
 */
package com.teldenex.urnik.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldenex.urnik.Models.WeeklyEvent;
import com.teldenex.urnik.R;
import com.teldenex.urnik.menus.WeeklyEventMenu;
import com.teldenex.urnik.util.DateTimeWrapper;
import com.teldenex.urnik.util.Settings;

import java.util.ArrayList;

public class WeeklyEventAdapter
        extends ArrayAdapter {

    private ArrayList<WeeklyEvent> events;
    private ArrayList<String> keys;

    public WeeklyEventAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
        reload();
    }

    public void reload() {
        Settings settings = Settings.getInstance();

        // The two lists line up by index only because both are copied from the same unchanged map
        // one after the other.
        events = new ArrayList<>(settings.user.customWeeklyEvents.values());
        keys = new ArrayList<>(settings.user.customWeeklyEvents.keySet());

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String key = keys.get(position);
        WeeklyEvent event = events.get(position);


        // Holds no date, only the full name for event.day followed by the start and end times
        // joined by a hyphen.
        String timeTitle = DateTimeWrapper.fullDayName(event.day);
        timeTitle += " " + event.getStartTime().toString();
        timeTitle += "-" + event.getEndTime().toString();

        View view = View.inflate(getContext(),
                R.layout.listviewitem_my_calendar, null);

        TextView eventTitle1 = view.findViewById(R.id.text1);
        TextView eventTitle2 = view.findViewById(R.id.text2);
        eventTitle1.setText(event.description);
        eventTitle2.setText(timeTitle);

        View moreButton = view.findViewById(R.id.btnMore);
        moreButton.setOnClickListener(new WeeklyEventClickListener(key));

        return view;
    }

    private class WeeklyEventClickListener
            implements View.OnClickListener {
        private String key;

        public WeeklyEventClickListener(String key) {
            this.key = key;
        }

        @Override
        public void onClick(View v) {
            new WeeklyEventMenu(getContext(), v, key).show();
        }
    }
}
