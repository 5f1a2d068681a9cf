/*
 * Runs the course-exception screen, the own-events list and the event editor from end to end
 * against a saved student profile. Before each test saveProfile starts the stub timetable server,
 * builds a student in groups 101 and 102, fetches its timetable and saves it, so every activity
 * reads the same Settings singleton. The tests act through clicks, then reload the settings and
 * rebuild ScheduleEvents to check both what was stored and what the timetable shows. idle, text
 * and rows are package-visible and also serve OwnEventsRulesTest. stopServer puts the clock back
 * to system time, which one test fixes.
 */
package com.teldenex.urnik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.teldenex.urnik.Layouts.ExtendedAppBar;
import com.teldenex.urnik.Layouts.PopupDatePicker.PopupDatePicker;
import com.teldenex.urnik.Layouts.PopupTimePicker.PopupTimePicker;
import com.teldenex.urnik.Models.Event;
import com.teldenex.urnik.Models.Group;
import com.teldenex.urnik.Models.Student;
import com.teldenex.urnik.Models.WeeklyEvent;
import com.teldenex.urnik.layout.ScheduleEvents;
import com.teldenex.urnik.stubs.TimetableServer;
import com.teldenex.urnik.util.DateTimeWrapper;
import com.teldenex.urnik.util.Settings;
import com.teldenex.urnik.util.TimeOfDay;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Jobs 9 to 11: course exceptions and own events, with a saved profile and its schedule. */
@RunWith(RobolectricTestRunner.class)
public class OwnEventsTest {

    /**
     * Started fresh before every test and stopped after it.
     */
    private TimetableServer server;
    private Settings settings;

    @Before
    public void saveProfile() {
        server = TestSupport.startServer();
        Student student = new Student();
        for (int id : new int[] {101, 102}) {
            Group group = new Group();
            group.groups_id = id;
            student.groups.add(group);
        }
        // The timetable must load from the stub before saving, or the screens would have no
        // courses to list.
        assertTrue(student.updateTimetable());
        settings = Settings.getInstance();
        settings.user = student;
        settings.saveSettings();
    }

    @After
    public void stopServer() {
        // Clears the fixed clock set in editorSavesOneTimeAndWeeklyEvents; @After runs even when
        // that test's assertions fail.
        DateTimeUtils.setCurrentMillisSystem();
        server.stop();
    }

