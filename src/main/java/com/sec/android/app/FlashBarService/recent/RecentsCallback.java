/*
 * Receives swipes and clicks on items identified by their tag, plus dismissal.
 */
package com.sec.android.app.FlashBarService.recent;

public interface RecentsCallback {

    void handleSwipe(Object tag);

    void handleOnClick(Object tag);

    void dismiss();
}
