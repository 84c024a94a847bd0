/*
 * Stand-in for the device maker's framework: the multi-window style of a window (type, zone,
 * option flags, bounds and minimum bounds). Android's Intent and RunningTaskInfo have no style, so
 * the statics here keep it for them: an intent carries it as an extra, and a task's style is the
 * one recorded for its task id.
 */
package com.samsung.android.multiwindow;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

public class MultiWindowStyle implements Parcelable {
    /** Full-screen window. */
    public static final int TYPE_NORMAL = 0;
    /** Window docked in a split zone. */
    public static final int TYPE_SPLIT = 1;
    /** Floating (pen) window. */
    public static final int TYPE_CASCADE = 2;

    /** Option: the window's task may take part in multi-window. */
    public static final int OPTION_MULTIWINDOW_ENABLED = 0x2;
    /** Option: the window is minimized. */
    public static final int OPTION_MINIMIZED = 0x8;
    /** Option: the floating window is scaled. */
    public static final int OPTION_SCALE = 0x800;

    /** Intent extra that carries the style. */
    static final String EXTRA_STYLE = "com.samsung.android.multiwindow.extra.MULTI_WINDOW_STYLE";

    /** Styles recorded for tasks, by task id; process-wide (kept per Application instance). */
    private static final SparseArray<MultiWindowStyle> sTaskStyles = new SparseArray<>();
    private static Object sTaskStylesOwner;

    private int mType;
    private int mZone;
    private int mOption;
    private Rect mBounds;
    private Rect mMinBoundPortrait;
    private Rect mMinBoundLandscape;

    public MultiWindowStyle() {
        this(TYPE_NORMAL);
    }

    public MultiWindowStyle(int type) {
        mType = type;
    }

    MultiWindowStyle(MultiWindowStyle other) {
        mType = other.mType;
        mZone = other.mZone;
        mOption = other.mOption;
        mBounds = copy(other.mBounds);
        mMinBoundPortrait = copy(other.mMinBoundPortrait);
        mMinBoundLandscape = copy(other.mMinBoundLandscape);
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    /** Zones: quarters 1, 2, 4, 8; halves 3 (first) and 12 (second); 15 or 0 the whole screen. */
    public int getZone() {
        return mZone;
    }

    public void setZone(int zone) {
        mZone = zone;
    }

    /** Whether every bit of option is set. */
    public boolean isEnabled(int option) {
        return (mOption & option) == option;
    }

    public void setOption(int option, boolean enable) {
        if (enable) {
            mOption |= option;
        } else {
            mOption &= ~option;
        }
    }

    /** A floating window is placed in cascade. */
    public boolean isCascade() {
        return mType == TYPE_CASCADE;
    }

    public void setBounds(Rect bounds) {
        mBounds = copy(bounds);
    }

    Rect getBounds() {
        return copy(mBounds);
    }

    public void setMinBoundForPortraitOrientation(Rect bound) {
        mMinBoundPortrait = copy(bound);
    }

    public void setMinBoundForLandscapeOrientation(Rect bound) {
        mMinBoundLandscape = copy(bound);
    }

    /** Mend for Intent.setMultiWindowStyle: the style rides on the intent as an extra. */
    public static void setMultiWindowStyle(Intent intent, MultiWindowStyle style) {
        if (style == null) {
            intent.removeExtra(EXTRA_STYLE);
        } else {
            intent.putExtra(EXTRA_STYLE, style);
        }
    }

    /** Mend for Intent.getMultiWindowStyle: the style the intent carries, or null. */
    public static MultiWindowStyle getMultiWindowStyle(Intent intent) {
        return intent.getParcelableExtra(EXTRA_STYLE, MultiWindowStyle.class);
    }

    /**
     * Mend for RunningTaskInfo.multiWindowStyle: the style recorded for the task, else the one its
     * base intent was launched with, else a normal full-screen style. Option 2 (multi-window
     * enabled) follows the task's own supportsMultiWindow.
     */
    public static MultiWindowStyle getMultiWindowStyle(ActivityManager.RunningTaskInfo task) {
        MultiWindowStyle kept;
        synchronized (sTaskStyles) {
            kept = taskStyles().get(taskKey(task));
        }
        if (kept == null && task.baseIntent != null) {
            try {
                kept = getMultiWindowStyle(task.baseIntent);
            } catch (RuntimeException e) {
                kept = null; // extras that cannot be read carry no style
            }
        }
        MultiWindowStyle style = kept == null ? new MultiWindowStyle(TYPE_NORMAL) : new MultiWindowStyle(kept);
        if (task.supportsMultiWindow) {
            style.setOption(OPTION_MULTIWINDOW_ENABLED, true);
        }
        return style;
    }

    /** Records the style of a task (a null style forgets it). */
    public static void setMultiWindowStyle(ActivityManager.RunningTaskInfo task, MultiWindowStyle style) {
        synchronized (sTaskStyles) {
            if (style == null) {
                taskStyles().remove(taskKey(task));
            } else {
                taskStyles().put(taskKey(task), new MultiWindowStyle(style));
            }
        }
    }

    /** The recorded styles of this process (callers hold the lock). */
    private static SparseArray<MultiWindowStyle> taskStyles() {
        Object app = ActivityThread.currentApplication();
        if (app != sTaskStylesOwner) {
            sTaskStylesOwner = app;
            sTaskStyles.clear();
        }
        return sTaskStyles;
    }

    static int taskKey(ActivityManager.RunningTaskInfo task) {
        return task.id != 0 ? task.id : task.taskId;
    }

    private static Rect copy(Rect r) {
        return r == null ? null : new Rect(r);
    }

    @Override
    public String toString() {
        return "MultiWindowStyle{type=" + mType + " zone=" + mZone + " option=0x" + Integer.toHexString(mOption)
                + " bounds=" + mBounds + " minPort=" + mMinBoundPortrait + " minLand=" + mMinBoundLandscape + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeInt(mZone);
        dest.writeInt(mOption);
        dest.writeTypedObject(mBounds, flags);
        dest.writeTypedObject(mMinBoundPortrait, flags);
        dest.writeTypedObject(mMinBoundLandscape, flags);
    }

    public static final Parcelable.Creator<MultiWindowStyle> CREATOR = new Parcelable.Creator<MultiWindowStyle>() {
        @Override
        public MultiWindowStyle createFromParcel(Parcel in) {
            MultiWindowStyle s = new MultiWindowStyle(in.readInt());
            s.mZone = in.readInt();
            s.mOption = in.readInt();
            s.mBounds = in.readTypedObject(Rect.CREATOR);
            s.mMinBoundPortrait = in.readTypedObject(Rect.CREATOR);
            s.mMinBoundLandscape = in.readTypedObject(Rect.CREATOR);
            return s;
        }

        @Override
        public MultiWindowStyle[] newArray(int size) {
            return new MultiWindowStyle[size];
        }
    };
}
