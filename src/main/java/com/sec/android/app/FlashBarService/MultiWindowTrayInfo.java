/*
 * Builds and saves the ordered lists of launchable apps for a multi-window tray. There is a main
 * list, a second list named popup or smart, a hidden ("del") list for each, and multi-app
 * templates. generateFlashBarList asks the package manager for launcher activities and sorts each
 * one into a list using its metadata and the MultiWindowApplicationInfos support lists.
 * loadFlashBarList and loadPopupList then put the items in the order saved in MultiUserPreferences
 * files, and rewrite a file whenever it disagrees with what was found. Package broadcasts reach
 * pkgManagerList, which adds, removes or refreshes items; edit calls move items between visible
 * and hidden lists, and the save methods renumber orders from 1. The view and intent builders read
 * these lists by index, so generateFlashBarList must run first.
 */
package com.sec.android.app.FlashBarService;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.multiwindow.MultiWindowApplicationInfos;
import com.samsung.android.multiwindow.MultiWindowStyle;
import com.samsung.android.theme.SThemeManager;
import com.samsung.samm.spenscrap.ClipImageLibrary;
import com.sec.android.app.CscFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * All state lives in plain ArrayLists with no synchronization, and every method reads and changes
 * them directly. Each index a caller passes refers to the current contents of the list that method
 * selects.
 */
public class MultiWindowTrayInfo {

    /**
     * Always true, so every logging branch below runs.
     */
    private final boolean DEBUG = true;
    private Context mContext;
    private MultiWindowApplicationInfos mApplicationInfos = null;
    /**
     * Visible main-tray items in display order. An item at position i is saved with order i + 1,
     * and templates are stored here beside single apps.
     */
    private List<LaunchItem> mFlashBarAppList = new ArrayList<>();
    /**
     * Visible items of the second list. They come from launcher activities that
     * MultiWindowApplicationInfos reports as scale-supporting and from activities in the
     * pen-window launcher category.
     */
    private List<LaunchItem> mPopupAppList = new ArrayList<>();
    /**
     * Main-tray items that exist on the device but are hidden. When saved, single apps here get no
     * order key at all, and templates get position 0.
     */
    private List<LaunchItem> mFlashBarDelList = new ArrayList<>();
    /**
     * Hidden items of the second list. savePopupList writes no key for them, so on the next load
     * they come back as hidden.
     */
    private List<LaunchItem> mPopupDelList = new ArrayList<>();
    /**
     * Hidden main-tray items whose package was removed. If the package is installed again,
     * addInstalledPackage puts the item back in the hidden list instead of showing it.
     */
    private List<LaunchItem> mRemovedFromDelList = new ArrayList<>();
    private List<LaunchItem> mRunningAppList = new ArrayList<>();
    /**
     * Items that reached the main list only through the second list while mConfigUseBezelUI is
     * set. isPenWindowOnly matches against them by title.
     */
    private List<LaunchItem> mPenWindowOnlyList = new ArrayList<>();
    /**
     * Names of the two preference files that MultiUserPreferences opens for the main list and the
     * second list.
     */
    private String mFlashBarListFileName = "flash_bar_list";
    private String mPopupListFileName = "popup_list";
    /**
     * Position guard used by getAppTitle, removeTemplate and isTemplate: any position greater than
     * -1 counts as valid.
     */
    private final short ESTIMATE_INVALID_VALUE = -1;
    private SThemeManager mThemeMgr;
    /**
     * Set to true only by saveFlashBarList. While it is absent, generateFlashBarList writes
     * default orders before loading.
     */
    private final String PREF_KEY_FILE_SAVE = "KEY_FILE_SAVE";
    /**
     * Number of visible main items at the last save. loadFlashBarList compares it with what it
     * finds to detect a stale file.
     */
    private final String PREF_KEY_NUM_APP = "KEY_NUM_APP";
    private final String PREF_KEY_FILE_SAVE_POPUP = "KEY_FILE_SAVE_POPUP";
    private final String PREF_KEY_NUM_APP_POPUP = "KEY_NUM_APP_POPUP";
    /**
     * Number of template records written by the last save. Records are keyed prefixTemplate_ + 0
     * through count - 1.
     */
    private final String PREF_KEY_NUM_TEMPLATE = "KEY_NUM_TEMPLATE";
    /**
     * Base text for generated template titles. getAvailableTemplateText replaces it with a
     * resource string each time it runs, and getAppTitle returns it for invalid positions.
     */
    private String prefixTemplate = "Paired window ";
    /**
     * Key prefix for template records, followed by a zero-based counter, e.g. "Pairedwindow_no0",
     * "Pairedwindow_no1".
     */
    private final String prefixTemplate_ = "Pairedwindow_no";
    /**
     * Joins the fields of stored template strings. It is passed to String.split, which takes a
     * regular expression, but it has no metacharacters, so it matches literally.
     */
    private final String SEPARATOR = "#/#";
    private boolean mSupportMultiInstance = false;
    private boolean mSupportExampleTemplate = false;
    /**
     * Titles of all known templates, visible or hidden. canAddTemplate checks its size against
     * MAXIMUM_TEMPLATE_NUM, and getAvailableTemplateText uses it to find a free default title.
     */
    private List<CharSequence> mTemplateList = new ArrayList<>();
    /**
     * Upper bound passed to getRunningTasks when looking for a running instance of an app.
     */
    private final int MAX_TASKS = 100;
    private final int MAXIMUM_TEMPLATE_NUM = 10;
    private int mRemovingTask = -1;
    /**
     * Read from a boolean resource in the constructor. When true, items of the second list are
     * also merged into the main list as pen-only items.
     */
    private boolean mConfigUseBezelUI = false;

    /**
     * Told when the number of visible items of the second list (the one the pop-up view pages
     * through) changes.
     */
    public interface AppListSizeChangeListener {
        void notifyAppListSizeChanged();
    }

    private AppListSizeChangeListener mAppListSizeChangeListener = null;

    /**
     * Loads the support lists before anything else, because every classification in
     * generateFlashBarList and addInstalledPackage queries them. The constructor builds no lists;
     * makeFlashBarList or generateFlashBarList must be called afterwards.
     */
    public MultiWindowTrayInfo(Context con) {
        if (DEBUG) Log.i("MultiWindowTrayInfo", "FlashBarInfo");

        mContext = con;
        mApplicationInfos = MultiWindowApplicationInfos.getInstance();
        updateSupportedAppList();
        mSupportMultiInstance = true;


        mThemeMgr = new SThemeManager(con);
        mConfigUseBezelUI = mContext.getResources().getBoolean(R.bool.nobindFlashbar);
    }

    /**
     * Reloads the support lists in the shared MultiWindowApplicationInfos instance.
     * addInstalledPackage calls this so that a new package is checked against current data.
     */
    public void updateSupportedAppList() {
        mApplicationInfos.loadCscAppList();
    }

    /**
     * Returns null only when the list is empty. On a non-empty list, an index out of range throws
     * from List.get.
     */
    public LaunchItem getRunningAppByIndex(int index) {
        return ((mRunningAppList != null) && (mRunningAppList.size() > 0)) ? mRunningAppList.get(index)
                : null;
    }

    /**
     * Returns -1 when there is no item, so callers can tell "no task" apart from a real task id.
     */
    public int getRunningAppTaskIdByIndex(int index) {
        LaunchItem item = getRunningAppByIndex(index);
        return (item != null) ? item.getTaskId() : -1;
    }

    public int getRunningAppCnt() {
        if (DEBUG)
            Log.i("MultiWindowTrayInfo", "getRunningAppCnt");
        return (mRunningAppList == null) ? 0 : mRunningAppList.size();
    }

    /**
     * Alias for generateFlashBarList. resetMultiWindowTray calls it after clearing both files, so
     * defaults are rebuilt.
     */
    public void makeFlashBarList() {
        if (DEBUG) Log.i("MultiWindowTrayInfo", "makeFlashBarList");
        generateFlashBarList();
    }

    public int getAppCnt() {
        if (DEBUG) Log.i("MultiWindowTrayInfo", "getAppCnt");
        return (mFlashBarAppList == null) ? 0 : mFlashBarAppList.size();
    }

    public int getPopupAppCnt() {
        return (mPopupAppList == null) ? 0 : mPopupAppList.size();
    }

    public int getUnableAppCnt() {
        return (mFlashBarDelList == null) ? 0 : mFlashBarDelList.size();
    }

    public int getUnableSmartAppCnt() {
        return (mPopupDelList == null) ? 0 : mPopupDelList.size();
    }

    /**
     * Looks the item up by index and removes it by object. Nothing is saved, so the change lasts
     * only until a save method runs.
     */
    public void moveToEditListItem(int index) {
        LaunchItem item = mFlashBarAppList.get(index);
        mFlashBarDelList.add(item);
        mFlashBarAppList.remove(item);
    }

    /**
     * Keeps at least one item visible in the second list: when exactly one remains, it shows a
     * toast and leaves both lists unchanged.
     */
    public void moveToSmartEditItem(int index) {
        if (mPopupAppList.size() == 1) {
            Toast.makeText(mContext, mContext.getString(R.string.smart_window_keep_one_app),
                    Toast.LENGTH_SHORT).show();
        } else {
            LaunchItem item = mPopupAppList.get(index);
            mPopupDelList.add(item);
            mPopupAppList.remove(item);
        }
    }

    /**
     * Only a negative dstindex puts the item back in the visible list. It goes to the front
     * through addwithcheckduplicate, which skips it if a visible item already has the same title.
     * The item always leaves the hidden list.
     */
    public void moveToAppListItem(int dstindex, int editIndex) {
        LaunchItem item = mFlashBarDelList.get(editIndex);
        if (dstindex < 0) {
            addwithcheckduplicate(item);
        }
        mFlashBarDelList.remove(item);
    }

    /**
     * Same as moveToAppListItem, but for the second list: a negative dstIndex re-adds the item at
     * the front unless a visible item has the same title, and the item always leaves
     * mPopupDelList.
     */
    public void moveToSmartWindowItem(int dstIndex, int editIndex) {
        LaunchItem item = mPopupDelList.get(editIndex);
        if (dstIndex < 0) {
            addwithcheckduplicateForPenWindow(item);
        }
        mPopupDelList.remove(item);
    }

    /**
     * bEditmode selects the hidden list; otherwise the index refers to the visible main list.
     */
    public LaunchItem getListItemByIndex(int index, boolean bEditmode) {
        return (bEditmode) ? mFlashBarDelList.get(index) : mFlashBarAppList.get(index);
    }

    public LaunchItem getSmartWindowItemByIndex(int index, boolean bEditmode) {
        return (bEditmode) ? mPopupDelList.get(index) : mPopupAppList.get(index);
    }

    /**
     * null stops the notifications.
     */
    public void setAppListSizeChangeListener(AppListSizeChangeListener listener) {
        mAppListSizeChangeListener = listener;
    }

    private void notifyAppListSizeChanged(int oldPopupAppCnt) {
        if (mAppListSizeChangeListener != null && oldPopupAppCnt != getPopupAppCnt()) {
            mAppListSizeChangeListener.notifyAppListSizeChanged();
        }
    }

    /**
     * The pop-up view pages through the visible second list; listType names that list (the pop-up
     * view passes 103), as the second list is the only one it pages.
     */
    public int getViewPagerAppListCnt(int listType) {
        return getPopupAppCnt();
    }

    public LaunchItem getViewPagerAppListItem(int index, int listType) {
        return getSmartWindowItemByIndex(index, false);
    }

    /**
     * Builds the lists again, so the pop-up view pages through the current apps.
     */
    public void makePopupViewPagerAppList() {
        int oldPopupAppCnt = getPopupAppCnt();
        makeFlashBarList();
        notifyAppListSizeChanged(oldPopupAppCnt);
    }

