/*
 * Checks that each way of launching from the tray starts the expected MAIN/LAUNCHER intents with
 * the expected flags and multi-window style: tap, long-press drag onto the guideline window, a
 * saved template, and a running app's history bar. Two shadows extend the host: HostStarts records
 * starts of several activities at once like single starts, and HostTasks reorders the fake task
 * list on moveTaskToFront, so a test can see which task came to the front. setUp installs Notes
 * and Maps, tasks() seeds the running tasks, and open() starts the service and opens the tray in
 * the chosen form. started() drains the recorded starts, so each assert sees only what the step
 * before it launched.
 */
package com.sec.android.app.FlashBarService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.multiwindow.MultiWindowFacade;
import com.samsung.android.multiwindow.MultiWindowStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J11-J14: launching apps from the tray: tap, drag to a zone, templates, running instances. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TrayLaunchTest.HostStarts.class, TrayLaunchTest.HostTasks.class})
public class TrayLaunchTest {
    // An app with this meta-data flag may open as a pop-up; Maps has it and Notes does not, which
    // drives the pop-up and toast cases.
    static final String PEN = "com.samsung.android.sdk.multiwindow.penwindow.enable";
    static final ComponentName HOME = new ComponentName("com.example.home", "com.example.home.Home");
    // The flags every launch from the tray must carry; the extra instance adds
    // FLAG_ACTIVITY_MULTIPLE_TASK to them.
    static final int FLAGS = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
    ComponentName notes;
    ComponentName maps;
    ServiceController<MultiWindowTrayService> controller;
    // Written by open() and read by reopen() to pick the gesture that opens this form.
    boolean legacy;

    /** The host records activities started together as it records single starts. */
    @Implements(Instrumentation.class)
    public static class HostStarts extends ShadowInstrumentation {
        @Implementation
        protected int execStartActivitiesAsUser(Context who, IBinder thread, IBinder token, Activity target,
                Intent[] intents, Bundle options, int userId) {
            // Passing the batch to the single-start recorder lets template launches show up one by
            // one through getNextStartedActivity.
            execStartActivities(who, thread, token, target, intents, options);
            return 0;
        }
    }

    /** The host brings a task to the front of its running tasks. */
    @Implements(ActivityManager.class)
    public static class HostTasks extends ShadowActivityManager {
        @Implementation
        protected void moveTaskToFront(int taskId, int flags, Bundle options) {
            // Up to 100 tasks are copied, so the reordered list can be handed back through
            // setTasks.
            List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>(getRunningTasks(100));
            for (ActivityManager.RunningTaskInfo t : tasks) {
                // An id that is not in the list leaves the order unchanged.
                if (t.id == taskId) {
                    tasks.remove(t);
                    tasks.add(0, t);
                    // The break is needed because the list was just changed inside its own
                    // for-each loop; iterating on would fail.
                    break;
                }
            }
            setTasks(tasks);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Help popup off, so no popup window sits over the tray or catches the drag events.
        Settings.System.putIntForUser(Tray.app().getContentResolver(), "do_not_show_help_popup_traybar", 1, UserHandle.USER_CURRENT);
        // Notes gets ENABLE twice, which sets the same key twice; Maps adds the pen-window flag.
        notes = app("com.example.notes", "Notes", Tray.ENABLE);
        maps = app("com.example.maps", "Maps", PEN);
    }

    /** A multi-window app whose activity takes its package as task affinity, as the package parser gives it. */
    private static ComponentName app(String pkg, String label, String flag) {
        return Tray.installApp(pkg, label, Tray.ENABLE, Tray.DEFAULT, flag);
    }

    /** The host's running tasks, front first, ids 10, 11, ...: each {component, style type, zone}. */
    private static void tasks(Object[]... specs) {
        List<ActivityManager.RunningTaskInfo> list = new ArrayList<>();
        for (Object[] s : specs) {
            ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
            // Ids count up from 10 in the order given: the first spec is task 10, the second 11,
            // the third 12.
            t.id = t.taskId = list.size() + 10;
            t.baseActivity = t.topActivity = (ComponentName) s[0];
            t.supportsMultiWindow = true;
            MultiWindowStyle style = new MultiWindowStyle((Integer) s[1]);
            style.setZone((Integer) s[2]);
            MultiWindowStyle.setMultiWindowStyle(t, style);
            list.add(t);
        }
        shadowOf(am()).setTasks(list);
    }

