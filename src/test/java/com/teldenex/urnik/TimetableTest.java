/*
 * Drives MainActivity under Robolectric against a local TimetableServer, with a profile saved in
 * Settings beforehand. @Before fixes Joda-Time's clock at NOW and @After releases it and stops any
 * server. Each test saves a user, launches the activity, waits until the loading spinner is gone,
 * and then inspects rows built by the list adapter, dialogs, toasts and the popup menu. Row
 * positions are day offsets from FIRST, worked out by index.
 */
package com.teldenex.urnik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.teldenex.urnik.Layouts.PinnedEventDialog;
import com.teldenex.urnik.Layouts.TimetableView.DayView;
import com.teldenex.urnik.Layouts.TimetableView.EventView;
import com.teldenex.urnik.Layouts.TimetableView.TimetableView;
import com.teldenex.urnik.Models.Event;
import com.teldenex.urnik.Models.Group;
import com.teldenex.urnik.Models.Student;
import com.teldenex.urnik.Models.Tutor;
import com.teldenex.urnik.Models.User;
import com.teldenex.urnik.stubs.TimetableServer;
import com.teldenex.urnik.util.Settings;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

/** Jobs 4-7 and 17: MainActivity with a saved profile, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
    // Monday rows of the week of 2026-10-01 start on Monday 28 September: the first row.
    private static final LocalDate FIRST = LocalDate.of(2026, 9, 28);
    // The app's clock stands at Wednesday 16 December 2026, 10:25, inside the stand-in's school year.
    private static final LocalDateTime NOW = LocalDateTime.of(2026, 12, 16, 10, 25);
    /**
     * Null in tests that never start a server or that stop it themselves.
     */
    private TimetableServer server;

    @Before
    public void fixClock() {
        // Only Joda-Time's clock is fixed, while java.time and System.currentTimeMillis keep real
        // time, so the expected values are built from NOW with java.time.
        DateTimeUtils.setCurrentMillisFixed(NOW.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    @After
    public void stopServer() {
        // Restores the system clock so other test classes run on real time.
        DateTimeUtils.setCurrentMillisSystem();
        if (server != null) server.stop();
    }

    /**
     * Only groups_id is set on each group.
     */
    private static Student student(int... groupIds) {
        Student student = new Student();
        for (int id : groupIds) {
            Group group = new Group();
            group.groups_id = id;
            student.groups.add(group);
        }
        return student;
    }

    /**
     * Saved to storage as well as held in memory, so the activity's own loading and later
     * loadSettings calls read this user.
     */
    private static void save(User user) {
        Settings.getInstance().user = user;
        Settings.getInstance().saveSettings();
    }

    private static Event event(String name, long start, long end) {
        Event event = new Event();
        event.description = name;
        event.startDateTs = start;
        event.endDateTs = end;
        return event;
    }

    /** Launches as a tapped icon does (in touch mode) and waits until loading ends. */
    private static MainActivity open() {
        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        // setup() takes the activity through create, start, resume and visible before loading is
        // awaited.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitLoaded(main);
        return main;
    }

    /**
     * Done when the empty view is hidden, meaning the timetable is shown, or when its spinner is
     * hidden, meaning a message took its place; waitUntil keeps running the main looper so the
     * background tasks' results are applied.
     */
    private static void waitLoaded(MainActivity main) {
        View empty = main.findViewById(R.id.emptyView);
        TestSupport.waitUntil(() -> empty.getVisibility() != View.VISIBLE
                || empty.findViewById(R.id.loadingSpinner).getVisibility() != View.VISIBLE);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock so delayed posts such as animations run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ListView list(MainActivity main) {
        return ((TimetableView) main.findViewById(R.id.holder_groups)).getListView();
    }

    /**
     * FIRST is row 0, so a date seven days later is row 7.
     */
    private static int index(int year, int month, int day) {
        return (int) ChronoUnit.DAYS.between(FIRST, LocalDate.of(year, month, day));
    }

    private static int today() {
        return (int) ChronoUnit.DAYS.between(FIRST, NOW.toLocalDate());
    }

    /** The row of that date as the list's adapter builds it. */
    private static DayView row(MainActivity main, int year, int month, int day) {
        // Built fresh by the adapter with no view to reuse, so any date's row can be checked even
        // when it is scrolled off screen.
        return (DayView) list(main).getAdapter().getView(index(year, month, day), null, list(main));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int background(View view, int id) {
        // Tells which drawable resource the view's background was created from.
        return shadowOf(view.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static EventView eventView(DayView day, int i) {
        // Gives null past the last child, which the check for a third Monday event relies on.
        return (EventView) ((ViewGroup) day.findViewById(R.id.eventsLayout)).getChildAt(i);
    }

    @Test
    public void studentTimetableIsDownloadedSavedAndDrawnDayByDay() {
        server = TestSupport.startServer();
        // Fetch every pinned event, including those already over.
        Settings.config.allPinnedEvents = true;
        Student student = student(101, 102);
        // Joda-Time's clock, so this is NOW; the event runs one minute either side of it.
        long now = DateTimeUtils.currentTimeMillis();
        student.addCustomEvent(event("Sestanek", now - 60000, now + 60000));
        save(student);

        ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Read right after setup, before the background download ends.
        assertEquals("Nalagam...", text(main.findViewById(R.id.emptyView), R.id.emptyText));
        waitLoaded(main);
        assertEquals(View.GONE, main.findViewById(R.id.emptyView).getVisibility());
        // A row a day up to Thursday 10 June 2027; the list opens on today.
        ListView list = list(main);
        // One row per day from FIRST through the last day with data, hence the +1.
        assertEquals(index(2027, 6, 10) + 1, list.getCount());
        // The list opens scrolled so that today is the first visible row, which makes child 0
        // today's row.
        assertEquals(today(), list.getFirstVisiblePosition());
        DayView todayRow = (DayView) list.getChildAt(0);
        assertEquals("" + NOW.getDayOfMonth(), text(todayRow, R.id.dayNumber));
        ViewGroup timeline = todayRow.findViewById(R.id.timelineLayout);
        // The timeline's last child is the current-time marker, showing NOW's time of day.
        assertEquals(NOW.toLocalTime().toString(), text(timeline.getChildAt(timeline.getChildCount() - 1), R.id.time));
        // The own event running now is drawn yellow.
        int running = 0;
        while (!eventView(todayRow, running).getEvent().description.equals("Sestanek")) running++;
        assertEquals(R.drawable.day_event_yellow, background(eventView(todayRow, running), R.id.eventHolder));

        // Monday 14 December: both groups' lectures at 8:00 side by side.
        DayView monday = row(main, 2026, 12, 14);
        // Two overlapping events each take half of the timetable width, the second shifted right
        // by one half.
        int width = monday.getTimetableWidth() / 2;
        for (int i = 0; i < 2; i++) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                    eventView(monday, i).findViewById(R.id.wrapper).getLayoutParams();
            assertEquals(width, params.width);
            assertEquals(width * i, params.leftMargin);
        }
        // Only the two 8:00 lectures fall on that Monday.
        assertNull(eventView(monday, 2));
        EventView exam = eventView(row(main, 2026, 12, 17), 0);
        assertEquals("Kolokvij iz Programiranja 1", exam.getEvent().description);
        assertEquals(R.drawable.day_event_gray, background(exam, R.id.eventHolder));
        // Christmas (a Friday) and a Sunday get the holiday title, a school day not.
        assertEquals(R.drawable.day_title_holiday, background(row(main, 2026, 12, 25), R.id.dayTitle));
        assertEquals(R.drawable.day_title_holiday, background(row(main, 2026, 12, 20), R.id.dayTitle));
        assertEquals(R.drawable.day_title, background(monday, R.id.dayTitle));

        // Reloads from storage to show that the download was saved, not only held in memory.
        Settings.getInstance().loadSettings();
        User saved = Settings.getInstance().user;
        // The counts of schedules, notes and holidays the server returns for these two groups.
        assertEquals(6, saved.schedule.size());
        assertEquals(1, saved.notes.size());
        assertEquals(5, saved.holidays.size());
        // All pinned events come, November's before January's.
        assertEquals("Izpitni teden", saved.pinnedEvents.get(1).title);
        // Both update timestamps are set once the downloads finish.
        assertTrue(saved.timetableUpdated > 0 && saved.pinnedEventsUpdated > 0);
    }

    @Test
    public void tutorTimetableThenStoredDataDrawnWithoutNetwork() {
        server = TestSupport.startServer();
        Tutor tutor = new Tutor();
        tutor.tutor_id = 1;
        tutor.type = User.Type.TUTOR;
        save(tutor);
        // Novak teaches on Mondays and Tuesdays until mid-January.
        assertEquals(index(2027, 1, 12) + 1, list(open()).getCount());

        // Cleared so that @After does not stop it a second time.
        server.stop();
        server = null;
        Settings.getInstance().loadSettings();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stored data is drawn at once without waiting for a download, and since it was just
        // updated, no connection toast appears.
        assertEquals(View.GONE, main.findViewById(R.id.emptyView).getVisibility());
        assertEquals(index(2027, 1, 12) + 1, list(main).getCount());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineOffersRetryOrShowsStoredDataAndNoEventsSaySo() {
        TestSupport.serverDown();
        save(student(101));
        MainActivity main = open();
        View empty = main.findViewById(R.id.emptyView);
        // With no stored data and no server, the empty view keeps a message and a retry button.
        assertEquals("Ni povezave do interneta.", text(empty, R.id.emptyText));
        server = TestSupport.startServer();
        // Retry after the server starts loads the timetable into the same activity.
        empty.findViewById(R.id.btnRetry).performClick();
        waitLoaded(main);
        assertEquals(View.GONE, empty.getVisibility());
        // One group ends a day earlier than the two groups of the first test.
        assertEquals(index(2027, 6, 9) + 1, list(main).getCount());

        // Stored data due again, the server gone: the timetable and a toast.
        Settings.getInstance().user.timetableUpdated = 0;
        TestSupport.serverDown();
        assertEquals(View.GONE, open().findViewById(R.id.emptyView).getVisibility());
        assertEquals("Ni povezave do interneta...", ShadowToast.getTextOfLatestToast());

        // Points back at the running server directly, since startServer would start a second one.
        Settings.config.serverUrl = "http://127.0.0.1:" + server.getPort() + "/";
        save(student(999));
        empty = open().findViewById(R.id.emptyView);
        // A group with no rows leaves the empty view showing a message, without a retry button.
        assertEquals("Ni obveznosti.", text(empty, R.id.emptyText));
        assertEquals(View.GONE, empty.findViewById(R.id.btnRetry).getVisibility());
    }

    @Test
    public void eventsMarkersCalendarAndTodayButton() {
        server = TestSupport.startServer();
        Student student = student(101);
        // Both own events last zero time and start at 20:00 on that Friday, in the system time
        // zone.
        long eight = LocalDate.of(2026, 12, 18).atTime(20, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        student.addCustomEvent(event("Rok A", eight, eight));
        student.addCustomEvent(event("Rok B", eight, eight));
        save(student);
        MainActivity main = open();

        // Tapping an event opens a dialog naming it.
        eventView(row(main, 2026, 12, 15), 0).findViewById(R.id.wrapper).performClick();
        assertEquals("Programiranje 1", text(ShadowDialog.getLatestDialog().findViewById(R.id.container), R.id.textEventName));
        // Friday 18 December: the last marker is 20:00, holding both zero-length events.
        ViewGroup timeline = row(main, 2026, 12, 18).findViewById(R.id.timelineLayout);
        // The last marker on the timeline is 20:00, and its counter shows that two events share
        // it.
        View marker = timeline.getChildAt(timeline.getChildCount() - 1);
        assertEquals("20:00 2", text(marker, R.id.time) + " " + text(marker, R.id.eventCounter));
        marker.findViewById(R.id.wrapper).performClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.container);
        // The marker's dialog lists both events, one child each.
        assertEquals(2, items.getChildCount());
        assertTrue(text(items.getChildAt(1), R.id.textEventName).startsWith("Rok "));

        // The icon uncovers the calendar; picking the 20th of today's month scrolls there and covers it.
        MaterialCalendarView calendar = main.findViewById(R.id.calendarView);
        // The second child of peekView is the sheet that slides over the calendar.
        View sliding = ((ViewGroup) main.findViewById(R.id.peekView)).getChildAt(1);
        // Lets delayed main-looper work from launch run before the icon is tapped.
        idle(1500);
        main.findViewById(R.id.calendarIcon).findViewById(R.id.wrapper).performClick();
        idle(1000);
        // The sheet has moved down by the calendar's height, uncovering it.
        assertEquals(calendar.getHeight(), sliding.getY(), 0.5);
        // Robolectric draws no frames; one draw ends the pager's scroll from the machine's month to today's.
        calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)));
        dayCell(calendar, "20").performClick();
        idle(1000);
        // Back at 0, the sheet covers the calendar again.
        assertEquals(0, sliding.getY(), 0.5);
        assertEquals(index(NOW.getYear(), NOW.getMonthValue(), 20), list(main).getFirstVisiblePosition());

        // Scrolling the list selects the matching date in the calendar; CalendarDay months count
        // from 0, so 0 is January.
        list(main).setSelection(index(2027, 1, 5));
        idle(100);
        assertEquals(CalendarDay.from(2027, 0, 5), calendar.getSelectedDate());
        // The floating button scrolls back to today's row.
        main.findViewById(R.id.fab).performClick();
        idle(100);
        assertEquals(today(), list(main).getFirstVisiblePosition());
    }

    /** The cell of that day in the calendar's shown month. */
    private static View dayCell(ViewGroup group, String day) {
        // Depth-first search for a visible CheckedTextView with that day's number; the visibility
        // check skips the same number in months not on screen.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CheckedTextView && ((TextView) child).getText().toString().equals(day)
                    && child.getGlobalVisibleRect(new Rect())) return child;
            View found = child instanceof ViewGroup ? dayCell((ViewGroup) child, day) : null;
            if (found != null) return found;
        }
        // Null when no cell in this group matches, so the caller keeps searching its siblings.
        return null;
    }

    @Test
    public void pinnedEventDaysShowTheTitleAndOpenTheDialog() {
        server = TestSupport.startServer();
        Settings.config.allPinnedEvents = true;
        save(student(101));
        MainActivity main = open();
        // "Izpitni teden" is pinned from 11 to 17 January 2027.
        for (int day = 10; day <= 18; day++) {
            // Checks the day before and after the pinned range as well as the days inside it.
            View quote = row(main, 2027, 1, day).findViewById(R.id.dayQuote);
            assertEquals(day >= 11 && day <= 17 ? View.VISIBLE : View.GONE, quote.getVisibility());
        }
        DayView day = row(main, 2027, 1, 12);
        assertEquals("Izpitni teden", text(day, R.id.dayQuote));
        // Tapping the day title of a pinned day opens a PinnedEventDialog.
        day.findViewById(R.id.dayTitle).performClick();
        PinnedEventDialog dialog = (PinnedEventDialog) ShadowDialog.getLatestDialog();
        assertEquals("Izpitni teden", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The page reaches the WebView through its URL, so it is decoded before its text is
        // searched.
        String page = Uri.decode(shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(page, page.contains("poteka izpitni teden"));
    }

    /** Opens the main menu and gives its list of items. */
    private static ListView menu(MainActivity main) {
        // The options button opens a popup window whose content view is the item list.
        main.findViewById(R.id.options).performClick();
        return (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void tapItem(MainActivity main, int position) {
        ListView items = menu(main);
        // Clicks through the list with a view the adapter builds for that position, using the
        // position as id too.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

    @Test
    public void optionsMenuOpensEachScreenAndLeavesOutDisabledOnes() {
        server = TestSupport.startServer();
        save(student(101));
        MainActivity main = open();
        // The menu's item order when all items are enabled.
        Class<?>[] screens = {SettingsActivity.class, AboutActivity.class, ExceptionsActivity.class,
                MyCalendarActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tapItem(main, i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Without a profile, Izjeme and Moj koledarček open nothing.
        Settings.getInstance().user = null;
        // With no user, items 2 and 3 start no activity.
        tapItem(main, 2);
        tapItem(main, 3);
        assertNull(shadowOf(main).getNextStartedActivity());

        // Disabling both features leaves two items, which shows the menu is rebuilt each time it
        // opens.
        Settings.config.exceptionsEnabled = false;
        Settings.config.myCalendarEnabled = false;
        ListView items = menu(main);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("O aplikaciji", items.getAdapter().getItem(1).toString());
    }

    @Test
    public void logoShowsTheSeasonAndReactsToTaps() {
        // Points at a port with no server so the launch loads nothing.
        TestSupport.serverDown();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView logo = main.findViewById(R.id.appLogo);
        // 16 December lies in the new-year period (1 December to 2 January).
        assertEquals(R.drawable.logo_new_year, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // Four taps give no toast; the fifth shows one.
        for (int i = 0; i < 4; i++) logo.performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        logo.performClick();
        assertEquals("Našel si skrivnost!", ShadowToast.getTextOfLatestToast());
    }
}
