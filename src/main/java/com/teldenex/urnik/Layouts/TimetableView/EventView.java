/*
 * Shows one timetable event as a card with its name and optional tutor, location and type rows,
 * and opens a details dialog when tapped. create fills a freshly inflated view from an Event and
 * hides each optional row whose text is empty. The owning day view then reads the start time, end
 * time and duration back to size the card and place it through layoutAt.
 */
package com.teldenex.urnik.Layouts.TimetableView;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldenex.urnik.Layouts.EventDetailsDialog;
import com.teldenex.urnik.Models.Event;
import com.teldenex.urnik.R;
import com.teldenex.urnik.util.TimeOfDay;
import com.teldenex.urnik.util.Utils;

public class EventView extends LinearLayout
{
	private LinearLayout wrapper;

	private TextView nameText;
	private TextView tutorText;
	private TextView locationText;
	private TextView typeText;

	private View tutorHolder;
	private View locationHolder;
	private View typeHolder;

	private Event event;

	private TimeOfDay startHour;
	private TimeOfDay endHour;

	public EventView(Context context)
	{
		super(context);
		initViews();
	}

	public static EventView create(Context context, Event event)
	{
		EventView eventView = new EventView(context);
		// Only an explicit color is applied here; otherwise the layout's own background stays
		// until setColor runs.
		Event.Color color = event.color;

		if (color != null) {
			eventView.setColor(color);
		}

		// Preset event and times.
		eventView.startHour = event.getStartDate().getTimeOfDay();
		eventView.endHour = event.getEndDate().getTimeOfDay();
		eventView.event = event;

		// Set view contents.
		eventView.nameText.setText(eventView.event.description);
		eventView.tutorText.setText(eventView.event.tutorName);
		eventView.locationText.setText(eventView.event.location);

		// Course type and group name are joined with a comma separator, and the result decides
		// whether the type row shows.
		String type = Utils.join(", ", event.courseType, event.groupName);
		eventView.typeText.setText(type);

		String tutorName = eventView.event.tutorName;

		// Empty rows are set to GONE, so they take no space in a short card.
		if (tutorName == null || tutorName.length() == 0) {
			eventView.tutorHolder.setVisibility(View.GONE);
		}
		else {
			eventView.tutorHolder.setVisibility(View.VISIBLE);
		}

		String location = eventView.event.location;

		if (location == null || location.length() == 0) {
			eventView.locationHolder.setVisibility(View.GONE);
		}
		else {
			eventView.locationHolder.setVisibility(View.VISIBLE);
		}

		if (type.length() == 0) {
			eventView.typeHolder.setVisibility(View.GONE);
		}
		else {
			eventView.typeHolder.setVisibility(View.VISIBLE);
		}

		return eventView;
	}

	private void initViews()
	{
		LinearLayout.inflate(getContext(), R.layout.view_day_event, this);

		wrapper = findViewById(R.id.wrapper);

		nameText = findViewById(R.id.textName);
		tutorText = findViewById(R.id.textTutorName);
		locationText = findViewById(R.id.textLocation);
		typeText = findViewById(R.id.textType);
		tutorHolder = findViewById(R.id.holderTutor);
		locationHolder = findViewById(R.id.holderLocation);
		typeHolder = findViewById(R.id.holderType);

		wrapper.setOnClickListener(new EventClickListener());
	}

	public void layoutAt(int top, int left, int width, int height)
	{
		// New params start from the wrapper's current ones, and all four values are then
		// overwritten so the card sits in its slot within the day's events area.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				wrapper.getLayoutParams());

		params.topMargin = top;
		params.height = height;
		params.leftMargin = left;
		params.width = width;

		wrapper.setLayoutParams(params);
	}

	public int getDurationInMinutes()
	{
		// Duration comes from the Event, not from the stored start and end hours; DayView uses it
		// for the card height.
		return event.getDurationInMinutes();
	}

	public TimeOfDay getEndHour()
	{
		return endHour;
	}

	public Event getEvent()
	{
		return event;
	}

	public TimeOfDay getStartHour()
	{
		return startHour;
	}

	public void setColor(Event.Color color)
	{
		// A null color falls back to white, so a background is always set.
		if (color == null) {
			color = Event.Color.WHITE;
		}

		LinearLayout eventHolder = findViewById(R.id.eventHolder);
		Utils.setBackgroundFromResource(eventHolder, color.getBgShapeResource());
	}

	private class EventClickListener implements OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			// The dialog gets this single event, whereas a timeline marker passes its whole list.
			EventDetailsDialog detailsDialog = new EventDetailsDialog(getContext(), event);

			detailsDialog.show();
		}
	}
}