    /**
     * Splits a pipe-separated metadata string. The pipe is escaped because split takes a regular
     * expression, so "a|fullscreenOnly" gives [a, fullscreenOnly]. A missing key gives an empty
     * list.
     */
    private ArrayList<String> parseActivityInfoMetaData(Bundle activityMetaData, String metaData) {
        ArrayList<String> slist = new ArrayList<>();
        String strList;

        strList = activityMetaData.getString(metaData);
        if (strList != null) {
            slist = new ArrayList<>(Arrays.asList(strList.split("\\|")));
        }

        return slist;
    }

    /**
     * Rebuilds every list from scratch. It runs three launcher queries for the current user, puts
     * the second list in default-package order, optionally merges that list into the main list,
     * and sorts the main list. If no file has been saved yet it writes default orders, then it
     * loads both files.
     */
    public void generateFlashBarList() {
        if (DEBUG) Log.i("MultiWindowTrayInfo", "generateFlashBarList");
        // mTemplateList is cleared too, because loadFlashBarList adds template titles back from
        // the file.
        mFlashBarAppList.clear();
        mPopupAppList.clear();
        mFlashBarDelList.clear();
        mPopupDelList.clear();
        mTemplateList.clear();
        mPenWindowOnlyList.clear();
        PackageManager pm = mContext.getPackageManager();
        Bundle metaData = null;
        Intent mainintent = new Intent(Intent.ACTION_MAIN, null);

        mainintent.addCategory(Intent.CATEGORY_LAUNCHER);

        // GET_META_DATA is needed so that applicationInfo.metaData and activityInfo.metaData are
        // filled in for the checks below.
        List<ResolveInfo> list = pm.queryIntentActivitiesAsUser(mainintent, PackageManager.GET_META_DATA
                |  PackageManager.GET_RESOLVED_FILTER, ActivityManager.getCurrentUser());

        for (ResolveInfo r : list) {
            ResolveInfo addInfo = null;
            ResolveInfo popupIinfo;
            if (r.activityInfo != null) {
                // A scale-supporting activity goes to the second list whether or not it also
                // qualifies for the main list.
                if (mApplicationInfos.isSupportScaleApp(r.activityInfo)) {
                    popupIinfo = r;
                    LaunchItem item_pen = new LaunchItem(popupIinfo);
                    addwithcheckduplicateForPenWindow(item_pen);
                }

                try {
                    // Application metadata takes precedence. Activity metadata is consulted only
                    // when the application has no metadata bundle at all, so activity-level flags
                    // are ignored whenever the application has any.
                    if (r.activityInfo.applicationInfo != null
                            && r.activityInfo.applicationInfo.metaData != null) {
                        metaData = r.activityInfo.applicationInfo.metaData;
                    } else {
                        metaData = r.activityInfo.metaData;
                    }

                    ArrayList<String> styleList = null;
                    // The style list always comes from the activity's own metadata, even when the
                    // application bundle was chosen above.
                    if (r.activityInfo.metaData != null) {
                        styleList = parseActivityInfoMetaData(r.activityInfo.metaData,
                                "com.sec.android.multiwindow.activity.STYLE");
                    }

                    // The checks run in a fixed order (hidden package, full-screen-only style,
                    // metadata flags, support list) and the first one that matches decides the
                    // activity.
                    if (mApplicationInfos.isHideAppList(r.activityInfo.packageName)) {
                        if (DEBUG) Log.d("MultiWindowTrayInfo", "generateFlashBarList() : SKIP package=" +
                                r.activityInfo.packageName);

                    } else if (styleList != null
                            && styleList
                            .contains("fullscreenOnly")) {
                        if (DEBUG) Log.d("MultiWindowTrayInfo", "generateFlashBarList() : SKIP " +
                                "WINDOW_STYLE_ACTIVITY_FULLSCREEN_ONLY activity=" + r.activityInfo);

                    } else if (metaData != null
                            && (metaData.getBoolean("com.samsung.android.sdk.multiwindow.enable") || metaData
                            .getBoolean("com.sec.android.support.multiwindow"))) {
                        addInfo = r;

                    } else if (mApplicationInfos.isSupportApp(r.activityInfo.packageName)) {
                        // For a package on the support package list, an activity is added only if
                        // its class is on the component list. Packages not on the package list get
                        // every launcher activity added.
                        if (!mApplicationInfos.isSupportPackageList(r.activityInfo.packageName) ||
                                mApplicationInfos.isSupportComponentList(r.activityInfo.name)) {
                                addInfo = r;
                        }
                    }


                } catch (Exception e) {
                    // Any exception while checking drops only this activity; the loop continues
                    // with the next ResolveInfo.
                    if (DEBUG) Log.e("MultiWindowTrayInfo",
                            "generateFlashBarList() : exception occurs! while loading mw app (activityInfo="
                            + r.activityInfo + ")");

                    e.printStackTrace();
                    addInfo = null;
                }

                if (addInfo != null) {
                    if (DEBUG) Log.d("MultiWindowTrayInfo",
                            "generateFlashBarList() : loading mw app (activityInfo=" + r.activityInfo
                            + ")");

                    LaunchItem item = new LaunchItem(addInfo);
                    // Inserted at the front. The final order is fixed later by the title sort and
                    // by the saved orders.
                    addwithcheckduplicate(item);
                }

            }
        }

        /* Check the applications with multiWindow LAUNCHER CategorY */
        mainintent = new Intent(Intent.ACTION_MAIN, null);
        // Second query: exported activities in this category are added when they carry the enable
        // flag, even without CATEGORY_LAUNCHER. Duplicates by title are skipped.
        mainintent.addCategory("com.sec.android.intent.category.MULTIWINDOW_LAUNCHER");

        list = pm.queryIntentActivitiesAsUser(mainintent, PackageManager.GET_META_DATA
                | PackageManager.GET_RESOLVED_FILTER, ActivityManager.getCurrentUser());

        for (ResolveInfo r : list) {
            if (r.activityInfo != null && r.activityInfo.exported) {
                if (r.activityInfo.applicationInfo != null
                        && r.activityInfo.applicationInfo.metaData != null) {
                    metaData = r.activityInfo.applicationInfo.metaData;
                } else {
                    metaData = r.activityInfo.metaData;
                }

                if (metaData != null
                        && metaData.getBoolean("com.samsung.android.sdk.multiwindow.enable")) {
                    LaunchItem item = new LaunchItem(r);
                    addwithcheckduplicate(item);
                }
            }
        }

        /* Check the applications with Penwindow LAUNCHER CategorY */
        mainintent = new Intent(Intent.ACTION_MAIN, null);
        // Third query, for the second list only: exported activities in this category qualify
        // through the penwindow enable flag.
        mainintent.addCategory("com.samsung.android.intent.category.PENWINDOW_LAUNCHER");

        list = pm.queryIntentActivitiesAsUser(mainintent, PackageManager.GET_META_DATA
                |  PackageManager.GET_RESOLVED_FILTER, ActivityManager.getCurrentUser());

        for (ResolveInfo r : list) {
            if (r.activityInfo != null && r.activityInfo.exported) {
                if (r.activityInfo.applicationInfo != null
                        && r.activityInfo.applicationInfo.metaData != null) {
                    metaData = r.activityInfo.applicationInfo.metaData;
                } else {
                    metaData = r.activityInfo.metaData;
                }

                if (metaData != null
                        && metaData.getBoolean("com.samsung.android.sdk.multiwindow.penwindow.enable")) {
                    LaunchItem item_pen = new LaunchItem(r);
                    addwithcheckduplicateForPenWindow(item_pen);

                }
            }
        }

        // This string array resource lists package names to put first in the second list. The
        // loops below split the list into matches, in array order, and the rest, in their existing
        // order.
        String[] temp = mContext.getResources().getStringArray(
                R.array.default_pen_window_apps);
        List<LaunchItem> DefaultPopupAppList = new ArrayList<LaunchItem>();
        List<LaunchItem> notDefaultSupportedPopupAppList = new ArrayList<LaunchItem>();

        for (LaunchItem i : mPopupAppList) {
            notDefaultSupportedPopupAppList.add(i);
        }

        // Example: the array ["a","b"] and the list [x(pkg b), y, z(pkg a)] give default [z, x]
        // and rest [y], so the result is [z, x, y].
        for (String temp2 : temp) {
            for (LaunchItem tempapp : mPopupAppList) {
                if (temp2.equals(tempapp.getResolveInfo().activityInfo.packageName)) {
                    DefaultPopupAppList.add(tempapp);
                    notDefaultSupportedPopupAppList.remove(tempapp);
                }
            }
        }

        for (LaunchItem notDefaultApp : notDefaultSupportedPopupAppList) {
            DefaultPopupAppList.add(notDefaultApp);
        }

        // The second list is refilled in place, so a list returned earlier by
        // getAppListForSmartWindow still refers to this field.
        mPopupAppList.clear();
        mPopupAppList.addAll(DefaultPopupAppList);

        // Each item of the second list is offered to the main list. Only items that were actually
        // added, meaning no same-title item was already there, are also recorded as pen-only.
        if (mConfigUseBezelUI) {
            for (LaunchItem i : mPopupAppList) {
                if (addwithcheckduplicate(i)) {
                    addwithcheckduplicateForPenWindowOnly(i);
                }
            }
        }

        // Sorts by title, ignoring case. For single apps getTitle reloads the label on every call,
        // so the sort uses the current labels.
        Comparator c = new Comparator<LaunchItem>() {
            @Override
            public int compare(LaunchItem o1, LaunchItem o2) {
                CharSequence title1 = o1.getTitle();
                CharSequence title2 = o2.getTitle();

                return String.CASE_INSENSITIVE_ORDER.compare(title1.toString(),
                        title2.toString());
            }
        };

        Collections.sort(mFlashBarAppList, c);

        // Moves items whose activity class name contains "google" to the end while keeping their
        // relative order. Example: [A, g1, B] becomes [A, B, g1]. tempIndex stays put after a move
        // because the next item shifts into that slot.
        int loopCnt = mFlashBarAppList.size();
        int tempIndex;
        tempIndex = 0;

        for (int i = 0; i < loopCnt; i++) {
            LaunchItem item = (LaunchItem) mFlashBarAppList.get(tempIndex);
            if (item.getResolveInfo().activityInfo.name != null) {
                if (item.getResolveInfo().activityInfo.name.contains("google")) {
                    mFlashBarAppList.remove(tempIndex);
                    mFlashBarAppList.add(loopCnt - 1, item);
                } else {
                    tempIndex++;
                }
            }
        }

        // Opens the saved main-list file. The third constructor argument is false here and true
        // for the second list's file.
        MultiUserPreferences prefs = new MultiUserPreferences(mFlashBarListFileName, mContext, false);
        // Once a file has been saved, defaults are skipped and the saved orders are applied as
        // they are.
        if (prefs.getBoolean(PREF_KEY_FILE_SAVE, false)) {
            if (DEBUG) Log.i("MultiWindowTrayInfo",
                    "generateFlashBarList : flash bar list was saved to file");
        } else {
            if (DEBUG) Log.i("MultiWindowTrayInfo",
                    "generateFlashBarList : flash bar list was not saved to file");

            // mSupportExampleTemplate is always false in this class, and makeExampleTemplate
            // returns 0, so default orders start at 1.
            if (mSupportExampleTemplate == true) {
                tempIndex = makeExampleTemplate(prefs);
            } else {
                tempIndex = 0;
            }
            // A default app gets its sorted position + 1 as its order; every other app gets 0 and
            // ends up hidden. Example: sorted [A, B, C] with only B default gives B:2, A:0, C:0.
            for (int i = 0, size = mFlashBarAppList.size(); i < size; i++) {
                LaunchItem launchItem = mFlashBarAppList.get(i);
                // set default
                Bundle appMetaData = null;
                if (launchItem.getResolveInfo().activityInfo.applicationInfo != null) {
                    appMetaData = launchItem.getResolveInfo().activityInfo.applicationInfo.metaData;
                }
                // An app is a default if its package is on the default list, or if its application
                // metadata sets adddefaultlist.
                if (mApplicationInfos.isDefaultAppList(launchItem.getResolveInfo().activityInfo.packageName)
                        || (appMetaData != null && appMetaData
                        .getBoolean("com.samsung.android.sdk.multiwindow.adddefaultlist"))) {
                    prefs.putInt(launchItem.getResolveInfo().activityInfo.name, i + tempIndex + 1);
                } else {
                    prefs.putInt(launchItem.getResolveInfo().activityInfo.name, 0);
                }
            }

            // KEY_NUM_APP is not written here. In the example above, the load sees order 2 > 0 as
            // too large and rewrites the file as B:1, which also sets KEY_FILE_SAVE.
            prefs.commit();
        }

        // Applies the saved or default orders: items with a positive order become visible, the
        // rest move to mFlashBarDelList.
        loadFlashBarList(prefs);

        MultiUserPreferences prefsPopupApp = new MultiUserPreferences(mPopupListFileName, mContext, true);

        if (prefsPopupApp.getBoolean(PREF_KEY_FILE_SAVE_POPUP, false)) {
            if (DEBUG) Log.i("MultiWindowTrayInfo",
                    "generateFlashBarList : flash bar list was saved to file");
        } else {
            if (DEBUG) Log.i("MultiWindowTrayInfo",
                    "generateFlashBarList : flash bar list was not saved to file");

            // The same default pass for the second list, using the default pen app list. Order i +
            // 1 marks an item visible; 0 hides it.
            for (int i = 0, size = mPopupAppList.size(); i < size; i++) {
                LaunchItem launchItem = mPopupAppList.get(i);

                if (mApplicationInfos.isDefaultPenAppList(launchItem.getResolveInfo().activityInfo.packageName)) {
                    prefsPopupApp.putInt(launchItem.getResolveInfo().activityInfo.name, i + 1);
                } else {
                    prefsPopupApp.putInt(launchItem.getResolveInfo().activityInfo.name, 0);
                }
            }

            prefsPopupApp.commit();
        }

        loadPopupList(prefsPopupApp);
    }

