/*
 * Caches a sealed flag and two fixed-state integers read from two content-provider URIs, and keeps
 * that cache current with content observers. The constructor reads all three values and registers
 * the observers; onDestroy unregisters them. The values live in static fields, so the static
 * getters return whatever an instance last stored. The defaults false, 0 and 50 apply before any
 * read and whenever a read yields null.
 */
package com.sec.android.app.FlashBarService;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.util.secutil.Slog;

class KnoxSettingProperty {

    private static boolean mKnoxSealedState = false;
    private static int mKnoxSealedMultiWindowFixedState = 0;
    private static int mKnoxSealedMultiWindowFixedStatePercentage = 50;
    private static String KNOX_CUSTOM_MANAGER_SERVICE_URI_1 = "content://com.sec.knox.provider2/KnoxCustomManagerService1";
    private static String KNOX_CUSTOM_MANAGER_SERVICE_URI_2 = "content://com.sec.knox.provider2/KnoxCustomManagerService2";

    private static String TAG = "MultiWindowTrayService";

    private Context mContext;
    private ContentObserver mKnoxSealedStateObserver;
    private ContentObserver mKnoxSealedMultiWindowFixedStateObserver;

    protected KnoxSettingProperty(Context context) {
        mContext = context;
        addKnoxContentObserver();
    }

    protected void onDestroy() {
        removeKnoxContentObserver();
    }

    protected static boolean getSealedState() {
        return mKnoxSealedState;
    }

    /**
     * Selects a cached value by the same selectors used in the queries: 442 returns the
     * percentage, 441 the state, and any other input returns -1.
     */
    protected static int getKnoxSealedMultiWindowFixedState(int returnType) {
        int returnValue = 0;
        switch (returnType) {
            case 442:
                returnValue =  mKnoxSealedMultiWindowFixedStatePercentage;
                break;
            case 441:
                returnValue =  mKnoxSealedMultiWindowFixedState;
                break;
            default:
                returnValue = -1;
                break;
        }
        return returnValue;
    }

