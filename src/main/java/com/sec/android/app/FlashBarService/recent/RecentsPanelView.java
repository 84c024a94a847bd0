package com.sec.android.app.FlashBarService.recent;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.multiwindow.MultiWindowFacade;
import com.samsung.android.multiwindow.MultiWindowStyle;
import com.sec.android.app.FlashBarService.R;
import com.sec.android.app.FlashBarService.RecentsWindow;

import java.util.ArrayList;

/**
 * The recents panel: shows the tasks RecentTasksLoader found in its list child (a
 * RecentsScrollView with id recents_container), opens the task the user taps and removes the one
 * swiped away. A task picked while the panel sits over a split zone opens in that zone. The
 * panel is the list's RecentsCallback; it takes key focus while shown so Back reaches the window.
 */
public class RecentsPanelView extends FrameLayout implements RecentsCallback {
    private static final String TAG = "RecentsPanelView";

    /**
     * The list that shows the tasks: BaseContainer draws them as views, RecentsGLSurfaceView with
     * OpenGL. Both take their items from the adapter and report back through the callback.
     */
    public interface RecentsScrollView {
        void onTasksLoaded();

        void setAdapter(TaskDescriptionAdapter adapter);

        void setCallback(RecentsCallback callback);

        void setMinSwipeAlpha(float minAlpha);
    }

    /** Views of one item; the item view carries it as its tag. */
    public static class ViewHolder {
        public View thumbnailImageView;
        ImageView iconView;
        TextView labelView;
        public TaskDescription taskDescription;
    }

    /**
     * Gives the list one item per task of the panel, in the panel's order.
     */
    public class TaskDescriptionAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        public TaskDescriptionAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return (mRecentTaskDescriptions != null) ? mRecentTaskDescriptions.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mRecentTaskDescriptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /** A new, unbound item view for the list's pool of views. */
        public View createView(ViewGroup parent) {
            View convertView = mInflater.inflate(R.layout.recents_task_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.thumbnailImageView = convertView.findViewById(R.id.thumbnail_image_view);
            holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.labelView = (TextView) convertView.findViewById(R.id.app_label);
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createView(parent);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            TaskDescription td = mRecentTaskDescriptions.get(position);
            holder.taskDescription = td;
            holder.labelView.setText(td.getLabel());
            holder.iconView.setImageDrawable(td.getIcon());
            ((ImageView) holder.thumbnailImageView).setImageBitmap(td.getThumbnail());
            return convertView;
        }

        /** Unbinds an item view the list stopped showing, so it holds no task or bitmap. */
        public void recycleView(View v) {
            ViewHolder holder = (ViewHolder) v.getTag();
            holder.taskDescription = null;
            holder.iconView.setImageDrawable(null);
            ((ImageView) holder.thumbnailImageView).setImageBitmap(null);
        }
    }

    private ArrayList<TaskDescription> mRecentTaskDescriptions;
    private TaskDescriptionAdapter mListAdapter;
    private View mRecentsContainer;
    private RecentsWindow mRecentsWindow;
    private boolean mShowing;
    /** Set when the list changed; the list is told once the panel has been laid out again. */
    private boolean mTasksLoadedPending;

    public RecentsPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentsPanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecentsContainer = findViewById(R.id.recents_container);
        mListAdapter = new TaskDescriptionAdapter(getContext());
        ((RecentsScrollView) mRecentsContainer).setAdapter(mListAdapter);
        ((RecentsScrollView) mRecentsContainer).setCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setRecentsWindow(RecentsWindow recentsWindow) {
        mRecentsWindow = recentsWindow;
    }

    public void setMinSwipeAlpha(float minAlpha) {
        ((RecentsScrollView) mRecentsContainer).setMinSwipeAlpha(minAlpha);
    }

    /**
     * Whether (x, y), in the panel's coordinates, falls on the list of tasks.
     */
    public boolean isInContentArea(int x, int y) {
        Rect hit = new Rect();
        mRecentsContainer.getHitRect(hit);
        return hit.contains(x, y);
    }

    public void show(boolean show) {
        show(show, null, false, false);
    }

