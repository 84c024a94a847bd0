/*
 * Shows the recents panel in its own window, created through MultiWindowTrayService the first time
 * getWindow is called and sized to the split-screen half given by the centre bar and the focused
 * zone. The panel is registered with the shared RecentTasksLoader while the window exists and is
 * unregistered when it is removed. Back while showing, a touch outside the window, a touch outside
 * the panel's content area, and a change of orientation all call dismiss, which asks the service
 * to remove this window.
 */
package com.sec.android.app.FlashBarService;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.samsung.android.multiwindow.MultiWindowFacade;
import com.sec.android.app.FlashBarService.recent.RecentTasksLoader;
import com.sec.android.app.FlashBarService.recent.RecentsPanelView;

public class RecentsWindow {
    private RecentsPanelView mRecentsPanel;
    private Window mWindow = null;
    private WindowManager mWindowManager;
    private Context mContext;
    private MultiWindowTrayService mService;
    /**
     * Set by openRecentsPanel and cleared by closeRecentsPanel; the Back handler acts only while
     * it is true.
     */
    private boolean mShowing;
    private MultiWindowFacade mMultiWindowFacade;
    private Display mDisplay;
    private int mDisplayOrientation;

    public RecentsWindow(Context context, MultiWindowTrayService service) {
        mContext = context;
        mService = service;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mMultiWindowFacade = (MultiWindowFacade) mContext.getSystemService("multiwindow_facade");
        mDisplay = mWindowManager.getDefaultDisplay();
    }

    private void onCreate() {
        // The orientation is stored so that onConfigurationChanged dismisses only on a real
        // rotation, and the layout branch depends on it.
        mDisplayOrientation = mContext.getResources().getConfiguration().orientation;
        // The panel's views get this service as their context, which answers the multi-window
        // services the panel asks for.
        LayoutInflater inflater = LayoutInflater.from(mContext).cloneInContext(mContext);
        View recentsWindow = null;
        if (mContext.getResources().getBoolean(R.bool.config_is_tablet)) {
            recentsWindow = inflater.inflate(R.layout.recents_window_tab, null);
        } else {
            recentsWindow = inflater.inflate(R.layout.recents_window, null);
        }

        mRecentsPanel = (RecentsPanelView) recentsWindow.findViewById(R.id.recents_panel);
        // Added with zero size and then given the computed attributes; getRecentsLayoutParams
        // reads mWindow, so it runs only after this non-null check.
        mWindow = mService.addWindow(mRecentsPanel, 0, 0, WindowManager.LayoutParams.TYPE_PHONE);
        if (mWindow != null) {
            WindowManager.LayoutParams lp = getRecentsLayoutParams();
            mWindow.setAttributes(lp);
            mWindowManager.updateViewLayout(mWindow.getDecorView(), lp);

            mRecentsPanel.setRecentsWindow(this);
            RecentTasksLoader.getInstance(mContext).setRecentsPanel(mRecentsPanel, mRecentsPanel);
            RecentTasksLoader.getInstance(mContext).setFocusedZone(mService.getFocusedZoneInfo());
            mRecentsPanel.setMinSwipeAlpha(0.03f);
            mRecentsPanel.setOnKeyListener(mRecentsWindowKeyListener);
            // On the window's root: the outside touch reaches only the root view.
            mWindow.getDecorView().setOnTouchListener(mRecentsWindowTouchListener);
        }
    }

    private void onDestroy() {
        // Passing null clears the loader's link to the panel registered in onCreate.
        RecentTasksLoader.getInstance(mContext).setRecentsPanel(null, mRecentsPanel);
    }

    public void onConfigurationChanged(Configuration newConfig){
        if (newConfig.orientation != mDisplayOrientation) {
            mDisplayOrientation = newConfig.orientation;
            dismiss();
        }
    }

