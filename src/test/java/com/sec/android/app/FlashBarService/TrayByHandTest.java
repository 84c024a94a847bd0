/*
 * Drives the tray service by hand under Robolectric, in the default grid form and in the sw600dp
 * legacy form, and checks what shows, what is saved and what is sent. Each test starts through
 * open(), which writes the help-popup setting, installs the two apps, starts the service and opens
 * the tray. Gestures are built from touch(), which dispatches MotionEvents that share one down
 * time. Every gesture or wait ends with Tray.frames, so animations and layout settle before the
 * asserts read shown views, window params, the multi_window_expanded setting, broadcasts, started
 * activities or saved preferences.
 */
package com.sec.android.app.FlashBarService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/** J8-J10, J22, J23: the tray worked by hand, in the grid form and (sw600dp) the legacy form. */
@RunWith(RobolectricTestRunner.class)
public class TrayByHandTest {
    /**
     * Tray.window matches titles by prefix, so any window whose title starts with this text is
     * taken as the tray.
     */
    private static final String TRAY = "MultiWindowTrayService/AppListWindow";
    /**
     * The sw600dp resources give the tray its legacy layout; open() and helpPopup tell the two
     * forms apart by whether a center_handler view exists.
     */
    private static final String LEGACY = "sw600dp";
    /**
     * Set by open(); the long-press drag test destroys it and stores the restarted service here.
     */
    private ServiceController<MultiWindowTrayService> service;

    @Test
    public void gridDrawerOpensBySwipeAndClosesWhenIdleButNotInEditMode() {
        // Help popup off (1); the grid form opens by itself, so the drawer shows with no gesture.
        View tray = open(1);
        View drawer = Tray.find(tray, "bezel_drawer");
        assertTrue(drawer.isShown());
        // opened() counts every APPLIST_OPENED broadcast sent so far, so the count grows with each
        // opening: 1 now, 2 after the swipe below.
        assertEquals(1, opened());
        assertEquals(1, Tray.setting("multi_window_expanded"));
        // After 5000 ms with no touch the drawer collapses and the window shrinks to the width of
        // the bezel recognition strip.
        idle(5000);
        assertFalse(drawer.isShown());
        assertEquals(dimen(R.dimen.bezel_recognition_area), tray.getWidth());
        assertEquals(0, Tray.setting("multi_window_expanded"));
        // The swipe starts 2 px inside the right edge of the narrow strip that is left after
        // collapsing.
        swipe(tray);
        assertTrue(drawer.isShown());
        assertEquals(dimen(R.dimen.flashbar_expanded_width), tray.getWidth());
        assertEquals(2, opened());
        assertEquals(1, Tray.setting("multi_window_expanded"));
        // Opening the pocket and entering edit mode keeps the drawer open through a 6000 ms idle,
        // longer than the 5000 ms that collapsed it above.
        click(tray, "flashbar_open");
        click(tray, "flashbar_edit");
        idle(6000);
        assertTrue(drawer.isShown());
    }

    @Test
    @Config(qualifiers = LEGACY)
    public void legacyMoveButtonTapOpensAndClosesAndIdleCollapses() {
        View tray = open(1);
        View list = Tray.find(tray, "vertical_Layout");
        assertTrue(list.isShown());
        assertEquals(1, Tray.setting("multi_window_expanded"));
        // Each tap on the handle toggles the list and writes multi_window_expanded to match.
        tap(Tray.find(tray, "center_handler"));
        assertFalse(list.isShown());
        assertEquals(0, Tray.setting("multi_window_expanded"));
        tap(Tray.find(tray, "center_handler"));
        assertTrue(list.isShown());
        // The collapse after idling also resets the expanded setting, as a tap does.
        idle(5000);
        assertFalse(list.isShown());
        assertEquals(0, Tray.setting("multi_window_expanded"));
    }

    @Test
    public void gridPocketHeaderShowsAndHidesThePocketButtons() {
        pocket(open(1), "app_list_vertical");
    }

    @Test
    @Config(qualifiers = LEGACY)
    public void legacyPocketHeaderShowsAndHidesThePocketButtons() {
        pocket(open(1), "vertical_Layout");
    }

