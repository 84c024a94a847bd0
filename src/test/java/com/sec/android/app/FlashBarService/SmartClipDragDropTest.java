/*
 * Drives the smart-clip drag service under Robolectric: each test starts it over clip data placed
 * in AREA, touches its overlay and checks which ClipData reaches the window manager's drag, which
 * start and stop broadcasts it sends, and when it stops itself. start() must run first, because
 * touch(), drag() and the assertions read mService and mOverlay. Every started controller is kept
 * in mStarted, so the @After method destroys all of them, including the earlier one when a test
 * starts twice.
 */
package com.sec.android.app.FlashBarService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SallyService;
import android.app.usage.IUsageStatsWatcher;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Process;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.look.smartclip.SlookSmartClipMetaTag;
import com.samsung.android.smartclip.SmartClipDataRepositoryImpl;
import com.samsung.android.smartclip.SpenGestureManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

@RunWith(RobolectricTestRunner.class)
public class SmartClipDragDropTest {
    /**
     * Broadcast actions the service sends around a drag; tests look for them among the
     * application's sent broadcasts.
     */
    private static final String START = "com.sec.android.action.NOTIFY_START_DRAG_MODE";
    private static final String STOP = "com.sec.android.action.NOTIFY_STOP_DRAG_MODE";
    /** Where the screen shows the clip data. */
    private static final Rect AREA = new Rect(10, 20, 110, 70);

    /**
     * Holds every controller started in a test, not just the latest, so destroy() can release each
     * one.
     */
    private final List<ServiceController<SmartClipDragDrop>> mStarted = new ArrayList<>();
    private ServiceController<SmartClipDragDrop> mController;
    private SmartClipDragDrop mService;
    private View mOverlay;

    /** The host starts the service while the screen shows data in AREA. */
    private void start(SmartClipDataRepositoryImpl data) {
        // Flags 0 and start id 1 are passed to onStartCommand.
        mController = Robolectric.buildService(SmartClipDragDrop.class).create().startCommand(0, 1);
        mStarted.add(mController);
        mService = mController.get();
        ((SpenGestureManager) mService.getSystemService("spengestureservice")).setSmartClipData(AREA, data);
        mOverlay = mService.findViewById(R.id.smartclip_dragdrop_root);
        // Clears any clip left by an earlier start in the same test, so touch() waits for this
        // service's drag instead of returning the old clip at once.
        ShadowWindowManagerGlobal.clearLastDragClipData();
    }

    /** The host destroys what it started: the process-wide foreground tokens and windows go. */
    @After
    public void destroy() {
        for (ServiceController<SmartClipDragDrop> controller : mStarted) {
            controller.destroy();
        }
    }

    /**
     * Builds clip data from alternating tag name/value pairs; for example, ("plain_text", "words")
     * adds one tag. An odd count throws at tags[i + 1].
     */
    private static SmartClipDataRepositoryImpl clip(String type, Rect content, String... tags) {
        SmartClipDataRepositoryImpl data = new SmartClipDataRepositoryImpl(type, "com.example.app", content, 21000);
        for (int i = 0; i < tags.length; i += 2) {
            data.addMetaTag(new SlookSmartClipMetaTag(tags[i], tags[i + 1]));
        }
        return data;
    }

    /** Touches the overlay at (x, y); returns the dragged clip once the pen-service answer is used. */
    private ClipData touch(int x, int y) throws InterruptedException {
        mOverlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Polls at most 400 times with 5 ms sleeps, so it gives up after about two seconds. It
        // ends early once a drag clip appears or the service has stopped itself. Each pass idles
        // the main looper so work posted to it meanwhile runs. The result is null when no drag
        // started.
        for (int i = 0; i < 400 && ShadowWindowManagerGlobal.getLastDragClipData() == null
                && !shadowOf(mService).isStoppedBySelf(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowWindowManagerGlobal.getLastDragClipData();
    }

    /**
     * Sends a drag event at (0, 0), with no clip or description, straight to the overlay, as the
     * window manager would deliver it during a drag.
     */
    private void drag(int action) {
        mOverlay.dispatchDragEvent(DragEvent.obtain(action, 0, 0, 0, 0, 0, null, null, null, null, null, true));
    }

    /**
     * Collects the actions of all broadcasts the application has sent so far, in order; the tests
     * only check membership.
     */
    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * Idles the main looper after sending, so registered receivers have run before the next
     * assertion.
     */
    private void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectedTextIsDraggedUntilTheDragEnds() throws Exception {
        start(clip("text", AREA, "plain_text", "whole paragraph", "text_selection", "picked words"));

        // Both a plain_text and a text_selection tag are present; the selection, not the
        // paragraph, is what gets dragged.
        assertEquals("picked words", touch(50, 40).getItemAt(0).getText().toString());
        drag(DragEvent.ACTION_DRAG_STARTED);
        assertTrue(broadcasts().contains(START));
        // An app-list broadcast that arrives mid-drag must not stop the service; only the drag end
        // does.
        send(new Intent("com.sec.android.intent.action.APPLIST_OPENED"));
        assertFalse("no stop while dragging", shadowOf(mService).isStoppedBySelf());

        drag(DragEvent.ACTION_DRAG_ENDED);
        assertTrue(broadcasts().contains(STOP));
        assertTrue(shadowOf(mService).isStoppedBySelf());
    }

    @Test
    public void linkAndImageAreDragged() throws Exception {
        // The content rect is empty, so the url tag alone becomes the dragged text.
        start(clip("web", new Rect(), "url", "https://example.com/page"));
        assertEquals("https://example.com/page", touch(50, 40).getItemAt(0).getText().toString());

        start(clip("image", new Rect(20, 30, 60, 60)));
        // An image clip is dragged as a file uri; the file must exist and hold data.
        String path = touch(50, 40).getItemAt(0).getUri().getPath();
        assertTrue(path, path.endsWith("/DragImage[1].png"));
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void touchWithoutDataStopsWithoutDrag() throws Exception {
        start(clip("text", AREA, "plain_text", "words"));

        // (200, 300) lies outside AREA, so no data is found. touch() returns null because the
        // service stopped itself, and the stop broadcast is still sent.
        assertNull(touch(200, 300));
        assertTrue(shadowOf(mService).isStoppedBySelf());
        assertTrue(broadcasts().contains(STOP));
    }

    @Test
    public void appListOpenedStopsAndTheOverlayGoes() {
        start(clip("text", AREA, "plain_text", "words"));
        send(new Intent("com.sec.android.action.NOTIFY_MULTIWINDOW_STATUS")
                .putExtra("com.sec.android.extra.MULTIWINDOW_RUNNING", true));
        // While the multi-window status says running, the service stays.
        assertFalse("multi window still running", shadowOf(mService).isStoppedBySelf());

        send(new Intent("com.sec.android.intent.action.APPLIST_OPENED"));
        assertTrue(shadowOf(mService).isStoppedBySelf());
        assertTrue(broadcasts().contains(STOP));
        // Stopping itself does not release the process-wide foreground state; only destroy() does,
        // and destroy() also detaches the overlay.
        assertTrue(SallyService.isProcessForeground(Process.myPid()));
        mController.destroy();
        assertFalse(mOverlay.isAttachedToWindow());
        assertFalse(SallyService.isProcessForeground(Process.myPid()));
    }

    @Test
    public void homeResumedStops() throws Exception {
        start(clip("text", AREA, "plain_text", "words"));
        // A resume reported for a home-category activity stops the service.
        IUsageStatsWatcher.Stub.reportResume(new ComponentName("com.example.home", "Home"),
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        assertTrue(shadowOf(mService).isStoppedBySelf());
    }
}
