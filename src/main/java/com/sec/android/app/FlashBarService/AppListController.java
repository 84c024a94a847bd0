/*
 * Launches apps picked from the multi-window tray and maps screen points to split-screen zones for
 * drag-and-drop guides. updateWindowRects fills two parallel lists under mLock, mZoneRect and
 * mZoneInfo, where the rect at index i belongs to the zone id at index i. It also sets a docking
 * band around the center bar. getCurrentZone, getCurrentGuideRect and getRectByZone read these
 * lists. The launch and blocking methods store the item's single intent in mIntent before
 * getRunningTaskCnt reads it, and multi-app launches are rezoned and sorted by getExecutePriority
 * before being started together.
 */
package com.sec.android.app.FlashBarService;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.samsung.android.multiwindow.MultiWindowApplicationInfos;
import com.samsung.android.multiwindow.MultiWindowFacade;
import com.samsung.android.multiwindow.MultiWindowStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppListController {
    // Constants
    private final short ESTIMATE_INVALID_VALUE = -1;
    private final short WINDOW_PORTRAIT_MODE = 1;
    private final short WINDOW_LANDSCAPE_MODE = 1;
    private final short MULTIWINODW_SPLIT_ZONE_A = 1;
    private final short MULTIWINODW_SPLIT_ZONE_C = 3;
    /**
     * Guards mZoneRect and mZoneInfo, which updateWindowRects clears and refills while the lookup
     * methods iterate them.
     */
    private final Object mLock = new Object();



    // Core
    private AbstractAppListWindow mAppListWindow = null;
    private MultiWindowTrayInfo mMultiWindowTrayInfo;
    MultiWindowTrayService mMultiWindowTrayService;
    private Context mContext;
    /**
     * The intent currently being examined. startActivity, startFreeStyleActivity,
     * isLaunchingBlockedItem and focusToSelectedApp assign it; getRunningTaskCnt and
     * getSelectedTaskAffinity read it.
     */
    private Intent mIntent;
    private WindowManager mWindowManager;

    // Rect
    private ArrayList<Integer> mZoneInfo = new ArrayList<Integer>();
    /**
     * Index 0 is always the full display. The next entries are the two halves and, with quad view,
     * the four quarters cut at the center bar point.
     */
    private ArrayList<Rect> mZoneRect = new ArrayList<Rect>();
    /**
     * Band reaching one tenth of the display size on each side of the center bar. Inside it, a
     * point is snapped to zone 3 or 12.
     */
    private Rect mDockingArea = null;
    /**
     * Front activity style cached by the last updateWindowRects. getCurrentZone uses it without
     * refreshing, so a null value makes it report zone 0.
     */
    private MultiWindowStyle mMultiWindowStyle = null;
    /**
     * When equal to WINDOW_PORTRAIT_MODE, the halves are top and bottom; otherwise they are left
     * and right.
     */
    private int mDisplayOrientation;

    // QuadView support
    boolean mSupportQuadView = false;
    /**
     * Limit from the facade. isLaunchingBlockedItem blocks a multiple-task intent once this many
     * matching tasks run.
     */
    private int mMultiInstanceMaxCnt;

    // Running Task
    private final int MAX_TASKS = 100;
    private ActivityManager mActivityManager;
	/**
	 * Last state written to settings, so setMWTrayOpenState writes only on a change.
	 */
	private boolean mIsMWTrayOpen = false;
    private MultiWindowFacade mMultiWindowFacade;
    private MultiWindowApplicationInfos mApplicationInfos = null;
    /**
     * Written only by getCurrentGuideRect's preview branch, which swaps 3 and 12 before leaving it
     * here.
     */
    public int mPreviewFullAppZone = 0;

    public AppListController(Context context, AbstractAppListWindow applist,
            MultiWindowTrayInfo trayinfo, MultiWindowTrayService service) {
        mContext = context;
        mAppListWindow = applist;
        mMultiWindowTrayInfo = trayinfo;
        mMultiWindowTrayService = service;

        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The facade must be fetched before getAvailableMultiInstanceCnt and updateWindowRects,
        // which both call it.
        mMultiWindowFacade = (MultiWindowFacade) mContext.getSystemService("multiwindow_facade");

        mDisplayOrientation = mContext.getResources().getConfiguration().orientation;
        mDockingArea = new Rect();
        // A failing feature query is ignored and leaves quad view off, so only the full screen and
        // two halves are built.
        try {
            mSupportQuadView =
                mContext.getPackageManager().hasSystemFeature("com.sec.feature.multiwindow.quadview");
        } catch (Exception e) {
        }
        mMultiInstanceMaxCnt = mMultiWindowFacade.getAvailableMultiInstanceCnt();
        // Runs after mDockingArea exists and mSupportQuadView is set, because it writes into the
        // former and uses the latter to decide how many zones to add.
        updateWindowRects();

        mApplicationInfos = MultiWindowApplicationInfos.getInstance();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Zone rects are rebuilt only when the orientation actually changes; other configuration
        // changes keep the current rects.
        if (mDisplayOrientation != newConfig.orientation) {
            mDisplayOrientation = newConfig.orientation;
            updateWindowRects();
        }
    }

    // Lower value is launched first
    private int getExecutePriority (int zone) {
        // Launch order is 3, 12, 1, 4, 2, 8. Any other id keeps -1 and so sorts ahead of all known
        // zones.
        int priority = -1;

        if (zone == 3) {
            priority = 0;
        }
        else if (zone == 12) {
            priority = 1;
        }
        else if (zone == 1) {
            priority = 2;
        }
        else if (zone == 4) {
            priority = 3;
        }
        else if (zone == 2) {
            priority = 4;
        }
        else if (zone == 8) {
            priority = 5;
        }
        return priority;
    }

    /**
     * Launches the tray item at mcurDstIndex. An x and y of -1 mean there is no drop point, so the
     * zone comes from the front activity instead.
     */
    public void startActivity(int mcurDstIndex, int x, int y) {
        List<Intent> lIntent = mMultiWindowTrayInfo.getFlashBarIntent(mcurDstIndex, true, false);

        if (!lIntent.isEmpty()) {
            if (lIntent.size() == 1) {
                mIntent = lIntent.get(0);
                boolean singleInstanceMode = false;
                // Called only after mIntent is assigned above, since the count matches tasks
                // against mIntent's affinity. Scaled tasks are counted; hidden ones are not.
                int cnt = getRunningTaskCnt(false, true, false);
                if (cnt > 0) {
                    singleInstanceMode = true;
                }

                // A multiple-task app that already runs and is launched without a drop point opens
                // the history bar dialog instead of starting another instance.
                if (singleInstanceMode &&
                    ((mIntent.getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) != 0)) {
                    if (x == -1 && y == -1) {
                        mAppListWindow.showHistoryBarDialog(mcurDstIndex);
                        return;
                    }
                }

                // Stops here when isLaunchingBlockedItem reports the instance limit reached or an
                // existing single task.
                if (isLaunchingBlockedItem(mcurDstIndex)) return;
                MultiWindowStyle windowStyle = new MultiWindowStyle(1);
                if (x != -1 && y != -1) {
                    // Only the updateFlashBarState call is conditional. The setZone below runs for
                    // every drop point, including zone 0 when no split rect holds the point.
                    if (getCurrentZone(x, y) == 15 || getCurrentZone(x, y) == 0)
                    mAppListWindow.updateFlashBarState(true, false);
                   windowStyle.setZone(getCurrentZone(x, y));
                } else {
                    // Without a point, the new window takes the front activity's zone when that
                    // activity has style option 2 enabled. Otherwise the style keeps only what its
                    // constructor set.
                    MultiWindowStyle frontActivityMultiWindowStyle = mMultiWindowFacade.getFrontActivityMultiWindowStyle(1);
                    if (frontActivityMultiWindowStyle != null) {
                        if (frontActivityMultiWindowStyle.isEnabled(2)) {
                            windowStyle.setType(1);
                            windowStyle.setZone(frontActivityMultiWindowStyle.getZone());
                            mAppListWindow.updateFlashBarState(false, false);
                        }
                    }
                }
                mMultiWindowTrayService.initCenterBarIfNeed();
                MultiWindowStyle.setMultiWindowStyle(mIntent, windowStyle);
                startActivitySafe(mIntent);
            } else {
                // Several intents are launched together. Zone 1 is rewritten to 3 and zone 4 to
                // 12, then the array is sorted by getExecutePriority. Example: zones 2, 1, 8
                // become 2, 3, 8 with priorities 4, 0, 5, so the launch order is 3, 2, 8.
                Intent[] intents = lIntent.toArray(new Intent[lIntent.size()]);
                for (int i = 0; i < intents.length; i++) {
                    if (MultiWindowStyle.getMultiWindowStyle(intents[i]).getZone() == MULTIWINODW_SPLIT_ZONE_A)
                        MultiWindowStyle.getMultiWindowStyle(intents[i]).setZone(MULTIWINODW_SPLIT_ZONE_C);
                    else if (MultiWindowStyle.getMultiWindowStyle(intents[i]).getZone() == 4)
                        MultiWindowStyle.getMultiWindowStyle(intents[i]).setZone(12);
                }
                // Swaps only when the earlier intent's priority is strictly greater, so each outer
                // pass leaves the lowest remaining priority in slot i.
                for(int i=0; i < intents.length-1; i++) {
                    for(int j=i+1; j < intents.length; j++) {
                        if (getExecutePriority(MultiWindowStyle.getMultiWindowStyle(intents[i]).getZone())
                                > getExecutePriority(MultiWindowStyle.getMultiWindowStyle(intents[j]).getZone())) {
                            Intent tempIntent = intents[i];
                            intents[i] = intents[j];
                            intents[j] = tempIntent;
                        }
                    }
                }
                mMultiWindowTrayService.initCenterBarIfNeed();
                startActivitiesSafe(intents);
                mAppListWindow.updateFlashBarState(false, false);
            }
            // With preview scaling enabled, the list is relaid out after either kind of launch.
            if (MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                mAppListWindow.updateAppListRelayout(false);
            }
        }
    }

    public void startActivity(final int mcurDstIndex) {
        startActivity(mcurDstIndex, -1, -1);
    }

    /**
     * Launches the item as a type 2 window with option 2048. When launching is blocked, the
     * existing task is focused instead.
     */
    public void startFreeStyleActivity(final int mcurDstIndex) {
        List<Intent> lIntent = mMultiWindowTrayInfo.getFlashBarIntent(mcurDstIndex, true, false);

        if (!lIntent.isEmpty()) {
            if (lIntent.size() == 1) {
                mIntent = lIntent.get(0);
                boolean singleInstanceMode = false;
                int cnt = getRunningTaskCnt(false, true, false);
                if (cnt > 0) {
                    singleInstanceMode = true;
                }

                // Unlike startActivity, a running multiple-task app always opens the history
                // dialog here, because there is no drop-point check.
                if (singleInstanceMode &&
                    ((mIntent.getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) != 0)) {
                    mAppListWindow.showHistoryBarDialog(mcurDstIndex);
                    return;
                }

                // focusToSelectedApp brings the matching running task to the front in place of a
                // new launch.
                if (isLaunchingBlockedItem(mcurDstIndex)) {
                    focusToSelectedApp(mcurDstIndex);
                    return;
                }
                Intent intent = lIntent.get(0);
                // displayFrame is a new Rect with no size, so the bounds set below carry no size
                // from this method.
                Rect displayFrame = new Rect();

                ActivityInfo aInfo = intent.resolveActivityInfo(mContext.getPackageManager(), PackageManager.GET_META_DATA);
                // Only activities that MultiWindowApplicationInfos reports as scale-capable are
                // launched. Others get a short toast naming the app's label.
                if (isSupportScaleApp(aInfo)) {
                    MultiWindowStyle mwStyle = new MultiWindowStyle(2);
                    mwStyle.setOption(2048, true);
                    mwStyle.setBounds(displayFrame);
                    MultiWindowStyle.setMultiWindowStyle(intent, mwStyle);
                    mContext.startActivity(intent);
                } else {
                    ResolveInfo r = mMultiWindowTrayInfo.getAppResolveInfo(mcurDstIndex);
                    String appName = (String) r.loadLabel(mContext.getPackageManager());
                    Toast.makeText(mContext, mContext.getString(R.string.app_not_support_minimize, appName), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Same rezoning and priority sort as in startActivity's group launch.
                Intent[] intents = lIntent.toArray(new Intent[lIntent.size()]);
                for (int i = 0; i < intents.length; i++) {
                    if (MultiWindowStyle.getMultiWindowStyle(intents[i]).getZone() == MULTIWINODW_SPLIT_ZONE_A)
                        MultiWindowStyle.getMultiWindowStyle(intents[i]).setZone(MULTIWINODW_SPLIT_ZONE_C);
                    else if (MultiWindowStyle.getMultiWindowStyle(intents[i]).getZone() == 4)
                        MultiWindowStyle.getMultiWindowStyle(intents[i]).setZone(12);
                }
                for(int i=0; i < intents.length-1; i++) {
                    for(int j=i+1; j < intents.length; j++) {
                        if (getExecutePriority(MultiWindowStyle.getMultiWindowStyle(intents[i]).getZone())
                                > getExecutePriority(MultiWindowStyle.getMultiWindowStyle(intents[j]).getZone())) {
                            Intent tempIntent = intents[i];
                            intents[i] = intents[j];
                            intents[j] = tempIntent;
                        }
                    }
                }
                // Only the first intent after sorting is switched to type 0; the rest keep the
                // styles they came with.
                MultiWindowStyle windowStyle = MultiWindowStyle.getMultiWindowStyle(intents[0]);
                windowStyle.setType(0);
                MultiWindowStyle.setMultiWindowStyle(intents[0], windowStyle);
                startActivitiesSafe(intents);
                mAppListWindow.updateFlashBarState(false, false);
            }
            if (MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                mAppListWindow.updateAppListRelayout(false);
            }
        }
    }

    /**
     * Single-intent variant that launches into the given bounds. The Rect is copied, so later
     * edits to the caller's object do not reach the style.
     */
    public void startFreeStyleActivity(final int mcurDstIndex, Rect rect) {
        List<Intent> lIntent = mMultiWindowTrayInfo.getFlashBarIntent(mcurDstIndex, true, false);

        if (!lIntent.isEmpty()) {
            if (lIntent.size() == 1) {
                mIntent = lIntent.get(0);
                Intent intent = lIntent.get(0);
                Rect displayFrame = new Rect(rect);
                MultiWindowStyle mwStyle = new MultiWindowStyle(2);
                mwStyle.setOption(2048, true);
                mwStyle.setBounds(displayFrame);
                MultiWindowStyle.setMultiWindowStyle(intent, mwStyle);
                mContext.startActivity(intent);
            }
        }
    }

    /**
     * Pop-up view variant: index is a position in the second (pen window) list, and the item opens
     * as a floating window with option 2048 in the bounds (left, top, right, bottom).
     */
    public void startFreeStyleActivity(final int mcurDstIndex, int left, int top, int right, int bottom) {
        List<Intent> lIntent = mMultiWindowTrayInfo.getFlashBarIntent(mcurDstIndex, true, true);

        if (lIntent.size() == 1) {
            mIntent = lIntent.get(0);
            Intent intent = lIntent.get(0);
            MultiWindowStyle mwStyle = new MultiWindowStyle(2);
            mwStyle.setOption(2048, true);
            mwStyle.setBounds(new Rect(left, top, right, bottom));
            MultiWindowStyle.setMultiWindowStyle(intent, mwStyle);
            mContext.startActivity(intent);
        }
    }

    /**
     * Whether the running task with that id is a floating window with option 2048 (scaled).
     * False when no running task has the id.
     */
    public boolean isRunningScaleWindow(int taskId) {
        List<ActivityManager.RunningTaskInfo> taskInfos = mActivityManager.getRunningTasks(MAX_TASKS);
        for (ActivityManager.RunningTaskInfo t : taskInfos) {
            if (t.id == taskId) {
                return MultiWindowStyle.getMultiWindowStyle(t).isEnabled(2048);
            }
        }
        return false;
    }

    /**
     * Whether the intent's activity opens full screen only (its style metadata
     * com.sec.android.multiwindow.activity.STYLE lists fullscreenOnly, the activities the tray
     * leaves out), so a drop can only fill the whole screen and the guide covers it all. False when
     * the intent resolves to no activity.
     */
    public boolean isFullGuideLine(Intent intent) {
        ActivityInfo aInfo = intent.resolveActivityInfo(mContext.getPackageManager(), PackageManager.GET_META_DATA);
        if (aInfo == null || aInfo.metaData == null) {
            return false;
        }
        String styles = aInfo.metaData.getString("com.sec.android.multiwindow.activity.STYLE");
        return styles != null && Arrays.asList(styles.split("\\|")).contains("fullscreenOnly");
    }

    /**
     * Launches as the current user. Any exception is logged and swallowed, so callers get no
     * signal that the start failed.
     */
    public void startActivitySafe(Intent intent) {
        try{
            mContext.startActivityAsUser(intent, UserHandle.CURRENT);
        }catch (Exception e) {
            Log.e("MultiWindowTrayController", "Exception in startActivityAsUserSafe() mContext=" + mContext + ", intent=" + intent);
        }
    }

    /**
     * Group form of startActivitySafe, with no options bundle and the same log-and-swallow
     * handling.
     */
    public void startActivitiesSafe(Intent[] intents){
        try{
            mContext.startActivitiesAsUser(intents, null, UserHandle.CURRENT);
        }catch (Exception e) {
            Log.e("MultiWindowTrayController", "Exception in startActivitiesSafe() mContext=" + mContext + ", intents=" + intents);
        }
    }

    /**
     * Resolves the tray index to a task id and moves that task to the front with no flags.
     */
    public void startRunningApp(int runningAppIndex) {
        int taskId = mMultiWindowTrayInfo.getRunningAppTaskIdByIndex(runningAppIndex);
        mActivityManager.moveTaskToFront(taskId, 0, null);
    }

    /**
     * Rebuilds both zone lists and the docking band from the display size and the facade's center
     * bar point. When the facade reports no front style or no center bar point, nothing is rebuilt
     * and the previous lists and band stay in place.
     */
    public void updateWindowRects(){
        Point fullScreen = new Point();
        mWindowManager.getDefaultDisplay().getSize(fullScreen);
        int screenTop = 0;

        mMultiWindowStyle = mMultiWindowFacade.getFrontActivityMultiWindowStyle(1);
        if (mMultiWindowStyle != null) {
            Point centerBarPoint = mMultiWindowFacade.getCenterBarPoint();
            if (centerBarPoint == null) {
                return;
            }

            // Pushes a changed center bar point to the service so that its copy matches the
            // facade's.
            if(!centerBarPoint.equals(mAppListWindow.mService.getCenterBarPoint())){
                mAppListWindow.mService.updateCenterBarPoint(centerBarPoint);
            }

            // Example in portrait with a 1080-pixel width and the bar at x 540: the band spans x
            // 432 to 648 over the full height. Otherwise the band is one tenth of the height
            // around the bar's y.
            if (mDisplayOrientation == WINDOW_PORTRAIT_MODE) {
                mDockingArea.left = centerBarPoint.x - fullScreen.x / 10;
                mDockingArea.right = centerBarPoint.x + fullScreen.x / 10;
                mDockingArea.top = 0;
                mDockingArea.bottom = fullScreen.y;
            } else {
                mDockingArea.left = 0;
                mDockingArea.right = fullScreen.x;
                mDockingArea.top = centerBarPoint.y - fullScreen.y / 10;
                mDockingArea.bottom = centerBarPoint.y + fullScreen.y / 10;
            }

            // Both lists are cleared and refilled inside one lock, so readers holding mLock never
            // see them at different lengths.
            synchronized (mLock) {
                mZoneRect.clear();
                mZoneInfo.clear();
                mZoneRect.add(new Rect(0, screenTop, fullScreen.x, fullScreen.y));

                // In portrait, index 1 is the top half and index 2 the bottom half. The quad
                // entries are top-left, top-right, bottom-left and bottom-right, paired with ids
                // 1, 2, 4 and 8.
                if (mDisplayOrientation == WINDOW_PORTRAIT_MODE) {
                    mZoneRect.add(new Rect(0, screenTop, fullScreen.x, centerBarPoint.y));
                    mZoneRect.add(new Rect(0, centerBarPoint.y, fullScreen.x, fullScreen.y));
                    if (mSupportQuadView) {
                        mZoneRect.add(new Rect(0, screenTop, centerBarPoint.x, centerBarPoint.y));
                        mZoneRect.add(new Rect(centerBarPoint.x, screenTop, fullScreen.x, centerBarPoint.y));
                        mZoneRect.add(new Rect(0, centerBarPoint.y, centerBarPoint.x, fullScreen.y));
                        mZoneRect.add(new Rect(centerBarPoint.x, centerBarPoint.y, fullScreen.x, fullScreen.y));
                    }
                } else {
                    // Here index 1 is the left half and index 2 the right half. The quad order is
                    // top-left, bottom-left, top-right, bottom-right, so id 2 is bottom-left here
                    // but top-right in portrait.
                    mZoneRect.add(new Rect(0, screenTop, centerBarPoint.x, fullScreen.y));
                    mZoneRect.add(new Rect(centerBarPoint.x, screenTop, fullScreen.x, fullScreen.y));
                    if (mSupportQuadView) {
                        mZoneRect.add(new Rect(0, screenTop, centerBarPoint.x, centerBarPoint.y));
                        mZoneRect.add(new Rect(0, centerBarPoint.y, centerBarPoint.x, fullScreen.y));
                        mZoneRect.add(new Rect(centerBarPoint.x, screenTop, fullScreen.x, centerBarPoint.y));
                        mZoneRect.add(new Rect(centerBarPoint.x, centerBarPoint.y, fullScreen.x, fullScreen.y));
                    }
                }

                // The ids must be added in the same order as the rects above, because every lookup
                // pairs the two lists by index.
                mZoneInfo.add(new Integer(0));
                mZoneInfo.add(new Integer(3));
                mZoneInfo.add(new Integer(12));

                if (mSupportQuadView) {
                    mZoneInfo.add(new Integer(1));
                    mZoneInfo.add(new Integer(2));
                    mZoneInfo.add(new Integer(4));
                    mZoneInfo.add(new Integer(8));
                }
            }
        }
    }

    public Rect getCurrentGuideRect() {
        // Negative coordinates select auto-select mode, which picks from the front activity's zone
        // rather than a point.
        return getCurrentGuideRect(-1, -1);
    }

    /**
     * Returns the rect to highlight for a pointer at (x, y); any negative coordinate means
     * auto-select. The cached style is refreshed only when none is held.
     */
    public Rect getCurrentGuideRect(int x, int y) {
        Rect resultRect;
        boolean autoSelect = (x < 0 || y < 0) ? true : false;

        if (mMultiWindowStyle == null) {
            updateWindowRects();
        }

        // When there is still no front style after refreshing and a real point is given, the
        // full-screen zone 0 rect is returned.
        if (mMultiWindowStyle == null && !autoSelect) {
            int fullIndex = mZoneInfo.indexOf(new Integer(0));
            if (fullIndex >= 0) {
                resultRect = mZoneRect.get(fullIndex);
            } else {
                Point fullScreen = new Point();
                mWindowManager.getDefaultDisplay().getSize(fullScreen);
                resultRect = new Rect(0, 0, fullScreen.x, fullScreen.y);
            }
        } else if (MultiWindowTrayService.GUI_SCALE_PREVIEW) {
            int zone;
            Rect pointedRect;
            MultiWindowFacade mwFacade = (MultiWindowFacade)mContext.getSystemService("multiwindow_facade");
            int appListSize = (int) mContext.getResources().getDimension(R.dimen.app_list_window_size);

            synchronized (mLock) {
                if (mMultiWindowStyle == null || mMultiWindowStyle.isEnabled(2)) {
                    zone = (mMultiWindowStyle == null)
                        ? 0
                        : mMultiWindowStyle.getZone();
                    // A positive current zone previews that zone; zone 0 or a negative zone falls
                    // back to zone 3.
                    if (zone != 0 && zone >= 0) {
                        resultRect = mwFacade.getPreviewRect(zone, appListSize);
                        mPreviewFullAppZone = zone;
                    } else {
                        resultRect = mwFacade.getPreviewRect(MULTIWINODW_SPLIT_ZONE_C, appListSize);
                        mPreviewFullAppZone = MULTIWINODW_SPLIT_ZONE_C;
                    }

                    if (!autoSelect) {
                        // Each preview rect is shifted left by the app list size for the hit test,
                        // then shifted back before being copied into resultRect. The loop stops at
                        // the first hit only when the current zone is 0 or negative. Otherwise
                        // later matches overwrite earlier ones, so a quarter checked after a half
                        // wins.
                        for (int i = 1; i < mZoneInfo.size(); i++) {
                            pointedRect = mwFacade.getPreviewRect(mZoneInfo.get(i).intValue(), appListSize);
                            pointedRect.offset(-appListSize, 0);
                            if (pointedRect.contains(x, y)) {
                                pointedRect.offset(appListSize, 0);
                                resultRect.set(pointedRect);
                                mPreviewFullAppZone = mZoneInfo.get(i).intValue();
                                if (zone == 0 || zone < 0) break;
                            }
                        }

                        // With quad view, the vertical band checked here reaches one tenth of the
                        // display width on each side of the right edge of getPreviewRect(1), at
                        // full height. Inside it, the result is replaced and mPreviewFullAppZone
                        // becomes 3, or 12 when the first replacement misses the point.
                        if (mSupportQuadView) {
                            Point fullScreen = new Point();
                            mWindowManager.getDefaultDisplay().getSize(fullScreen);
                            Rect dockingRect = mwFacade.getPreviewRect(1, appListSize);
                            dockingRect.set(dockingRect.right - fullScreen.x / 10, 0,
                                    dockingRect.right + fullScreen.x / 10, fullScreen.y);
                            if (dockingRect.contains(x, y)) {
                                resultRect = mwFacade.getPreviewRect(
                                    3, appListSize);
                                mPreviewFullAppZone = 3;
                                if (!resultRect.contains(x, y)) {
                                    resultRect = mwFacade.getPreviewRect(
                                        12, appListSize);
                                    mPreviewFullAppZone = 12;
                                }
                            }
                        }
                    }
                } else {
                    // A front style without option 2 previews the full screen as zone 0.
                    resultRect = mwFacade.getPreviewRect(
                        0, appListSize);
                    mPreviewFullAppZone = 0;
                }
                // The final rect is shifted left by the app list size and up by the indicator size
                // from mAppListWindow.
                resultRect.offset(-appListSize, -mAppListWindow.getApplistIndicatorSize());
                // Zones 3 and 12 are swapped in the reported value. For example, a preview pointed
                // at zone 3 leaves mPreviewFullAppZone at 12.
                if (mPreviewFullAppZone == 3) {
                    mPreviewFullAppZone = 12;
                } else if (mPreviewFullAppZone == 12) {
                    mPreviewFullAppZone = 3;
                }
            }
        } else {
            synchronized (mLock) {
                if (mMultiWindowStyle == null || mMultiWindowStyle.isEnabled(2)) {
                    // Auto-select returns the rect of the front zone, or zone 3's rect when that
                    // zone is 0 or negative.
                    if (autoSelect) {
                        int zone = (mMultiWindowStyle == null)
                                ? 0
                                : mMultiWindowStyle.getZone();
                        if (zone != 0 && zone >= 0) {
                            resultRect = mZoneRect.get(mZoneInfo.indexOf(new Integer(zone)));
                        } else {
                            resultRect = mZoneRect.get(
                                mZoneInfo.indexOf(new Integer(3)));
                        }
                    } else {
                        resultRect = null;
                        if (mMultiWindowStyle != null) {
                            if (!mMultiWindowStyle.isEnabled(2)) {
                                resultRect = mZoneRect.get(0);
                            } else {
                                int zone = mMultiWindowStyle.getZone();
                                // Scans the split rects from index 1. With current zone 0, the
                                // first hit is returned at once; otherwise the last containing
                                // rect wins. A point outside every split rect leaves resultRect
                                // null.
                                for (int i = 1; i < mZoneRect.size(); i++) {
                                    Rect rect = mZoneRect.get(i);
                                    if (rect.contains(x, y)) {
                                        if (zone == 0) {
                                            resultRect = rect;
                                            return resultRect;
                                        } else {
                                            resultRect = rect;
                                        }
                                    }
                                }
                                // Inside the docking band, the result snaps to whichever half,
                                // zone 3 or zone 12, contains the point.
                                if (resultRect != null && mDockingArea.contains(x, y)) {
                                    if (mZoneRect.get(mZoneInfo.indexOf(
                                            3)).contains(x, y)) {
                                        resultRect = mZoneRect.get(mZoneInfo.indexOf(
                                            3));
                                    } else if (mZoneRect.get(mZoneInfo.indexOf(
                                            12)).contains(x, y)) {
                                        resultRect = mZoneRect.get(mZoneInfo.indexOf(
                                            12));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A front style without option 2 always highlights the full-screen rect.
                    resultRect = mZoneRect.get(0);
                }
            }
        }

        // Outside the preview branch, the returned Rect is the instance stored in mZoneRect, so
        // modifying it changes the cached zone.
        return resultRect;
    }

    /**
     * Uses the same hit test as getCurrentGuideRect's non-preview branch but returns zone ids.
     * Example: in portrait with quad view and a nonzero current zone, a top-left point matches the
     * top half (3), then the top-left quarter (1), so 1 is kept. Inside the docking band it
     * becomes 3 again. The result is 0 when no style is cached, option 2 is off, or no rect holds
     * the point.
     */
    public int getCurrentZone(int x, int y) {
        int resultZone = 0;

        if (mMultiWindowStyle != null) {
            if (mMultiWindowStyle.isEnabled(2)) {
                int zone = mMultiWindowStyle.getZone();
                synchronized (mLock) {
                    for (int i = 1; i < mZoneRect.size(); i++) {
                        Rect rect = mZoneRect.get(i);
                        if (rect.contains(x, y)) {
                            if (zone == 0) {
                                resultZone = mZoneInfo.get(i).intValue();
                                return resultZone;
                            } else {
                                resultZone = mZoneInfo.get(i).intValue();
                            }
                        }
                    }
                    if (resultZone != 0 && mDockingArea.contains(x, y)) {
                        if (mZoneRect.get(mZoneInfo.indexOf(
                            new Integer(3))).contains(x, y)) {
                            resultZone = 3;
                        } else if (mZoneRect.get(mZoneInfo.indexOf(
                                    new Integer(12))).contains(x, y)) {
                            resultZone = 12;
                        }
                    }
                }
            }
        }
        return resultZone;
    }

    /**
     * Returns the stored Rect itself, not a copy. An id absent from mZoneInfo gives index -1,
     * which ArrayList.get rejects with an exception.
     */
    public Rect getRectByZone(int zone) {
        synchronized (mLock) {
            return mZoneRect.get(mZoneInfo.indexOf(new Integer(zone)));
        }
    }

    public void setMWTrayOpenState(boolean open) {
        // The multi_window_expanded setting is written for the current user only on a change, but
        // the facade is told the state on every call.
        if (mIsMWTrayOpen != open) {
            Settings.System.putIntForUser(mContext.getContentResolver(), "multi_window_expanded", (open ? 1 : 0), UserHandle.USER_CURRENT);
            mIsMWTrayOpen = open;
        }
        mMultiWindowFacade.setMultiWindowTrayOpenState(open);
    }

    /**
     * Counts running tasks, up to MAX_TASKS, whose base activity or, failing that, top activity
     * shares mIntent's task affinity; each task counts at most once. Tasks with option 8 are
     * skipped unless showHidden is set, and tasks with option 2048 unless withScale is set.
     */
    private int getRunningTaskCnt(boolean resume, boolean withScale, boolean showHidden) {
        int cnt = 0;
        String baseRunningAffinity = null;
        String topRunningAffinity = null;
        List<ActivityManager.RunningTaskInfo> taskInfos = null;

        if (resume) {
            taskInfos = mActivityManager.getRunningTasks(MAX_TASKS);
        } else {
            taskInfos = mActivityManager.getRunningTasks(MAX_TASKS);
        }

        // mIntent must already hold the selected intent, and every caller assigns it just before
        // this call. A component without an affinity makes the count 0.
        String selectedAffinity = getTaskAffinity(mIntent.getComponent());
        if (selectedAffinity != null) {
            for (ActivityManager.RunningTaskInfo t : taskInfos) {
                baseRunningAffinity = getTaskAffinity(t.baseActivity);
                topRunningAffinity = getTaskAffinity(t.topActivity);

                if (MultiWindowStyle.getMultiWindowStyle(t).isEnabled(8) && !showHidden) {
                    continue;
                }

                if (baseRunningAffinity != null && selectedAffinity.equals(baseRunningAffinity)) {
                    if (MultiWindowStyle.getMultiWindowStyle(t).isEnabled(2048) && !withScale) {
                        continue;
                    }
                    cnt++;
                } else if (topRunningAffinity != null && selectedAffinity.equals(topRunningAffinity)) {
                    if (MultiWindowStyle.getMultiWindowStyle(t).isEnabled(2048) && !withScale) {
                        continue;
                    }
                    cnt++;
                }
            }
        }
        return cnt;
    }

    /**
     * Side effect: replaces mIntent with the item's intent. A multiple-task intent is blocked once
     * matching tasks reach mMultiInstanceMaxCnt; any other intent is blocked while a matching task
     * runs.
     */
    public boolean isLaunchingBlockedItem(int curDstIndex) {
        boolean blockedLaunch = false;
        List<Intent> lIntent = mMultiWindowTrayInfo.getFlashBarIntent(curDstIndex, true, false);

        if (!lIntent.isEmpty()) {
            if (lIntent.size() == 1) {
                mIntent = lIntent.get(0);
                int cnt = getRunningTaskCnt(true, true, false);
                if ((mIntent.getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) != 0) {
                    if (cnt >= mMultiInstanceMaxCnt) {
                        blockedLaunch = true;
                    }
                } else {
                    if (cnt > 0) {
                        // With exactly one match, the launch is allowed when a resumed task's top
                        // activity is from the same package but its base activity has a different
                        // affinity. Two or more matches are blocked without this check.
                        if (cnt == 1) {
                            List<ActivityManager.RunningTaskInfo> runningTasks = mActivityManager.getRunningTasks(MAX_TASKS);
                            for (ActivityManager.RunningTaskInfo ti : runningTasks) {
                                if (ti.topActivity != null) {
                                    if (ti.topActivity.getPackageName().equals(mIntent.getComponent().getPackageName())) {
                                        String selectedAffinity = getTaskAffinity(mIntent.getComponent());
                                        String runningAffinity = getTaskAffinity(ti.baseActivity);
                                        if (selectedAffinity != null && runningAffinity != null) {
                                            if (!selectedAffinity.equals(runningAffinity)) {
                                                return false;
                                            }
                                        }
                                    }
                                }
                            }
                            blockedLaunch = true;
                        } else {
                            blockedLaunch = true;
                        }
                    }
                }
            }
        }
        return blockedLaunch;
    }

    /**
     * Affinity of mIntent's component. It is null when the intent has no component or the package
     * manager cannot find the component.
     */
    public String getSelectedTaskAffinity() {
        ActivityInfo Info = null;
        String taskAffinity = null;
        try {
            PackageManager pm = mContext.getPackageManager();
            ComponentName componentName = mIntent.getComponent();
            if (componentName != null) {
                Info = pm.getActivityInfo(componentName, 0);
                taskAffinity = Info.taskAffinity;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return taskAffinity;
    }

    /**
     * Same lookup for any component. A null component or an unknown one yields null.
     */
    public String getTaskAffinity(ComponentName componentName) {
        ActivityInfo Info = null;
        String taskAffinity = null;
        try {
            PackageManager pm = mContext.getPackageManager();
            if (componentName != null) {
                Info = pm.getActivityInfo(componentName, 0);
                taskAffinity = Info.taskAffinity;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return taskAffinity;
    }

    public boolean isMultiWindowTrayOpen() {
        return mIsMWTrayOpen;
    }

    public int getAvailableMultiInstanceCnt() {
        return mMultiInstanceMaxCnt;
    }

    public boolean isSupportScaleApp(ActivityInfo activityInfo){
        return mApplicationInfos.isSupportScaleApp(activityInfo);
    }

    /**
     * Reaches the same decision as isLaunchingBlockedItem and also replaces mIntent. With one
     * match, each resumed task whose top activity is from the item's package is moved to the
     * front, unless both affinities are known and differ. In that case the method returns false
     * before moving anything.
     */
    public boolean focusToSelectedApp(int curDstIndex) {
        boolean blockedLaunch = false;
        List<Intent> lIntent = mMultiWindowTrayInfo.getFlashBarIntent(curDstIndex, true, false);
        if (!lIntent.isEmpty()) {
            if (lIntent.size() == 1) {
                mIntent = lIntent.get(0);
                int cnt = getRunningTaskCnt(true, true, false);
                if ((mIntent.getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) != 0) {
                    if (cnt >= mMultiInstanceMaxCnt) {
                        blockedLaunch = true;
                    }
                } else {
                    if (cnt > 0) {
                        if (cnt == 1) {
                            List<ActivityManager.RunningTaskInfo> runningTasks = mActivityManager.getRunningTasks(MAX_TASKS);
                            for (ActivityManager.RunningTaskInfo ti : runningTasks) {
                                if (ti.topActivity != null) {
                                    if (ti.topActivity.getPackageName().equals(mIntent.getComponent().getPackageName())) {
                                        String selectedAffinity = getTaskAffinity(mIntent.getComponent());
                                        String runningAffinity = getTaskAffinity(ti.baseActivity);
                                        if (selectedAffinity != null && runningAffinity != null) {
                                            if (!selectedAffinity.equals(runningAffinity)) {
                                                return false;
                                            }
                                        }
                                        mActivityManager.moveTaskToFront(ti.id, 0, null);
                                    }
                                }
                            }
                            blockedLaunch = true;
                        } else {
                            blockedLaunch = true;
                        }
                    }
                }
            }
        }
        return blockedLaunch;
    }

    public boolean isPenWindowOnly(int index) {
        return mMultiWindowTrayInfo.isPenWindowOnly(index);
    }
}
