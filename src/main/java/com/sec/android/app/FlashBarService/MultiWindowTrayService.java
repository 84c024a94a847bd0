/*
 * Runs a multi-window tray service that owns several overlay windows: the app list (the service's
 * own window), a guideline, a center bar, edit lists, a smart window with a dim layer, recents and
 * a glow. onCreate builds the helper objects and registers broadcast receivers only outside
 * factory mode; onStartCommand then reads each intent's action to create the windows on the first
 * real start and to open, close or toggle the tray afterward. Most receivers and the phone and
 * alarm listeners lead to the same steps: close the edit list and dialogs, collapse the tray, and
 * remove the recents and smart windows. The Window fields act as "is added" flags: make methods
 * set them, remove methods clear them, and onDestroy removes those still set. updateForeground
 * marks the process foreground while the app list or guideline decor view is visible.
 */
package com.sec.android.app.FlashBarService;

import android.app.ActivityManagerNative;
import android.app.SallyService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.FactoryTest;
import android.os.Handler;
import android.os.IBinder;
import android.os.IPowerManager;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.sec.multiwindow.impl.IMultiWindowServiceCallback;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MultiWindowTrayService extends SallyService {

    /**
     * Static, so it outlives any one service instance; mMlReceiver sets it and canShow reads it,
     * so while it is true onStartCommand treats the tray as not showable and hides it.
     */
    private static boolean mIsMlActivated = false;

    /**
     * Loaded from a boolean resource in onCreate; onStartCommand passes it, or branches on it, to
     * decide whether a newly shown tray also opens expanded.
     */
    public static boolean GUI_SCALE_PREVIEW = false;

    private final boolean DEBUG = true;
    /**
     * Stays null in factory mode because onCreate skips creating the helpers, which is why most
     * receivers and methods null-check it first.
     */
    private AbstractAppListWindow mAppListWindow = null;
    private CenterBarWindow mCenterBarWindow = null;
    private SmartWindow mSmartWindow = null;
    private RecentsWindow mRecentsWindow = null;
    
    /**
     * One instance is handed to both the app list and the smart window, so both read the same tray
     * data.
     */
    private MultiWindowTrayInfo mMultiWindowTrayInfo = null;

    /**
     * Becomes the service's own window in makeAppListWindow; onStartCommand treats null here as
     * the first real start and builds all windows then.
     */
    private Window mWindowAppList = null;
    private Window mWindowGuideline = null;
    private Window mWindowCenterBar = null;
    private Window mWindowExtraCenterBar = null;
    private Window mWindowEditList = null;
    private Window mWindowRecents = null;
    private Window mWindowSmart = null;
    private Window mWindowSmartEdit = null;
    private Window mWindowDim = null;
    private Window mWindowGlow = null;
    /**
     * Windows of the pop-up view and its edit strip. Nothing in the service adds them yet (the
     * pop-up view has no creator); the remove methods below take them down once added.
     */
    private Window mWindowPopupView = null;
    private Window mWindowPopupViewEdit = null;

    private TelephonyManager mPhone = null;

    private PhoneStateListener mPhoneStateListener = null;

    /**
     * Last arrangement type received from the focus broadcast, defaulting to 0 when the extra is
     * absent.
     */
    private int mFocusZoneInfo;

    private BroadcastReceiver mAlarmStateListener = null;

    private BroadcastReceiver mCloseSystemDialogListener = null;

    private boolean mIsFactoryMode = false;

    /**
     * Read once when the class loads; 0 when the property is not set.
     */
    private final static int MINIMUM_BACKLIGHT = SystemProperties.getInt(
                "ro.lcd_min_brightness", 0);

    /**
     * Created on the thread that constructs the service, and used to move work from binder and
     * background threads back onto it.
     */
    private Handler mHandler = new Handler();

    /**
     * Holds a copy of the crop rectangle from the most recent smart-window launch intent.
     */
    private RectF mCropedRectData = new RectF();
    /**
     * True from showSwitchWindow until the switch window's onHide callback clears it; onShow does
     * not set it.
     */
    private boolean mSwitchWindowActive;
    private SwitchWindow mSwitchWindow;
    /**
     * The same token is passed when turning foreground on and off, so the activity manager can
     * match the two calls.
     */
    final IBinder mForegroundToken = new Binder();

    /**
     * Package add, remove, change and replace broadcasts are forwarded to the app list and the
     * smart window so their app lists follow installs; any exception is caught and dropped inside
     * the receiver.
     */
    BroadcastReceiver mPkgManagerReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                Log.i("MultiWindowTrayService", "mPkgManagerReceiver : onReceive");
                if (mAppListWindow != null) {
                    mAppListWindow.pkgManagerList(intent);
                }

                mSmartWindow.pkgManagerList(intent);
            } catch (Exception e) {}
        }
    };

    /**
     * When home resumes, the edit list and help overlays are hidden and the recents window is
     * closed, so none of them stays over the home screen.
     */
    BroadcastReceiver mHomeResumeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                Log.i("MultiWindowTrayService", "mHomeResumeReceiver : onReceive");
                if (mAppListWindow != null) {
                    mAppListWindow.hideAppEditList();
                    mAppListWindow.hideCenterBarHelpUi();
                    mAppListWindow.hideDragHelpUi();
                }
                
                removeRecentsWindow();
            } catch (Exception e) {}
        }
    };

    /**
     * The back key hides the help overlays and lets the app list begin closing; the tray window
     * itself is not removed here.
     */
    BroadcastReceiver mBackKeyReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                Log.i("MultiWindowTrayService", "mBackKeyReceiver : onReceive");
                if (mAppListWindow != null) {
                    mAppListWindow.hideCenterBarHelpUi();
                    mAppListWindow.hideDragHelpUi();
                    mAppListWindow.prepareClosing();
                }
            } catch (Exception e) {}
        }
    };

	/**
	 * Only the focus-windows action is handled; the arrange type is stored first and then pushed
	 * to both the center bar and the switch window, so later readers see the same value.
	 */
	BroadcastReceiver mCenterBarFocusDisplayReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.i("MultiWindowTrayService", "mCenterBarFocusDisplayReceiver : onReceive");
            try {
                String action = intent.getAction();

                if ("com.sec.android.action.NOTIFY_FOCUS_WINDOWS".equals(action)) {
                    mFocusZoneInfo = intent.getIntExtra("com.sec.android.extra.ARRAGE_TYPE", 0);
                    if (null != mCenterBarWindow) {
                        mCenterBarWindow.setFocusedZoneInfo(mFocusZoneInfo);
                    }
                    if (null != mSwitchWindow) {
                        mSwitchWindow.setFocusedZone(mFocusZoneInfo);
                    }
                }
            } catch (Exception e) {}
        }
    };

    /**
     * Does nothing until the app list window exists, and nothing while the multi-window setting is
     * off, leaving the flag unchanged then. An mlstatus of 1 sets the flag and hides the tray; any
     * other value, including a missing extra read as 0, clears the flag and shows the tray again
     * only if it was enabled.
     */
    BroadcastReceiver mMlReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (mWindowAppList == null)
                return;

            int state = intent.getIntExtra("mlstatus", 0);
            Log.i("MultiWindowTrayService", "mMlReceiver : state=" + state);

            if (isMultiWindowSettingEnabled()) {
                if (state == 1) {
                    mIsMlActivated = true;	
                    mAppListWindow.showFlashBar(false, false);
                } else {
                    mIsMlActivated = false;

                    if (mMultiWindowTrayInfo.getFlashBarState()) {
                        mAppListWindow.showFlashBar(true, false);
                    }
                }
            }
        }
    };

    /**
     * Only a true isShow extra closes the edit list; a missing extra reads as false and leaves it
     * alone.
     */
    BroadcastReceiver mAirButtonStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mWindowAppList == null)
                return;
            boolean isshowing = intent.getBooleanExtra("isShow", false);
            Log.i("MultiWindowTrayService", "airButton isShow=" + isshowing);
            if (isshowing)
                mAppListWindow.hideAppEditList();

        }
    };

    /**
     * On status bar expansion every transient tray UI is closed, the tray collapses through
     * updateFlashBarState(false, false), and any drag-and-drop on the center bar is cancelled.
     */
    BroadcastReceiver mStatusBarExpandReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAppListWindow != null) {
                mAppListWindow.hideAppEditList();
                mAppListWindow.dismissTemplateDialog();
                mAppListWindow.dismissConfirmDialog();
                mAppListWindow.dismissUnableDialog();
                mAppListWindow.hideTraybarHelpPopup();
                mAppListWindow.updateFlashBarState(false, false);
            }
            if (mCenterBarWindow != null) {
                mCenterBarWindow.hideDnDHelpPopup();
				mCenterBarWindow.removeDragAndDrop();
            }
        }
    };

    /**
     * Runs the same closing steps as the expand receiver, so the tray also gives way while the
     * status bar is still animating.
     */
    BroadcastReceiver mStatusBarAnimatingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAppListWindow != null) {
                mAppListWindow.hideAppEditList();
                mAppListWindow.dismissTemplateDialog();
                mAppListWindow.dismissConfirmDialog();
                mAppListWindow.dismissUnableDialog();
                mAppListWindow.hideTraybarHelpPopup();
                mAppListWindow.updateFlashBarState(false, false);
            }
            if (mCenterBarWindow != null) {
                mCenterBarWindow.hideDnDHelpPopup();
                mCenterBarWindow.removeDragAndDrop();
            }
        }
    };

    /**
     * After unlock the tray is laid out again before being shown, and only when it was enabled.
     */
    BroadcastReceiver mKeyguardUnlockReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mAppListWindow != null && mAppListWindow.getFlashBarEnabled()) {
                mAppListWindow.updateAppListRelayout(true);
                mAppListWindow.showFlashBar(true, false);
            }
        }
    };

    /**
     * The filter matches only user-switch broadcasts; the app list is told to reload for the new
     * user.
     */
    BroadcastReceiver mMultiUserReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_USER_SWITCHED)) {
                mAppListWindow.userSwitched();
            }
        }
    };

    /**
     * Ends center-bar drag-and-drop and its help popup when drag mode stops elsewhere.
     */
    BroadcastReceiver mStopDragModeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.sec.android.action.NOTIFY_STOP_DRAG_MODE")) {
                if (mCenterBarWindow != null) {
                    Log.i("MultiWindowTrayService", "SmartClipService Stoped");
                    mCenterBarWindow.hideDnDHelpPopup();
                    mCenterBarWindow.removeDragAndDrop();
                }
            }
        }
    };

    /**
     * A home theme change reuses the app list's user-switch reload, and the smart window's list is
     * refreshed too when it exists.
     */
    BroadcastReceiver mThemeChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.sec.android.app.themechooser.HOME_THEME_CHANGED")) {
                mAppListWindow.userSwitched();
                if (null != mSmartWindow) {
                    mSmartWindow.refreshAppList();
                }
            }
        }
    };

    final int DUMMY_NOTIFICATION_ID = 1;
    /**
     * Mirrors the last value sent to setProcessForeground, so updateForeground calls the activity
     * manager only when the visibility state really flips.
     */
    boolean mIsForeground = false;

    private IPowerManager mPower = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // At this point no window is added yet, so the visibility test fails and, with
        // mIsForeground false, no call is made; the call only syncs state.
        updateForeground();

        mIsFactoryMode = isFactoryMode();
        // In factory mode nothing below runs: no helpers, no window setup and no receivers, and
        // onStartCommand later returns START_NOT_STICKY.
        if (mIsFactoryMode == false) {
            mMultiWindowTrayInfo = new MultiWindowTrayInfo(mContext);

            mAppListWindow = AbstractAppListWindow.create(mContext, this, mContext.getResources().getBoolean(
                    R.bool.nobindFlashbar), mMultiWindowTrayInfo);
            mCenterBarWindow = new CenterBarWindow(mContext, this);
            mSmartWindow = new SmartWindow(mContext, this, mMultiWindowTrayInfo);
            mRecentsWindow = new RecentsWindow(mContext, this);
            GUI_SCALE_PREVIEW = mContext.getResources().getBoolean(R.bool.guiscalepreview);

            // Literal fallbacks used when the LayoutParams class has no field of the looked-up
            // name; reflection lets the same code run whether or not the field exists.
            int type = 2101;
            int flag = 0;
            try {
                Field fieldType = WindowManager.LayoutParams.class.getField("TYPE_MULTI_WINDOW_TRAY_BAR");
                if (fieldType != null) {
                    // The field is static, so Java reflection ignores the object passed to getInt.
                    type = fieldType.getInt(fieldType);
                }
                Field fieldFlag = WindowManager.LayoutParams.class.getField("PRIVATE_FLAG_NOTIFY_SYSTEMUI_VISIBILITY_CHANGED");
                if (fieldFlag != null) {
                    flag = fieldFlag.getInt(fieldFlag);
                }

            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }

            // Configures the service's own window, which makeAppListWindow later hands to the app
            // list, before its content view is set.
            WindowManager.LayoutParams params = getAttributes();
            params.type = type;
            // Not focusable, so the tray never takes key focus from the app under it.
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.privateFlags |= 0x40;
            params.privateFlags |= flag;
            params.y = mContext.getResources()
                    .getDimensionPixelSize(com.android.internal.R.dimen.status_bar_height);
            // Height is row plus top panel minus the bottom panel and space; with 100, 20, 10 and
            // 5 pixels that is 120 - 15 = 105, and the cast drops any fraction after the sum.
            params.height = (int) (mContext.getResources().getDimension(R.dimen.flashbar_row_height)
                    + mContext.getResources().getDimension(R.dimen.flashbar_top_panel_height) - (mContext
                    .getResources().getDimension(R.dimen.flashbar_bottom_panel_height) + mContext.getResources()
                    .getDimension(R.dimen.flashbar_space_height)));
            // The current user id in the title tells apart the tray windows of different users.
            params.setTitle("MultiWindowTrayService/AppListWindow " + UserHandle.myUserId());
            params.gravity = android.view.Gravity.LEFT | android.view.Gravity.TOP;
            params.hasSystemUiListeners = true;

            setContentView(R.layout.app_list_preview);

            // phone event listener
            initTelephonyEventListener();

            // Alarm event listener
            initAlarmEventListener();

            initCloseSystemDialogListener();

            IntentFilter pkgManagerFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            pkgManagerFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            pkgManagerFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            pkgManagerFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: data URI, so without this scheme the filter
            // would match none of them.
            pkgManagerFilter.addDataScheme("package");
            MultiWindowTrayService.this.registerReceiver(mPkgManagerReceiver, pkgManagerFilter);

            IntentFilter homeResume = new IntentFilter("com.sec.android.intent.action.HOME_RESUME");
            MultiWindowTrayService.this.registerReceiver(mHomeResumeReceiver, homeResume);

            IntentFilter backKey = new IntentFilter("com.sec.android.intent.action.BACK_KEY");
            MultiWindowTrayService.this.registerReceiver(mBackKeyReceiver, backKey);

            IntentFilter focusWindows = new IntentFilter("com.sec.android.action.NOTIFY_FOCUS_WINDOWS");
            MultiWindowTrayService.this.registerReceiver(mCenterBarFocusDisplayReceiver, focusWindows);

            IntentFilter mlstate = new IntentFilter("com.sec.android.tmserver.ML_STATE");
            MultiWindowTrayService.this.registerReceiver(mMlReceiver, mlstate);

            IntentFilter screenairbutton = new IntentFilter("com.sec.android.intent.action.AIR_BUTTON");
            MultiWindowTrayService.this.registerReceiver(mAirButtonStateReceiver, screenairbutton);

            IntentFilter status_bar_expanded = new IntentFilter("com.android.systemui.statusbar.EXPANDED");
            MultiWindowTrayService.this.registerReceiver(mStatusBarExpandReceiver, status_bar_expanded);

            IntentFilter status_bar_animate = new IntentFilter("com.android.systemui.statusbar.ANIMATING");
            MultiWindowTrayService.this.registerReceiver(mStatusBarAnimatingReceiver, status_bar_animate);

            IntentFilter keyguard_unlock = new IntentFilter("com.android.internal.policy.impl.Keyguard.Unlock");
            MultiWindowTrayService.this.registerReceiver(mKeyguardUnlockReceiver, keyguard_unlock);

            IntentFilter multi_user = new IntentFilter(Intent.ACTION_USER_SWITCHED);
            MultiWindowTrayService.this.registerReceiver(mMultiUserReceiver, multi_user);

            IntentFilter stopdragFilter = new IntentFilter("com.sec.android.action.NOTIFY_STOP_DRAG_MODE");
            MultiWindowTrayService.this.registerReceiver(mStopDragModeReceiver, stopdragFilter);

            IntentFilter themeFilter = new IntentFilter("com.sec.android.app.themechooser.HOME_THEME_CHANGED");
            MultiWindowTrayService.this.registerReceiver(mThemeChangedReceiver, themeFilter);

            // For switch window
            mSwitchWindow = new SwitchWindow(mContext);

            // Both callbacks redraw the center bar so its image matches the switch window; only
            // onHide changes mSwitchWindowActive.
            mSwitchWindow.setCallback(new SwitchWindow.SwitchWindowCallbacks() {
                public void onShow() {
                    redrawCenterBar();
                }

                public void onHide() {
                    mSwitchWindowActive = false;
                    redrawCenterBar();
                }
            });
        }
    }

    /**
     * Null receivers are skipped, and any exception from unregistering, for example a receiver
     * never registered because of factory mode, is caught so teardown continues.
     */
    private void unregisterReceiverSafe(BroadcastReceiver receiver) {
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {}
    }

    @Override
    public void onDestroy() {
        // Helper windows stop their timers, receivers and queued messages first, so nothing they
        // schedule runs against windows removed below.
        if (null != mCenterBarWindow) {
            mCenterBarWindow.unregisterReceiver();
            mCenterBarWindow.cancelHideButtonTimer();
        }

        if (null != mAppListWindow) {
            mAppListWindow.cancelAllMessages();
            mAppListWindow.onDestroy();
        }

        // unregister receiver.
        unregisterReceiverSafe(mPkgManagerReceiver);
        // Each receiver field is nulled after unregistering, so a repeated teardown passes null
        // and is skipped.
        mPkgManagerReceiver = null;
        unregisterReceiverSafe(mHomeResumeReceiver);
        mHomeResumeReceiver = null;
        unregisterReceiverSafe(mBackKeyReceiver);
        mBackKeyReceiver = null;
        unregisterReceiverSafe(mCenterBarFocusDisplayReceiver);
        mCenterBarFocusDisplayReceiver = null;
        unregisterReceiverSafe(mMlReceiver);
        mMlReceiver = null;
        unregisterReceiverSafe(mAirButtonStateReceiver);
        mAirButtonStateReceiver = null;
        
        unregisterReceiverSafe(mAlarmStateListener);
        mAlarmStateListener = null;

        unregisterReceiverSafe(mCloseSystemDialogListener);
        mCloseSystemDialogListener = null;

        unregisterReceiverSafe(mMultiUserReceiver);
        mMultiUserReceiver = null;

        unregisterReceiverSafe(mStopDragModeReceiver);
        mStopDragModeReceiver = null;

        unregisterReceiverSafe(mThemeChangedReceiver);
        mThemeChangedReceiver = null;

        // The listener is non-null only once initTelephonyEventListener has run; LISTEN_NONE stops
        // further call-state callbacks.
        if (mPhoneStateListener != null) {
            mPhone.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mPhone = null;
            mPhoneStateListener = null;
        }

        unregisterReceiverSafe(mStatusBarExpandReceiver);
        mStatusBarExpandReceiver = null;

        unregisterReceiverSafe(mStatusBarAnimatingReceiver);
        mStatusBarAnimatingReceiver = null;

        unregisterReceiverSafe(mKeyguardUnlockReceiver);
        mKeyguardUnlockReceiver = null;

        // removeViewImmediate takes each decor view down synchronously, before super.onDestroy
        // runs.
        if (mWindowAppList != null) {
            mWindowManager.removeViewImmediate(mWindowAppList.getDecorView());
            mWindowAppList = null;
        }

        if (mWindowCenterBar != null) {
            mWindowManager.removeViewImmediate(mWindowCenterBar.getDecorView());
            mWindowCenterBar = null;
        }

        if (mWindowExtraCenterBar != null) {
            mWindowManager.removeViewImmediate(mWindowExtraCenterBar.getDecorView());
            mWindowExtraCenterBar = null;
        }

        if (mWindowGuideline != null) {
            mWindowManager.removeViewImmediate(mWindowGuideline.getDecorView());
            mWindowGuideline = null;
        }

        if (mWindowEditList != null) {
            mWindowManager.removeViewImmediate(mWindowEditList.getDecorView());
            mWindowEditList = null;
        }

        if (mWindowRecents != null) {
            mWindowManager.removeViewImmediate(mWindowRecents.getDecorView());
            mWindowRecents = null;
        }

        if (mWindowSmart != null) {
            mWindowManager.removeViewImmediate(mWindowSmart.getDecorView());
            mWindowSmart = null;
        }

        if (mWindowDim != null) {
            mWindowManager.removeViewImmediate(mWindowDim.getDecorView());
            mWindowDim = null;
        }

        if (mWindowSmartEdit != null) {
            mWindowManager.removeViewImmediate(mWindowSmartEdit.getDecorView());
            mWindowSmartEdit = null;
        }

        if (mWindowGlow != null) {
            mWindowManager.removeViewImmediate(mWindowGlow.getDecorView());
            mWindowGlow = null;
        }

        super.onDestroy();
    }

    /**
     * Foreground while either the app list or the guideline decor view is visible. Example: app
     * list visible and mIsForeground false, so it flips to true and one foreground call is made; a
     * second call with the same visibility does nothing.
     */
    public void updateForeground() {
        if (((mWindowAppList != null && mWindowAppList.getDecorView().getVisibility() == View.VISIBLE)
                ) || (mWindowGuideline != null && mWindowGuideline.getDecorView()
                .getVisibility() == View.VISIBLE)) {
            if (!mIsForeground) {
                mIsForeground = true;
                Log.i("MultiWindowTrayService", "startForeground()");
                try {
                    SallyService.setProcessForeground(
                            mForegroundToken, android.os.Process.myPid(), true);
                } catch (RemoteException e) {
                    Log.i("MultiWindowTrayService", "cannot set process foregorund");
                    e.printStackTrace();
                }
            }
        } else {
            if (mIsForeground) {
                mIsForeground = false;
                Log.i("MultiWindowTrayService", "stopForeground()");
                try {
                    SallyService.setProcessForeground(
                                mForegroundToken, android.os.Process.myPid(), false);
                } catch (RemoteException e) {
                    Log.i("MultiWindowTrayService", "cannot set OFF process foregorund");
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Logs every gate that the next check uses.
        Log.i("MultiWindowTrayService", "mIsFactoryMode : " + mIsFactoryMode + "  isOtaRegistrationMode : " + isOtaRegistrationMode() + "  isMultiWindowSettingEnabled : " + isMultiWindowSettingEnabled() + " isVzwSetupRunning : " + isVzwSetupRunning());
        // Factory, OTA registration or setup mode ends the start at once without creating any
        // window, and the service is not restarted.
        if (mIsFactoryMode || isOtaRegistrationMode() || isVzwSetupRunning()) {
            return START_NOT_STICKY;
        }

        // A smart-window launch reads cropRect from the extras; the old smart window, its dim
        // layer and edit window are removed first so only one set is ever open.
        if (intent != null && "com.sec.android.action.MULTIWINDOW_SMART_WINDOW_LAUNCH".equals(intent.getAction())) {
            Bundle b = intent.getExtras();
            Rect r = b.getParcelable("cropRect");
            mCropedRectData.set(r);

            // if already opened smart window, close it.
            removeSmartWindow();
            makeSmartWindow(r);
        } else if (!canShow()) {
            if (mWindowAppList != null) {
            	if (mAppListWindow.getFlashBarEnabled()) {
            		mAppListWindow.showFlashBar(false, false);
            	}
            }
            boolean settingIsOff = true;
            // Without multi-user support the loop is skipped, settingIsOff stays true and the
            // service always stops on this path; a RemoteException also leaves it true.
            if (UserManager.supportsMultipleUsers()) {
                try {
                    int[] runningUserIds = ActivityManagerNative.getDefault().getRunningUserIds();
                    for (int i = 0; i < runningUserIds.length; i++) {
                        if (Settings.System.getIntForUser(
                                mContext.getContentResolver(),
                                "multi_window_enabled", 0, runningUserIds[i]) ==
                                1) {
                            settingIsOff = false;
                        }
                    }
                } catch (RemoteException re) {
                }
            }
            if (settingIsOff) {
                // stopSelf is posted so it runs after this onStartCommand call has returned.
                mHandler.post(new Runnable() {
                    public void run() {
                        MultiWindowTrayService.this.stopSelf();
                    }
                });
            }
            
            return START_NOT_STICKY;
        } else if (intent != null && "com.sec.android.multiwindow.ui.center_bar_display".equals(intent.getAction())) {
            updateForeground();

            return START_STICKY;
        } else if (mWindowAppList != null) {
            if (intent != null && "com.sec.android.multiwindow.close.traybar".equals(intent.getAction())) {
                // Closing collapses the tray only when the app list allows it; the service is kept
                // sticky either way.
                if (mAppListWindow.canCloseWindow()) {
                    mAppListWindow.updateFlashBarState(false, false);
                }

                return START_STICKY;
            } else if (intent != null && "com.sec.android.multiwindow.open.traybar".equals(intent.getAction())) {
                if (!mAppListWindow.getFlashBarEnabled()) {
                    // A missing expand extra defaults to true, so opening expands the tray unless
                    // told otherwise.
                    boolean isExpanded = intent.getBooleanExtra("com.sec.android.multiwindow.extra.expand", true);
                    if (isExpanded) {
                        mAppListWindow.showFlashBar(true, true);
                    } else {
                        mAppListWindow.showFlashBar(true, false);
                    }
                }

                return START_STICKY;
            } else if (intent != null && "com.sec.android.multiwindow.add.recentapp".equals(intent.getAction())) {
                // Adding a recent app shows the tray expanded and then animates the recent icon.
                makeRecentApp();
                mAppListWindow.animationRecentIconByHomeKey();

                return START_STICKY;
            }

            // forceshow greater than 0 forces the tray on, 0 forces it off, and -1, also used when
            // the extra or intent is missing, toggles it below.
            int forceEnable = -1;
            if (intent != null) {
                forceEnable = intent.getIntExtra("com.sec.android.multiwindow.ui.forceshow", -1);
            }

            if (forceEnable > 0) {
                mAppListWindow.setFlashBarState(true);
                mAppListWindow.showFlashBar(true, false);
            } else if (forceEnable == 0) {
                mAppListWindow.setFlashBarState(false);
                mAppListWindow.showFlashBar(false, false);
            } else {
                // Toggle: an enabled tray stays shown when the nobind resource is set; otherwise
                // with GUI_SCALE_PREVIEW a closed tray opens expanded and an open one hides;
                // without it the tray hides. A disabled tray is turned on and shown expanded.
                if (mAppListWindow.getFlashBarEnabled()) {
                	if (mContext.getResources().getBoolean(R.bool.nobindFlashbar)) {
						mAppListWindow.setFlashBarState(true);
						mAppListWindow.showFlashBar(true, false);
					} else {
						if (GUI_SCALE_PREVIEW) {
						    if (!mAppListWindow.getAppListController().isMultiWindowTrayOpen()) {
						        mAppListWindow.setFlashBarState(true);
						        mAppListWindow.showFlashBar(true, true);
						    } else {
						    	mAppListWindow.setFlashBarState(false);
		                		mAppListWindow.showFlashBar(false, false);
						    }
						} else {
							mAppListWindow.setFlashBarState(false);
		                	mAppListWindow.showFlashBar(false, false);
						}
					}
                } else {
                    mAppListWindow.setFlashBarState(true);
                    mAppListWindow.showFlashBar(true, true);
                }
            }
        } else {
            // First real start: the app list window is set before the guideline and center bar,
            // which both receive mAppListWindow; a null intent, as on a sticky restart, creates
            // nothing, so the next start comes here again.
            int result = super.onStartCommand(intent, flags, startId);
            if (intent != null) {
                makeAppListWindow();
                makeGuidelineWindow();
                makeCenterBarWindow(0);

                // The flashbar-shown setting is -1 only when never written, which counts as the
                // first time and forces the tray on.
                boolean firstTime = Settings.System.getIntForUser(
                        mContext.getContentResolver(),
                        "multi_window_flashbar_shown", -1, UserHandle.USER_CURRENT) == -1 ? true
                        : false;
				
                if (intent.getIntExtra("com.sec.android.multiwindow.ui.forceshow", -1) > 0 || firstTime) {
                	Log.i("MultiWindowTrayService", "Force launch MW cursor");
                    mAppListWindow.setFlashBarState(true);
                    // Shows the tray expanded only when GUI_SCALE_PREVIEW is set.
                    mAppListWindow.showFlashBar(true, GUI_SCALE_PREVIEW);
                } else {
                    mAppListWindow.setFlashBarState(false);
                    mAppListWindow.showFlashBar(false, false);
                }
            }

            return result;
        }

        // Reached only after the forceshow handling in the app-list branch.
        return START_NOT_STICKY;
    }

    /**
     * The setup property is read only for one sales code; every other sales code returns false.
     */
    private boolean isVzwSetupRunning() {
        String salesCode = SystemProperties.get("ro.csc.sales_code");
        if ("VZW".equals(salesCode)) {
            return SystemProperties.getBoolean("persist.sys.vzw_setup_running", false);
        }
        return false;
    }

    /**
     * Each helper is told about the change only while its window is added, so helpers without a
     * window are left untouched.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mAppListWindow != null && mWindowAppList != null) {
            mAppListWindow.onConfigurationChanged(newConfig);
        }

        if (mCenterBarWindow != null && mWindowCenterBar != null) {
            mCenterBarWindow.onConfigurationChanged(newConfig);
        }

        if (mRecentsWindow != null && mWindowRecents != null) {
            mRecentsWindow.onConfigurationChanged(newConfig);
        }
        
        if (mSmartWindow != null && mWindowSmart != null) {
        	mSmartWindow.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Uses the service's own window configured in onCreate instead of adding a new one.
     */
    private void makeAppListWindow() {
        mWindowAppList = getWindow();

        if (mAppListWindow != null && mWindowAppList != null) {
            mAppListWindow.setWindow(mWindowAppList, this);
        }
    }

    /**
     * A center bar window is added only when none exists; later calls just inflate and discard the
     * views. location is passed through to CenterBarWindow.setWindow.
     */
    private void makeCenterBarWindow(int location) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.center_bar_layout, null);
        inflater.inflate(R.layout.center_bar_layout_extra, null);

        int type = 2100;

        if (mWindowCenterBar == null) {
            try {
                Field fieldType = WindowManager.LayoutParams.class.getField("TYPE_MULTI_WINDOW_CONTROL_BAR");
                if (fieldType != null) {
                    type = fieldType.getInt(fieldType);
                }
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }

            // The view is given to the center bar before setWindow, along with the app list, so
            // the window setup can use both.
            mWindowCenterBar = addWindow(view, 0, 0, type);

            mCenterBarWindow.setView(view);
            mCenterBarWindow.setAppListWindow(mAppListWindow);
            mCenterBarWindow.setWindow(mWindowCenterBar, location);
        }
    }

    /**
     * The guideline window is added on every call and then passed to the app list.
     */
    private void makeGuidelineWindow() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.guideline, null);

        int type = 2100;
        try {
            Field fieldType = WindowManager.LayoutParams.class.getField("TYPE_MULTI_WINDOW_GUIDE_MODE");
            if (fieldType != null) {
                type = fieldType.getInt(fieldType);
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        mWindowGuideline = addWindow(view, 0, 0, type);

        if (mAppListWindow != null) {
            mAppListWindow.setGuidelineWindow(mWindowGuideline);
        }
    }

    /**
     * Adds the app edit-list window and hands it to the app list, which owns its content.
     */
    public void makeAppListEditWindow() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.app_edit_list, null);

        int type = 2100;
        try {
            Field fieldType = WindowManager.LayoutParams.class.getField("TYPE_MULTI_WINDOW_EDIT_MODE");
            if (fieldType != null) {
                type = fieldType.getInt(fieldType);
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        mWindowEditList = addWindow(view, 0, 0, type);

        mAppListWindow.setAppEditListWindow(mWindowEditList);
    }

    /**
     * Clearing the field after removal lets a second call skip the removal.
     */
    public void removeAppListEditWindow() {
        if (mWindowEditList != null) {
            removeWindow(mWindowEditList);
            mWindowEditList = null;
        }
    }
    
    /**
     * Uses the same window type as the app edit list; the extra private flag is applied after
     * adding through setAttributes.
     */
    public void makeSmartEditWindow() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.smart_edit_list, null);

        int type = 2100;
        try {
            Field fieldType = WindowManager.LayoutParams.class
                    .getField("TYPE_MULTI_WINDOW_EDIT_MODE");
            if (fieldType != null) {
                type = fieldType.getInt(fieldType);
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        mWindowSmartEdit = addWindow(view, 0, 0, type);
        
        WindowManager.LayoutParams params = mWindowSmartEdit.getAttributes();
        params.privateFlags |= 0x100000;
        mWindowSmartEdit.setAttributes(params);

        mSmartWindow.setSmartEditWindow(mWindowSmartEdit);
    }
    
    public void removeSmartEditWindow() {
        if (mWindowSmartEdit != null) {
            removeWindow(mWindowSmartEdit);
            mWindowSmartEdit = null;
        }
    }

    /**
     * A full-screen dim view is added first, not focusable or touchable, so it darkens what lies
     * behind without catching input; the smart window is then added and given the crop rectangle.
     */
    public void makeSmartWindow(Rect r) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.smartwindow_layout, null);

        int type = 2100;

        View dimView = new View(mContext);
        // -1 is MATCH_PARENT, so the dim view covers the whole screen.
        dimView.setLayoutParams(new WindowManager.LayoutParams(-1, -1));
        mWindowDim = addWindow(dimView, -1, -1, 2100, 
            WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        WindowManager.LayoutParams params = mWindowDim.getAttributes();
        // The dim amount must be pushed with updateViewLayout because the window was already added
        // with the default.
        params.dimAmount = 0.6f;
        mWindowManager.updateViewLayout(mWindowDim.getDecorView(), params);

        try {
            Field fieldType = WindowManager.LayoutParams.class.getField("TYPE_MINI_APP");
            if (fieldType != null) {
                type = fieldType.getInt(fieldType);
            }
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        mWindowSmart = addWindow(view, 0, 0, type);

        mSmartWindow.setSmartWindow(mWindowSmart, r, this);
    }
    
    /**
     * Null whenever no smart window is open.
     */
    public Window getDimWindow() {
        return mWindowDim;
    }

    /**
     * The dim layer and smart edit window are removed only together with the smart window, so they
     * never outlive it.
     */
    public void removeSmartWindow() {
        if (mWindowSmart != null) {
            removeWindow(mWindowSmart);
            removeWindow(mWindowDim);
            mWindowSmart = null;
            mWindowDim = null;
            if (mWindowSmartEdit != null) {
                removeWindow(mWindowSmartEdit);
                mWindowSmartEdit = null;
            }
        }
    }

    public void removePopupViewEditWindow() {
        if (mWindowPopupViewEdit != null) {
            removeWindow(mWindowPopupViewEdit);
            mWindowPopupViewEdit = null;
        }
    }

    /**
     * As with the smart window, the edit strip never outlives the pop-up view.
     */
    public void removePopupViewWindow() {
        if (mWindowPopupView != null) {
            removeWindow(mWindowPopupView);
            mWindowPopupView = null;
            removePopupViewEditWindow();
        }
    }

    /**
     * false removes the glow window; true creates it only if none exists, so a second true call
     * with another position changes nothing.
     */
    public void setGlowEffect(int position, boolean value) {

        if (!value) {
            // remove
            if (mWindowGlow != null) {
                removeWindow(mWindowGlow);
                mWindowGlow = null;
            }
        } else {
            // create
            if (mWindowGlow == null) {
                ImageView view = new ImageView(mContext);
                Paint p = new Paint();

                int width = (int) mContext.getResources().getDimension(R.dimen.glow_effect_width);
                int height = (int) mContext.getResources().getDimension(R.dimen.glow_effect_height);

                // Blank ARGB bitmap the glow images are drawn into; a position other than 103 or
                // 104 leaves it empty.
                Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(b);

                mWindowGlow = addWindow(view, width, height, 2026);
                WindowManager.LayoutParams param = mWindowGlow.getAttributes();

                switch (position) {
                    case 103:
                        Drawable effectTop = mContext.getResources().getDrawable(
                                R.drawable.mw_glow_effect_up);
                        Drawable effectSide = mContext.getResources().getDrawable(
                                R.drawable.mw_glow_effect_left);

                        Bitmap topImage = ((BitmapDrawable)effectTop).getBitmap();
                        Bitmap sideImage = ((BitmapDrawable)effectSide).getBitmap();

                        // Right-aligned: with a 200-pixel bitmap and a 150-pixel image the image
                        // starts at x 50, matching the RIGHT gravity.
                        canvas.drawBitmap(topImage, width - topImage.getWidth(), 0, p);
                        canvas.drawBitmap(sideImage, width - sideImage.getWidth(), 0, p);

                        param.gravity = android.view.Gravity.RIGHT;

                        break;
                    case 104:
                        effectTop = mContext.getResources().getDrawable(
                                R.drawable.mw_glow_effect_up2);
                        effectSide = mContext.getResources().getDrawable(
                                R.drawable.mw_glow_effect_right);

                        topImage = ((BitmapDrawable)effectTop).getBitmap();
                        sideImage = ((BitmapDrawable)effectSide).getBitmap();

                        // Both images are drawn at the origin, matching the LEFT gravity.
                        canvas.drawBitmap(topImage, 0, 0, p);
                        canvas.drawBitmap(sideImage, 0, 0, p);

                        param.gravity = android.view.Gravity.LEFT;

                        break;
                }

                view.setImageBitmap(b);
                // Gravity is set after the window was added, so the layout is updated to apply it
                // together with the bitmap.
                mWindowManager.updateViewLayout(mWindowGlow.getDecorView(), param);
            }
        }
    }

    /**
     * Always returns false, so the OTA gate in onStartCommand never stops a start.
     */
    private boolean isOtaRegistrationMode() {
        boolean otaRegistration = false;
        return otaRegistration;
    }

    /**
     * The tray may show only with the setting on and the ML flag cleared.
     */
    public boolean canShow() {
        return isMultiWindowSettingEnabled() && !isMlActivated();
    }

    private boolean isMultiWindowSettingEnabled() {
        // Defaults to 1 for the current user, so a never-written setting counts as on, unlike the
        // per-user loop in onStartCommand, which defaults to 0.
        boolean multiWindowSettingOn = (Settings.System.getIntForUser(mContext.getContentResolver(),
                "multi_window_enabled", 1, UserHandle.USER_CURRENT) == 1);
        Log.d("MultiWindowTrayService", "MultiWindow enabled " + multiWindowSettingOn);
        return multiWindowSettingOn;
    }

    private boolean isMlActivated() {
        return mIsMlActivated;
    }
    
    /**
     * Three checks in order: the shutdown setting, a fixed subscriber id, then the platform
     * factory test flag; each later check is skipped once one has matched.
     */
    private boolean isFactoryMode() {
        boolean isFactoryMode = false;
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (android.provider.Settings.System.getInt(mContext.getContentResolver(),
                "SHOULD_SHUT_DOWN", 0) == 1) {
            Log.d("MultiWindowTrayService", "Factory mode is enabled by Case #1");
            isFactoryMode = true;
        }

        if (isFactoryMode == false && "999999999999999".equals(tm.getSubscriberId())) {
            Log.d("MultiWindowTrayService", "Factory mode is enabled by Case #2");
            isFactoryMode = true;
        }

        if (isFactoryMode == false) {
            isFactoryMode = (FactoryTest.getMode() != FactoryTest.FACTORY_TEST_OFF);
            Log.d("MultiWindowTrayService", "Factory mode is " + isFactoryMode);
            if (isFactoryMode) {
                Log.d("MultiWindowTrayService", "Factory mode is enabled by Case #3");
            }
        }

        return isFactoryMode;
    }

    /**
     * Only the ringing state acts: the tray collapses and the edit list, recents and smart windows
     * close, so none covers the incoming-call screen.
     */
    private void initTelephonyEventListener() {
        mPhone = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        try {
            mPhoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {

                    switch (state) {
                        case TelephonyManager.CALL_STATE_RINGING:
                            if (mAppListWindow != null) {
                                mAppListWindow.updateFlashBarState(false, false);
                                mAppListWindow.hideAppEditList();
                            }
                            removeRecentsWindow();
                            removeSmartWindow();
                            break;
                    }
                }
            };

            mPhone.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            Log.i("MultiWindowTrayService",
                    "initTelephonyEventListener : Doesn't have the permission READ_PHONE_STATE.");
        }
    }


    /**
     * The null check keeps the receiver from being registered twice.
     */
    private void initAlarmEventListener() {
        if (mAlarmStateListener == null) {
            IntentFilter alarmfilter = new IntentFilter();
            alarmfilter.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT_FROM_ALARM");

            mAlarmStateListener = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();

                    // Alarm alerts close the same UI as an incoming call.
                    if ("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT_FROM_ALARM"
                            .equals(action)) {
                        if (mAppListWindow != null) {
                            mAppListWindow.updateFlashBarState(false, false);
                            mAppListWindow.hideAppEditList();
                        }
                        removeRecentsWindow();
                        removeSmartWindow();
                    }
                }
            };

            registerReceiver(mAlarmStateListener, alarmfilter);
        }
    }

	/**
	 * Runs on the platform's close-system-dialogs broadcast; it collapses the tray, closes the
	 * edit list and dialogs, and the recents window, but leaves the smart window open.
	 */
	private void initCloseSystemDialogListener() {
        if (mCloseSystemDialogListener == null) {
            IntentFilter actionFilter = new IntentFilter();
			actionFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");

            mCloseSystemDialogListener = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (mAppListWindow != null) {
                        mAppListWindow.updateFlashBarState(false, false);
                        mAppListWindow.hideAppEditList();
                        mAppListWindow.dismissTemplateDialog();
                        mAppListWindow.dismissConfirmDialog();
                    }
                    	
                    removeRecentsWindow();
                }
            };

            registerReceiver(mCloseSystemDialogListener, actionFilter);
        }
    }

    /**
     * The tray is shown expanded before the recent app is added, so the new entry lands in a
     * visible list.
     */
    public void makeRecentApp() {
        if (mAppListWindow != null) {
            mAppListWindow.showFlashBar(true, true);
            mAppListWindow.makeRecentApp();
        }
    }

    /**
     * Reuses the window RecentsWindow provides; if there is no helper or no window, it falls back
     * to removeRecentsWindow to reset the center bar and state.
     */
    public void makeRecentsWindow() {
        if (mRecentsWindow != null) {
            if (mWindowRecents == null) {
                mWindowRecents = mRecentsWindow.getWindow();
            }
            if (mWindowRecents != null) {
                mRecentsWindow.openRecentsPanel();
                return;
            }
        }
        removeRecentsWindow();
    }

    /**
     * The center bar is refreshed even when no recents helper exists.
     */
    public void removeRecentsWindow() {
        if (mCenterBarWindow != null) {
            mCenterBarWindow.refreshWindow(0);
        }
        if (mRecentsWindow != null) {
            mRecentsWindow.closeRecentsPanel();
            mRecentsWindow.removeWindow();
            mWindowRecents = null;
        }
    }

    public boolean isRecentsWindowShowing() {
        if (mRecentsWindow != null) {
            return mRecentsWindow.isWindowShowing();
        }
        return false;
    }

    /**
     * 0 when there is no center bar, the same default as the focus broadcast.
     */
    public int getFocusedZoneInfo() {
        if (mCenterBarWindow != null) {
            return this.mCenterBarWindow.getFocusedZoneInfo();
        }
        return 0;
    }

    /**
     * True only for arrangement type 0 with the source setting at 1 or 2 or the KMS setting at 1.
     * Example: source 2 with type 1 gives false.
     */
    public boolean isSideSyncConnected(int arrangeType) {
        boolean ret = false;
        int sidesync_source_connect = 0;
        int kms_service_connected = 0;

        sidesync_source_connect = android.provider.Settings.System.getInt(mContext
                .getContentResolver(), "sidesync_source_connect", 0);
        kms_service_connected = android.provider.Settings.System.getInt(mContext
                .getContentResolver(), "KMS_SERVICE_CONNECTED", 0);

        if ((sidesync_source_connect == 1 || sidesync_source_connect == 2 || kms_service_connected == 1)
                && arrangeType == 0) {
            ret = true;
        }

        return ret;
    }

    /**
     * Looked up by reflection at run time; any lookup or invoke failure leaves the result false.
     */
    public boolean getStatusBarTransparentState() {
        boolean result = false;
        try {
            Method method = mWindowManager.getClass().getMethod("getStatusBarTransparentState");

            result = (Boolean) method.invoke(mWindowManager);
        } catch (NoSuchMethodException e) {}
        catch (IllegalArgumentException e) {}
        catch (IllegalAccessException e) {}
        catch (InvocationTargetException e) {}

        return result;
    }
	
    /**
     * Launching runs on a background thread; the failure toast is posted to mHandler because a
     * Toast needs a looper thread, and duration 0 is the short duration.
     */
    public void LaunchAppToSideSync(final int arrangeType) {
        AsyncTask.execute(new Runnable() {
            public void run() {
                SideSyncLaunchTask startingTask = new SideSyncLaunchTask(mContext, arrangeType);
                if (!startingTask.startingLaunch()) {
                    // launching failed, tell the user
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    mContext,
                                    mContext.getString(R.string.warning_sidesync_launch_failed), 0)
                                    .show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Does nothing when no center bar exists, as in factory mode.
     */
    public void initCenterBarIfNeed() {
        if (mCenterBarWindow != null) {
            mCenterBarWindow.initCenterBarIfNeed();
        }
    }

    public void hideDnDHelpPopup() {
        if (mCenterBarWindow != null) {
            mCenterBarWindow.hideDnDHelpPopup();
            mCenterBarWindow.removeDragAndDrop();
        }
    }

    public void hideSwitchWindow() {
        if (mSwitchWindow != null) {
            mSwitchWindow.hide();
        }
    }

    /**
     * The flag is set only after show; the onHide callback from onCreate clears it.
     */
    public void showSwitchWindow() {
        if (mSwitchWindow != null) {
            mSwitchWindow.show();
            mSwitchWindowActive = true;
        }
    }

    public boolean isSwitchWindowActive() {
        return mSwitchWindowActive;
    }

    public void redrawCenterBar() {
        if (mCenterBarWindow != null) {
            mCenterBarWindow.setImageToImageView(false);
        }
    }

    /**
     * Null when there is no center bar, so callers must check.
     */
    public Point getCenterBarPoint() {
        if (mCenterBarWindow != null) {
            return mCenterBarWindow.getCenterBarPoint();
        }
        return null;
    }

    public void updateCenterBarPoint(Point centerBarPoint) {
        if (mCenterBarWindow != null) {
            mCenterBarWindow.updateCenterBarPoint(centerBarPoint);
        }
    }

    /**
     * Binder callback: arrange-state work is posted to mHandler because calls arrive on a binder
     * thread. The center bar window is created on demand, refreshed, and the foreground state
     * updated; state 1 also dismisses the dialogs and button popups. mContext is checked again
     * inside the runnable because it runs later. Minimize updates are ignored.
     */
    IMultiWindowServiceCallback.Stub mMultiWindowServiceCallback = new IMultiWindowServiceCallback.Stub() {
        @Override
        public void onMinimizeUpdate(float x, float y) {}

        @Override
        public void onArrangeStateUpdate(int state) {
            if (mContext != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext != null) {
                            if (mWindowCenterBar == null || mCenterBarWindow == null)
                                makeCenterBarWindow(0);

                            if (null != mWindowCenterBar && null != mCenterBarWindow) {
                                mCenterBarWindow.refreshWindow(0);
                            }

                            updateForeground();
                        }
                    }
                });

                if (state == 1) {
                    mHandler.post(new Runnable () {
                        @Override
                        public void run () {
                            if (null != mAppListWindow) {
                                mAppListWindow.dismissTemplateDialog();
                                mAppListWindow.dismissConfirmDialog();
                            }

                            if (null != mCenterBarWindow) {
                                mCenterBarWindow.hideButtonsPopupWindow();
                            }
                        }
                    });
                }
            }
        }
    };
}
