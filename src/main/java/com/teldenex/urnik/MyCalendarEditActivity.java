/*
 * Edits or creates one custom event: either a weekly one keyed by day of week and time range, or a
 * one-time one keyed by a date and times. start launches the screen for a result with an optional
 * event id and a weekly flag. onCreate wires the pickers, looks up the edited event and fills the
 * form, and the repeat checkbox switches between the date picker and the day picker through
 * setWeeklyMode. saveEvent validates the form, writes into the edited object or a new one added to
 * the user, persists Settings, updates the widget and returns the saved type.
 */
package com.teldenex.urnik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teldenex.urnik.Layouts.CustomActivity;
import com.teldenex.urnik.Layouts.EventColorPicker;
import com.teldenex.urnik.Layouts.FilterSelectView.FilterSelectView;
import com.teldenex.urnik.Layouts.NormalAppBar;
import com.teldenex.urnik.Layouts.PopupDatePicker.PopupDatePicker;
import com.teldenex.urnik.Layouts.PopupTimePicker.PopupTimePicker;
import com.teldenex.urnik.Layouts.TimetableView.DayView;
import com.teldenex.urnik.Models.Event;
import com.teldenex.urnik.Models.User;
import com.teldenex.urnik.Models.WeeklyEvent;
import com.teldenex.urnik.Widget.WidgetProvider;
import com.teldenex.urnik.util.DateTimeWrapper;
import com.teldenex.urnik.util.Settings;
import com.teldenex.urnik.util.TimeOfDay;
import com.teldenex.urnik.util.Utils;

import java.util.ArrayList;

public class MyCalendarEditActivity extends CustomActivity {
    private NormalAppBar appBar;
    private TextView nameField;
    private TextView locationField;
    private TextView tutorField;
    private PopupDatePicker datePicker;
    private PopupTimePicker timePicker;
    private FilterSelectView dayPicker;
    private EventColorPicker colorPicker;
    private FloatingActionButton fab;
    private CheckBox repeatWeeklyBox;

    /**
     * The current mode, which setWeeklyMode keeps equal to the repeat checkbox; it is also sent
     * back as the saved type.
     */
    private boolean weekly;
    /**
     * At most one of these two is set, and only when editing; a non-null one is changed in place
     * on save instead of a new event being added.
     */
    private Event editedEvent;
    private WeeklyEvent editedWeeklyEvent;

    public static void start(Activity activity, String editEventId, boolean weekly) {
        Intent intent = new Intent(activity, MyCalendarEditActivity.class);
        if (editEventId != null) {
            intent.putExtra("editEventId", editEventId);
        }
        intent.putExtra("weekly", weekly);
        // MyCalendarActivity does not check request code 1; it reads only the SavedEventType
        // extra.
        activity.startActivityForResult(intent, 1);
    }

    private void setRepeatLocked(boolean repeatLocked) {
        // Used when editing, so an existing event cannot switch between weekly and one-time, since
        // it lives in the user's list for its own type.
        repeatWeeklyBox.setEnabled(!repeatLocked);
    }

    private void setWeeklyMode(boolean mode) {
        // onCreate relies on this early return: weekly starts false, so asking for one-time mode
        // leaves the layout's own visibility untouched.
        if (weekly == mode) {
            return;
        }

        if (mode) {
            // A chosen date carries over as the day index one less than getDayOfWeek, e.g. 3
            // becomes item 2; saving adds the one back.
            DateTimeWrapper selectedDate = datePicker.getSelectedDate();
            if (selectedDate != null) {
                dayPicker.setSelectedItem(selectedDate.getDayOfWeek() - 1);
            }
            datePicker.setVisibility(View.GONE);
            dayPicker.setVisibility(View.VISIBLE);
        } else {
            datePicker.setVisibility(View.VISIBLE);
            dayPicker.setVisibility(View.GONE);
        }

        // Needed when the mode is set from code; on a user click the box is already in this state.
        repeatWeeklyBox.setChecked(mode);
        weekly = mode;
    }

