/*
 * Drives MultiWindowTrayService under Robolectric through the intents that start it, and checks
 * the windows, views and settings each start leaves behind. Each test installs apps through the
 * Tray helper and starts the service with the open action. Later intents go through act, which
 * delivers one command and then calls Tray.frames(60) before any assert. restart calls
 * onStartCommand with a null intent instead, as a sticky restart does. labels and shown find the
 * tray's views by resource id name, and the setting checks read the values the service writes.
 */
package com.sec.android.app.FlashBarService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SallyService;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** J1-J7: the tray service's starts. */
@RunWith(RobolectricTestRunner.class)
public class TrayServiceTest {
    /**
     * Extra key that forces the tray's shown state. The tests only send it with 0; the asserts
     * show this hides the tray window and writes 0 to multi_window_flashbar_shown.
     */
    private static final String FORCE = "com.sec.android.multiwindow.ui.forceshow";
    private static final String TRAY = "MultiWindowTrayService/AppListWindow";

    @Test
    public void firstStartBuildsTheTrayWithTheApps() throws Exception {
        Tray.installApps();
        Tray.installApp("com.example.clock", "Clock");
        // Only Maps and Notes are expected below, so neither Clock nor this app may be listed;
        // this one is left out because the hide list set next names its package.
        Tray.installApp("com.example.hidden", "Hidden", Tray.ENABLE, Tray.DEFAULT);
        Settings.Global.putString(Tray.app().getContentResolver(), "multiwindow_hide_app_list", "com.example.hidden");
        Tray.start(Tray.OPEN);
        assertNotNull(Tray.window(TRAY));
        assertNotNull(Tray.window("FlashBarService/GuideLine"));
        assertNotNull(Tray.window("FlashBarService/CenterBar"));
        assertEquals(Arrays.asList("Maps", "Notes"), labels());
        assertEquals(1, Tray.setting("multi_window_flashbar_shown"));
    }

