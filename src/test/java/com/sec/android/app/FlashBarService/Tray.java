package com.sec.android.app.FlashBarService;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.samsung.android.multiwindow.MultiWindowStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** What the host does for the tray's tests: installs apps, starts the service, finds its windows and views. */
final class Tray {
    static final String OPEN = "com.sec.android.multiwindow.open.traybar";
    static final String CLOSE = "com.sec.android.multiwindow.close.traybar";
    static final String ENABLE = "com.samsung.android.sdk.multiwindow.enable";
    static final String DEFAULT = "com.samsung.android.sdk.multiwindow.adddefaultlist";

    private Tray() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The host is the maker's own device, the only one on which SmartClipEffectEngine draws the icons' shadows. */
    static void makersDevice() {
        ShadowBuild.setManufacturer("samsung");
    }

    /**
     * Installs a launcher activity whose application meta-data sets each given flag, e.g.
     * "com.samsung.android.sdk.multiwindow.enable" or "...penwindow.enable".
     */
    static ComponentName installApp(String pkg, String label, String... flags) {
        makersDevice();
        Bundle meta = new Bundle();
        for (String flag : flags) {
            meta.putBoolean(flag, true);
        }
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.metaData = meta;
        appInfo.nonLocalizedLabel = label;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.taskAffinity = pkg;
        activity.applicationInfo = appInfo;
        activity.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = appInfo;
        info.activities = new ActivityInfo[] {activity};
        shadowOf(app().getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = activity;
        resolve.nonLocalizedLabel = label;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(launcher, resolve);
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(launcher).setPackage(pkg), resolve);
        return new ComponentName(pkg, activity.name);
    }

    /** Installs two multi-window apps on the tray's default list, the second also a pen-window app. */
    static void installApps() {
        installApp("com.example.notes", "Notes", ENABLE, DEFAULT);
        installApp("com.example.maps", "Maps", ENABLE, DEFAULT, "com.samsung.android.sdk.multiwindow.penwindow.enable");
    }

    /** Running tasks, one per zone, each with the split style of its zone, as the system reports them. */
    static List<ActivityManager.RunningTaskInfo> split(int... zones) {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        for (int i = 0; i < zones.length; i++) {
            ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
            t.id = t.taskId = i + 1;
            MultiWindowStyle s = new MultiWindowStyle(MultiWindowStyle.TYPE_SPLIT);
            s.setZone(zones[i]);
            MultiWindowStyle.setMultiWindowStyle(t, s);
            tasks.add(t);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
        return tasks;
    }

    static ServiceController<MultiWindowTrayService> start(String action) {
        ServiceController<MultiWindowTrayService> controller = Robolectric.buildService(
                MultiWindowTrayService.class, new Intent(action)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static void command(ServiceController<MultiWindowTrayService> controller, Intent intent) {
        controller.withIntent(intent).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
    }

    /** The host's frames: each shown window is drawn at the current time, so drawers and animations move on. */
    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            for (View v : windows()) {
                if (v.getWidth() > 0 && v.getHeight() > 0) {
                    ReflectionHelpers.setField(ReflectionHelpers.getField(v, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                    v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            }
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    static List<View> windows() {
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(
                app().getSystemService(Context.WINDOW_SERVICE))).getViews());
    }

    /** The shown window whose title starts with the given text, or null. */
    static View window(String title) {
        for (View v : windows()) {
            if (String.valueOf(((WindowManager.LayoutParams) v.getLayoutParams()).getTitle()).startsWith(title)) {
                return v;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, String idName) {
        int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
        return root == null ? null : (T) root.findViewById(id);
    }

    /** Every view of the shown windows whose id has this name. */
    static List<View> findAll(String idName) {
        List<View> found = new ArrayList<>();
        for (View w : windows()) {
            found.addAll(findAll(w, idName));
        }
        return found;
    }

    /** Every view under root whose id has this name. */
    static List<View> findAll(View root, String idName) {
        List<View> found = new ArrayList<>();
        collect(root, app().getResources().getIdentifier(idName, "id", app().getPackageName()), found);
        return found;
    }

    /** A system setting of the current user, -1 when unset. */
    static int setting(String name) {
        return Settings.System.getIntForUser(app().getContentResolver(), name, -1, UserHandle.USER_CURRENT);
    }

    private static void collect(View v, int id, List<View> found) {
        if (v.getId() == id) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, found);
            }
        }
    }
}
