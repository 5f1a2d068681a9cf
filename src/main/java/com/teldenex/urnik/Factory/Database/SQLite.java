/*
 * Single shared SQLiteOpenHelper for the app's local database file. The first getInstance call
 * fixes the Context. The schema comes from a raw SQL resource, run on first creation and run again
 * whenever an existing database has a version below the current one.
 */
package com.teldenex.urnik.Factory.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teldenex.urnik.AppContextProvider;
import com.teldenex.urnik.R;
import com.teldenex.urnik.util.DebugLog;
import com.teldenex.urnik.util.Utils;

public class SQLite extends SQLiteOpenHelper {

    private static SQLite _instance = null;

    private static final String _dbName = "liteDatabase.db";
    /**
     * Raising this number makes onUpgrade run on devices that hold a database created with a lower
     * version.
     */
    private static final int _version = 3;

    private SQLite(Context context) {
        super(context, _dbName, null, _version);
    }

    public static synchronized SQLite getInstance() {
        return getInstance(AppContextProvider.getContext());
    }

    /**
     * The context from the first call is kept for the life of the process, and later calls ignore
     * c.
     */
    public static synchronized SQLite getInstance(Context c) {
        if (_instance == null) {
            _instance = new SQLite(c);
        }
        return _instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        new DebugLog().logDebug("SQLite create.");

        String createTables = Utils.readRawResource(R.raw.sql_lite_create);

        db.execSQL(createTables);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        new DebugLog().logDebug("SQLite upgrade.");

        // An upgrade only reruns the create script, so existing tables and rows are kept unless
        // that script itself drops or alters them.
        onCreate(db);

    }
}
