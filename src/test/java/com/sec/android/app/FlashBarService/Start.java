/*
 * Launches one class from this package the way the host would, chosen and configured by system
 * properties, and dumps what it puts on screen. start() builds the intent from the extras and
 * writes the system settings. It then starts the class as an activity, or as a service after
 * installing apps and any split tasks, or else calls it as a broadcast receiver. After a second of
 * frames, every window-manager view goes to show(), which prints the view tree through print() and
 * saves a PNG. Finally, the intents the class started are listed.
 */
package com.sec.android.app.FlashBarService;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.UserHandle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The start launcher: does the host's part for one program and shows what it shows. Run through the
 * README's command: -Dstart.program=ClassName, optional -Dstart.action=ACTION, -Dstart.extras=key=int,...
 * (a rect as key=rect:left/top/right/bottom),
 * the device's system settings -Dstart.settings=name=int,..., running split tasks -Dstart.tasks=zone,...
 * and the device's resource qualifiers -Dstart.qualifiers=sw600dp (a tablet).
 * It prints each window or screen (title, size, visible views with id names and texts) and saves
 * target/start-NAME-N.png for each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // With no start.program the toolkit empty activity runs; a name not found in this package
        // makes Class.forName throw.
        String program = System.getProperty("start.program", "ToolkitEmptyActivity");
        Class<?> cls = Class.forName(getClass().getPackage().getName() + "." + program);
        if (!System.getProperty("start.qualifiers", "").isEmpty()) {
            // The leading + adds these qualifiers onto the @Config ones instead of replacing them.
            RuntimeEnvironment.setQualifiers("+" + System.getProperty("start.qualifiers"));
        }
        Application app = RuntimeEnvironment.getApplication();
        Tray.makersDevice();
        // An empty action is used when none is given; setClass makes the intent explicit for the
        // chosen class.
        Intent intent = new Intent(System.getProperty("start.action", "")).setClass(app, cls);
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            // Entries without '=' are skipped, which covers the empty property. For
            // cropRect=rect:0/0/540/960, the value loses "rect:" and its slashes become spaces, so
            // Rect.unflattenFromString reads Rect(0, 0, 540, 960). Any other value must parse as
            // an int, or the run fails.
            if (extra.contains("=")) {
                // The limit of 2 splits only at the first '=', so later ones stay in the value.
                String[] kv = extra.split("=", 2);
                if (kv[1].startsWith("rect:")) {
                    intent.putExtra(kv[0], Rect.unflattenFromString(kv[1].substring(5).replace('/', ' ')));
                } else {
                    intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                }
            }
        }
        for (String setting : System.getProperty("start.settings", "").split(",")) {
            if (setting.contains("=")) {
                String[] kv = setting.split("=", 2);
                // Each setting is written as an int for the current user.
                Settings.System.putIntForUser(app.getContentResolver(), kv[0], Integer.parseInt(kv[1]), UserHandle.USER_CURRENT);
            }
        }
        if (Activity.class.isAssignableFrom(cls)) {
            // setup() takes the activity through create, start and resume until it is visible, and
            // then the looper is idled.
            Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup();
            ShadowLooper.idleMainLooper();
        } else if (Service.class.isAssignableFrom(cls)) {
            Tray.installApps();
            // The carrier's list of default pen-window apps names the installed one, so the smart window shows it.
            Settings.Global.putString(app.getContentResolver(), "multiwindow_default_pen_app_list", "com.example.maps");
            String tasks = System.getProperty("start.tasks", "");
            if (!tasks.isEmpty()) {
                // For example, -Dstart.tasks=1,2 passes the zones {1, 2}.
                Tray.split(Arrays.stream(tasks.split(",")).mapToInt(Integer::parseInt).toArray());
            }
            // Services get flags 0 and start id 1.
            Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
            ShadowLooper.idleMainLooper();
        } else {
            ((BroadcastReceiver) cls.getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
        // The host draws frames: one second of them lets scrolls and animations settle.
        Tray.frames(60);
        // Lists all views added to the window manager, in the order added. Window i is saved as
        // target/start-PROGRAM-(i+1).png; the second window of MultiWindowTrayService, for
        // example, becomes start-MultiWindowTrayService-2.png.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int i = 0; i < windows.size(); i++) {
            View v = windows.get(i);
            // String.valueOf prints a missing title as "null".
            show(program + "-" + (i + 1), String.valueOf(((WindowManager.LayoutParams) v.getLayoutParams()).getTitle()), v);
        }
        // Each getNext call removes the intent it returns, so these loops drain the queues and end
        // on null.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("started service: " + started + " extras " + started.getExtras());
        }
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("started activity: " + started + " extras " + started.getExtras());
        }
    }

    private static void show(String name, String title, View root) throws Exception {
        // A view that was never laid out is measured up to the 1080x1920 display and laid out at
        // the origin, so it has a size to print and draw.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        System.out.println("== window " + title + " " + root.getWidth() + "x" + root.getHeight()
                + (root.getVisibility() == View.VISIBLE ? "" : " (not visible)"));
        print(root, "  ");
        // Views still zero-sized after that are printed but get no PNG, since a bitmap needs a
        // positive width and height.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target directory must already exist, or FileOutputStream throws.
            File png = new File("target/start-" + name + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + png);
        }
    }

    private static void print(View v, String indent) {
        // INVISIBLE and GONE views are both skipped, along with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without a positive id print no id name.
        String id = v.getId() > 0 ? idName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + " " + v.getWidth() + "x" + v.getHeight() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children print depth-first, two spaces deeper per level.
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View v) {
        try {
            // Ids with no resource entry, such as ones generated at runtime, throw
            // Resources.NotFoundException and fall back to the bare number.
            return "#" + v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "#" + v.getId();
        }
    }
}