    /**
     * Rebuilds mFlashBarAppList in saved order. Single apps with a positive order stay visible,
     * sorted by that order; the rest become hidden; then stored templates are rebuilt. If the
     * saved count, range or uniqueness of orders disagrees with what was loaded, saveFlashBarList
     * rewrites the file with orders renumbered 1..n.
     */
    public void loadFlashBarList(MultiUserPreferences prefs) {
        if (DEBUG) Log.i("MultiWindowTrayInfo", "loadFlashBarList");
        boolean bUpdateFile = false;

        // Gives 0 when the key is missing, as it is after the default pass in
        // generateFlashBarList.
        int numAppInFile = prefs.getInt(PREF_KEY_NUM_APP, 0);
        List<OrderedItem> orderedFlashBarItems = new ArrayList<OrderedItem>();

        for (int i = 0, size = mFlashBarAppList.size(); i < size; i++) {
            LaunchItem item = mFlashBarAppList.get(i);
            String appName = item.getResolveInfo().activityInfo.name;
            // Orders are keyed by activity class name, so items that share a class name also share
            // one order value.
            int order = prefs.getInt(appName, 0);

            if (DEBUG) Log.i("MultiWindowTrayInfo", "loadFlashBarList : app = " + appName
                    + ", order = " + order + ", size = " + numAppInFile);

            if (order > 0) {
                // An order above the saved count means the file is out of date. The item stays
                // visible at its relative position, and a rewrite is scheduled.
                if (order > numAppInFile) { // error case. Too Large order
                    if (DEBUG) Log.e("MultiWindowTrayInfo", "Abnormal xml(Too Large Order) order = " + order);
                    bUpdateFile = true;
                }

                OrderedItem orderedItem = new OrderedItem(item, order);
                orderedFlashBarItems.add(orderedItem);
            }
        }

        // Example: the file says 5, but only 4 items have positive orders because an app was
        // uninstalled, so the file is rewritten.
        if (numAppInFile != orderedFlashBarItems.size()) { // error case. Empty order
            if (DEBUG) Log.e("MultiWindowTrayInfo", "Abnormal xml(Empty Order) or the list of multiwindow apps is changed. size = "
                    + orderedFlashBarItems.size());
            bUpdateFile = true;
        }

        // The hidden list is recomputed as every current item without a positive order. Templates
        // are not in mFlashBarAppList yet, so they are handled below.
        mFlashBarDelList.clear();
        for (int i = 0, size = mFlashBarAppList.size(), orderSize = orderedFlashBarItems.size(); i < size; i++) {
            boolean exist = false;
            LaunchItem srcItem = mFlashBarAppList.get(i);

            for (int j = 0; j < orderSize; j++) {
                OrderedItem orderedItem = orderedFlashBarItems.get(j);
                // LaunchItem does not override equals, so this compares object identity. That
                // works because both lists hold the same instances.
                if (orderedItem.mItem.equals(srcItem)) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                mFlashBarDelList.add(srcItem);
            }
        }

        int size = prefs.getInt(PREF_KEY_NUM_TEMPLATE, 0);
        PackageManager pm = mContext.getPackageManager();
        if (DEBUG) Log.e("MultiWindowTrayInfo", "Need to add templates. total size = " + size);
        for (int i = 0; i < size; i++) {
            List<Pair<ResolveInfo, Integer>> lists = new ArrayList<Pair<ResolveInfo, Integer>>();
            // Each record reads "title#/#order#/#flag". A missing record gives null, and that
            // index is skipped.
            String templateItem = prefs.getString(prefixTemplate_.concat(String.valueOf(i)), null);

            if (DEBUG) Log.d("MultiWindowTrayInfo", "templateItem = " + templateItem);

            if (templateItem != null) {
                String value1[] = templateItem.split(SEPARATOR);
                // The component set is stored under the template title, and each entry reads
                // "activityClass#/#zone".
                Set<String> strCompoments = prefs.getStringSet(value1[0], new HashSet<String>());
                int order = Integer.valueOf(value1[1]);

                Iterator iter = strCompoments.iterator();
                while (iter.hasNext()) {
                    String strCompoment = (String) iter.next();

                    if (DEBUG) Log.d("MultiWindowTrayInfo", "Component = " + strCompoment);

                    String value2[] = strCompoment.split(SEPARATOR);
                    // Components are resolved only against single-app items already loaded in
                    // either list, so a component whose app is gone drops out of the template.
                    ResolveInfo r = findResolveInfo(value2[0]);
                    if (r != null) {
                        lists.add(new Pair<ResolveInfo, Integer>(r, Integer.valueOf(value2[1])));
                    }
                }

                // When no component resolves, the template is dropped and its title is not
                // counted. When only one resolves, the item has a single entry and is no longer
                // treated as a template.
                if (!lists.isEmpty()) {
                    boolean isDefaultTitle = false;
                    // A record with only two fields gets a custom title, because the flag defaults
                    // to false.
                    if (value1.length > 2) {
                           if ("true".equals(value1[2])) {
                               isDefaultTitle = true;
                           }
                    }

                    // With isDefaultTitle true, getTitle builds the title from the component
                    // labels; otherwise it uses the stored title.
                    LaunchItem item = new LaunchItem(lists, value1[0], isDefaultTitle);
                    // A positive order makes the template visible and adds it to the ordered list,
                    // so the sort below puts it in its saved place. Order 0 puts it in the hidden
                    // list.
                    if (order > 0) {
                        if (DEBUG) Log.d("MultiWindowTrayInfo", item + " added to AppList");
                        addwithcheckduplicate(item);
                        OrderedItem orderedItem = new OrderedItem(item, order);
                        orderedFlashBarItems.add(orderedItem);
                    } else {
                        if (DEBUG) Log.d("MultiWindowTrayInfo", item + " added to DelList");
                        mFlashBarDelList.add(item);
                    }

                    mTemplateList.add(item.getTitle());
                    lists.clear();
                }

                // Reading any template record schedules a rewrite, so every load that finds
                // templates saves the file again.
                bUpdateFile = true;
            }
        }

        // OrderedItem.compareTo marks items whose order equals another's while sorting, which the
        // loop below turns into a rewrite.
        Collections.sort(orderedFlashBarItems);
        mFlashBarAppList.clear();
        for (int i = 0, orderSize = orderedFlashBarItems.size(); i < orderSize; i++) {
            OrderedItem orderedItem = orderedFlashBarItems.get(i);
            mFlashBarAppList.add(orderedItem.getItem());

            if (orderedFlashBarItems.get(i).mDuplicatedOrder) {
                if (DEBUG) Log.e("MultiWindowTrayInfo", "Abnormal xml(Duplicated Order) order = " + orderedItem.getOrder());
                bUpdateFile = true;
            }
        }

        // Final check. Example: orders 1 and 3 with a saved count of 2: 3 > 2 was flagged above,
        // and the rewrite stores 1 and 2.
        if (numAppInFile != mFlashBarAppList.size() || bUpdateFile) {
            // error case.

            saveFlashBarList();
        }
    }

    /**
     * Does the same as loadFlashBarList for the second list, without templates: positive orders
     * stay visible in sorted order, and every other item goes to mPopupDelList.
     */
    public void loadPopupList(MultiUserPreferences prefs) {
        if (DEBUG) Log.i("MultiWindowTrayInfo", "loadPopupList");
        boolean bUpdateFile = false;

        int numAppInFile = prefs.getInt(PREF_KEY_NUM_APP_POPUP, 0);
        List<OrderedItem> orderedPopupItems = new ArrayList<OrderedItem>();

        for (int i = 0, size = mPopupAppList.size(); i < size; i++) {
            LaunchItem item = mPopupAppList.get(i);
            String appName = item.getResolveInfo().activityInfo.name;
            int order = prefs.getInt(appName, 0);

            if (order > 0) {
                if (order > numAppInFile) { // error case. Too Large order
                    if (DEBUG) Log.e("MultiWindowTrayInfo", "Abnormal xml(Too Large Order) order = " + order);
                    bUpdateFile = true;
                }

                OrderedItem orderedItem = new OrderedItem(item, order);
                orderedPopupItems.add(orderedItem);
            }
        }

        // A count mismatch, for example an app added or removed since the last save, triggers a
        // rewrite.
        if (numAppInFile != orderedPopupItems.size()) {
            bUpdateFile = true;
        }

        mPopupDelList.clear();
        for (int i = 0, size = mPopupAppList.size(), orderSize = orderedPopupItems.size(); i < size; i++) {
            boolean exist = false;
            LaunchItem srcItem = mPopupAppList.get(i);

            for (int j = 0; j < orderSize; j++) {
                OrderedItem orderedItem = orderedPopupItems.get(j);
                if (orderedItem.mItem.equals(srcItem)) {
                    exist = true;
                    break;
                }
            }

            if (!exist) {
                mPopupDelList.add(srcItem);
            }
        }

        // Sorting flags duplicate orders through compareTo, and those flags also trigger
        // savePopupList below.
        Collections.sort(orderedPopupItems);
        mPopupAppList.clear();

        for (int i = 0, orderSize = orderedPopupItems.size(); i < orderSize; i++) {
            OrderedItem orderedItem = orderedPopupItems.get(i);
            mPopupAppList.add(orderedItem.getItem());

            if (orderedPopupItems.get(i).mDuplicatedOrder) {
                bUpdateFile = true;
            }
        }

        if (numAppInFile != mPopupAppList.size() || bUpdateFile) { // error case.
            savePopupList();
        }
    }

