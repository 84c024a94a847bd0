/*
 * Keeps two rolling counters, one per IndexMode, stored in private SharedPreferences. The
 * constructor loads both; getIndex advances a counter in memory only, and saveIndex writes its
 * current value, so callers persist by calling saveIndex after getIndex.
 */
package com.sec.android.app.FlashBarService;

import android.content.Context;
import android.content.SharedPreferences;

public class SmartClipNewFileName {

    private Context mContext = null;
    private int mFileIndex = 0;
    private int mDragDropIndex = 0;

    public enum IndexMode {
        FILE, DRAGDRAP
    }

    SmartClipNewFileName(Context _context) {
        mContext = _context;

        init();
    }

    private void init() {
        SharedPreferences shared = mContext.getSharedPreferences("SmartClipNewFileName", mContext.MODE_PRIVATE);

        mFileIndex = shared.getInt("CurrentIndex", 0);
        mDragDropIndex = shared.getInt("DragDropIndex", 0);
    }

    public int getIndex(IndexMode mode) {
        // Stays -1 only when mode is null, since the enum has no other values.
        int retNum = -1;

        if (mode == IndexMode.FILE) {
            mFileIndex++;
            // Wraps at 20: from 19 the next value is 0, and a fresh start returns 1 first.
            if (mFileIndex >= 20) {
                mFileIndex = 0;
            }
            retNum = mFileIndex;
        } else if (mode == IndexMode.DRAGDRAP) {
            mDragDropIndex++;
            if (mDragDropIndex >= 20) {
                mDragDropIndex = 0;
            }
            retNum = mDragDropIndex;
        }

        return retNum;
    }

    public void saveIndex(IndexMode mode) {
        SharedPreferences shared = mContext.getSharedPreferences("SmartClipNewFileName", mContext.MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();

        if (mode == IndexMode.FILE) {
            edit.putInt("CurrentIndex", mFileIndex);
        } else {
            edit.putInt("DragDropIndex", mDragDropIndex);
        }

        edit.apply();
    }
}