    private static ActivityManager am() {
        return (ActivityManager) Tray.app().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** Starts the tray and opens it. */
    private void open(boolean legacy) {
        controller = Tray.start(Tray.OPEN);
        // Must be set before reopen(), which branches on it.
        this.legacy = legacy;
        reopen();
    }

    /** Opens the tray again: a tap on the legacy handle; the grid drawer is forced open by the start extra. */
    private void reopen() {
        if (legacy) {
            touch(Tray.findAll("center_handler").get(0));
        } else {
            // The grid drawer is opened by a further start command whose forceshow extra is 1, not
            // by a gesture.
            Tray.command(controller, new Intent("x").putExtra("com.sec.android.multiwindow.ui.forceshow", 1));
        }
        Tray.frames(60);
    }

    /** A finger pressing and lifting. */
    private static void touch(View v) {
        // Fixed times 0 and 50 ms at (5, 5): a short press near the top-left corner of the view.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The shown tray item of the app with this label (the grid's icon, the legacy bar's row), else null. */
    private static View item(String label) {
        List<View> labels = Tray.findAll("id_iconlabel");
        labels.addAll(Tray.findAll("dragtext"));
        for (View l : labels) {
            // Only shown labels count, so a label in a hidden part of the tray is skipped.
            if (l.isShown() && label.contentEquals(((TextView) l).getText())) {
                View icon = Tray.find((View) l.getParent(), "id_icon");
                // A grid label's parent holds the id_icon view; a legacy label has none, and its
                // row lies three parents up.
                return icon != null ? icon : (View) l.getParent().getParent().getParent();
            }
        }
        return null;
    }

    /** Every activity started since the last call, in start order. */
    private static List<Intent> started() {
        List<Intent> all = new ArrayList<>();
        for (Intent i; (i = shadowOf(Tray.app()).getNextStartedActivity()) != null; ) {
            // Inserting each drained intent at index 0 reverses the order in which
            // getNextStartedActivity yields them.
            all.add(0, i);
        }
        return all;
    }

    /** The MAIN/LAUNCHER intent of the component, with these flags and style type and zone. */
    private static MultiWindowStyle assertStarted(Intent i, ComponentName cn, int flags, int type, int zone) {
        // Extras are stripped from a copy, so this compares only action, category, component and
        // flags; the style is then read from the original intent.
        assertEquals(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn).setFlags(flags).toUri(0),
                new Intent(i).replaceExtras((Bundle) null).toUri(0));
        MultiWindowStyle style = MultiWindowStyle.getMultiWindowStyle(i);
        assertEquals(type, style.getType());
        assertEquals(zone, style.getZone());
        return style;
    }

    /** What the host does for a long-press drag: DRAG_STARTED to every window, then the finger over the guideline. */
    private static void drag(View pressed, int x, int y) {
        pressed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A 250 ms hold before DRAG_STARTED lets the pressed item begin its drag before the host
        // announces it.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        toAll(DragEvent.ACTION_DRAG_STARTED, 10, 10);
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        // Only the guideline window gets the location, which decides the zone it highlights.
        guideline().dispatchDragEvent(event(DragEvent.ACTION_DRAG_LOCATION, x, y));
    }

    private static void drop(int x, int y) {
        // The drop goes to the guideline alone, while DRAG_ENDED goes to every window so each ends
        // its drag state.
        guideline().dispatchDragEvent(event(DragEvent.ACTION_DROP, x, y));
        toAll(DragEvent.ACTION_DRAG_ENDED, x, y);
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    private static void toAll(int action, int x, int y) {
        for (View w : Tray.windows()) {
            w.dispatchDragEvent(event(action, x, y));
        }
    }

    private static DragEvent event(int action, float x, float y) {
        // Each event carries a clip description labelled "appIcon" with the URI-list MIME type.
        ClipDescription d = new ClipDescription("appIcon", new String[] {ClipDescription.MIMETYPE_TEXT_URILIST});
        return DragEvent.obtain(action, x, y, 0, 0, 0, null, d, null, null, null, false);
    }

    private static View guideline() {
        return Tray.window("FlashBarService/GuideLine");
    }

    @Test
    public void tapStartsAppAsScaledPopUp() {
        // Home is task 10 at the front; Maps already runs as task 11.
        tasks(new Object[] {HOME, 0, 0}, new Object[] {maps, 2, 0});
        open(false);
        // Since Maps already runs, the tap brings task 11 to the front through HostTasks.
        item("Maps").performClick();
        assertEquals(11, am().getRunningTasks(1).get(0).id);
        // With Maps no longer running, the next tap has to start it.
        tasks(new Object[] {HOME, 0, 0});
        item("Maps").performClick();
        MultiWindowStyle style = assertStarted(started().get(0), maps, FLAGS, MultiWindowStyle.TYPE_CASCADE, 0);
        assertTrue(style.isEnabled(MultiWindowStyle.OPTION_SCALE));
        item("Notes").performClick();
        // Notes lacks the pen-window flag, so a tap can't open it as a pop-up and a toast says so.
        assertEquals("Notes cannot be opened in a pop-up window.", ShadowToast.getTextOfLatestToast());
        // In edit mode tapping an item launches nothing.
        Tray.findAll("edit_btn").get(0).performClick();
        Tray.frames(60);
        item("Maps").performClick();
        assertEquals(0, started().size());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void legacyTapStartsAppSplitIntoFrontZone() {
        // Notes runs split in zone 3, so a tapped app is started into that same zone.
        tasks(new Object[] {notes, 1, 3});
        open(true);
        View tray = Tray.window("MultiWindowTrayService/AppListWindow");
        int width = tray.getWidth();
        item("Maps").performClick();
        assertStarted(started().get(0), maps, FLAGS, MultiWindowStyle.TYPE_SPLIT, 3);
        Tray.frames(60);
        // After launching, the legacy tray collapses to a narrower window and clears the expanded
        // setting.
        assertTrue(tray.getWidth() < width);
        assertEquals(0, Tray.setting("multi_window_expanded"));
    }

    @Test
    public void dragDropsAppIntoZoneUnderFinger() throws Exception {
        // With the quad-view feature present the grid guideline offers quarter zones.
        shadowOf(Tray.app().getPackageManager()).setSystemFeature("com.sec.feature.multiwindow.quadview", true);
        // a pen-only app: listed among pen-window launchers only
        ComponentName sketch = Tray.installApp("com.example.sketch", "Sketch", PEN, Tray.DEFAULT);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(sketch);
        // The resolved launcher entry for Sketch is also listed under the pen-window launcher
        // category.
        shadowOf(Tray.app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory("com.samsung.android.intent.category.PENWINDOW_LAUNCHER"), Tray.app().getPackageManager().resolveActivity(launcher, 0));
        tasks(new Object[] {notes, 1, 3});
        open(false);
        // the bottom-right quarter of the 320x470 screen is under the finger
        drag(item("Maps"), 300, 400);
        assertEquals(View.VISIBLE, guideline().getVisibility());
        // 446 is the 470 px screen height less the 24 px indicator named below.
        assertEquals(446, guideline().getLayoutParams().height);
        View zone = Tray.find(guideline(), "guideline_zone_position");
        assertEquals(View.VISIBLE, zone.getVisibility());
        assertEquals(new Rect(160, 235, 320, 470), new Rect(zone.getLeft(), zone.getTop(), zone.getRight(), zone.getBottom()));
        drop(300, 400);
        assertStarted(started().get(0), maps, FLAGS, MultiWindowStyle.TYPE_SPLIT, 8);
        // After the drop the guideline hides and its window height goes back to 0.
        assertEquals(View.GONE, guideline().getVisibility());
        assertEquals(0, guideline().getLayoutParams().height);
        // a pen-only app: a pop-up of 65 % of the screen (208x306) centred on the finger, below the 24 px indicator
        drag(item("Sketch"), 160, 200);
        drop(160, 200);
        MultiWindowStyle style = assertStarted(started().get(0), sketch, FLAGS, MultiWindowStyle.TYPE_CASCADE, 0);
        // x: 160 ± 104 gives 56..264; y: the finger's 200 plus the 24 px indicator gives 224, ±
        // 153 gives 71..377.
        assertEquals(new Rect(56, 71, 264, 377), ReflectionHelpers.callInstanceMethod(style, "getBounds"));
        // Notes, already running, starts nothing when dropped, and the guideline still hides.
        drag(item("Notes"), 300, 400);
        drop(300, 400);
        assertEquals(0, started().size());
        assertEquals(View.GONE, guideline().getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void legacyDragDropsAppIntoHalf() {
        tasks(new Object[] {notes, 1, 3});
        open(true);
        drag(item("Maps"), 300, 400);
        // The legacy guideline marks its target with a viewPositionGuideline view instead of a
        // quarter zone view.
        View zone = Tray.find(guideline(), "viewPositionGuideline");
        assertEquals(View.VISIBLE, zone.getVisibility());
        drop(300, 400);
        assertStarted(started().get(0), maps, FLAGS, MultiWindowStyle.TYPE_SPLIT, 12);
        assertEquals(View.GONE, guideline().getVisibility());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void legacyBlockedDropHidesTheGuideline() {
        tasks(new Object[] {notes, 1, 3});
        open(true);
        // Notes already runs in zone 3; the guideline still shows during the drag.
        drag(item("Notes"), 300, 400);
        assertEquals(View.VISIBLE, guideline().getVisibility());
        drop(300, 400);
        assertEquals(0, started().size());
        assertEquals(View.GONE, guideline().getVisibility());
    }

    @Test
    public void templateStartsItsAppsTogetherInZoneOrder() {
        // The first app of the grid template is expected with TYPE_NORMAL, the legacy one with
        // TYPE_SPLIT.
        template(false, MultiWindowStyle.TYPE_NORMAL);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void legacyTemplateStartsItsAppsTogetherInZoneOrder() {
        template(true, MultiWindowStyle.TYPE_SPLIT);
    }

    /** Taps the template "Duo" (Notes in zone 12, Maps in zone 1), saved first on the list as the tray stores it. */
    private void template(boolean legacy, int firstType) {
        MultiUserPreferences prefs = new MultiUserPreferences("flash_bar_list", Tray.app());
        // The tray's list file is written, keys and values as the tray reads them, before the
        // service starts.
        prefs.putBoolean("KEY_FILE_SAVE", true);
        prefs.putInt("KEY_NUM_APP", 3);
        prefs.putInt(maps.getClassName(), 2);
        prefs.putInt(notes.getClassName(), 3);
        prefs.putInt("KEY_NUM_TEMPLATE", 1);
        prefs.putString("Pairedwindow_no0", "Duo#/#1#/#false");
        // The template's apps are stored as "class#/#zone" in a HashSet, whose order is not fixed;
        // the expected start order, Maps then Notes, must come from the tray, not from the set.
        prefs.putStringSet("Duo", new HashSet<>(Arrays.asList(notes.getClassName() + "#/#12", maps.getClassName() + "#/#1")));
        prefs.commit();
        tasks(new Object[] {notes, 0, 0});
        open(legacy);
        item("Duo").performClick();
        List<Intent> all = started();
        // Both apps come from one start of several activities, recorded through HostStarts.
        assertEquals(2, all.size());
        assertStarted(all.get(0), maps, FLAGS, firstType, 3);
        assertStarted(all.get(1), notes, FLAGS, MultiWindowStyle.TYPE_SPLIT, 12);
        Tray.frames(60);
        // Starting the template collapses the tray.
        assertEquals(0, Tray.setting("multi_window_expanded"));
    }

    @Test
    public void historyBarPicksClosesOrAddsInstances() throws Exception {
        history(false, "thumbnail_layout", "add_instance_linear_layout", "thumbnail_scrollview");
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void legacyHistoryBarPicksClosesOrAddsInstances() throws Exception {
        history(true, "history_bar_dialog_thumnail_layout", "history_bar_add_image_layout", "history_bar_dialog_scrollview");
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void legacyHistoryBarOpensFromATrayAtTheTop() {
        MultiUserPreferences side = new MultiUserPreferences("FlashBarPosition", Tray.app());
        // The saved side is written before the service starts, so the tray opens from that
        // position.
        side.putInt("FlashBarPosition", 101);
        side.commit();
        ComponentName chat = app("com.example.chat", "Chat", "com.samsung.android.sdk.multiwindow.multiinstance.enable");
        // Chat runs as task 10 and task 12, with Notes as task 11 between them.
        tasks(new Object[] {chat, 1, 3}, new Object[] {notes, 1, 12}, new Object[] {chat, 0, 0});
        open(true);
        item("Chat").performClick();
        // The history bar still opens for a tray placed here.
        assertTrue(Tray.findAll("history_bar_dialog_thumnail_layout").get(0).isShown());
    }

    /** Chat runs twice (tasks 10 and 12): its history bar lists both, the form's bar ids given. */
    private void history(boolean legacy, String tilesId, String addId, String scrollId) throws Exception {
        ComponentName chat = app("com.example.chat", "Chat", "com.samsung.android.sdk.multiwindow.multiinstance.enable");
        // Chat runs as task 10 and task 12, with Notes as task 11 between them.
        tasks(new Object[] {chat, 1, 3}, new Object[] {notes, 1, 12}, new Object[] {chat, 0, 0});
        open(legacy);
        item("Chat").performClick();
        ViewGroup tiles = (ViewGroup) Tray.findAll(tilesId).get(0);
        // One tile per running Chat task: 2.
        assertEquals(2, tiles.getChildCount());
        assertTrue(tiles.isShown() && Tray.findAll(addId).get(0).isShown());
        // A second tap on the same item closes the bar.
        item("Chat").performClick();
        assertFalse(tiles.isShown());
        item("Chat").performClick();
        View scroll = Tray.findAll(scrollId).get(0);
        touch(scroll);
        // The bar is still shown 2900 ms after the touch and gone 200 ms later, so it hides
        // between 2900 and 3100 ms without input.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertTrue(scroll.isShown());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertFalse(scroll.isShown());
        item("Chat").performClick();
        Tray.findAll(addId).get(0).performClick();
        Tray.frames(150);
        // The add button starts a further Chat instance as its own task, split into zone 12.
        assertStarted(started().get(0), chat, FLAGS | Intent.FLAG_ACTIVITY_MULTIPLE_TASK, MultiWindowStyle.TYPE_SPLIT, 12);
        // The launch closed the tray, so it is opened again before the next tap.
        reopen();
        item("Chat").performClick();
        ((ViewGroup) Tray.findAll(tilesId).get(0)).getChildAt(0).performClick();
        // The first tile stands for task 12; picking it brings that task to the front.
        assertEquals(12, am().getRunningTasks(1).get(0).id);
        Tray.frames(60);
        assertEquals(0, Tray.setting("multi_window_expanded"));
        // the X of the second tile (task 10) removes its task
        reopen();
        item("Chat").performClick();
        tiles = (ViewGroup) Tray.findAll(tilesId).get(0);
        ((ViewGroup) tiles.getChildAt(1)).getChildAt(1).performClick();
        assertFalse(tiles.isShown());
        MultiWindowFacade facade = (MultiWindowFacade) controller.get().getSystemService("multiwindow_facade");
        // The multi-window facade then reports two of the three seeded tasks.
        assertEquals(2, facade.getRunningTasks(100, 0).size());
    }
}