    /**
     * Stores 1 or 0 for the current user in system settings.
     */
    public void setFlashBarState(boolean enableState) {
        if (DEBUG)
            Log.i("MultiWindowTrayInfo", "setFlashBarState");
        Settings.System.putIntForUser(mContext.getContentResolver(),
                "multi_window_flashbar_shown",
                enableState ? 1 : 0, UserHandle.USER_CURRENT);
    }

    /**
     * Gives false when the setting was never written, because the default passed is 0.
     */
    public boolean getFlashBarState() {
        if (DEBUG)
            Log.i("MultiWindowTrayInfo", "getFlashBarState");
        return (Settings.System.getIntForUser(mContext.getContentResolver(),
                "multi_window_flashbar_shown", 0,
                UserHandle.USER_CURRENT) != 0) ? true
                : false;
    }

    /**
     * Clears the file and rewrites it from the current lists. Hidden single apps get no key and so
     * load back as hidden. A template at visible position 2 with default title "Mail/Web" is
     * written as "Mail/Web#/#2#/#true" plus a set of "activityClass#/#zone" strings under
     * "Mail/Web".
     */
    public void saveFlashBarList() {
        if (DEBUG) Log.i("MultiWindowTrayInfo", "saveFlashBarList");
        MultiUserPreferences prefs = new MultiUserPreferences(mFlashBarListFileName, mContext, false);
        int templateCnt = 0;

        prefs.clear();
        for (int i = 0, size = mFlashBarAppList.size(); i < size; i++) {
            LaunchItem launchItem = mFlashBarAppList.get(i);
            CharSequence appName = launchItem.getTitle();

            // A single app's order key is its activity class name, the same key loadFlashBarList
            // reads. Templates keep their order in their own record below.
            if (launchItem.getLists().size() < 2) {
                prefs.putInt(launchItem.getResolveInfo().activityInfo.name, i + 1); // orders start at 1
            }
            List<Pair<ResolveInfo, Integer>> lists = launchItem.getLists();
            // More than one component marks a template. Single apps need only the order key
            // written above.
            if (lists.size() > 1) { // template type
                String value1 = appName.toString() + SEPARATOR
                        + String.valueOf(i + 1);
                if (launchItem.isDefaultTitle()) {
                    value1 += SEPARATOR + "true";
                } else {
                    value1 += SEPARATOR + "false";
                }

                // One counter covers both visible and hidden templates, so the keys run
                // contiguously from no0 and match the KEY_NUM_TEMPLATE loop in loadFlashBarList.
                prefs.putString(prefixTemplate_.concat(String.valueOf(templateCnt)), value1);
                templateCnt++;
                Set<String> components = new HashSet<String>();

                components.clear();
                for (int j = 0, size2 = lists.size(); j < size2; j++) {
                    ResolveInfo ri = lists.get(j).first;
                    int zone = (int) lists.get(j).second;
                    String value2 = ri.activityInfo.name + SEPARATOR + String.valueOf(zone);
                    components.add(value2);
                }
                // The set is keyed by the title, which loadFlashBarList reads back from the first
                // field of the record.
                prefs.putStringSet(appName.toString(), components);
            }
        }

        for (int i = 0, size = mFlashBarDelList.size(); i < size; i++) {
            LaunchItem launchItem = mFlashBarDelList.get(i);
            CharSequence appName = launchItem.getTitle();
            List<Pair<ResolveInfo, Integer>> lists = launchItem.getLists();

            if (lists.size() > 1) { // template type
                // Hidden templates are saved with position 0, so loadFlashBarList puts them back
                // in the hidden list.
                String value1 = appName.toString() + SEPARATOR + "0"; // add position
                if (launchItem.isDefaultTitle()) {
                    value1 += SEPARATOR + "true";
                } else {
                    value1 += SEPARATOR + "false";
                }

                prefs.putString(prefixTemplate_.concat(String.valueOf(templateCnt)), value1);
                templateCnt++;
                Set<String> components = new HashSet<String>();

                components.clear();
                for (int j = 0, size2 = lists.size(); j < size2; j++) {
                    ResolveInfo ri = lists.get(j).first;
                    int zone = (int) lists.get(j).second;
                    String value2 = ri.activityInfo.name + SEPARATOR + String.valueOf(zone);
                    components.add(value2);
                }
                prefs.putStringSet(appName.toString(), components);
            }
        }

        // These keys are written after the per-item keys because clear() at the start removed
        // them. commit makes the whole rewrite persistent.
        prefs.putBoolean(PREF_KEY_FILE_SAVE, true);
        prefs.putInt(PREF_KEY_NUM_APP, mFlashBarAppList.size());
        prefs.putInt(PREF_KEY_NUM_TEMPLATE, templateCnt);
        prefs.commit();
    }

    /**
     * Clears the file and writes order i + 1 for each visible item of the second list. Hidden
     * items get no key and load back as hidden.
     */
    public void savePopupList() {
        if (DEBUG) Log.i("MultiWindowTrayInfo", "savePopupList");
        MultiUserPreferences prefsPopupApp = new MultiUserPreferences(mPopupListFileName, mContext, true);

        prefsPopupApp.clear();

        for (int i = 0, size = mPopupAppList.size(); i < size; i++) {
            LaunchItem launchItem = mPopupAppList.get(i);
            CharSequence appName = launchItem.getTitle();

            prefsPopupApp.putInt(launchItem.getResolveInfo().activityInfo.name,  i + 1);
        }

        // Sets the saved flag and the count that loadPopupList checks against, so the next
        // generateFlashBarList skips its default pass for this list.
        prefsPopupApp.putBoolean(PREF_KEY_FILE_SAVE_POPUP, true);
        prefsPopupApp.putInt(PREF_KEY_NUM_APP_POPUP, mPopupAppList.size());
        prefsPopupApp.commit();
    }

    /**
     * Refuses an item whose title equals that of any visible main item, so two different apps with
     * the same label cannot both be visible. Otherwise inserts at index 0 and returns true.
     */
    private boolean addwithcheckduplicate(LaunchItem launchItem) {
        boolean result = false;
        for (LaunchItem i : mFlashBarAppList) {
            if (i.getTitle().equals(launchItem.getTitle())) {
                if (DEBUG)
                    Log.d("MultiWindowTrayInfo",
                            "addwithcheckduplicate  duplicated item return false!!!");
                return result;
            }
        }

        mFlashBarAppList.add(0, launchItem);
        result = true;
        return result;
    }

    /**
     * Same title check and front insertion as addwithcheckduplicate, but against the second list.
     */
    private boolean addwithcheckduplicateForPenWindow(LaunchItem launchItem) {
        boolean result = false;
        for (LaunchItem i : mPopupAppList) {
            if (i.getTitle().equals(launchItem.getTitle())) {
                if (DEBUG)
                    Log.d("MultiWindowTrayInfo",
                            "addwithcheckduplicateForPenWindow duplicated item return false!!!");
                return result;
            }
        }

        mPopupAppList.add(0, launchItem);
        result = true;
        return result;
    }

    /**
     * Same title check against mPenWindowOnlyList. The boolean result is not used by any caller
     * here.
     */
    private boolean addwithcheckduplicateForPenWindowOnly(LaunchItem launchItem) {
        boolean result = false;
        for (LaunchItem i : mPenWindowOnlyList) {
            if (i.getTitle().equals(launchItem.getTitle())) {
                if (DEBUG) {
                    Log.d("MultiWindowTrayInfo",
                            "addwithcheckduplicateForPenWindowOnly duplicated item return false!!!");
                }
                return result;
            }
        }

        mPenWindowOnlyList.add(0, launchItem);
        result = true;
        return result;
    }

