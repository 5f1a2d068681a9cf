/*
 * Runs one piece of work on Android's AsyncTask machinery: before() on the UI thread, task() on a
 * background thread, then after() back on the UI thread. Each step is skipped once kill() has set
 * the flag. Subclasses override the three empty hooks and reach the server through the shared
 * RemoteDatabase held in DB.
 */
package com.teldenex.urnik.Factory.Database;

import android.os.AsyncTask;

public class NetworkTask extends AsyncTask<Boolean, Integer, Void> {

    protected boolean kill = false;
    public RemoteDatabase DB;

    public NetworkTask() {
        DB = RemoteDatabase.getInstance();
    }

    public void before() {

    }

    public void task() {

    }

    public void after() {

    }

    public void kill() {
        kill = true;
    }

    public void execute() {

        // AsyncTask may only be executed once and throws if started again, so any status other
        // than PENDING is silently ignored.
        if (this.getStatus() != Status.PENDING) return;

        this.execute(true);

    }

    @Override
    protected void onPreExecute() {
        if (this.kill) return;
        before();
    }

    @Override
    protected Void doInBackground(Boolean... params) {
        if (this.kill) return null;
        task();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (this.kill) return;
        after();
    }
}
