/*
 * Builds one day of the timetable: a title with the date, a vertical timeline of time markers and
 * an area of absolutely placed event cards. create sets the date first, then places each event in
 * its column slot, and each event adds markers at its start and end minutes, kept unique per
 * minute in timeViews. Vertical offset and height come from minutes at 54 units per hour from the
 * 7:00 start, scaled by screen density. The current-time marker is built in setDate but only
 * attached later, by a runnable posted from initViews.
 */
package com.teldenex.urnik.Layouts.TimetableView;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldenex.urnik.AppContextProvider;
import com.teldenex.urnik.Layouts.PinnedEventDialog;
import com.teldenex.urnik.Models.Event;
import com.teldenex.urnik.Models.Holiday;
import com.teldenex.urnik.Models.PinnedEvent;
import com.teldenex.urnik.R;
import com.teldenex.urnik.layout.DayGroup;
import com.teldenex.urnik.layout.EventColumns;
import com.teldenex.urnik.util.DateTimeWrapper;
import com.teldenex.urnik.util.Settings;
import com.teldenex.urnik.util.TimeOfDay;
import com.teldenex.urnik.util.Utils;

import org.joda.time.DateTimeConstants;

public class DayView extends LinearLayout
{
	/**
	 * Offsets are measured in minutes from dayStart; initViews and setColor give both bounds a
	 * marker.
	 */
	public static final TimeOfDay dayStart = new TimeOfDay(7, 0);
	public static final TimeOfDay dayEnd = new TimeOfDay(23, 0);

	/**
	 * Keyed by total minutes of the day, so at most one marker exists for any minute.
	 */
	private SparseArray<DayTimeView> timeViews;
	private ViewLoadAction loadAction;

	private RelativeLayout dayLayout;
	private ViewGroup timelineLayout;
	private RelativeLayout eventsLayout;

	private View titleView;

	private TextView quoteText;
	private TextView dayNameText;
	private TextView monthNameText;
	private TextView dayNumberText;
	private DateTimeWrapper date;

	private DayTimeView nowView;
	private int dayHeight;
	private DayColor color;
	private int timetableWidth;

	private PinnedEvent pinnedEvent;

	public DayView(Context context)
	{
		super(context);
		initViews();
	}

	// One hour takes 54 units of height, scaled by the screen density.
	private int durationToHeight(int minutes)
	{
		// The extra unit is added before scaling: 90 minutes gives 90/60*54+1 = 82, then 164 px at
		// density 2.
		int px = (int)(minutes / 60.0 * 54 + 1);

		return (int)(px * Settings.getInstance().getDensity());
	}

	public static DayView create(Context context, DayGroup dayGroup)
	{
		DayView dayView = new DayView(context);

		dayView.setDate(dayGroup.getDate());

		// A day with no events hides its title circle and its timeline block.
		if (dayGroup.getEventCount() == 0) {
			dayView.setTitleVisible(false);
		}

		for (EventColumns columns : dayGroup.getColumns()) {
			int columnCount = columns.getColumnCount();
			int count = columns.getCount();

			for (int i = 0; i < count; i++) {
				Event event = columns.getEvent(i);
				// The event's slot within its group; the group's column count sets the card width.
				int column = columns.getColumnIndex(i);

				dayView.addEvent(EventView.create(dayView.getContext(), event), column,
						columnCount);
			}
		}

		return dayView;
	}

