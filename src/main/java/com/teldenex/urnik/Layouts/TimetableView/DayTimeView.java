/*
 * Draws one timeline marker: a time label beside a small or large colored circle, plus a count of
 * the events attached at that minute. Events come in through addEvent, which keeps the list, the
 * counter text and the circle size in step, and tapping the marker opens a details dialog over the
 * whole list. Colors map to circle drawables through a shared static table filled once when the
 * class loads.
 */
package com.teldenex.urnik.Layouts.TimetableView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldenex.urnik.Layouts.EventDetailsDialog;
import com.teldenex.urnik.Models.Event;
import com.teldenex.urnik.R;
import com.teldenex.urnik.util.TimeOfDay;
import com.teldenex.urnik.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class DayTimeView extends LinearLayout
{
	/**
	 * Shared by every instance and filled by the static block below, so setColor finds a drawable
	 * for each of the seven listed colors.
	 */
	private static HashMap<Event.Color, Integer> colorDrawables = new HashMap<>();

	private TextView timeText;
	private View wrapper;
	private View circle;
	private View circleBig;

	private TextView eventCounterText;
	private TimeOfDay time;
	/**
	 * Mirrors events.size() after each addEvent; nothing else changes it.
	 */
	private int eventCounter;
	private ArrayList<Event> events;

	public DayTimeView(Context context)
	{
		super(context);
		initViews();
	}

	public DayTimeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
	}

	public DayTimeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews()
	{
		events = new ArrayList<>();

		LinearLayout.inflate(getContext(), R.layout.view_day_time, this);

		wrapper = findViewById(R.id.wrapper);

		timeText = findViewById(R.id.time);
		circle = findViewById(R.id.circle);
		circleBig = findViewById(R.id.circleBig);
		eventCounterText = findViewById(R.id.eventCounter);

		wrapper.setOnClickListener(new EventsClickListener());
		// Until setTime is called again, the label shows the time at which the view was built.
		setTime(new TimeOfDay());
	}

	public void addEvent(Event event)
	{
		events.add(event);
		eventCounter = events.size();
		eventCounterText.setText("" + eventCounter);

		// The list was just appended to, so this always passes true here and swaps the small
		// circle for the big one.
		updateCircle(events.size() > 0);
	}

	protected void updateCircle(boolean hasEvents)
	{
		if (hasEvents) {
			circle.setVisibility(View.GONE);
			circleBig.setVisibility(View.VISIBLE);
		}
		else {
			circle.setVisibility(View.VISIBLE);
			circleBig.setVisibility(View.GONE);
		}
	}

	public int getEventCounter()
	{
		return eventCounter;
	}

	public ArrayList<Event> getEvents()
	{
		// Returns the live list, so changes made through it skip the counter and circle updates
		// that addEvent does.
		return events;
	}

	public void setColor(Event.Color color)
	{
		// Both circles get the same drawable, so the color holds whichever circle is visible.
		Utils.setBackgroundFromResource(circle, colorDrawables.get(color));
		Utils.setBackgroundFromResource(circleBig, colorDrawables.get(color));

		timeText.setTextColor(Utils.getColor(color.getDarkColorResource()));
	}

	public void setTextBackgroundColor(int color)
	{
		Utils.setBackgroundFromResource(timeText, color);
	}

	public void setTime(TimeOfDay time)
	{
		this.time = time;
		timeText.setText(this.time.toString());
	}

	public void setTopMargin(int topMargin)
	{
		// New params are built from the wrapper's current ones and only the top margin is set;
		// applying them moves the marker to its offset on the timeline.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				wrapper.getLayoutParams());
		params.topMargin = topMargin;
		wrapper.setLayoutParams(params);
	}

	static {
		colorDrawables.put(Event.Color.WHITE, R.drawable.day_time_circle_white);
		colorDrawables.put(Event.Color.YELLOW, R.drawable.day_time_circle_yellow);
		colorDrawables.put(Event.Color.GRAY, R.drawable.day_time_circle_gray);
		colorDrawables.put(Event.Color.RED, R.drawable.day_time_circle_red);
		colorDrawables.put(Event.Color.GREEN, R.drawable.day_time_circle_green);
		colorDrawables.put(Event.Color.BLUE, R.drawable.day_time_circle_blue);
		colorDrawables.put(Event.Color.PURPLE, R.drawable.day_time_circle_purple);
	}

	private class EventsClickListener implements OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			// A marker with no events has nothing to show, so taps on it are ignored.
			if (events.size() == 0) {
				return;
			}

			EventDetailsDialog detailsDialog = new EventDetailsDialog(getContext(),
					events);

			detailsDialog.show();
		}
	}
}
