package com.sec.android.app.FlashBarService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that draws the smart window; an OverlayHelpWindow it shows ends it when the user
 * leaves the help with Back.
 */
public class SmartWindowDrawService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Stops this service. */
    public void terminate() {
        stopSelf();
    }
}
