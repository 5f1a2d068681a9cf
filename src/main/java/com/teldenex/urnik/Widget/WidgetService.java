/*
 * Supplies the rows of a home-screen widget's list. The service hands out one EventsFactory per
 * request, and its onDataSetChanged rebuilds the schedule, cuts it at the current moment and takes
 * a snapshot of the remaining events together with the user's widget style. getCount and getViewAt
 * read only that snapshot, so the list stays empty until a data-set change has run. Each row uses
 * one of two layouts, chosen by the style, and is filled with time, title and details.
 */
package com.teldenex.urnik.Widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.teldenex.urnik.Models.Event;
import com.teldenex.urnik.R;
import com.teldenex.urnik.layout.ScheduleEvents;
import com.teldenex.urnik.util.DateTimeWrapper;
import com.teldenex.urnik.util.Settings;
import com.teldenex.urnik.util.Utils;

import java.util.ArrayList;

/**
 * Feeds the widget's list with the events from now on, in the row layout the user chose.
 */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new EventsFactory(getApplicationContext());
    }

    public static class EventsFactory implements RemoteViewsFactory {
        private Context context;
        private ArrayList<Event> events = new ArrayList<>();
        private int style;

        public EventsFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            Settings settings = Settings.getInstance();
            ScheduleEvents days = ScheduleEvents.build();
            days.layout();
            days.removeEventsBefore(new DateTimeWrapper());

            events = new ArrayList<>(days.getEvents());
            // With no loaded user the style is 0, which getViewAt treats like any value other than
            // 1, giving the first layout.
            style = settings.isUserLoaded() ? settings.user.widgetStyle : 0;
        }

        @Override
        public void onDestroy() {
            events.clear();
        }

        @Override
        public int getCount() {
            return events.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            Event event = events.get(position);
            DateTimeWrapper start = event.getStartDate();
            int layout = style == 1 ? R.layout.widget_listviewitem2 : R.layout.widget_listviewitem1;

            RemoteViews views = new RemoteViews(context.getPackageName(), layout);
            // Shows the day name, date, start and end; an event on 3 October from 8:00 to 9:30
            // gives the short day name followed by "3.10. 08:00-09:30".
            views.setTextViewText(R.id.widgetItemTime, start.getShortDayName() + " " + start.format("d.M. HH:mm")
                    + "-" + event.getEndDate().getTimeOfDay().toString());
            views.setTextViewText(R.id.widgetItemTitle, event.description);
            views.setTextViewText(R.id.widgetItemDetails, Utils.join(", ", event.location, event.tutorName));
            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the widget host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Two, matching the two row layouts that style can choose between.
            return 2;
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, which shift whenever onDataSetChanged rebuilds the list, so
            // they are not reported as stable.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
