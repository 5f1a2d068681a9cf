/*
 * Lets the user tick which courses to hide from the timetable. onCreate copies the saved exception
 * map into a CourseCheckAdapter, and the user edits only that copy. The save button writes the
 * adapter's map back into Settings, persists it, refreshes the widgets and closes the screen.
 * Leaving through the back button discards the edits, because the saved map was cloned.
 */
package com.teldenex.urnik;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ListView;

import com.teldenex.urnik.Layouts.CustomActivity;
import com.teldenex.urnik.Layouts.ExtendedAppBar;
import com.teldenex.urnik.Widget.WidgetProvider;
import com.teldenex.urnik.adapters.CourseCheckAdapter;
import com.teldenex.urnik.menus.ExceptionsMenu;
import com.teldenex.urnik.util.Settings;
import com.teldenex.urnik.util.Utils;

import java.util.HashMap;

/*
    Activity where the user can select what obligations should be hidden on timetable.
 */
public class ExceptionsActivity extends CustomActivity {

    private ExtendedAppBar appBar;
    private CourseCheckAdapter adapter;
    private ListView listView;
    private FloatingActionButton fab;

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Access depends on a loaded user, because onCreate reads settings.user.schedule and
     * settings.user.courseExceptions.
     */
    @Override
    protected boolean isAccessGranted(){
        return Settings.getInstance().isUserLoaded();
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Settings settings = Settings.getInstance();
            HashMap<Integer, Boolean> exceptions = adapter.getExcludedCourses();
            // The stored map is replaced rather than merged, so any course absent from the
            // adapter's map loses its exception.
            settings.user.courseExceptions = exceptions;

            // Settings are persisted first, then the widgets are told to refresh so they reflect
            // the new exceptions.
            settings.saveSettings();
            WidgetProvider.notifyDataChanged();

            Utils.showToast("Nastavitve shranjene!");
            finish();
        }
    }

    private class OptionsClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            new ExceptionsMenu(ExceptionsActivity.this, v).show();
        }
    }

    /*
        Getter.
     */
    public CourseCheckAdapter getAdapter() {
        // Returns the adapter that holds the unsaved selection.
        return adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exceptions);

        Settings settings = Settings.getInstance();
        // The clone keeps edits out of the saved settings until Save is pressed; a shallow HashMap
        // copy is enough because Integer keys and Boolean values are immutable.
        HashMap<Integer,Boolean> exceptions = (HashMap<Integer, Boolean>) settings.user.courseExceptions.clone();

        appBar = findViewById(R.id.appBar);
        appBar.setTitleBig("Izjeme");
        appBar.setTitleSmall("Odkljukaj obveznosti, za katere nočeš, da se prikažejo na urniku");
        appBar.setBackButtonVisible(true);
        appBar.setOptionsButtonVisible(true);
        appBar.getBackBtn().setOnClickListener(new ExceptionsActivity.BackClickListener());
        appBar.getOptionsBtn().setOnClickListener(new OptionsClickListener());

        listView = findViewById(R.id.list);
        adapter = new CourseCheckAdapter(this, settings.user.schedule, exceptions);
        listView.setAdapter(adapter);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new SaveClickListener());
    }
}
