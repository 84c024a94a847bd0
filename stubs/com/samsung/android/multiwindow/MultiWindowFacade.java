/*
 * Stand-in for the device maker's framework: the multi-window facade ("multiwindow_facade" system
 * service). It answers from the running tasks (ActivityManager) with the styles MultiWindowStyle
 * keeps for them, from the display size and the split rect MultiWindowManager keeps, and from what
 * it was told (removed tasks, tray open state, preview requests, pen hover icon). Its state is
 * process-wide (kept per Application instance), so every instance answers alike.
 */
package com.samsung.android.multiwindow;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.ActivityThread;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.sec.multiwindow.impl.MultiWindowManager;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiWindowFacade {
    /** getRunningTasks / getFrontActivityMultiWindowStyle flag: leave out minimized tasks. */
    public static final int FLAG_SKIP_MINIMIZED = 1;

    private static final int MAX_TASKS = 100;
    /** Instances of one app that may run at once (one on low-RAM devices). */
    private static final int MAX_MULTI_INSTANCE = 3;
    /** Pen (floating) windows that may be open at once. */
    private static final int MAX_PEN_WINDOWS = 5;
    /** Window layers: application windows start here, one step per task stack (bottom first). */
    private static final int APPLICATION_LAYER = 21000;
    private static final int STACK_LAYER_STEP = 5;

    /** What the facade was told; one per process (per Application instance). */
    private static final class State {
        final Set<Integer> removedTasks = new HashSet<>();
        boolean trayOpen;
        int previewFullAppZone;
        boolean splitPreviewShown;
        boolean splitPreviewRestore;
        int splitPreviewWidth;
        int hoveringSpenIconType;
        int hoveringSpenIconId = -1;
    }

    private static State sState;
    private static Object sStateOwner;

    private static synchronized State state() {
        Object app = ActivityThread.currentApplication();
        if (sState == null || app != sStateOwner) {
            sState = new State();
            sStateOwner = app;
        }
        return sState;
    }

    private final Context mContext;

    public MultiWindowFacade(Context context) {
        mContext = context;
    }

    private ActivityManager am() {
        return (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    // ---- tasks ----

    /** Running tasks, front first, without the removed ones; FLAG_SKIP_MINIMIZED leaves out minimized ones. */
    public List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum, int flags) {
        List<ActivityManager.RunningTaskInfo> result = new ArrayList<>();
        List<ActivityManager.RunningTaskInfo> tasks = runningTasks(am());
        for (ActivityManager.RunningTaskInfo t : tasks) {
            if (result.size() >= maxNum) {
                break;
            }
            if ((flags & FLAG_SKIP_MINIMIZED) != 0
                    && MultiWindowStyle.getMultiWindowStyle(t).isEnabled(MultiWindowStyle.OPTION_MINIMIZED)) {
                continue;
            }
            result.add(t);
        }
        return result;
    }

    private static List<ActivityManager.RunningTaskInfo> runningTasks(ActivityManager am) {
        List<ActivityManager.RunningTaskInfo> result = new ArrayList<>();
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(MAX_TASKS);
        if (tasks != null) {
            State state = state();
            synchronized (state) {
                for (ActivityManager.RunningTaskInfo t : tasks) {
                    if (!state.removedTasks.contains(MultiWindowStyle.taskKey(t))) {
                        result.add(t);
                    }
                }
            }
        }
        return result;
    }

    /** The style of the front task (flags as getRunningTasks), or null when no task runs. */
    public MultiWindowStyle getFrontActivityMultiWindowStyle(int flags) {
        List<ActivityManager.RunningTaskInfo> tasks = getRunningTasks(1, flags);
        return tasks.isEmpty() ? null : MultiWindowStyle.getMultiWindowStyle(tasks.get(0));
    }

    /** Split tasks in the zones in use: 1 two halves, 8 four quarters, 4 half A over quarters 4 and 8, 2 half B with quarters 1 and 2, else 0. */
    public int getArrangeState() {
        Set<Integer> zones = new HashSet<>();
        for (ActivityManager.RunningTaskInfo t : getRunningTasks(MAX_TASKS, FLAG_SKIP_MINIMIZED)) {
            MultiWindowStyle s = MultiWindowStyle.getMultiWindowStyle(t);
            if (s.getType() == MultiWindowStyle.TYPE_SPLIT && s.getZone() != 0) {
                zones.add(s.getZone());
            }
        }
        if (zones.contains(1) && zones.contains(2) && zones.contains(4) && zones.contains(8)) {
            return 8;
        } else if (zones.contains(3) && zones.contains(4) && zones.contains(8)) {
            return 4;
        } else if (zones.contains(12) && zones.contains(1) && zones.contains(2)) {
            return 2;
        } else if (zones.contains(3) && zones.contains(12)) {
            return 1;
        }
        return 0;
    }

    /** Swaps the zones of the front split tasks of zone1 and zone2. */
    public void exchangeTopTaskToZone(int zone1, int zone2) {
        ActivityManager.RunningTaskInfo t1 = null;
        ActivityManager.RunningTaskInfo t2 = null;
        for (ActivityManager.RunningTaskInfo t : getRunningTasks(MAX_TASKS, FLAG_SKIP_MINIMIZED)) {
            MultiWindowStyle s = MultiWindowStyle.getMultiWindowStyle(t);
            if (s.getType() != MultiWindowStyle.TYPE_SPLIT) {
                continue;
            }
            if (t1 == null && s.getZone() == zone1) {
                t1 = t;
            } else if (t2 == null && s.getZone() == zone2) {
                t2 = t;
            }
        }
        if (t1 != null) {
            MultiWindowStyle s = MultiWindowStyle.getMultiWindowStyle(t1);
            s.setZone(zone2);
            MultiWindowStyle.setMultiWindowStyle(t1, s);
        }
        if (t2 != null) {
            MultiWindowStyle s = MultiWindowStyle.getMultiWindowStyle(t2);
            s.setZone(zone1);
            MultiWindowStyle.setMultiWindowStyle(t2, s);
        }
    }

    /** Records the task's new style and brings it to the front (a floating style in its bounds). */
    public void moveOnlySpecificTaskToFront(int taskId, Bundle options, int flags, MultiWindowStyle style) {
        ActivityManager.RunningTaskInfo key = new ActivityManager.RunningTaskInfo();
        key.id = taskId;
        key.taskId = taskId;
        if (style != null) {
            MultiWindowStyle.setMultiWindowStyle(key, style);
        }
        Bundle merged = options == null ? new Bundle() : new Bundle(options);
        Rect bounds = style == null ? null : style.getBounds();
        if (style != null && style.isCascade() && bounds != null && !bounds.isEmpty()) {
            merged.putAll(ActivityOptions.makeBasic().setLaunchBounds(bounds).toBundle());
        }
        am().moveTaskToFront(taskId, flags, merged);
    }

    public int getAvailableMultiInstanceCnt() {
        ActivityManager am = am();
        return am != null && am.isLowRamDevice() ? 1 : MAX_MULTI_INSTANCE;
    }

    /** Whether one more pen window may be opened. */
    public boolean isEnableMakePenWindow() {
        ActivityManager am = am();
        if (am == null || am.isLowRamDevice()) {
            return false;
        }
        int penWindows = 0;
        for (ActivityManager.RunningTaskInfo t : getRunningTasks(MAX_TASKS, FLAG_SKIP_MINIMIZED)) {
            if (MultiWindowStyle.getMultiWindowStyle(t).getType() == MultiWindowStyle.TYPE_CASCADE) {
                penWindows++;
            }
        }
        return penWindows < MAX_PEN_WINDOWS;
    }

    /** Whether that running task can become a pen window: its app supports scaling and one more fits. */
    public boolean isEnableMakePenWindow(int taskId) {
        for (ActivityManager.RunningTaskInfo t : getRunningTasks(MAX_TASKS, 0)) {
            if (MultiWindowStyle.taskKey(t) != taskId) {
                continue;
            }
            if (MultiWindowStyle.getMultiWindowStyle(t).getType() == MultiWindowStyle.TYPE_CASCADE) {
                return true;
            }
            android.content.pm.ActivityInfo info = t.topActivityInfo;
            if (info == null && t.topActivity != null) {
                try {
                    info = mContext.getPackageManager().getActivityInfo(t.topActivity, 0);
                } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                    info = null;
                }
            }
            return info != null && MultiWindowApplicationInfos.getInstance().isSupportScaleApp(info)
                    && isEnableMakePenWindow();
        }
        return false;
    }

    /** The layer just above the application task stacks (task i, bottom first, is at 21000 + 5 i). */
    public int getFocusedStackLayer() {
        return APPLICATION_LAYER + STACK_LAYER_STEP * runningTasks(am()).size();
    }

    // ---- zones, center bar, preview ----

    public Point getCenterBarPoint() {
        return getCenterBarPoint(Display.DEFAULT_DISPLAY);
    }

    /** The centre of the split rect on the default display, else the centre of that display. */
    public Point getCenterBarPoint(int displayId) {
        Rect split = displayId == Display.DEFAULT_DISPLAY ? MultiWindowManager.getSplitRect() : null;
        if (split != null) {
            return new Point(split.centerX(), split.centerY());
        }
        Point size = displaySize(displayId);
        return new Point(size.x / 2, size.y / 2);
    }

    private Point displaySize(int displayId) {
        Point size = new Point();
        Display display = null;
        DisplayManager dm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        if (dm != null) {
            display = dm.getDisplay(displayId);
        }
        if (display == null) {
            display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        }
        display.getSize(size);
        return size;
    }

    /**
     * The screen bounds of a zone: the union of its quarters (1 top-left, 8 bottom-right; 2 is
     * top-right in portrait and bottom-left in landscape, 4 the other), split at the center bar
     * point. Zone 0 is the whole screen.
     */
    public Rect getZoneBounds(int zone) {
        Point size = displaySize(Display.DEFAULT_DISPLAY);
        Point p = getCenterBarPoint();
        if ((zone & 0xF) == 0) {
            return new Rect(0, 0, size.x, size.y);
        }
        boolean landscape = size.x > size.y;
        Rect q1 = new Rect(0, 0, p.x, p.y);
        Rect q8 = new Rect(p.x, p.y, size.x, size.y);
        Rect topRight = new Rect(p.x, 0, size.x, p.y);
        Rect bottomLeft = new Rect(0, p.y, p.x, size.y);
        Rect q2 = landscape ? bottomLeft : topRight;
        Rect q4 = landscape ? topRight : bottomLeft;
        Rect bounds = new Rect();
        if ((zone & 1) != 0) bounds.union(q1);
        if ((zone & 2) != 0) bounds.union(q2);
        if ((zone & 4) != 0) bounds.union(q4);
        if ((zone & 8) != 0) bounds.union(q8);
        return bounds;
    }

    /**
     * The zone's bounds in the scaled preview of the screen: the screen shrunk so that appListSize
     * stays free on the left and right, centred vertically.
     */
    public Rect getPreviewRect(int zone, int appListSize) {
        Point size = displaySize(Display.DEFAULT_DISPLAY);
        float scale = size.x > 0 ? (size.x - 2f * appListSize) / size.x : 1f;
        float top = size.y * (1f - scale) / 2f;
        Rect z = getZoneBounds(zone);
        return new Rect(Math.round(appListSize + z.left * scale), Math.round(top + z.top * scale),
                Math.round(appListSize + z.right * scale), Math.round(top + z.bottom * scale));
    }

    /** Keeps the zone the full-screen app previews in. */
    public void setPreviewFullAppZone(int zone) {
        State state = state();
        synchronized (state) {
            state.previewFullAppZone = zone;
        }
    }

    /** Keeps the split preview request (shown, restoring, split width). */
    public void requestSplitPreview(boolean show, boolean restore, int splitWidth) {
        State state = state();
        synchronized (state) {
            state.splitPreviewShown = show;
            state.splitPreviewRestore = restore;
            state.splitPreviewWidth = show ? splitWidth : 0;
        }
    }

    public void setMultiWindowTrayOpenState(boolean open) {
        State state = state();
        synchronized (state) {
            state.trayOpen = open;
        }
    }

    /** SYSTEM_UI_FLAG_FULLSCREEN / HIDE_NAVIGATION for the system bars the display has but hides now. */
    public int getGlobalSystemUiVisibility() {
        try {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            WindowInsets insets = wm.getCurrentWindowMetrics().getWindowInsets();
            int visibility = View.SYSTEM_UI_FLAG_VISIBLE;
            if (isHidden(insets, WindowInsets.Type.statusBars())) {
                visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (isHidden(insets, WindowInsets.Type.navigationBars())) {
                visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            return visibility;
        } catch (RuntimeException e) {
            return View.SYSTEM_UI_FLAG_VISIBLE; // no window metrics for this context: bars shown
        }
    }

    /** A bar the display has (it takes room when shown) that is not shown now. */
    private static boolean isHidden(WindowInsets insets, int type) {
        return !insets.getInsetsIgnoringVisibility(type).equals(android.graphics.Insets.NONE)
                && !insets.isVisible(type);
    }

    // ---- mends for members the maker added to ActivityManager and PointerIcon ----

    /** Mend for ActivityManager.getTaskTopThumbnail: the running task's thumbnail (null if none or removed). */
    public static Bitmap getTaskTopThumbnail(ActivityManager am, int taskId) {
        for (ActivityManager.RunningTaskInfo t : runningTasks(am)) {
            if (MultiWindowStyle.taskKey(t) == taskId) {
                return t.thumbnail;
            }
        }
        return null;
    }

    /** Mend for ActivityManager.removeTask: the task is recorded as removed and its style forgotten. */
    public static void removeTask(ActivityManager am, int taskId, int flags) {
        State state = state();
        synchronized (state) {
            state.removedTasks.add(taskId);
        }
        ActivityManager.RunningTaskInfo key = new ActivityManager.RunningTaskInfo();
        key.id = taskId;
        key.taskId = taskId;
        MultiWindowStyle.setMultiWindowStyle(key, null);
    }

    /** Mend for PointerIcon.setHoveringSpenIcon: keeps the current pen hover icon (type, resource id). */
    public static void setHoveringSpenIcon(int type, int id) throws RemoteException {
        State state = state();
        synchronized (state) {
            state.hoveringSpenIconType = type;
            state.hoveringSpenIconId = id;
        }
    }
}
