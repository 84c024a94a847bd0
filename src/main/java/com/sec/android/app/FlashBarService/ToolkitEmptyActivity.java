/*
 * Shows an empty layout and, on each creation, starts the MultiWindowTrayService service with the
 * tray-bar open action.
 */
package com.sec.android.app.FlashBarService;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ToolkitEmptyActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolkit_empty);

        Intent intent = new Intent("com.sec.android.multiwindow.open.traybar");
        // The explicit package and class make this intent reach only that one service.
        intent.setClassName("com.sec.android.app.FlashBarService", "com.sec.android.app.FlashBarService.MultiWindowTrayService");
        startService(intent);
    }
}
