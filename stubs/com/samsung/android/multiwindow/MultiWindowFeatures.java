/*
 * Stand-in for the device maker's framework: multi-window feature queries, answered from the
 * device's system features.
 */
package com.samsung.android.multiwindow;

import android.content.Context;

public class MultiWindowFeatures {
    static final String FEATURE_OPEN_THEME = "com.sec.feature.multiwindow.opentheme";

    /** Whether the multi-window UI follows the installed (open) theme's colours. */
    public static boolean isSupportOpenTheme(Context context) {
        return context.getPackageManager().hasSystemFeature(FEATURE_OPEN_THEME);
    }
}
