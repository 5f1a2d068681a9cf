/*
 * Configures the list item style of the home screen widget. A compact checkbox switches between
 * two item layouts, shows the chosen one as a preview, stores it in the loaded user's settings and
 * asks WidgetProvider to refresh. onCreate sets the checkbox to the stored style before attaching
 * its listener, then applies that style once. On Android M and later it also shows a link to the
 * system battery optimisation settings. The save button only returns the widget id and closes.
 */
package com.teldenex.urnik;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.teldenex.urnik.Layouts.CustomActivity;
import com.teldenex.urnik.Layouts.ExtendedAppBar;
import com.teldenex.urnik.Widget.WidgetProvider;
import com.teldenex.urnik.util.Settings;

public class WidgetConfigurationActivity extends CustomActivity {

    private LinearLayout previewLayout = null;
    private FloatingActionButton saveButton;
    CheckBox compactCheckBox = null;
    LinearLayout batteryLabel = null;

    private ExtendedAppBar appBar;

    /**
     * Style changes are saved on each toggle, so the save button only closes the screen. It returns
     * RESULT_OK with the widget id, so a home screen that opened it to place a widget keeps it.
     */
    private class FinishClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Falls back to INVALID_APPWIDGET_ID when the launching intent carries no widget id.
            int id = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
            finish();
        }
    }

    /**
     * Style 1 uses the compact item layout widget_listviewitem2 and any other value uses
     * widget_listviewitem1. The preview is replaced and the widget refreshed even with no user
     * loaded, but the style is stored only when a user is loaded.
     */
    private void applyWidgetStyle(int style) {
        Settings settings = Settings.getInstance();

        previewLayout.removeAllViews();
        View listItem;
        if (style == 1) {
            listItem = getLayoutInflater().inflate(R.layout.widget_listviewitem2, null);
        } else {
            listItem = getLayoutInflater().inflate(R.layout.widget_listviewitem1, null);
        }

        if (settings.isUserLoaded()) {
            settings.user.widgetStyle = style;
            settings.saveSettings();
        }

        previewLayout.addView(listItem);

        WidgetProvider.notifyDataChanged();

    }

    private void setupCompactListener() {
        compactCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked maps to style 1, unchecked to 0.
                applyWidgetStyle(isChecked ? 1 : 0);
            }
        });
    }

    private void setupBatteryButton() {
        batteryLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    // Opens the system list of battery optimisation exceptions by its action
                    // string; any exception from starting it, such as no screen handling this
                    // action, is caught and the tap does nothing.
                    intent.setAction("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS");
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Sets the checkbox to match the stored style and returns that style; with no user loaded it
     * leaves the checkbox as it is and returns 0.
     */
    private int loadWidgetStyle() {
        Settings settings = Settings.getInstance();
        if (settings.isUserLoaded()) {
            if (settings.user.widgetStyle == 1) {
                compactCheckBox.setChecked(true);
            } else {
                compactCheckBox.setChecked(false);
            }
            return settings.user.widgetStyle;
        }

        return 0;
    }

    private void setupAppBar() {
        // Hides the toolbar and pads the big title down instead.
        appBar.findViewById(R.id.toolbar).setVisibility(View.GONE);
        // set 30dp padding top
        int paddingDp = 30;
        float density = getResources().getDisplayMetrics().density;
        // Converts 30dp to pixels, rounding to the nearest: at density 2.75, 30 * 2.75 + 0.5 =
        // 83.0, giving 83 px.
        int paddingPixel = (int) (paddingDp * density + 0.5f);
        appBar.findViewById(R.id.titleBig).setPadding(0, paddingPixel, 0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_configuration);

        saveButton = findViewById(R.id.fabSave);
        saveButton.setOnClickListener(new FinishClickListener());

        compactCheckBox = findViewById(R.id.compactCheckBox);
        batteryLabel = findViewById(R.id.SystemBatterySettingsLabel);

        appBar = findViewById(R.id.appBar);
        appBar.setTitleBig("Nastavitve Widgeta");
        appBar.setTitleSmall("Prilagodi izgled elementov v seznamu");
        setupAppBar();

        previewLayout = findViewById(R.id.widgetPreviewLayoutHolder);

        // Called before setupCompactListener, so setting the checkbox here does not trigger
        // applyWidgetStyle; the call below applies and saves the style exactly once. Any stored
        // value other than 1 becomes 0, e.g. a stored 2 is rewritten as 0.
        int style = loadWidgetStyle();

        if (style == 1) {
            applyWidgetStyle(1);
        } else {
            applyWidgetStyle(0);
        }

        setupCompactListener();

        // The battery optimisation settings screen exists from API 23 (M) on, so older versions
        // hide the label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            batteryLabel.setVisibility(View.VISIBLE);
            setupBatteryButton();
        } else {
            batteryLabel.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
