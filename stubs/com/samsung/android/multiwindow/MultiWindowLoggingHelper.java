/*
 * Stand-in for the device maker's framework: multi-window usage logging. Each entry is written to
 * the log and kept (the most recent ones) in the order given.
 */
package com.samsung.android.multiwindow;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MultiWindowLoggingHelper {
    private static final String TAG = "MultiWindowLogging";
    private static final int MAX_KEPT = 100;
    private static final List<String> sEntries = new ArrayList<>();

    /** Records a usage event: feature is the event code (e.g. "SPLW"), extra its detail. */
    public static void insertLog(Context context, String feature, String extra) {
        String entry = feature + ":" + extra;
        synchronized (sEntries) {
            if (sEntries.size() >= MAX_KEPT) {
                sEntries.remove(0);
            }
            sEntries.add(entry);
        }
        Log.d(TAG, entry);
    }
}