	private void initViews()
	{
		Settings settings = Settings.getInstance();
		WindowManager wm = (WindowManager)AppContextProvider.getContext()
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		Point size = new Point();

		display.getSize(size);
		// Screen width without the space taken by the timeline.
		timetableWidth = (int)((double)size.x - 71 * Settings.getInstance().getDensity());

		timeViews = new SparseArray<>();

		LinearLayout.inflate(getContext(), R.layout.view_day, this);

		dayLayout = findViewById(R.id.dayLayout);
		timelineLayout = findViewById(R.id.timelineLayout);
		eventsLayout = findViewById(R.id.eventsLayout);

		quoteText = findViewById(R.id.dayQuote);
		dayNameText = findViewById(R.id.dayName);
		monthNameText = findViewById(R.id.monthName);
		dayNumberText = findViewById(R.id.dayNumber);
		titleView = findViewById(R.id.dayTitle);

		int dayTimeDiff = dayEnd.getTotalMinutes() - dayStart.getTotalMinutes();

		// Sixteen hours from 7:00 to 23:00 are 960 minutes, so 864 units plus 20 of padding, which
		// is 1768 px at density 2.
		dayHeight = (int)((dayTimeDiff / 60.0 * 54 + 20) * settings.getDensity());
		Utils.setHeight(dayLayout, dayHeight);

		addTimeView(dayStart);
		addTimeView(dayEnd);

		// Posting delays the runnable until after create has called setDate, which is where the
		// current-time marker gets built.
		post(new DayLoadRunnable(this));
	}

	private void addEvent(EventView eventView, int column, int columnCount)
	{
		// Events without duration are only marked on the timeline.
		if (eventView.getStartHour().getTotalMinutes() ==
				eventView.getEndHour().getTotalMinutes()) {
			addTimeView(eventView.getStartHour(), eventView.getEvent());
			return;
		}

		// Markers are deduplicated by minute, so events that share a start or end time reuse one
		// marker.
		addTimeView(eventView.getStartHour());
		addTimeView(eventView.getEndHour());

		DateTimeWrapper now = new DateTimeWrapper();
		Event event = eventView.getEvent();

		// An event running right now is recolored yellow, and that color is written back into the
		// Event object itself.
		if (now.isBetween(event.getStartDate(), event.getEndDate())) {
			Event.Color color = Event.Color.YELLOW;
			event.color = color;
			eventView.setColor(color);
		}

		int top = topOffset(eventView.getStartHour());
		// Integer division: on an 867 px timetable with three columns, each card is 289 px wide
		// and column 2 starts at 578.
		int width = getTimetableWidth() / columnCount;
		int left = width * column;
		int height = durationToHeight(eventView.getDurationInMinutes());

		eventView.layoutAt(top, left, width, height);
		eventsLayout.addView(eventView);
	}

	private void addTimeView(TimeOfDay time)
	{
		addTimeView(time, null);
	}

	private void addTimeView(TimeOfDay time, Event event)
	{
		DayTimeView timeView = timeViews.get(time.getTotalMinutes());

		if (timeView != null) {
			// An existing marker keeps its color; only its event list and counter grow.
			if (event != null) {
				timeView.addEvent(event);
			}

			return;
		}

		timeView = new DayTimeView(getContext());
		timeView.setTime(time);
		timeView.setTopMargin(topOffset(time));

		if (event != null) {
			Event.Color color = event.color;

			if (color != null) {
				// Only a newly made marker takes the color of its first event; with no color, the
				// layout default stays.
				timeView.setColor(color);
			}

			timeView.addEvent(event);
		}

		timeViews.put(time.getTotalMinutes(), timeView);
		timelineLayout.addView(timeView);
	}

	private int topOffset(TimeOfDay time)
	{
		// Times before dayStart give a negative offset; 9:30 is 150 minutes in, so 135 units, or
		// 270 px at density 2.
		int min = time.getTotalMinutes() - dayStart.getTotalMinutes();
		double px = min / 60.0 * 54;

		return (int)(px * Settings.getInstance().getDensity());
	}

	private void setOnViewLoadAction(ViewLoadAction loadAction)
	{
		this.loadAction = loadAction;
	}

	public void setTitleVisible(boolean visible)
	{
		View v = findViewById(R.id.dayTitleCircle);
		int visibility;

		if (visible) {
			visibility = View.VISIBLE;
		}
		else {
			visibility = View.GONE;
		}

		dayLayout.setVisibility(visibility);
		v.setVisibility(visibility);
	}

	public DayColor getColor()
	{
		return this.color;
	}

	public DateTimeWrapper getDate()
	{
		return date;
	}

	public int getDayHeight()
	{
		return dayHeight;
	}

