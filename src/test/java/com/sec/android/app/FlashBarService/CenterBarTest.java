/*
 * Drives the center bar window of the tray service under Robolectric. Most tests split two running
 * tasks into zones 3 and 12 through Tray, start the service, look up the bar window by its title,
 * and send it touches, clicks and broadcasts. The assertions read the window's layout y, the split
 * rect that MultiWindowManager records, view visibilities and each task's MultiWindowStyle. split
 * must run before style reads tasks, and window must be set after start because every view lookup
 * searches under it.
 */
package com.sec.android.app.FlashBarService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.sec.multiwindow.impl.MultiWindowManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.samsung.android.multiwindow.MultiWindowStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J33 (with J31's focus lines): the center bar between two split windows. */
@RunWith(RobolectricTestRunner.class)
public class CenterBarTest {
    /**
     * Replaced by split; style indexes into it, so a test reads styles only after splitting.
     */
    private List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
    /**
     * The bar's window once the service has started; view and windowY both read from it.
     */
    private View window;

    @Test
    public void dragFollowsTheFingerPast30PxAndDocksOnRelease() {
        View bar = startInSplit();
        // Down at y 332. The move to 310 is only 22 px, under 30, so the window stays at its
        // docked 320.
        touch(bar, MotionEvent.ACTION_DOWN, 332, 0);
        touch(bar, MotionEvent.ACTION_MOVE, 310, 200);
        assertEquals(320, windowY());
        // Once past 30 px the window top follows the finger less 12: at y 250 it sits at 238.
        touch(bar, MotionEvent.ACTION_MOVE, 250, 400);
        assertEquals(250 - 12, windowY());
        // Releasing at 190 docks the bar at 160, so the split rect becomes the 24 px band from 160
        // to 184 across the 360 px width.
        touch(bar, MotionEvent.ACTION_UP, 190, 600);
        assertEquals(new Rect(0, 160, 360, 184), MultiWindowManager.getSplitRect());
        assertEquals(160, windowY());
    }

    @Test
    public void flingMovesTheBarToTheFlingSide() {
        View bar = startInSplit();
        touch(bar, MotionEvent.ACTION_DOWN, 332, 0);
        // The finger moves 88 px downward within 20 ms, and the bar docks at the far band 456 to
        // 480 rather than near the finger.
        touch(bar, MotionEvent.ACTION_MOVE, 380, 10);
        touch(bar, MotionEvent.ACTION_UP, 420, 20);
        assertEquals(new Rect(0, 456, 360, 480), MultiWindowManager.getSplitRect());
        assertEquals(456, windowY());
    }

    @Test
    public void tapShowsTheButtonsForThreeSeconds() {
        View bar = startInSplit();
        // Three idle seconds after the start hide the buttons that startInSplit saw visible.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertButtons(View.INVISIBLE);
        touch(bar, MotionEvent.ACTION_DOWN, 332, 0);
        // Down and up at the same y count as a tap: the buttons show and the split stays at its
        // starting band, 320 to 344.
        touch(bar, MotionEvent.ACTION_UP, 332, 100);
        assertButtons(View.VISIBLE);
        assertEquals(new Rect(0, 320, 360, 344), MultiWindowManager.getSplitRect());
        // Three more seconds hide the buttons again, while the bar itself stays visible.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertButtons(View.INVISIBLE);
        assertEquals(View.VISIBLE, view("view_center_bar_for_portrait_mode").getVisibility());
    }

    @Test
    public void switchSwapsTheFocusedZoneAndFullMaximises() {
        startInSplit();
        // Arrange type 3 marks the top zone as focused, which shows the upper focus line.
        Tray.app().sendBroadcast(new Intent("com.sec.android.action.NOTIFY_FOCUS_WINDOWS")
                .putExtra("com.sec.android.extra.ARRAGE_TYPE", 3));
        ShadowLooper.idleMainLooper();
        assertFocus(View.VISIBLE, View.INVISIBLE);
        // Switch swaps the zones of the two tasks, and the focus line moves to the lower side.
        view("view_center_bar_switch_button").performClick();
        assertFocus(View.INVISIBLE, View.VISIBLE);
        assertEquals(12, style(0).getZone());
        assertEquals(3, style(1).getZone());
        // Full turns the first task into a normal window and leaves the second one split.
        view("view_center_bar_full_button").performClick();
        assertEquals(MultiWindowStyle.TYPE_NORMAL, style(0).getType());
        assertEquals(MultiWindowStyle.TYPE_SPLIT, style(1).getType());
    }

    @Test
    public void outsideSplitTheBarIsHiddenAndIgnoresTouches() {
        // Started with no split, the bar window is gone.
        Tray.start(Tray.OPEN);
        window = Tray.window("FlashBarService/CenterBar");
        assertEquals(View.GONE, window.getVisibility());
        // A split made after the start is not picked up: touches and a switch click record no
        // split rect, change no zone, and leave the bar invisible.
        split(3, 12);
        View bar = view("view_center_bar_for_portrait_mode");
        touch(bar, MotionEvent.ACTION_DOWN, 332, 0);
        touch(bar, MotionEvent.ACTION_UP, 190, 600);
        view("view_center_bar_switch_button").performClick();
        assertNull(MultiWindowManager.getSplitRect());
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(3, style(0).getZone());
        // Back home the service refreshes the bar, which now finds the split.
        Tray.app().sendBroadcast(new Intent("com.sec.android.intent.action.HOME_RESUME"));
        // Idling delivers the broadcast before the window is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, window.getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(new Rect(0, 320, 360, 344), MultiWindowManager.getSplitRect());
    }

    /** Two running apps split in zones 3 and 12, then the tray's first start. */
    private View startInSplit() {
        // The split is set before the start, so the service's first start finds it.
        split(3, 12);
        Tray.start(Tray.OPEN);
        window = Tray.window("FlashBarService/CenterBar");
        assertEquals(View.VISIBLE, window.getVisibility());
        assertButtons(View.VISIBLE);
        return view("view_center_bar_for_portrait_mode");
    }

    private void split(int... zones) {
        tasks = Tray.split(zones);
    }

    private MultiWindowStyle style(int task) {
        return MultiWindowStyle.getMultiWindowStyle(tasks.get(task));
    }

    private View view(String id) {
        return Tray.find(window, id);
    }

    private int windowY() {
        return ((WindowManager.LayoutParams) window.getLayoutParams()).y;
    }

    private void assertButtons(int visibility) {
        assertEquals(visibility, view("view_center_bar_switch_button").getVisibility());
        assertEquals(visibility, view("view_center_bar_full_button").getVisibility());
    }

    private void assertFocus(int up, int down) {
        assertEquals(up, view("view_center_bar_focus_line_up").getVisibility());
        assertEquals(down, view("view_center_bar_focus_line_down").getVisibility());
    }

    /**
     * Every event has down time 1000, so time is the offset in ms from the gesture start and sets
     * the drag speed; the event is recycled after dispatch.
     */
    private static void touch(View v, int action, int y, long time) {
        MotionEvent e = MotionEvent.obtain(1000, 1000 + time, action, 100, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
