/*
 * Stand-in for the device maker's framework class android.util.secutil.Slog (its secure system
 * log), which no served package holds. It writes to the ordinary log.
 */
package android.util.secutil;

import android.util.Log;

public final class Slog {
    private Slog() {
    }

    public static int secV(String tag, String msg) {
        return Log.v(tag, msg);
    }
}