    @Test
    public void savedListOrderIsKeptAtTheNextStart() {
        Tray.installApps();
        // One full start and destroy comes first, so the preferences written next replace what
        // that first start saved.
        Tray.start(Tray.OPEN).destroy();
        MultiUserPreferences prefs = new MultiUserPreferences("flash_bar_list", Tray.app(), false);
        prefs.clear();
        // Each component name maps to its place in the list; KEY_NUM_APP gives the count (2,
        // matching the two entries) and KEY_FILE_SAVE marks the file as saved. Notes at 1 and Maps
        // at 2 reverse the order a fresh start shows.
        prefs.putInt("com.example.notes.Main", 1);
        prefs.putInt("com.example.maps.Main", 2);
        prefs.putBoolean("KEY_FILE_SAVE", true);
        prefs.putInt("KEY_NUM_APP", 2);
        prefs.commit();
        Tray.start(Tray.OPEN);
        assertEquals(Arrays.asList("Notes", "Maps"), labels());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void legacyTrayStartsCollapsedThenOpensAndCloses() {
        Tray.installApps();
        ServiceController<MultiWindowTrayService> tray = Tray.start(Tray.OPEN);
        Tray.frames(60);
        // On the first start the legacy tray window is shown only as a collapsed handle, with
        // dragtext hidden.
        assertTrue(Tray.window(TRAY).isShown());
        assertFalse(shown("dragtext"));
        act(tray, new Intent(Tray.OPEN)); // already shown as a handle: ignored
        assertFalse(shown("dragtext"));
        act(tray, new Intent("x").putExtra(FORCE, 0));
        assertFalse(Tray.window(TRAY).isShown());
        // With expand set to false, the open action brings the hidden tray back but leaves it
        // collapsed.
        act(tray, new Intent(Tray.OPEN).putExtra("com.sec.android.multiwindow.extra.expand", false));
        assertTrue(Tray.window(TRAY).isShown());
        assertFalse(shown("dragtext"));
        act(tray, new Intent("x").putExtra(FORCE, 0));
        // A plain open sent while the tray is hidden shows it expanded and writes 1 to
        // multi_window_expanded. Contrast this with the open above, which was ignored while the
        // handle was showing.
        act(tray, new Intent(Tray.OPEN));
        assertTrue(shown("dragtext"));
        assertEquals(1, Tray.setting("multi_window_expanded"));
        act(tray, new Intent(Tray.CLOSE));
        assertFalse(shown("dragtext"));
        assertEquals(0, Tray.setting("multi_window_expanded"));
    }

    @Test
    public void gridTrayClosesOpensAndToggles() {
        Settings.System.putIntForUser(Tray.app().getContentResolver(), "do_not_show_help_popup_traybar", 1, UserHandle.USER_CURRENT);
        Tray.installApps();
        ServiceController<MultiWindowTrayService> tray = Tray.start(Tray.OPEN);
        Tray.frames(60);
        // Unlike the legacy tray, the grid tray opens expanded on its first start.
        assertTrue(shown("bezel_drawer"));
        assertEquals(1, Tray.setting("multi_window_expanded"));
        act(tray, new Intent(Tray.CLOSE));
        assertFalse(shown("bezel_drawer"));
        assertEquals(0, Tray.setting("multi_window_expanded"));
        act(tray, new Intent(Tray.OPEN)); // the bezel strip is still shown: ignored
        assertFalse(shown("bezel_drawer"));
        // An unknown action with no force extra toggles the tray, so this reopens the drawer that
        // the close shut.
        act(tray, new Intent("x"));
        assertTrue(shown("bezel_drawer"));
        assertEquals(1, Tray.setting("multi_window_expanded"));
        act(tray, new Intent("x").putExtra(FORCE, 0));
        assertEquals(0, Tray.setting("multi_window_flashbar_shown"));
        // After the force hide wrote 0, the null intent toggles the tray back and writes 1.
        restart(tray); // a sticky restart's null intent toggles
        assertEquals(1, Tray.setting("multi_window_flashbar_shown"));
    }

    @Test
    public void recentAppRequestOpensTheTrayExpanded() {
        Settings.System.putIntForUser(Tray.app().getContentResolver(), "do_not_show_help_popup_traybar", 1, UserHandle.USER_CURRENT);
        Tray.installApps();
        ServiceController<MultiWindowTrayService> tray = Tray.start(Tray.OPEN);
        act(tray, new Intent(Tray.CLOSE));
        // The recent-app action expands the tray right after a close, while a plain open in the
        // same state is ignored, as the grid test shows.
        act(tray, new Intent("com.sec.android.multiwindow.add.recentapp"));
        assertTrue(shown("bezel_drawer"));
        assertEquals(1, Tray.setting("multi_window_expanded"));
    }

    @Test
    public void settingOffStopsTheServiceAndRemovesItsWindows() {
        Tray.installApps();
        ServiceController<MultiWindowTrayService> tray = Tray.start(Tray.OPEN);
        Settings.System.putIntForUser(Tray.app().getContentResolver(), "multi_window_enabled", 0, UserHandle.USER_CURRENT);
        // With multi_window_enabled at 0, any later start makes the service stop itself. Its
        // windows are gone only after destroy runs.
        act(tray, new Intent(Tray.OPEN));
        assertTrue(shadowOf(tray.get()).isStoppedBySelf());
        tray.destroy();
        assertNull(Tray.window(TRAY));
        assertNull(Tray.window("FlashBarService/GuideLine"));
        assertNull(Tray.window("FlashBarService/CenterBar"));
    }

    @Test
    public void centerBarDisplayOnlyRefreshesTheForeground() {
        Tray.installApps();
        ServiceController<MultiWindowTrayService> tray = Robolectric.buildService(MultiWindowTrayService.class).create();
        // The service was only created and never started, so this null intent is its first start.
        restart(tray); // a sticky restart's null intent builds nothing
        new CenterBarDisplayReceiver().onReceive(Tray.app(), new Intent("com.sec.android.action.NOTIFY_SPLIT_WINDOWS"));
        // The receiver's broadcast ends in a service start, which is taken from the shadow and
        // delivered here. A center-bar request before any open makes no CenterBar window and
        // leaves the process out of the foreground.
        act(tray, shadowOf(Tray.app()).getNextStartedService());
        assertNull(Tray.window("FlashBarService/CenterBar"));
        assertFalse(SallyService.isProcessForeground(Process.myPid()));
        act(tray, new Intent(Tray.OPEN));
        // The window count after a normal open is the baseline that the center-bar request must
        // not change.
        int windows = Tray.windows().size();
        assertTrue(SallyService.isProcessForeground(Process.myPid()));
        Tray.window(TRAY).setVisibility(View.GONE);
        // Once the tray window is GONE, a center-bar request only drops the process from the
        // foreground and adds no window.
        act(tray, new Intent("com.sec.android.multiwindow.ui.center_bar_display"));
        assertFalse(SallyService.isProcessForeground(Process.myPid()));
        assertEquals(windows, Tray.windows().size());
    }

    private static List<String> labels() {
        List<String> labels = new ArrayList<>();
        // Labels are read in the order Tray.findAll returns the views, which is what the order
        // asserts compare.
        for (View v : Tray.findAll("id_iconlabel")) {
            labels.add(String.valueOf(((TextView) v).getText()));
        }
        return labels;
    }

    /**
     * True if any view with this id name is shown; false when none exists.
     */
    private static boolean shown(String idName) {
        for (View v : Tray.findAll(idName)) {
            if (v.isShown()) {
                return true;
            }
        }
        return false;
    }

    private static void act(ServiceController<MultiWindowTrayService> tray, Intent intent) {
        Tray.command(tray, intent);
        Tray.frames(60);
    }

    /** The host's sticky restart: onStartCommand with no intent. */
    private static void restart(ServiceController<MultiWindowTrayService> tray) {
        tray.get().onStartCommand(null, 0, 3);
        Tray.frames(60);
    }
}