    @Test
    @Config(qualifiers = LEGACY)
    public void legacyLongPressDragMovesTheTrayAndSavesItsSide() {
        View tray = open(1);
        int width = Tray.app().getResources().getDisplayMetrics().widthPixels;
        // Dropped at three quarters of the width, the tray snaps to the right edge: x plus its
        // width then equals the display width.
        drag(tray, width * 3 / 4, 200);
        assertTrue(Tray.find(tray, "vertical_Layout").isShown());
        assertEquals(width, params(tray).x + tray.getWidth());
        assertEquals(104, pref("FlashBarPosition"));
        // Released within the button's width of the edge: collapsed to the handle.
        drag(tray, width - 5, 200);
        assertFalse(Tray.find(tray, "vertical_Layout").isShown());
        // A second drop, at y = 100, moves the handle; its y is kept to compare after the restart.
        drag(tray, width - 5, 100);
        int handleY = params(tray).y;
        // The handle position is saved as a percentage of the display height, with a margin of 3;
        // e.g. on a 470 px tall display 100 * 100 / 470 gives 21.
        assertEquals(100 * 100 / Tray.app().getResources().getDisplayMetrics().heightPixels, pref("FlashBarHandlePosition"), 3);
        // A new service must read the saved side and handle height back: the tray comes up on the
        // right half at the same y.
        service.destroy();
        service = Tray.start(Tray.OPEN);
        Tray.command(service, new Intent(Tray.OPEN).putExtra("com.sec.android.multiwindow.extra.expand", false));
        Tray.frames(60);
        tray = Tray.window(TRAY);
        assertTrue(params(tray).x > width / 2);
        assertEquals(handleY, params(tray).y);
    }

    @Test
    public void gridHelpPopupTickSurvivesRotationAndLinkStartsHelp() {
        helpPopup("multistar_checkbox", "multistar_more");
    }

    @Test
    @Config(qualifiers = LEGACY)
    public void legacyHelpPopupTickSurvivesRotationAndLinkStartsHelp() {
        helpPopup("do_not_show_checkbox", "help_traybar");
    }

    @Test
    public void gridPocketHelpStartsHelpAndClosesTheTray() {
        pocketHelp(open(1), "bezel_drawer");
    }

    @Test
    @Config(qualifiers = LEGACY)
    public void legacyPocketHelpStartsHelpAndClosesTheTray() {
        pocketHelp(open(1), "vertical_Layout");
    }

    private void pocket(View tray, String listId) {
        View list = Tray.find(tray, listId);
        View body = Tray.find(tray, "pocket_tray_body");
        int full = list.getHeight();
        assertFalse(body.isShown());
        click(tray, "pocket_tray_header");
        assertTrue(body.isShown());
        // One joined string checks the three pocket labels and their order in a single assert.
        assertEquals("Edit Template Help", text(tray, "flashbar_edit_text") + " "
                + text(tray, "flashbar_template_text") + " " + text(tray, "flashbar_help_text"));
        // Opening the pocket body takes height from the list; closing it must give back exactly
        // the height measured before.
        assertTrue(list.getHeight() < full);
        click(tray, "pocket_tray_header");
        assertFalse(body.isShown());
        assertEquals(full, list.getHeight());
    }

    private void pocketHelp(View tray, String trayPart) {
        click(tray, "flashbar_open");
        click(tray, "flashbar_help");
        // The help activity starts and the tray part passed in is hidden, so starting help also
        // closes the tray.
        assertHelpStarted();
        assertFalse(Tray.find(tray, trayPart).isShown());
    }

