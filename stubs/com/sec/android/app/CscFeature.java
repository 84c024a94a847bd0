/*
 * Stand-in for the device maker's framework: carrier (CSC) feature flags and carrier app icons.
 * A feature is enabled when Settings.Global or Settings.System holds that key as "true" or a
 * non-zero number. This device carries no carrier app icons.
 */
package com.sec.android.app;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

public class CscFeature {
    /** One per process (per Application instance). */
    private static CscFeature sInstance;
    private static Object sInstanceOwner;

    private CscFeature() {
    }

    public static synchronized CscFeature getInstance() {
        Object app = ActivityThread.currentApplication();
        if (sInstance == null || app != sInstanceOwner) {
            sInstance = new CscFeature();
            sInstanceOwner = app;
        }
        return sInstance;
    }

    public boolean getEnableStatus(String key) {
        Context context = ActivityThread.currentApplication();
        if (context == null) {
            return false;
        }
        ContentResolver cr = context.getContentResolver();
        String value = Settings.Global.getString(cr, key);
        if (value == null) {
            value = Settings.System.getString(cr, key);
        }
        if (value == null) {
            return false;
        }
        value = value.trim();
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        try {
            return Integer.parseInt(value) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Mend for PackageManager.getCSCPackageItemIcon: this device carries no carrier icons. */
    public Drawable getCSCPackageItemIcon(PackageManager pm, String name) {
        return null;
    }
}
