package com.sec.android.app.FlashBarService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.UserHandle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1-J7: the tray service's starts. */
@RunWith(RobolectricTestRunner.class)
public class TrayServiceTest {
    @Test
    public void firstStartBuildsTheTrayWithTheApps() throws Exception {
        Tray.installApps();
        Tray.start(Tray.OPEN);
        assertNotNull(Tray.window("MultiWindowTrayService/AppListWindow"));
        assertNotNull(Tray.window("FlashBarService/GuideLine"));
        assertNotNull(Tray.window("FlashBarService/CenterBar"));
        List<String> labels = new ArrayList<>();
        for (View v : Tray.findAll("id_iconlabel")) {
            labels.add(String.valueOf(((TextView) v).getText()));
        }
        assertEquals(Arrays.asList("Maps", "Notes"), labels);
        assertEquals(1, Settings.System.getIntForUser(Tray.app().getContentResolver(), "multi_window_flashbar_shown", -1, UserHandle.USER_CURRENT));
    }
}
