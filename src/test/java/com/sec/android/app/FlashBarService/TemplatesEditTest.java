/*
 * Runs every test twice, with legacy false for the phone-sized grid tray and true for the
 * tablet-sized legacy tray. Each test starts the real service through open(), drives it with
 * clicks, touches, drags and dialog buttons, and reads back shown labels and the flash_bar_list
 * preferences. restart() removes all windows and starts a new service, so lists that survive it
 * must come from saved preferences. Split screens are made by split(), which gives running tasks
 * in zones 3 and 12 that the template button reads. The two forms use different view ids, and
 * row(), icon() and labels() choose between them.
 */
package com.sec.android.app.FlashBarService;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J15-J21: templates and the edit list, in the grid form and (legacy=true) the legacy form. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class TemplatesEditTest {
    /**
     * The two default apps; split() puts them in running tasks to build templates from.
     */
    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");
    private static final ComponentName MAPS = new ComponentName("com.example.maps", "com.example.maps.Main");
    /**
     * Ids of the edit window's item views and grid, shared by both forms.
     */
    private static final String EDIT_ICON = "multi_window_applist_item_image";
    private static final String EDIT_TEXT = "multi_window_applist_item_text";
    private static final String EDIT_GRID = "multi_window_applist_grid";
    private final boolean legacy;

    @ParameterizedRobolectricTestRunner.Parameters(name = "legacy={0}")
    public static List<Object[]> forms() {
        // One run with legacy false and one with legacy true.
        return asList(new Object[][] {{false}, {true}});
    }

    public TemplatesEditTest(boolean legacy) {
        this.legacy = legacy;
    }

    @Before
    public void setUp() {
        // sw600dp picks the legacy layouts; the phone-sized qualifiers pick the grid ones.
        RuntimeEnvironment.setQualifiers(legacy ? "sw600dp-w600dp-h960dp-mdpi" : "w400dp-h800dp-mdpi");
        Settings.System.putIntForUser(Tray.app().getContentResolver(), "do_not_show_help_popup_traybar", 1, UserHandle.USER_CURRENT);
        Tray.installApps();
        // Clock lacks Tray.DEFAULT, so it starts out of the tray and appears only in the edit
        // window's hidden list.
        Tray.installApp("com.example.clock", "Clock", Tray.ENABLE);
    }

    @Test
    public void j15TemplateFromTwoSplitApps() {
        open();
        // With a single split app the template button only explains that two are needed.
        split(NOTES);
        click("flashbar_template");
        assertEquals("Open two apps in split view to create a template.", shadowOf(dialog()).getMessage());
        split(NOTES, MAPS);
        click("flashbar_template");
        assertEquals("Create template", shadowOf(dialog()).getTitle());
        // The suggested name joins both apps' labels in zone order.
        assertEquals("Notes/Maps", title().getText().toString());
        Tray.frames(60);
        // No tray label is shown while the create dialog is up.
        assertEquals(asList(), labels());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs a single posted task, so the guideline is caught while its capture is still on
        // screen.
        shadowOf(Looper.getMainLooper()).runOneTask();
        View guideline = Tray.window("FlashBarService/GuideLine");
        assertEquals(View.VISIBLE, guideline.getVisibility());
        // The guideline window spans the full display width, and its first capture sits at the top
        // (margin 0).
        assertEquals(Tray.app().getResources().getDisplayMetrics().widthPixels, guideline.getLayoutParams().width);
        View capture = Tray.find(guideline, legacy ? "viewAnimationCapture1" : "light_template_1_capture");
        assertEquals(View.VISIBLE, capture.getVisibility());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) capture.getLayoutParams()).topMargin);
        Tray.frames(60);
        assertEquals(View.GONE, guideline.getVisibility());
        // Once the guideline is gone, the new template sits first, ahead of the apps.
        assertEquals(asList("Notes/Maps", "Maps", "Notes"), labels());
        click("flashbar_template");
        // An empty name is refused with the duplicate toast and the field is reset to Template;
        // the dialog stays open.
        title().setText("");
        ok();
        assertEquals("A template with this name already exists.", ShadowToast.getTextOfLatestToast());
        assertEquals("Template", title().getText().toString());
        // 105 characters are cut to 100, with a toast; that 100-character name is saved by the
        // first ok() of the loop.
        title().setText(new String(new char[105]).replace('\0', 'x'));
        assertEquals("Maximum number of characters (100) exceeded.", ShadowToast.getTextOfLatestToast());
        // Trace: the pass for i=3 saves the long name as template 2 and types T3. Each later pass
        // saves the previous name, so i=10 saves T9 as template 9 and leaves T10 typed in the
        // field.
        for (int i = 3; i <= 10; i++) {
            ok();
            click("flashbar_template");
            title().setText("T" + i);
        }
        // Saves T10, the tenth template.
        ok();
        AlertDialog last = dialog();
        click("flashbar_template");
        // An eleventh attempt only shows the limit toast; no new dialog opens.
        assertEquals("You can save up to 10 templates.", ShadowToast.getTextOfLatestToast());
        assertEquals(last, dialog());
        restart();
        // Newest first: T10 down to T3 fill positions 0-7, the long name is at 8 and Notes/Maps at
        // 9.
        assertEquals(asList("T10", "T9"), labels().subList(0, 2));
        assertEquals(100, labels().get(8).length());
        MultiUserPreferences prefs = prefs();
        // 12 counts the 10 templates plus the two apps.
        assertEquals(12, prefs.getInt("KEY_NUM_APP", 0));
        assertEquals(10, prefs.getInt("KEY_NUM_TEMPLATE", 0));
        // Each template record joins name, 1-based position and a flag with #/#; only the first
        // template, Notes/Maps, has true.
        assertEquals("T10#/#1#/#false", prefs.getString("Pairedwindow_no0", null));
        assertEquals("Notes/Maps#/#10#/#true", prefs.getString("Pairedwindow_no9", null));
        // The template's own key holds component#/#zone for each app it opens.
        assertEquals(new HashSet<>(asList("com.example.notes.Main#/#3", "com.example.maps.Main#/#12")),
                prefs.getStringSet("Notes/Maps", null));
    }

    @Test
    public void j16DeleteTemplateInEditMode() {
        open();
        addTemplate();
        click("flashbar_edit");
        // Tapping a plain app in edit mode asks nothing; only templates offer deletion.
        icon("Maps").performClick();
        assertNull(dialog());
        icon("Notes/Maps").performClick();
        // Idling lets the delete dialog show before it is cancelled.
        ShadowLooper.idleMainLooper();
        // a tap beside the dialog cancels it, and the next tap asks again
        dialog().cancel();
        ShadowLooper.idleMainLooper();
        icon("Notes/Maps").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog().isShowing());
        assertEquals("Delete template", shadowOf(dialog()).getTitle());
        assertEquals("Delete the template Notes/Maps?", shadowOf(dialog()).getMessage());
        ok();
        // Confirming removes the template from the tray and its count, and restart() shows the
        // removal was saved.
        assertEquals(asList("Maps", "Notes"), labels());
        assertEquals(0, prefs().getInt("KEY_NUM_TEMPLATE", -1));
        restart();
        assertEquals(asList("Maps", "Notes"), labels());
    }

    @Test
    public void j17EditWindowShowsHiddenAppsUntilDone() {
        open();
        click("flashbar_edit");
        // The edit window spans the full display width and sits below the top edge (y > 0).
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) Tray.window("AppListEdit").getLayoutParams();
        assertEquals(Tray.app().getResources().getDisplayMetrics().widthPixels, lp.width);
        assertTrue(lp.y > 0);
        assertEquals(asList("Clock"), texts(EDIT_TEXT));
        assertEquals(asList("Done"), texts("flashbar_edit_text"));
        // While editing, the template button is disabled and the move handle invisible; the ids
        // differ per form.
        assertFalse(Tray.findAll(legacy ? "flashbar_template_textview" : "tempalte_btn").get(0).isEnabled());
        assertEquals(View.INVISIBLE, Tray.findAll(legacy ? "center_handler" : "move_btn").get(0).getVisibility());
        split(NOTES, MAPS);
        click("flashbar_template");
        // Even with two split apps the template button opens nothing during edit.
        assertNull(dialog());
        click("flashbar_edit");
        Tray.frames(60);
        // A second click on the edit button ends edit mode: the window goes and the button reads
        // Edit again.
        assertNull(Tray.window("AppListEdit"));
        assertEquals(asList("Edit"), texts("flashbar_edit_text"));
    }

    @Test
    public void j18DragReordersTheTrayInEditMode() {
        // Seven extra default apps make the tray list long enough to need scrolling during the
        // drag.
        for (int i = 1; i <= 7; i++) {
            Tray.installApp("com.example.a" + i, "A" + i, Tray.ENABLE, Tray.DEFAULT);
        }
        open();
        List<String> before = labels();
        // Outside edit mode this long press and drag must leave the order unchanged.
        press(icon("A1"), true);
        drag(DragEvent.ACTION_DRAG_STARTED, null);
        drag(DragEvent.ACTION_DRAG_LOCATION, row("A3"));
        drag(DragEvent.ACTION_DRAG_ENDED, null);
        assertEquals(before, labels());
        click("flashbar_edit");
        press(icon("A1"), true);
        drag(DragEvent.ACTION_DRAG_STARTED, null);
        drag(DragEvent.ACTION_DRAG_LOCATION, row("A3"));
        // Hovering A1 over A3 in edit mode moves A1 into A3's place while the drag is still
        // running.
        assertEquals(asList("A2", "A3", "A1", "A4"), labels().subList(0, 4));
        View list = Tray.findAll(legacy ? "vertical_Layout" : "app_list_vertical").get(0);
        View edge = null;
        int[] at = new int[2];
        // Finds the lowest row whose middle lies above the list's bottom, i.e. the last row still
        // on screen.
        for (String label : labels()) {
            row(label).getLocationInWindow(at);
            if (at[1] + row(label).getHeight() / 2 < list.getBottom()) {
                edge = row(label);
            }
        }
        // Index of that edge row's label, where A1 should land after the hover.
        int to = labels().indexOf(((TextView) Tray.find(edge, legacy ? "dragtext" : "id_iconlabel")).getText().toString());
        drag(DragEvent.ACTION_DRAG_LOCATION, edge);
        int scrolled = list.getScrollY();
        // Hovering at the edge scrolls the list on a timer, so 100 ms of looper time must raise
        // the scroll offset.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(list.getScrollY() > scrolled);
        assertEquals(to, labels().indexOf("A1"));
        drag(DragEvent.ACTION_DROP, edge);
        drag(DragEvent.ACTION_DRAG_ENDED, null);
        List<String> order = labels();
        click("flashbar_edit");
        Tray.frames(60);
        // Positions are saved 1-based, so index to is stored as to + 1 once Done is pressed.
        assertEquals(to + 1, prefs().getInt("com.example.a1.Main", 0));
        restart();
        assertEquals(order, labels());
    }

    @Test
    public void j19DropOnTheEditWindowHidesTheApp() {
        open();
        click("flashbar_edit");
        // Dropping an edit-window item back onto the edit grid changes nothing: Clock stays
        // hidden.
        press(Tray.findAll(EDIT_ICON).get(0), true);
        drag(DragEvent.ACTION_DRAG_STARTED, null);
        drag(DragEvent.ACTION_DROP, Tray.findAll(EDIT_GRID).get(0));
        drag(DragEvent.ACTION_DRAG_ENDED, null);
        assertEquals(asList("Clock"), texts(EDIT_TEXT));
        press(icon("Maps"), true);
        drag(DragEvent.ACTION_DRAG_STARTED, null);
        drag(DragEvent.ACTION_DRAG_LOCATION, Tray.findAll(EDIT_GRID).get(0));
        drag(DragEvent.ACTION_DROP, Tray.findAll(EDIT_GRID).get(0));
        drag(DragEvent.ACTION_DRAG_ENDED, null);
        assertEquals(asList("Notes"), labels());
        assertEquals(asList("Clock", "Maps"), texts(EDIT_TEXT));
        // Until Done is pressed, Maps' saved entry still holds 1; Done writes 0 for it, and
        // restart() keeps it out of the tray.
        assertEquals(1, prefs().getInt("com.example.maps.Main", 0));
        click("flashbar_edit");
        Tray.frames(60);
        assertEquals(0, prefs().getInt("com.example.maps.Main", 0));
        restart();
        assertEquals(asList("Notes"), labels());
    }

    @Test
    public void j19HiddenAppStaysHiddenBesideItsTemplate() {
        open();
        // The template is made from Maps and Notes in that order, hence its name Maps/Notes.
        split(MAPS, NOTES);
        click("flashbar_template");
        ok();
        Tray.frames(60);
        click("flashbar_edit");
        press(icon("Maps"), true);
        drag(DragEvent.ACTION_DRAG_STARTED, null);
        drag(DragEvent.ACTION_DRAG_LOCATION, Tray.findAll(EDIT_GRID).get(0));
        drag(DragEvent.ACTION_DROP, Tray.findAll(EDIT_GRID).get(0));
        drag(DragEvent.ACTION_DRAG_ENDED, null);
        click("flashbar_edit");
        Tray.frames(60);
        restart();
        // The hidden Maps stays out of the tray while its template stays in.
        assertEquals(asList("Maps/Notes", "Notes"), labels());
    }

    @Test
    public void j20DropOnTheTrayRestoresTheApp() {
        open();
        click("flashbar_edit");
        // Pass 1 leaves the tray with DRAG_EXITED, so Clock must not stay; pass 2 drops it so it
        // does.
        for (boolean drop : new boolean[] {false, true}) {
            press(Tray.findAll(EDIT_ICON).get(0), true);
            drag(DragEvent.ACTION_DRAG_STARTED, null);
            drag(DragEvent.ACTION_DRAG_LOCATION, row("Notes"));
            // While Clock hovers over Notes it is already shown in front of Notes.
            assertEquals(asList("Maps", "Clock", "Notes"), labels());
            drag(drop ? DragEvent.ACTION_DROP : DragEvent.ACTION_DRAG_EXITED, row("Clock"));
            drag(DragEvent.ACTION_DRAG_ENDED, null);
            assertEquals(drop ? asList("Maps", "Clock", "Notes") : asList("Maps", "Notes"), labels());
        }
        assertEquals(asList(), texts(EDIT_TEXT));
        // With its only item moved back, the edit grid is empty and shows its empty-state text.
        assertTrue(Tray.findAll("multi_window_dashboard_empty_text").get(0).isShown());
        click("flashbar_edit");
        Tray.frames(60);
        restart();
        assertEquals(asList("Maps", "Clock", "Notes"), labels());
    }

    @Test
    public void j21ResetRebuildsTheDefaults() {
        open();
        // Store and Help are installed without flags, so the reset below must not add them to
        // either list.
        Tray.installApp("com.android.vending", "Store");
        Tray.installApp("com.samsung.helphub", "Help");
        addTemplate();
        click("flashbar_edit");
        click("reset");
        AlertDialog confirm = dialog();
        assertEquals("Reset tray", shadowOf(confirm).getTitle());
        // A second reset click while the confirm dialog is up must not open another one.
        click("reset");
        assertEquals(confirm, dialog());
        confirm.cancel();
        ShadowLooper.idleMainLooper();
        click("reset");
        // After a cancel, reset asks again with a new dialog.
        assertTrue(dialog() != confirm && dialog().isShowing());
        ok();
        // Reset brings back the default tray, Clock in the hidden list, and no templates or
        // template records.
        assertEquals(asList("Maps", "Notes"), labels());
        assertEquals(asList("Clock"), texts(EDIT_TEXT));
        assertEquals(0, prefs().getInt("KEY_NUM_TEMPLATE", -1));
        assertNull(prefs().getString("Pairedwindow_no0", null));
        restart();
        assertEquals(asList("Maps", "Notes"), labels());
    }

    /** Starts the service with the tray forced on, expands it (legacy) and opens its pocket. */
    private void open() {
        // Force-show 1 in the start intent keeps the tray shown whatever earlier tests left.
        Robolectric.buildService(MultiWindowTrayService.class, new Intent(Tray.OPEN)
                .putExtra("com.sec.android.multiwindow.ui.forceshow", 1)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        if (legacy) {
            // The legacy bar must be expanded with a tap on its handle before its open button can
            // be reached.
            press(Tray.findAll("center_handler").get(0), false);
        }
        Tray.frames(60);
        click("flashbar_open");
        Tray.frames(60);
    }

    /** A new start of the service, as after its process died: the old windows are gone. */
    private void restart() {
        WindowManager wm = Tray.app().getSystemService(WindowManager.class);
        // Views are removed straight from WindowManager, leaving the old service's state behind,
        // so the new service must rebuild from saved preferences.
        for (View w : Tray.windows()) {
            wm.removeViewImmediate(w);
        }
        open();
    }

    private void addTemplate() {
        split(NOTES, MAPS);
        click("flashbar_template");
        ok();
        Tray.frames(60);
        assertEquals("Notes/Maps", labels().get(0));
        ShadowAlertDialog.reset();
    }

    /** The row of the tray item showing this label. */
    private View row(String label) {
        // Id of the list container for this form; the row is the label's ancestor that sits
        // directly in it.
        int list = Tray.app().getResources().getIdentifier(legacy ? "verticalView" : "applist_grid", "id", Tray.app().getPackageName());
        for (View v : Tray.findAll(legacy ? "dragtext" : "id_iconlabel")) {
            if (v.isShown() && label.contentEquals(((TextView) v).getText())) {
                while (((View) v.getParent()).getId() != list) {
                    v = (View) v.getParent();
                }
                return v;
            }
        }
        // Null when no shown label matches.
        return null;
    }

    /** The view of that tray item a tap goes to. */
    private View icon(String label) {
        // Legacy rows take the tap themselves; grid rows pass it to their id_icon child.
        return legacy ? row(label) : Tray.find(row(label), "id_icon");
    }

    private static MultiUserPreferences prefs() {
        return new MultiUserPreferences("flash_bar_list", Tray.app());
    }

    /** Running tasks of these apps, split in zones 3 and 12. */
    private static void split(ComponentName... apps) {
        // Zones are cut to the number of apps: one app gets {3}, two get {3, 12}.
        List<ActivityManager.RunningTaskInfo> tasks = Tray.split(Arrays.copyOf(new int[] {3, 12}, apps.length));
        for (int i = 0; i < apps.length; i++) {
            // Base and top activity are both set, so the tray sees each app whichever field it
            // reads.
            tasks.get(i).baseActivity = tasks.get(i).topActivity = apps[i];
        }
    }

    private static EditText title() {
        return Tray.find(dialog().getWindow().getDecorView(), "template_edit");
    }

    private static AlertDialog dialog() {
        // Latest dialog made in this run, or null when none has been made.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void click(String id) {
        // First view with that id in any tray window; the click's posted work runs before
        // returning.
        Tray.findAll(id).get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Labels of the tray items shown. */
    private List<String> labels() {
        return texts(legacy ? "dragtext" : "id_iconlabel");
    }

    /**
     * Only shown views count, so hidden rows and the other form's views are skipped.
     */
    private static List<String> texts(String id) {
        List<String> texts = new ArrayList<>();
        for (View v : Tray.findAll(id)) {
            if (v.isShown()) {
                texts.add(String.valueOf(((TextView) v).getText()));
            }
        }
        return texts;
    }

    /** A tap, or a press held past the tray's long-press time (the tray then starts a drag of the view). */
    private static void press(View v, boolean hold) {
        long t = SystemClock.uptimeMillis();
        // ACTION_DOWN at (1, 1); when hold is true no ACTION_UP follows, so the press stays down.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        if (!hold) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        // 300 ms of looper time lets delayed work run, including the tray's long press when the
        // press is held.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** What the host does during a drag: start and end go to every window, the rest to the window under the point. */
    private static void drag(int action, View over) {
        // Window coordinates of over's center; a null over sends the event at (0, 0).
        int[] at = new int[2];
        if (over != null) {
            over.getLocationInWindow(at);
        }
        // A null over sends the event to every tray window; otherwise only over's root window gets
        // it.
        for (View w : over == null ? Tray.windows() : asList(over.getRootView())) {
            w.getViewRootImpl().dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
                    .setX(at[0] + (over == null ? 0 : over.getWidth() / 2f))
                    .setY(at[1] + (over == null ? 0 : over.getHeight() / 2f)).build());
        }
        ShadowLooper.idleMainLooper();
    }
}
