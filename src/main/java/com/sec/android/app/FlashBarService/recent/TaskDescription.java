package com.sec.android.app.FlashBarService.recent;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * One recent task as RecentTasksLoader found it: the ids, the intent that starts it again, the
 * activity it resolves to, and the label, icon and thumbnail shown for it. taskId is -1 when the
 * task is not running; persistentTaskId names it either way.
 */
public class TaskDescription {
    final int taskId;
    final int persistentTaskId;
    final ResolveInfo resolveInfo;
    final Intent intent;
    final String packageName;

    private String mLabel;
    private Drawable mIcon;
    private Bitmap mThumbnail;

    public TaskDescription(int taskId, int persistentTaskId, ResolveInfo resolveInfo, Intent intent,
            String packageName) {
        this.taskId = taskId;
        this.persistentTaskId = persistentTaskId;
        this.resolveInfo = resolveInfo;
        this.intent = intent;
        this.packageName = packageName;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * Kept as a String, so callers may cast or concatenate it whatever CharSequence the package
     * manager returned.
     */
    public void setLabel(CharSequence label) {
        mLabel = (label != null) ? label.toString() : null;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        mThumbnail = thumbnail;
    }
}
