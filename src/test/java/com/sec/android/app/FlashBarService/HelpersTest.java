/*
 * Checks three helpers outside the tray UI: ClipImageLibrary's image shadow,
 * SmartClipNewFileName's stored counters, and MultiUserPreferences' per-user storage. Each helper
 * works on the Robolectric application context, and native graphics mode lets the test read real
 * bitmap pixels.
 */
package com.sec.android.app.FlashBarService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;


import com.samsung.samm.spenscrap.ClipImageLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import android.os.UserManager;

/** The shadow of a dragged image, the rolling file names and the per-user store. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {
    /**
     * Shared preferences and files written here persist for the rest of the test, so later
     * instances read them back.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void imageShadowGrowsTheBitmapAndDrawsTheShadow() {
        Tray.makersDevice();
        Bitmap src = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.RED);
        // With 3, 0 and 5, the 100 px square grows to 106 by 108. The red content stays at the
        // centre, and the rows below 100 carry a visible shadow.
        Bitmap shadowed = ClipImageLibrary.makeImageShadow(src, 3, 0, 5);
        assertEquals(106, shadowed.getWidth());
        assertEquals(108, shadowed.getHeight());
        assertEquals(Color.RED, shadowed.getPixel(50, 50));
        assertNotEquals(0, Color.alpha(shadowed.getPixel(50, 106)));
        assertNull(ClipImageLibrary.makeImageShadow(null, 3, 0, 5));
    }

    @Test
    public void fileNameIndexGoesOnAndWraps() {
        SmartClipNewFileName names = new SmartClipNewFileName(context);
        // A fresh store starts the file index at 1. saveIndex stores it, so a new instance reads
        // 2.
        assertEquals(1, names.getIndex(SmartClipNewFileName.IndexMode.FILE));
        names.saveIndex(SmartClipNewFileName.IndexMode.FILE);
        // The drag-drop counter is written as 19 by hand, and a new instance reads it back as 0.
        context.getSharedPreferences("SmartClipNewFileName", Context.MODE_PRIVATE).edit()
                .putInt("DragDropIndex", 19).commit();
        SmartClipNewFileName again = new SmartClipNewFileName(context);
        assertEquals(2, again.getIndex(SmartClipNewFileName.IndexMode.FILE));
        assertEquals(0, again.getIndex(SmartClipNewFileName.IndexMode.DRAGDRAP));
        // With no mode there is no counter, and the result is -1.
        assertEquals(-1, again.getIndex(null));
    }

    @Test
    public void userPreferencesKeepValuesPerUser() {
        // Multiple users are enabled, so the values go to storage for user 0.
        shadowOf(context.getSystemService(UserManager.class)).setSupportsMultipleUsers(true);
        MultiUserPreferences prefs = new MultiUserPreferences("test", context);
        prefs.putInt("FlashBarPosition", 104);
        prefs.putString("name", "value");
        prefs.commit();
        MultiUserPreferences read = new MultiUserPreferences("test", context);
        assertEquals(104, read.getInt("FlashBarPosition", 103));
        assertEquals("value", read.getString("name", null));
        assertEquals(7, read.getInt("missing", 7));
        // The values land in the file for user 0.
        assertEquals(true, new java.io.File(context.getFilesDir(), "userfile_0").exists());
        // Once user 0's data is removed, a new instance sees only defaults.
        read.removeUserData(0);
        assertEquals(103, new MultiUserPreferences("test", context).getInt("FlashBarPosition", 103));
    }
}
