/*
 * Tests the rules the own-events screens rest on, each piece on its own: PopupTimePicker's range
 * handling, EventColorPicker's offered colours and its refusing listener, CourseCheckAdapter's
 * ordering and all-or-none selection against a shared exceptions map, and the checks
 * MyCalendarEditActivity makes before it saves. Each test builds a bare TestActivity, or the
 * editor itself, through Robolectric and drives the views by clicks. The idle, text and rows
 * helpers come from OwnEventsTest. toastOf resets the toast shadow before each click, so the toast
 * it reads always comes from that click.
 */
package com.teldenex.urnik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.teldenex.urnik.Layouts.EventColorPicker;
import com.teldenex.urnik.Layouts.PopupTimePicker.PopupTimePicker;
import com.teldenex.urnik.Models.Event;
import com.teldenex.urnik.Models.Schedule;
import com.teldenex.urnik.Models.Student;
import com.teldenex.urnik.adapters.CourseCheckAdapter;
import com.teldenex.urnik.util.Settings;
import com.teldenex.urnik.util.TimeOfDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

/** The rules jobs 9 to 11 rest on: time range, colour choice, course checks, the editor's checks. */
@RunWith(RobolectricTestRunner.class)
public class OwnEventsRulesTest {

    @Test
    public void timeRangeEndFollowsStartAndNeverEndsBeforeIt() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        PopupTimePicker picker = new PopupTimePicker(activity);
        picker.setSelectRange(true);
        // Attaching the picker to the content view lets OwnEventsTest.text find
        // R.id.timePickerText through the activity later.
        activity.<ViewGroup>findViewById(android.R.id.content).addView(picker);

        picker.findViewById(R.id.clickView).performClick();
        // The dialog's view is built by posted work, so the main looper must run before the view
        // is read.
        OwnEventsTest.idle();
        // The tab layout is the first child of tabsHolder; in range mode it has one tab for the
        // start and one for the end.
        TabLayout tabs = (TabLayout) ((ViewGroup) picker.getDialog().getView().findViewById(R.id.tabsHolder)).getChildAt(0);
        assertEquals("OD DO", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        TimePicker from = picker.getTimePickerFrom();
        TimePicker to = picker.getTimePickerTo();
        from.setHour(10);
        from.setMinute(0);
        // The end follows the start: with the start set to 10:00, the end reads 10:00 as well.
        assertEquals("10:00", time(to));
        to.setHour(12);
        from.setHour(11);
        // An end already after the new start stays put: 12:00 is kept when the start moves to
        // 11:00.
        assertEquals("12:00", time(to));
        from.setHour(13);
        // An end that would fall before the start is pulled along: the start at 13:00 lifts the
        // end from 12:00 to 13:00.
        assertEquals("13:00", time(to));
        to.setHour(9);
        picker.getDialog().getView().findViewById(R.id.btnOk).performClick();
        OwnEventsTest.idle();
        // The end was set to 09:00, before the 13:00 start, yet confirming shows 13:00 - 13:00, so
        // the end is clamped to the start.
        assertEquals("13:00 - 13:00", OwnEventsTest.text(activity, R.id.timePickerText));

        // With any range allowed, the clamp is lifted; the start keeps the 13:00 confirmed above.
        picker.setAllowAnyRange(true);
        picker.findViewById(R.id.clickView).performClick();
        OwnEventsTest.idle();
        picker.getTimePickerTo().setHour(9);
        picker.getDialog().getView().findViewById(R.id.btnOk).performClick();
        // The end of 09:00 survives confirmation, even though it comes before the 13:00 start.
        assertEquals("13:00 09:00", picker.getSelectedTimeFrom() + " " + picker.getSelectedTimeTo());
    }

