/*
 * Hosts the scrolling list of day pages, a floating button that jumps to today, and an optional
 * month calendar and peek panel. setDays lays out a schedule, hands it to the adapter and scrolls
 * to today. As the list scrolls, ScrollListener records the top row, moves the calendar selection
 * to that day and slides the today button in or out; picking a calendar date scrolls the list the
 * other way. The calendar and peek panel are set after construction and may stay null.
 */
package com.teldenex.urnik.Layouts.TimetableView;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.teldenex.urnik.Layouts.PeekView;
import com.teldenex.urnik.R;
import com.teldenex.urnik.layout.ScheduleEvents;
import com.teldenex.urnik.layout.DayGroup;
import com.teldenex.urnik.util.DateTimeWrapper;
import com.teldenex.urnik.util.Settings;
import com.teldenex.urnik.util.Utils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

public class TimetableView extends FrameLayout
{
	private FloatingActionButton todayButton;
	private TimetableAdapter adapter;
	private ListView listView;
	private View wrapper;

	private int activePosition;

	private MaterialCalendarView calendarView;
	private PeekView peekView;

	public TimetableView(Context context)
	{
		super(context);
		initViews();
	}

	public TimetableView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initViews();
	}

	public TimetableView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews()
	{
		Settings settings = Settings.getInstance();

		// -1 matches no row, so the first scroll callback always counts as a change.
		activePosition = -1;

		FrameLayout.inflate(getContext(), R.layout.view_timetable, this);

		wrapper = findViewById(R.id.wrapper);

		listView = wrapper.findViewById(R.id.list);
		todayButton = wrapper.findViewById(R.id.fab);
		todayButton.setOnClickListener(new FabClickListener());
		// Starts 100 density units down, out of sight, the same offset that hideTodayButton
		// animates to.
		todayButton.setTranslationY(100 * settings.getDensity());
		adapter = new TimetableAdapter(getContext(), new ScheduleEvents(), this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new ScrollListener(this));

		wrapper.post(new TimetableLoadRunnable());
	}

	private void onLoaded()
	{

	}

	private void setCalendarActiveDay(int position)
	{
		DayGroup day = adapter.getDays().getDay(position);
		DateTimeWrapper date = new DateTimeWrapper();

		// A position with no day falls back to today's date.
		if (day != null) {
			date = day.getDate();
		}

		// Called only when calendarView is set; this selects the date and shows its month.
		calendarView.setSelectedDate(date.getDate());
		calendarView.setCurrentDate(date.getDate());
	}

	public int scrollToDate(DateTimeWrapper date)
	{
		int position = adapter.getDays().indexOfDate(date);

		// A date outside the loaded schedule scrolls nowhere and returns 0.
		if (position < 0) {
			return 0;
		}

		TimetableAdapter.prepareScroll(position);
		Utils.scrollToPosition(listView, position);

		return position;
	}

	public void hideTodayButton()
	{
		Settings settings = Settings.getInstance();
		todayButton.animate().translationY(100 * settings.getDensity()).setDuration(200);
	}

	public void setDays(ScheduleEvents days)
	{
		// layout() runs on the new schedule before the adapter builds any rows from it.
		days.layout();
		adapter.setDays(days);
		// The list jumps to today every time new data arrives.
		scrollToToday();
	}

	public int scrollToToday()
	{
		return scrollToDate(new DateTimeWrapper());
	}

	public void showTodayButton()
	{
		// Sliding back to zero brings the button into view over 200 ms.
		todayButton.animate().translationY(0).setDuration(200);
	}

	public int getActivePosition()
	{
		return activePosition;
	}

	public ListView getListView()
	{
		return listView;
	}

	public void setSupportCalendarView(MaterialCalendarView calendarView)
	{
		this.calendarView = calendarView;
		this.calendarView.setOnDateChangedListener(new CalendarListener());
	}

	public void setSupportPeekView(PeekView peekView)
	{
		this.peekView = peekView;
	}

	private class TimetableLoadRunnable implements Runnable
	{
		@Override
		public void run()
		{
			onLoaded();
		}
	}

	private class CalendarListener implements OnDateSelectedListener
	{
		@Override
		public void onDateSelected(final MaterialCalendarView widget,
					  final CalendarDay date,
					  final boolean selected)
		{
			DateTimeWrapper day = new DateTimeWrapper(date.getDate().getTime());
			// The scroll fires onScroll, which in turn moves the calendar selection to the new top
			// day.
			scrollToDate(day);

			// The peek panel collapses only on a selection, not on a deselection.
			if (selected && peekView != null) {
				peekView.collapse();
			}
		}
	}

	private class FabClickListener implements OnClickListener
	{
		@Override
		public void onClick(View view)
		{
			scrollToToday();
		}
	}

	private static class ScrollListener implements AbsListView.OnScrollListener
	{
		private TimetableView timetable;

		public ScrollListener(TimetableView timetable)
		{
			this.timetable = timetable;
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
				int totalItemCount)
		{
			// onScroll fires often, so work is done only when the top row changes.
			if (timetable.activePosition == firstVisibleItem) {
				return;
			}

			timetable.activePosition = firstVisibleItem;

			if (timetable.calendarView != null) {
				timetable.setCalendarActiveDay(timetable.activePosition);
			}

			// With today at index 10, top rows 9, 10 and 11 hide the button, and any other top row
			// shows it.
			int todayIdx = timetable.adapter.getDays().getTodayIndex();

			// The today button is hidden while today is close to the top.
			if (Math.abs(todayIdx - firstVisibleItem) <= 1) {
				timetable.hideTodayButton();
			}
			else {
				timetable.showTodayButton();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState)
		{

		}
	}
}
