/*
 * Base activity that lets subclasses gate access through isAccessGranted(). The check runs in both
 * onCreate variants and on every onResume; a denied check logs an error and finishes the activity.
 * It also holds a TabController, set through setPresenter, which initializes the controller
 * straight away.
 */
package com.teldenex.urnik.Layouts;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.teldenex.urnik.util.DebugLog;

public class CustomActivity extends AppCompatActivity {

    protected TabController presenter;

    public void setPresenter(TabController tabController) {

        presenter = tabController;
        // init() runs on every setPresenter call, so passing the same controller twice initializes
        // it twice.
        presenter.init();

    }

    /**
     * Subclasses override this to refuse access; the base class allows every screen.
     */
    protected boolean isAccessGranted() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Check view access premissions
        if (!isAccessGranted()) {
            new DebugLog().logError("Access denied!");
            // finish() does not return early from anything, so a subclass's onCreate code after
            // super still runs before the activity closes.
            finish();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {

        super.onCreate(savedInstanceState, persistentState);

        // Check view access premissions
        if (!isAccessGranted()) {
            new DebugLog().logError("Access denied!");
            finish();
        }

    }

    @Override
    protected void onResume() {

        // Repeating the check on resume ends the activity if access is refused after it was
        // created.
        super.onResume();

        // Check view access premissions
        if (!isAccessGranted()) {
            new DebugLog().logError("Access denied!");
            finish();
        }

    }

}
