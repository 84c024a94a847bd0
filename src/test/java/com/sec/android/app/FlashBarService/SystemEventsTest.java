/*
 * Starts the real tray service under Robolectric and feeds it system broadcasts, phone state,
 * keyboard reports and configuration changes, then checks its windows, settings and saved lists.
 * Each test calls start() first; later helpers go through the tray field that start() sets. Every
 * event is followed by Tray.frames before any assertion. Some tests run twice: once in the default
 * form and once under sw600dp, which gives the legacy side bar in place of the grid drawer.
 * shown(), editWithRecents() and labelViews() pick whichever views that form builds.
 */
package com.sec.android.app.FlashBarService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.samsung.android.multiwindow.MultiWindowStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J24-J32: the running tray follows the system's broadcasts and listeners. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
    /**
     * Title of the main tray window, used with Tray.window to look it up.
     */
    private static final String TRAY = "MultiWindowTrayService/AppListWindow";
    /**
     * Extra that force-shows the tray (1) or forces it off (0) in a start command.
     */
    private static final String FORCE = "com.sec.android.multiwindow.ui.forceshow";
    private static final String UNLOCK = "com.android.internal.policy.impl.Keyguard.Unlock";
    private static final String ML = "com.sec.android.tmserver.ML_STATE";
    /**
     * Set only by start(), so each helper that calls tray.get() needs start() to have run first.
     */
    private ServiceController<MultiWindowTrayService> tray;

    @Before
    public void setUp() {
        // Written before any service starts, so every test begins with the same help-popup
        // setting.
        Settings.System.putIntForUser(Tray.app().getContentResolver(), "do_not_show_help_popup_traybar", 1, UserHandle.USER_CURRENT);
        // Maps is named as the default pen app; with Chat's own pen-window metadata, this is why
        // the smart window later lists Chat and Maps but not Notes.
        Settings.Global.putString(Tray.app().getContentResolver(), "multiwindow_default_pen_app_list", "com.example.maps");
        Tray.installApps();
    }

    /** J24: added apps come first in tray, smart window and saved list; removed ones go; replacing ones are ignored. */
    @Test
    public void packagesFollowInstallAndRemoval() {
        start();
        smartWindow();
        // Both apps are installed before their broadcasts, so the tray can resolve them when it
        // handles the broadcasts.
        Tray.installApp("com.example.chat", "Chat", Tray.ENABLE, "com.samsung.android.sdk.multiwindow.penwindow.enable");
        Tray.installApp("com.example.mail", "Mail", Tray.ENABLE);
        // Mail arrives flagged as replacing, so it must be ignored: it never shows up in the
        // labels below.
        send(pkg(Intent.ACTION_PACKAGE_ADDED, "com.example.mail", true));
        send(pkg(Intent.ACTION_PACKAGE_ADDED, "com.example.chat", false));
        // A fresh install goes to the front of the tray: Chat, then the default Maps and Notes.
        assertEquals(Arrays.asList("Chat", "Maps", "Notes"), labels());
        assertEquals(Arrays.asList("Chat", "Maps"), texts(Tray.findAll("ItemLabel")));
        // Chat is stored at position 1 in the saved list, matching its place at the top.
        assertEquals(1, saved("com.example.chat.Main"));
        // A removal flagged as replacing leaves Notes in place; only the plain removal on the next
        // step drops it.
        send(pkg(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes", true));
        assertEquals(Arrays.asList("Chat", "Maps", "Notes"), labels());
        send(pkg(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes", false));
        assertEquals(Arrays.asList("Chat", "Maps"), labels());
        // -1 is the lookup fallback, so Notes' entry is gone from the saved list entirely.
        assertEquals(-1, saved("com.example.notes.Main"));
    }

    /** J25: edit window closed (saved), tray collapsed; home and close-dialogs also close recents. */
    @Test
    public void systemUiClosesTheEditWindow() {
        giveWay();
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void systemUiClosesTheEditWindowLegacy() {
        giveWay();
    }

    /**
     * Runs each closing broadcast against the same state: edit window and recents open, tray
     * expanded.
     */
    private void giveWay() {
        start();
        for (String action : new String[] {"com.sec.android.intent.action.HOME_RESUME", "com.android.systemui.statusbar.EXPANDED",
                "com.android.systemui.statusbar.ANIMATING", Intent.ACTION_CLOSE_SYSTEM_DIALOGS, "com.sec.android.intent.action.AIR_BUTTON"}) {
            editWithRecents();
            // Clearing the saved list first means Maps reading 1 afterwards proves the close wrote
            // the list again.
            list().clear();
            send(new Intent(action).putExtra("isShow", true));
            assertNull(action, Tray.window("AppListEdit"));
            assertEquals(action, 1, saved("com.example.maps.Main"));
            assertFalse(action, expanded());
            // Only HOME_RESUME and ACTION_CLOSE_SYSTEM_DIALOGS also remove recents; the status-bar
            // and air-button actions leave it open.
            boolean closesRecents = action.endsWith("HOME_RESUME") || action.endsWith("DIALOGS");
            assertEquals(action, closesRecents, Tray.window("RecentsPanel") == null);
        }
    }

    /** J25: Back only dismisses the unable dialog; the air button with isShow false does nothing. */
    @Test
    public void backAndAirButtonOffLeaveTheEditWindow() {
        start();
        // Pressing the template button with no split apps running brings up the dialog that the
        // next line checks.
        Tray.find(Tray.window(TRAY), "tempalte_btn").performClick();
        editWithRecents();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // With isShow false the air button must change nothing, unlike the isShow true case in
        // giveWay.
        send(new Intent("com.sec.android.intent.action.AIR_BUTTON").putExtra("isShow", false));
        send("com.sec.android.intent.action.BACK_KEY");
        // Back dismisses the dialog, while the edit window and the expanded setting stay as they
        // were.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNotNull(Tray.window("AppListEdit"));
        assertTrue(expanded());
    }

    /** J26: ringing and the alarm collapse the tray, remove edit, recents and smart windows; off-hook doesn't. */
    @Test
    public void callAndAlarmCloseTheTrayWindows() {
        start();
        // Taken from the service's own context, so setCallState reaches the phone-state listener
        // the service registered.
        TelephonyManager phone = (TelephonyManager) tray.get().getSystemService(Context.TELEPHONY_SERVICE);
        for (int call = 0; call < 2; call++) {
            smartWindow();
            editWithRecents();
            // An off-hook call must leave the smart window in place; only ringing or the alarm
            // close things.
            shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            assertNotNull(Tray.window("SmartWindow"));
            // Pass 0 closes everything by ringing and pass 1 by the alarm broadcast, each from a
            // freshly rebuilt state.
            if (call == 0) {
                shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
            } else {
                send("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT_FROM_ALARM");
            }
            Tray.frames(30);
            assertFalse(expanded());
            for (String window : new String[] {"AppListEdit", "RecentsPanel", "SmartWindow", "SmartEditWindow"}) {
                assertNull(window, Tray.window(window));
            }
        }
    }

    /** J27: an ML session hides the tray, starts don't show it, its end does. */
    @Test
    public void mlSessionHidesTheTray() {
        mlSession();
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void mlSessionHidesTheTrayLegacy() {
        mlSession();
    }

    private void mlSession() {
        start();
        // The tray is closed first, so a shown tray at the end can only come from the session-end
        // broadcast.
        command(new Intent(Tray.CLOSE));
        try {
            send(new Intent(ML).putExtra("mlstatus", 1));
            assertFalse(shown());
            // Even a force-show command must stay hidden while the session is active.
            command(new Intent().putExtra(FORCE, 1));
            assertFalse(shown());
        } finally {
            send(new Intent(ML).putExtra("mlstatus", 0)); // the flag is static: never leave it set
        }
        assertTrue(shown());
    }

    /** J28: unlock re-shows the tray; user switch and theme change reload that user's lists. */
    @Test
    public void unlockUserSwitchAndThemeChange() {
        UserManager users = (UserManager) Tray.app().getSystemService(Context.USER_SERVICE);
        // Multi-user support plus a second user (id 10) lets the shadow switch users later in this
        // test.
        shadowOf(users).setSupportsMultipleUsers(true);
        shadowOf(users).addUser(10, "Guest", 0);
        start();
        // Closing first makes the unlock broadcast the only thing that can show the tray again.
        command(new Intent(Tray.CLOSE));
        assertFalse(shown());
        send(UNLOCK);
        assertTrue(shown());
        shadowOf(users).switchUser(10);
        MultiUserPreferences guest = list();
        // Writes a one-app list (Notes) for user 10, so a reload after the switch can be told
        // apart from user 0's Maps and Notes.
        guest.putBoolean("KEY_FILE_SAVE", true);
        guest.putInt("KEY_NUM_APP", 1);
        guest.putInt("com.example.notes.Main", 1);
        guest.commit();
        send(Intent.ACTION_USER_SWITCHED);
        assertEquals(Arrays.asList("Notes"), labels());
        // Switching back to user 0 and changing the theme must reload user 0's two-app list.
        shadowOf(users).switchUser(0);
        send("com.sec.android.app.themechooser.HOME_THEME_CHANGED");
        assertEquals(Arrays.asList("Maps", "Notes"), labels());
    }

    /** J28: unlock leaves a disabled tray hidden. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void unlockLeavesADisabledTrayHidden() {
        start();
        // Force 0 turns the tray off, and unlock must then leave it hidden.
        command(new Intent().putExtra(FORCE, 0));
        send(UNLOCK);
        assertFalse(shown());
    }

    /** J29: the keyboard closes the drawer; a movable keypad is ignored. */
    @Test
    public void keyboardClosesTheDrawer() {
        start();
        // keyboard(true) reports a movable keypad, which is ignored, so the drawer stays open; the
        // fixed keyboard on the next call closes it.
        keyboard(true);
        assertTrue(shown());
        keyboard(false);
        assertFalse(shown());
    }

    /** J29: the keyboard moves the side tray up, saved; a movable keypad is ignored. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void keyboardMovesTheSideTray() {
        start();
        int y = lp(TRAY).y;
        keyboard(true);
        // -1 is the lookup fallback: the movable keypad saved no handle position.
        assertEquals(-1, handle());
        keyboard(false);
        // The fixed keyboard makes the tray save a handle position under 50 and move the window
        // above its first y.
        assertTrue(handle() < 50);
        assertTrue(lp(TRAY).y < y);
    }

    /** J30: locale reloads the labels; rotation relays tray, edit and smart window. */
    @Test
    public void localeAndRotationRelayTheWindows() {
        relay();
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void localeAndRotationRelayTheWindowsLegacy() {
        relay();
    }

    /**
     * Opens the tray, smart window, edit window and recents, then changes locale and orientation.
     */
    private void relay() {
        start();
        smartWindow();
        editWithRecents();
        // Holds the label views from before the locale change, to show they are rebuilt rather
        // than reused.
        List<View> views = labelViews();
        assertEquals(2, views.size());
        configure("+fr");
        assertEquals(Arrays.asList("Maps", "Notes"), labels());
        // None of the old label views is still among the shown ones after the locale change.
        views.forEach(v -> assertFalse(labelViews().contains(v)));
        // Tray height, edit width and smart-window height are taken in portrait for comparison
        // after rotation.
        int[] before = {lp(TRAY).height, lp("AppListEdit").width, lp("SmartWindow").height};
        configure("+land");
        assertTrue(lp(TRAY).height < before[0]);
        assertTrue(lp("AppListEdit").width > before[1]);
        // In landscape the smart window's width equals its old height, so its sides swap instead
        // of being recomputed.
        assertEquals(before[2], lp("SmartWindow").width);
    }

    /** J31: the focused zone places recents: zone A on top, zone B or none below. */
    @Test
    public void focusedZonePlacesRecents() {
        start();
        // Zone 3, zone 12, and a broadcast with no arrange type (-1 marks that case).
        for (int zone : new int[] {3, 12, -1}) {
            Intent focus = new Intent("com.sec.android.action.NOTIFY_FOCUS_WINDOWS");
            send(zone < 0 ? focus : focus.putExtra("com.sec.android.extra.ARRAGE_TYPE", zone));
            tray.get().makeRecentsWindow();
            // Only zone 3 puts recents at the top; zone 12 and a missing type both put it at the
            // bottom.
            assertEquals(zone == 3 ? Gravity.TOP : Gravity.BOTTOM, lp("RecentsPanel").gravity & Gravity.VERTICAL_GRAVITY_MASK);
            // Removed each time, so the next pass makes recents again and reads a new gravity.
            tray.get().removeRecentsWindow();
        }
    }

    /** J32: when a smart-clip drag stops, the center bar's drag-and-drop help goes. */
    @Test
    public void stopDragModeHidesTheDragHelp() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        // Two running split tasks in zones 3 and 12, installed before start() so the tray finds a
        // split screen when the drag mode starts.
        for (int zone : new int[] {3, 12}) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.taskId = zone;
            MultiWindowStyle style = new MultiWindowStyle(MultiWindowStyle.TYPE_SPLIT);
            style.setZone(zone);
            MultiWindowStyle.setMultiWindowStyle(task, style);
            tasks.add(task);
        }
        shadowOf((ActivityManager) Tray.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
        start();
        // The help text is read from the app's resources, so the check works in any locale.
        String help = Tray.app().getString(R.string.center_bar_dnd_help);
        send("com.sec.android.action.NOTIFY_START_DRAG_MODE");
        assertTrue(showsText(help));
        send("com.sec.android.action.NOTIFY_STOP_DRAG_MODE");
        assertFalse(showsText(help));
    }

    private void start() {
        tray = Tray.start(Tray.OPEN);
        Tray.frames(30);
    }

    private void command(Intent intent) {
        Tray.command(tray, intent);
        Tray.frames(30);
    }

    private void smartWindow() {
        // Launches the smart window with a 300x400 crop rectangle.
        command(new Intent("com.sec.android.action.MULTIWINDOW_SMART_WINDOW_LAUNCH").putExtra("cropRect", new Rect(0, 0, 300, 400)));
    }

    /** Tray expanded (legacy: hidden, then opened), edit mode, recents. */
    private void editWithRecents() {
        View edit = Tray.find(Tray.window(TRAY), "edit_btn");
        if (edit == null) {
            command(new Intent().putExtra(FORCE, 0));
            command(new Intent(Tray.OPEN));
            edit = Tray.find(Tray.window(TRAY), "flashbar_edit_textview");
        } else {
            command(new Intent().putExtra(FORCE, 1));
        }
        edit.performClick();
        tray.get().makeRecentsWindow();
        Tray.frames(30);
        assertNotNull(Tray.window("AppListEdit"));
        assertTrue(expanded());
    }

    private void configure(String qualifiers) {
        // The new qualifiers are set first, then the service is handed the resulting configuration
        // directly, so it relays its windows.
        RuntimeEnvironment.setQualifiers(qualifiers);
        tray.get().onConfigurationChanged(Tray.app().getResources().getConfiguration());
        Tray.frames(5);
    }

    /**
     * Reports a visible keyboard; movable says whether it is a floating keypad, which the tray
     * ignores.
     */
    private static void keyboard(boolean movable) {
        send(new Intent("ResponseAxT9Info").putExtra("AxT9IME.isVisibleWindow", true).putExtra("AxT9IME.isMovableKeypad", movable));
    }

    /** Grid: the drawer is open; legacy: the bar is shown. */
    private static boolean shown() {
        View window = Tray.window(TRAY);
        DrawerLayout drawer = Tray.find(window, "drawer_layout");
        return drawer == null ? window.getVisibility() == View.VISIBLE : drawer.isDrawerOpen(Tray.find(window, "bezel_drawer"));
    }

    /**
     * The tray keeps its expanded state in this setting for the current user; an unset value
     * counts as collapsed.
     */
    private static boolean expanded() {
        return Settings.System.getIntForUser(Tray.app().getContentResolver(), "multi_window_expanded", 0, UserHandle.USER_CURRENT) == 1;
    }

    /**
     * Handle position saved by the tray, or -1 when it has none.
     */
    private static int handle() {
        return new MultiUserPreferences("FlashBarHandlePosition", Tray.app()).getInt("FlashBarHandlePosition", -1);
    }

    private static MultiUserPreferences list() {
        return new MultiUserPreferences("flash_bar_list", Tray.app(), false);
    }

    /**
     * Position stored for that activity in the saved list, or -1 when it has no entry.
     */
    private static int saved(String activity) {
        return list().getInt(activity, -1);
    }

    private static WindowManager.LayoutParams lp(String title) {
        return (WindowManager.LayoutParams) Tray.window(title).getLayoutParams();
    }

    private static Intent pkg(String action, String name, boolean replacing) {
        // Package broadcasts name the app in a package: data URI and carry the replacing flag the
        // tray checks.
        return new Intent(action, Uri.parse("package:" + name)).putExtra(Intent.EXTRA_REPLACING, replacing);
    }

    private static void send(String action) {
        send(new Intent(action));
    }

    private static void send(Intent intent) {
        Tray.app().sendBroadcast(intent);
        // The broadcast is delivered through the main looper, so idling it runs the tray's
        // receivers before any frames or assertions.
        ShadowLooper.idleMainLooper();
        Tray.frames(30);
    }

    /** The tray's shown app labels (grid: id_iconlabel, legacy: dragtext). */
    private static List<View> labelViews() {
        // Both forms' label ids are gathered, so one helper serves grid and legacy; views not on
        // screen are dropped.
        List<View> views = new ArrayList<>(Tray.findAll("id_iconlabel"));
        views.addAll(Tray.findAll("dragtext"));
        views.removeIf(v -> !v.isShown());
        return views;
    }

    private static List<String> labels() {
        return texts(labelViews());
    }

    private static List<String> texts(List<View> views) {
        // String.valueOf keeps a null text from failing the map step.
        return views.stream().map(v -> String.valueOf(((TextView) v).getText())).collect(Collectors.toList());
    }

    private static boolean showsText(String text) {
        ArrayList<View> views = new ArrayList<>();
        // Searches every tray window, since the drag help can live in any of them; only views
        // actually shown count.
        Tray.windows().forEach(w -> w.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT));
        views.removeIf(v -> !v.isShown());
        return !views.isEmpty();
    }
}