    private class RepeatCheckListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setWeeklyMode(repeatWeeklyBox.isChecked());
        }
    }
    private class EditBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }
    private class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            saveEvent();
        }
    }

    private void saveEvent() {
        Settings settings = Settings.getInstance();
        String descr = nameField.getText().toString();
        String loc = locationField.getText().toString();
        String tutor = tutorField.getText().toString();
        boolean repeatWeekly = repeatWeeklyBox.isChecked();

        // Each failed check shows a toast and returns, leaving the form open and nothing saved.
        if (descr.length() < 1) {
            Utils.showToast("Izploni ime obveznosti.");
            return;
        }

        TimeOfDay timeFrom = timePicker.getSelectedTimeFrom();
        TimeOfDay timeTo = timePicker.getSelectedTimeTo();

        if (timeFrom == null || timeTo == null) {
            Utils.showToast("Izberi čas obveznosti.");
            return;
        }

        // Only the start is compared with DayView.dayStart and only the end with DayView.dayEnd,
        // both as total minutes.
        if (timeFrom.getTotalMinutes() < DayView.dayStart.getTotalMinutes() ||
                timeTo.getTotalMinutes() > DayView.dayEnd.getTotalMinutes()) {
            Utils.showToast("Izberi čas med " + DayView.dayStart.toString() + " in " + DayView.dayEnd.toString() + ".");
            return;
        }

        if (repeatWeekly) {
            if (dayPicker.getSelectedItem() == -1) {
                Utils.showToast("Izberi dan v tednu.");
                return;
            }

            int day = dayPicker.getSelectedItem() + 1;

            WeeklyEvent event = editedWeeklyEvent;
            if (event == null) {
                event = new WeeklyEvent();
            }
            event.description = descr;
            event.location = loc;
            event.tutorName = tutor;
            event.day = day;
            event.startTimeTs = timeFrom.getTotalMinutes();
            event.endTimeTs = timeTo.getTotalMinutes();
            event.color = colorPicker.getSelectedColor();

            // An edited event is already in the user's list, so only a new one is added.
            if (editedWeeklyEvent == null) {
                settings.user.addCustomWeeklyEvent(event);
            }
        } else {
            DateTimeWrapper date = datePicker.getSelectedDate();
            if (date == null) {
                Utils.showToast("Izberi datum obveznosti.");
                return;
            }
            // Each endpoint gets its own copy of the picked date, so setting one time of day does
            // not change the other or the picker's date.
            DateTimeWrapper timeFromDt = date.clone();
            DateTimeWrapper timeToDt = date.clone();

            timeFromDt.setTimeOfDay(timeFrom);
            timeToDt.setTimeOfDay(timeTo);

            Event event = editedEvent;
            if (event == null) {
                event = new Event();
            }
            event.description = descr;
            event.location = loc;
            event.tutorName = tutor;
            event.startDateTs = timeFromDt.getMillis();
            event.endDateTs = timeToDt.getMillis();
            event.color = colorPicker.getSelectedColor();

            if (editedEvent == null) {
                settings.user.addCustomEvent(event);
            }
        }

        // Settings are persisted only after every check has passed and the event has been updated
        // or added.
        settings.saveSettings();
        WidgetProvider.notifyDataChanged();

        Utils.showToast("Shranjeno.");

        Intent intent = new Intent();
        intent.putExtra("SavedEventType", !weekly ? 1 : 0);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected boolean isAccessGranted() {
        return Settings.getInstance().isUserLoaded();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_calendar_edit);

        final Settings settings = Settings.getInstance();
        // Must be false before setWeeklyMode runs below, because that method compares against it.
        weekly = false;

        appBar = findViewById(R.id.appBar);
        appBar.setTitle("Nova obveznost");
        appBar.setBackButtonVisible(true);
        appBar.getBackBtn().setOnClickListener(new EditBackClickListener());

        nameField = findViewById(R.id.name);
        locationField = findViewById(R.id.location);
        tutorField = findViewById(R.id.tutor);

        repeatWeeklyBox = findViewById(R.id.repeatWeekly);
        repeatWeeklyBox.setOnClickListener(new RepeatCheckListener());

        datePicker = findViewById(R.id.datePicker);
        datePicker.setHint("Izberi datum");

        timePicker = findViewById(R.id.timePicker);
        timePicker.setHint("Izberi čas");
        timePicker.setSelectRange(true);
        timePicker.setAllowAnyRange(false);

        dayPicker = findViewById(R.id.dayPicker);
        dayPicker.setHint("Izberi dan");
        String[] daysInWeekFull = getResources().getStringArray(R.array.days_full);
        // The names appear in resource array order, so a day's position here is the index used by
        // day - 1 and + 1.
        ArrayList items = new ArrayList<>();
        for (int i = 0; i < daysInWeekFull.length; i++) {
            items.add(daysInWeekFull[i]);
        }
        dayPicker.setData(items);
        dayPicker.setFilteringEnabled(false);
        dayPicker.setTitle("Izberi dan");
        dayPicker.refresh();

        colorPicker = findViewById(R.id.colorPicker);

        Bundle bundle = getIntent().getExtras();
        String editEventId;
        boolean weeklyExtra;
        if (bundle != null) {
            editEventId = bundle.getString("editEventId");
            weeklyExtra = bundle.getBoolean("weekly");
        } else {
            editEventId = null;
            weeklyExtra = false;
        }

        // With an id, the event is looked up in the list that matches the weekly flag and the
        // repeat box is locked; without one, the flag only sets the starting mode.
        if (editEventId != null) {
            User user = settings.user;
            if (weeklyExtra) {
                editedWeeklyEvent = user.getCustomWeeklyEvent(editEventId);
            } else {
                editedEvent = user.getCustomEvent(editEventId);
            }
            // Runs before the fields are filled, so for a weekly edit no date is selected yet and
            // the day is set from the event further below.
            setWeeklyMode(weeklyExtra);
            setRepeatLocked(true);
        } else {
            setWeeklyMode(weeklyExtra);
        }

        Event.Color color;
        if (editedEvent != null) {
            nameField.setText(editedEvent.description);
            tutorField.setText(editedEvent.tutorName);
            locationField.setText(editedEvent.location);
            datePicker.setDate(editedEvent.getStartDate());
            // Only the time of day of the start and end is used; the date comes from the start
            // alone.
            timePicker.setRange(editedEvent.getStartDate().getTimeOfDay(), editedEvent.getEndDate().getTimeOfDay());
            color = editedEvent.color;
            // Without a stored color the picker keeps its default.
            if (color != null) {
                colorPicker.setSelectedColor(color);
            }
        } else if (editedWeeklyEvent != null) {
            nameField.setText(editedWeeklyEvent.description);
            tutorField.setText(editedWeeklyEvent.tutorName);
            locationField.setText(editedWeeklyEvent.location);
            dayPicker.setSelectedItem(editedWeeklyEvent.day - 1);
            timePicker.setRange(editedWeeklyEvent.getStartTime(), editedWeeklyEvent.getEndTime());
            color = editedWeeklyEvent.color;
            if (color != null) {
                colorPicker.setSelectedColor(color);
            }
        }

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new SaveClickListener());
    }
}
