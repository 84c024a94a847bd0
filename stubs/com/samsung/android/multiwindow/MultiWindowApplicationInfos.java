/*
 * Stand-in for the device maker's framework: which apps and activities support multi-window,
 * pen (scaled) windows and multiple instances, and the carrier (CSC) app lists: support packages,
 * support components, hidden, default and default pen apps. Activity answers come from the app's
 * own manifest meta-data through the PackageManager; the lists are loaded from Settings.Global
 * (comma-separated package names, or "package/class" components).
 */
package com.samsung.android.multiwindow;

import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiWindowApplicationInfos {
    static final String META_MULTIWINDOW_ENABLE = "com.samsung.android.sdk.multiwindow.enable";
    static final String META_MULTIWINDOW_SUPPORT = "com.sec.android.support.multiwindow";
    static final String META_PENWINDOW_ENABLE = "com.samsung.android.sdk.multiwindow.penwindow.enable";
    static final String META_MULTIINSTANCE_ENABLE = "com.samsung.android.sdk.multiwindow.multiinstance.enable";
    static final String META_ACTIVITY_STYLE = "com.sec.android.multiwindow.activity.STYLE";
    static final String STYLE_FULLSCREEN_ONLY = "fullscreenOnly";

    static final String LIST_SUPPORT_APPS = "multiwindow_support_app_list";
    static final String LIST_SUPPORT_COMPONENTS = "multiwindow_support_component_list";
    static final String LIST_HIDE_APPS = "multiwindow_hide_app_list";
    static final String LIST_DEFAULT_APPS = "multiwindow_default_app_list";
    static final String LIST_DEFAULT_PEN_APPS = "multiwindow_default_pen_app_list";

    /** One per process (per Application instance). */
    private static MultiWindowApplicationInfos sInstance;
    private static Object sInstanceOwner;

    private final Set<String> mSupportApps = new HashSet<>();
    private final List<ComponentName> mSupportComponents = new ArrayList<>();
    private final Set<String> mHideApps = new HashSet<>();
    private final Set<String> mDefaultApps = new HashSet<>();
    private final Set<String> mDefaultPenApps = new HashSet<>();

    private MultiWindowApplicationInfos() {
        loadCscAppList();
    }

    public static synchronized MultiWindowApplicationInfos getInstance() {
        Object app = ActivityThread.currentApplication();
        if (sInstance == null || app != sInstanceOwner) {
            sInstance = new MultiWindowApplicationInfos();
            sInstanceOwner = app;
        }
        return sInstance;
    }

    private static Context context() {
        return ActivityThread.currentApplication();
    }

    /** (Re)loads the carrier lists. */
    public synchronized void loadCscAppList() {
        Context context = context();
        load(context, LIST_SUPPORT_APPS, mSupportApps);
        load(context, LIST_HIDE_APPS, mHideApps);
        load(context, LIST_DEFAULT_APPS, mDefaultApps);
        load(context, LIST_DEFAULT_PEN_APPS, mDefaultPenApps);
        Set<String> components = new HashSet<>();
        load(context, LIST_SUPPORT_COMPONENTS, components);
        mSupportComponents.clear();
        for (String c : components) {
            ComponentName cn = ComponentName.unflattenFromString(c);
            if (cn != null) {
                mSupportComponents.add(cn);
            }
        }
    }

    private static void load(Context context, String key, Set<String> into) {
        into.clear();
        String value = context == null ? null : Settings.Global.getString(context.getContentResolver(), key);
        if (value != null) {
            for (String s : value.split(",")) {
                if (!s.trim().isEmpty()) {
                    into.add(s.trim());
                }
            }
        }
    }

    public synchronized boolean isDefaultAppList(String packageName) {
        return mDefaultApps.contains(packageName);
    }

    public synchronized boolean isDefaultPenAppList(String packageName) {
        return mDefaultPenApps.contains(packageName);
    }

    public synchronized boolean isHideAppList(String packageName) {
        return mHideApps.contains(packageName);
    }

    /** A package supports multi-window when a list names it or its application meta-data enables it. */
    public boolean isSupportApp(String packageName) {
        if (isSupportPackageList(packageName)) {
            return true;
        }
        synchronized (this) {
            if (mSupportApps.contains(packageName)) {
                return true;
            }
        }
        Bundle meta = applicationMetaData(packageName, null);
        return meta != null && (meta.getBoolean(META_MULTIWINDOW_ENABLE) || meta.getBoolean(META_MULTIWINDOW_SUPPORT));
    }

    /** The package is supported only for the components the component list names. */
    public synchronized boolean isSupportPackageList(String packageName) {
        for (ComponentName cn : mSupportComponents) {
            if (cn.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isSupportComponentList(String className) {
        for (ComponentName cn : mSupportComponents) {
            if (cn.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** An activity that declares the full-screen-only style can never be scaled into a pen window. */
    public boolean isMustNotSupportScaleApp(ActivityInfo info) {
        if (info == null) {
            return false;
        }
        Bundle meta = activityMetaData(info);
        String styles = meta == null ? null : meta.getString(META_ACTIVITY_STYLE);
        return styles != null && Arrays.asList(styles.split("\\|")).contains(STYLE_FULLSCREEN_ONLY);
    }

    /** Pen (scaled) windows: the activity's or its application's meta-data enables them. */
    public boolean isSupportScaleApp(ActivityInfo info) {
        return info != null && !isMustNotSupportScaleApp(info) && metaFlag(info, META_PENWINDOW_ENABLE);
    }

    /** Multiple instances: the activity's or its application's meta-data enables them. */
    public boolean isSupporMultiInstance(ActivityInfo info) {
        return info != null && metaFlag(info, META_MULTIINSTANCE_ENABLE);
    }

    private static boolean metaFlag(ActivityInfo info, String key) {
        Bundle meta = activityMetaData(info);
        if (meta != null && meta.getBoolean(key)) {
            return true;
        }
        meta = applicationMetaData(info.packageName, info.applicationInfo);
        return meta != null && meta.getBoolean(key);
    }

    private static Bundle activityMetaData(ActivityInfo info) {
        if (info.metaData != null) {
            return info.metaData;
        }
        Context context = context();
        if (context == null || info.packageName == null || info.name == null) {
            return null;
        }
        try {
            return context.getPackageManager().getActivityInfo(
                    new ComponentName(info.packageName, info.name), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static Bundle applicationMetaData(String packageName, ApplicationInfo known) {
        if (known != null && known.metaData != null) {
            return known.metaData;
        }
        Context context = context();
        if (context == null || packageName == null) {
            return null;
        }
        try {
            return context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