    /**
     * Showing puts the given tasks in the list; firstScreenful tells that more are on the way
     * (onTasksLoaded brings them). animate fades the panel in or out.
     */
    public void show(boolean show, ArrayList<TaskDescription> recentTaskDescriptions,
            boolean firstScreenful, boolean animate) {
        mShowing = show;
        if (show) {
            animate().cancel();
            setAlpha(1f);
            refreshRecentTasksList(recentTaskDescriptions, firstScreenful);
            setVisibility(View.VISIBLE);
            requestFocus();
            if (animate) {
                setAlpha(0f);
                animate().alpha(1f);
            }
        } else if (animate) {
            animate().alpha(0f).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.GONE);
                    setAlpha(1f);
                }
            });
        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Called by RecentTasksLoader when the full list, thumbnails included, is read. It replaces
     * the first screenful while the panel shows, and waits for the next show otherwise.
     */
    void onTasksLoaded(ArrayList<TaskDescription> tasks, boolean firstScreenful) {
        if (mShowing) {
            refreshRecentTasksList(tasks, firstScreenful);
        }
    }

    /**
     * After the panel is hidden the list lets go of the tasks, their icons and thumbnails.
     */
    public void onUiHidden() {
        if (!mShowing && mRecentTaskDescriptions != null) {
            mRecentTaskDescriptions = null;
            mListAdapter.notifyDataSetInvalidated();
        }
    }

    private void refreshRecentTasksList(ArrayList<TaskDescription> tasks, boolean firstScreenful) {
        mRecentTaskDescriptions = (tasks != null) ? new ArrayList<TaskDescription>(tasks)
                : new ArrayList<TaskDescription>();
        Log.i(TAG, "showing " + mRecentTaskDescriptions.size() + " tasks"
                + (firstScreenful ? " (first screenful)" : ""));
        mListAdapter.notifyDataSetInvalidated();
        mTasksLoadedPending = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mTasksLoadedPending) {
            mTasksLoadedPending = false;
            // Posted: the list also rebuilds its items in a posted update when it is attached,
            // and the items must be placed after that.
            post(new Runnable() {
                @Override
                public void run() {
                    ((RecentsScrollView) mRecentsContainer).onTasksLoaded();
                }
            });
        }
    }

    /**
     * The task of an item: the list hands over either the item view (its tag holds the task) or
     * the GL task.
     */
    private TaskDescription getTaskDescription(Object tag) {
        if (tag instanceof RecentsGLTask) {
            return ((RecentsGLTask) tag).getTaskDescription();
        } else if (tag instanceof View && ((View) tag).getTag() instanceof ViewHolder) {
            return ((ViewHolder) ((View) tag).getTag()).taskDescription;
        }
        return null;
    }

    /**
     * Opens the tapped task and closes the recents window. A running task comes to the front, any
     * other is started again from its intent; over a split zone it opens docked in that zone.
     */
    @Override
    public void handleOnClick(Object tag) {
        TaskDescription td = getTaskDescription(tag);
        if (td == null) {
            return;
        }
        Context context = getContext();
        int zone = RecentTasksLoader.getInstance(context).getFocusedZone();
        MultiWindowStyle style = null;
        if (zone != 0) {
            style = new MultiWindowStyle(MultiWindowStyle.TYPE_SPLIT);
            style.setZone(zone);
        }

        if (td.taskId >= 0) {
            if (style != null) {
                MultiWindowFacade facade = (MultiWindowFacade) context.getSystemService("multiwindow_facade");
                facade.moveOnlySpecificTaskToFront(td.taskId, null, 0, style);
            } else {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                am.moveTaskToFront(td.taskId, ActivityManager.MOVE_TASK_WITH_HOME);
            }
        } else {
            Intent intent = new Intent(td.intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY
                    | Intent.FLAG_ACTIVITY_TASK_ON_HOME | Intent.FLAG_ACTIVITY_NEW_TASK);
            if (style != null) {
                MultiWindowStyle.setMultiWindowStyle(intent, style);
            }
            try {
                context.startActivity(intent);
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot start recent task " + td.persistentTaskId, e);
            }
        }
        dismiss();
    }

    /**
     * The list has already taken the item away; the task leaves the panel's list and the system.
     */
    @Override
    public void handleSwipe(Object tag) {
        TaskDescription td = getTaskDescription(tag);
        if (td == null) {
            return;
        }
        if (mRecentTaskDescriptions != null) {
            mRecentTaskDescriptions.remove(td);
        }
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        MultiWindowFacade.removeTask(am, td.persistentTaskId, 0);
    }

    @Override
    public void dismiss() {
        if (mRecentsWindow != null) {
            mRecentsWindow.dismiss();
        }
    }
}
