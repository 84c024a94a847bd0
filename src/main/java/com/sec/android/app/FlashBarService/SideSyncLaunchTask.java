/*
 * Brings up a SideSync external display and then launches onto it. Connection flags are read from
 * system settings, and a resume or PSS-start broadcast may be sent. Settings and the multiwindow
 * service are then polled until a display target appears. startingLaunch is the only entry point
 * and can block its caller for up to 12 seconds while it sleeps between polls. A static lock makes
 * concurrent launches from any instance run one after another. On success the top app is
 * relaunched on the external display; on failure the multiwindow manager is notified and false is
 * returned.
 */
package com.sec.android.app.FlashBarService;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.UserHandle;
import android.provider.Settings;
import android.sec.multiwindow.impl.MultiWindowManager;
import android.util.Log;

class SideSyncLaunchTask {

    /**
     * Debug logging is on for every build type but "user", and every Log.d below is gated on it.
     */
    static final boolean SAFE_DEBUG = ("user".equals(Build.TYPE) ? 1 : 0) != 1;
    private static final String TAG = "SideSyncLaunchTask";
    
    /**
     * Static so that one lock covers all instances and only one launch sequence sends requests and
     * polls at a time.
     */
    private static final Object sStaticLock = new Object();
    /**
     * Incremented on entry to startingLaunch and decremented on exit, so it also counts callers
     * still waiting for the lock.
     */
    public static int mNumberOfRunningThread = 0;
    
    private Context mContext;
    private Intent mStartIntent;
    private int mLaunchedDisplayId;
    private boolean mStartActivity;

    public SideSyncLaunchTask(Context context, int displayId) {
        mContext = context;
        mStartIntent = null;
        mLaunchedDisplayId = displayId;
        mStartActivity = false;
    }
    
    /**
     * Settings are read fresh on each call with a default of 0, so a missing key counts as
     * disconnected; only the value 1 counts as connected.
     */
    private boolean isKmsConnected() {
        int state = Settings.System.getInt(mContext.getContentResolver(), "KMS_SERVICE_CONNECTED", 0);
        return (state == 1) ? true : false;
    }
    
    private boolean isPssConnected() {
        int state = Settings.System.getInt(mContext.getContentResolver(), "PSS_SERVICE_CONNECTED", 0);
        return (state == 1) ? true : false;
    }
    
    /**
     * Returns the raw SideSync state, or 0 if it is unset; startingLaunch sends a resume broadcast
     * on 2 and treats 1 as connected.
     */
    private int getSideSyncState() {
        return Settings.System.getInt(mContext.getContentResolver(), "sidesync_source_connect", 0);
    }
    
    /**
     * Sent to the current user without waiting for a reply; startingLaunch learns the outcome only
     * by polling settings afterwards.
     */
    private void requestPssStart() {
        Intent intent = new Intent("sidesync.app.action.SET_PSSMODE");
        intent.putExtra("sidesync.app.extra.PSSMODE", "On");
        mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT);
        if (SAFE_DEBUG) Log.d(TAG, "SideSyncLaunchTask requestPssStart. intent="+intent);
    }
    
    private void requestSidesyncResume() {
        Intent intent = new Intent("com.sec.android.sidesync.source.READY_MULTIDISPLAY");
        mContext.sendBroadcastAsUser(intent, UserHandle.CURRENT);
        if (SAFE_DEBUG) Log.d(TAG, "requestSidesyncResume intent="+intent);
    }
    
    /**
     * Returns true only when, after polling, the last read SideSync state is 1 and the multiwindow
     * manager reports a display target above 0.
     */
    public boolean startingLaunch() {
        int sideSyncState = -1;
        boolean kmsState = false;
        boolean pssState = false;
        int externalDisplayId = -1;
        boolean ret = true;

        synchronized (SideSyncLaunchTask.class) {
            mNumberOfRunningThread++;
        }
        try {
        synchronized (sStaticLock) {
            sideSyncState = getSideSyncState();
            kmsState = isKmsConnected();
            pssState = isPssConnected();
            
            MultiWindowManager mwm = (MultiWindowManager) mContext.getSystemService("multiwindow");
            int iTimeOut = 0;
            int iLoopCnt = 0;
            
            // State 2 takes precedence and polls 40 times at 150 ms, up to 6 s. KMS up without PSS
            // polls 40 times at 300 ms, up to 12 s. In any other case both stay 0, the loop body
            // never runs, and the decision rests on the values read above.
            if ((sideSyncState == 2)) {
                requestSidesyncResume();
                iTimeOut = 150;
                iLoopCnt = 40;
            } else if (kmsState && !pssState) {
                requestPssStart();
                iTimeOut = 300;
                iLoopCnt = 40;
            }
            
            // Poll until SideSync reports a connected external display or the retries run out
            int retrycount = 0;
            // Read once before the loop so that externalDisplayId has a value even when iLoopCnt
            // is 0.
            externalDisplayId = mwm.getMultiDisplayTarget();
            while (retrycount++ < iLoopCnt) {
                sideSyncState = getSideSyncState();
                // Because of short-circuit evaluation, the display target is re-read only on polls
                // where the state is already 1.
                if (sideSyncState == 1 && (externalDisplayId = mwm.getMultiDisplayTarget()) > 0) {
                    if (SAFE_DEBUG) Log.d(TAG, "run External Display is connected displayId="+externalDisplayId);
                    break;
                } else {
                    try {
                        Thread.sleep(iTimeOut);
                    } catch (InterruptedException ie) {
                    }
                }
            }
            
            if (SAFE_DEBUG) {
                int debugSideSyncState = getSideSyncState();
                kmsState = isKmsConnected();
                pssState = isPssConnected();
                Log.d(TAG, "run After timeout or respond sideSyncState="+debugSideSyncState
                        + " kmsState="+kmsState
                        + " pssState="+pssState
                        + " externalDisplayId="+externalDisplayId);
            }
            
            if (sideSyncState == 1 && externalDisplayId > 0) {
                if (mStartActivity) {
                    if (SAFE_DEBUG) Log.d(TAG, "start activity sidesync mStartIntent="+mStartIntent);
                    mContext.startActivityAsUser(mStartIntent, UserHandle.CURRENT);
                } else {
                    if (SAFE_DEBUG) Log.d(TAG, "relaunch top application to mLaunchedDisplayId="+mLaunchedDisplayId);
                    // A task launched from display 0 passes true to launchExternalDisplay; any
                    // other display id passes false.
                    boolean multitask = mLaunchedDisplayId == 0 ? true : false;
                    mwm.launchExternalDisplay(multitask);
                }
            } else {
                if (SAFE_DEBUG) {
                    Log.d(TAG, "fail to connect sidesync" 
                            + " sideSyncState="+sideSyncState
                            + " DisplayId="+mLaunchedDisplayId
                            + " mStartIntent="+mStartIntent);
                }
                // Reports the failed attempt to the multiwindow manager with the arguments false,
                // true before returning false.
                mwm.notifyMultiDisplayState(false, true);
                ret = false;
            }
        }
        } finally {
            synchronized (SideSyncLaunchTask.class) {
                mNumberOfRunningThread--;
            }
        }
        return ret;
    }
}
