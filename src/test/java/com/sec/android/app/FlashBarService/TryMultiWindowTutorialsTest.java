/*
 * Runs five tutorial activities from setup until each finishes itself, feeding them the long
 * clicks, touches and drag events the host would send, and checks which help popup shows at each
 * step. start registers the multi-window feature before the activity is built, so the value is in
 * place when the activity is created. idle moves the paused main looper's clock forward, so
 * delayed posts and animations run. Coordinates are raw pixels on the 1080 x 1920 screen that the
 * 360 x 640 dp xxhdpi config gives (3 pixels per dp).
 */
package com.sec.android.app.FlashBarService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.FeatureInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J46-J50: each tutorial, started as the host starts it, driven through its own views until it finishes itself. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TryMultiWindowTutorialsTest {

    /** The device's multi-window feature as MultiWindowManager.getFeatureLevel reads it; 2 is the level with bubbles and focus frames. */
    private static <T extends Activity> T start(Class<T> tutorial) {
        FeatureInfo multiWindow = new FeatureInfo();
        multiWindow.name = "com.sec.feature.multiwindow";
        multiWindow.version = 2;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(multiWindow);
        // setup takes the activity through create, start, resume and becoming visible. idle(0)
        // then runs only the posts that are already due.
        T activity = Robolectric.buildActivity(tutorial).setup().get();
        idle(0);
        return activity;
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due up to
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0. The event goes straight to v, so x and y are read
        // in v's coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A finger tap at the centre of where v is drawn on the screen, sent to the window as the host sends it. */
    private static void tap(Activity a, View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // The centre of the view's on-screen box; a view at (100, 200) that is 300 x 150 gives
        // (250, 275).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        // Sent to the decor view, so the view tree routes the tap by hit test as a real window
        // touch would be.
        touch(a.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, x, y);
        touch(a.getWindow().getDecorView(), MotionEvent.ACTION_UP, x, y);
        idle(0);
    }

    /** A finger drag on v that moves to (x, y) and lifts there. */
    private static void drag(View v, float x, float y) {
        // No ACTION_DOWN is sent here. Callers either long-click v first or send their own down,
        // as the bar and bezel tests do.
        touch(v, MotionEvent.ACTION_MOVE, x, y);
        touch(v, MotionEvent.ACTION_MOVE, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /** The events the host sends the drop target of a drag that passes (x, y) and is dropped there or let go elsewhere. */
    private static void dragOver(View target, float x, float y, boolean drop) {
        // A drop adds ACTION_DROP before DRAG_ENDED. The last argument of obtain is the result
        // flag, so DRAG_ENDED reports success only when the drag was dropped.
        int[] actions = drop ? new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}
                : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DRAG_ENDED};
        for (int action : actions) {
            target.dispatchDragEvent(DragEvent.obtain(action, x, y, 0, 0, 0, null, null, null, null, null, drop));
        }
    }

    private static boolean shown(Activity a, int id) {
        // isShown needs the view and all its ancestors to be visible and attached. A missing id
        // makes this throw rather than return false.
        return a.findViewById(id).isShown();
    }

    @Test
    public void trayIsMovedRightClosedAndItsHandleDraggedThenTheTutorialEnds() {
        TryMultiWindowTray a = start(TryMultiWindowTray.class);
        View handle = a.findViewById(R.id.multi_window_tray_try_mw_tray_handle_left);
        assertTrue(shown(a, R.id.multi_window_tray_try_mw_tray_popup1));

        handle.performLongClick();
        // x 300 lies in the left part of the 1080-pixel width, so the tray stays at the left edge
        // and the right tray stays hidden.
        drag(handle, 300, 900);
        assertEquals(0f, a.findViewById(R.id.multi_window_tray_try_mw_tray_left).getX(), 0f);
        assertFalse(shown(a, R.id.multi_window_tray_try_mw_tray_right));

        handle.performLongClick();
        // x 900 is on the right side, so the tray moves there: the left tray hides and the second
        // popup shows.
        drag(handle, 900, 900);
        assertFalse(shown(a, R.id.multi_window_tray_try_mw_tray_left));
        assertTrue(shown(a, R.id.multi_window_tray_try_mw_tray_popup2));

        a.findViewById(R.id.multi_window_tray_try_mw_tray_handle_right).performClick();
        assertFalse(shown(a, R.id.multi_window_tray_try_mw_tray_right));
        assertTrue(shown(a, R.id.multi_window_tray_try_mw_tray_popup3));

        View smallHandle = a.findViewById(R.id.multi_window_tray_try_mw_tray_handle_right_move);
        smallHandle.performLongClick();
        // x 1040 is near the right edge. This last move brings the fourth popup.
        drag(smallHandle, 1040, 300);
        assertTrue(shown(a, R.id.multi_window_tray_try_mw_tray_popup4));
        // The activity finishes between 3400 and 3500 ms after the last step: not yet at 3400, but
        // by 3500.
        idle(3400);
        assertFalse(a.isFinishing());
        idle(100);
        assertTrue(a.isFinishing());
    }

    @Test
    public void viewOpensTwoAppsInSplitViewAndTheBarResizesThem() {
        TryMultiWindowView a = start(TryMultiWindowView.class);
        View container = a.findViewById(R.id.container);

        assertTrue(a.findViewById(R.id.app_one).performLongClick());
        // A drag let go without a drop still shows the first hint popup.
        dragOver(container, 100, 600, false);
        assertTrue(shown(a, R.id.multiwindow_dialog_popup_1));
        a.findViewById(R.id.app_two).performLongClick();
        // If app two is dropped in the lower half (y 1500 of 1920) before app one is placed, its
        // area stays hidden.
        dragOver(container, 540, 1500, true);
        assertFalse(shown(a, R.id.two));

        assertTrue(a.findViewById(R.id.app_one).performLongClick());
        // App one dropped in the upper half (y 600) counts as placed and shows the second popup.
        dragOver(container, 540, 600, true);
        assertTrue(shown(a, R.id.multiwindow_dialog_popup_2));

        assertTrue(a.findViewById(R.id.app_two).performLongClick());
        dragOver(container, 540, 1500, true);
        assertTrue(shown(a, R.id.two));
        assertTrue(shown(a, R.id.multiwindow_splitview_focus_frame_2));
        assertTrue(shown(a, R.id.multiwindow_dialog_popup_3));

        View bar = a.findViewById(R.id.center_bar);
        // The down at (540, 900) targets the bar's middle. The drag then moves it to y 1000 to
        // resize the two apps.
        touch(bar, MotionEvent.ACTION_DOWN, 540, 900);
        drag(bar, 540, 1000);
        assertTrue(shown(a, R.id.multiwindow_dialog_popup_4));
        idle(3500);
        assertTrue(a.isFinishing());
    }

    @Test
    public void templatePairsTheTwoAppsIntoOneIcon() {
        TryMultiWindowTemplate a = start(TryMultiWindowTemplate.class);
        idle(300);
        // The first tap comes 300 ms after start. Tapping the closed handle shows the second
        // popup.
        tap(a, a.findViewById(R.id.try_multi_window_template_handle_closed));
        assertTrue(shown(a, R.id.try_multi_window_template_popup_02));

        tap(a, a.findViewById(R.id.try_multi_window_pocket_open_btn));
        idle(300);
        assertTrue(shown(a, R.id.try_multi_window_template_popup_03));

        tap(a, a.findViewById(R.id.try_multi_window_template_popup_create_button));
        // After 1500 ms the paired icon must hold a drawn BitmapDrawable, and both cues must be
        // hidden.
        idle(1500);
        ImageView paired = a.findViewById(R.id.try_multi_window_template_icon_paired);
        assertTrue(paired.isShown() && paired.getDrawable() instanceof BitmapDrawable);
        assertTrue(shown(a, R.id.try_multi_window_template_popup_04));
        assertFalse(shown(a, R.id.try_multi_window_template_cue2) || shown(a, R.id.try_multi_window_template_cue3));
        idle(2000);
        assertTrue(a.isFinishing());
    }

    @Test
    public void bezelTrayPutsTwoAppsInSplitViewAndTheSplitControlOpensItsButtons() {
        TryMultiWindowBezel a = start(TryMultiWindowBezel.class);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        View window = a.getWindow().getDecorView();
        // An edge swipe: down at x 1078, 2 pixels from the right edge of the 1080-pixel screen,
        // then moves left at mid-height to x 600. After 500 ms the right drawer is open and no
        // toast has been shown.
        touch(window, MotionEvent.ACTION_DOWN, 1078, 960);
        touch(window, MotionEvent.ACTION_MOVE, 1000, 960);
        drag(window, 600, 960);
        idle(500);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(shown(a, R.id.try_mw_view_help_popup_2));

        GridView grid = a.findViewById(R.id.try_mw_bezel_bg2);
        View container = a.findViewById(R.id.try_mw_view_container);
        // The first grid cell is dropped in the upper half. The third cell (index 2) goes next, in
        // the lower half.
        assertTrue(grid.getChildAt(0).performLongClick());
        dragOver(container, 300, 600, true);
        assertTrue(shown(a, R.id.try_mw_view_help_popup_3));

        assertTrue(grid.getChildAt(2).performLongClick());
        dragOver(container, 300, 1500, true);
        assertTrue(shown(a, R.id.try_mw_view_app_2));
        assertTrue(shown(a, R.id.try_mw_view_focus_frame2));
        // With both apps placed, the split view shows app two with its focus frame and the drawer
        // is hidden.
        assertFalse(drawer.isShown());

        View control = a.findViewById(R.id.try_mw_view_split_control);
        // Waits 300 ms before reading the control's screen position, which then serves as the down
        // point for the upward drag to y 100.
        idle(300);
        int[] at = new int[2];
        control.getLocationOnScreen(at);
        touch(window, MotionEvent.ACTION_DOWN, at[0] + control.getWidth() / 2f, at[1] + control.getHeight() / 2f);
        drag(window, 540, 100);
        assertTrue(shown(a, R.id.try_mw_view_help_popup_5));
        // Tapping the split control after the drag opens its close button and the sixth popup.
        tap(a, control);
        assertTrue(shown(a, R.id.try_mw_close_btn));
        assertTrue(shown(a, R.id.try_mw_view_help_popup_6));
        idle(2000);
        assertTrue(a.isFinishing());
    }

    @Test
    public void bezelTemplateTurnsTheFirstTrayCellIntoThePairedIcon() {
        TryMultiWindowBezelTemplate a = start(TryMultiWindowBezelTemplate.class);
        ((DrawerLayout) a.findViewById(R.id.bezel_tray_layout)).openDrawer(Gravity.RIGHT, false);
        assertTrue(shown(a, R.id.template_popup4));

        tap(a, a.findViewById(R.id.pocket_toggle_btn));
        idle(300);
        assertTrue(shown(a, R.id.template_popup5));

        tap(a, a.findViewById(R.id.pocket_template_btn));
        // After 1000 ms the first tray cell holds a BitmapDrawable, which is the paired icon. The
        // tutorial finishes within 3000 ms more.
        idle(1000);
        assertTrue(shown(a, R.id.template_popup6));
        GridView grid = a.findViewById(R.id.bezel_template_applist_grid);
        assertTrue(((ImageView) grid.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        idle(3000);
        assertTrue(a.isFinishing());
    }
}
