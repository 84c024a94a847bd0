/*
 * Stand-in for the device maker's framework: the theme manager. The code only creates one for its
 * context; it keeps that context.
 */
package com.samsung.android.theme;

import android.content.Context;

public class SThemeManager {
    private final Context mContext;

    public SThemeManager(Context context) {
        mContext = context;
    }
}
