/*
 * Draws a depth-scrolling stack of recent-task cards over a textured background with OpenGL ES
 * 2.0, and turns touch gestures into a scroll position that drives the cards' depths. Touches
 * enter through onTouch and pass to a GestureDetector, whose callbacks change mScrollPosition,
 * clamp it with adjustPosition and call layoutTasks, which spaces the tasks mDiff apart behind
 * that position. Flings and snaps run a Scroller in integer pixel units, stepped each frame by a
 * TimeAnimator. mTasks is shared between the UI and GL threads and guarded by locking on it. GL
 * work requested from other threads waits in mGLActionsQueue until the next onDrawFrame.
 */
package com.sec.android.app.FlashBarService.recent;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.interpolator.CubicEaseOut;
import android.view.animation.interpolator.SineEaseInOut;
import android.widget.Scroller;

import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import com.sec.android.app.FlashBarService.R;

public class RecentsGLRenderer implements GLSurfaceView.Renderer, GestureDetector.OnGestureListener,
        View.OnTouchListener {

	private FloatBuffer mBgVerticesData;
	private FloatBuffer mBgTextureVerticesData;

	/**
	 * Laid out from the end backwards: the last element sits at mScrollPosition and each earlier
	 * one mDiff further back, so index 0 is deepest. Every access that can race with the GL thread
	 * locks on this list.
	 */
	private final ArrayList<RecentsGLTask> mTasks = new ArrayList<RecentsGLTask>();

    private int mBgTextureHandle;

	private RecentsHelper mHelper = new RecentsHelper();

    private int mWidth;
    private int mHeight;
    
    private float[] mViewMatrix = new float[16];
    private float[] mProjectionMatrix = new float[16];

    /**
     * Scroll offset in scene units; converting to Scroller pixels multiplies by mScrollMultiplier.
     */
    private float mScrollPosition = 0.0f;

    private float mMinPos = 0;
    /**
     * Upper scroll bound, recomputed by each layout as (laid-out task count - 1) * mDiff.
     */
    private float mMaxPos = 10;
    private final float zoom = 10;

    private float eyeY;

    private boolean mTapped = false;
    private RecentsGLTask mTappedTask = null;
    private float mDiff;
    /**
     * Pixels per scene unit: 750 / zoom * density, so 150 at density 2.
     */
    private float mScrollMultiplier = 750.0f;

    /**
     * Set by a dismissal; the next layout consumes it to close the gap left by the removed task.
     */
    private boolean mChildRemoved;
    private Context mContext;
    private RecentsCallback mCallback;

    /**
     * Exposed through getSmoothingSpeed: 18 after a surface creation or dismissal, dropping to 3
     * once onDrawFrame sees every task settled, and during a drag.
     */
    private float mSmoothingSpeed = 18.0f;

    private Scroller mScroller;
    TimeAnimator mFlingAnimator = new TimeAnimator();
    private final GestureDetector mGestureDetector;
    
    RecentsGLRenderer (Context context) {
        mScroller = new Scroller(context);
    	mGestureDetector = new GestureDetector(context, this);
        mContext = context;

        Resources res = context.getResources();
        TypedValue tv = new TypedValue();

        // Camera eye Y offset
        res.getValue(R.fraction.recents_gl_eye_y,tv,false);

        eyeY = tv.getFloat();

        // Distance between two neighbouring tasks
        res.getValue(R.fraction.recents_gl_task_distance,tv,false);

        // Spacing is stored pre-multiplied by zoom, the same scale the task positions use.
        mDiff = tv.getFloat() * zoom;

        mScrollMultiplier /= zoom;

        mScrollMultiplier *= res.getDisplayMetrics().density;

        mFlingAnimator.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                // Each animator tick advances the scroller, converts its pixel x back to a scroll
                // position and clamps it. A moved position triggers a relayout. A clamped position
                // that did not move means the bound was reached, so the scroller is stopped
                // instead of running out its duration.
                if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
                	float oldPos = mScrollPosition;
                	mScrollPosition = mScroller.getCurrX() / mScrollMultiplier;
                	boolean adjusted = adjustPosition();
                	
                	if (oldPos != mScrollPosition)
                		layoutTasks();
                	else if (adjusted) {
                		Log.v("MIK", "Finishing scroll, old = " + oldPos + " and new = " + mScrollPosition);
                		mScroller.forceFinished(true);
                	}
                } else {
                	Log.v("MIK", "mFlingAnimator stopped");
                	mFlingAnimator.cancel();
                }
            }
        });
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // Enable alpha blend
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard source-over blending, so the task alpha that onTaskDismissed animates fades
        // cards over the background.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        mHelper.init(mContext);

        // Set up the camera
        Matrix.setLookAtM(mViewMatrix, 0, 0, zoom*eyeY, zoom, 0f, 0f, -5f, 0f, 1f, 0f);
        // Task camera sits zoom*eyeY above the origin, while the background camera below sits
        // level; both scale x and y by zoom so scene units match the task spacing.
        Matrix.scaleM(mViewMatrix, 0, zoom, zoom, 1f);
        Matrix.setLookAtM(mBgViewMatrix, 0, 0, 0, zoom, 0f, 0f, -5f, 0f, 1f, 0f);
        Matrix.scaleM(mBgViewMatrix, 0, zoom, zoom, 1f);

        // Prepare the background texture
        mBgTextureHandle = RecentsHelper.loadTexture(mContext, 2130837691);

        mSmoothingSpeed = 18.0f;
        
        Log.v("MIK", "onSurfaceCreated");
    }

    private float[] mBgMatrix = new float[16];
    private float[] mBgViewMatrix = new float[16];

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);

        // Frustum keeps x at ±1 and sets y to ±1/ratio to preserve aspect: a 1080x1920 surface
        // gives ratio 0.5625 and top 1.778.
        final float ratio = (float) width / height;
        final float left = -1;
        final float right = 1;
        final float bottom = -1.0f / ratio;
        final float top = 1.0f / ratio;
        final float near = 1;
        final float far = 30f;

        Matrix.frustumM(mProjectionMatrix, 0, left, right, bottom, top, near, far);

        // The background matrix depends only on the projection and its own view, so it is built
        // once per size change, not each frame.
        Matrix.multiplyMM(mBgMatrix, 0, mProjectionMatrix, 0, mBgViewMatrix, 0);

        // Store the width and height for touch handling
        mWidth = width;
        mHeight = height;

        // Tasks must be laid out with force after their GL setup so positions apply to the new
        // surface size.
        RecentsGLTask.initGL(mContext, mHelper, (right-left), (top-bottom), width, height);
        layoutTasks(true);

        // Tasks in front of the focused position start drawing from position 0
        synchronized (mTasks) {
            float back = RecentsHelper.getFloatFromResource(mContext.getResources(), R.fraction.recents_gl_back_position);
            // Walks from the deepest task forward and snaps drawPosition to 0 while positions stay
            // below the back position. It stops at the first task that is not, since later tasks
            // only sit further forward.
            for (RecentsGLTask t : mTasks) {
                if (t.position < back)
                	t.drawPosition = 0;
                else
                	break;
            }
        }

        Log.v("MIK", "left = " +left + ", right = " + right + ", bottom = " + bottom + ", top = " + top + ", near = " + near + ", far = " + far + ", width = " + width + ", height = " + height);

        // Prepare background
        float coords[] = {
                left, top, 0.0f,   // top left
                left, bottom, 0.0f,   // bottom left
                right, top, 0.0f,   // top right
                right, bottom, 0.0f,   // bottom right
        };

        mBgVerticesData = RecentsHelper.loadToBuffer(coords);

        float textureCoords[] = {
                0.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 0.0f,
                1.0f, 1.0f,
        };
        mBgTextureVerticesData = RecentsHelper.loadToBuffer(textureCoords);
    }

    private final ArrayList<Runnable> mGLActionsQueue = new ArrayList<Runnable>();

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        drawBackground();

        // Queued GL actions run here because only the GL thread holds the context; clearing under
        // the same lock keeps an action added mid-run from being lost or run twice.
        synchronized (mGLActionsQueue) {
            for (Runnable r : mGLActionsQueue)
                r.run();

            mGLActionsQueue.clear();
        }

        boolean smoothing = false;
        synchronized (mTasks) {
            // Draw from a copy of the task list
        	ArrayList<RecentsGLTask> mTasksCopy = new ArrayList<RecentsGLTask>(mTasks);
        	
        	for (RecentsGLTask t : mTasksCopy) {
                t.draw(mViewMatrix, mProjectionMatrix);

                // Any task whose animated drawPosition has not yet reached its target keeps
                // smoothing on; once all are within 0.0001, the speed falls back to 3.
                if (Math.abs(t.drawPosition - t.position) > 0.0001f)
                    smoothing = true;
            }
        }
        if ( !smoothing && mSmoothingSpeed != 3.0f) {
            mSmoothingSpeed = 3.0f;
            Log.v("MIK", "Smoothing ended!");
        } else if (mSmoothingSpeed != 3.0f) {
            Log.v("MIK", "Smoothing!");
        }
    }

    private void drawBackground() {
        GLES20.glUseProgram(mHelper.getProgram());
        GLES20.glUniformMatrix4fv(mHelper.getLocation("u_MVPMatrix"), 1, false, mBgMatrix , 0);

        // Prepare the background coordinate data
        int PositionHandle = mHelper.getLocation("a_Position");
        GLES20.glVertexAttribPointer(PositionHandle, 3, GLES20.GL_FLOAT, false, 0, mBgVerticesData);

        int TextureCoordinateHandle = mHelper.getLocation("a_TexCoordinate");
        GLES20.glVertexAttribPointer(TextureCoordinateHandle, 2, GLES20.GL_FLOAT, false, 0, mBgTextureVerticesData);

        GLES20.glEnableVertexAttribArray(mHelper.getLocation("a_Position"));
        GLES20.glEnableVertexAttribArray(mHelper.getLocation("a_TexCoordinate"));

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D , mBgTextureHandle);
        // a_Color gets a constant opaque black via glVertexAttrib4fv, since no array is enabled
        // for it.
        int ColorHandle = mHelper.getLocation("a_Color");
        float color[] = { 0.0f, 0.0f, 0.0f, 1.0f };
        GLES20.glVertexAttrib4fv(ColorHandle, color, 0);

        // Draw the background
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    @Override
    public boolean onDown (MotionEvent e) {
        Log.i("MIK", "onDown, mScroller.isFinished() = " + mScroller.isFinished());
    	
    	// A touch during a running fling or snap only stops the scroller and arms no tap;
    	// otherwise tasks are hit-tested front to back.
    	if (mScroller.isFinished()) {
	        mTapped = true;
	        Pair<float[], float[]> vector = computeVector(e.getX(), e.getY());
	
	        int tasksCount = mTasks.size();
	        for (int i = tasksCount - 1; i >= 0; i--) {
	            RecentsGLTask t = mTasks.get(i);
	            PointF p = computeCoords(vector, t.position);
	            // Only tasks behind the front slot (position below mDiff) can take the tap; the
	            // first one that accepts ACTION_DOWN becomes mTappedTask.
	            if (t.position < mDiff - 0.0001f)  {
	                if (t.onMotionEvent(MotionEvent.ACTION_DOWN, p.x, p.y, false)) {
	                    mTappedTask = t;
	                    break;
	                }
	            }
	        }
    	} else {
    		mScroller.forceFinished(true);
    	}
        return true;
    }

    /**
     * Builds the picking ray under a touch point by unprojecting it at two window depths. Y is
     * flipped because GL window coordinates start at the bottom. Each result is divided by w to
     * get Cartesian coordinates.
     */
    private Pair<float[], float[]> computeVector(float x1, float y1) {
        float[] start = new float[4];
        int viewport[] = { 0, 0, mWidth, mHeight };

        GLU.gluUnProject(x1, mHeight-y1, -2 , mViewMatrix, 0, mProjectionMatrix, 0, viewport, 0, start, 0);
        int type = 1;
        start[0] = start[0] /start[3] * type;
        start[1] = start[1] /start[3] * type;
        start[2] = start[2] /start[3] * type;
        float[] end = new float[4];
        GLU.gluUnProject(x1, mHeight-y1, -1 , mViewMatrix, 0, mProjectionMatrix, 0, viewport, 0, end, 0);
        end[0] = end[0] /end[3] * type;
        end[1] = end[1] /end[3] * type;
        end[2] = end[2] /end[3] * type;

        return new Pair<float[], float[]>(start, end);
    }

    /**
     * Intersects the ray with the plane z = dist by linear interpolation. For start z 0, end z -1
     * and dist -0.5, t is 0.5 and the point lies halfway between start and end.
     */
    private PointF computeCoords(	Pair<float[], float[]> vector, float dist) {
        float z0 = dist;
        float t = (z0 - vector.first[2]) / (vector.second[2] - vector.first[2]);
        float x0 = t * (vector.second[0] - vector.first[0]) + vector.first[0];
        float y0 = t * (vector.second[1] - vector.first[1]) + vector.first[1];
        return new PointF(x0, y0);
    }

    @Override
    public void onShowPress (MotionEvent e) {}

    @Override
    public boolean onSingleTapUp (MotionEvent e) {
        Log.i("MIK", "onSingleTapUp mTapped = " + mTapped);

        if (mTapped) {
            mTapped = false;
            if (mTappedTask != null) {
                Pair<float[], float[]> vector = computeVector(e.getX(), e.getY());

                // The ray is recomputed at release and intersected at the task's current depth,
                // which may have moved since onDown.
                PointF p = computeCoords(vector, mTappedTask.position);
                mTappedTask.onMotionEvent(MotionEvent.ACTION_UP, p.x, p.y, true);
                mTappedTask = null;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        float oldPos = mScrollPosition;

        // Finger moving up gives positive distanceY and lowers the position: 30 px at multiplier
        // 150 moves it 0.2.
        mScrollPosition -= (distanceY / mScrollMultiplier);
        adjustPosition();

        if (mScrollPosition != oldPos)
        	layoutTasks();

        // Any drag cancels a pending tap, so a scroll that starts on a card never launches it.
        if (mTappedTask != null) {
            mTappedTask.onMotionEvent(MotionEvent.ACTION_CANCEL);
            mTappedTask = null;
        }

        mSmoothingSpeed = 3.0f;

        return true;
    }

    /**
     * Clamps mScrollPosition to [mMinPos, mMaxPos] and reports whether clamping happened, which
     * the fling tick uses to detect hitting a bound.
     */
    private boolean adjustPosition() {
    	if (mScrollPosition < mMinPos) {
            mScrollPosition = mMinPos;
            return true;
        } else if (mScrollPosition > mMaxPos) {
            mScrollPosition = mMaxPos;
            return true;
        } else
        	return false;

    }

    @Override
    public void onLongPress (MotionEvent e) {
        Log.i("MIK", "onLongPress");

        mTapped = false;

        if (mTappedTask != null) {
            mTappedTask.onMotionEvent(MotionEvent.ACTION_CANCEL);
            mTappedTask = null;
        }
    }

    @Override
    public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	
    	// Vertical velocity is fed into the Scroller's x axis, so getCurrX and getFinalX hold the
    	// scroll in pixels. The ±100000 bounds leave clamping to adjustPosition.
    	mScroller.fling((int) (mScrollPosition * mScrollMultiplier), 0, (int) velocityY, 0,
    			-100000, 100000, 0, 0);
    	
    	float fx = mScroller.getFinalX() / mScrollMultiplier;
    	// Java % keeps the dividend's sign, so f1 is the current position truncated toward zero to
    	// a multiple of mDiff.
    	float f1 = mScrollPosition - mScrollPosition % mDiff;
    	
    	Log.i("MIK", "onFling to " + fx);
   	    
    	float k;
    	k = fx % mDiff;
    	
    	// A short fling ending within one slot of f1 moves exactly one slot in its direction or
    	// returns to f1. With mDiff 2, position 3.2 and predicted 3.5, f1 is 2 and a positive
    	// velocity gives 4.
    	if (Math.abs(f1-fx) < mDiff) {
    		if (velocityY > 0 && mScrollPosition > 0)
    			fx = f1 + mDiff;
    		else if (velocityY < 0 && mScrollPosition < 0)
    			fx = f1 - mDiff;
    		else
    			fx = f1;
    		mScroller.setFinalX((int) (fx * mScrollMultiplier));
    		mScroller.extendDuration(333);
    		
            Log.i("MIK", "onFling 1 fixed to " + fx + ", v2 = " + velocityY);
    	} else if (k != 0) {
    		// A longer fling rounds its end to the nearest multiple of mDiff: with mDiff 2, 7.3
    		// becomes 8 and 6.7 becomes 6.
    		if (Math.abs(k) > mDiff / 2 && k > 0)
    			fx = fx + (mDiff - k);
    		else if (Math.abs(k) > mDiff / 2 && k < 0)
    			fx = fx - (mDiff + k);
    		else
    			fx = fx - k;
    		mScroller.setFinalX((int) (fx * mScrollMultiplier));
    		
	        Log.i("MIK", "onFling 2 fixed to " + fx);
    	}
        
    	mTapped = false;
        if (mTappedTask != null) {
            mTappedTask.onMotionEvent(MotionEvent.ACTION_CANCEL);
            mTappedTask = null;
        }
        
        
        mFlingAnimator.start();
        
        Log.v("MIK", "mFlingAnimator started");
        
        return true;
    }

    // ------------------------- Common methods

    public void addTask(RecentsGLTask task) {
        synchronized (mTasks) {
            mTasks.add(task);
            // Layout runs before the scroll reset below, so the reset to 0 takes effect at the
            // next layout.
            layoutTasksLocked();

        }
        mScrollPosition = 0;
    }

    public void clearTaskList() {
        synchronized (mTasks) {
            // Texture deletion is only queued; the GL thread performs it on the next frame, after
            // these tasks have left the list.
            for (RecentsGLTask task: mTasks)
                requestTaskCleanUp(task);

            mTasks.clear();
        }
    }

    private void layoutTasks() {
        layoutTasks(false);
    }

    private void layoutTasks(boolean forceLayout) {
        synchronized (mTasks) {
           	layoutTasksLocked(forceLayout);
        }
    }

    private void layoutTasksLocked() {
        layoutTasksLocked(false);
    }

    private void layoutTasksLocked(boolean forceLayout) {
        // After a dismissal, the scroll steps back one slot unless the frontmost task already sits
        // at mMinPos. An empty list returns early and leaves the flag set.
        if (mChildRemoved) {
            if (mTasks.size() == 0)
                return;
            else if (mTasks.get(mTasks.size() - 1).position != mMinPos)
                    mScrollPosition -= mDiff;
            mChildRemoved = false;
        }

        Log.v("MIK", "--------------------- layoutTasksLocked begin: mScrollPosition = " + mScrollPosition);
        
        float nextChildPosition = mScrollPosition;

        for (int i = mTasks.size() - 1; i >= 0; i--) {
            RecentsGLTask t = mTasks.get(i);

            // Disappearing tasks keep their place in the list for their fade but take no slot, so
            // the others close the gap at once.
            if (!t.mIsDisappearing) {
                t.layout(nextChildPosition, forceLayout);
                nextChildPosition -= mDiff;
            }
        }

        // With n tasks laid out, nextChildPosition ends at mScrollPosition - n*mDiff, so this
        // gives (n-1)*mDiff: 6 for four tasks spaced 2 apart.
        mMaxPos = mScrollPosition - nextChildPosition - mDiff;

        Log.v("MIK", "--------------------- layoutTasksLocked end");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector reports handling a release that ends in a tap or fling, so the snap below
        // only runs for releases it did not handle, such as the end of a slow drag.
        if (mGestureDetector.onTouchEvent(event))
            return false;
       
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        	float k, fx = mScrollPosition;
        	k = mScrollPosition % mDiff;
        	
        	// Snap to the nearest task position
        	if (k != 0) {
        		// Snapping rounds away from the lower slot only past 65% of a slot: with mDiff 2,
        		// 3.5 snaps to 4 but 3.2 snaps back to 2.
        		if (Math.abs(k) > mDiff * 0.65 && k > 0)
        			fx = mScrollPosition + (mDiff - k);
        		else if (Math.abs(k) > mDiff * 0.65 && k < 0)
        			fx = mScrollPosition - (mDiff + k);
        		else
        			fx = mScrollPosition - k;
        		mScroller.startScroll((int) (mScrollPosition * mScrollMultiplier), 0,
        				(int) ((fx - mScrollPosition) * mScrollMultiplier), 0, 333);
	            mFlingAnimator.start();
        	}
        	
        	break;
        default:
        	break;
        }
        

        return false;
    }

    public void onTaskDismissed(final RecentsGLTask t) {
        // Marking the task disappearing before the layout removes it from the spacing while it
        // stays drawn for the fade.
        t.mIsDisappearing = true;
        mChildRemoved = true;
        mSmoothingSpeed = 18.0f;

        layoutTasks();

        // The property names are resolved to setAlpha and setScale on the task; alpha starts 167
        // ms into the 667 ms set.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(t, "alpha", 0f);
        alpha.setStartDelay(167);
        alpha.setInterpolator(new SineEaseInOut());

        ObjectAnimator scale = ObjectAnimator.ofFloat(t, "scale", 0.97f);

        scale.setInterpolator(new CubicEaseOut());

        Log.v("MIK", "alpha=" + t.getAlpha() + ", scale=" + t.getScale());
        t.setAlpha(t.getAlpha());
        t.setScale(t.getScale());

        AnimatorSet set = new AnimatorSet();
        set.play(scale).with(alpha);
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The task leaves the list and frees its resources only when the fade ends, then
                // the callback is told of the swipe.
                synchronized (mTasks) {
                    mTasks.remove(t);
                }
                t.cleanUp();

                mCallback.handleSwipe(t);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        set.setDuration(667);
        set.start();
    }

    public void onTaskLaunched(RecentsGLTask t) {
        Log.v("MIK", "RecentsGLTask launched!");
        mCallback.handleOnClick(t);
    }


    public boolean isSmoothing() {
        return true;
    }

    public float getZoom() {
        return zoom;
    }

    public float getSmoothingSpeed() {
        return mSmoothingSpeed;
    }

    public RecentsGLTask getTaskForDescription(TaskDescription td) {
        ArrayList<RecentsGLTask> taskCopy;
        synchronized (mTasks) {
            // Cloning under the lock lets the search run unlocked; matching is by identity of the
            // TaskDescription.
            taskCopy = (ArrayList<RecentsGLTask>) mTasks.clone();
        }
        for (RecentsGLTask task : taskCopy) {
            if ( task.getTaskDescription() == td)
                return task;
        }
        return null;
    }

    public void setCallback(RecentsCallback callback) {
        mCallback = callback;
    }

    public void requestTaskInit(final RecentsGLTask t) {
        Log.v("MIK", "requestTaskInit");

        synchronized (mTasks) {
            // Init is queued only for a task still in the list, so a task removed meanwhile gets
            // no GL setup.
            if (mTasks.contains(t)) {
                synchronized (mGLActionsQueue) {
                    mGLActionsQueue.add(new Runnable() {
                        @Override
                        public void run() {
                            t.delayedGLInit();
                        }
                    });
                }
            }
        }
    }

    public void requestTaskCleanUp(RecentsGLTask t) {
        Log.v("MIK", "requestTaskCleanUp");

        // Texture names are read on the calling thread, while deletion runs on the GL thread at
        // the next frame.
        final int textures[] = t.getLocalTextures();
        synchronized (mGLActionsQueue) {
            mGLActionsQueue.add(new Runnable() {
                @Override
                public void run() {
                    GLES20.glDeleteTextures(textures.length, textures, 0);
                }
            });

        }
    }
}