	public int getTimetableWidth()
	{
		return timetableWidth;
	}

	public void setColor(DayColor color)
	{
		this.color = color;

		if (color == DayColor.DEFAULT) {
			Utils.setBackgroundFromResource(titleView, R.drawable.day_title, getContext());
		}
		else if (color == DayColor.HOLIDAY) {
			Utils.setBackgroundFromResource(titleView, R.drawable.day_title_holiday,
					getContext());
		}

		// The start and end markers are dropped from both the layout and the map, then built again
		// as fresh markers with no events attached.
		timelineLayout.removeView(this.timeViews.get(dayStart.getTotalMinutes()));
		timelineLayout.removeView(this.timeViews.get(dayEnd.getTotalMinutes()));
		this.timeViews.remove(dayStart.getTotalMinutes());
		this.timeViews.remove(dayEnd.getTotalMinutes());
		this.addTimeView(dayStart);
		this.addTimeView(dayEnd);
	}

	public void setDate(DateTimeWrapper date)
	{
		this.date = date;

		String dayName = date.getFullDayName();
		// Upper-cases only the first letter of the day name that the date wrapper returns.
		dayName = dayName.substring(0, 1).toUpperCase() + dayName.substring(1);

		dayNumberText.setText("" + date.getDayOfMonth());
		dayNameText.setText(dayName);
		monthNameText.setText(date.getMonthName());

		Settings settings = Settings.getInstance();

		// Sunday, or a date in the holiday list, gets the holiday title.
		if (date.getDayOfWeek() == DateTimeConstants.SUNDAY ||
				settings.holidays.get(Holiday.dateToId(date)) != null) {
			this.setColor(DayView.DayColor.HOLIDAY);
		}

		// Only today's page gets the current-time marker; it is made once and then moved on later
		// setDate calls.
		if (this.date.isSameDay(new DateTimeWrapper())) {
			TimeOfDay now = new TimeOfDay();

			if (nowView == null) {
				nowView = new DayTimeView(getContext());
				nowView.setColor(Event.Color.YELLOW);
			}

			nowView.setTime(now);
			// Placed with the same topOffset math as the other markers.
			nowView.setTopMargin(topOffset(now));
		}

		if (Settings.config.showPinnedEvents && settings.user.pinnedEvents != null) {
			PinnedEvent event = settings.pinnedEvents
					.get(getDate().startOfDay().getMillis());

			if (event != null) {
				pinnedEvent = event;

				// The title opens the pinned event dialog only after a pinned event was found for
				// this day.
				titleView.setOnClickListener(new PinnedEventClickListener());

				quoteText.setText(event.title);
				quoteText.setVisibility(VISIBLE);
			}
		}
	}

	public void setDayQuote(String quote)
	{
		// Null or empty input hides the quote line instead of showing blank text.
		if (quote == null || quote.length() == 0) {
			quoteText.setVisibility(GONE);
		}
		else {
			quoteText.setText(quote);
			quoteText.setVisibility(VISIBLE);
		}
	}

	public enum DayColor
	{
		DEFAULT, HOLIDAY
	}

	private abstract static class ViewLoadAction
	{
		public abstract void onLoad(DayView dayView);
	}

	private class DayLoadRunnable implements Runnable
	{
		private DayView dayView;

		public DayLoadRunnable(DayView dayView)
		{
			this.dayView = dayView;
		}

		@Override
		public void run()
		{
			// loadAction stays null unless a load action was set before this runs.
			if (loadAction != null) {
				loadAction.onLoad(this.dayView);
			}

			if (dayView.nowView != null) {
				// nowView is attached only here, after setDate has had the chance to build it, and
				// it is appended after the markers already in the timeline.
				dayView.timelineLayout.addView(dayView.nowView);
			}
		}
	}

	private class PinnedEventClickListener implements OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			if (pinnedEvent == null) {
				return;
			}

			PinnedEventDialog eventDialog = new PinnedEventDialog(getContext(), pinnedEvent,
					DayView.this);
			eventDialog.show();
		}
	}
}
