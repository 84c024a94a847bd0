/*
 * Stand-in for the device maker's framework: the Wi-Fi Display manager ("wfd" system service).
 * It answers from the DisplayManager's presentation displays.
 */
package com.samsung.wfd;

import android.content.Context;
import android.hardware.display.DisplayManager;

public class WfdManager {
    private final Context mContext;

    public WfdManager(Context context) {
        mContext = context;
    }

    /** Whether a Wi-Fi display is connected, i.e. a presentation display is present. */
    public boolean WFDGetStatus() {
        DisplayManager dm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
        return dm != null && dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0;
    }
}
