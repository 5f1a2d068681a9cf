/*
 * Robolectric tests of the widget style screen (WidgetConfigurationActivity) and the home-screen
 * widget (WidgetProvider, WidgetService). Each test fixes the Joda clock, saves a Student through
 * Settings, and then drives the activity or the provider. It reads the widget's rows through the
 * factory that placedWidgetFactory builds from the last RemoteViews that Host recorded. That
 * helper needs an update to have reached Host first, so a test must bind or create a widget and
 * let the provider push views before calling it.
 */
package com.teldenex.urnik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsAdapter;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.teldenex.urnik.Models.Event;
import com.teldenex.urnik.Models.Schedule;
import com.teldenex.urnik.Models.Student;
import com.teldenex.urnik.Widget.WidgetProvider;
import com.teldenex.urnik.Widget.WidgetService;
import com.teldenex.urnik.util.Settings;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

/** Jobs 12 and 13: the widget's style screen and the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.Host.class)
public class WidgetTest {

    /** The launcher's part: keeps the widget's last RemoteViews and the reload calls, which Robolectric drops. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        /**
         * Last RemoteViews pushed to any widget; null until the provider updates one, and
         * placedWidgetFactory fails while it is null.
         */
        RemoteViews views;
        /**
         * Ids from the last reload call; tests set it to null before acting so that a value left
         * from an earlier step cannot pass the check.
         */
        int[] reloaded;
        int reloadedView;

        /**
         * Records the views and still calls super, so the base shadow keeps its own per-widget
         * state.
         */
        @Implementation
        @Override
        protected void updateAppWidget(int id, RemoteViews views) {
            this.views = views;
            super.updateAppWidget(id, views);
        }

        /**
         * Only records the call and does not forward it, so a factory never reloads by itself;
         * tests call onDataSetChanged by hand.
         */
        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] ids, int viewId) {
            reloaded = ids;
            reloadedView = viewId;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final Host host = (Host) shadowOf(AppWidgetManager.getInstance(context));
    /**
     * A Wednesday, so withDayOfWeek(1) gives Monday 2026-11-16.
     */
    private static final LocalDate TODAY = new LocalDate(2026, 11, 18);

    @Before
    public void fixClock() {
        // toDate() gives local midnight, so "now" is the start of TODAY until a test moves it.
        DateTimeUtils.setCurrentMillisFixed(TODAY.toDate().getTime());
    }

    @After
    public void realClock() {
        // Resets the fixed clock so later tests see system time.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * The course spans one week, start_week to end_week, e.g. 2026-11-23 to 2026-11-29.
     */
    private static Schedule course(int id, String name, LocalDate monday) {
        Schedule s = new Schedule();
        s.course_id = id;
        s.name = name;
        s.room_name = "P1";
        s.tutors = "Dr. Novak";
        s.day = 3;
        s.start_time = "08:00";
        s.duration = 4;
        s.start_week = monday.toString();
        s.end_week = monday.plusDays(6).toString();
        return s;
    }

    /** Saves a student: a course two weeks ago, one next week, an excepted one next week, an own event tomorrow. */
    private static void saveStudent(int style) {
        Settings settings = Settings.getInstance();
        Student student = new Student();
        LocalDate monday = TODAY.withDayOfWeek(1);
        // Weeks 2026-11-02 to 11-08, already past on TODAY.
        student.schedule.add(course(1, "Zgodovina", monday.minusWeeks(2)));
        student.schedule.add(course(2, "Matematika", monday.plusWeeks(1)));
        student.schedule.add(course(3, "Fizika", monday.plusWeeks(1)));
        // Marks course 3 as excepted; the expected two rows show it is left out of the widget.
        student.courseExceptions.put(3, true);
        Event own = new Event();
        own.description = "Sestanek";
        // 2026-11-19 10:00 local, lasting one hour (3600000 ms).
        own.startDateTs = TODAY.plusDays(1).toLocalDateTime(new LocalTime(10, 0)).toDate().getTime();
        own.endDateTs = own.startDateTs + 3600000;
        student.addCustomEvent(own);
        student.widgetStyle = style;
        settings.user = student;
        // Persists the student; tests later call loadSettings to see what the activity wrote.
        settings.saveSettings();
    }

    /** The factory the launcher gets for the placed widget, through the intent onUpdate gave its list. */
    private RemoteViewsFactory placedWidgetFactory() {
        // Inflates the views the provider last sent, as a launcher would inside a host view.
        View widget = host.views.apply(context, new AppWidgetHostView(context));
        ListView list = widget.findViewById(R.id.widgetList);
        assertEquals(R.id.widgetEmpty, list.getEmptyView().getId());
        // Builds WidgetService from the same intent the provider put on the list, so the factory
        // is the one a launcher would get.
        Intent intent = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        RemoteViewsFactory factory = Robolectric.buildService(WidgetService.class, intent).create().get()
                .onGetViewFactory(intent);
        // onCreate and then onDataSetChanged, the order a launcher uses before it asks for rows.
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    private String text(RemoteViews row, int id) {
        // Inflates the row with no parent and reads the text of one view.
        return ((TextView) row.apply(context, null).findViewById(id)).getText().toString();
    }

    @Test
    public void placedWidgetIsKeptListsComingEventsAndReloadsOnEachUpdate() {
        saveStudent(0);
        // A home screen binds the new id, then opens the configure screen with it; it sends no update.
        int id = 7;
        // The host sends no update here, so host.views can only come from the save click.
        host.bindAppWidgetId(id, new ComponentName(context, WidgetProvider.class));
        WidgetConfigurationActivity activity = Robolectric.buildActivity(WidgetConfigurationActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
                .setup().get();
        activity.findViewById(R.id.fabSave).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        RemoteViewsFactory factory = placedWidgetFactory();

        // Two rows: Sestanek on 11-19, then Matematika in the week of 11-23. Zgodovina is past and
        // Fizika is excepted.
        assertEquals(2, factory.getCount());
        RemoteViews first = factory.getViewAt(0), second = factory.getViewAt(1);
        assertEquals(R.layout.widget_listviewitem1, first.getLayoutId());
        assertEquals("Sestanek", text(first, R.id.widgetItemTitle));
        // Date prefix aside, the end is 10:00 plus one hour.
        assertTrue(text(first, R.id.widgetItemTime).endsWith(" 10:00-11:00"));
        assertEquals("Matematika", text(second, R.id.widgetItemTitle));
        assertEquals("P1, Dr. Novak", text(second, R.id.widgetItemDetails));

        // The periodic update, once the own event has begun.
        DateTimeUtils.setCurrentMillisFixed(TODAY.plusDays(1).toLocalDateTime(new LocalTime(10, 30)).toDate().getTime());
        host.reloaded = null;
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(context, WidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // Runs the queued broadcast so WidgetProvider receives the update.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{id}, host.reloaded);
        assertEquals(R.id.widgetList, host.reloadedView);
        // Host does not forward the reload, so the refresh is done by hand.
        factory.onDataSetChanged();
        assertEquals(1, factory.getCount());
        assertEquals("Matematika", text(factory.getViewAt(0), R.id.widgetItemTitle));
    }

    @Test
    public void launcherFindsWidgetWithItsConfigureScreen() throws Exception {
        PackageManager pm = context.getPackageManager();
        // Asks the package manager for this package's receiver of widget updates, the way a
        // launcher finds widgets.
        ActivityInfo receiver = pm.queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(context.getPackageName()), PackageManager.GET_META_DATA).get(0).activityInfo;
        assertEquals(WidgetProvider.class.getName(), receiver.name);
        XmlResourceParser info = receiver.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (info.next() != XmlPullParser.START_TAG) ;
        String configure = info.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
        assertEquals(WidgetConfigurationActivity.class.getName(), configure);
        // The configure activity must also resolve for the ACTION_APPWIDGET_CONFIGURE intent.
        assertEquals(configure, pm.queryIntentActivities(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setPackage(context.getPackageName()), 0).get(0).activityInfo.name);
    }

    @Test
    public void compactCheckboxSwitchesPreviewStoresStyleAndReloadsWidget() {
        saveStudent(0);
        // createWidget runs the provider's update, which sets host.views for placedWidgetFactory
        // below.
        int id = host.createWidget(WidgetProvider.class, R.layout.widget);
        // Started without a widget id extra, as it is when opened from inside the app.
        WidgetConfigurationActivity activity = Robolectric.buildActivity(WidgetConfigurationActivity.class).setup().get();
        LinearLayout preview = activity.findViewById(R.id.widgetPreviewLayoutHolder);
        CheckBox compact = activity.findViewById(R.id.compactCheckBox);
        // Style 0 shows the vertical preview.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) preview.getChildAt(0)).getOrientation());

        host.reloaded = null;
        compact.performClick();
        // The preview is replaced rather than added to, so it still has one child.
        assertEquals(1, preview.getChildCount());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) preview.getChildAt(0)).getOrientation());
        // Reloading from storage proves the style was saved, not only kept in memory.
        Settings.getInstance().loadSettings();
        assertEquals(1, Settings.getInstance().user.widgetStyle);
        assertArrayEquals(new int[]{id}, host.reloaded);
        // Style 1 switches the rows to widget_listviewitem2.
        assertEquals(R.layout.widget_listviewitem2, placedWidgetFactory().getViewAt(0).getLayoutId());

        // The battery label opens the system's battery optimization settings.
        activity.findViewById(R.id.SystemBatterySettingsLabel).performClick();
        assertEquals("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void savedCompactStyleReopensCheckedAndUncheckingRestoresDefault() {
        saveStudent(1);
        WidgetConfigurationActivity activity = Robolectric.buildActivity(WidgetConfigurationActivity.class).setup().get();
        LinearLayout preview = activity.findViewById(R.id.widgetPreviewLayoutHolder);
        CheckBox compact = activity.findViewById(R.id.compactCheckBox);
        // A saved style 1 opens checked with the horizontal preview.
        assertTrue(compact.isChecked());
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) preview.getChildAt(0)).getOrientation());

        compact.performClick();
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) preview.getChildAt(0)).getOrientation());
        Settings.getInstance().loadSettings();
        assertEquals(0, Settings.getInstance().user.widgetStyle);
    }

    @Test
    public void withoutProfileWidgetIsEmptyAndStyleScreenStoresNothing() {
        // No student was saved, so the widget has no rows.
        host.createWidget(WidgetProvider.class, R.layout.widget);
        assertEquals(0, placedWidgetFactory().getCount());

        WidgetConfigurationActivity activity = Robolectric.buildActivity(WidgetConfigurationActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.compactCheckBox)).performClick();
        Settings.getInstance().loadSettings();
        // Toggling the style with no profile must not create one, so none loads back.
        assertFalse(Settings.getInstance().isUserLoaded());
    }
}
