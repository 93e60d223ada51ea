/*
 * A timer task that, on each tick, starts a new RetrieveTimesTask for the stored URL; that task
 * hands the fetched times to the given MainActivity.
 */
package edu.valdezo.ssec.goes;

import android.util.Log;

import java.util.TimerTask;

public class CheckForNewImages extends TimerTask {

    private static final String TAG = "GOES.CFNI";

    private String urlStr = null;
    private MainActivity ma = null;

    public CheckForNewImages(MainActivity ma, String urlStr) {
        this.ma = ma;
        this.urlStr = urlStr;
    }

    @Override
    public void run() {
        if (MainActivity.DEBUG) Log.d(TAG, "TimerTask is running!");
        new RetrieveTimesTask(ma).execute(urlStr);
    }
}
