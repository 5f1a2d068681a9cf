/*
 * Turns a view into a hidden trigger: install attaches a listener that counts clicks and, on every
 * fifth one, spins the view a full turn over 600 ms and shows a toast.
 */
package com.teldenex.urnik.util;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

/**
 * A hidden reaction: tapping the logo several times in a row spins it and shows a toast.
 */
public class EasterEgg {
    private static final int TAPS_NEEDED = 5;

    public static void install(Activity activity, View logo) {
        logo.setOnClickListener(new LogoClickListener(activity));
    }

    private static class LogoClickListener implements View.OnClickListener {
        private Activity activity;
        /**
         * Counts clicks since the last trigger, with no time limit between them.
         */
        private int taps = 0;

        public LogoClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            taps++;
            if (taps < TAPS_NEEDED) return;

            taps = 0;
            view.animate().rotationBy(360).setDuration(600);
            Toast.makeText(activity, "Našel si skrivnost!", Toast.LENGTH_SHORT).show();
        }
    }
}
