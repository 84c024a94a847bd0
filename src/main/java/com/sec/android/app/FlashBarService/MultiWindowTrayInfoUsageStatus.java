/*
 * Counts launches per app in the SharedPreferences file flash_bar_usage and orders tray launch
 * items by those counts. storeAppUsageCount increments a counter keyed by the activity class name,
 * or by the service name when there is no activity. The comparator builds the same key, so the
 * most-launched items come first.
 */
package com.sec.android.app.FlashBarService;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiWindowTrayInfoUsageStatus {

    private String mShareHistoryFileName = "flash_bar_usage";
    private Context mContext;

    MultiWindowTrayInfoUsageStatus(Context context) {
        mContext = context;
    }

    private int readCount(String appname) {
        SharedPreferences prefs = mContext.getSharedPreferences(mShareHistoryFileName,
                Context.MODE_PRIVATE);

        return prefs.getInt(appname, 0);
    }

    /**
     * Reads, adds one and commits in a single call, and commit writes to disk synchronously before
     * returning.
     */
    private void writeCount(String appname) {
        SharedPreferences prefs = mContext.getSharedPreferences(mShareHistoryFileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = prefs.edit();
        int precount = prefs.getInt(appname, 0);
        editor.putInt(appname, precount + 1);
        editor.commit();
    }

    public void storeAppUsageCount(ResolveInfo appInfo) {
        writeCount(appInfo.activityInfo != null ? appInfo.activityInfo.name :
                appInfo.serviceInfo.name);
    }

    public int getCount(String appname) {
        return readCount(appname);
    }

     /**
      * Sorts the given list in place and returns the same list object.
      */
     public List<MultiWindowTrayInfo.LaunchItem> getSortingList(List<MultiWindowTrayInfo.LaunchItem> applist) {
         sort(applist);
         return applist;
    }

    private void sort(List<MultiWindowTrayInfo.LaunchItem> orglist)  {

        Comparator<MultiWindowTrayInfo.LaunchItem> comparator = new Comparator<MultiWindowTrayInfo.LaunchItem>() {
            @Override
            public int compare(MultiWindowTrayInfo.LaunchItem item1 , MultiWindowTrayInfo.LaunchItem item2) {
            ResolveInfo lhsInfo = item1.getResolveInfo();
            ResolveInfo rhsInfo = item2.getResolveInfo();
            String  lhsName = lhsInfo.activityInfo != null ? lhsInfo.activityInfo.name :
                    lhsInfo.serviceInfo.name;

            String  rhsName = rhsInfo.activityInfo != null ? rhsInfo.activityInfo.name :
                    rhsInfo.serviceInfo.name;
            // Sorts in descending order of count, and names never stored count as 0. Example:
            // counts 5 and 2 give -1, which puts the 5 first. Collections.sort is stable, so items
            // with equal counts keep their input order. Each comparison reads the preferences four
            // times.
            return ( ( getCount(lhsName) > getCount(rhsName) ) ? -1 :
                    (   getCount(lhsName) < getCount(rhsName) ) ? 1 : 0 );

            }
        };
        Collections.sort(orglist, comparator);
    }

 }