    /**
     * Portrait sizes the height and landscape the width. Zone bits 0x3 pick the top or left side,
     * and any other zone the bottom or right. The status bar height is fixed at 0. Example in
     * portrait with a 1080x1920 display, the bar at y=700 and a zone bit set: height 700 is raised
     * to the half, 960, and then the centre margin is added. With a fixed layout rate of 60, it is
     * round(1920 × 0.6) = 1152 plus the margin.
     */
    protected WindowManager.LayoutParams getRecentsLayoutParams (){
        Point point = mMultiWindowFacade.getCenterBarPoint(0);
        int focusZone = mService.getFocusedZoneInfo();
        Point displaySize = new Point();
        mDisplay.getSize(displaySize);

        int width;
        int height;
        int gravity;
        WindowManager.LayoutParams lp = mWindow.getAttributes();

        Resources rsrc = mContext.getResources();

        boolean bUseFixedWindowLayout = rsrc.getBoolean(
            R.bool.use_fixed_window_layout);

        int nFixedLayoutRate = rsrc.getInteger(
            R.integer.fixed_window_layout_rate);

        int nFrameCenterMargin = (int)rsrc.getDimension(
            R.dimen.multi_window_frame_center_margin);

        int statusBarHeight = 0;

        // Focusable is cleared so the window can take key focus and the panel's Back listener
        // receives keys.
        lp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        if (mDisplayOrientation == Configuration.ORIENTATION_PORTRAIT) {
            int heightHalf;
            if ((focusZone & 0x3) != 0) {
                width = displaySize.x;
                height = point.y - statusBarHeight ;
                heightHalf = (displaySize.y - statusBarHeight )/2;
                gravity = Gravity.TOP|Gravity.LEFT;
                lp.y = statusBarHeight;

            } else {
                width = displaySize.x;
                height = displaySize.y - point.y;
                heightHalf = (displaySize.y - statusBarHeight )/2;
                gravity = Gravity.BOTTOM|Gravity.LEFT;
            }
            if ( !bUseFixedWindowLayout ) {
                if (height < heightHalf) height = heightHalf;
            } else {
                float nMultiWindowFrameHeightRate = nFixedLayoutRate/100.0f;
                height = Math.round((displaySize.y - statusBarHeight)*nMultiWindowFrameHeightRate);
            }
            // The centre margin is added after the minimum or fixed rate is applied, so the window
            // can exceed half the screen.
            height = height + nFrameCenterMargin;
        } else {
            int widthHalf;
            if ((focusZone & 0x3) != 0) {
                width = point.x;
                widthHalf = displaySize.x/2;
                height = displaySize.y - statusBarHeight;
                gravity = Gravity.BOTTOM|Gravity.LEFT;
            } else {
                width = displaySize.x - point.x;
                widthHalf = displaySize.x/2;
                height = displaySize.y - statusBarHeight;
                gravity = Gravity.BOTTOM|Gravity.RIGHT;
            }
            if ( !bUseFixedWindowLayout ) {
                if (width < widthHalf) width = widthHalf;
            } else {
                float nMultiWindowFrameWidthRate = nFixedLayoutRate/100.0f;
                width = Math.round(displaySize.x * nMultiWindowFrameWidthRate);
            }
            width = width + nFrameCenterMargin;
        }
        lp.width = width;
        lp.height = height;
        lp.gravity = gravity;

        // Outside touches arrive as ACTION_OUTSIDE for the dismiss listener, and not-touch-modal
        // lets them go on to the windows behind.
        lp.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // Without high-end graphics, the window dims what lies behind it by 75 percent.
        if (ActivityManager.isHighEndGfx()) {
            lp.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        }else {
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            lp.dimAmount = 0.75f;
        }
        lp.setTitle("RecentsPanel");
        lp.windowAnimations = com.android.internal.R.style.Animation_RecentApplications;
        return lp;
    }

    /**
     * Creates the window lazily; it returns null if the service could not add one.
     */
    public Window getWindow(){
        if(mWindow == null) onCreate();
        return mWindow;
    }

    public void removeWindow() {
        onDestroy();
        // Clears mWindow so the next getWindow builds a new window and panel.
        mService.removeWindow(mWindow);
        mWindow = null;
    }

    public void dismiss(){
        mService.removeRecentsWindow();
    }

    public void openRecentsPanel(){
        mShowing = true;
        if (mRecentsPanel != null ){
            // mShowing is set even when there is no panel yet, so Back can still dismiss.
            mRecentsPanel.show(true, RecentTasksLoader.getInstance(mContext).getLoadedTasks(), RecentTasksLoader
                .getInstance(mContext).isFirstScreenful(), false);
        }
    }

    public void closeRecentsPanel(){
        mShowing = false;
        if (mRecentsPanel != null ){
            mRecentsPanel.show(false);
            mRecentsPanel.onUiHidden();
        }
    }

    View.OnKeyListener mRecentsWindowKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handle = false;
            // In case recent panel is not hidden.
            if (keyCode == KeyEvent.KEYCODE_BACK && mShowing) {
                dismiss();
                handle = true;
            }
            return handle;
        }
    };

    View.OnTouchListener mRecentsWindowTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            boolean handle = false;
            int action = ev.getAction();
            // Dismisses on a touch outside the window, or on a press inside it that falls outside
            // the panel's content area.
            if (action == MotionEvent.ACTION_OUTSIDE
                    || (action == MotionEvent.ACTION_DOWN
                    && !mRecentsPanel.isInContentArea((int) ev.getX(), (int) ev.getY()))) {
                dismiss();
                handle = true;
            }
            return handle;
        }
    };

    public boolean isWindowShowing() {
        return mShowing;
    }
}