    private void helpPopup(String box, String link) {
        SensorManager sensors = (SensorManager) Tray.app().getSystemService(SensorManager.class);
        // The accelerometer is added before the service starts, so the sensor event sent below has
        // a listener to reach.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Setting 0 lets the help popup show when the tray opens.
        View tray = open(0);
        View popup = Tray.window("PopupWindow");
        assertNotNull(popup);
        Tray.find(popup, box).performClick();
        // The display turns: the sensor reports it and the popup is built anew.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(1);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
                sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {9.8f, 0, 0}).build());
        Tray.frames(10);
        // A different PopupWindow view proves the popup was built anew after the rotation; the
        // tick made before it must carry over.
        assertTrue(Tray.window("PopupWindow") != popup);
        popup = Tray.window("PopupWindow");
        assertTrue(((CheckBox) Tray.find(popup, box)).isChecked());
        Tray.find(popup, link).performClick();
        Tray.frames(60);
        assertHelpStarted();
        // With the box ticked, following the link stores 1, so the popup is not shown again.
        assertEquals(1, Tray.setting("do_not_show_help_popup_traybar"));
        assertNull(Tray.window("PopupWindow"));
        if (Tray.find(tray, "center_handler") != null) {
            // Opened again by hand, the legacy tray shows no popup.
            tap(Tray.find(tray, "center_handler"));
            assertTrue(Tray.find(tray, "vertical_Layout").isShown());
            assertNull(Tray.window("PopupWindow"));
        }
    }

    private static void assertHelpStarted() {
        // Takes the next recorded start, so each call checks one help launch.
        Intent help = shadowOf(Tray.app()).getNextStartedActivity();
        assertEquals("com.samsung.helphub.HELP", help.getAction());
        assertEquals("multi_window", help.getStringExtra("helphub:section"));
        // The flags must equal this set exactly; any extra or missing flag fails.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, help.getFlags());
    }

    /** Starts the tray with the given help-popup setting and opens it: the grid opens by itself, the legacy handle is tapped. */
    private View open(int noHelpPopup) {
        // Written before the service starts, since the help popup is decided when the tray first
        // opens.
        Settings.System.putIntForUser(Tray.app().getContentResolver(), "do_not_show_help_popup_traybar", noHelpPopup, UserHandle.USER_CURRENT);
        Tray.installApps();
        service = Tray.start(Tray.OPEN);
        Tray.frames(60);
        View tray = Tray.window(TRAY);
        // The grid layout has no center_handler, so find returns null and no tap is made.
        if (Tray.find(tray, "center_handler") != null) {
            tap(Tray.find(tray, "center_handler"));
        }
        return tray;
    }

    /** A finger down on the legacy handle, held until the long press, moved to x,y and lifted; the glow shows meanwhile. */
    private void drag(View tray, int x, int y) {
        View handle = Tray.find(tray, "center_handler");
        long down = SystemClock.uptimeMillis();
        touch(handle, down, MotionEvent.ACTION_DOWN, handle.getWidth() / 2, handle.getHeight() / 2);
        // 600 ms held in place is longer than the platform's default 500 ms long-press timeout, so
        // the drag mode and its glow window are up before any move.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertNotNull(glow());
        for (int i = 1; i <= 4; i++) {
            // Four moves close the gap from y = 300 in quarters, e.g. for y = 200: 275, 250, 225,
            // 200; x jumps to its target at the first move.
            touch(handle, down, MotionEvent.ACTION_MOVE, x, 300 + (y - 300) * i / 4);
        }
        touch(handle, down, MotionEvent.ACTION_UP, x, y);
        Tray.frames(60);
        // After the lift and 60 frames the glow window must have been removed.
        assertNull(glow());
    }

    /** A swipe in from the right edge of the grid tray's bezel strip. */
    private void swipe(View tray) {
        long down = SystemClock.uptimeMillis();
        touch(tray, down, MotionEvent.ACTION_DOWN, tray.getWidth() - 2, 200);
        // Ten moves 16 ms apart, 15 px each, carry the finger 150 px left; the lift at width - 152
        // matches the last move (width - 2 - 150).
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            touch(tray, down, MotionEvent.ACTION_MOVE, tray.getWidth() - 2 - 15 * i, 200);
        }
        touch(tray, down, MotionEvent.ACTION_UP, tray.getWidth() - 152, 200);
        Tray.frames(60);
    }

    private static void tap(View v) {
        long down = SystemClock.uptimeMillis();
        touch(v, down, MotionEvent.ACTION_DOWN, v.getWidth() / 2, v.getHeight() / 2);
        touch(v, down, MotionEvent.ACTION_UP, v.getWidth() / 2, v.getHeight() / 2);
        Tray.frames(60);
    }

    private static void touch(View v, long down, int action, float x, float y) {
        // The event time is read fresh while the down time is shared, so the view sees one gesture
        // whose length follows the shadow clock.
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static void click(View tray, String id) {
        // performClick skips touch handling and calls the click listener directly; the frames let
        // its result show.
        Tray.find(tray, id).performClick();
        Tray.frames(60);
    }

    private static void idle(long ms) {
        // The clock moves first so pending timeouts fire, then frames draw what they changed.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        Tray.frames(60);
    }

    private static View glow() {
        for (View v : Tray.windows()) {
            // The first shown window of layout type 2026 counts as the glow; null once no such
            // window is left.
            if (params(v).type == 2026) {
                return v;
            }
        }
        return null;
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static int opened() {
        int count = 0;
        // The broadcast list is cumulative, so the count covers every opening since the test
        // began.
        for (Intent i : shadowOf(Tray.app()).getBroadcastIntents()) {
            count += "com.sec.android.intent.action.APPLIST_OPENED".equals(i.getAction()) ? 1 : 0;
        }
        return count;
    }

    private static String text(View tray, String id) {
        return String.valueOf(((TextView) Tray.find(tray, id)).getText());
    }

    private static int pref(String name) {
        // Reads the preference from the file of the same name as its key, -1 when absent.
        return new MultiUserPreferences(name, Tray.app()).getInt(name, -1);
    }

    private static int dimen(int id) {
        // Truncated to int to compare with the view widths, which are whole pixels.
        return (int) Tray.app().getResources().getDimension(id);
    }
}
