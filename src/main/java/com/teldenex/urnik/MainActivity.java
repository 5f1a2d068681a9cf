/*
 * Shows the user's timetable and keeps it current. onResume either starts a LoadTimetableTask,
 * which checks the server, refreshes the timetable and pinned events in Settings and saves them,
 * or goes straight to loadTimetable. Both paths end in loadTimetable, which builds ScheduleEvents
 * and either fills the TimetableView or shows a message in emptyView. The online flag, written by
 * the task and read by loadTimetable, chooses between offline and empty messages. onCreate
 * registers the activity in Settings, redirects to SettingsActivity when no user is loaded, and
 * picks a seasonal logo.
 */
package com.teldenex.urnik;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teldenex.urnik.Factory.Database.NetworkTask;
import com.teldenex.urnik.Layouts.CalendarIconView;
import com.teldenex.urnik.Layouts.CustomActivity;
import com.teldenex.urnik.Layouts.PeekView;
import com.teldenex.urnik.Layouts.TimetableView.TimetableView;
import com.teldenex.urnik.Widget.WidgetProvider;
import com.teldenex.urnik.menus.MainMenu;
import com.teldenex.urnik.util.DateTimeWrapper;
import com.teldenex.urnik.util.EasterEgg;
import com.teldenex.urnik.util.Settings;
import com.teldenex.urnik.util.Settings.AppConstants;
import com.teldenex.urnik.layout.ScheduleEvents;
import com.teldenex.urnik.util.Utils;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

/*
    Main activity where user views his timetable.
 */
public class MainActivity extends CustomActivity {

    /**
     * Starts true in onCreate and is only rewritten by LoadTimetableTask, so when onResume skips
     * the task it keeps the result of the last server check.
     */
    private boolean online;

    private ImageButton optionsButton;
    private MaterialCalendarView calendarView;
    private CalendarIconView calendarIcon;
    private TimetableView timetableView;
    private PeekView peekView;
    private View emptyView;
    private Button retryButton;

    /*
       Display a message instead of timetable.
    */
    public void showMessage(String message){
        showMessage(message, false, false);
    }
    /**
     * A null message brings the timetable back and ignores both flags; any other message hides the
     * timetable and shows the text, with the spinner and retry button switched by the flags, e.g.
     * ("Nalagam...", true, false) while loading.
     */
    public void showMessage(String message, boolean spinner, boolean retry){
        if(message == null){
            emptyView.setVisibility(View.GONE);
            timetableView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
            timetableView.setVisibility(View.GONE);

            ProgressBar loadingSpinner = emptyView.findViewById(R.id.loadingSpinner);
            TextView textView = emptyView.findViewById(R.id.emptyText);
            if(spinner)
                loadingSpinner.setVisibility(View.VISIBLE);
            else
                loadingSpinner.setVisibility(View.GONE);

            if(retry)
                retryButton.setVisibility(View.VISIBLE);
            else
                retryButton.setVisibility(View.GONE);

            textView.setText(message);
        }

    }


    /*
        Shows the stored timetable, or a message when there is nothing to show.
     */
    public void loadTimetable(){
        ScheduleEvents days = ScheduleEvents.build();
        // Four outcomes: with events, the timetable is shown, plus a toast if the last check found
        // the server unreachable; with no events, offline gives a message with a retry button and
        // online gives a plain empty message.
        if(days.getEventCount() > 0){
            showMessage(null);
            timetableView.setDays(days);

            if(!online)
                Utils.showToast("Ni povezave do interneta...");
        }else{
            if(!online)
                showMessage("Ni povezave do interneta.", false, true);
            else
                showMessage("Ni obveznosti.");
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Calling finish inside onCreate makes Android skip onStart and onResume, so the view
        // fields left unset on this path are never used.
        if(intent.getBooleanExtra("EXIT", false))
            finish();
        else {

            setContentView(R.layout.activity_main);

            online = true;

            optionsButton = findViewById(R.id.options);
            optionsButton.setOnClickListener(new OptionsClickListener());

            calendarIcon = findViewById(R.id.calendarIcon);
            calendarIcon.setWeekDayVisible(true);
            calendarIcon.setOnClickListener(new CalendarClickListener());

            peekView = findViewById(R.id.peekView);
            timetableView = findViewById(R.id.holder_groups);
            calendarView = findViewById(R.id.calendarView);
            timetableView.setSupportCalendarView(calendarView);
            timetableView.setSupportPeekView(peekView);

            emptyView = findViewById(R.id.emptyView);
            retryButton = emptyView.findViewById(R.id.btnRetry);
            retryButton.setOnClickListener(new RetryClickListener());

            //Add activity reference to singleton Settings.class
            Settings settings = Settings.getInstance();
            // Stores this activity in the shared Settings singleton so code that holds Settings
            // can reach the main screen.
            settings.activity = this;

            //If user credentials don't exist, auto redirect to settings activity
            if (!settings.isUserLoaded()) {
                // This only starts SettingsActivity on top; this activity stays underneath, and
                // onResume loads nothing until a user is loaded.
                Intent intSetup = new Intent(this, SettingsActivity.class);
                startActivity(intSetup);
            }


            ImageView appLogo = findViewById(R.id.appLogo);
            Drawable d;
            // The logo is chosen once per onCreate, so a screen kept alive across the boundary of
            // the new-year period keeps its earlier logo.
            if (new DateTimeWrapper().isNewYearPeriod())
                d = ContextCompat.getDrawable(this, AppConstants.LOGO_NEW_YEAR);
            else
                d = ContextCompat.getDrawable(this, AppConstants.LOGO_NORMAL);

            appLogo.setImageDrawable(d);


            EasterEgg.install(this, appLogo);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        //Load the latest timetable data.
        Settings settings = Settings.getInstance();
        // With no loaded user nothing is shown; a network task runs only when either refresh is
        // due, otherwise stored data is shown without contacting the server.
        if(settings.isUserLoaded()) {
            if(settings.user.shouldUpdateTimetable() || settings.user.shouldUpdatePinnedEvents())
                new LoadTimetableTask().execute();
            else
                loadTimetable();
        }
    }

    private class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Retry always starts the task, even when no refresh is due; inside, only the parts
            // that are due are updated.
            new LoadTimetableTask().execute();
        }
    }

    private class CalendarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            peekView.toggle();
        }
    }

    private class OptionsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            new MainMenu(MainActivity.this, v).show();
        }
    }

    /*
        Loads the latest timetable and pinned events when the server is reachable.
     */
    private class LoadTimetableTask extends NetworkTask {

        @Override
        public void before() {
            showMessage("Nalagam...", true, false);
        }

        @Override
        public void task() {
            Settings settings = Settings.getInstance();

            // An unreachable server returns before anything is updated or saved, leaving online
            // false so after() shows stored data with a toast, or the offline message.
            online = settings.isServerAlive();
            if(!online)
                return;

            if(settings.user.shouldUpdateTimetable())
                settings.user.updateTimetable();

            if(settings.user.shouldUpdatePinnedEvents())
                settings.user.updatePinnedEvents();

            // Settings are saved once, after both updates, so a single write covers the timetable
            // and the pinned events.
            settings.saveSettings();
        }

        @Override
        public void after() {
            // This runs whether or not the server was reached, so the screen always leaves the
            // loading message and the widgets are always refreshed.
            loadTimetable();
            WidgetProvider.notifyDataChanged();
        }
    }

}
