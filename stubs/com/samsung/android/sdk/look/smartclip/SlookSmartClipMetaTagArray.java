/*
 * Stand-in for the device maker's SDK class SlookSmartClipMetaTagArray (a list of smart-clip meta
 * tags), which no served package holds.
 */
package com.samsung.android.sdk.look.smartclip;

import java.util.ArrayList;

public class SlookSmartClipMetaTagArray extends ArrayList<SlookSmartClipMetaTag> {
}