    /**
     * Reads the initial values before creating the observers, so the cache is filled even if no
     * change is ever notified.
     */
    private void addKnoxContentObserver() {
        String knoxSealedState = getDBValue(Uri.parse(KNOX_CUSTOM_MANAGER_SERVICE_URI_1), "getSealedState", null);
        // Any result other than the exact string "true", including null, gives false.
        mKnoxSealedState = "true".equals(knoxSealedState);

        String[] selectionArgs = {"441"};
        Integer KnoxSealedMultiWindowFixedState = getDBValue(Uri.parse(KNOX_CUSTOM_MANAGER_SERVICE_URI_2),
                "getSealedMultiWindowFixedState",
                selectionArgs);
        // A null result falls back to 0, and the percentage below falls back to 50.
        mKnoxSealedMultiWindowFixedState = (KnoxSealedMultiWindowFixedState == null) ? 0 : KnoxSealedMultiWindowFixedState;
        // The same array is reused for the second query with selector 442.
        selectionArgs[0] = "442";
        Integer knoxSealedMultiWindowFixedStatePercentage = getDBValue(Uri.parse(KNOX_CUSTOM_MANAGER_SERVICE_URI_2),
                "getSealedMultiWindowFixedState",
                selectionArgs);
        mKnoxSealedMultiWindowFixedStatePercentage = (knoxSealedMultiWindowFixedStatePercentage == null) ? 50 : knoxSealedMultiWindowFixedStatePercentage;

        // Each observer's Handler binds to the constructing thread's looper. On each notification
        // the observer re-queries its URI and updates the cache only when the value differs,
        // logging the new value.
        mKnoxSealedStateObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                String returnValue = getDBValue(Uri.parse(KNOX_CUSTOM_MANAGER_SERVICE_URI_1), "getSealedState", null);
                boolean knoxSealedState = "true".equals(returnValue);
                if (mKnoxSealedState != knoxSealedState) {
                    Slog.secV(TAG, "knoxSealedState chaged : " + knoxSealedState);
                    mKnoxSealedState = knoxSealedState;
                }
            }
        };

        // Any change on the second URI refreshes both integer values, using the same 0 and 50
        // defaults as the initial read.
        mKnoxSealedMultiWindowFixedStateObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                String[] selectionArgs = {"441"};
                Integer returnValue = getDBValue(Uri.parse(KNOX_CUSTOM_MANAGER_SERVICE_URI_2),
                        "getSealedMultiWindowFixedState",
                        selectionArgs);
                int knoxSealedMultiWindowFixedState = (returnValue == null) ? 0 : returnValue;
                if (mKnoxSealedMultiWindowFixedState != knoxSealedMultiWindowFixedState) {
                    Slog.secV(TAG, "knoxSealedMultiWindowFixedState chaged : " + knoxSealedMultiWindowFixedState);
                    mKnoxSealedMultiWindowFixedState = knoxSealedMultiWindowFixedState;
                }
                selectionArgs[0] = "442";
                returnValue = getDBValue(Uri.parse(KNOX_CUSTOM_MANAGER_SERVICE_URI_2),
                        "getSealedMultiWindowFixedState",
                        selectionArgs);
                int knoxSealedMultiWindowFixedStatePercentage = (returnValue == null) ? 50 : returnValue;
                if (mKnoxSealedMultiWindowFixedStatePercentage != knoxSealedMultiWindowFixedStatePercentage) {
                    Slog.secV(TAG, "knoxSealedMultiWindowFixedStatePercentage chaged : " + knoxSealedMultiWindowFixedStatePercentage);
                    mKnoxSealedMultiWindowFixedStatePercentage = knoxSealedMultiWindowFixedStatePercentage;
                }
            }
        };

        // notifyForDescendants is false, so only notifications for these exact URIs trigger the
        // observers.
        mContext.getContentResolver().registerContentObserver(Uri.parse(KNOX_CUSTOM_MANAGER_SERVICE_URI_1), false, mKnoxSealedStateObserver);
        mContext.getContentResolver().registerContentObserver(Uri.parse(KNOX_CUSTOM_MANAGER_SERVICE_URI_2), false, mKnoxSealedMultiWindowFixedStateObserver);
    }

    /**
     * Relies on the observers created by the constructor of this same instance. Afterwards the
     * static values keep their last cached state.
     */
    private void removeKnoxContentObserver() {
        mContext.getContentResolver().unregisterContentObserver(mKnoxSealedStateObserver);
        mContext.getContentResolver().unregisterContentObserver(mKnoxSealedMultiWindowFixedStateObserver);
    }

    /**
     * Queries uri with columnName passed as the selection string, then reads that column from the
     * first row. An integer field returns an Integer and a string field a String. No cursor, no
     * row, a missing column, any other field type or an SQLException all give null. The cast to T
     * is unchecked, so the caller must expect the type the provider actually returns, or the
     * assignment throws ClassCastException.
     */
    private <T> T getDBValue(Uri uri, String columnName, String[] selectionArgs) {
        Object returnValue = null;
        Cursor cr = mContext.getContentResolver().query(uri, null, columnName, selectionArgs, null);
        if (cr != null) {
            try {
                boolean hasRow = cr.moveToFirst();
                int columnIndex = cr.getColumnIndex(columnName);
                int returnType = (hasRow && columnIndex >= 0) ? cr.getType(columnIndex) : Cursor.FIELD_TYPE_NULL;
                switch(returnType) {
                case Cursor.FIELD_TYPE_INTEGER:
                    returnValue = cr.getInt(columnIndex);
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    returnValue = cr.getString(cr.getColumnIndex(columnName));
                    break;
                }
            } catch (SQLException sqlException){
                sqlException.printStackTrace();
            } finally {
                // Once a cursor was obtained, it is closed on every path.
                cr.close();
            }
        }
        return (T)returnValue;
    }
}
