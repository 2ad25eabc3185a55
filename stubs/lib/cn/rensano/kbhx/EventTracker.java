package cn.rensano.kbhx;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics SDK the app counts the user's steps with (e.g. "logininfo_submit_click").
 * Nothing is sent anywhere: each event is written to the log.
 */
public class EventTracker {
    public static void track(String event, Context context) {
        Log.i("EventTracker", event + " in " + context.getClass().getSimpleName());
    }
}
