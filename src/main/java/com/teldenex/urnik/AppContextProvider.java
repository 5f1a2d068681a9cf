/*
 * Keeps the application context in a static field set in onCreate, so code without a Context can
 * get it; it is null before that.
 */
package com.teldenex.urnik;

import android.app.Application;
import android.content.Context;

public class AppContextProvider extends Application {

    private static Context context;

    public static Context getContext(){
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

}
