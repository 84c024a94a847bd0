/*
 * Lays out recent-task item views as a middle band of freely moving items between a top stack and
 * a bottom stack, and turns drags, flings, swipes and taps into moves between them. Items live in
 * the list views, with the top stack at the low indices; topStackIndex is the last top-stack index
 * and bottomStackIndex the first bottom-stack index. doScroll does the scrolling: it shifts
 * positions, pops or pushes stack items, tilts the middle band at either end and rescales items by
 * depth. dispatchTouchEvent feeds the gesture detector, whose onScroll and onFling (through the
 * mover runnable and the Scroller) call doScroll, or hands events to the swipe helper, whose
 * dismissals reach onChildDismissed and are closed up by MyRemoverRunnable. update rebuilds every
 * item from the adapter, and onTasksLoaded then drops them into the bottom stack and scrolls them
 * into place.
 */
package com.sec.android.app.FlashBarService.recent;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.sec.android.app.FlashBarService.R;
import com.sec.android.app.FlashBarService.SwipeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public abstract class BaseContainer extends RelativeLayout implements RecentsPanelView.RecentsScrollView,
	SwipeHelper.Callback {

    /**
     * Shared tilt applied to every middle item: negative after pushing past the top end, positive
     * after pushing past the bottom end, limited to mMaxRotateAngle either way and eased back to
     * zero by MyRestoreRotationRunnable.
     */
    float rotated_angle = 0.0f;

    // button 3D rotate animation
    protected static float ROTATE_SPEED = 0.075f * 4;
    
    /**
     * Eases rotated_angle back to zero in equal steps, one every timeout ms. Each run takes
     * timeout off global_timeout and removes the angle divided by the steps left, so an angle of 9
     * loses 9/9 = 1 at 90 left, then 8/8 = 1 at 80, and so on, reaching zero on the ninth run
     * about 90 ms later.
     */
    private class MyRestoreRotationRunnable implements Runnable {    	
    	int timeout = 10;
    	int global_timeout = 100;
    	
    	MyRestoreRotationRunnable(){
    		init();
    	}
        /**
         * Resets the countdown to 100 so every restore starts fresh; restoreRotation calls this
         * before each post.
         */
        MyRestoreRotationRunnable init() {
        	global_timeout = 100;
	    	return this;
	    }
  	    @Override
        public void run()
	    { 	    
		    // With no items there is nothing to tilt, so it stops without reposting.
		    if (views.size() == 0){
		    	Log.i("MIK", "can't start MyRestoreRotationRunnable");
		    	return;		    	
		    }
	        global_timeout -= timeout;
	        float dpm = (float)(rotated_angle / (global_timeout / timeout));
	        rotated_angle -= dpm;
	        
	        // Snaps to zero once what is left is smaller than one step, absorbing float rounding
	        // so the repost below ends.
	        if (Math.abs(rotated_angle) < Math.abs(dpm)) rotated_angle = 0;
	        // Only middle items are tilted; items in either stack are left untouched.
	        for (int k = topStackIndex + 1; k < bottomStackIndex; k++) {
	            View view = views.get(k);	      
	        	setRotation(view, rotated_angle);
	        }
	        
	        if (rotated_angle != 0)
	        	BaseContainer.this.postDelayed(this, timeout);	    		        
	    }
    }    
   
    /**
     * These static fields are loaded from resources in every constructor, so all instances share
     * the values of the last one built.
     */
    protected static int mMaxRotateAngle;
    
    protected static int STACK_ANIMATION_DURATION = 200;
    protected static int CLOSE_ANIMATION =      200;
    // Swipe helper, etc.
    protected SwipeHelper mSwipeHelper;
    
    protected static float BOTTOM_STACK_BORDER;
    protected static int MAX_STACK_APPS = 18;
    
    /**
     * Pool of item views that update can rebind; filled by setAdapter, onChildDismissed and update
     * itself, and drained as update binds adapter items.
     */
    private HashSet<View> mRecycledViews;    
    
    private long Z_ANIMATION_DURATION = 100L;

    /**
     * Both defaults are replaced from resources in the constructor. An item just after the top
     * stack that moves past mTopStackReleaseDistance lets the top stack give one item back; an
     * item just before the bottom stack that moves under mBottomStackReleaseDistance does the same
     * for the bottom stack.
     */
    protected float mTopStackReleaseDistance = 220;
    protected float mBottomStackReleaseDistance = 507;

    float dx = 0.0f;
    float dy = 0.0f;
    boolean doMove = false;

    // scroller    
    Scroller scroller;
    // gesture detector,    
    GestureDetector gd;

    /**
     * Distance along the scroll axis a finger must travel from its down point before onScroll
     * starts scrolling.
     */
    private int mPagingTouchSlop;
    
    // Scroll event
    protected boolean mScrolling;
    /**
     * Once mScrolling or mSwipe is set, dispatchTouchEvent routes the rest of the gesture only to
     * the gesture detector or the swipe helper and cancels it for children.
     */
    protected boolean mSwipe;
    /**
     * Set on touch down and cleared on up; while set, building a tilt removes any pending restore
     * so the tilt follows the finger.
     */
    protected boolean mFingerOnDisplay;

    /**
     * Top-stack slot k sits at mTopStackStartPosition + k * mTopStackDistance; doScroll snaps an
     * item one unit past its slot when it joins.
     */
    protected static float mTopStackStartPosition;
    protected static float mTopStackDistance;
    
    /**
     * Once the first item passes mBeginRotateDownDistance, or the last falls below
     * mBeginRotateUpDistance, with the matching stack empty, further drags tilt the middle band
     * instead of moving it.
     */
    protected static float mBeginRotateDownDistance;
    protected static float mBeginRotateUpDistance;
   
    /**
     * Scale step per depth: a middle item n places before the bottom stack is drawn at 1 - n *
     * Z_DIFF, so with bottomStackIndex 5 item 4 is at 0.915 and item 0 at 0.575.
     */
    protected static float Z_DIFF = 0.085f;
    protected static float TOP_STACK_Z_DIFF = 0.025f;
    protected static int SHADOW_ANIMATION_DURATION = 300;
    
    /**
     * Per-run step MyRemoverRunnable uses to close a gap; the second value is used when a single
     * item is left.
     */
    protected static int mAnimationScrollStep;
    protected static int mAnimationScrollStepForSizeOne;

    public BaseContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
	mBottomStackVisiblePart = getResources().getDimension(R.dimen.bottom_stack_part_height);
	mMaxRotateAngle = getResources().getInteger(R.integer.max_rotate_angle);
    	mTopStackStartPosition =getResources().getDimension(R.dimen.top_appstack_start_padding);    	
    	mTopStackDistance = getResources().getDimension(R.dimen.top_appstack_padding);
    	mBeginRotateDownDistance = getResources().getDimension(R.dimen.rotate_down_start_padding);
    	mBeginRotateUpDistance = getResources().getDimension(R.dimen.rotate_up_start_padding);
    	
        mPagingTouchSlop = ViewConfiguration.get(mContext)
                .getScaledPagingTouchSlop();
        
        mBottomStackReleaseDistance = getResources().getDimension(R.dimen.release_distance_bottom_stack);
        mTopStackReleaseDistance = getResources().getDimension(R.dimen.release_distance_top_stack);
        
        mAnimationScrollStep = (int) getResources().getDimension(R.dimen.animation_scroll_step);
        mAnimationScrollStepForSizeOne = (int) getResources().getDimension(R.dimen.animation_scroll_step_one_item);
        
    	// OnGestureListener
        gd = new GestureDetector(
        	getContext(),
	    new GestureDetector.OnGestureListener() {
		    // Position along the scroll axis at touch down, used for the paging-slop test.
		    private float initialPos;
		    @Override
			public boolean onSingleTapUp(MotionEvent e) {
			// A tap that lands on no item closes the panel through the callback; taps on items
			// fall through to the children.
			View v = getChildAtPosition(e);
			if (v == null){
			    mCallback.dismiss();
			}
			return false;
		    }

		    @Override
			public void onShowPress(MotionEvent e) {
		    }	

		    @Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX and distanceY are previous minus current, so the band moves by the negated
			// value and follows the finger. Scrolling only begins once the finger is
			// mPagingTouchSlop from its down point; after that every call scrolls, and returning
			// true makes dispatchTouchEvent set mScrolling.
			float d = getScrollDistance(distanceX, distanceY);
			boolean ret;
			if (mScrolling
			    || (Math.abs(getScrollDistance(e2.getX(), e2.getY()) - initialPos) >= mPagingTouchSlop)){
			    ret = true;
			    mScrolling = true;
			    doScroll(-d);
			} else {
			    ret = false;
			}
			
			return ret;
		    }
		    
		    @Override
			public void onLongPress(MotionEvent e) {}

		    @Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                           float velocityY) {
			// Velocity is clamped to between -3000 and 3000 and always fed to the Scroller on the
			// Y axis with no bounds, which is why the mover reads only getCurrY; a 5000 fling runs
			// as 3000.
			float v = getScrollVelocity(velocityX, velocityY);
			if (v > 3000) {
			    v = 3000;
			} else if (v < -3000) {
			    v = -3000;
			}
			scroller.fling((int)e2.getX(), (int)e2.getY(), 0, (int)v, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
			// The mover then steps doScroll on later frames until the fling ends or doScroll
			// returns false.
			BaseContainer.this.postDelayed(mover, 1);
			return true;
		    }
		    
		    @Override
			public boolean onDown(MotionEvent e) {
			// Returning false on down lets dispatchTouchEvent pass the down on to children, so
			// taps still reach items.
			initialPos = getScrollDistance(e.getX(), e.getY());
			mFingerOnDisplay = true;
			return false;
		    }
		}
		);
        // With long press off, a finger that rests and then moves still produces onScroll calls.
        gd.setIsLongpressEnabled(false);
	
        scroller = new Scroller(getContext());
        mPerformanceHelper = RecentsScrollViewPerformanceHelper.create(context,
                        attrs, this, true);
        mRecycledViews = new HashSet<View>(); 
    }	

    public BaseContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }	

    public BaseContainer(Context context) {
        this(context, null);
    }	

    // Internal lists for views    
    ArrayList<View> views = new ArrayList<View>();
    /**
     * Last index of the top stack, -1 when it is empty; indices topStackIndex + 1 up to
     * bottomStackIndex - 1 are the middle items that move, tilt and can be dismissed.
     */
    int topStackIndex = -1;
    /**
     * Indicates the first index of item in bottom stack
     */
    int bottomStackIndex = Integer.MAX_VALUE;
    
    protected static float mBottomStackVisiblePart;
    
    /**
     * Scrolling item
     */
    protected View target = null;

    int scroll_type = -1;
    boolean should_send_cancel = false;
    boolean should_clean_rotation = false;
    
    /**
     *  Interpolators
     */
    AccelerateInterpolator mAccelerateInterpolator = new AccelerateInterpolator(1.5f);
    DecelerateInterpolator mDecelerateInterpolator = new DecelerateInterpolator(1.5f);
    
    /**
     * Holds at most one scale animation per item; stopAnimators ends and drops the old one before
     * a new one is stored, so two scale animations never run on one view.
     */
    HashMap<View, Animator> animators = new HashMap<View, Animator>();
    
    // Scroll callbacks
    Interpolator mScrollInterpolator = new AccelerateInterpolator();
    // some interpolator for shadow animation
    Interpolator mShadowInterpolator = new DecelerateInterpolator(3.0f);
    
    // Add new View.
    @Override
	public void addView(View child) {
    	// Each new item goes to index 0 of both views and the child list, keeping views.get(i) the
    	// same view as getChildAt(i); after three adds the third is at index 0. topStackIndex
    	// grows with every add, so all added items count as top-stack items until onTasksLoaded
    	// reassigns both indices.
    	views.add(0, child);
    	topStackIndex++;
    	bottomStackIndex = views.size();
        super.addView(child, 0);
    }
    
    MyRestoreRotationRunnable rotation_restorer = 
    	new MyRestoreRotationRunnable();
    
   /**
    * Cancels a pending restore and posts a fresh one, so only one restore is queued at a time and
    * it starts from a full countdown.
    */
   void restoreRotation() {
    	removeCallbacks(rotation_restorer);
    	post(rotation_restorer.init());
   }
   
   /**
    * Scrolls all items outside of the stacks.
    */
   boolean doScroll(float distance){
       return doScroll(distance, -1);
   }
   
   /**
    * 
    * 
    * @param distance
    * @param fix_index index bounding the range of scrolled items, or -1 for all items
    * @return true if an item was moved
    */
   boolean doScroll(float distance, int fix_index) {
	Log.i("MIK", "doScroll:d="+distance);
   	// ret reports whether any item moved; force makes the top stack take the next item even before
   	// it reaches its slot.
   	boolean ret = false, force = false;
   	// An empty list returns false, which stops the mover and MyRemoverRunnable; a zero distance
   	// returns true, so the first fling frame, whose delta is always 0, keeps the mover alive.
   	if ( views.size() == 0){
   		Log.i("MIK", "finish scroll");
   		ret = false;
   	} else {
	   	// Positive distance raises positions. A tilt left from the other direction is undone
	   	// first; otherwise, with an empty top stack and the first item past
	   	// mBeginRotateDownDistance, the call only deepens the tilt, and failing that the top stack
	   	// may give back its last item.
	   	if ( distance > 0 ){
	    	if (rotated_angle >0 && should_clean_rotation){
	    		should_clean_rotation = false;
	    		restoreRotation();
	    	} else {
			    if (topStackIndex == -1 && views.size() > 0 && getScrollPosition(views.get(0)) > mBeginRotateDownDistance)
	    			{
	    				// Each call tilts by ROTATE_SPEED and marks the tilt for cleanup; the band
	    				// itself does not move, and returning false ends a fling or remover.
	    				rotated_angle -= ROTATE_SPEED;
	    				should_clean_rotation = true;
			    		// While the finger is down the tilt must not be eased back, so a pending
			    		// restore is removed.
			    		if (mFingerOnDisplay && rotated_angle < 0)
	    					removeCallbacks(rotation_restorer);
	    				if (Math.abs(rotated_angle) > mMaxRotateAngle) {
	    					rotated_angle = -mMaxRotateAngle;
	    					return false;
	    				}
	    				for (int k = topStackIndex + 1; k < bottomStackIndex; k++) {
	    					View view = views.get(k);
	    					setRotation(view, rotated_angle);
	    				}
	    				
	            		return false;
	    			} else if (shouldReleaseFromTopStack()){
					    // The popped view plays the top-stack-out animation, the item now last in
					    // the top stack is shown through optShow, and the popped item's delete
					    // button is enabled again since it is back in the middle band.
					    View view = views.get(topStackIndex);
		    			Animation a = createTopStackOutAnimation();
	    				topStackIndex--;
	    				if (topStackIndex != -1) {
	    					View v0 = views.get(topStackIndex);
	    					optShow(v0);
	    				}
	    				view.findViewById(R.id.thumbnail_delete_image).setEnabled(true);
				    	view.startAnimation(a);
		    		}
	    	}
		    // With the top stack empty the first item is braked: steps are scaled up by position,
		    // so the step is cut to land exactly one unit past mBeginRotateDownDistance. At 100
		    // with threshold 150, gain 2 and distance 40, 100 + 80 passes 151, so distance becomes
		    // (151 - 100) / 2 = 25.5.
		    if (topStackIndex == -1 && views.size() > 0){
		    	View view = views.get(0);
				float rpos = getScrollPosition(view) / (float)getScrollSize();  // current position in layout
				float g = 1f + 2.5f * mScrollInterpolator.getInterpolation(rpos); // gain for scroll
				// smooth stopping
				float diff = getScrollPosition(view) + distance * g - (mBeginRotateDownDistance + 1);
				if (diff > 0){
					distance = (mBeginRotateDownDistance + 1 - getScrollPosition(view)) / g;
				}
				// end -- smooth stopping
			}
	        } else if ( distance < 0){	        		        	
	        	// Negative distance mirrors the branch above toward lower positions, using the
	        	// last item, mBeginRotateUpDistance and the bottom stack.
	        	if (rotated_angle < 0 && should_clean_rotation ) {
	        		should_clean_rotation = false;
	        		restoreRotation();
	        	} else if (bottomStackIndex == views.size() && views.size() > 0 && getScrollPosition(views.get(views.size() - 1)) < mBeginRotateUpDistance) {
			    // With an empty top stack and more than one item, this end is not tilted; force
			    // instead pushes the next item into the top stack below.
			    if (topStackIndex < 0 && views.size() != 1) {
			    		force = true;
			    } else {
			    	// rotation needed in more plane, not in plane of bottom stack
			    	rotated_angle += ROTATE_SPEED;
		    		should_clean_rotation = true;
		    		if (mFingerOnDisplay && rotated_angle > 0)
						removeCallbacks(rotation_restorer);
		    		if (Math.abs(rotated_angle) > mMaxRotateAngle) {
		    			rotated_angle = mMaxRotateAngle;
		    			return false;
		    		}
		    		for (int k = topStackIndex + 1; k < bottomStackIndex; k++) {
		    			View view = views.get(k);
		    			setRotation(view, rotated_angle);
		    		}
		    		
		    		return false;	
			    }
			} else if (shouldReleaseFromBottomStack()){
					// The released item is shown and animated out; bottomStackIndex then grows, so
					// each middle item is one place further from the bottom stack and shrinks one
					// Z_DIFF step: with the new index 5, item 4 goes from 1.0 to 0.915 and item 3
					// from 0.915 to 0.83.
					View view = views.get(bottomStackIndex);
			    	optShow(view);
					Animation a = createBottomStackOutAnimation();
				    bottomStackIndex++;
				    for (int k = topStackIndex + 1; k < bottomStackIndex; k++) {
				    	View view0 = views.get(k);
				    	
				    	float from = 1.0f - (bottomStackIndex - k - 1) * Z_DIFF;
				    	float to = 1.0f - (bottomStackIndex - k) * Z_DIFF;
				    	
				    		ObjectAnimator scalex_anim = ObjectAnimator.ofFloat(view0, "scaleX", new float[]{ from, to });
				    		ObjectAnimator scaley_anim = ObjectAnimator.ofFloat(view0, "scaleY", new float[]{ from, to });
				    	
						AnimatorSet animatorSet = new AnimatorSet();
						animatorSet.playTogether(scalex_anim, scaley_anim);
						animatorSet.setDuration(Z_ANIMATION_DURATION);
						stopAnimators(view0);
						animators.put(view0, animatorSet);
						animatorSet.start();
				    }
			    view.startAnimation(a);
		 		
		 	}
	        
	        
		   // Brakes the last item the same way so it stops one unit above mBeginRotateUpDistance.
		   if (bottomStackIndex == views.size() && views.size() > 0){
            	View view = views.get(views.size() - 1);
				float rpos = getScrollPosition(view) / (float)getScrollSize();  // current position in layout
				float g = 1f + 2.5f * mScrollInterpolator.getInterpolation(rpos); // gain for scroll
				// smooth stopping
				float diff = getScrollPosition(view) + distance * g - (mBeginRotateUpDistance - 1);
				if (diff < 0){
					distance = (mBeginRotateUpDistance - 1 - getScrollPosition(view)) / g;
				}
				// end -- smooth stopping
		   }
	   } else {
		   return true;
	   }
   	
    	// fix_index limits the move to one side of a gap: for negative distance the items from
    	// fix_index on move, for positive the items before it move, and if that range is empty the
    	// one item before it is taken.
    	int begin = topStackIndex + 1, end = bottomStackIndex;
    	if (fix_index != -1){
    		if (distance < 0)
    			begin = fix_index;
    		else {
    			end = fix_index;
    			if (begin == end && begin > 0)
    				begin--;
    		}
    	}
        // Each item's step is scaled by 1 + 2.5 * t squared, t being its position over
        // getScrollSize (the default AccelerateInterpolator squares its input), so an item at the
        // start moves 1x and one at the far end 3.5x; halfway, a distance of 10 becomes 16.25.
        for (int k = begin; k < end && k < views.size(); k++) {
        	View view = views.get(k);
        	
        	float rpos = getScrollPosition(view) / (float)getScrollSize(); // current position in layout    	
			float k0 = mScrollInterpolator.getInterpolation(rpos);
			float dy0 = distance* (1f + 2.5f * k0); 
			boolean res = setNewPosition(view, dy0);

			// With the base setNewPosition, which always reports true, ret ends true whenever at
			// least one item was in range.
			if (ret || res){
            	ret = true;
            } else {
            	ret = false;
            }
        }
        
        // TOP Stack fullfilling
        if (fix_index == -1){
	        // During a normal scroll the first middle item joins the top stack once it reaches its
	        // slot, or when force is set: with start 20, spacing 10 and two items stacked, index 2
	        // joins at 40 or less and is snapped to 41. The item it covers is hidden and its
	        // delete button disabled, matching canChildBeDismissed.
	        if (topStackIndex + 1  < views.size() && (getScrollPosition(views.get(topStackIndex + 1)) <= (mTopStackStartPosition + (topStackIndex + 1) * mTopStackDistance) || force)){
	            final View view0 = views.get(++topStackIndex);
	            if (topStackIndex > 0) {
	            	View v0 = views.get(topStackIndex - 1);
	            	optHide(v0);
	            }
	            view0.findViewById(R.id.thumbnail_delete_image).setEnabled(false);
	            setScrollPosition(view0, mTopStackStartPosition + topStackIndex * mTopStackDistance + 1);
	            
	            stopAnimators(view0);
	            Animation a = createTopStackInAnimation();
				view0.startAnimation(a);
	        }
	        	        
	        // Likewise the last middle item joins the bottom stack once past getScrollSize -
	        // BOTTOM_STACK_BORDER and is snapped there; the other middle items grow one Z_DIFF
	        // step since each is now one place nearer, and the joining item is hidden only when
	        // its animation ends so it stays visible while moving in.
	        if (bottomStackIndex - 1 >= 0 && getScrollPosition(views.get(bottomStackIndex - 1)) > getScrollSize() - BOTTOM_STACK_BORDER) {
	            final View view0 = views.get(--bottomStackIndex);
	            setScrollPosition(view0, getScrollSize() - BOTTOM_STACK_BORDER);
	            
				Animation a = createBottomStackInAnimation();
			    for (int k = topStackIndex + 1; k < bottomStackIndex; k++) {
			    	View view = views.get(k);
			    	float from = 1.0f - (bottomStackIndex - k) * Z_DIFF;
			    	float to = 1.0f - (bottomStackIndex - 1 - k) * Z_DIFF;
			    	
			    	ObjectAnimator scalex_anim = ObjectAnimator.ofFloat(view, "scaleX", new float[]{ from, to });
			    	ObjectAnimator scaley_anim = ObjectAnimator.ofFloat(view, "scaleY", new float[]{ from, to });

					AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.playTogether(scalex_anim, scaley_anim);
					animatorSet.setDuration(Z_ANIMATION_DURATION);
					stopAnimators(view);
					animators.put(view, animatorSet);
					animatorSet.start();
			    }
			    a.setAnimationListener(new Animation.AnimationListener() {

			        @Override
			        public void onAnimationEnd(Animation animation) {
			    		optHide(view0);
			        }

					@Override
					public void onAnimationRepeat(Animation animation) {
						// no-op
					}

					@Override
					public void onAnimationStart(Animation animation) {
						// no-op
					}
			    });
				view0.startAnimation(a);
			} 
        } else {
        	// When closing a gap the stacks are left alone, and each moved item is scaled from its
        	// current scale to 1 - (bottomStackIndex - k) * Z_DIFF for its depth.
        	for (int k = begin; k < end && k < views.size(); k++) {
        		final View view = views.get(k);
        		float from = view.getScaleX();
        		float to = 1.0f - (bottomStackIndex - k) * Z_DIFF;
        		
		    	ObjectAnimator scalex_anim = ObjectAnimator.ofFloat(view, "scaleX", new float[]{ from, to });
		    	ObjectAnimator scaley_anim = ObjectAnimator.ofFloat(view, "scaleY", new float[]{ from, to });

				AnimatorSet animatorSet = new AnimatorSet();
				animatorSet.playTogether(scalex_anim, scaley_anim);
				animatorSet.setDuration(Z_ANIMATION_DURATION);
				stopAnimators(view);
				animators.put(view, animatorSet);
				animatorSet.start();	        		
        	}
        }
   	}
           
        return ret;
   }
   
   protected abstract void optHide(View view);
   protected abstract void optShow(View view);

   /**
    * Ends a running animator rather than cancelling it, so the view takes that animation's end
    * scale before the next one starts.
    */
   protected void stopAnimators(View view) {
	   if (animators.containsKey(view)){

           Animator animator = animators.get(view);
           if (animator.isRunning()){
        	   animator.end();
           }
		   animators.remove(view);
	   }	   
   }
   
   /**
    * True when the bottom stack is non-empty and either holds every item or the item just before
    * it has moved below mBottomStackReleaseDistance, so the bottom stack gives out items one by
    * one as the band moves toward lower positions.
    */
   private boolean shouldReleaseFromBottomStack(){
	   if (bottomStackIndex == views.size()) return false;
	   if (bottomStackIndex > 0){
		   View view = views.get(bottomStackIndex - 1);
		   if (getScrollPosition(view) < mBottomStackReleaseDistance ) return true;
	    } else if ( bottomStackIndex == 0 ){
	    	return true;
	    }
	   return false;
   }
   /**
    * True when the top stack is non-empty and either holds every item or the item just after it
    * has moved past mTopStackReleaseDistance.
    */
   protected boolean shouldReleaseFromTopStack(){
	   if (topStackIndex == -1) return false;
	   if (topStackIndex + 1 < views.size()){
		   View view = views.get(topStackIndex + 1);
		   if (getScrollPosition(view) > mTopStackReleaseDistance) return true;
	   } else if ( topStackIndex == views.size() - 1 ){
	    	return true;
	   }

	   return false;
   }

   /**
    * createBottomStackInAnimationInternal gives onTasksLoaded the bottom-stack pose, setRotation
    * applies the shared tilt, and setScrollPosition places a view along the scroll axis.
    */
   protected abstract Animation createBottomStackInAnimationInternal(View v);
   protected abstract void setRotation(View view, float rotated_angle2);
   protected abstract void setScrollPosition(View view, float position);

   /**
    * The default returns a translation whose start and end offsets are equal, so the view holds
    * still for its duration; the three defaults below do the same.
    */
   protected Animation createTopStackInAnimation() {
       return new TranslateAnimation(1.0f, 1.0f, 1.0f, 1.0f);
   }

   protected Animation createBottomStackInAnimation() {
       return new TranslateAnimation(1.0f, 1.0f, 1.0f, 1.0f);
   }

   protected Animation createTopStackOutAnimation() {
       return new TranslateAnimation(1.0f, 1.0f, 1.0f, 1.0f);
   }

   protected Animation createBottomStackOutAnimation() {
       return new TranslateAnimation(1.0f, 1.0f, 1.0f, 1.0f);
   }

   /**
    * doScroll divides positions by getScrollSize to get a place from 0 to 1, and the gesture code
    * passes x,y pairs to getScrollDistance and getScrollVelocity to get one value along the scroll
    * axis.
    */
   protected abstract int getScrollSize();
   protected abstract float getScrollDistance(float x, float y);
   protected abstract float getScrollPosition(View v);
   protected abstract float getScrollVelocity(float x, float y);

   /**
    * 
    * @param view
    * @param distance scrolling propotionally to distance
    * @return - moved
    */
   boolean setNewPosition(View view, float distance) {
	  // Moves by the already scaled distance from the current position and reports true
	  // unconditionally.
	  boolean ret = true;
	  setScrollPosition(view, distance + getScrollPosition(view));
      return ret;
   }
   
   @Override
   public boolean dispatchTouchEvent(MotionEvent ev){
    // Every event is consumed, so a parent never sees it; with no items nothing reaches the
    // children either.
    if (views.size() > 0) {
    	if (mScrolling ||  mSwipe) {
            // Children get a cancel copy of each event while a scroll or swipe owns the gesture,
            // so a press that started on an item is dropped instead of clicking.
            MotionEvent ev2 = MotionEvent.obtain(ev);
            ev2.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(ev2);

            if (mScrolling){
            	switch(ev.getAction()){
            	// A new down stops any running fling and falls through to the up case, clearing
            	// scroll state and easing the tilt back; moves go on to the detector, and any
            	// other action is swallowed.
            	case MotionEvent.ACTION_DOWN:
            		if (!scroller.isFinished()){
            			scroller.forceFinished(true);
            		}
            	case MotionEvent.ACTION_UP: 
            		mScrolling = false; mFingerOnDisplay = false;
            		restoreRotation();
                	break;
            	case MotionEvent.ACTION_MOVE: break;
            	default: return true;
            	}
            	gd.onTouchEvent(ev);
            } else if (mSwipe){
            	// An up ends the swipe, but the helper still receives it to finish the drag.
            	if (ev.getAction()==MotionEvent.ACTION_UP)
            		mSwipe = false;
            	mSwipeHelper.onTouchEvent(ev);
            }
    	} else {
        
	        // A tap during a fling ends the fling on its up event, and the tap is cancelled for
	        // children instead of clicking.
	        if (ev.getAction() == MotionEvent.ACTION_UP 
	                   && !scroller.isFinished()) {
	               MotionEvent ev2 = MotionEvent.obtain(ev);
	               ev2.setAction(MotionEvent.ACTION_CANCEL);
	               super.dispatchTouchEvent(ev2);
	               
	               scroller.forceFinished(true);
	           } else {
	        	   // Otherwise the swipe helper gets first claim; if it does not intercept, the
	        	   // gesture detector is tried, and only events it does not take, such as the
	        	   // down, reach children normally.
	        	   boolean res = mSwipeHelper.onInterceptTouchEvent(ev);
	        	   if (res){
	        		   mSwipe = true;
	        	   }
	        	   if (!res)
	        		   if (gd.onTouchEvent(ev)){
	        			   mScrolling = true;
	        		   } else {
	        			   super.dispatchTouchEvent(ev);
	        		   }
	           }
    	}
    }
    return true;
   }

    // Runs the fling started by the gesture detector
    Runnable mover = new Runnable(){
	// lastY is the scroller's previous Y, -1 between flings; each frame doScroll gets the Y change
	// since the last frame, and the runnable reposts itself after 1 ms until the scroller finishes
	// or doScroll returns false.
	int lastY = -1;
	@Override
		public void run(){
	    if (!scroller.computeScrollOffset()){
			scroller.forceFinished(true);
				lastY = -1;
		return;
	    }
		int c = 0;	
		// On the first frame lastY is read from the scroller itself, so that frame scrolls by 0.
		if (lastY == -1)
			lastY = scroller.getCurrY();
		c = scroller.getCurrY();
	
	if ( !doScroll(c - lastY)){
	    scroller.forceFinished(true);
	    lastY = -1;
	} else {
	lastY = c;
	invalidate();
	BaseContainer.this.postDelayed(mover, 1);
	}
    }
    };	

    // Other
    @Override
    public void removeAllViews () {   	
        // Resets both indices to match the emptied list; addView then sets bottomStackIndex again
        // as items arrive.
        super.removeAllViews();
        views.clear(); // views from layout
        topStackIndex = -1;
        bottomStackIndex = 0;
    }

    // SwipeHelper callbacks
    @Override
    public void setMinSwipeAlpha(float minAlpha) {
        mSwipeHelper.setMinAlpha(minAlpha);
    }

    //  RecentsScrollView implementation

    private RecentsPanelView.TaskDescriptionAdapter mAdapter;
    private LinearLayout mLinearLayout;
    private int mNumItemsInOneScreenful;
    private RecentsCallback mCallback;
    
    @Override
    public void setAdapter(RecentsPanelView.TaskDescriptionAdapter adapter) {
        // Every data change or invalidation rebuilds all items through update. Two spare views,
        // mNumItemsInOneScreenful - 1, go into the pool up front so the first update can reuse
        // them.
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(new DataSetObserver() {
                public void onChanged() {
                    BaseContainer.this.update();
                }

                public void onInvalidated() {
                    BaseContainer.this.update();
                }
            });
        mNumItemsInOneScreenful = 3;
        for (int i = 0; i < mNumItemsInOneScreenful - 1; ++i) {
            // fill screen
            addToRecycledViews(mAdapter.createView(this));
        }
    }

    private void addToRecycledViews(View v) {
        mRecycledViews.add(v);
    }
    
    private RecentsScrollViewPerformanceHelper mPerformanceHelper;
   
    /**
     * Moves items in steps until next reaches scrollTo, closing the gap left by a dismissed item
     * (index goes to doScroll as fix_index) or, with index -1, moving the whole band as
     * onTasksLoaded does. A zero step picks a negative default, the single-item step when one item
     * is left.
     */
    class MyRemoverRunnable implements Runnable {
    	View next;
    	int index;
    	float scrollStep = 0;
    	float scrollTo ;
    	boolean animate = true;
    	MyRemoverRunnable(int ind, float scroll, int animation_scroll_step){    		
    		scrollStep = animation_scroll_step;    		
    		if (scrollStep == 0){
    			if (views.size() == 1)
    				scrollStep = -mAnimationScrollStepForSizeOne;
    			else
    				scrollStep = -mAnimationScrollStep;
    			animate = true;
    		} 
    		index = ind;
    		scrollTo = scroll;
    		// With index -1 the last item is tracked; otherwise getNextChild picks the neighbour
    		// at or just before the gap.
    		if (ind == -1){
    			next = views.get(views.size() - 1);
    		} else
    			next = getNextChild(ind);
    	}
    	
    	@Override
    	public void run(){
        if (views.size() == 0){
        	Log.i("MIK", "can't start MyRemoveRunnable");
        	return;
        }
        // A step that would reach or pass scrollTo is replaced by the exact remainder and ends the
        // run: at 300 with step -20 and target 290, the last call scrolls by -10. With animate
        // set, each run makes one step and reposts after 1 ms; a false from doScroll stops it.
        while (true) {
    		if (scrollStep > 0) {
    			if (!(getScrollPosition(next) + scrollStep < scrollTo)){
    				doScroll(scrollTo - getScrollPosition(next), index);
    				return;
    			}
    		} else {
    			if (!(getScrollPosition(next) + scrollStep > scrollTo)){
    				doScroll(scrollTo - getScrollPosition(next), index);
    				return;
    			}
    		}
    		if (!doScroll(scrollStep, index))
    			return;
    		if (animate) {
    			BaseContainer.this.postDelayed(this, 1);
    			return;
    		}
        }
    	}    	
    }

    /**
     * Returns the item now at ind, unless ind is at least 1 and the bottom stack is empty, in
     * which case the item before it; onChildDismissed uses the same test to choose the step
     * direction.
     */
    public View getNextChild(int ind){
    	int size = views.size();
		if (ind < 1 || size > bottomStackIndex){
			return views.get(ind); 
		} else {
			return views.get(ind - 1);
		}
    }
    
    @Override
    public void onChildDismissed(View view) {
    	// Reached from the swipe helper and from the delete button. The view goes to the pool, the
    	// stack indices drop when the removed item sat before them so they keep pointing at the
    	// same items, and its position becomes the target the neighbour slides to.
    	addToRecycledViews(view);
    	
    	float pos;
    	int index = views.indexOf(view), size;
    	if (index < bottomStackIndex){
    		bottomStackIndex--;
    		if (index <= topStackIndex){
    			topStackIndex--;
    		}	
    	}
    	pos = getScrollPosition(view);	      	
        removeView(view);
        views.remove(view);
        
        size = views.size();
        // When the bottom stack still holds items, or the first item went, the items after the gap
        // move toward lower positions, unless the removed item was the last or none are left. With
        // an empty bottom stack the items before the gap move toward higher positions instead.
        if (index < 1 || size > bottomStackIndex){        	
        	if (index != size && size != 0)
        		post(new MyRemoverRunnable(index, pos, -mAnimationScrollStep));
        } else {
        	post(new MyRemoverRunnable(index, pos, mAnimationScrollStep));
        }
        
        mCallback.handleSwipe(view);        
    }

    /**
     * Setting mSwipe here makes dispatchTouchEvent route the rest of the drag to the swipe helper
     * and cancel it for children.
     */
    @Override
	public void onBeginDrag(View v) {
        // We do this so the underlying ScrollView knows that it won't get
        // the chance to intercept events anymore
        mSwipe = true;
        requestDisallowInterceptTouchEvent(true);
    }
	
	@Override
	public void onDragCancelled(View v) {
    }

    @Override
	public View getChildAtPosition(MotionEvent ev) {
        // find the view under the pointer, accounting for GONE views
        final float x = ev.getX() + getScrollX();
        final float y = ev.getY() + getScrollY();
        // The last child is checked first since it is drawn on top; if the point misses it, views
        // are scanned from the highest index down and the first visible one whose bounds (from
        // getX and getY, which include translation) contain the point wins, or null if none do.
        View slowly = getChildAt(getChildCount()-1);
        if( slowly == null || slowly.getVisibility() != View.VISIBLE
			|| x < slowly.getX() || x >= slowly.getX() + slowly.getWidth()
			|| y < slowly.getY() || y >= slowly.getY() + slowly.getHeight()){
	        for (int i = views.size()-1; i >=0 ; i--) {
	            View slow = views.get(i);
	            if (slow.getVisibility() == View.VISIBLE) {
	                if (x >= slow.getX() &&
	                		x < slow.getX() + slow.getWidth() &&
	                            y >= slow.getY() &&
	                                y < slow.getY() + slow.getHeight()) {
	                    return slow;
	                }
	            }
	        }
        } else return slowly;
        return null;
    }

    @Override
	public View getChildContentView(View v) {
        return v.findViewById(R.id.recents_item_content);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // After normal drawing, the fading-edge rectangle is worked out from padding, scroll
        // offset and fade height and handed to the performance helper with both edge strengths.
        if (mPerformanceHelper != null) {
            int paddingLeft = mPaddingLeft;
            final boolean offsetRequired = isPaddingOffsetRequired();
            if (offsetRequired) {
                paddingLeft += getLeftPaddingOffset();
            }
            int left = mScrollX + paddingLeft;
            int right = left + mRight - mLeft - mPaddingRight - paddingLeft;
            int top = getFadeTop(offsetRequired) + mScrollY;
            int bottom = top + getFadeHeight(offsetRequired);

            if (offsetRequired) {
                right += getRightPaddingOffset();
                bottom += getBottomPaddingOffset();
            }
            mPerformanceHelper.drawCallback(canvas, left, right, top, bottom,
                            mScrollX, mScrollY, getTopFadingEdgeStrength(), getBottomFadingEdgeStrength(),
                            0, 0);
        }
    }

    @Override
	public int getVerticalFadingEdgeLength() {
        return mPerformanceHelper != null ? mPerformanceHelper.getVerticalFadingEdgeLengthCallback()
                        : super.getVerticalFadingEdgeLength();
    }

    @Override
	public int getHorizontalFadingEdgeLength() {
        return mPerformanceHelper != null ? mPerformanceHelper.getHorizontalFadingEdgeLengthCallback()
                        : super.getHorizontalFadingEdgeLength();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setScrollbarFadingEnabled(true);
        int paddingLeft = mContext.getResources().getDimensionPixelOffset(
                        R.dimen.recents_panel_scroll_edge_paddings);
        setOverScrollEffectPadding(paddingLeft, 0);
    }

    @Override
    public void onAttachedToWindow() {
        if (mPerformanceHelper != null) {
            mPerformanceHelper.onAttachedToWindowCallback(mCallback,
                            mLinearLayout, isHardwareAccelerated());
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Update the swipe dimens
        final float densityScale = getResources().getDisplayMetrics().density;
        mSwipeHelper.setDensityScale(densityScale);
        final float pagingTouchSlop = ViewConfiguration.get(mContext)
                        .getScaledPagingTouchSlop();
        mSwipeHelper.setPagingTouchSlop(pagingTouchSlop);
    }
    
    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i("MIK", w + ", "  +h + ", " + getWidth());
    }

    private void setOverScrollEffectPadding(int leftPadding, int i) {
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Each time this container itself becomes visible the items are rebuilt; posting defers
        // the rebuild until the current visibility change has been handled.
        if (visibility == View.VISIBLE && changedView == this) {
            post(new Runnable() {
                @Override
				public void run() {
                    update();
                }
            });
        }
    }

    @Override
	public void setLayoutTransition(android.animation.LayoutTransition transition) {
        // Ignores every request, including those made from update.
        return; // not allowed
    }

    @Override
	public void setCallback(RecentsCallback callback) {
        mCallback = callback;
    }	

    @Override
	public boolean canChildBeDismissed(View v) {
        // Only middle items can be dismissed, and never the task whose package matches the
        // activity resolved for the home intent; when no home activity resolves, every middle item
        // qualifies.
        int i = views.indexOf(v);
        RecentsPanelView.ViewHolder h = (RecentsPanelView.ViewHolder) v.getTag();
        TaskDescription td = h.taskDescription;
        
        // find home app
        PackageManager pm = mContext.getPackageManager();
        Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
        mHomeIntent.addCategory(Intent.CATEGORY_HOME);
        ActivityInfo homeInfo = mHomeIntent.resolveActivityInfo(pm, 0);

        return ( i >topStackIndex && i < bottomStackIndex && 
                ( homeInfo == null || !homeInfo.packageName.equals(td.getResolveInfo().activityInfo.packageName)) );
    }
    
    
    /**
     * Update all children in layout
     */    
    private void update() {
    	Log.i("MIK", "update()");
    	
        // Every current child goes back to the pool and to the adapter before all views are
        // removed, so the loop below can rebind them.
        for (int i = 0; i < getChildCount(); ++i) {
            View view = getChildAt(i);
            addToRecycledViews(view);
            mAdapter.recycleView(view);
        }
        LayoutTransition transitioner = getLayoutTransition();
        setLayoutTransition(null);
        // get rid of all views
        removeAllViews();

        PackageManager pm = mContext.getPackageManager();
        Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
        mHomeIntent.addCategory(Intent.CATEGORY_HOME);
        mHomeIntent.resolveActivityInfo(pm, 0);

        // Pool views are taken in the set's iteration order, which is unspecified, and each leaves
        // the pool as it is bound; once the pool is empty getView receives null.
        Iterator<View> recycledViews = mRecycledViews.iterator();
        // create new views, reuse an old view where possible
        for (int i = 0; i < mAdapter.getCount(); ++i) {
            View oldView = null;
            if (recycledViews.hasNext()) {
                oldView = recycledViews.next();
                recycledViews.remove();
                oldView.setVisibility(View.VISIBLE);
            }
            
            // Touches in the top 44 pixels of the item are consumed here
            View.OnTouchListener noOpListener = new View.OnTouchListener() {
            	// Returning true consumes the touch before the click listener sees it; lower
            	// touches return false and click normally.
            	public boolean onTouch(View v, MotionEvent ev) {
            		return !(ev.getY() > 44);
            	}
            };    

            
            // bind the views to the new recents entry
            final View view = mAdapter.getView(i, oldView, this);
            // A click launches the task unless the item is in the top stack.
            OnClickListener launchAppListener = new OnClickListener() {
                @Override
				public void onClick(View v) {
                	int index = views.indexOf(view);
                	if(index >topStackIndex )
                		mCallback.handleOnClick(view);          
                }
            };
            
            RelativeLayout bigLayout = (RelativeLayout) view.findViewById(R.id.big_item_layout);
            bigLayout.setClickable(true);
            bigLayout.setOnClickListener(launchAppListener);
            bigLayout.setOnTouchListener(noOpListener);

            View thumbnailView = view.findViewById(R.id.thumbnail_image_view);
            thumbnailView.setClickable(true);
            thumbnailView.setOnClickListener(launchAppListener);
            thumbnailView.setOnTouchListener(noOpListener);
            
            view.setSoundEffectsEnabled(false);
            
            RecentsPanelView.ViewHolder holder = (RecentsPanelView.ViewHolder)view.getTag();
            View thumbnailImageView = holder.thumbnailImageView;
            thumbnailImageView.setClickable(true);
            view.setFocusable(true);
            view.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        v.setSelected(true);
                    } else {
                        v.setSelected(false);
                    }
                }
            });
            view.setOnKeyListener(new OnKeyListener()
            {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event)
                {
                    boolean handled = false;
                    
                    if(keyCode == KeyEvent.KEYCODE_BACK)
                    {
                        mCallback.dismiss();
                        handled = true;
                    }
                    return handled;
                }

            });

            View tiTlV = view.findViewById(R.id.app_label);
            if(tiTlV != null) {
                 tiTlV.setContentDescription(" ");
            }

            View deleteView = view.findViewById(R.id.thumbnail_delete_image);
            if (deleteView != null) {
                // The delete button removes the item at once through onChildDismissed, bypassing
                // the swipe helper.
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onChildDismissed(view);
                    }
                });
            }
            
            // New items start fully transparent; onTasksLoaded makes them opaque after placing
            // them.
            view.setAlpha(0);
            // addView prepends, so the adapter's last item ends at index 0.
            addView(view);

            if (mPerformanceHelper != null) {
                mPerformanceHelper.addViewCallback(view);
            }
        }

        setLayoutTransition(transitioner);
        System.gc();
    }

    @Override
    public void removeViewInLayout(final View view) {
        // A layout-time removal becomes a swipe-helper dismissal of the view instead of an
        // immediate removal.
        dismissChild(view);
	}

	public void dismissChild(View view) {
    	mSwipeHelper.dismissChild(view, 0);
    }

    @Override
    public void onTasksLoaded() {
        // Places every item at the bottom stack border with a zero-length bottom-stack pose,
        // leaving all items in the bottom stack and the top stack empty. The first remover step
        // then runs at once toward mTopStackStartPosition, tracking the last item, so doScroll
        // releases items from the bottom stack one by one; later steps are posted.
        if (views.size() > 0) {
            View view = getChildAt(0);
            setScrollPosition(view, getScrollSize() - BOTTOM_STACK_BORDER);
            Animation a = createBottomStackInAnimationInternal(view);
            a.setDuration(0);
            view.startAnimation(a);
            bottomStackIndex = views.size();
            // put every item into the bottom stack
            for (int i = 0; i < views.size(); i++) {
                View v = views.get(i);
                setScrollPosition(v, getScrollSize() - BOTTOM_STACK_BORDER);
                Animation aa = createBottomStackInAnimationInternal(v);
                aa.setDuration(0);
                v.startAnimation(aa);
                // Counting down from views.size() leaves bottomStackIndex at 0, every item in the
                // bottom stack.
                bottomStackIndex--;
            }
            topStackIndex = -1;
            // scroll the items up to the top stack start position
            new MyRemoverRunnable(-1, mTopStackStartPosition, 0).run();
            // Items become visible only now, after their first placement.
            for (int i = 0; i < views.size(); i++) {
                views.get(i).setAlpha(1.0f);
            }
        }
    }
     
}
