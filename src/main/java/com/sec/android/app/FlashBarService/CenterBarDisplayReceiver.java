package com.sec.android.app.FlashBarService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CenterBarDisplayReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        // Forward the requested arrange mode to MultiWindowTrayService
        Intent mIntent = new Intent("com.sec.android.multiwindow.ui.center_bar_display");
        // The explicit class name sends this only to MultiWindowTrayService, not to any other handler of
        // the action.
        mIntent.setClassName("com.sec.android.app.FlashBarService", "com.sec.android.app.FlashBarService.MultiWindowTrayService");
        // A missing extra is passed on as mode 1.
        mIntent.putExtra("com.sec.android.extra.ARRAGE_MODE", intent.getIntExtra("com.sec.android.extra.ARRAGE_MODE", 1));
        context.startService(mIntent);
    }
}
