/*
 * Stand-in for the device maker's framework: the multi-window manager ("multiwindow" system service).
 * It keeps the split-bar rectangle per orientation, answers the multi-window feature level from the
 * device's system features, and moves the top task to an external (presentation) display.
 */
package android.sec.multiwindow.impl;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.samsung.android.multiwindow.MultiWindowFacade;
import com.samsung.android.multiwindow.MultiWindowStyle;

import java.util.List;

public class MultiWindowManager {
    private static final String FEATURE_MULTIWINDOW = "com.sec.feature.multiwindow";

    /**
     * Split rects by orientation (index = Configuration.ORIENTATION_*); the last one set is current.
     * Process-wide (kept per Application instance).
     */
    private static final Rect[] sSplitRects = new Rect[3];
    private static int sSplitOrientation;
    private static Object sSplitOwner;

    private final Context mContext;
    private boolean mMultiDisplayConnected;
    private boolean mMultiDisplayFailed;

    public MultiWindowManager(Context context) {
        mContext = context;
    }

    /** 0 when the device has no multi-window feature, else the feature's version (at least 1). */
    public static int getFeatureLevel(Context context) {
        PackageManager pm = context.getPackageManager();
        FeatureInfo[] features = pm.getSystemAvailableFeatures();
        if (features != null) {
            for (FeatureInfo fi : features) {
                if (fi != null && FEATURE_MULTIWINDOW.equals(fi.name)) {
                    return Math.max(fi.version, 1);
                }
            }
        }
        return pm.hasSystemFeature(FEATURE_MULTIWINDOW) ? 1 : 0;
    }

    /** The split rect last set (a copy), or null when none is kept. */
    public static synchronized Rect getSplitRect() {
        checkSplitOwner();
        Rect r = sSplitRects[sSplitOrientation];
        return r == null ? null : new Rect(r);
    }

    /** Keeps rect for that orientation; a null rect clears it, and orientation 0 with null clears all. */
    public static synchronized void setSplitRect(int orientation, Rect rect) {
        if (orientation < 0 || orientation >= sSplitRects.length) {
            return;
        }
        checkSplitOwner();
        if (rect == null && orientation == 0) {
            for (int i = 0; i < sSplitRects.length; i++) {
                sSplitRects[i] = null;
            }
        } else {
            sSplitRects[orientation] = rect == null ? null : new Rect(rect);
        }
        sSplitOrientation = orientation;
    }

    private static void checkSplitOwner() {
        Object app = ActivityThread.currentApplication();
        if (app != sSplitOwner) {
            sSplitOwner = app;
            for (int i = 0; i < sSplitRects.length; i++) {
                sSplitRects[i] = null;
            }
            sSplitOrientation = 0;
        }
    }

    /**
     * Mend for ActivityManager.resizeArrangedWindow(orientation, mode, rect): the arranged windows are
     * resized to the split at rect, which is kept as the split rect of that orientation and returned
     * as the layout applied (null when no rect was given). Mode 2 swaps the windows of the two halves
     * and mode 3 makes the front split window full screen; both return null.
     */
    public static Rect resizeArrangedWindow(ActivityManager am, int orientation, int mode, Rect rect) {
        MultiWindowFacade facade = mode == 2 || mode == 3
                ? new MultiWindowFacade(ActivityThread.currentApplication()) : null;
        if (mode == 2) {
            facade.exchangeTopTaskToZone(3, 12);
            return null;
        } else if (mode == 3) {
            for (ActivityManager.RunningTaskInfo t : facade.getRunningTasks(Integer.MAX_VALUE, MultiWindowFacade.FLAG_SKIP_MINIMIZED)) {
                MultiWindowStyle style = MultiWindowStyle.getMultiWindowStyle(t);
                if (style.getType() == MultiWindowStyle.TYPE_SPLIT) {
                    style.setType(MultiWindowStyle.TYPE_NORMAL);
                    style.setZone(0);
                    MultiWindowStyle.setMultiWindowStyle(t, style);
                    break;
                }
            }
            return null;
        }
        if (rect == null) {
            return null;
        }
        setSplitRect(orientation, rect);
        return new Rect(rect);
    }

    /** The id of the first external (presentation) display, or 0 when none is connected. */
    public int getMultiDisplayTarget() {
        DisplayManager dm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        if (dm != null) {
            for (Display d : dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)) {
                if (d.getDisplayId() != Display.DEFAULT_DISPLAY) {
                    return d.getDisplayId();
                }
            }
        }
        return 0;
    }

    /** Starts the top task again on the external display; multitask lets it run there as another task. */
    public void launchExternalDisplay(boolean multitask) {
        int target = getMultiDisplayTarget();
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (target <= 0 || am == null) {
            return;
        }
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).baseIntent == null) {
            return;
        }
        Intent intent = new Intent(tasks.get(0).baseIntent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (multitask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        ActivityOptions options = ActivityOptions.makeBasic();
        options.setLaunchDisplayId(target);
        mContext.startActivity(intent, options.toBundle());
    }

    /** Records the multi-display state reported by the caller (connected, failed). */
    public synchronized void notifyMultiDisplayState(boolean connected, boolean failed) {
        mMultiDisplayConnected = connected;
        mMultiDisplayFailed = failed;
    }
}
