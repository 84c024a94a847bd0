/*
 * Stand-in for the device maker's pen service client SpenGestureManager ("spengestureservice"),
 * which no served package holds. It answers from the smart-clip data the screen shows, which is
 * set per screen area with setSmartClipData (the apps on screen would provide it).
 */
package com.samsung.android.smartclip;

import android.graphics.Rect;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class SpenGestureManager {
    /** Areas on screen and the data each shows, later ones on top. */
    private final List<Rect> mAreas = new ArrayList<>();
    private final List<SmartClipDataRepositoryImpl> mData = new ArrayList<>();

    /** Sets the data shown in area, on top of the others; null clears that area. */
    public synchronized void setSmartClipData(Rect area, SmartClipDataRepositoryImpl data) {
        int i = mAreas.indexOf(area);
        if (i >= 0) {
            mAreas.remove(i);
            mData.remove(i);
        }
        if (data != null) {
            mAreas.add(new Rect(area));
            mData.add(data);
        }
    }

    /**
     * The data of the topmost area holding rect, else null. The caller's own window (skipWindow)
     * and the extraction level are not modelled: the areas are the apps' content below it.
     */
    public synchronized SmartClipDataRepositoryImpl getSmartClipDataByScreenRect(Rect rect,
            IBinder skipWindow, int extractionLevel) {
        for (int i = mAreas.size() - 1; i >= 0; i--) {
            if (mAreas.get(i).contains(rect)) {
                return mData.get(i);
            }
        }
        return null;
    }
}
