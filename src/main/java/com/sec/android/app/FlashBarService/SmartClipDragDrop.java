/*
 * Runs as a transparent full-window service that lets the user pick up on-screen content under a
 * touch and drag it elsewhere. On the first touch down, a worker thread asks the gesture service
 * for clip data under the touch point. The result is posted back to the main handler, which picks
 * the content to drag in a fixed order: text selection, plain text, URL, then a cropped screen
 * image. It then starts a system drag, with a text thumbnail or a scaled screenshot as the shadow.
 * Image drags are cropped and saved as PNG files on a background task first. mIsDragging and
 * mServiceRunning are shared by the drag listener, the broadcast and usage-stats receivers and
 * stopService: while a drag is running, every stop request is ignored, and each real stop
 * broadcasts the stop-drag-mode action.
 */
package com.sec.android.app.FlashBarService;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.app.SallyService;
import android.app.usage.IUsageStatsManager;
import android.app.usage.IUsageStatsWatcher;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.display.DisplayManagerGlobal;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.os.SystemVibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.look.smartclip.SlookSmartClipMetaTag;
import com.samsung.android.sdk.look.smartclip.SlookSmartClipMetaTagArray;
import com.samsung.android.smartclip.SmartClipDataRepositoryImpl;
import com.samsung.android.smartclip.SpenGestureManager;

import java.io.File;
import java.io.FileOutputStream;

public class SmartClipDragDrop extends SallyService {
    /**
     * Longest text the text thumbnail shows before cutting it and adding "..."; for example, a
     * 25-character string becomes its first 20 characters plus "...".
     */
    private static int DRAG_SHADOW_MAX_TEXT_LENGTH = 20;
    /**
     * Stroke width, in pixels, of the white border drawn around image shadows; half of it (3/2 = 1
     * in integer maths) is also the inset of the border rectangle.
     */
    private static int DRAG_SHADOW_BORDER_LINE_THICK = 3;

    /**
     * Root view from the layout; it receives both the touch events that start a lookup and the
     * drag events for the drag this service starts.
     */
    private FrameLayout mMainFrame = null;
    private Context mAppContext = null;
    /**
     * True from onCreate until stopService or onDestroy clears it. getSmartClipData checks it to
     * skip a lookup that arrives after a stop, and onDestroy checks it to avoid sending the stop
     * broadcast twice.
     */
    private boolean mServiceRunning = false;
    /**
     * True between DRAG_STARTED and DRAG_ENDED; while it is set, stopService does nothing, so
     * receivers and touch-up cannot end the service in the middle of a drag.
     */
    private boolean mIsDragging = false;
    /**
     * Set to false in onCreate; when true, getFullScreenShotBitmap sizes its output to the app
     * area and shifts the image by half the size difference.
     */
    private boolean mHasCocktailBar = false;
    /**
     * The same token instance must be passed to both setProcessForeground calls, true in onCreate
     * and false in onDestroy, so that they refer to the same foreground request.
     */
    final IBinder mForegroundToken = new Binder();
    IActivityManager mAm;
    private SystemVibrator mVibrator;
    /**
     * Supplies the numeric index used in saved image file names; onDestroy asks it to save the
     * DRAGDRAP index.
     */
    private SmartClipNewFileName mSmartClipNewFileName = null;

