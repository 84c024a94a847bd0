/*
 * Shows an inflated layout as a full-screen overlay window attached with the caller's window
 * token. The constructor inflates the layout once and adds it so it fills this view. show adds the
 * view to the WindowManager and enables the optional orientation listener, and dismissHelpWindow
 * reverses both. mIsShowing limits dismissal to once per show. A released back key dismisses the
 * window and, when a parent service is set, terminates that service.
 */
package com.sec.android.app.FlashBarService;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class OverlayHelpWindow extends RelativeLayout {
    /**
     * show sets this and dismissHelpWindow clears it, so repeated dismiss calls do not try to
     * remove an unattached view.
     */
    private boolean mIsShowing = false;
    private int mLayoutId;
    private WindowManager mWindowManager;
    private View mMainView;
    private IBinder mBinder;
    boolean isSmartWindowEnabled = false;
    private SmartWindowDrawService mParentService = null;
    OrientationEventListener mOrientationEventListenerForCocktail = null;
    int mLastRotation = 0;

    public OverlayHelpWindow(Context context, IBinder binder, int layoutId) {
        super(context);

        // A parent service is kept only when this flag is set and the context is a
        // SmartWindowDrawService. The back key then terminates that service.
        if(isSmartWindowEnabled) {
            if (context instanceof SmartWindowDrawService) {
                mParentService = (SmartWindowDrawService)context;
            }
        }

        mBinder = binder;
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mLayoutId = layoutId;

        // mContext is the context field inherited from View, the same one passed to super.
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the layout's own root layout attributes are not applied;
        // rlp supplies the size instead.
        mMainView = layoutInflater.inflate(mLayoutId, null);

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        addView(mMainView, rlp);
    }

    /**
     * The listener is enabled on show and disabled on dismiss, so it only runs while the overlay
     * is visible.
     */
    public void setOrientationListenerForCocktail(OrientationEventListener o){
        mOrientationEventListenerForCocktail = o;
    }

    public void show() {
        WindowManager.LayoutParams lp = generateLayoutParam();
        mWindowManager.addView(this, lp);
        mIsShowing = true;
        if(mOrientationEventListenerForCocktail != null) mOrientationEventListenerForCocktail.enable();
    }

    public void dismissHelpWindow() {
        if (mIsShowing) {
            mIsShowing = false;
            if(mOrientationEventListenerForCocktail != null) mOrientationEventListenerForCocktail.disable();
            // removeViewImmediate detaches the window synchronously, so show can add it again
            // right away.
            mWindowManager.removeViewImmediate(this);
        }
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    private WindowManager.LayoutParams generateLayoutParam() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.setTitle("MultiWindow OverayHelpWindow");
        lp.gravity = Gravity.START|Gravity.TOP;
        // Width fills the screen, and height keeps the MATCH_PARENT default of the no-argument
        // constructor.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.format = PixelFormat.TRANSPARENT;
        lp.type = 2097;
        // FLAG_LAYOUT_IN_SCREEN places the window against the whole screen rather than inside the
        // system decorations.
        lp.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        lp.privateFlags |= 0x10;
        // The token passed to the constructor ties this window to its owner.
        lp.token = mBinder;
        return lp;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        switch (ev.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Only ACTION_UP acts, so one back press dismisses once, and the event is
                // consumed.
                if (ev.getAction() == KeyEvent.ACTION_UP) {
                    if (mParentService != null){
                        mParentService.terminate();
                    }
                    dismissHelpWindow();
                    return true;
                }
                // other back key actions fall through to the default handling
            default:
                return super.dispatchKeyEvent(ev);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        boolean retval = super.dispatchTouchEvent(ev);

        return retval;
    }

}
