/*
 * Shows an overlay holding a screenshot of the screen beneath the focused stack, and lets the user
 * swap the top tasks of two zones. show() captures the screenshot on a background thread, then
 * attaches SwitchView and starts its animation on the UI thread. hide() either asks the view to
 * animate out or, while a capture is still running, sets a flag that onPostExecute checks.
 * SwitchView reports back through the animation callbacks, which detach the window and tell the
 * SwitchWindowCallbacks listener. A close-system-dialogs broadcast also calls hide(), and
 * unregisterReceiver() releases that receiver.
 */
package com.sec.android.app.FlashBarService;

import android.app.SallyService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.samsung.android.multiwindow.MultiWindowFacade;
import com.samsung.android.multiwindow.MultiWindowLoggingHelper;

public class SwitchWindow implements SwitchView.SwitchWindowControllerCallbacks {

    private AsyncTask<Void, Void, Bitmap> mScreenshotLoaderTask = null;
    private MultiWindowFacade mMultiWindowFacade;
    private SwitchView mSwitchView;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLp;
    private final Context mContext;
    /**
     * Created on the constructing thread, so the posted animation callbacks run on that thread's
     * looper.
     */
    Handler mHandler=new Handler();

    /**
     * Tracks whether mSwitchView is attached, so addView and removeView are each done at most once
     * per show cycle.
     */
    private boolean mViewVisible;

    /**
     * Set when hide() arrives during a capture; onPostExecute consumes and clears it.
     */
    private boolean mHideRequested;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                hide();
            }
        }
    };

    private SwitchWindowCallbacks mCallback = null;

    /**
     * The receiver is registered here, so unregisterReceiver() must be called when the window is
     * no longer needed.
     */
    SwitchWindow(Context context) {
        mContext = context;
        mSwitchView = new SwitchView(mContext);
        mSwitchView.setAnimationFinishedCallback(this);
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mMultiWindowFacade = (MultiWindowFacade) mContext.getSystemService("multiwindow_facade");
        mLp = new WindowManager.LayoutParams(2212, 16778496, -3);
        mLp.privateFlags |= 0x12;
        mLp.setTitle("SwitchWindow");

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        mContext.registerReceiver(mReceiver, filter);
    }

    void setCallback(SwitchWindowCallbacks callback) {
        mCallback = callback;
    }

    public void show() {
        // A show() while a capture is still running is ignored rather than starting a second
        // capture.
        if (mScreenshotLoaderTask == null || mScreenshotLoaderTask.getStatus() == AsyncTask.Status.FINISHED) {
            mScreenshotLoaderTask = new AsyncTask<Void, Void, Bitmap>() {
                protected Bitmap doInBackground(Void... params) {
                    Bitmap b = loadScreenshots();
                    return b;
                }

                protected void onPostExecute(Bitmap bitmap) {
                    // A hide was requested mid-capture, so the overlay is never attached and the
                    // listener is told it is hidden.
                    if (mHideRequested == true) {
                        mHideRequested = false;
                        if (mCallback != null) {
                            mCallback.onHide();
                        }
                    } else {
                        mSwitchView.setImage(bitmap);

                        if (!mViewVisible) {
                            mWindowManager.addView(mSwitchView, mLp);
                            mViewVisible = true;
                        }

                        mSwitchView.prepareAnimation();
                    }
                }
            };
            // Runs on the calling thread before the background capture starts.
            mSwitchView.updateActiveZones();
            mScreenshotLoaderTask.execute();
        }
    }

    public void hide() {
        // Before the first show() there is no task, so hide() does nothing.
        if (mScreenshotLoaderTask != null) {
            if (mScreenshotLoaderTask.getStatus() != AsyncTask.Status.FINISHED) {
                mHideRequested = true;
            } else {
                if (mViewVisible) {
                    mSwitchView.hide();
                }
            }
        }
    }

    @Override
    public void onLastAnimationFinished() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onHide();
                }
            }
        });

    }

    @Override
    public void onSwitch(final int app1, final int app2) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                mMultiWindowFacade.exchangeTopTaskToZone(app1, app2);
                MultiWindowLoggingHelper.insertLog(mContext, "SPLW", "SWITCH");
            }
        });
    }

    @Override
    public void onFirstAnimationBegin() {
        if (mCallback != null) {
            mCallback.onShow();
        }
    }

    @Override
    public void onLastAnimationFinishedReal() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The guard makes a repeated finish callback harmless; the rectangles are
                // invalidated even if the view was already detached.
                if (mViewVisible) {
                    mWindowManager.removeView(mSwitchView);
                    mViewVisible = false;
                }

                mSwitchView.invalidateRectangles();
            }
        });
    }

    private Bitmap loadScreenshots() {
        // The screenshot is limited to layers up to one below this focused-stack layer.
        int topLayer = mMultiWindowFacade.getFocusedStackLayer();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = mWindowManager.getDefaultDisplay();
        display.getRealMetrics(displayMetrics);
        float degrees = getDegreesForRotation(display.getRotation());
        boolean requiresRotation = (degrees > 0);
        float[] dims = { displayMetrics.widthPixels, displayMetrics.heightPixels };
        // Example: at 90 degrees with 2560x1600 metrics, preRotate(-90) maps the point to (1600,
        // -2560), and abs gives native 1600x2560.
        if (requiresRotation) {
            // Get the dimensions of the device in its native orientation
            Matrix m = new Matrix();
            m.preRotate(-degrees);
            m.mapPoints(dims);
            dims[0] = Math.abs(dims[0]);
            dims[1] = Math.abs(dims[1]);
        }
        Bitmap bitmap = SallyService.screenshot(new Rect(), (int) dims[0], (int) dims[1], 20000, topLayer - 1, false, 0);
        if (requiresRotation) {
            // Rotate the screenshot to the current orientation
            Bitmap ss = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(ss);
            // The canvas is centred, rotated by 360 minus the rotation (270 for 90), then shifted
            // by half the native size so the native bitmap lands centred.
            c.translate(ss.getWidth() / 2f, ss.getHeight() / 2f);
            c.rotate(360f - degrees);
            c.translate(-dims[0] / 2, -dims[1] / 2);
            c.drawBitmap(bitmap, 0, 0, null);
            // The native-orientation capture is no longer needed once drawn into the rotated copy.
            bitmap.recycle();
            bitmap = ss;
        }
        return bitmap;
    }

    /**
     * Any value other than the three rotations maps to 0, which loadScreenshots treats as needing
     * no rotation.
     */
    static float getDegreesForRotation(int value) {
        switch (value) {
            case Surface.ROTATION_90:
                return 90f;
            case Surface.ROTATION_180:
                return 180f;
            case Surface.ROTATION_270:
                return 270f;
        }
        return 0f;
    }

    public interface SwitchWindowCallbacks {
        void onShow();

        void onHide();
    }

    public void setFocusedZone(int focusedZone) {
        mSwitchView.setFocusedZone(focusedZone);
    }

    /**
     * The field is nulled so later calls do nothing; an exception from unregistering is swallowed.
     */
    public void unregisterReceiver() {
        if (mReceiver != null) {
            try{
                mContext.unregisterReceiver(mReceiver);
            } catch (Exception e) {}
            mReceiver = null;
        }
    }
}