    // density used for large launcher icons
    public int getLauncherLargeIconDensity() {

        final Resources resources = mContext.getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        final int density = metrics.densityDpi;

        // On screens whose smallest width is at least 600dp, the density is raised one bucket
        // (e.g. 240 becomes 320, and 213 also becomes 320). An unlisted density is multiplied by
        // 1.5 and rounded: 400 becomes 600. Other screens keep the device density.
        if (resources.getConfiguration().smallestScreenWidthDp >= 600) {
            switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                return DisplayMetrics.DENSITY_MEDIUM;
            case DisplayMetrics.DENSITY_MEDIUM:
                return DisplayMetrics.DENSITY_HIGH;
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH:
                return DisplayMetrics.DENSITY_XHIGH;
            case DisplayMetrics.DENSITY_XHIGH:
                return DisplayMetrics.DENSITY_XXHIGH;
            case DisplayMetrics.DENSITY_XXHIGH:
                return DisplayMetrics.DENSITY_XXXHIGH;
            default:
                return (int) (density * 1.5f + 0.5f);
            }
        }
        return density;
    }

    /**
     * Returns null when the resource is missing, so callers can fall back to another icon.
     */
    private Drawable getFullResIcon(Resources resources, int iconId, int density) {
        Drawable d = null;
        try {
            d = resources.getDrawableForDensity(iconId, density);
        } catch (Resources.NotFoundException e) {
        }

        return d;
    }

    /**
     * Tries, in order: a platform package-item icon, the activity's own icon resource at the large
     * density, and finally the system default app icon.
     */
    private Drawable loadIconForResolve(ResolveInfo resolveInfo) {
        Resources resources = null;
        Drawable icon = null;
        int density = getLauncherLargeIconDensity();
        // Falls back to serviceInfo only to find the application resources. The icon lookups below
        // still require activityInfo.
        ComponentInfo ci = resolveInfo.activityInfo != null ? resolveInfo.activityInfo
                : resolveInfo.serviceInfo;

        PackageManager pm = mContext.getPackageManager();
        try {
            // If the application cannot be found, resources stay null and the default icon is
            // used.
            resources = pm.getResourcesForApplication(ci.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }

        if (resources != null && resolveInfo.activityInfo != null) {
            // The lookup key is the activity class name when the activity declares its own icon,
            // otherwise the package name.
            icon = CscFeature.getInstance()
                    .getCSCPackageItemIcon(pm, resolveInfo.activityInfo != null
                            && resolveInfo.activityInfo.icon != 0 ? resolveInfo.activityInfo.name
                            : resolveInfo.activityInfo.packageName);

            if (icon == null) {
                int iconId = resolveInfo.activityInfo.getIconResource();
                if (iconId != 0) {
                    icon = getFullResIcon(resources, iconId, density);
                }
            }
        }

        // The system default icon is loaded at the same large density, so every path below returns
        // an icon of comparable size.
        if (icon == null) {
            icon = getFullResIcon(Resources.getSystem(),
                    android.R.drawable.sym_def_app_icon, density);
        }

        return icon;
    }

    /**
     * Pairs views with main-list items by index, up to the shorter list, and recycles the bitmap
     * behind each BitmapDrawable. These are the items' own icon or shadowed bitmaps, so the views
     * must not draw them again until the items' icons are rebuilt.
     */
    public void releaseAppListBitmap(List<LinearLayout> applist) {
        if (DEBUG)
            Log.i("MultiWindowTrayInfo", "releaseAppListBitmap");
        if (applist != null) {
            int loopCnt = mFlashBarAppList.size();
            int count = applist.size();

            for (int i = 0; i < loopCnt && i < count; i++) {
                ImageView iconView = (ImageView) applist.get(i).findViewById(
                        R.id.dragicon);

                if (iconView != null) {
                    Drawable drawable = iconView.getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        if (((BitmapDrawable) drawable).getBitmap() != null) {
                            ((BitmapDrawable) drawable).getBitmap().recycle();
                        }
                    }
                }
            }
        }
    }

    /**
     * Convenience overload: pairedwindow false, so every paired view gets its icon and title.
     */
    public void makeAppListForScrollView(List<LinearLayout> applist,
            boolean editmode, int displayPosition) {
        makeAppListForScrollView(applist, editmode, displayPosition, false);
    }

    /**
     * Fills view i from main item i, up to the shorter of the two lists. A single app with a
     * running instance also gets a marker image on the side that displayPosition selects.
     */
    public void makeAppListForScrollView(List<LinearLayout> applist,
            boolean editmode, int displayPosition, boolean pairedwindow) {
        if (DEBUG)
            Log.i("MultiWindowTrayInfo", "makeAppListForScrollView");
        int loopCnt = mFlashBarAppList.size();
        int count = applist.size();
        ActivityManager am = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (int i = 0; i < loopCnt && i < count; i++) {
            LinearLayout element = applist.get(i);
            ImageView iconView = (ImageView) element.findViewById(R.id.dragicon);
            TextView titleView = (TextView) element.findViewById(R.id.dragtext);
            ImageView instanceBadge = (ImageView) element
                    .findViewById(R.id.instance_badge);
            LaunchItem item = mFlashBarAppList.get(i);
            ImageView instanceImage = (ImageView) element.findViewById(R.id.instance_image);
            ResolveInfo ri = mFlashBarAppList.get(i).getResolveInfo();
            // Builds intents for the main list with multi-instance flags, so the MULTIPLE_TASK
            // test below sees what makeMultiInstanceIntent decided.
            List<Intent> Appintents = getFlashBarIntent(i, true, false);
            boolean isSimpleType = false;

            // An item with no intent (activityInfo null) stops the whole loop, and later views are
            // left unchanged.
            if (Appintents.isEmpty())
                break;

            // Only single apps can get the marker. Backgrounds are cleared first so that a reused
            // view loses any earlier marker.
            if (Appintents.size() == 1) {
                Intent itt = Appintents.get(0);
                element.setBackground(null);
                instanceImage.setBackground(null);
                // A marker is considered when the app supports multiple instances and is not
                // excluded from scaling, or when its intent already carries MULTIPLE_TASK.
                if (((!mApplicationInfos.isMustNotSupportScaleApp(ri.activityInfo)
                        && mApplicationInfos.isSupporMultiInstance(ri.activityInfo))
                        || ((itt.getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) != 0))) {
                    List<ActivityManager.RunningTaskInfo> Tasks = am.getRunningTasks(MAX_TASKS);
                    for (ActivityManager.RunningTaskInfo task : Tasks) {// multiinstance image
                        // A task matches when its base activity is this activity (single apps
                        // only) or when its top activity belongs to the same package. The first
                        // match sets the marker and ends the search.
                        if ((ri.activityInfo.name.equals(task.baseActivity.getClassName())
                                && item.getLists().size() < 2)
                                || (task.topActivity != null && task.topActivity.getPackageName()
                                        .equals(itt.getComponent().getPackageName()))) {
                            isSimpleType = true;
                            // 103 selects right-side gravity and one drawable; any other
                            // displayPosition selects left-side gravity and the other drawable.
                            if (displayPosition == 103) {
                                FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) instanceImage
                                        .getLayoutParams();
                                layoutParam.gravity = Gravity.CENTER_VERTICAL
                                        | Gravity.RIGHT;
                                instanceImage.setLayoutParams(layoutParam);
                                instanceImage
                                        .setBackgroundResource(R.drawable.instance_marker_right);
                            } else {
                                FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) instanceImage
                                        .getLayoutParams();
                                layoutParam.gravity = Gravity.CENTER_VERTICAL
                                        | Gravity.LEFT;
                                instanceImage.setLayoutParams(layoutParam);
                                instanceImage
                                        .setBackgroundResource(R.drawable.instance_marker_left);
                            }
                            break;
                        }
                    }
                }
            }

            // With pairedwindow set, only items that have a running instance get their icon and
            // title updated.
            if (!pairedwindow || isSimpleType) {
                // Templates always use the combined icon and single apps the shadowed bitmap. The
                // instance badge is shown only for templates in edit mode.
                if (editmode && item.getLists().size() > 1) {
                        iconView.setImageDrawable(item.getIcon());
                        instanceBadge.setVisibility(View.VISIBLE);
                } else {
                    if (item.getLists().size() > 1) {
                        iconView.setImageDrawable(item.getIcon());
                    } else {
                        iconView.setImageBitmap(item.getShadowedBitmap());
                    }

                    instanceBadge.setVisibility(View.GONE);
                }

                titleView.setText(item.getTitle());

                // A static flag of MultiWindowTrayService that hides the title text.
                if (MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                    titleView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Applies the same running-instance marker logic as makeAppListForScrollView to one grid-cell
     * view. Templates and items without intents are left unchanged.
     */
    public void makeInstancebadgeForGridView(ImageView view, int position,
            int displayPosition) {
        if (DEBUG) Log.i("MultiWindowTrayInfo", "makeInstancebadgeForGridView");
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        LaunchItem item = mFlashBarAppList.get(position);
        ResolveInfo ri = mFlashBarAppList.get(position).getResolveInfo();
        List<Intent> Appintents = getFlashBarIntent(position, true, false);

        if (Appintents.isEmpty()) return;

        if (Appintents.size() == 1) {
            Intent itt = Appintents.get(0);
            view.setBackground(null);
            if (((!mApplicationInfos.isMustNotSupportScaleApp(ri.activityInfo)
                    && mApplicationInfos.isSupporMultiInstance(ri.activityInfo))
                    || ((itt.getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) != 0))) {
                List<ActivityManager.RunningTaskInfo> Tasks = am.getRunningTasks(MAX_TASKS);
                for (ActivityManager.RunningTaskInfo task : Tasks) {// multiinstance image
                    if ((ri.activityInfo.name.equals(task.baseActivity.getClassName())
                            && item.getLists().size() < 2)
                            || (task.topActivity != null && task.topActivity.getPackageName()
                                    .equals(itt.getComponent().getPackageName()))) {
                        if (displayPosition == 103) {
                            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) view
                                    .getLayoutParams();
                            layoutParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                            view.setLayoutParams(layoutParam);
                            view.setBackgroundResource(R.drawable.instance_marker_right);
                        } else {
                            FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) view
                                    .getLayoutParams();
                            layoutParam.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                            view.setLayoutParams(layoutParam);
                            view.setBackgroundResource(R.drawable.instance_marker_left);
                        }

                        break;
                    }
                }
            }
        }
    }

    public void setRemoveTask(int lastSelectedTaskId) {
        mRemovingTask = lastSelectedTaskId;
    }

    /**
     * Returns the live field, not a copy; generateFlashBarList refills this same list object, so
     * a kept reference follows it.
     */
    public List<LaunchItem> getAppListForSmartWindow() {
        return mPopupAppList;
    }

    /**
     * Iterates over the size of mPopupDelList, so applist must hold at least that many views or
     * get throws. Views missing either child are skipped.
     */
    public void makeAppListForSmartEditWindow(List<LinearLayout> applist) {
        int loopCnt = mPopupDelList.size();

        for (int i = 0; i < loopCnt; i++) {
            LinearLayout element = applist.get(i);
            ImageView iconView = (ImageView) element.findViewById(R.id.multiwindow_app_icon);
            TextView titleView = (TextView) element.findViewById(R.id.multiwindow_app_label);
            LaunchItem item = mPopupDelList.get(i);

            if (iconView != null && titleView != null) {
                element.setBackground(null);
                iconView.setImageDrawable(item.getIcon());
                titleView.setText(item.getTitle());
            }
        }
    }

    /**
     * Refreshes only template items (icon, badge, title). Views of single apps keep their current
     * content.
     */
    public void updateAppListForScrollView(List<LinearLayout> applist, boolean editMode) {
        if (DEBUG) Log.i("MultiWindowTrayInfo", "updateAppListForScrollView");
        int loopCnt = mFlashBarAppList.size();
        int count = applist.size();

        for (int i = 0; i < loopCnt && i < count; i++) {
            LinearLayout element = applist.get(i);
            ImageView iconView = (ImageView) applist.get(i).findViewById(R.id.dragicon);
            TextView titleView = (TextView) applist.get(i).findViewById(R.id.dragtext);
            ImageView instanceBadge = (ImageView) applist.get(i).findViewById(R.id.instance_badge);
            LaunchItem item = mFlashBarAppList.get(i);

            element.setBackground(null);
            if (item.getLists().size() > 1) {
                iconView.setImageDrawable(item.getIcon());

                if (editMode) {
                    instanceBadge.setVisibility(View.VISIBLE);
                } else {
                    instanceBadge.setVisibility(View.GONE);
                }

                titleView.setText(item.getTitle());
            }
        }
    }

    /**
     * Returns the first component's ActivityInfo. For a template, that is the component with the
     * lowest position in its pair list.
     */
    public ComponentInfo getComponentInfo(int position) {
        ResolveInfo resolveInfo = mFlashBarAppList.get(position).getResolveInfo();
        return resolveInfo.activityInfo;
    }

    /**
     * Gives prefixTemplate for negative positions. Any other position must be valid in the list
     * that DelList selects.
     */
    public String getAppTitle(int position, boolean DelList) {
        String ret;

        if (position > ESTIMATE_INVALID_VALUE) {
            LaunchItem item;

            if (DelList) {
                item = mFlashBarDelList.get(position);
            } else {
                item = mFlashBarAppList.get(position);
            }

            ret = item != null ? item.getTitle().toString() : prefixTemplate;
        } else {
            ret = prefixTemplate;
        }

        return ret;
    }

    public ResolveInfo getAppResolveInfo(int position) {
        LaunchItem mLaunchItem = mFlashBarAppList.get(position);
        return mLaunchItem.getResolveInfo();
    }

    /**
     * Returns one intent for a single app, or one intent per component for a template. penwindow
     * selects the second list as the source. The result is empty only when a single app has no
     * activityInfo.
     */
    public List<Intent> getFlashBarIntent(int position, boolean multiinstance, boolean penwindow) {
        List<Intent> intents = new ArrayList<Intent>();
        LaunchItem item;

        if (penwindow) {
            item = mPopupAppList.get(position);
        } else {
            item = mFlashBarAppList.get(position);
        }

        List<Pair<ResolveInfo, Integer>> lists = item.getLists();

        if (lists.size() == 1) { // not template
            ResolveInfo ri = item.getResolveInfo();

            if (ri.activityInfo != null) {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName(ri.activityInfo.packageName,
                        ri.activityInfo.name));

                // This one package gets only NEW_TASK; every other package also gets
                // RESET_TASK_IF_NEEDED.
                if ("com.google.android.youtube".equals(ri.activityInfo.packageName)) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                // When multiinstance is set, makeMultiInstanceIntent may add
                // FLAG_ACTIVITY_MULTIPLE_TASK.
                if (multiinstance) {
                    makeMultiInstanceIntent(ri, intent);
                }

                intents.add(intent);
            }
        } else { // template
            // Intents follow the stored pair order, and each carries a MultiWindowStyle holding
            // that pair's saved zone.
            for (Pair<ResolveInfo, Integer> pair : lists) {
                ResolveInfo ri = pair.first;
                Intent intent = new Intent(Intent.ACTION_MAIN, null);

                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                if ("com.google.android.youtube".equals(ri.activityInfo.packageName)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                }

                if (multiinstance) {
                    makeMultiInstanceIntent(ri, intent);
                }

                MultiWindowStyle style = new MultiWindowStyle(1);
                style.setZone(pair.second);
                MultiWindowStyle.setMultiWindowStyle(intent, style);
                intents.add(intent);
            }
        }

        return intents;
    }

    /**
     * Adds MULTIPLE_TASK when multi-instance is enabled by metadata or by the support list. A
     * singleTask or singleInstance activity also needs the launchmode metadata to name its own
     * mode, ignoring case. Example: singleTask with "singletask" gets the flag, with
     * "singleInstance" it does not; a standard activity always gets it.
     */
    public void makeMultiInstanceIntent(ResolveInfo ri, Intent intent) {
        Bundle metaData = null;
        String reqLaunchMode = null;

        if (ri.activityInfo.applicationInfo != null) {
            metaData = ri.activityInfo.applicationInfo.metaData;
        }

        if (((metaData != null && metaData
                .getBoolean("com.samsung.android.sdk.multiwindow.multiinstance.enable")) || mApplicationInfos
                .isSupporMultiInstance(ri.activityInfo))) {
            if (ri.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || ri.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
                if (metaData != null) {
                    reqLaunchMode = metaData
                            .getString("com.samsung.android.sdk.multiwindow.multiinstance.launchmode");
                }
                if (reqLaunchMode != null
                        && ((ri.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && "singleTask"
                                .equalsIgnoreCase(reqLaunchMode)) || (ri.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE && "singleInstance"
                                .equalsIgnoreCase(reqLaunchMode)))) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                }
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            }
        }

    }

    /**
     * Moves one visible item and always saves, even if an index was negative. Example: [A, B, C]
     * with reorder(0, 2) removes C, giving [A, B], then inserts it at 0, giving [C, A, B].
     */
    public void reorderApplist(int index, int editIndex) {
        if ((index > -1) && (editIndex > -1)) {
            LaunchItem tempLaunchItem = mFlashBarAppList.get(editIndex);

            mFlashBarAppList.remove(editIndex);
            mFlashBarAppList.add(index, tempLaunchItem);
        }

        saveFlashBarList();
    }

    /**
     * Same move-then-save as reorderApplist, for the second list: savePopupList runs even when an
     * index is negative.
     */
    public void reorderSmartWindowList(int index, int editIndex) {
        if ((index > -1) && (editIndex > -1)) {
            LaunchItem tempLaunchItem = mPopupAppList.get(editIndex);

            mPopupAppList.remove(editIndex);
            mPopupAppList.add(index, tempLaunchItem);
        }

        savePopupList();
    }

    /**
     * Inserts or removes a hidden item in the visible list without removing it from the hidden
     * list and without saving. An out-of-range index is caught and printed.
     */
    public void changeApplistItem(int index, int editIndex, boolean added) {
        if ((index > -1) && (editIndex > -1)) {
            try {
                LaunchItem tempLaunchItem = mFlashBarDelList.get(editIndex);

                if (added) {
                    mFlashBarAppList.add(index, tempLaunchItem);
                } else {
                    mFlashBarAppList.remove(tempLaunchItem);
                }
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Same as changeApplistItem for the second list: mPopupDelList is left unchanged, nothing is
     * saved, and an out-of-range index is caught and printed.
     */
    public void changeSmartWindowItem(int index, int editIndex, boolean added) {
        if ((index > -1) && (editIndex > -1)) {
            try {
                LaunchItem tempLaunchItem = mPopupDelList.get(editIndex);

                if (added) {
                    mPopupAppList.add(index, tempLaunchItem);
                } else {
                    mPopupAppList.remove(tempLaunchItem);
                }
            } catch (IndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Routes package broadcasts to add, remove or update. Returns true only when the chosen helper
     * reports a change or a match; unknown actions and no-op cases return false.
     */
    public boolean pkgManagerList(Intent intent, boolean smart) {
        boolean result = true;
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            if (DEBUG) Log.i("MultiWindowTrayInfo", "android.intent.action.PACKAGE_ADDED");
            // Add and remove events that carry EXTRA_REPLACING are part of an app update. Updates
            // are handled by the PACKAGE_REPLACED branch instead.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                String packageName = intent.getData()
                        .getSchemeSpecificPart();
                if (addInstalledPackage(packageName, smart)) {
                    return result;
                }
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            if (DEBUG) Log.i("MultiWindowTrayInfo", "android.intent.action.PACKAGE_REMOVE");
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                String packageName = intent.getData()
                        .getSchemeSpecificPart();
                if (removeInstalledPackage(packageName, smart)) {
                    return result;
                }
            }
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {
            if (DEBUG)
                Log.i("MultiWindowTrayInfo", "android.intent.action.PACKAGE_CHANGED");
            String packageName = intent.getData().getSchemeSpecificPart();
            PackageManager pm = mContext.getPackageManager();
            // A disabled package is removed like an uninstall, and an enabled or default-state
            // package is added. Any other state, including -1 when there is no PackageManager,
            // only logs.
            int state = (pm != null) ? pm.getApplicationEnabledSetting(packageName)
                    : -1;
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                if (removeInstalledPackage(packageName, smart)) {
                    return result;
                }
            } else if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                if (addInstalledPackage(packageName, smart)) {
                    return result;
                }
            } else {
                if (DEBUG)
                    Log.i("MultiWindowTrayInfo",
                            "android.intent.action.PACKAGE_CHANGED : state is invalid");
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            String packageName = intent.getData().getSchemeSpecificPart();

            if (DEBUG)
                Log.i("MultiWindowTrayInfo",
                        "android.intent.action.PACKAGE_REPLACED packageName="
                                + packageName);
            if (updateInstalledPackage(packageName)) {
                return result;
            }
        } else {
            if (DEBUG)
                Log.d("MultiWindowTrayInfo", "RECEIVER");
        }

        return false;
    }

    /**
     * Returns true if the package is already known. Otherwise it finds the package's first
     * launcher activity that qualifies for the requested list, adds it at the front and saves that
     * list.
     */
    public boolean addInstalledPackage(String packageName, boolean smart) {
        // Lists that were never built (both main lists empty) return false without changing
        // anything.
        if (mFlashBarAppList.size() == 0 && mFlashBarDelList.size() == 0) return false;

        updateSupportedAppList();

        if (smart) {
            for (LaunchItem i : mPopupAppList) {
                if (i.getResolveInfo().activityInfo.packageName.equals(packageName)) {
                      return true;
                }
            }
        } else {
            for (LaunchItem i : mFlashBarAppList) {
                if (i.getResolveInfo().activityInfo.packageName.equals(packageName)) {
                      return true;
                }
            }

            for (LaunchItem i : mFlashBarDelList) {
                if (i.getResolveInfo().activityInfo.packageName.equals(packageName)) {
                      return true;
                }
            }

            // A package that was hidden before it was uninstalled is restored to the hidden list,
            // using the old item, and saved without querying the package manager.
            for (LaunchItem i : mRemovedFromDelList) {
                if (i.getResolveInfo().activityInfo.packageName.equals(packageName)) {
                    mFlashBarDelList.add(i);
                    mRemovedFromDelList.remove(i);
                    saveFlashBarList();
                    return true;
                }
            }
        }

        PackageManager pm = mContext.getPackageManager();
        ResolveInfo mwInfo = null;
        Bundle metaData = null;
        Intent mainintent = new Intent(Intent.ACTION_MAIN, null);
        mainintent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainintent.setPackage(packageName);
        List<ResolveInfo> list = pm.queryIntentActivitiesAsUser(mainintent, PackageManager.GET_META_DATA
                |  PackageManager.GET_RESOLVED_FILTER, ActivityManager.getCurrentUser());

        for (ResolveInfo r : list) {
            ResolveInfo penInfo = null;
            try {
                if (mApplicationInfos.isSupportScaleApp(r.activityInfo)) {
                    penInfo = r;
                } else {
                    penInfo = null;
                }

                if (r.activityInfo.applicationInfo != null
                        && r.activityInfo.applicationInfo.metaData != null) {
                    metaData = r.activityInfo.applicationInfo.metaData;
                } else {
                    metaData = r.activityInfo.metaData;
                }

                // Qualifies through the enable flag, a multi-window launcher category on the
                // resolved filter (filled in because of GET_RESOLVED_FILTER), or the support
                // lists, checked in that order.
                if (metaData != null
                        && metaData.getBoolean("com.samsung.android.sdk.multiwindow.enable")) {
                    mwInfo = r;
                } else if (r.filter != null
                        && (r.filter.hasCategory("android.intent.category.MULTIWINDOW_LAUNCHER") ||
                            r.filter.hasCategory("com.sec.android.intent.category.MULTIWINDOW_LAUNCHER"))) {
                        mwInfo = r;
                } else if (mApplicationInfos.isSupportApp(r.activityInfo.packageName)) {
                    // The same package and component rule as in generateFlashBarList: when this
                    // activity fails it, it is not added to the main list.
                    if (mApplicationInfos.isSupportPackageList(r.activityInfo.packageName)
                            && !mApplicationInfos.isSupportComponentList(r.activityInfo.name)) {
                        mwInfo = null;
                    } else {
                        mwInfo = r;
                    }
                } else {
                    mwInfo = null;
                }

            } catch (Exception e) {
                if (DEBUG) Log.e("MultiWindowTrayInfo",
                        "generateFlashBarList() : exception occurs! while loading mw app (activityInfo="
                        + r.activityInfo + ")");
                e.printStackTrace();
                mwInfo = null;
            }

            // In smart mode only scale-supporting activities are added, to the second list, and
            // that list is saved.
            if (smart) {
                if (penInfo != null) {
                    if (DEBUG) Log.d("MultiWindowTrayInfo",
                            "generateFlashBarList() : loading penwidnow app (activityInfo="
                            + r.activityInfo + ")");
                    LaunchItem item = new LaunchItem(penInfo);
                    int oldPopupAppCnt = getPopupAppCnt();
                    addwithcheckduplicateForPenWindow(item);
                    savePopupList();
                    notifyAppListSizeChanged(oldPopupAppCnt);
                }
            }

            // In main mode, a qualifying activity is added to the visible main list and saved. It
            // goes to the front unless its title duplicates a visible item.
            if (!smart && mwInfo != null) {
                if (DEBUG) Log.d("MultiWindowTrayInfo",
                        "generateFlashBarList() : loading mw app (activityInfo=" + r.activityInfo
                        + ")");
                LaunchItem item = new LaunchItem(mwInfo);
                addwithcheckduplicate(item);
                saveFlashBarList();
            }

            // With bezel UI, a scale-only activity is also merged into the main list as pen-only.
            // This path does not save the main list.
            if (mConfigUseBezelUI && (penInfo != null) && (mwInfo == null)) {
                LaunchItem item = new LaunchItem(penInfo);
                addwithcheckduplicate(item);
                addwithcheckduplicateForPenWindowOnly(item);
            }

            // Returns as soon as one activity qualifies for the requested list; the package's
            // other launcher activities are not examined.
            if ((smart && penInfo != null) || (!smart && mwInfo != null)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Collects every item that belongs to the package in the requested list or lists, removes
     * those items from all five lists, then saves both files. Returns true only if something was
     * removed.
     */
    public boolean removeInstalledPackage(String packageName, boolean smart) {
        if (mFlashBarAppList.size() == 0 && mFlashBarDelList.size() == 0 && mPopupAppList.size() == 0) {
            return false; // error
        }
        List<LaunchItem> removeItem = new ArrayList<LaunchItem>();
        boolean result = true;

        if (smart) {
            for (LaunchItem i : mPopupAppList) {
                if (i.getResolveInfo().activityInfo.packageName.equals(packageName)) {
                    removeItem.add(i);
                }
            }
            for (LaunchItem i : mPopupDelList) {
                if (i.getResolveInfo().activityInfo.packageName.equals(packageName)) {
                    removeItem.add(i);
                }
            }
        } else {
            for (LaunchItem i : mFlashBarAppList) {
                if (i.getResolveInfo().activityInfo.packageName.equals(packageName)) {
                    removeItem.add(i);
                } else {
                    // For templates, every other component is checked as well as the first.
                    if (i.getLists().size() > 1) {
                        if (componentsIncludePackage(i, packageName)) {
                                removeItem.add(i);
                        }
                    }
                }
            }

            for (LaunchItem i : mFlashBarDelList) {
                if (i.getResolveInfo().activityInfo.packageName.equals(packageName)) {
                    removeItem.add(i);
                    // Only hidden items whose first component matches are remembered, so
                    // addInstalledPackage can restore them as hidden later.
                    mRemovedFromDelList.add(i);
                } else {
                    if (i.getLists().size() > 1) {
                        if (componentsIncludePackage(i, packageName)) {
                            removeItem.add(i);
                        }
                    }
                }
            }
        }

        if (!removeItem.isEmpty()) {
            int oldPopupAppCnt = getPopupAppCnt();
            // Each collected item is removed from every list, whichever list it was found in.
            for (LaunchItem i : removeItem) {
                mFlashBarDelList.remove(i);
                mFlashBarAppList.remove(i);
                mPopupAppList.remove(i);
                mPopupDelList.remove(i);
                mPenWindowOnlyList.remove(i);
            }
            saveFlashBarList();
            savePopupList();
            notifyAppListSizeChanged(oldPopupAppCnt);
        }

        result = removeItem.isEmpty() ? false : true;
        return result;
    }

    private boolean componentsIncludePackage(LaunchItem item, String packageName) {
        for (Pair<ResolveInfo, Integer> p : item.getLists()) {
            if (p.first.activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces stale ResolveInfo objects after a package update and rebuilds icons. It returns
     * true once any main or hidden item references one of the package's current launcher
     * activities.
     */
    public boolean updateInstalledPackage(String packageName) {
        if (mFlashBarAppList.size() == 0 && mFlashBarDelList.size() == 0) {
            return false; // error
        }

        boolean result = false;
        // Fresh launcher ResolveInfos for the package, for the current user, with metadata.
        List<ResolveInfo> lr = queryResolveInfo(packageName);

        for (LaunchItem i : mFlashBarAppList) {
            for (Pair<ResolveInfo, Integer> p : i.getLists()) {
                ResolveInfo r = p.first;

                if (r.activityInfo.packageName.equals(packageName)) {
                    for (ResolveInfo rs : lr) {
                        if (rs.activityInfo.name.equals(r.activityInfo.name)) {
                            if (DEBUG)
                                Log.d("MultiWindowTrayInfo",
                                        "updateInstalledPackage() : item=" + i.getTitle());
                            result = true;
                        }
                    }
                }
            }

            if (result == true) {
                for (ResolveInfo rs : lr) {
                    // updateResolveInfo only replaces entries whose activity class name matches,
                    // keeping zone and position. The icon is then rebuilt from the new data.
                    i.updateResolveInfo(rs);
                    i.refreshItemIcon();
                }
            }
        }

        for (LaunchItem i : mFlashBarDelList) {
            if (DEBUG)
                Log.d("MultiWindowTrayInfo",
                        "updateInstalledPackage() : mFlashBarDelList item title="
                                + i.getTitle());
            for (Pair<ResolveInfo, Integer> p : i.getLists()) {
                ResolveInfo r = p.first;

                if (r.activityInfo.packageName.equals(packageName)) {
                    for (ResolveInfo rs : lr) {
                        if (rs.activityInfo.name.equals(r.activityInfo.name)) {
                            if (DEBUG)
                                Log.d("MultiWindowTrayInfo",
                                        "updateInstalledPackage() : item="
                                                + i.getTitle());
                            result = true;
                        }
                    }
                }
            }
            if (result == true) {
                for (ResolveInfo rs : lr) {
                    i.updateResolveInfo(rs);
                    i.refreshItemIcon();
                }
            }
        }

        return result;
    }

    /**
     * Copies the query result into a new list, so callers can keep or change it without touching
     * the package manager's list.
     */
    private List<ResolveInfo> queryResolveInfo(String packageName) {
        Intent mainintent = new Intent(Intent.ACTION_MAIN, null);
        mainintent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainintent.setPackage(packageName);
        List<ResolveInfo> list = mContext
                .getPackageManager()
                .queryIntentActivitiesAsUser(mainintent,
                        PackageManager.GET_META_DATA |  PackageManager.GET_RESOLVED_FILTER, ActivityManager.getCurrentUser());

        List<ResolveInfo> result = new ArrayList<ResolveInfo>();
        for (ResolveInfo r : list) {
            result.add(r);
        }

        return result;
    }

    /**
     * Searches single-app items only, visible first and then hidden, for an exact activity class
     * name. Templates are skipped, so each result comes from a standalone item.
     */
    private ResolveInfo findResolveInfo(String name) {
        ResolveInfo info = null;

        for (int i = 0, size = mFlashBarAppList.size(); i < size; i++) {
            LaunchItem srcItem = mFlashBarAppList.get(i);
            List<Pair<ResolveInfo, Integer>> lists = srcItem.getLists();

            if (lists.size() > 1) // template
                continue;

            info = srcItem.getResolveInfo();

            if (name.equals(info.activityInfo.name)) {
                return info;
            }
        }

        for (int i = 0, size = mFlashBarDelList.size(); i < size; i++) {
            LaunchItem srcItem = mFlashBarDelList.get(i);
            List<Pair<ResolveInfo, Integer>> lists = srcItem.getLists();

            if (lists.size() > 1) // template
                continue;

            info = srcItem.getResolveInfo();
            if (name.equals(info.activityInfo.name)) {
                return info;
            }
        }

        return null;
    }

    /**
     * Builds a template from running tasks and stores it visibly at the front. Returns 0 on
     * success, -1 when fewer than two tasks resolve, and -2 when a visible item already has the
     * title.
     */
    public int addTemplate(List<ActivityManager.RunningTaskInfo> Tasks, String title, boolean displayInfo) {
        int result = 0;
        List<Pair<ResolveInfo, Integer>> lists = new ArrayList();

        for (ActivityManager.RunningTaskInfo task : Tasks) {
            String className = getClassName(task);
            // Tries the task's own class first, then its base activity, then the first launcher
            // activity of the base package.
            ResolveInfo r = findResolveInfo(className);
            if (r == null && task.baseActivity != null) {
                // fall back to the base activity, then to the first launcher activity of its package
                r = findResolveInfo(task.baseActivity.getClassName());
                if (r == null) {
                    List<ResolveInfo> multiLauncherLists = queryResolveInfo(
                            task.baseActivity.getPackageName());
                    if (multiLauncherLists.size() > 0) {
                        r = multiLauncherLists.get(0);
                    }
                }
            }

            if (r != null) {
                if (DEBUG) Log.d("MultiWindowTrayInfo", "addTemplate r = " + r);

                // keep the entries sorted by zone
                int index = 0;
                // The insertion index counts the existing entries with a smaller zone, keeping
                // pairs sorted by zone. Example: existing [1, 8] and new zone 4 gives index 1 and
                // [1, 4, 8].
                for (Pair pair : lists) {
                    if (MultiWindowStyle.getMultiWindowStyle(task).getZone() > (Integer) pair.second) {
                        index++;
                    }
                }
                lists.add(index, new Pair<ResolveInfo, Integer>(r,
                        MultiWindowStyle.getMultiWindowStyle(task).getZone()));
            } else {
                // A task that cannot be resolved is skipped after a toast. The template can still
                // succeed if two others resolve.
                Toast.makeText(mContext, mContext.getString(R.string.template_unable_to_add),
                        Toast.LENGTH_LONG).show();
            }
        }

        if (lists.size() > 1) {
            // When displayInfo is false, the title is built from component labels; otherwise title
            // is used, and a null title takes the next free default name.
            LaunchItem item = new LaunchItem(lists, title, !displayInfo);

            if (!addwithcheckduplicate(item)) {
                result = -2;
                Toast.makeText(mContext, mContext.getString(R.string.template_name_exists),
                        Toast.LENGTH_LONG).show();
            } else {
                if (DEBUG) Log.d("MultiWindowTrayInfo", "Add new template!!");
                for (Pair p : item.getLists()) {
                    ResolveInfo ri = (ResolveInfo) p.first;
                    if (DEBUG) Log.d("MultiWindowTrayInfo", "Stored Package : " + ri.activityInfo.packageName);
                }
                // Saved only on success, and the title is then counted toward
                // MAXIMUM_TEMPLATE_NUM.
                saveFlashBarList();
                mTemplateList.add(item.getTitle());
            }
        } else {
            if (DEBUG) Log.d("MultiWindowTrayInfo", "template add fail. current running app is null or only have 1");
            result = -1;
        }

        return result;
    }

    /**
     * Removes the template from the list that isDelList selects, forgets its title and saves.
     * Negative positions only log.
     */
    public void removeTemplate(int position, boolean isDelList) {
        if (position > ESTIMATE_INVALID_VALUE) {
            LaunchItem item;

            if (isDelList) {
                item = mFlashBarDelList.get(position);
                mFlashBarDelList.remove(item);
            } else {
                item = mFlashBarAppList.get(position);
                mFlashBarAppList.remove(item);
            }

            if (item != null) {
                // Removes the first equal title, so one duplicate title leaves mTemplateList per
                // call.
                mTemplateList.remove(item.getTitle());
            }

            saveFlashBarList();
        } else {
            if (DEBUG) Log.i("MultiWindowTrayInfo", "removeTemplate : index == ESTIMATE_INVALID_VALUE");
        }
    }

    /**
     * A position is a template when its item holds more than one component. Negative positions
     * give false.
     */
    public boolean isTemplate(int position, boolean isDelList) {
        boolean result = false;

        if (position > ESTIMATE_INVALID_VALUE) {
            if (isDelList) {
                if (mFlashBarDelList.get(position).getLists().size() > 1) {
                    result = true;
                }
            } else {
                if (mFlashBarAppList.get(position).getLists().size() > 1) {
                    result = true;
                }
            }
        } else {
            if (DEBUG) Log.i("MultiWindowTrayInfo", "isTemplate : index == ESTIMATE_INVALID_VALUE");
        }

        return result;
    }

    /**
     * Shows a toast and returns false once ten titles are counted, matching MAXIMUM_TEMPLATE_NUM.
     */
    public boolean canAddTemplate() {
        boolean result = false;

        if (mTemplateList.size() >= MAXIMUM_TEMPLATE_NUM) {
            Toast.makeText(mContext, mContext.getString(R.string.template_limit_reached),
                    Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Always returns 0, so default main-list orders in generateFlashBarList start at 1.
     */
    private int makeExampleTemplate(MultiUserPreferences prefs) {
        int tempIndex = 0;
        return tempIndex;
    }

    private String getClassName(ActivityManager.RunningTaskInfo task) {
        return task.baseActivity.getClassName();
    }

    /**
     * The bitmap of an icon: a bitmap icon's own, any other icon (adaptive icons, the default one
     * included) drawn into one at its intrinsic size.
     */
    static Bitmap toBitmap(Drawable d) {
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b;
    }

    /**
     * At least one drawable must be non-null, because the first bitmap is passed as the base of the
     * folder icon.
     */
    private Drawable generateMultiIcon(List<Drawable> drawables) {
        List<Bitmap> bitmapList = new ArrayList();
        Bitmap folderBitmap;
        BitmapDrawable bd;
        int count = drawables.size();

        for (int i = 0; i < count; i++) {
            if (drawables.get(i) != null) {
                bitmapList.add(toBitmap(drawables.get(i)));
            }
        }

        folderBitmap = FolderIconHelper.createFolderIconWithPlate(
                bitmapList.get(0), bitmapList);
        bd = new BitmapDrawable(mContext.getResources(), folderBitmap);

        return bd;
    }

    /**
     * Uses the same lookup chain as addTemplate and loads the icon through ResolveInfo.loadIcon.
     * Returns null when no ResolveInfo is found.
     */
    public Drawable getIconByRunningTaskInfo(ActivityManager.RunningTaskInfo task) {
        Drawable drawable;
        String className = getClassName(task);
        ResolveInfo r = findResolveInfo(className);
        if (r == null && task.baseActivity != null) {
            // fall back to the base activity, then to the first launcher activity of its package
            r = findResolveInfo(task.baseActivity.getClassName());
            if (r == null) {
                List<ResolveInfo> multiLauncherList = queryResolveInfo(
                        task.baseActivity.getPackageName());
                if (multiLauncherList.size() > 0) {
                    r = multiLauncherList.get(0);
                }
            }
        }
        drawable = r != null ? r.loadIcon(mContext
                .getPackageManager()) : null;
        return drawable;
    }

    public Drawable getIconByIndex(int index) {
        Drawable d;
        LaunchItem item = mFlashBarAppList.get(index);
        d = item.getIcon();

        return d;
    }

    /**
     * Joins component labels by zone into a default template title, for example "Mail/Web".
     * Returns null if any task cannot be resolved.
     */
    public CharSequence getDefaultTemplateText(List<ActivityManager.RunningTaskInfo> Tasks) {
        String defaultText = new String();
        String[] zoneText = { "", "", "", "" };
        // Zone bits: 1 top-left, 2 bottom-left, 4 top-right, 8 bottom-right. They are tested with
        // bit masks against each task's zone.
        int topLeft = 0x00000001;
        int bottomLeft = 0x00000002;
        int topRight = 0x00000004;
        int bottomRight = 0x00000008;

        for (int i = 0, cnt = Tasks.size(); i < cnt; i++) {
            String className = getClassName(Tasks.get(i));
            ResolveInfo r = findResolveInfo(className);
            if (r == null && Tasks.get(i).baseActivity != null) {
                // fall back to the base activity, then to the first launcher activity of its package
                r = findResolveInfo(Tasks.get(i).baseActivity
                        .getClassName());
                if (r == null) {
                    List<ResolveInfo> multiLauncherList = queryResolveInfo(Tasks.get(i).baseActivity.getPackageName());
                    if (multiLauncherList.size() > 0) {
                        r = multiLauncherList.get(0);
                    }
                }

                // The base-package fallback runs only inside the base-activity branch, so it is
                // never tried when baseActivity is null.
                if (r == null && Tasks.get(i).baseActivity != null) {
                    List<ResolveInfo> multiLauncherList = queryResolveInfo(
                            Tasks.get(i).baseActivity.getPackageName());
                    if (multiLauncherList.size() > 0) {
                        r = multiLauncherList.get(0);
                    }
                }
            }

            if (r == null) {
                defaultText = null;
                return defaultText;
            }

            String tempString = r.loadLabel(mContext
                    .getPackageManager()).toString();
            int zone = MultiWindowStyle.getMultiWindowStyle(Tasks.get(i)).getZone();
            // Left bits win when a zone has both sides set. Example: tasks at zone 1 "Mail" and
            // zone 8 "Web" fill slots 0 and 3, giving "Mail" + "" + "" + "/Web" = "Mail/Web".
            if ((zone & (topLeft | bottomLeft)) != 0) { // left
                if ((zone & topLeft) != 0)
                    zoneText[0] = tempString;
                else
                    zoneText[1] = "/" + tempString;
            }else if ((zone & (topRight | bottomRight)) != 0) { // right
                if ((zone & topRight) != 0)
                    zoneText[2] = "/" + tempString;
                else
                    zoneText[3] = "/" + tempString;
            }
        }
        for (int i = 0; i < zoneText.length; i++) {
            defaultText += zoneText[i];
        }
        return defaultText;
    }

    /**
     * Finds the first unused default title. It sorts template titles case-insensitively and bumps
     * a counter each time the current candidate is taken.
     */
    public CharSequence getAvailableTemplateText() {
        prefixTemplate =
                mContext.getString(R.string.template_default_title);
        String available = prefixTemplate;

        if (mTemplateList.size() == 0) {
            available = prefixTemplate;
        } else {
            Comparator c = new Comparator<CharSequence>() {
                @Override
                public int compare(CharSequence o1, CharSequence o2) {
                    return String.CASE_INSENSITIVE_ORDER.compare(
                            o1.toString(), o2.toString());
                }
            };

            Collections.sort(mTemplateList, c);
            int cnt = mTemplateList.size();
            int count = 0;
            for (int i = 0; i < cnt; i++) {
                // Example: with titles ["P", "P_1"], "P" matches and the candidate becomes "P_1";
                // "P_1" then matches and it becomes "P_2".
                if (mTemplateList.get(i).toString().startsWith(prefixTemplate))
                    if (available.equals(mTemplateList.get(i)))
                        available = prefixTemplate + "_" + String.valueOf(++count);
            }
        }

        return available;
    }

    /**
     * Compares by title against mPenWindowOnlyList. The index must be valid in the visible main
     * list.
     */
    public boolean isPenWindowOnly(int index) {
        LaunchItem item = mFlashBarAppList.get(index);

        for (LaunchItem launchItem : mPenWindowOnlyList) {
            if (item.getTitle().equals(launchItem.getTitle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears both files, including the saved flags, so makeFlashBarList rebuilds defaults from the
     * support lists.
     */
    public void resetMultiWindowTray() {
        MultiUserPreferences prefs = new MultiUserPreferences(mFlashBarListFileName, mContext, false);
        MultiUserPreferences prefsPopupApp = new MultiUserPreferences(mPopupListFileName, mContext, true);
        prefs.clear();
        prefsPopupApp.clear();

        prefs.commit();
        prefsPopupApp.commit();

        makeFlashBarList();
    }

    /**
     * Either a single app (one pair with zone 0) or a template (two or more pairs with zones). It
     * is an inner class because it uses mContext and the outer icon and title helpers.
     */
    public class LaunchItem {
        private Drawable mIcon = null;
        private CharSequence mTitle = null;
        private Bitmap mShadowedBitmap = null;
        private Bitmap mTumbnail = null;
        private boolean mDefaultTitle = true;
        private int mTaskId = -1;
        /**
         * Pairs of ResolveInfo and zone. The first pair identifies the item for order keys, for
         * package checks and for getResolveInfo.
         */
        List<Pair<ResolveInfo, Integer>> mLists = new ArrayList<Pair<ResolveInfo, Integer>>();

        /**
         * Loads label and icon, then draws the icon into an ARGB bitmap at its intrinsic size to
         * build the shadowed bitmap shown for single apps.
         */
        LaunchItem(ResolveInfo ri) {
            mLists.add(new Pair<ResolveInfo, Integer>(ri, 0));
            mTitle = ri.loadLabel(mContext.getPackageManager());
            mIcon = loadIconForResolve(ri);

            // Bitmap.createBitmap needs a positive width and height, so the icon must report a
            // positive intrinsic size.
            Bitmap tempBitmap = Bitmap.createBitmap(mIcon.getIntrinsicWidth(),
                    mIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(tempBitmap);

            mIcon.setBounds(0, 0, mIcon.getIntrinsicWidth(),
                    mIcon.getIntrinsicHeight());
            mIcon.draw(tempCanvas);

            mShadowedBitmap = ClipImageLibrary.makeImageShadow(tempBitmap, 3, 0, 5);
        }

        /**
         * A larger zone than the previous pair appends its icon; otherwise the icon goes to the
         * front. Example: pairs read in zone order [2, 1] give icons [zone1, zone2].
         */
        LaunchItem(List<Pair<ResolveInfo, Integer>> lists, String title, boolean isDefaultType) {
            int oldzone = 0;
            List<Drawable> drawables = new ArrayList<Drawable>();
            for (Pair p : lists) {
                mLists.add(p);
                if ((int)p.second > oldzone) {
                    drawables.add(loadIconForResolve((ResolveInfo)p.first));
                } else {
                    drawables.add(0, loadIconForResolve((ResolveInfo)p.first));
                }
                oldzone = (int)p.second;
            }

            if (title != null) {
                mTitle = title;
            } else {
                // A null title takes the next free default name from getAvailableTemplateText.
                mTitle = getAvailableTemplateText();
            }
            mIcon = generateMultiIcon(drawables);
            mDefaultTitle = isDefaultType;
        }

        Drawable getIcon() {
            return mIcon;
        }

        Bitmap getShadowedBitmap() {
            return mShadowedBitmap;
        }


        /**
         * Single apps always show their current label. Templates with a default title join the
         * labels with "/", e.g. "Mail/Web"; other templates return the stored title.
         */
        CharSequence getTitle() {
            if (getLists().size() < 2) {
                return getResolveInfo().loadLabel(mContext.getPackageManager());
            } else if (mDefaultTitle) {
                int size = getLists().size();
                String title = new String();
                for (int i = 0; i < size; i++) {
                    title += getLists().get(i).first.loadLabel(mContext.getPackageManager()).toString();
                    if (i != size - 1)
                        title += "/";
                }
                return title;
            } else {
                return mTitle;
            }
        }

        ResolveInfo getResolveInfo() {
            return mLists.get(0).first;
        }

        /**
         * Replaces each pair whose activity class name matches with the fresh ResolveInfo, at the
         * same index and with the same zone.
         */
        void updateResolveInfo(ResolveInfo ri) {
            for (int i = 0; i < mLists.size(); i++)
                if (ri.activityInfo.name.equals(mLists.get(i).first.activityInfo.name)) {
                    int zone = (int)mLists.get(i).second;
                    mLists.remove(mLists.get(i));
                    mLists.add(i, new Pair<ResolveInfo, Integer>(ri, zone));
                }
        }

        /**
         * Returns null for single apps. For templates it returns the second pair, which
         * removeInstalledPackage checks against the package.
         */
        ResolveInfo getResolveInfo2() {
            if (getLists().size() < 2)
                return null;
            else {
                if (DEBUG) Log.d("MultiWindowTrayInfo", "getResolveInfo2() return. mLists.get(1).first=" +
                        String.valueOf(mLists.get(1).first));

                return mLists.get(1).first;
            }
        }

        /**
         * Returns the live list; adding to it changes this item's component set directly.
         */
        List<Pair<ResolveInfo, Integer>> getLists() {
            return mLists;
        }

        boolean isDefaultTitle() {
            return mDefaultTitle;
        }

        /**
         * Rebuilds icons from the current pairs, in the same way as the constructors: a combined
         * icon for templates, and icon plus shadowed bitmap for single apps.
         */
        void refreshItemIcon() {
            if (getLists().size() > 1) {
               int oldzone = 0;
                List<Drawable> drawables = new ArrayList<Drawable>();
                for (Pair p : mLists) {
                    if ( (int)p.second > oldzone ) {
                        drawables.add(loadIconForResolve((ResolveInfo)p.first));
                    } else {
                        drawables.add(0, loadIconForResolve((ResolveInfo)p.first));
                    }
                    oldzone = (int)p.second;
                }

                mIcon = generateMultiIcon(drawables);

            } else {
                mIcon = loadIconForResolve(getResolveInfo());

                Bitmap tempBitmap = Bitmap.createBitmap(mIcon.getIntrinsicWidth(),
                        mIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(tempBitmap);
                mIcon.setBounds(0, 0, mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight());
                mIcon.draw(tempCanvas);
                mShadowedBitmap = ClipImageLibrary.makeImageShadow(tempBitmap, 3, 0, 5);
            }
        }

        public Bitmap getThumbnail() {
            return mTumbnail;
        }

        public int getTaskId() {
            return mTaskId;
        }
    }

    /**
     * Pairs an item with its saved order so that Collections.sort can rebuild the visible list,
     * flagging equal orders as it goes.
     */
    public static class OrderedItem implements Comparable<OrderedItem> {
        LaunchItem mItem;
        int mOrder;
        boolean mDuplicatedOrder;

        public OrderedItem(LaunchItem item, int order) {
            mItem = item;
            mOrder = order;
        }

        public LaunchItem getItem() {
            return mItem;
        }

        public int getOrder() {
            return mOrder;
        }

        @Override
        public int compareTo(OrderedItem obj) {
            // Any correct sort must compare equal neighbours at least once, so at least one of two
            // items with the same order gets flagged as the receiver.
            if (mOrder == obj.getOrder()) {
                mDuplicatedOrder = true;
            }

            // Gives ascending order. Orders are small positive counts, so the subtraction cannot
            // overflow.
            return mOrder - obj.getOrder();
        }
    }
}
