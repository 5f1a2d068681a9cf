/*
 * Simulates a first start with no saved profile and the server reported down. MainActivity must
 * open SettingsActivity, and finishing settings without a profile must send an EXIT intent back to
 * MainActivity, which then finishes itself.
 */
package com.teldenex.urnik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: first start with no saved profile. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Test
    public void firstStartOpensSettingsAndLeavingWithoutProfileExits() {
        // Set before MainActivity is built, so that its startup sees the server as down.
        TestSupport.serverDown();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        settings.finish();

        // The EXIT extra is the same one that Utils.exitApp sets together with CLEAR_TOP.
        Intent exit = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("EXIT", false));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, exit).setup().get();
        assertTrue(again.isFinishing());
    }
}
