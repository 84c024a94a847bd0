package com.sec.android.app.FlashBarService.recent;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.multiwindow.MultiWindowFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the recent tasks of the ActivityManager into TaskDescriptions for the recents panel. One
 * loader serves the whole process. Attaching a panel starts a load in two steps: the tasks of the
 * first screenful (label and icon) are read at once, then a background thread reads the others
 * and every thumbnail and hands the full list to the panel on the main thread.
 */
public class RecentTasksLoader {
    private static final String TAG = "RecentTasksLoader";

    /** At most this many recent tasks are asked for. */
    private static final int MAX_TASKS = 20;
    /**
     * Tasks read before the panel is shown; the same number of item views BaseContainer keeps
     * ready to fill the screen.
     */
    private static final int NUM_TASKS_IN_FIRST_SCREENFUL = 3;

    private static RecentTasksLoader sInstance;

    private final Context mContext;
    private final ActivityManager mActivityManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private RecentsPanelView mRecentsPanel;
    private ArrayList<TaskDescription> mLoadedTasks;
    private boolean mFirstScreenful;
    /** Split zone the panel was opened over; a task picked there opens in that zone. */
    private int mFocusedZone;
    /** Raised by every new load and by detaching, so a finished background load that is stale is dropped. */
    private int mLoadGeneration;

    /**
     * The loader keeps the application context, since it outlives the service that first asked;
     * a new application (a new process) gets a new loader.
     */
    public static synchronized RecentTasksLoader getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new RecentTasksLoader(appContext);
        }
        return sInstance;
    }

    private RecentTasksLoader(Context context) {
        mContext = context;
        mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * A non-null panel becomes the one fed by this loader and a fresh load starts. null detaches,
     * but only when the caller is the attached panel, so a panel closing late cannot detach a newer
     * one; the loaded tasks are dropped with it.
     */
    public void setRecentsPanel(RecentsPanelView newRecentsPanel, RecentsPanelView caller) {
        if (newRecentsPanel != null) {
            mRecentsPanel = newRecentsPanel;
            loadTasks();
        } else if (mRecentsPanel == caller) {
            mRecentsPanel = null;
            mLoadedTasks = null;
            mLoadGeneration++;
        }
    }

    public void setFocusedZone(int zone) {
        mFocusedZone = zone;
    }

    int getFocusedZone() {
        return mFocusedZone;
    }

    /**
     * The tasks loaded so far, most recent first; a load starts here when none has run.
     */
    public ArrayList<TaskDescription> getLoadedTasks() {
        if (mLoadedTasks == null) {
            loadTasks();
        }
        return mLoadedTasks;
    }

    /**
     * True while only the first screenful is loaded and the rest is still being read.
     */
    public boolean isFirstScreenful() {
        return mFirstScreenful;
    }

    private void loadTasks() {
        final int generation = ++mLoadGeneration;
        final List<ActivityManager.RecentTaskInfo> recentTasks = mActivityManager.getRecentTasks(
                MAX_TASKS, ActivityManager.RECENT_IGNORE_UNAVAILABLE);

        ArrayList<TaskDescription> firstScreenful = new ArrayList<TaskDescription>();
        int index = 0;
        for (; index < recentTasks.size() && firstScreenful.size() < NUM_TASKS_IN_FIRST_SCREENFUL; index++) {
            TaskDescription td = createTaskDescription(recentTasks.get(index));
            if (td != null) {
                firstScreenful.add(td);
            }
        }
        mLoadedTasks = firstScreenful;
        mFirstScreenful = true;

        final int firstRest = index;
        final ArrayList<TaskDescription> known = new ArrayList<TaskDescription>(firstScreenful);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<TaskDescription> all = new ArrayList<TaskDescription>(known);
                for (int i = firstRest; i < recentTasks.size(); i++) {
                    TaskDescription td = createTaskDescription(recentTasks.get(i));
                    if (td != null) {
                        all.add(td);
                    }
                }
                final ArrayList<Bitmap> thumbnails = new ArrayList<Bitmap>(all.size());
                for (TaskDescription td : all) {
                    thumbnails.add(MultiWindowFacade.getTaskTopThumbnail(mActivityManager, td.persistentTaskId));
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mLoadGeneration) {
                            return;
                        }
                        for (int i = 0; i < all.size(); i++) {
                            all.get(i).setThumbnail(thumbnails.get(i));
                        }
                        mLoadedTasks = all;
                        mFirstScreenful = false;
                        if (mRecentsPanel != null) {
                            mRecentsPanel.onTasksLoaded(all, false);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * null when the task has no intent or its intent resolves to no activity, so such a task is
     * not listed.
     */
    private TaskDescription createTaskDescription(ActivityManager.RecentTaskInfo info) {
        if (info.baseIntent == null) {
            return null;
        }
        PackageManager pm = mContext.getPackageManager();
        Intent intent = new Intent(info.baseIntent);
        if (info.origActivity != null) {
            intent.setComponent(info.origActivity);
        }
        intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            Log.w(TAG, "no activity for recent task " + info.persistentId);
            return null;
        }
        ComponentName component = intent.getComponent();
        String packageName = (component != null) ? component.getPackageName()
                : resolveInfo.activityInfo.packageName;
        TaskDescription td = new TaskDescription(info.id, info.persistentId, resolveInfo, intent,
                packageName);
        td.setLabel(resolveInfo.loadLabel(pm));
        td.setIcon(resolveInfo.loadIcon(pm));
        return td;
    }
}
