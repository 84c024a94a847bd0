/*
 * Shows the recent-task list as an OpenGL ES 2.0 scene: each adapter item becomes a RecentsGLTask
 * that the RecentsGLRenderer draws. Whenever the adapter reports a change, or tasks finish
 * loading, update() discards the renderer's task list and rebuilds it from the adapter. Every
 * touch event goes straight to the renderer instead of to child views. The GL thread is resumed
 * when the view is attached to a window and paused when it is detached.
 */
package com.sec.android.app.FlashBarService.recent;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class RecentsGLSurfaceView extends GLSurfaceView implements RecentsPanelView.RecentsScrollView {

    private static final String TAG = RecentsGLSurfaceView.class.getSimpleName();

    private RecentsPanelView.TaskDescriptionAdapter mAdapter;
    private RecentsCallback mRecentCallback;

    RecentsGLRenderer mRenderer;

    public RecentsGLSurfaceView(Context context) {
        this(context, null);
    }

    public RecentsGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Requests an ES 2.0 context; passing false picks an EGL config without a depth buffer.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(false);

        mRenderer = new RecentsGLRenderer(context);
        setRenderer(mRenderer);
        // Redraws every frame on the GL thread, so new tasks show up without calling
        // requestRender().
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The renderer gets every event with a null view argument, and returning true keeps the
        // rest of each gesture coming to this view.
        mRenderer.onTouch(null, ev);
        return true;
    }

    @Override
    public void onTasksLoaded() {
        Log.v("MIK", "onTasksLoaded");
        update();
    }

    @Override
    public void setMinSwipeAlpha(float minAlpha) {
    }

    @Override
    public void setAdapter(RecentsPanelView.TaskDescriptionAdapter adapter) {
        // update() reads mAdapter, so setAdapter must run before onTasksLoaded or any data change.
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                Log.v("MIK", "onChanged");
                update();
            }

            @Override
            public void onInvalidated() {
                Log.v("MIK", "onInvalidated");
                update();
            }
        });
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn into a new ARGB_8888
     * bitmap at its intrinsic size, so a 48x48 drawable gives a 48x48 bitmap. A null drawable
     * gives null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        final Bitmap bitmap;

        if (drawable == null) {
            bitmap = null;
        } else if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    private void update() {
        Log.v("MIK", "update: list size = " + mAdapter.getCount());
        mRenderer.clearTaskList();
        // Walks the adapter from its last item to its first, so the renderer gets tasks in reverse
        // adapter order: with 3 items it adds 2, then 1, then 0.
        for (int i = mAdapter.getCount() - 1; i >= 0; i--) {
            TaskDescription td = (TaskDescription) mAdapter.getItem(i);
            Log.v("MIK", "update: i = " + i + ", name = " + td.getLabel() + ", icon = " + td.getIcon() + ", th = " + td.getThumbnail());
            RecentsGLTask t = new RecentsGLTask(mRenderer);
            t.setTaskDescription(td);
            mRenderer.addTask(t);
            // Each task joins the list before its initialization is requested, so the renderer
            // already holds it.
            mRenderer.requestTaskInit(t);
        }
    }

    public void setCallback(RecentsCallback callback) {
        mRecentCallback = callback;
        mRenderer.setCallback(callback);
    }

    public void updateIcon(TaskDescription td) {
        Log.v("MIK", "updateIcon: "+" name = " + td.getLabel() + ", icon = " + td.getIcon() + ", th = " + td.getThumbnail());
        // If the renderer has no task for this description yet, nothing happens. Otherwise the
        // task is initialized again so it picks up the new icon.
        RecentsGLTask t = mRenderer.getTaskForDescription(td);
        if (t != null ) {
            mRenderer.requestTaskInit(t);
            Log.v("MIK", "updateIcon done");
        }
    }

    public void updateThumbnail(TaskDescription td) {
        Log.v("MIK", "updateThumbnail: "+" name = " + td.getLabel() + ", icon = " + td.getIcon() + ", th = " + td.getThumbnail());
        RecentsGLTask t = mRenderer.getTaskForDescription(td);
        if (t != null ) {
            // Same path as updateIcon: re-initializing the task makes it use the new thumbnail.
            mRenderer.requestTaskInit(t);
            Log.v("MIK", "updateThumbnail done");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Ties the GL thread's life to the window, so rendering runs only while the view is
        // attached.
        onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onPause();
    }

}
