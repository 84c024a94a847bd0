/*
 * Stand-in for the device maker's framework class SmartClipDataRepositoryImpl (what the pen
 * service extracts from the screen at a point: the content's type, app, rectangle and window
 * layer, and its meta tags), which no served package holds.
 */
package com.samsung.android.smartclip;

import android.graphics.Rect;
import android.util.Log;

import com.samsung.android.sdk.look.smartclip.SlookSmartClipMetaTag;
import com.samsung.android.sdk.look.smartclip.SlookSmartClipMetaTagArray;

public class SmartClipDataRepositoryImpl {
    private final String mContentType;
    private final String mAppPackageName;
    private final Rect mContentRect;
    private final int mWindowLayer;
    private final SlookSmartClipMetaTagArray mMetaTags = new SlookSmartClipMetaTagArray();

    public SmartClipDataRepositoryImpl(String contentType, String appPackageName, Rect contentRect,
            int windowLayer) {
        mContentType = contentType;
        mAppPackageName = appPackageName;
        mContentRect = new Rect(contentRect);
        mWindowLayer = windowLayer;
    }

    public void addMetaTag(SlookSmartClipMetaTag tag) {
        mMetaTags.add(tag);
    }

    public String getContentType() {
        return mContentType;
    }

    public String getAppPackageName() {
        return mAppPackageName;
    }

    /** A copy: callers crop and move it. */
    public Rect getContentRect() {
        return new Rect(mContentRect);
    }

    public int getWindowLayer() {
        return mWindowLayer;
    }

    /** The tags of that type, in the order added; empty when there are none. */
    public SlookSmartClipMetaTagArray getMetaTag(String type) {
        SlookSmartClipMetaTagArray tags = new SlookSmartClipMetaTagArray();
        for (SlookSmartClipMetaTag tag : mMetaTags) {
            if (tag.getType().equals(type)) {
                tags.add(tag);
            }
        }
        return tags;
    }

    /** Logs the data; with showMetaTags also each meta tag. */
    public void dump(boolean showMetaTags) {
        Log.d("SmartClipDataRepository", "type=" + mContentType + " app=" + mAppPackageName
                + " rect=" + mContentRect + " layer=" + mWindowLayer + " tags=" + mMetaTags.size());
        if (showMetaTags) {
            for (SlookSmartClipMetaTag tag : mMetaTags) {
                Log.d("SmartClipDataRepository", "  " + tag.getType() + "=" + tag.getValue());
            }
        }
    }
}
