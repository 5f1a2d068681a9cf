/*
 * Feeds a list with one DayView per day of a schedule; the item count and each row come from the
 * ScheduleEvents object, not from the adapter's own array.
 */
package com.teldenex.urnik.Layouts.TimetableView;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.teldenex.urnik.layout.DayGroup;
import com.teldenex.urnik.layout.ScheduleEvents;

public class TimetableAdapter extends ArrayAdapter<DayGroup>
{
	private ScheduleEvents days;
	private SparseArray<DayView> viewCache;

	public TimetableAdapter(Context context, ScheduleEvents days, TimetableView timetableView)
	{
		super(context, android.R.layout.simple_list_item_1);

		this.days = days;
		this.viewCache = new SparseArray<>();
	}

	public static void prepareScroll(int position)
	{

	}

	public ScheduleEvents getDays()
	{
		return days;
	}

	public void setDays(ScheduleEvents days)
	{
		this.days = days;
		// Clearing the cache and notifying makes the list ask again for every row, now from the
		// new schedule.
		this.viewCache.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return days.getDayCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		DayGroup day = days.getDay(position);

		// Each call builds a new DayView from the day at that position.
		return DayView.create(getContext(), day);
	}
}
