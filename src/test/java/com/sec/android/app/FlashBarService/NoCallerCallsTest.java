/*
 * Exercises tray service entry points under Robolectric: the recents window, the switch window and
 * the SideSync launch. Each test fakes running tasks through the ActivityManager shadow, starts
 * the service through Tray, and drives its windows with touches, key events and broadcasts.
 * Thumbnail loading, zoom animations and the launch thread finish after the call returns. For that
 * reason settle, switchWindow and awaitLaunch pump the main looper with short sleeps until the
 * awaited window, activity or toast appears. The After method destroys the controller that start
 * sets, so every test must call start.
 */
package com.sec.android.app.FlashBarService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.multiwindow.MultiWindowFacade;
import com.samsung.android.multiwindow.MultiWindowStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J39-J41: the calls the tray service offers that nothing in the program makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NoCallerCallsTest {
    /**
     * Set only by start; destroy uses it after each test.
     */
    private ServiceController<MultiWindowTrayService> mController;

    @After
    public void destroy() {
        mController.destroy();
    }

    /** The host starts the tray while these tasks run, front first. */
    private MultiWindowTrayService start(ActivityManager.RunningTaskInfo... tasks) {
        // The tasks are in place before the start, so the service sees them in the given order,
        // front first.
        shadowOf((ActivityManager) Tray.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(tasks));
        mController = Tray.start(Tray.OPEN);
        return mController.get();
    }

    /** A running task of the app, split in that zone (0: full screen), with a thumbnail. */
    private static ActivityManager.RunningTaskInfo task(int id, String pkg, String label, int zone) {
        ComponentName app = Tray.installApp(pkg, label);
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        // Both id fields carry the same number, so lookups by either one find the task.
        t.id = t.taskId = id;
        t.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(app);
        t.baseActivity = t.topActivity = app;
        // A 40 by 60 bitmap gives recents cards and switch snapshots something to draw.
        t.thumbnail = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        // Zone 0 attaches no style, which leaves the task full screen.
        if (zone != 0) {
            MultiWindowStyle style = new MultiWindowStyle(MultiWindowStyle.TYPE_SPLIT);
            style.setZone(zone);
            MultiWindowStyle.setMultiWindowStyle(t, style);
        }
        return t;
    }

    private static int zone(ActivityManager.RunningTaskInfo t) {
        return MultiWindowStyle.getMultiWindowStyle(t).getZone();
    }

    /** A second of frames passes while background work ends; the host draws some of them. */
    private static void settle() throws InterruptedException {
        // 60 rounds of 16 ms make about one second. At rounds 0, 20 and 40, every window with a
        // nonzero size is drawn into a bitmap of its own size. The 2 ms sleep gives background
        // threads time to post their results.
        for (int i = 0; i < 60; i++) {
            for (View v : Tray.windows()) {
                if (i % 20 == 0 && v.getWidth() > 0 && v.getHeight() > 0) {
                    v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            }
            Thread.sleep(2);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** The switch window once its screenshot is loaded and its zoom has run. */
    private static View switchWindow() throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, for the switch window, then settles so its zoom
        // completes. The result is null if the window never appears.
        for (int i = 0; i < 500 && Tray.window("SwitchWindow") == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        settle();
        return Tray.window("SwitchWindow");
    }

    /**
     * A clock shared by all touches; each event comes 20 ms after the one before, with down time
     * 0.
     */
    private static long sTime;

    private static void touch(View v, int action, float x, float y) {
        sTime += 20;
        v.dispatchTouchEvent(MotionEvent.obtain(0, sTime, action, x, y, 0));
    }

    /** The recents card showing that label. */
    private static View card(String label) {
        // Finds the label with that exact text and returns its parent. The result is null once no
        // card shows the label.
        for (View v : Tray.findAll("app_label")) {
            if (label.contentEquals(((TextView) v).getText())) {
                return (View) v.getParent();
            }
        }
        return null;
    }

    @Test
    public void recentsWindowListsTasksOpensOneAndCloses() throws Exception {
        ActivityManager.RunningTaskInfo notes = task(5, "com.example.notes", "Notes", 0);
        ActivityManager.RunningTaskInfo maps = task(6, "com.example.maps", "Maps", 0);
        // Notes and Maps are the recent tasks. Web runs too, split into the lower zone.
        List<ActivityManager.RecentTaskInfo> recents = new ArrayList<>();
        for (ActivityManager.RunningTaskInfo t : Arrays.asList(notes, maps)) {
            ActivityManager.RecentTaskInfo r = new ActivityManager.RecentTaskInfo();
            r.id = r.persistentId = t.id;
            r.baseIntent = t.baseIntent;
            recents.add(r);
        }
        shadowOf((ActivityManager) Tray.app().getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(recents);
        MultiWindowTrayService service = start(notes, maps, task(9, "com.example.web", "Web", 12));
        View bar = Tray.window("FlashBarService/CenterBar");
        assertEquals(View.GONE, bar.getVisibility());
        // The recents open over the empty top zone.
        Tray.app().sendBroadcast(new Intent("com.sec.android.action.NOTIFY_FOCUS_WINDOWS")
                .putExtra("com.sec.android.extra.ARRAGE_TYPE", 3));
        ShadowLooper.idleMainLooper();
        // The recents window is made after the focus broadcast for arrange type 3, so it opens
        // over the top zone.
        service.makeRecentsWindow();
        settle();

        View window = Tray.window("RecentsPanel");
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) window.getLayoutParams();
        MultiWindowFacade facade = (MultiWindowFacade) service.getSystemService("multiwindow_facade");
        // The window spans the full width and reaches down to the center bar's y plus the frame
        // margin, anchored top-left.
        assertEquals(Tray.app().getResources().getDisplayMetrics().widthPixels, lp.width);
        // Down to the center bar, and its margin.
        assertEquals(facade.getCenterBarPoint().y + service.getResources().getDimensionPixelSize(
                R.dimen.multi_window_frame_center_margin), lp.height);
        assertEquals(android.view.Gravity.TOP | android.view.Gravity.LEFT, lp.gravity);
        View card = card("Notes");
        assertNotNull(((ImageView) Tray.find(card, "app_icon")).getDrawable());
        assertTrue(((ImageView) Tray.find(card, "thumbnail_image_view")).getDrawable() instanceof BitmapDrawable);
        // Maps lies in the stack behind Notes: a tap on it does nothing.
        Tray.find(card("Maps"), "thumbnail_image_view").performClick();
        assertNotNull(Tray.window("RecentsPanel"));

        // A swipe takes Notes out of the list and the system.
        ViewGroup list = Tray.find(window, "recents_container");
        // The card's grandparent's y plus 200 puts the touch inside the Notes card. The swipe then
        // runs right from x 100 through 300 to 800, 20 ms per step.
        float y = ((View) card.getParent().getParent()).getY() + 200;
        touch(list, MotionEvent.ACTION_DOWN, 100, y);
        touch(list, MotionEvent.ACTION_MOVE, 300, y);
        touch(list, MotionEvent.ACTION_MOVE, 800, y);
        touch(list, MotionEvent.ACTION_UP, 800, y);
        settle();
        assertNull(card("Notes"));
        // After the swipe, the facade reports two running tasks, because Notes has been removed.
        assertEquals(2, facade.getRunningTasks(10, 0).size()); // Maps and Web

        // A tap on Maps opens it in the top zone; the window closes and the center bar shows the split.
        Tray.find(card("Maps"), "thumbnail_image_view").performClick();
        ShadowLooper.idleMainLooper();
        assertNull(Tray.window("RecentsPanel"));
        // Maps now takes zone 3, and the center bar shows because two zones are filled.
        assertEquals(3, zone(maps));
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Back closes it, and so does a touch outside.
        service.makeRecentsWindow();
        settle();
        // A Back key-down closes the panel.
        Tray.window("RecentsPanel").dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(Tray.window("RecentsPanel"));
        service.makeRecentsWindow();
        settle();
        // A touch outside the window, at y -50, closes it as well.
        touch(Tray.window("RecentsPanel"), MotionEvent.ACTION_OUTSIDE, 500, -50);
        assertNull(Tray.window("RecentsPanel"));
    }

    /** The zone snapshots the switch window shows, by their place on the screen. */
    private static List<Rect> snapshots(View window) {
        List<Rect> shown = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) window).getChildCount(); i++) {
            View v = ((ViewGroup) window).getChildAt(i);
            // Counts only visible image views larger than 2 px that show a bitmap, which are the
            // zone snapshots.
            if (v instanceof ImageView && v.getVisibility() == View.VISIBLE && v.getWidth() > 2 && v.getHeight() > 2
                    && ((ImageView) v).getDrawable() instanceof BitmapDrawable) {
                shown.add(new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()));
            }
        }
        return shown;
    }

    @Test
    public void switchWindowSwapsTheAppsOfTwoZones() throws Exception {
        ActivityManager.RunningTaskInfo notes = task(1, "com.example.notes", "Notes", 3);
        ActivityManager.RunningTaskInfo maps = task(2, "com.example.maps", "Maps", 12);
        MultiWindowTrayService service = start(notes, maps);
        service.showSwitchWindow();
        View window = switchWindow();
        assertTrue(service.isSwitchWindowActive());
        Rect screen = ((WindowManager) Tray.app().getSystemService(Context.WINDOW_SERVICE)).getCurrentWindowMetrics().getBounds();
        // half is the center bar's y, so the expected snapshots are the top band 0 to half and the
        // bottom band half to the screen height.
        int half = service.getCenterBarPoint().y;
        assertEquals(Arrays.asList(new Rect(0, 0, screen.width(), half), new Rect(0, half, screen.width(), screen.height())),
                snapshots(window));

        // Dropped back on its own zone, the snapshot goes back: nothing is swapped.
        touch(window, MotionEvent.ACTION_DOWN, 500, half / 2);
        touch(window, MotionEvent.ACTION_MOVE, 520, half / 2 + 100);
        touch(window, MotionEvent.ACTION_UP, 520, half / 2 + 100);
        settle();
        assertEquals(3, zone(notes));

        // Dropped on the other zone, the two apps swap zones and the window goes.
        ShadowLog.clear();
        // The snapshot is dragged from the middle of the top zone to the middle of the bottom
        // zone. The tasks swap zones, a switch entry is logged, and the window is removed.
        touch(window, MotionEvent.ACTION_DOWN, 500, half / 2);
        touch(window, MotionEvent.ACTION_MOVE, 500, half + half / 2);
        touch(window, MotionEvent.ACTION_UP, 500, half + half / 2);
        settle();
        assertEquals(12, zone(notes));
        assertEquals(3, zone(maps));
        assertEquals("SPLW:SWITCH", ShadowLog.getLogsForTag("MultiWindowLogging").get(0).msg);
        assertNull(Tray.window("SwitchWindow"));
        assertFalse(service.isSwitchWindowActive());

        // hideSwitchWindow and Back hide it.
        service.showSwitchWindow();
        switchWindow();
        // hideSwitchWindow removes a window that switchWindow waited for.
        service.hideSwitchWindow();
        settle();
        assertNull(Tray.window("SwitchWindow"));
        service.showSwitchWindow();
        // A Back key-up also removes it.
        switchWindow().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertNull(Tray.window("SwitchWindow"));
    }

    /** Waits for the launch thread: a started activity or a toast. */
    private static void awaitLaunch() throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, until a toast shows or an activity is started for
        // result.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0
                && shadowOf(Tray.app()).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void sideSyncLaunchSendsTheTopAppToTheConnectedScreen() throws Exception {
        MultiWindowTrayService service = start(task(1, "com.example.notes", "Notes", 0));
        android.content.ContentResolver cr = Tray.app().getContentResolver();
        // SideSync says it is connected, but no screen has come: the launch fails with a warning.
        Settings.System.putInt(cr, "sidesync_source_connect", 1);
        service.LaunchAppToSideSync(0);
        awaitLaunch();
        assertEquals("Unable to open the app on the connected screen.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Tray.app()).getNextStartedActivity());

        // SideSync, asked to get ready or to start its screen service, brings its screen.
        List<String> asked = new ArrayList<>();
        // Holds the id of the external display, which the receiver adds only on its first
        // broadcast.
        int[] screen = new int[1];
        IntentFilter asks = new IntentFilter("com.sec.android.sidesync.source.READY_MULTIDISPLAY");
        asks.addAction("sidesync.app.action.SET_PSSMODE");
        // Plays SideSync's part: it records each action with its mode extra, sets the connect
        // state to 1 and adds a 640 by 360 external display once.
        Tray.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asked.add(intent.getAction() + " " + intent.getStringExtra("sidesync.app.extra.PSSMODE"));
                Settings.System.putInt(cr, "sidesync_source_connect", 1);
                if (screen[0] == 0) {
                    screen[0] = ShadowDisplayManager.addDisplay("w640dp-h360dp", Display.TYPE_EXTERNAL);
                }
            }
        }, asks);
        // Clears the earlier toast, so the final check covers both launches below.
        ShadowToast.reset();
        // Paused SideSync: the top app opens on its screen as another task.
        Settings.System.putInt(cr, "sidesync_source_connect", 2);
        service.LaunchAppToSideSync(0);
        awaitLaunch();
        ShadowActivity.IntentForResult launch = shadowOf(Tray.app()).getNextStartedActivityForResult();
        assertEquals(new ComponentName("com.example.notes", "com.example.notes.Main"), launch.intent.getComponent());
        assertEquals(screen[0], ActivityOptions.fromBundle(launch.options).getLaunchDisplayId());
        assertTrue((launch.intent.getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK) != 0);
        // Keyboard-and-mouse sharing without the screen service: it is started, the app moves there.
        Settings.System.putInt(cr, "sidesync_source_connect", 0);
        Settings.System.putInt(cr, "KMS_SERVICE_CONNECTED", 1);
        service.LaunchAppToSideSync(1);
        awaitLaunch();
        launch = shadowOf(Tray.app()).getNextStartedActivityForResult();
        assertEquals(0, launch.intent.getFlags() & Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // The receiver heard the ready request with no mode, then the mode change set to On, in
        // that order.
        assertEquals(Arrays.asList("com.sec.android.sidesync.source.READY_MULTIDISPLAY null",
                "sidesync.app.action.SET_PSSMODE On"), asked);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
