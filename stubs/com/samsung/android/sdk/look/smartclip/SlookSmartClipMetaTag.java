/*
 * Stand-in for the device maker's SDK class SlookSmartClipMetaTag (one piece of smart-clip data:
 * its type, e.g. "plain_text" or "url", and its value), which no served package holds.
 */
package com.samsung.android.sdk.look.smartclip;

public class SlookSmartClipMetaTag {
    private final String mType;
    private final String mValue;

    public SlookSmartClipMetaTag(String type, String value) {
        mType = type;
        mValue = value;
    }

    public String getType() {
        return mType;
    }

    public String getValue() {
        return mValue;
    }
}