    BroadcastReceiver mAppListExpandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("SmartClipDragDrop", "onReceive : AppList Expanded!");
            stopService();
        }
    };

    /**
     * Ends the service when a multi-window status broadcast reports that neither the running extra
     * nor the freestyle extra is set.
     */
    BroadcastReceiver mMultiWindowStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try {
                String action = intent.getAction();
                // A receiver registered for a sticky broadcast is handed the last such intent at
                // once; ignoring that replay keeps old status from stopping the service right
                // after onCreate.
                if(isInitialStickyBroadcast()) {
                    Log.i("SmartClipDragDrop", "isInitialStickyBroadcast just return");
                    return;
                }
                if ("com.sec.android.action.NOTIFY_MULTIWINDOW_STATUS".equals(action))
                {
                    boolean bMultiWindowEnabled = intent.getBooleanExtra(
                            "com.sec.android.extra.MULTIWINDOW_RUNNING", false);
                    boolean bMultiWindowCascade = intent.getBooleanExtra(
                            "com.sec.android.extra.MULTIWINDOW_FREESTYLE", false);
                    Log.i("SmartClipDragDrop", "onReceive : MULTIWINDOW_STATUS  "
                            + "bMultiWindowEnabled=" + bMultiWindowEnabled
                            + "bMultiWindowCascade" + bMultiWindowCascade);
                    // Either flag being true keeps the service alive; a missing extra counts as
                    // false.
                    if(!bMultiWindowEnabled && !bMultiWindowCascade)
                    {
                        stopService();
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("SmartClipDragDrop", "onReceive : Screen OFF");
            stopService();
        }
    };

    IUsageStatsManager mUsageStats;
    /**
     * Stops the service whenever a resumed component's intent carries the HOME category; pause
     * notifications are ignored.
     */
    private IUsageStatsWatcher.Stub mUsageStatsWatcher
            = new IUsageStatsWatcher.Stub() {
        public void noteResumeComponent(ComponentName resumeComponent, Intent intent) throws RemoteException {
            if (null != intent
                    && intent.hasCategory("android.intent.category.HOME")) {
                try {
                    Log.i("SmartClipDragDrop", "noteResumeComponent : Home screen resumed");
                    stopService();
                } catch (Exception e) {
                }
            }
        }

        public void notePauseComponent(ComponentName pauseComponent) throws RemoteException {
        }
    };

    /**
     * Looks up the usage-stats binder by name; if it is absent, mUsageStats stays null and
     * unregisterUsageStatsWatcher later does nothing.
     */
    void registerUsageStatsWatcher() {
        mUsageStats = IUsageStatsManager.Stub.asInterface(ServiceManager.getService("usagestats"));
        if (mUsageStats != null) {
            try {
                IUsageStatsWatcher.Stub.register(mUsageStats, mUsageStatsWatcher);
            } catch (Exception e) {
                Log.e("SmartClipDragDrop", "Exception : registerUsageStatsWatcher - " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of registerUsageStatsWatcher; failures are logged only, so onDestroy continues.
     */
    void unregisterUsageStatsWatcher() {
        if (mUsageStats != null) {
            try {
                IUsageStatsWatcher.Stub.unregister(mUsageStats, mUsageStatsWatcher);
            } catch (Exception e) {
                Log.e("SmartClipDragDrop", "Exception : unregisterUsageStatsWatcher - " + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Worker thread created in the constructor and started on the first ACTION_DOWN. A thread can
     * be started only once, so each service instance does at most one lookup.
     */
    private HandlerThread mThread;
    /**
     * Marked volatile because stopSmartClipDragDropThread may read these from the worker thread,
     * while they are written on the main thread.
     */
    private volatile Looper mServiceLooper;
    private volatile Handler mServiceHandler;
    /**
     * Bound to the looper of the thread that constructs the service; getSmartClipData posts its
     * decision here so that drags and views are handled on that thread, not the worker.
     */
    private final Handler mHandler = new Handler();

    /**
     * Only creates the worker thread here; it is not started until the first touch down.
     */
    public SmartClipDragDrop()
    {
        mThread = new HandlerThread("SmartClipDragDropThread");
        mAm = ActivityManagerNative.getDefault();
    }

    /**
     * Sets up the window type, a transparent background and the layout, then the listeners,
     * foreground status, receivers, vibrator, file-name helper and usage watcher.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("SmartClipDragDrop", "onCreate()");
        mAppContext = getApplicationContext();
        mWindowManager = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);

        mServiceRunning = true;
        getAttributes().type = 2204;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Must run before initDragDrop: that method finds the root frame with findViewById, which
        // would return null without the content view, and setting the listeners would then throw.
        setContentView(R.layout.smartclip_dragdrop_layout);
        initDragDrop();
        // Raises this process to foreground with the token; the matching call in onDestroy passes
        // false.
        try {
            SallyService.setProcessForeground(mForegroundToken,
                    android.os.Process.myPid(), true);
        } catch (RemoteException e) {
            Log.d ("SmartClipDragDrop", "onCreate : Exception - " +  e);
        }

        IntentFilter appListExpandFilter = new IntentFilter("com.sec.android.intent.action.APPLIST_OPENED");
        registerReceiver(mAppListExpandReceiver, appListExpandFilter );

        IntentFilter screenOffReceiver = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenOffReceiver, screenOffReceiver);

        IntentFilter multiwindowStatusFilter = new IntentFilter("com.sec.android.action.NOTIFY_MULTIWINDOW_STATUS");
        registerReceiver(mMultiWindowStatusReceiver, multiwindowStatusFilter);

        mVibrator = (SystemVibrator) mAppContext.getSystemService(Context.VIBRATOR_SERVICE);
        mSmartClipNewFileName = new SmartClipNewFileName(mAppContext);
        mHasCocktailBar = false;

        registerUsageStatsWatcher();
    }

    /**
     * If stopService has not already run (mServiceRunning still true), this sends the
     * stop-drag-mode broadcast itself. It then unregisters everything, drops foreground status and
     * stops the worker.
     */
    @Override
    public void onDestroy() {
        if (mServiceRunning) {
            Intent intent = new Intent();
            intent.setAction("com.sec.android.action.NOTIFY_STOP_DRAG_MODE");
            sendBroadcast(intent);
            mServiceRunning = false;
        }

        try {
            // Each receiver field is set to null after it is unregistered, so a repeated pass
            // skips it rather than unregistering twice.
            if(mAppListExpandReceiver != null)
            {
                unregisterReceiver(mAppListExpandReceiver);
                mAppListExpandReceiver = null;
            }
            if(mMultiWindowStatusReceiver != null)
            {
                unregisterReceiver(mMultiWindowStatusReceiver);
                mMultiWindowStatusReceiver = null;
            }
            if(mScreenOffReceiver != null)
            {
                unregisterReceiver(mScreenOffReceiver);
                mScreenOffReceiver = null;
            }
            unregisterUsageStatsWatcher();
        } catch (Exception e) {
            Log.e("SmartClipDragDrop", "onDestroy : Exception = " +  e);
        }

        try {
            SallyService.setProcessForeground(mForegroundToken,
                    android.os.Process.myPid(), false);
        } catch (RemoteException e) {
            Log.d ("SmartClipDragDrop", "onDestroy : " +  e);
        }

        // Asks SmartClipNewFileName to save the DRAGDRAP index that saveImageFile used for naming.
        mSmartClipNewFileName.saveIndex(SmartClipNewFileName.IndexMode.DRAGDRAP);

        // Quits the worker looper and clears posts pending on the main handler, so no lookup
        // result runs after destroy.
        stopSmartClipDragDropThread();

        super.onDestroy();
    }

    /**
     * Wires the root frame: the touch listener starts and cancels the lookup, and the drag
     * listener tracks the drag this service starts.
     */
    public void initDragDrop() {
        mMainFrame = (FrameLayout) findViewById(R.id.smartclip_dragdrop_root);
        mMainFrame.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                Log.i("SmartClipDragDrop", "onDrag");
                // Defines a variable to store the action type for the incoming event
                final int action = event.getAction();

                // Handles each of the expected events
                switch(action) {
                    // Returning true here registers interest in this drag; without it the frame
                    // would get no further events, including DRAG_ENDED, which is what ends the
                    // service.
                    case DragEvent.ACTION_DRAG_STARTED: {
                        Log.i("SmartClipDragDrop", "onDrag : ACTION_DRAG_STARTED");
                        notifyStartDragMode();
                        // Set after the broadcast; from now on stopService calls are ignored until
                        // DRAG_ENDED.
                        mIsDragging = true;
                        return true;
                    }

                    case DragEvent.ACTION_DRAG_ENTERED: {
                        Log.i("SmartClipDragDrop", "onDrag : ACTION_DRAG_ENTERED");

                        // returns true to indicate that the View can accept the dragged data.
                        return true;
                    }

                    case DragEvent.ACTION_DRAG_LOCATION: {
                        Log.i("SmartClipDragDrop", "onDrag : ACTION_DRAG_LOCATION : x = "+event.getX() + ", y = " + event.getY());
                        return true;
                    }

                    case DragEvent.ACTION_DRAG_EXITED: {
                        Log.i("SmartClipDragDrop", "onDrag : ACTION_DRAG_EXITED");
                        return true;
                    }

                    case DragEvent.ACTION_DROP: {
                        Log.i("SmartClipDragDrop", "onDrag : ACTION_DROP");
                        return true;
                    }

                    // The flag must be cleared before stopService, or stopService would see a drag
                    // still running and leave the service alive.
                    case DragEvent.ACTION_DRAG_ENDED: {
                        Log.i("SmartClipDragDrop", "onDrag : ACTION_DRAG_ENDED result = " + event.getResult());

                        // returns true; the value is ignored.
                        mIsDragging = false;
                        stopService();
                        return true;
                    }

                    // An unknown action type was received.
                    default:
                        Log.e("onDrag","Unknown action type received by OnDragListener.");
                        break;
                }

                return true;
            }
        });

        mMainFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    final View getView = view;
                    // Coordinates are cut to int; getSmartClipData uses a 1x1 rect at them, for
                    // example (120.7, 300.2) gives Rect(120, 300, 121, 301).
                    final int x = (int) event.getX();
                    final int y= (int) event.getY();

                    // Only the first down, while the thread is still NEW, starts a lookup; later
                    // downs skip this, since starting the thread again would throw
                    // IllegalThreadStateException.
                    if ((mThread!=null) && (mThread.getState() == Thread.State.NEW)) {
                        mThread.start();
                        // getLooper waits until the started thread has prepared its looper, so the
                        // handler built next is bound to a live looper.
                        mServiceLooper = mThread.getLooper();
                        mServiceHandler = new Handler(mServiceLooper);
                        // Runs the gesture-service query on the worker so that the binder call
                        // does not block the main thread.
                        mServiceHandler.post(new Runnable() {
                            public void run() {
                                getSmartClipData(getView, x, y);
                            }
                        });
                    }
                }

                // On lift, pending worker work is dropped and the service stops; if a drag has
                // already begun, mIsDragging makes stopService ignore this call.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d("SmartClipDragDrop", "onTouch : ACTION_UP : stopService()");
                    mServiceHandler.removeCallbacksAndMessages(null);
                    stopService();
                }
                // Consuming ACTION_DOWN is what makes the view receive the later ACTION_UP of the
                // same gesture.
                return true;
            }
        });
    }

    private void notifyStartDragMode() {
        Intent intent = new Intent();
        intent.setAction("com.sec.android.action.NOTIFY_START_DRAG_MODE");
        sendBroadcast(intent);
    }

    /**
     * No-op while dragging. Otherwise it broadcasts stop-drag-mode and clears mServiceRunning, so
     * that onDestroy skips a second broadcast and a late getSmartClipData exits early; then it
     * runs the base stop.
     */
    @Override
    public void stopService() {
        if(!mIsDragging )
        {
            Intent intent = new Intent();
            intent.setAction("com.sec.android.action.NOTIFY_STOP_DRAG_MODE");
            sendBroadcast(intent);

            mServiceRunning = false;
            super.stopService();
            Log.e("SmartClipDragDrop", "SmartClipDragDrop service finished.");
        }
    }

    /**
     * Drags text as plain ClipData. The shadow is a crop of rectToCrop if one can be captured;
     * otherwise it is the text thumbnail. The view is passed as local state and no drag flags are
     * set.
     */
    private void startTextDrag(View view, String text, Rect rectToCrop, int layerToCapture)
    {
        ClipData clip = ClipData.newPlainText("Multiwindow drag and drop text", text);

        if (clip != null)
        {
            Bitmap dragBitmap = null;

            // Callers pass null for text selections, so those always get the text thumbnail
            // shadow.
            if(rectToCrop != null)
            {
                dragBitmap = cropScreen(rectToCrop, layerToCapture);
                if (dragBitmap == null) {
                    // cropScreen returns null both for an empty rect and for a failed capture;
                    // only a failure with a non-empty rect aborts with a toast. A 0x0 content rect
                    // falls through to the text thumbnail.
                    if((rectToCrop.width() > 0) && (rectToCrop.height() > 0)) {
                        //dragBitmap == null with initial rect value, not toast drag fail text
                        Toast.makeText(mAppContext, R.string.imagedrag_cannot_capture_scr_msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            view.setVisibility(View.VISIBLE);
            // Shrinks this window to 0x0 at the top left and makes it not focusable just before
            // the drag begins.
            minimize();

            if (dragBitmap != null) {
                view.startDrag(clip, new ShadowBuilder(view,dragBitmap), view, 0);
            } else {
                view.startDrag( clip, getTextThumbnailBuilder(text), view, 0);
            }
        }
    }

    /**
     * Crops the screen and writes a PNG off the main thread, returning a raw-URI ClipData or null.
     * onPostExecute, on the main thread, then either starts the drag or shows a save-failed toast.
     * mDragBitmap carries the crop from one phase to the other.
     */
    private class SaveImageFileTask extends AsyncTask<Void, Void, ClipData> {
        private Bitmap mDragBitmap = null;
        private View mView;
        private Rect mRectToCrop;
        private int mlayerToCaptuer;

        public SaveImageFileTask(View view, Rect rectToCrop, int layerToCapture) {
            mView = view;
            mRectToCrop = rectToCrop;
            mlayerToCaptuer = layerToCapture;
        }

        @Override
        protected ClipData doInBackground(Void... arg0) {
            // A null crop (empty rect or failed capture) leaves clip null, which onPostExecute
            // reports as a save failure.
            mDragBitmap = cropScreen(mRectToCrop, mlayerToCaptuer);
            ClipData clip = null;

            if (mDragBitmap != null) {
                String imageFilePath = saveImageFile(mDragBitmap);
                clip = ClipData.newRawUri("Multiwindow drag and drop image", Uri.parse("file://" + imageFilePath));
            }
            return clip;
        }

        @Override
        protected void onPostExecute(ClipData clip) {
            if (clip != null) {
                mView.setVisibility(View.VISIBLE);
                minimize();
                // The shadow reuses the same cropped bitmap that was written to the file.
                mView.startDrag( clip, new ShadowBuilder(mView,mDragBitmap), mView, 0);
            } else {
                Toast.makeText(mAppContext, R.string.imagedrag_file_save_failed_msg,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startImageDrag(View view, Rect rectToCrop, int layerToCapture)
    {
            SaveImageFileTask saveImageTread = new SaveImageFileTask(view, rectToCrop, layerToCapture);
            saveImageTread.execute();
    }

    /**
     * Shrinks the service window in place: it becomes not focusable, 0x0, anchored top-left, and
     * the change is applied both to the stored attributes and to the live decor view.
     * updateViewLayout throws IllegalArgumentException if the view is not attached, and that case
     * is only logged.
     */
    private void minimize() {
        try {
            WindowManager.LayoutParams newAttrs = getAttributes();
            newAttrs.flags = newAttrs.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            newAttrs.x = 0;
            newAttrs.y = 0;
            newAttrs.width = 0;
            newAttrs.height= 0;
            newAttrs.gravity = Gravity.TOP | Gravity.LEFT;
            setAttributes(newAttrs);
            WindowManager wm = (WindowManager)mAppContext.getSystemService(Context.WINDOW_SERVICE);
            wm.updateViewLayout(getWindow().getDecorView(), newAttrs);
        } catch (IllegalArgumentException e) {
            Log.e("SmartClipDragDrop", "IllegalArgumentException " + e);
        }
    }

    /**
     * Joins the values of every plain_text tag in order. It returns null when there are no tags or
     * the joined text is empty; for example, values "ab" and "" give "ab", and "" and "" give
     * null.
     */
    private String getTextMetaData(SmartClipDataRepositoryImpl repository)
    {
        SlookSmartClipMetaTagArray metaTags = null;
        String textData = "";

        metaTags = repository.getMetaTag("plain_text");
        if (metaTags.size() > 0) {
            for (SlookSmartClipMetaTag tag : metaTags) {
                String curTextValue = tag.getValue();
                textData += curTextValue;
            }
            if (!TextUtils.isEmpty(textData)) {
                return textData;
            }
        }
        return null;
    }

    /**
     * Same joining rule as getTextMetaData, but over text_selection tags.
     */
    private String getTextSelectionMetaData(SmartClipDataRepositoryImpl repository)
    {
        SlookSmartClipMetaTagArray metaTags = null;
        String textData = "";

        metaTags = repository.getMetaTag("text_selection");
        if (metaTags.size() > 0) {
            for (SlookSmartClipMetaTag tag : metaTags) {
                String curTextValue = tag.getValue();
                textData += curTextValue;
            }
            if (!TextUtils.isEmpty(textData)) {
                return textData;
            }
        }
        return null;
    }

    /**
     * Uses only the first url tag and returns its value as it stands, without checking whether it
     * is empty; with no tags it returns null.
     */
    private String getUrlMetaData(SmartClipDataRepositoryImpl repository)
    {
        SlookSmartClipMetaTagArray metaTags = null;
        String textData = null;

        metaTags = repository.getMetaTag("url");
        if (metaTags.size() > 0) {
            textData = ((SlookSmartClipMetaTag) metaTags.get(0)).getValue();
            return textData;
        }
        return null;
    }

    /**
     * Drag shadow made from a bitmap, drawn at 80% size with a white border and the touch point at
     * its center.
     */
    class ShadowBuilder extends View.DragShadowBuilder {
        final float  SCALE_RATE = 0.8f;
        private Bitmap mDragBitmap = null ;

        public ShadowBuilder(View v, Bitmap bitmap) {
            super(v);
            mDragBitmap = bitmap;
        }

        @Override
        public void onProvideShadowMetrics (Point outShadowSize, Point outShadowTouchPoint) {
            if (mDragBitmap != null) {
                // Size is rounded after scaling; for example, a 300x201 bitmap gives round(240.0)
                // = 240 by round(160.8) = 161, with the touch point at (120, 80).
                int w = Math.round(mDragBitmap.getWidth() * SCALE_RATE);
                int h = Math.round(mDragBitmap.getHeight() * SCALE_RATE);
                outShadowSize.set(w, h);
                outShadowTouchPoint.set(w/2, h/2);
            }
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            if (mDragBitmap != null) {
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(DRAG_SHADOW_BORDER_LINE_THICK);

                int imgW = mDragBitmap.getWidth();
                int imgH = mDragBitmap.getHeight();
                // Border runs from (0,0) to (w-1,h-1), inset by 1 on every side; for a 300x201
                // bitmap that gives (1,1)-(298,199), which keeps the 3-pixel stroke inside the
                // image.
                Rect borderRect = new Rect(0, 0, imgW-1, imgH-1);
                borderRect.inset(DRAG_SHADOW_BORDER_LINE_THICK/2, DRAG_SHADOW_BORDER_LINE_THICK/2);
                Path p = new Path();
                p.moveTo(borderRect.left, borderRect.top);
                p.lineTo(borderRect.left, borderRect.bottom);
                p.lineTo(borderRect.right, borderRect.bottom);
                p.lineTo(borderRect.right, borderRect.top);
                p.lineTo(borderRect.left, borderRect.top);

                canvas.scale(SCALE_RATE, SCALE_RATE);
                canvas.drawBitmap(mDragBitmap, 0, 0, paint);
                canvas.drawPath(p, paint);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }


    // Scales and offsets the crop rect while the reduced screen mode is running
    private void adjustCropRectForReduceScreen(Rect rect) {
        // Adjusts the rect only when the any_screen_running system setting is non-zero; a scale
        // outside (0, 1] leaves the rect unchanged, but it is still logged.
        if (mAppContext != null
                && 0 != Settings.System.getInt(mAppContext.getContentResolver(), "any_screen_running", 0)) {
            float scale = Settings.Secure.getFloat(mAppContext.getContentResolver(),
                    "any_screen_running_scale", 0.0f);
            int offsetX = Settings.Secure.getInt(mAppContext.getContentResolver(),
                    "any_screen_running_offset_x", 0);
            int offsetY = Settings.Secure.getInt(mAppContext.getContentResolver(),
                    "any_screen_running_offset_y", 0);
            // Width and height are taken before left and top are overwritten, so right and bottom
            // keep the original size. For example, (100,200)-(300,400) with scale 0.5 and offset
            // (40,60) becomes (90,160)-(190,260).
            int w = rect.width();
            int h = rect.height();

            if(scale > 0.0f && scale <= 1.0f) {
                rect.left = (int) ((int) offsetX + (rect.left * scale));
                rect.top = (int) ((int) offsetY + (rect.top * scale));
                rect.right = (int) ((rect.left) + (w * scale));
                rect.bottom = (int) ((rect.top) + (h * scale));
            }
            Log.e("SmartClipDragDrop", "any_screen_running : Crope rect : " + rect
                    + ", scale=" + scale
                    + ", offsetX=" + offsetX
                    + ", offsetY=" + offsetY);
        }
    }

    /**
     * Returns a copy of the screen area under rect, or null when the rect is empty or the capture
     * fails. The caller's rect is changed in place: first clipped to the screen, then adjusted for
     * reduced-screen mode.
     */
    private Bitmap cropScreen(Rect rect, int layerToCapture) {
        Bitmap fullscreenBitmap = null;
        Bitmap cropedBitmap;
        WindowManager wm = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
        Point p = new Point();
        if (wm.getDefaultDisplay() != null) {
            wm.getDefaultDisplay().getSize(p);
        }
        int scrWidth = p.x;
        int scrHeight = p.y;

        if ((rect.width() <= 0) || (rect.height() <= 0)) {
            return null;
        }

        // Clips to the screen; for example, on 1080x1920 the rect (1000,1800)-(1200,2000) becomes
        // (1000,1800)-(1080,1920). If the two do not overlap, Rect.intersect leaves the rect
        // unchanged.
        rect.intersect(0, 0, scrWidth, scrHeight);
        Log.e("SmartClipDragDrop", "cropScreen : Crope rect : " + rect);

        fullscreenBitmap = getFullScreenShotBitmap(layerToCapture);

        if(fullscreenBitmap == null) {
            Log.e("SmartClipDragDrop", "Cannot capture the screen!");
            return null;
        }

        // create destination
        adjustCropRectForReduceScreen(rect);
        // The destination has the rect's size, and drawBitmap copies the source region into it at
        // 1:1.
        cropedBitmap = Bitmap.createBitmap( rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        Canvas cropedCanvas = new Canvas(cropedBitmap);

        cropedCanvas.drawBitmap(fullscreenBitmap, rect, new Rect(0, 0, rect.width(), rect.height()), null);
        return cropedBitmap;
    }

    /**
     * Passes the window layer from the repository as the upper layer limit, with 20000 as the
     * lower limit.
     */
    private Bitmap getFullScreenShotBitmap(int layerToCapture) {
        return getFullScreenShotBitmap(20000, layerToCapture);
    }
    /**
     * Captures the layers in [layerMin, layerMax] at the display's real size. Width and height are
     * swapped for 90/270 rotation, then the result is redrawn rotated and app-sized when the
     * display is rotated or has a cocktail bar. Returns null if the capture fails.
     */
    private Bitmap getFullScreenShotBitmap(int layerMin, int layerMax) {
        Log.i("SmartClipDragDrop", "getFullScreenShotBitmap");
        int appWidth, appHeight;
        int cocktailbarSize = 0;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Bitmap bitmap = null;

        WindowManager mWindowManager = (WindowManager)mAppContext.getSystemService(Context.WINDOW_SERVICE);
        Display mDisplay = mWindowManager.getDefaultDisplay();
        mDisplay.getRealMetrics(displayMetrics);
        int rot = mDisplay.getRotation();
        // The app size starts equal to the full real size and differs only in the cocktail-bar
        // branch.
        int lcdWidth = Math.abs(displayMetrics.widthPixels);
        int lcdHeight = Math.abs(displayMetrics.heightPixels);
        appWidth = lcdWidth;
        appHeight = lcdHeight;

        if(mHasCocktailBar) {
            if (DisplayManagerGlobal.getInstance().getDisplayInfo(Display.DEFAULT_DISPLAY) != null) {
                appWidth = DisplayManagerGlobal.getInstance().getDisplayInfo(Display.DEFAULT_DISPLAY).appWidth;
                appHeight = DisplayManagerGlobal.getInstance().getDisplayInfo(Display.DEFAULT_DISPLAY).appHeight;
                // The bar size is the difference along whichever axis differs; for example, an LCD
                // width of 1600 and an app width of 1440 give 160.
                if(lcdWidth != appWidth) {
                    cocktailbarSize = lcdWidth - appWidth;
                } else {
                    cocktailbarSize = lcdHeight - appHeight;
                }
            }
        }
        switch (rot) {
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                // Requests the capture in the natural orientation; for example, a landscape real
                // size of 1920x1080 asks for 1080x1920.
                lcdWidth = Math.abs(displayMetrics.heightPixels);
                lcdHeight = Math.abs(displayMetrics.widthPixels);
                break;
        }

        if (layerMin < 0) layerMin = 20000;
        if (layerMax < 0) layerMax = 200000;

        try {
            // Any exception from the capture leaves bitmap null, which is then logged and returned
            // as null.
            bitmap = SallyService.screenshot(new Rect(), lcdWidth, lcdHeight, layerMin, layerMax, false, 0);
        } catch (Exception ex) {
             Log.e("SmartClipDragDrop", "getFullScreenShotBitmap : failed to invoke screenshot() method : " + ex);
        }

        if (bitmap == null) {
            Log.e("SmartClipDragDrop", "Could not capture the screen!"
                    + " lcdWidth=" + lcdWidth
                    + " lcdHeight=" + lcdHeight
                    + " rotation=" + rot);
            return null;
        }

        if ((rot != Surface.ROTATION_0) || mHasCocktailBar) {
                // The capture is drawn centered in an app-sized bitmap, shifted right by half the
                // bar size, after rotating the canvas about that bitmap's center. For rotation 90,
                // a 1080x1920 capture goes into 1920x1080: it is drawn at (420,-420) and rotated
                // 270 degrees about (960,540).
                float degress = getDegreesForRotation(rot);

                Bitmap newBitmap = Bitmap.createBitmap(appWidth, appHeight,
                                                    Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(newBitmap);
                Point center1 = new Point(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                Point center2 = new Point(newBitmap.getWidth() / 2, newBitmap.getHeight() / 2);

                c.rotate(degress, center2.x, center2.y);
                c.drawBitmap(bitmap, center2.x - center1.x + cocktailbarSize / 2, center2.y - center1.y,
                                null);

                bitmap = newBitmap;
        }
        return bitmap;
    }

    /**
     * Returns the opposite turn of the display rotation: 90 gives 270, 180 gives 180, 270 gives
     * 90, and anything else gives 0.
     */
    private float getDegreesForRotation(int value) {
        switch (value) {
            case Surface.ROTATION_90:
                return 360f - 90f;
            case Surface.ROTATION_180:
                return 360f - 180f;
            case Surface.ROTATION_270:
                return 360f - 270f;
        }
        return 0f;
    }

    /**
     * Writes the bitmap as a PNG named DragImage[n].png in the app's external pictures folder,
     * where n is the DRAGDRAP index; for example, index 7 gives .../DragImage[7].png. Returns the
     * full path, or null if the folder is unavailable or the write fails.
     */
    private String saveImageFile(Bitmap outBitmap) {
        File appFilesDir = mAppContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (appFilesDir == null)
            return null;

        String outputDir = appFilesDir.getAbsolutePath();
        String outputFileName = String.format(
                "DragImage[%d].png", mSmartClipNewFileName.getIndex(SmartClipNewFileName.IndexMode.DRAGDRAP));
        String fullFilePath = String.format("%s/%s", outputDir, outputFileName);

        FileOutputStream fos = null;
        try {
            long elapsedTime = System.currentTimeMillis();
            Log.d("SmartClipDragDrop", "saveImageFile : Saving the image file to " + fullFilePath);

            File file = new File(outputDir);
            // Creates the folder and any missing parents before the file is opened.
            if (!file.exists()) file.mkdirs();

            file = new File(fullFilePath);
            // If the file already exists, createNewFile returns false and the stream below
            // overwrites the file.
            file.createNewFile();
            fos = new FileOutputStream(file);

            // PNG is lossless, so the quality argument does not change the output.
            outBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            elapsedTime = System.currentTimeMillis() - elapsedTime;
            Log.d("SmartClipDragDrop", "saveImageFile : Encoding and file save finished. elapsed time = " + elapsedTime + "ms");
        } catch (Exception e) {
            Log.e("SmartClipDragDrop", "saveImageFile : File saving failed : " + e);
            e.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            return null;
        }
        return fullFilePath;
    }

    /**
     * Builds a shadow from the platform's text drag thumbnail layout: the text is cut to the
     * length limit, padded with a space on each side, shown white on dark gray, and then measured
     * and laid out. For example, 25 letters a–y become " abcdefghijklmnopqrst... ".
     */
    private View.DragShadowBuilder getTextThumbnailBuilder(CharSequence text) {
        TextView shadow = (TextView) View.inflate(mAppContext, com.android.internal.R.layout.text_drag_thumbnail, null);

        if (shadow == null) {
            throw new IllegalArgumentException("Unable to inflate text drag thumbnail");
        }

        if (text.length() > DRAG_SHADOW_MAX_TEXT_LENGTH) {
            text = text.subSequence(0, DRAG_SHADOW_MAX_TEXT_LENGTH);
            text = text + "...";
        }
        text = " " + String.valueOf(text) + " ";
        shadow.setText(text);
        shadow.setTextColor(Color.WHITE);
        shadow.setGravity(Gravity.CENTER);
        shadow.setBackgroundColor(Color.DKGRAY);

        shadow.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // An UNSPECIFIED spec lets the TextView take its natural size. layout then fixes that
        // size, and DragShadowBuilder uses the view's width and height for the shadow.
        final int size = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        shadow.measure(size, size);

        shadow.layout(0, 0, shadow.getMeasuredWidth(), shadow.getMeasuredHeight());
        shadow.invalidate();
        return new View.DragShadowBuilder(shadow);
    }

    /**
     * Runs on the worker. It queries the gesture service for clip data under a 1x1 rect at the
     * touch point, using this window's token, then posts the choice of what to drag to the main
     * handler.
     */
    private void getSmartClipData(final View view, final int x, final int y) {
        // If stopService already ran, the worker is stopped here and no query is made.
        if (!mServiceRunning) {
            Log.e("SmartClipDragDrop", "onTouch : SmartClipDragDrop service is already stopped");
            stopSmartClipDragDropThread();
            return;
        }

        SpenGestureManager gestureManager = (SpenGestureManager) getSystemService("spengestureservice");
        final SmartClipDataRepositoryImpl repository = gestureManager.getSmartClipDataByScreenRect(new Rect(x, y ,x+1, y+1), getWindow().getDecorView().getWindowToken(), 2);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if ((repository != null) && (view != null)) {
                    // When the system property reads "true", a toast is shown and nothing is
                    // dragged.
                    if("true".equals(SystemProperties.get("dev.knoxapp.running", "false"))){
                        // show toast message, if device is running in knox mode
                        Toast.makeText(mAppContext, mAppContext.getText(R.string.drag_drop_not_support_for_knox).toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    repository.dump(true);

                    String textData = getTextMetaData(repository);
                    String urlData = getUrlMetaData(repository);
                    String textSelectionData = getTextSelectionMetaData(repository);
                    Rect rectToCrop = repository.getContentRect();
                    int layerToCapture = repository.getWindowLayer();

                    Log.d("SmartClipDragDrop", "onTouch : The target layer of dragging is " + layerToCapture);

                    // The branches are tried in priority order: text selection with no crop, plain
                    // text, a URL for the one content type checked, the checked package name (URL
                    // or stop), a non-empty content rect as an image, any URL, and otherwise stop.
                    if(textSelectionData != null)
                    {
                        Log.d("SmartClipDragDrop", "onTouch : text selection is extracted");
                        startTextDrag(view, textSelectionData, null, layerToCapture);
                    } else if (textData != null)
                    {
                        Log.d("SmartClipDragDrop", "onTouch : text is extracted");
                        startTextDrag(view, textData, rectToCrop, layerToCapture);
                    } else if (urlData != null && "youtube".equals(repository.getContentType()))
                    {
                        Log.d("SmartClipDragDrop", "onTouch : youtube url will be pasted");
                        startTextDrag(view, urlData, rectToCrop, layerToCapture);
                    } else if("com.android.chrome".equals(repository.getAppPackageName()))
                    {
                        if(urlData != null) {
                            Log.d("SmartClipDragDrop", "onTouch : google chrome url will be pasted");
                            startTextDrag(view, urlData, rectToCrop, layerToCapture);
                        } else {
                            Log.d("SmartClipDragDrop", "onTouch : google chrome url is empty. stop the service");
                            stopService();
                        }
                    }
                    else if ((rectToCrop.width() > 0) && (rectToCrop.height() > 0))
                    {
                        Log.d("SmartClipDragDrop", "onTouch : no text meta data -> image will be pasted");
                        startImageDrag(view, rectToCrop, layerToCapture);
                    }
                    else if(urlData != null)
                    {
                        Log.d("SmartClipDragDrop", "onTouch : url will be pasted");
                        startTextDrag(view, urlData, rectToCrop, layerToCapture);
                    }
                    else {
                        Log.e("SmartClipDragDrop", "onTouch : there is no data to drag&drop");
                        stopService();
                    }
                }else {
                    Log.e("SmartClipDragDrop", "onTouch : repository is null!");
                    stopService();
                }
                // After a decision, the worker looper is quit; since the thread cannot be
                // restarted, this instance makes no further lookups.
                stopSmartClipDragDropThread();
            }
        });
    }

    /**
     * Quitting the looper drops any work still queued on the worker. Clearing mHandler also drops
     * a posted decision that has not yet run.
     */
    private void stopSmartClipDragDropThread() {
        if (mServiceLooper != null) {
            mServiceLooper.quit();
        }
        if (mThread != null) {
            mThread.interrupt();
        }
        mHandler.removeCallbacksAndMessages(null);
    }
}
