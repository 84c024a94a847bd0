/*
 * Base for the tray's app-list windows: a static factory chooses between a grid and a legacy
 * implementation from one flag, and the constructor gathers system service handles and builds the
 * AppListController bound to this window. All window behavior lives in subclasses through the
 * abstract methods, while the base keeps the shared handles and the system UI visibility that
 * sizes the indicator.
 */
package com.sec.android.app.FlashBarService;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemVibrator;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.samsung.android.multiwindow.MultiWindowFacade;

public abstract class AbstractAppListWindow {
    Context mContext;
    WindowManager mWindowManager;
    MultiWindowTrayService mService;
    /**
     * Replaced in the constructor, so it is non-null once any instance exists.
     */
    AppListController mAppListController = null;
    MultiWindowFacade mMultiWindowFacade;
    public boolean mbAnimating = false;
    ActivityManager mActivityManager;
    MultiWindowTrayInfo mMultiWindowTrayInfo;
    SystemVibrator mVibrator;
    /**
     * Never assigned here, so it keeps its default of 0 until a subclass sets it; 0 equals
     * View.STATUS_BAR_VISIBLE, so the indicator size counts by default.
     */
    int mSystemUiVisibility;
    
    /**
     * Passes the same context, service and tray info to either subclass; true yields
     * AppListGridWindow, false yields LegacyAppListWindow.
     */
    public static AbstractAppListWindow create(Context context, MultiWindowTrayService service, 
    		boolean isBezelUI, MultiWindowTrayInfo mMultiwindowTrayInfo) {
    	if (isBezelUI) {
			return new AppListGridWindow(context, service, mMultiwindowTrayInfo);
		} else {
			return new LegacyAppListWindow(context, service, mMultiwindowTrayInfo);
		}
    }
    public AbstractAppListWindow(Context context, MultiWindowTrayService service, MultiWindowTrayInfo trayinfo) {
    	
        mService = service;
        mContext = context;
        mMultiWindowTrayInfo = trayinfo;
        
        mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        mActivityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Looked up by string name; a null result passes the cast, but an object of another type
        // throws ClassCastException.
        mVibrator = (SystemVibrator) mContext.getSystemService("vibrator");
        mMultiWindowFacade = (MultiWindowFacade)mContext.getSystemService("multiwindow_facade");
        
        // Runs before any subclass constructor body or field initializer, so the controller
        // receives this object while subclass fields are still unset.
        mAppListController = new AppListController(mContext, this, mMultiWindowTrayInfo, mService);
    }
	// The indicator only takes space while the system UI is fully visible.
	public int getApplistIndicatorSize() {
	    // The test is exact equality, so any set visibility flag bit makes the size 0 instead of
	    // the dimension.
	    return mSystemUiVisibility == View.STATUS_BAR_VISIBLE ?
	            mContext.getResources().getDimensionPixelSize(com.android.internal.R.dimen.status_bar_height) : 0;
	}
	public AppListController getAppListController() {
		return mAppListController;
	}
    public abstract void onConfigurationChanged(Configuration newConfig);
    public abstract void animationRecentIconByHomeKey();
	public abstract void onDestroy();
	public abstract void setWindow(Window mFlashBarWindow, MultiWindowTrayService mService2);
	public abstract void setAppEditListWindow(Window mApplistEditWindow);
	public abstract void setGuidelineWindow(Window mDropGuideLineWindow);
	public abstract void setFlashBarState(boolean state);
	public abstract void showFlashBar(boolean bShowFlashBar,
			boolean bStartFadeEffect);
	public abstract boolean updateFlashBarState(boolean animation,
			boolean bShowFlashBar);
	public abstract void pkgManagerList(Intent data);
	public abstract void userSwitched();
	public abstract void createConfirmDialog(int appCount, boolean removeMode);
	public abstract void dismissConfirmDialog();
	public abstract void cancelAllMessages();
	public abstract void showHistoryBarDialog(int count);
	public abstract void dismissTemplateDialog();
	public abstract void dismissUnableDialog();
	public abstract void hideTraybarHelpPopup();
	public abstract boolean canCloseWindow();
	public abstract void prepareClosing();
	public abstract Window getGuidelineWindow();
	public abstract void createResetConfirmDialog();
	public abstract void updateAppListRelayout(boolean bRelayoutRequest);
	/**
	 * Both overloads are abstract, so each subclass decides on its own what the no-argument form
	 * does about animation.
	 */
	public abstract void hideAppEditList(boolean animate);
	public abstract void hideAppEditList();
	public abstract boolean hideDragHelpUi();
	public abstract boolean hideCenterBarHelpUi();
	public abstract void makeRecentApp();
	public abstract boolean getFlashBarEnabled();
}