    @Test
    public void colorPickerOffersNoGrayOrYellowAndItsListenerCanRefuse() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        EventColorPicker picker = new EventColorPicker(activity);
        // A new picker starts on WHITE before any click.
        assertEquals(Event.Color.WHITE, picker.getSelectedColor());
        final ArrayList<Event.Color> offered = new ArrayList<>();
        picker.setOnColorChangedListener(new EventColorPicker.OnColorChangedListener() {
            @Override
            public boolean onColorChanged(int position, Event.Color color) {
                offered.add(color);
                // The listener returns false for PURPLE, which refuses that choice; every other
                // colour is accepted.
                return color != Event.Color.PURPLE;
            }
        });
        LinearLayout buttons = (LinearLayout) picker.getChildAt(0);
        // Clicks every colour button in the row, in order, so the listener sees each offered
        // colour once.
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).findViewById(R.id.button).performClick();
        }
        assertEquals("[WHITE, RED, GREEN, BLUE, PURPLE]", offered.toString());
        // PURPLE was refused, so the selection stays on BLUE, the last colour accepted.
        assertEquals(Event.Color.BLUE, picker.getSelectedColor());
        // Index 3 is BLUE's button (WHITE, RED, GREEN, BLUE), and its icon marks the current
        // choice.
        assertEquals(View.VISIBLE, buttons.getChildAt(3).findViewById(R.id.buttonIcon).getVisibility());
        picker.setSelectedColor(Event.Color.GRAY);
        // GRAY is not among the offered buttons, so setting it leaves no colour selected.
        assertNull(picker.getSelectedColor());
    }

    @Test
    public void courseChecksSortIgnoringCaseAndSelectAllOrNone() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        ArrayList<Schedule> schedule = new ArrayList<>();
        for (String name : new String[] {"Matematika", "baze podatkov", "Algebra", "Matematika"}) {
            Schedule row = new Schedule();
            row.name = name;
            // Ids come from name lengths: Matematika is 10, baze podatkov is 13 and Algebra is 7,
            // and the two Matematika rows share id 10.
            row.course_id = name.length();
            schedule.add(row);
        }
        HashMap<Integer, Boolean> excepted = new HashMap<>();
        // Id 10 is in the exceptions map, so the Matematika row starts unchecked and is marked
        // "-".
        excepted.put(10, true);
        CourseCheckAdapter adapter = new CourseCheckAdapter(activity, schedule, excepted);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.<ViewGroup>findViewById(android.R.id.content).addView(list);
        // Only three rows are shown for four inputs, so the duplicate Matematika appears once. The
        // order ignores case, which places lowercase "baze" between Algebra and Matematika.
        assertEquals("[Algebra, baze podatkov, -Matematika]", OwnEventsTest.rows(list));
        // selectAll puts every course into the exceptions map, so every row is shown unchecked.
        adapter.selectAll();
        assertEquals("[-Algebra, -baze podatkov, -Matematika]", OwnEventsTest.rows(list));
        // The map holds three keys and not four, because both Matematika rows share key 10.
        assertEquals(3, excepted.size());
        // clearSelection empties the shared map, so every row becomes checked again.
        adapter.clearSelection();
        assertEquals("[Algebra, baze podatkov, Matematika]", OwnEventsTest.rows(list));
        assertTrue(excepted.isEmpty());
    }

    @Test
    public void editorRefusesIncompleteEvents() {
        Settings settings = Settings.getInstance();
        settings.user = new Student();
        // A fresh Student has no own events, and "weekly" false opens the editor in one-time mode.
        Intent intent = new Intent(settings.getContext(), MyCalendarEditActivity.class).putExtra("weekly", false);
        MyCalendarEditActivity editor = Robolectric.buildActivity(MyCalendarEditActivity.class, intent).setup().get();
        PopupTimePicker time = editor.findViewById(R.id.timePicker);
        View save = editor.findViewById(R.id.fab);

        // Nothing is filled in yet, so the first refusal is about the name. The checks then run in
        // this order: name, time, the 07:00 to 23:00 window, the date, and the weekday once the
        // event repeats weekly.
        assertEquals("Izploni ime obveznosti.", toastOf(save));
        editor.<TextView>findViewById(R.id.name).setText("Trening");
        assertEquals("Izberi čas obveznosti.", toastOf(save));
        // 06:30 starts before 07:00.
        time.setRange(new TimeOfDay(6, 30), new TimeOfDay(8, 0));
        assertEquals("Izberi čas med 07:00 in 23:00.", toastOf(save));
        // 23:30 ends after 23:00.
        time.setRange(new TimeOfDay(22, 0), new TimeOfDay(23, 30));
        assertEquals("Izberi čas med 07:00 in 23:00.", toastOf(save));
        // 07:00 to 23:00 passes, so both ends of the window count as inside it.
        time.setRange(new TimeOfDay(7, 0), new TimeOfDay(23, 0));
        assertEquals("Izberi datum obveznosti.", toastOf(save));
        // Ticking repeat weekly replaces the date check with the weekday check.
        editor.findViewById(R.id.repeatWeekly).performClick();
        assertEquals("Izberi dan v tednu.", toastOf(save));
        assertFalse(editor.isFinishing());
        // Every save above was refused, so the editor stays open and the user gains no event of
        // either kind.
        assertTrue(settings.user.customOneTimeEvents.isEmpty() && settings.user.customWeeklyEvents.isEmpty());
    }

    private static String toastOf(View save) {
        // Resetting first means a click that shows no toast returns null instead of an older
        // toast.
        ShadowToast.reset();
        save.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String time(TimePicker picker) {
        // TimeOfDay gives zero-padded "HH:mm", so hour 10, minute 0 reads "10:00".
        return new TimeOfDay(picker.getHour(), picker.getMinute()).toString();
    }
}
