/*
 * Tests the tray service's smart window under Robolectric on a 1080x1920 display. open() sends the
 * smart-window launch intent with a crop rect, starting the service on the first call and reusing
 * it after that. The helpers find its windows (smart, edit strip, dim) by title or by flag and
 * read their frames from the window layout params. Touches, clicks, Back keys and drag events go
 * straight to the window views, and frames() advances the main looper clock so timers and
 * animations run. Results are checked as window rects, label order in the grid and strip, started
 * intents, and positions saved under popup_list.
 */
package com.sec.android.app.FlashBarService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.samsung.android.multiwindow.MultiWindowStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J34-J38: the smart window over its dim window, with its edit strip (1080x1920 display, 72 px status bar). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SmartWindowTest {
    /**
     * Stays null until the first open(); later opens send the intent to this same service.
     */
    private ServiceController<MultiWindowTrayService> mService;

    /**
     * Runs before each test: it installs six pen-enabled apps and names two of them as the default
     * pen apps.
     */
    @Before
    public void installPenApps() {
        // Alpha and Beta are default pen apps (the grid); the others start in the edit strip.
        Settings.Global.putString(Tray.app().getContentResolver(), "multiwindow_default_pen_app_list",
                "com.example.alpha,com.example.beta");
        for (String name : "Alpha,Beta,Gamma,Delta,Epsilon,Zeta".split(",")) {
            Tray.installApp("com.example." + name.toLowerCase(), name, "com.samsung.android.sdk.multiwindow.penwindow.enable");
        }
    }

    @Test
    public void launchOpensTheSmartWindowAtTheClampedRectOverTheDimWindow() {
        open(new Rect(100, 10, 400, 600)); // above the status bar, smaller than half the display
        assertEquals(new Rect(88, 60, 652, 1044), frame(smart())); // content 540x960 at (100,72), 12 px shadow
        // The dim window has a 0.6 dim amount and lets touches fall through, as the masked
        // FLAG_NOT_TOUCHABLE check shows.
        WindowManager.LayoutParams dim = params(dim());
        assertEquals(0.6f, dim.dimAmount, 0f);
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, dim.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The grid lists the defaults in the reverse of the setting's order, and the strip lists
        // the other four in reverse install order; the strip starts hidden.
        assertEquals(Arrays.asList("Beta", "Alpha"), labels(grid(), "ItemLabel"));
        assertEquals(View.GONE, strip().getVisibility());
        assertEquals(Arrays.asList("Zeta", "Epsilon", "Delta", "Gamma"), labels(strip(), "multiwindow_app_label"));

        open(new Rect(900, 1500, 1000, 1600)); // off the bottom right: a second set replaces the first
        assertEquals(4, Tray.windows().size()); // the tray's own window, dim, smart, strip
        // The rect is pulled back to fit on screen. The content is 540x960 at (540, 960), the
        // bottom-right half of each side; adding 12 px of shadow each way gives (528, 948, 1092,
        // 1932).
        assertEquals(new Rect(528, 948, 1092, 1932), frame(smart()));
    }

    @Test
    public void tapLaunchesAPenWindowAtTheWindowBoundsAndClosesAll() {
        open(new Rect(0, 0, 540, 1920)); // too tall for the display's ratio
        // Empties the saved positions so assertAllClosedAndSaved sees only what closing this
        // window writes.
        clearSaved();
        click("flashlist_edit_btn");
        grid().getChildAt(0).performClick(); // the strip is shown: a tap launches nothing
        assertNull(shadowOf(Tray.app()).getNextStartedActivity());
        // Hiding the strip again makes a grid tap launch the app.
        click("flashlist_edit_btn");
        grid().getChildAt(0).performClick();

        // The first grid item is Beta, so Beta's Main activity is the one started.
        Intent started = shadowOf(Tray.app()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.beta", "com.example.beta.Main"), started.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, started.getFlags());
        // type 2, scale option, content bounds with the height cut to 2.78 x width, minimum 40% of the display
        assertEquals("MultiWindowStyle{type=2 zone=0 option=0x800 bounds=Rect(0, 72 - 540, 1614) "
                + "minPort=Rect(0, 0 - 432, 768) minLand=Rect(0, 0 - 768, 432)}",
                MultiWindowStyle.getMultiWindowStyle(started).toString());
        assertAllClosedAndSaved("Beta", "Alpha");
    }

    @Test
    public void draggingTheTitleMovesTheWindowAndKeepsAThirdOnScreen() {
        open(new Rect(100, 200, 700, 1300)); // window 624x1124 at (88,188)
        View title = Tray.find(smart(), "flashlist_title_text");
        touch(title, MotionEvent.ACTION_DOWN, 300, 100);
        touch(title, MotionEvent.ACTION_MOVE, 400, 150);
        assertEquals(new Rect(188, 238, 812, 1362), frame(smart())); // follows the finger
        touch(title, MotionEvent.ACTION_MOVE, 1300, 2100);
        touch(title, MotionEvent.ACTION_UP, 1300, 2100);
        // The finger moved (+1000, +2000) from the press. x stops at 1080 - 624/3 = 872 and y at
        // about 1920 - 1124/3 = 1546, so a third of the 624x1124 window stays visible.
        assertEquals(new Rect(872, 1546, 1496, 2670), frame(smart())); // a third of each side stays on screen
        touch(title, MotionEvent.ACTION_DOWN, 1300, 2100);
        // A new press from the last finger spot moves by (-2300, -3100). x stops at 208 - 624 =
        // -416, with a third still showing, and y stops at 72.
        touch(title, MotionEvent.ACTION_MOVE, -1000, -1000);
        touch(title, MotionEvent.ACTION_UP, -1000, -1000);
        assertEquals(new Rect(-416, 72, 208, 1196), frame(smart())); // and the top stays below the status bar
    }

    @Test
    public void editMovesAppsBetweenGridAndStripAndScrollsTheStrip() {
        open(new Rect(100, 200, 700, 1300));
        // The theme broadcast is only handled once frames() idles the looper; the steps after it
        // work on the rebuilt views.
        Tray.app().sendBroadcast(new Intent("com.sec.android.app.themechooser.HOME_THEME_CHANGED")); // lists rebuilt
        frames(50);
        click("flashlist_edit_btn");
        assertEquals(View.VISIBLE, strip().getVisibility());
        assertEquals("Hide windows", ((TextView) Tray.find(smart(), "flashlist_title_text")).getText().toString());

        dragGridItem(1, grid().getChildAt(0)); // Alpha onto Beta: reordered and saved
        assertEquals(Arrays.asList("Alpha", "Beta"), labels(grid(), "ItemLabel"));
        // Saved positions count from 1, and Alpha is now first.
        assertEquals(1, saved("alpha"));
        dragGridItem(1, Tray.find(strip(), "multiwindow_smartedit_scroll_view")); // Beta out to the strip
        assertEquals(Arrays.asList("Alpha"), labels(grid(), "ItemLabel"));
        // An app dropped on the strip loses its saved position, which then reads as the default 0.
        assertEquals(0, saved("beta"));
        dragGridItem(0, Tray.find(strip(), "multiwindow_smartedit_scroll_view")); // the last one stays
        assertEquals("At least one app must stay in the window.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Alpha"), labels(grid(), "ItemLabel"));

        // Strip rows follow the label order Zeta, Epsilon, Delta, Gamma, so row 3 is Gamma.
        ViewGroup rows = Tray.find(strip(), "multiwindow_smartedit_item_layout");
        longPress(((ViewGroup) rows.getChildAt(3)).getChildAt(0)); // Gamma's icon
        dragTo(Tray.find(smart(), "smartwindow_scrollview")); // Gamma into the grid
        assertEquals(Arrays.asList("Alpha", "Gamma"), labels(grid(), "ItemLabel"));
        // Gamma joins after Alpha and is saved as position 2.
        assertEquals(2, saved("gamma"));

        View right = Tray.find(strip(), "multiwindow_smartedit_right_button");
        View left = Tray.find(strip(), "multiwindow_smartedit_left_button");
        assertFalse(left.isEnabled()); // at the start
        // Holding the right button through 100 ms of frames scrolls the strip; the left button
        // becomes enabled once scrollX is past 0.
        touch(right, MotionEvent.ACTION_DOWN, 10, 10);
        frames(100);
        touch(right, MotionEvent.ACTION_UP, 10, 10);
        assertTrue(Tray.find(strip(), "multiwindow_smartedit_scroll_view").getScrollX() > 0);
        assertTrue(left.isEnabled());
    }

    @Test
    public void closeButtonAndBackCloseAllThreeWindows() {
        open(new Rect(100, 200, 700, 1300));
        clearSaved();
        click("flashlist_edit_btn");
        key(strip()); // Back on the strip hides the strip only
        assertEquals(View.GONE, strip().getVisibility());
        assertNotNull(smart());
        click("flashlist_edit_btn"); // shows the kept strip again
        assertEquals(View.VISIBLE, strip().getVisibility());
        // The close button ends all three windows and writes the grid order, Beta then Alpha.
        click("flashlist_close_btn");
        assertAllClosedAndSaved("Beta", "Alpha");

        open(new Rect(100, 200, 700, 1300));
        clearSaved();
        key(smart()); // Back on the grid
        assertAllClosedAndSaved("Beta", "Alpha");
    }

    /**
     * The crop rect goes in the cropRect extra. frames(50) lets the windows be added and laid out
     * before the caller looks at them.
     */
    private void open(Rect crop) {
        Intent intent = new Intent("com.sec.android.action.MULTIWINDOW_SMART_WINDOW_LAUNCH").putExtra("cropRect", crop);
        if (mService == null) {
            mService = Robolectric.buildService(MultiWindowTrayService.class, intent).create().startCommand(0, 1);
        } else {
            Tray.command(mService, intent);
        }
        frames(50);
    }

    /**
     * Advances the main looper 10 ms at a time, so frames(50) is five steps; a value that is not a
     * multiple of 10 rounds up to one more step.
     */
    private static void frames(int ms) {
        for (int t = 0; t < ms; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The closing assertions expect these lookups by window title to return null once the window
     * is removed.
     */
    private static View smart() {
        return Tray.window("SmartWindow");
    }

    private static View strip() {
        return Tray.window("SmartEditWindow");
    }

    /**
     * Finds the dim window by FLAG_DIM_BEHIND rather than by title: it returns the first window
     * with that flag, or null when none is left.
     */
    private static View dim() {
        for (View v : Tray.windows()) {
            if ((params(v).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                return v;
            }
        }
        return null;
    }

    private static ViewGroup grid() {
        return Tray.find(smart(), "smart_window_grid");
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    /**
     * Turns the window's layout params into a screen rect, reading x, y, width and height as
     * absolute pixels.
     */
    private static Rect frame(View window) {
        WindowManager.LayoutParams lp = params(window);
        return new Rect(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
    }

    /**
     * Returns the texts of all views under root with that id name, in the order Tray.findAll gives
     * them; the tests compare them as an ordered list.
     */
    private static List<String> labels(View root, String idName) {
        List<String> texts = new ArrayList<>();
        for (View v : Tray.findAll(root, idName)) {
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    /**
     * Clicks only look inside the smart window, then let 50 ms of frames run.
     */
    private static void click(String idName) {
        Tray.find(smart(), idName).performClick();
        frames(50);
    }

    /**
     * Both event times are the current uptime, the same clock frames() advances, so a view's
     * long-press timer counts from this event.
     */
    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Sends a full Back press, down then up, to the window root.
     */
    private static void key(View window) {
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(50);
    }

    /** Holds a finger on v until the long-press timer starts its drag. */
    private static void longPress(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 10, 10);
        // The tests rely on 300 ms of frames being enough hold for the long press to begin the
        // drag.
        frames(300);
    }

    /**
     * Drag events land 10 px in from the left, at half the target's height.
     */
    private static void drag(View target, int action) {
        target.dispatchDragEvent(DragEvent.obtain(action, 10, target.getHeight() / 2f, 0, 0, 0, null, null, null, null, null, true));
    }

    /** Long-presses grid item index and drops it on target. */
    private static void dragGridItem(int index, View target) {
        longPress(grid().getChildAt(index));
        dragTo(target);
    }

    /** The host's part of a drag once it has started: every window hears the start, target the move and drop, all the end. */
    private static void dragTo(View target) {
        toAll(DragEvent.ACTION_DRAG_STARTED);
        drag(target, DragEvent.ACTION_DRAG_LOCATION);
        drag(target, DragEvent.ACTION_DROP);
        toAll(DragEvent.ACTION_DRAG_ENDED);
        // Frames run only after the end event, so the drop's effects are checked once every window
        // has seen ACTION_DRAG_ENDED.
        frames(50);
    }

    private static void toAll(int action) {
        for (View window : Tray.windows()) {
            drag(window, action);
        }
    }

    private static MultiUserPreferences prefs() {
        // Each call makes a new preferences handle on the popup_list store for that read or clear.
        return new MultiUserPreferences("popup_list", Tray.app(), true);
    }

    private static int saved(String app) {
        // An app's saved position is keyed by its Main activity name; 0 means no position is
        // saved.
        return prefs().getInt("com.example." + app + ".Main", 0);
    }

    private static void clearSaved() {
        MultiUserPreferences prefs = prefs();
        // The clear is committed so that later reads see the emptied state.
        prefs.clear();
        prefs.commit();
    }

    /**
     * Checks that the smart, strip and dim windows are all gone, that the stored count equals
     * order.length, and that each app's position is its 1-based place. For ("Beta", "Alpha"), beta
     * must be 1, alpha 2 and the count 2.
     */
    private static void assertAllClosedAndSaved(String... order) {
        assertNull(smart());
        assertNull(strip());
        assertNull(dim());
        assertEquals(order.length, prefs().getInt("KEY_NUM_APP_POPUP", 0));
        for (int i = 0; i < order.length; i++) {
            assertEquals(i + 1, saved(order[i].toLowerCase()));
        }
    }
}
