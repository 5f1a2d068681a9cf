/*
 * Minimal screen that only inflates the activity_test layout on creation, with no other behaviour.
 */
package com.teldenex.urnik;

import android.os.Bundle;

import com.teldenex.urnik.Layouts.CustomActivity;

public class TestActivity extends CustomActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