    @Test
    public void exceptionsHideUncheckedCourses() {
        ExceptionsActivity activity = Robolectric.buildActivity(ExceptionsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // Every course starts checked because the saved profile has no exceptions.
        assertEquals("[Matematika, Osnove digitalnih vezij, Programiranje 1]", rows(list));
        list.getChildAt(2).performClick();
        // Leaving by the back button after unchecking a row finishes the screen but saves nothing,
        // so the map stays empty.
        activity.<ExtendedAppBar>findViewById(R.id.appBar).getBackBtn().performClick();
        assertTrue(activity.isFinishing());
        assertTrue(settings.user.courseExceptions.isEmpty());

        // A new activity starts again from the saved settings, with all rows checked.
        activity = Robolectric.buildActivity(ExceptionsActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
        list.getChildAt(2).performClick();
        assertEquals("[Matematika, Osnove digitalnih vezij, -Programiranje 1]", rows(list));
        ExtendedAppBar appBar = activity.findViewById(R.id.appBar);
        appBar.getOptionsBtn().performClick();
        // This menu item unchecks every row; the one picked next checks them all again.
        pickMenuItem("Odznači vse");
        assertEquals("[-Matematika, -Osnove digitalnih vezij, -Programiranje 1]", rows(list));
        appBar.getOptionsBtn().performClick();
        pickMenuItem("Izberi vse");
        assertEquals("[Matematika, Osnove digitalnih vezij, Programiranje 1]", rows(list));
        list.getChildAt(2).performClick();
        // Only Programiranje 1 is unchecked when the save button is pressed.
        activity.findViewById(R.id.fab).performClick();

        assertEquals("Nastavitve shranjene!", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        settings.loadSettings();
        // The map is keyed by course id; with only Programiranje 1 unchecked, its one key 10 is
        // that course.
        assertEquals("{10=true}", settings.user.courseExceptions.toString());
        // A timetable rebuilt from the reloaded settings leaves out the excepted course and keeps
        // the others.
        assertTrue(onTimetable("Matematika") && !onTimetable("Programiranje 1"));
        activity = Robolectric.buildActivity(ExceptionsActivity.class).setup().get();
        // Reopening the screen restores the unchecked row from the saved map.
        assertEquals("[Matematika, Osnove digitalnih vezij, -Programiranje 1]", rows(activity.<ListView>findViewById(R.id.list)));
    }

    @Test
    public void myCalendarListsEditsAndDeletesOwnEvents() {
        WeeklyEvent training = new WeeklyEvent();
        training.description = "Trening";
        training.day = 2;
        training.startTimeTs = 18 * 60;
        // Times are minutes after midnight: 18 * 60 = 1080 is 18:00, and 19 * 60 + 30 = 1170 is
        // 19:30. Day 2 is shown as "torek".
        training.endTimeTs = 19 * 60 + 30;
        settings.user.addCustomWeeklyEvent(training);
        settings.saveSettings();
        // addCustomWeeklyEvent makes the key; it is the only weekly event, so the first key is the
        // one.
        String key = settings.user.customWeeklyEvents.keySet().iterator().next();

        ActivityController<MyCalendarActivity> controller = Robolectric.buildActivity(MyCalendarActivity.class).setup();
        MyCalendarActivity activity = controller.get();
        // The pager's pages are filled by posted work, so the looper must run before their views
        // are read.
        idle();
        TabLayout tabs = activity.<ExtendedAppBar>findViewById(R.id.appBar).getTabLayout();
        assertEquals("Tedensko Enkratno", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        ViewPager pager = activity.findViewById(R.id.container);
        // Page 0 of the pager holds the weekly list and page 1 the one-time list.
        ViewGroup weeklyPage = (ViewGroup) pager.getChildAt(0);
        ViewGroup oneTimePage = (ViewGroup) pager.getChildAt(1);
        ListView weeklyList = weeklyPage.findViewById(R.id.listWeekly);
        assertEquals(View.VISIBLE, weeklyPage.getChildAt(0).getVisibility());
        assertEquals("[Trening torek 18:00-19:30]", rows(weeklyList));
        // Child 2 of the one-time page is visible here, while that list is empty; it is visible
        // again after the last delete below.
        assertEquals(View.VISIBLE, oneTimePage.getChildAt(2).getVisibility());

        weeklyList.getChildAt(0).findViewById(R.id.btnMore).performClick();
        pickMenuItem("Uredi");
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // Uredi opens the editor with the event's key and weekly set to true.
        assertTrue(key.equals(edit.getStringExtra("editEventId")) && edit.getBooleanExtra("weekly", false));

        // Added from the weekly tab but saved as one-time: the list comes back on Enkratno.
        activity.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        // Adding from the weekly tab passes weekly true and no edit key, so the editor starts a
        // new weekly event.
        assertTrue(add.getBooleanExtra("weekly", false) && !add.hasExtra("editEventId"));
        // Pausing first lets resume run the same path a real return from the editor would take.
        controller.pause();
        MyCalendarEditActivity editor = Robolectric.buildActivity(MyCalendarEditActivity.class, add).setup().get();
        // The box starts ticked because weekly was passed, so this click makes the event one-time,
        // and the editor then asks for a date.
        editor.findViewById(R.id.repeatWeekly).performClick();
        editor.<TextView>findViewById(R.id.name).setText("Zobozdravnik");
        editor.<PopupDatePicker>findViewById(R.id.datePicker).setDate(DateTimeWrapper.parse("2026-11-20"));
        editor.<PopupTimePicker>findViewById(R.id.timePicker).setRange(new TimeOfDay(9, 0), new TimeOfDay(10, 0));
        editor.findViewById(R.id.fab).performClick();
        // The editor was built apart from the list activity, so its result is handed back by hand
        // before resume.
        shadowOf(activity).receiveResult(add, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        controller.resume();
        idle();
        // The result switches the pager to page 1, the one-time tab, even though the add began on
        // the weekly tab.
        assertEquals(1, pager.getCurrentItem());
        ListView oneTimeList = oneTimePage.findViewById(R.id.listOneTime);
        assertEquals("[Zobozdravnik 20.11.2026 09:00-10:00]", rows(oneTimeList));

        oneTimeList.getChildAt(0).findViewById(R.id.btnMore).performClick();
        pickMenuItem("Izbriši");
        idle();
        assertEquals(View.VISIBLE, oneTimePage.getChildAt(2).getVisibility());
        // After deleting the only one-time event, child 1 of the page is hidden and child 2 is
        // shown.
        assertEquals(View.GONE, oneTimePage.getChildAt(1).getVisibility());
        settings.loadSettings();
        assertTrue(settings.user.customOneTimeEvents.isEmpty());
        // Only the one-time event was deleted, so the weekly Trening stays on the timetable.
        assertTrue(onTimetable("Trening") && !onTimetable("Zobozdravnik"));
    }

    @Test
    public void editorSavesOneTimeAndWeeklyEvents() {
        // Today in a short month: the date dialog must still take the 30th of another month.
        DateTimeUtils.setCurrentMillisFixed(DateTimeWrapper.parse("2026-02-10").getMillis());
        Intent intent = new Intent(settings.getContext(), MyCalendarEditActivity.class).putExtra("weekly", false);
        MyCalendarEditActivity editor = Robolectric.buildActivity(MyCalendarEditActivity.class, intent).setup().get();
        editor.<TextView>findViewById(R.id.name).setText("Zobozdravnik");
        editor.<TextView>findViewById(R.id.location).setText("ZD Center");
        editor.<TextView>findViewById(R.id.tutor).setText("dr. Kos");
        ((ViewGroup) editor.<ViewGroup>findViewById(R.id.colorPicker).getChildAt(0)).getChildAt(3).findViewById(R.id.button).performClick();

        editor.findViewById(R.id.datePicker).findViewById(R.id.clickView).performClick();
        Dialog dateDialog = ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 10 is November and this picks 30.11.2026, a day that
        // February, the fixed current month, does not have.
        dateDialog.<DatePicker>findViewById(R.id.datePicker).updateDate(2026, 10, 30);
        dateDialog.findViewById(R.id.btnOk).performClick();

        pickTime(editor.<PopupTimePicker>findViewById(R.id.timePicker), 9, 30, 11, 0);

        editor.findViewById(R.id.fab).performClick();
        assertEquals("Shranjeno.", ShadowToast.getTextOfLatestToast());
        // SavedEventType is 1 for a one-time save and 0 for a weekly one, as the weekly save below
        // shows.
        assertEquals(1, shadowOf(editor).getResultIntent().getIntExtra("SavedEventType", -1));
        settings.loadSettings();
        Event saved = settings.user.customOneTimeEvents.values().iterator().next();
        // Every field typed or picked above is checked in one string, down to the colour, date and
        // both times.
        assertEquals("Zobozdravnik ZD Center dr. Kos BLUE 30.11.2026 09:30-11:00", saved.description + " " + saved.location
                + " " + saved.tutorName + " " + saved.color + " " + saved.getStartDate().format("dd.MM.yyyy HH:mm")
                + "-" + saved.getEndDate().format("HH:mm"));
        assertTrue(onTimetable("Zobozdravnik"));

        intent = new Intent(settings.getContext(), MyCalendarEditActivity.class).putExtra("weekly", true);
        editor = Robolectric.buildActivity(MyCalendarEditActivity.class, intent).setup().get();
        editor.<TextView>findViewById(R.id.name).setText("Trening");
        editor.findViewById(R.id.dayPicker).findViewById(R.id.clickView).performClick();
        idle();
        // Row 2 of the day dialog is the day that Joda numbers 3, as the day-of-week check below
        // confirms.
        ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.list).getChildAt(2).performClick();
        pickTime(editor.<PopupTimePicker>findViewById(R.id.timePicker), 18, 0, 19, 30);
        editor.findViewById(R.id.fab).performClick();
        assertEquals(0, shadowOf(editor).getResultIntent().getIntExtra("SavedEventType", -1));

        settings.loadSettings();
        String key = settings.user.customWeeklyEvents.keySet().iterator().next();
        ScheduleEvents events = ScheduleEvents.build();
        // layout spreads the weekly event into one dated entry per week; those entries are counted
        // below.
        events.layout();
        List<String> weeks = new ArrayList<>();
        for (Event event : events.getEvents()) {
            if ("Trening".equals(event.description)) {
                assertEquals(3, event.getStartDate().getDayOfWeek());
                weeks.add(event.getStartDate().format("dd.MM.yyyy HH:mm-") + event.getEndDate().format("HH:mm"));
            }
        }
        // Every Wednesday from the schedule's first week (28.09.2026) to its end (15.06.2027).
        assertEquals(37, weeks.size());
        assertEquals("30.09.2026 18:00-19:30 09.06.2027 18:00-19:30", weeks.get(0) + " " + weeks.get(36));

        intent = new Intent(settings.getContext(), MyCalendarEditActivity.class)
                .putExtra("editEventId", key).putExtra("weekly", true);
        editor = Robolectric.buildActivity(MyCalendarEditActivity.class, intent).setup().get();
        CheckBox repeat = editor.findViewById(R.id.repeatWeekly);
        // When an existing weekly event is edited, the repeat box is ticked and locked.
        assertTrue(repeat.isChecked() && !repeat.isEnabled());
        assertEquals("Trening sreda 18:00 - 19:30", text(editor, R.id.name) + " " + text(editor, R.id.selectText)
                + " " + text(editor, R.id.timePickerText));
        editor.<TextView>findViewById(R.id.name).setText("Tek");
        editor.findViewById(R.id.fab).performClick();
        settings.loadSettings();
        // The key set still holds only the original key, so the edit replaced the event instead of
        // adding a second one.
        assertEquals("[" + key + "]", settings.user.customWeeklyEvents.keySet().toString());
        assertEquals("Tek", settings.user.customWeeklyEvents.get(key).description);
    }

    /** Opens the time dialog, sets the start, then the end, and confirms. */
    private static void pickTime(PopupTimePicker picker, int fromH, int fromM, int toH, int toM) {
        picker.findViewById(R.id.clickView).performClick();
        // Idle after opening so the dialog's pickers exist, and again after OK so the picker's
        // text is updated.
        idle();
        picker.getTimePickerFrom().setHour(fromH);
        picker.getTimePickerFrom().setMinute(fromM);
        picker.getTimePickerTo().setHour(toH);
        picker.getTimePickerTo().setMinute(toM);
        picker.getDialog().getView().findViewById(R.id.btnOk).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted UI updates finish before the next
        // check reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item with the given title in the popup menu shown last. */
    private static void pickMenuItem(String title) {
        idle();
        // The last window view is the most recently shown one, which is where the popup menu
        // lives.
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView items = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by title text alone; this loop has no break, so every item with
            // that title is clicked.
            if (title.equals(((MenuItem) items.getItemAtPosition(i)).getTitle().toString())) items.performItemClick(null, i, i);
        }
        idle();
    }

    private static ListView findList(View view) {
        ListView found = view instanceof ListView ? (ListView) view : null;
        // Depth-first search that stops as soon as a ListView has been found.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = findList(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /** The rows on screen; an unchecked row's name is marked with "-". */
    static String rows(ListView list) {
        // Idle first so the list has laid out its rows; only child views on screen are read.
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            CheckBox box = row.findViewById(R.id.checkbox);
            TextView second = row.findViewById(R.id.text2);
            // The checkbox and text2 are optional. Plain rows give just text1; a weekly row gives
            // "Trening torek 18:00-19:30", with text2 holding "torek 18:00-19:30".
            rows.add((box != null && !box.isChecked() ? "-" : "") + row.<TextView>findViewById(R.id.text1).getText()
                    + (second != null ? " " + second.getText() : ""));
        }
        return rows.toString();
    }

    private static boolean onTimetable(String name) {
        // A new ScheduleEvents is built from the current settings on each call, so recent saves
        // and reloads are reflected.
        for (Event event : ScheduleEvents.build().getEvents()) {
            if (name.equals(event.description)) return true;
        }
        return false;
    }
}
