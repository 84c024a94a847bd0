/*
 * Robolectric tests for two small entry points that hand work to MultiWindowTrayService. Building
 * ToolkitEmptyActivity must start the tray-opening command. CenterBarDisplayReceiver must turn the
 * split-windows broadcast into a center-bar command and pass on the arrange mode.
 */
package com.sec.android.app.FlashBarService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J44 and J45: the small starts that hand work on to the tray service. */
@RunWith(RobolectricTestRunner.class)
public class StartsTest {
    /**
     * Shared application context; the receiver test delivers both broadcasts through it, so its
     * started-service queue holds their results.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void toolkitActivityOpensTheTray() {
        // setup() drives the activity through its creation steps, and the service start is
        // expected to happen during them.
        ToolkitEmptyActivity activity = Robolectric.buildActivity(ToolkitEmptyActivity.class).setup().get();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals("com.sec.android.multiwindow.open.traybar", started.getAction());
        assertEquals("com.sec.android.app.FlashBarService.MultiWindowTrayService", started.getComponent().getClassName());
    }

    @Test
    public void centerBarReceiverForwardsTheArrangeMode() {
        CenterBarDisplayReceiver receiver = new CenterBarDisplayReceiver();
        // First broadcast carries arrange mode 3; the second carries no extra, to check the value
        // forwarded when it is missing.
        receiver.onReceive(app, new Intent("com.sec.android.action.NOTIFY_SPLIT_WINDOWS")
                .putExtra("com.sec.android.extra.ARRAGE_MODE", 3));
        receiver.onReceive(app, new Intent("com.sec.android.action.NOTIFY_SPLIT_WINDOWS"));
        // getNextStartedService pops intents in start order, so given comes from the mode-3
        // broadcast and missing from the bare one.
        Intent given = shadowOf(app).getNextStartedService();
        Intent missing = shadowOf(app).getNextStartedService();
        assertEquals("com.sec.android.multiwindow.ui.center_bar_display", given.getAction());
        assertEquals("com.sec.android.app.FlashBarService.MultiWindowTrayService", given.getComponent().getClassName());
        assertEquals(3, given.getIntExtra("com.sec.android.extra.ARRAGE_MODE", -1));
        // The broadcast had no extra, yet the forwarded intent carries 1 rather than the -1
        // fallback, so the receiver fills in 1 as its default.
        assertEquals(1, missing.getIntExtra("com.sec.android.extra.ARRAGE_MODE", -1));
    }
}
