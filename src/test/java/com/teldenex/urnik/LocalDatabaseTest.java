/*
 * Checks that the SQLite helper builds its schema on the first open and, once the stored version
 * is lowered, runs its upgrade on the next open without losing rows. Each open first closes the
 * helper's static singleton and clears it through reflection, so getInstance builds a new helper.
 * forget also runs after every test, so no later test sees a connection left open here.
 */
package com.teldenex.urnik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.teldenex.urnik.Factory.Database.SQLite;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job 16: the local database. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    /** SQLite keeps the helper of the first context it saw; each open here starts from none. */
    private SQLiteDatabase open() throws Exception {
        // Without clearing first, getWritableDatabase would hand back the connection already open
        // and skip the create and upgrade path.
        forget();
        return SQLite.getInstance().getWritableDatabase();
    }

    @After
    public void forget() throws Exception {
        Field instance = SQLite.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        // The helper is closed before the field is nulled so its open database is released rather
        // than dropped.
        if (instance.get(null) != null) ((SQLite) instance.get(null)).close();
        instance.set(null, null);
    }

    @Test
    public void databaseIsCreatedFromScriptAndUpgradeRunsItAgain() throws Exception {
        SQLiteDatabase db = open();
        db.execSQL("INSERT INTO cache (key, value) VALUES ('k', 'v')");
        // An install from an older version: the next open upgrades it.
        db.setVersion(2);
        // Only log lines written by the second open are kept for the check below.
        ShadowLog.clear();

        db = open();
        // Version 3 after a stored 2 shows the helper moved the database up to its current
        // version.
        assertEquals(3, db.getVersion());
        // One row means the upgrade kept the row inserted before the version was lowered.
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "cache"));
        assertTrue(ShadowLog.getLogsForTag("Urnik").stream()
                .anyMatch(l -> l.type == Log.DEBUG && l.msg.equals("SQLite upgrade.")));
    }
}
