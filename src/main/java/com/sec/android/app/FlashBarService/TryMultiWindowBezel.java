/*
 * Runs an interactive multi-window tutorial inside a single activity, driven by touch and drag
 * events. The user opens a right-hand drawer of app icons and long-presses the first icon (tag
 * "100"). Dragging it out of the tray fills the screen. A second icon (tag "101") is then dragged
 * into one half, which splits the screen and shows a split control. Dragging that control to an
 * edge and then tapping it plays the sub-button animations, and the activity finishes two seconds
 * later. AppIconLongClick sets the step flags that TryMWViewDragListener reads, and each completed
 * step reveals the next help bubble.
 */
package com.sec.android.app.FlashBarService;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class TryMultiWindowBezel extends Activity implements View.OnTouchListener{
	
	/**
	 * Compared in AppIconLongClick against the tag of the long-pressed icon; GridAdapter gives
	 * this same tag to the icon at position 0, which marks it as the first app.
	 */
	private String mAppTag1 = "100";
	
	private Resources mResource = null;
	/**
	 * Set by AppIconLongClick: exactly one of this and isSecondTipShown is true, depending on
	 * which icon started the current drag.
	 */
	private boolean isFirstTipShown = false;
	private boolean isSecondTipShown = false;
	private boolean isApp1Drawn = false;
    /**
     * Starts true and is cleared on the first successful drop of app 1. This makes that drop's
     * effects run once, even though both DROP and DRAG_ENDED reach the same branch.
     */
    private boolean isApp1DrawnSuccess = true;
    private boolean isApp2Drawn = false;
    /**
     * Latched true once a first-app drag moves out of the tray area; the drop branch requires it
     * before treating the drop as a success. The next field does the same for app 2.
     */
    private boolean app1DragArea = false;
    private boolean app2DragArea = false;
    
    private int mDisplayHeight;
    private int mDisplayWidth;
    
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Static, so it is shared by every instance of this activity; it holds the split control's Y
     * after the latest move.
     */
    private static float mTryMWViewSplitControlY = 0;
    /**
     * Which half app 2 was dragged into: top/left is UP and bottom/right is DOWN. It defaults to
     * 0, which equals FRAME_LOCATION_UP, until a second-app drag sets it.
     */
    private int mFrameLocation;
    private int FRAME_LOCATION_UP = 0;
    private int FRAME_LOCATION_DOWN = 1;
    
    /**
     * Width of the drawer tray, read from resources. Drag X positions beyond mDisplayWidth minus
     * this value count as still inside the tray.
     */
    private int mTryMWTrayWidth;
    private int mCenterBarSize;
    /**
     * mCenterBarSize and this guide size are used as full sizes: halving them centres the split
     * control and its pressed guide under the finger.
     */
    private int mCenterBarGuideSize;
    private int mSplitControlLeftTopMargin;
    private int mSplitControlRightBottomMargin;
    private int mSplitControlLandAdjustMargin;
    private int mSplitControlPortAdjustMargin;
    private int mHelpBubble5MarginX;
    private int mHelpBubble5MarginY;
    private int mHelpCueMargin;
    private int mTryMWSplitControlSubButtonMargin;
    private int mTryMWViewContainerWidthCenter;
            
    private LinearLayout mTryMWViewAppViewer = null;
    private LinearLayout mTryMWViewFocusFrameLinearLayout = null;
    
    private RelativeLayout mTryMWViewHelpPopup1 = null;
    private RelativeLayout mTryMWViewHelpPopup2 = null;
    private RelativeLayout mTryMWViewHelpPopup3 = null;
    private RelativeLayout mTryMWViewHelpPopup4 = null;
    private RelativeLayout mTryMWViewHelpPopup5 = null;
    private RelativeLayout mTryMWViewHelpPopup6 = null;
    private RelativeLayout mTryMWBezelHelpPopupHolder1 = null;
    private  RelativeLayout mTryMWBezelHelpPopupHolder2 = null;
    private  RelativeLayout mTryMWBezelHelpPopupHolder3 = null;
    private  RelativeLayout mTryMWBezelHelpPopupHolder4 = null;
    private  RelativeLayout mTryMWBezelHelpPopupHolder5 = null;
    
    private  DrawerLayout mDrawerLayout = null;
    private ImageView mTryMWViewEdit = null;
    private RelativeLayout mTryMWViewContainer = null;
    private ImageView mTryMWViewApp2 = null;
    private ImageView mTryMWViewFocusFrame = null;
    private ImageView mTryMWViewFocusFrame2 = null;
    private ImageView mTryMWViewHome = null;
    private ImageView mTryMWViewSplitControl = null;
    private ImageView mTryMWViewSplitControlPressed = null;
    
    private ImageView mTryMWGuideCueAnimTip2 = null;
	private ImageView mTryMWGuideCueAnimTip3 = null;
	private ImageView mTryMWGuideCueAnimTip4 = null;
	private ImageView mTryMWGuideCueAnimTip5 = null;

	private ImageView mTryMWAppSwitchingBtn = null;
	private ImageView mTryMWSwitchWindowBtn = null;
	private ImageView mTryMWFullScreenBtn = null;
	private ImageView mTryMWDragAndDropBtn = null;
	private ImageView mTryMWCloseBtn = null;
	
	private Animation mAppSwitchingBtnAnimation;
    private Animation mSwitchWindowBtnAnimation;
    private Animation mFullScreenBtnAnimation;
    private Animation mDragAndDropBtnAnimation;
    private Animation mCloseBtnAnimation;
    private Animation mBubbleAnimation;

    
	private GridAdapter mTryMWBezelGridAdapter = null;
    private GridView mTryMWBezelGridView = null;
    
    protected WindowManager mWindowManager;
    /**
     * Refilled from the default display each time the portrait layout is rebuilt.
     */
    DisplayMetrics mCurrentDisplayMetrics = new DisplayMetrics();
    /**
     * Created while the activity is constructed, so it posts to that thread's looper; it runs
     * mFinishRunnable two seconds after the final tap.
     */
    private Handler mHandle = new Handler();
    
    private Runnable mFinishRunnable= new Runnable(){
		public void run() {
			finish();
		}
	};
	
    /**
     * Sets the window attributes before inflating the layout, then calls init. The order matters
     * because every findViewById in init needs the content view in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          
          Window w = getWindow();

          WindowManager.LayoutParams lp = w.getAttributes();

          // Ors a private window flag into the layout params; the change only takes effect once
          // setAttributes writes the params back to the window.
          lp.privateFlags |= 0x100000;

          w.setAttributes(lp);
		  setContentView(R.layout.try_multiwindow_empty);
		  mWindowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
          init();
    }
    
    /**
     * Looks up every view, loads the shared animations and resource dimensions, and attaches the
     * touch and drag listeners. The drawer listener and the grid adapter are attached last. The
     * help bubbles then take the user step by step through the tutorial.
     */
    public void init()
     {
          mResource = getResources();
          mTryMWBezelGridAdapter= new GridAdapter(this);
          // The grid is the app list inside the drawer; its adapter is only attached at the end of
          // init, after all listeners exist.
          mTryMWBezelGridView = (GridView)findViewById(R.id.try_mw_bezel_bg2);
          
          mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
          mTryMWViewEdit = (ImageView)findViewById(R.id.try_mw_view_edit);
          mTryMWViewContainer = (RelativeLayout)findViewById(R.id.try_mw_view_container);
          mTryMWViewApp2 = (ImageView)findViewById(R.id.try_mw_view_app_2);
          mTryMWViewFocusFrame = (ImageView)findViewById(R.id.try_mw_view_focus_frame);
          mTryMWViewFocusFrame2 = (ImageView)findViewById(R.id.try_mw_view_focus_frame2);
          mTryMWViewHome = (ImageView)findViewById(R.id.try_mw_view_home);
          
          mTryMWBezelHelpPopupHolder1 = (RelativeLayout)findViewById(R.id.try_mw_bezel_help_popup_holder1);
          mTryMWBezelHelpPopupHolder2 = (RelativeLayout)findViewById(R.id.try_mw_bezel_help_popup_holder2);
          mTryMWBezelHelpPopupHolder3 = (RelativeLayout)findViewById(R.id.try_mw_bezel_help_popup_holder3);
          mTryMWBezelHelpPopupHolder4 = (RelativeLayout)findViewById(R.id.try_mw_bezel_help_popup_holder4);
          mTryMWBezelHelpPopupHolder5 = (RelativeLayout)findViewById(R.id.try_mw_bezel_help_popup_holder5);
          
          mTryMWViewHelpPopup1 = (RelativeLayout)findViewById(R.id.try_mw_view_help_popup_1);
          mTryMWViewHelpPopup2 = (RelativeLayout)findViewById(R.id.try_mw_view_help_popup_2);
          mTryMWViewHelpPopup3 = (RelativeLayout)findViewById(R.id.try_mw_view_help_popup_3);
          mTryMWViewHelpPopup4 = (RelativeLayout)findViewById(R.id.try_mw_view_help_popup_4);
          mTryMWViewHelpPopup5 = (RelativeLayout)findViewById(R.id.try_mw_view_help_popup_5);
          mTryMWViewHelpPopup6 = (RelativeLayout)findViewById(R.id.try_mw_view_help_popup_6);
          
          mTryMWViewAppViewer = (LinearLayout) findViewById(R.id.try_mw_view_app_viewer);
          mTryMWViewFocusFrameLinearLayout = (LinearLayout)findViewById(R.id.try_mw_view_focus_frame_linear_layout);
          
          mTryMWViewSplitControl = (ImageView)findViewById(R.id.try_mw_view_split_control);
          mTryMWViewSplitControlPressed = (ImageView)findViewById(R.id.try_mw_view_split_control_pressed);
          
          mTryMWGuideCueAnimTip2 = (ImageView)findViewById(R.id.try_mw_bezel_guide_cue_anim_tip_2);
          mTryMWGuideCueAnimTip3 = (ImageView)findViewById(R.id.try_mw_bezel_guide_cue_anim_tip_3);
          mTryMWGuideCueAnimTip4 = (ImageView)findViewById(R.id.try_mw_bezel_guide_cue_anim_tip_4);
          mTryMWGuideCueAnimTip5 = (ImageView)findViewById(R.id.try_mw_bezel_guide_cue_anim_tip_5);
          
          mTryMWAppSwitchingBtn = (ImageView)findViewById(R.id.try_mw_app_switching_btn);
          mTryMWSwitchWindowBtn = (ImageView)findViewById(R.id.try_mw_switch_window_btn);
          mTryMWFullScreenBtn = (ImageView)findViewById(R.id.try_mw_full_screen_btn);
          mTryMWDragAndDropBtn = (ImageView)findViewById(R.id.try_mw_drag_and_drop_btn);
          mTryMWCloseBtn = (ImageView)findViewById(R.id.try_mw_close_btn);
          
          // One fade-in Animation instance is started on all four cue views, so they share timing.
          Animation mFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
          // The same bubble animation is restarted on each help popup as it appears, so only one
          // popup animates at a time.
          mBubbleAnimation = AnimationUtils.loadAnimation(this, R.anim.try_multiwindow_expand_translate_animation);

		  mTryMWGuideCueAnimTip2.startAnimation(mFadeInAnimation);
		  mTryMWGuideCueAnimTip3.startAnimation(mFadeInAnimation);
		  mTryMWGuideCueAnimTip4.startAnimation(mFadeInAnimation);
		  mTryMWGuideCueAnimTip5.startAnimation(mFadeInAnimation);
          
		  mTryMWTrayWidth = (int)mResource.getDimension(R.dimen.try_mw_bezel_tray_width);
		  mCenterBarSize =(int)mResource.getDimension(R.dimen.try_mw_center_bar_size);
		  mCenterBarGuideSize =  (int)mResource.getDimension(R.dimen.try_mw_center_bar_guide_size);
		  mHelpBubble5MarginX =  (int)mResource.getDimension(R.dimen.try_mw_help_bubble_5_margin_x);
		  mHelpBubble5MarginY =  (int)mResource.getDimension(R.dimen.try_mw_help_bubble_5_margin_y);
		  mHelpCueMargin =  (int)mResource.getDimension(R.dimen.try_mw_help_cue_margin);
		  mTryMWSplitControlSubButtonMargin =  (int)mResource.getDimension(R.dimen.try_mw_split_control_sub_button_margin);
		  
		  // The split control and the container share this activity's onTouch. Touches on the
		  // container only raise the invalid-operation toast; the split control handles the drag
		  // steps.
		  mTryMWViewSplitControl.setOnTouchListener(this);
		  mTryMWViewContainer.setOnDragListener(new TryMWViewDragListener());
		  mTryMWViewContainer.setOnTouchListener(this);
	      // The display size is read here and refreshed in onConfigurationChanged.
	      // The drag listener compares drag X against mDisplayWidth.
	      mDisplayHeight = mWindowManager.getDefaultDisplay().getHeight();
	      mDisplayWidth = mWindowManager.getDefaultDisplay().getWidth();
	      mOrientation = mResource.getConfiguration().orientation;
	      
	      mSplitControlLeftTopMargin = (int)mResource.getDimension(R.dimen.try_mw_split_control_left_top_margin);
	      mSplitControlRightBottomMargin = (int)mResource.getDimension(R.dimen.try_mw_split_control_right_bottom_margin);
	      mSplitControlLandAdjustMargin = (int)mResource.getDimension(R.dimen.try_mw_split_control_land_adjust_margin);
	      mSplitControlPortAdjustMargin = (int)mResource.getDimension(R.dimen.try_mw_split_control_port_adjust_margin);
	      
	      mTryMWViewHelpPopup1.startAnimation(mBubbleAnimation);
	      
	      // Keeps the drawer from taking touch focus, so the drawer listener below drives the help
	      // popups.
	      mDrawerLayout.setFocusableInTouchMode(false);

	      setDrawerLayoutListener();
	      
		  mTryMWBezelGridView.setAdapter(mTryMWBezelGridAdapter);

     }
     
     /**
      * Hooks the drawer's open, slide and state events to show and hide the first two help
      * bubbles. Whether they show depends on whether the first app has already been picked.
      */
     private void setDrawerLayoutListener() {
    
    	// A scrim colour of 0 leaves the content behind the open drawer undimmed.
    	mDrawerLayout.setScrimColor(0);
    	      
   		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener(){
			@Override
			public void onDrawerClosed(View arg0) 
			{
				
			}
			// On opening, the drawer is locked open so the user cannot swipe it shut mid-step.
			// Bubble 2 is shown only while the first app has not been long-pressed yet.
			public void onDrawerOpened(View arg0) 
			{
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
				
				if(TryMultiWindowBezel.this.isApp1Drawn==false){
					mTryMWViewHelpPopup2.startAnimation(mBubbleAnimation);
					mTryMWBezelHelpPopupHolder2.setVisibility(View.VISIBLE);
				}
			}
			// Any slide hides bubble 1, which points at the bezel edge and would overlap the
			// drawer.
			public void onDrawerSlide(View arg0, float arg1) 
			{
				mTryMWBezelHelpPopupHolder1.setVisibility(View.GONE);
			}
			// Bubble 1 reappears with its animation whenever the right drawer is no longer
			// visible. Once isApp1Drawn is true, the final check hides it again regardless of
			// drawer state.
			public void onDrawerStateChanged(int arg0) 
			{
				if (mDrawerLayout.isDrawerVisible(Gravity.RIGHT)) {
				    mTryMWBezelHelpPopupHolder1.setVisibility(View.GONE);
				} else {
					mTryMWViewHelpPopup1.startAnimation(mBubbleAnimation);
					mTryMWBezelHelpPopupHolder1.setVisibility(View.VISIBLE);
				}
				
				if(TryMultiWindowBezel.this.isApp1Drawn){
					mTryMWBezelHelpPopupHolder1.setVisibility(View.GONE);
				}
				
			}   
    	 });
     }

     /**
      * Empty body with no super call, so the default restore of saved view state never runs here.
      */
     protected void onRestoreInstanceState(Bundle savedInstanceState) {

     }
     
     
     /**
      * Called with the new configuration; it stores the orientation used by onTouch and the drag
      * listener, then rebuilds the split layout. Orientations other than portrait and landscape
      * leave the layout untouched.
      */
     @Override 
     public void onConfigurationChanged(Configuration newConfig) {
    
     super.onConfigurationChanged(newConfig); 
     mOrientation = newConfig.orientation;
     mDisplayHeight = mWindowManager.getDefaultDisplay().getHeight();
     mDisplayWidth = mWindowManager.getDefaultDisplay().getWidth();
	
     if(mOrientation ==Configuration.ORIENTATION_PORTRAIT) {
    	 mTryMWViewContainerWidthCenter = (mDisplayHeight - getSizeOfStatusBar()) / 2;
    	 makeScreenForPortrait();
      } 
     
     if(mOrientation ==Configuration.ORIENTATION_LANDSCAPE) {
    	 mTryMWViewContainerWidthCenter = mDisplayWidth / 2;
    	 makeScreenForLandscape();
      }
     }
     
     /**
      * Stacks the home view, app 2 and the focus frames vertically and gives them the current
      * display width from fresh metrics.
      */
     private void makeScreenForPortrait() {
   	  // Fills mCurrentDisplayMetrics before its widthPixels is read below.
   	  mWindowManager.getDefaultDisplay().getMetrics(mCurrentDisplayMetrics);
   	  mTryMWViewAppViewer.setOrientation(LinearLayout.VERTICAL);
   	  mTryMWViewFocusFrameLinearLayout.setOrientation(LinearLayout.VERTICAL);
   	  
   	  LinearLayout.LayoutParams mTryMWViewHomeParams = (LinearLayout.LayoutParams) mTryMWViewHome.getLayoutParams();
   	  
   	  mTryMWViewHomeParams.height = mTryMWViewContainerWidthCenter;
   	  mTryMWViewHomeParams.width = mCurrentDisplayMetrics.widthPixels;
   	  
   	  mTryMWViewHome.setLayoutParams(mTryMWViewHomeParams);
   	  
   	  LinearLayout.LayoutParams mTryMWViewApp2Params = (LinearLayout.LayoutParams) mTryMWViewApp2.getLayoutParams();
   	  mTryMWViewApp2Params.height = mTryMWViewContainerWidthCenter;
   	  mTryMWViewApp2Params.width = mCurrentDisplayMetrics.widthPixels;
   	  
   	  mTryMWViewApp2.setLayoutParams(mTryMWViewApp2Params);
   	  
   	  LinearLayout.LayoutParams mTryMWViewFocusFrameParams = (LinearLayout.LayoutParams) mTryMWViewFocusFrame.getLayoutParams();
   	  mTryMWViewFocusFrameParams.height = mTryMWViewContainerWidthCenter;
   	  mTryMWViewFocusFrameParams.width = mCurrentDisplayMetrics.widthPixels;
   	  
   	  mTryMWViewFocusFrame.setLayoutParams(mTryMWViewFocusFrameParams);
   	  
   	  LinearLayout.LayoutParams mTryMWViewFocusFrame2Params = (LinearLayout.LayoutParams) mTryMWViewFocusFrame2.getLayoutParams();
   	  mTryMWViewFocusFrame2Params.height = mTryMWViewContainer.getHeight();
   	  mTryMWViewFocusFrame2Params.width = mCurrentDisplayMetrics.widthPixels;
   	  
   	  mTryMWViewFocusFrame2.setLayoutParams(mTryMWViewFocusFrame2Params);
   	  
     }
     
     /**
      * Lays the panes side by side and sizes them to the container height. Each focus frame's
      * height is the display height minus the status-bar inset from getSizeOfStatusBar.
      */
     private void makeScreenForLandscape() {
      	  mTryMWViewAppViewer.setOrientation(LinearLayout.HORIZONTAL);
      	  mTryMWViewFocusFrameLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
      	  
      	  LinearLayout.LayoutParams mTryMWViewHomeParams = (LinearLayout.LayoutParams) mTryMWViewHome.getLayoutParams();
      	  
      	  mTryMWViewHomeParams.height = mTryMWViewContainer.getHeight();
      	  mTryMWViewHomeParams.width = mTryMWViewContainerWidthCenter;
      	  
      	  mTryMWViewHome.setLayoutParams(mTryMWViewHomeParams);
      	  
      	  LinearLayout.LayoutParams mTryMWViewApp2Params = (LinearLayout.LayoutParams) mTryMWViewApp2.getLayoutParams();
      	  mTryMWViewApp2Params.height = mTryMWViewContainer.getHeight();
      	  mTryMWViewApp2Params.width = mTryMWViewContainerWidthCenter;
      	  
      	  mTryMWViewApp2.setLayoutParams(mTryMWViewApp2Params);
      	  
      	  LinearLayout.LayoutParams mTryMWViewFocusFrameParams = (LinearLayout.LayoutParams) mTryMWViewFocusFrame.getLayoutParams();
      	  mTryMWViewFocusFrameParams.height = mDisplayHeight - getSizeOfStatusBar();
      	  mTryMWViewFocusFrameParams.width = mTryMWViewContainerWidthCenter;
      	  
      	  mTryMWViewFocusFrame.setLayoutParams(mTryMWViewFocusFrameParams);
      	  
      	  LinearLayout.LayoutParams mTryMWViewFocusFrame2Params = (LinearLayout.LayoutParams) mTryMWViewFocusFrame2.getLayoutParams();
      	  mTryMWViewFocusFrame2Params.height = mDisplayHeight - getSizeOfStatusBar();
      	  mTryMWViewFocusFrame2Params.width = mTryMWViewContainerWidthCenter;
      	  
      	  mTryMWViewFocusFrame2.setLayoutParams(mTryMWViewFocusFrame2Params);
     }
     
    /**
     * Leaving with back always reports result code 101 to the caller before finishing.
     */
    @Override
    public void onBackPressed() {
        setResult(101);
        finish();
    }
    
	/**
	 * Handles the split-control drag with raw screen coordinates. DOWN hides bubble 4, MOVE keeps
	 * the control centred under the finger, and UP either snaps it to an edge or resizes the home
	 * pane to the finger position. A snap moves the tutorial on through removeListener. It always
	 * returns true, so the whole gesture is delivered here.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		// Raw coordinates are relative to the screen, not the view, because the control is moved
		// with setX/setY inside its parent.
		int X = (int) event.getRawX();
		int Y = (int) event.getRawY();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		  case MotionEvent.ACTION_DOWN:
			  
              // Only the split control is a valid target; a DOWN on the container shows the
              // invalid-operation toast instead.
              if (v.equals(mTryMWViewSplitControl)) {
			  mTryMWBezelHelpPopupHolder4.setVisibility(View.INVISIBLE);
			              	
			} else {
				invalidTouch();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			
			if (v.equals(mTryMWViewSplitControl)) {
				
				if(mOrientation ==Configuration.ORIENTATION_PORTRAIT) {
					// Locks the requested orientation to the current one (sensor variant) while
					// dragging, so a rotation cannot reflow the layout mid-gesture.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					mTryMWViewSplitControlPressed.setBackgroundResource(R.drawable.try_mw_split_control_5point_v_pressed);
				}
				   
				if(mOrientation ==Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					mTryMWViewSplitControlPressed.setBackgroundResource(R.drawable.try_mw_split_control_5point_h_pressed);
				}
				
				mTryMWViewSplitControlPressed.setVisibility(View.VISIBLE);
				
				// Offsets by half of each size to centre the views on the finger. For example, Y =
				// 900 with mCenterBarSize = 80 puts the control at 860.
				mTryMWViewSplitControlPressed.setY(Y-mCenterBarGuideSize/2); 
				mTryMWViewSplitControl.setY(Y-mCenterBarSize/2);
				mTryMWViewSplitControlPressed.setX(X-mCenterBarGuideSize/2); 
				mTryMWViewSplitControl.setX(X-mCenterBarSize/2);

				// Records the control's top after the move in the shared static field.
				mTryMWViewSplitControlY = mTryMWViewSplitControl.getY();
			} 
			break;

		// On release the control is positioned once more, the pressed guide is hidden, and the
		// release point is compared with the edge margins.
		case MotionEvent.ACTION_UP:
			if (v.equals(mTryMWViewSplitControl)) {	
				
				mTryMWViewSplitControlPressed.setY(Y-mCenterBarGuideSize/2); 
				mTryMWViewSplitControl.setY(Y-mCenterBarSize/2);
				mTryMWViewSplitControlPressed.setX(X-mCenterBarGuideSize/2); 
				mTryMWViewSplitControl.setX(X-mCenterBarSize/2);
				
				mTryMWViewSplitControlPressed.setVisibility(View.GONE);
				
				if(mOrientation ==Configuration.ORIENTATION_PORTRAIT){
					
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					mTryMWViewSplitControl.setBackgroundResource(R.drawable.try_mw_split_control_5point_v_nomal); 
					
					// Portrait snaps on Y. Above the top margin, the control is pinned at that
					// margin and the home pane and focus frame become margin plus the portrait
					// adjustment tall. Bubble 5 and its cue are then positioned from the pinned
					// point.
					if (Y < mSplitControlLeftTopMargin) {
						  mTryMWViewSplitControl.setY(mSplitControlLeftTopMargin);
						  setSubSplitBtn(mTryMWViewSplitControl.getX(), mSplitControlLeftTopMargin);
						  
						  // New LayoutParams are built from the old width, so any margins or
						  // weight the previous params held are dropped.
						  mTryMWViewHome.setLayoutParams(new LinearLayout.LayoutParams(mTryMWViewHome.getLayoutParams().width, mSplitControlLeftTopMargin+mSplitControlPortAdjustMargin));
						  mTryMWViewFocusFrame.setLayoutParams(new LinearLayout.LayoutParams(mTryMWViewHome.getLayoutParams().width, mSplitControlLeftTopMargin+mSplitControlPortAdjustMargin));
							
						  mTryMWViewHelpPopup5.setY(mSplitControlLeftTopMargin-mHelpBubble5MarginY);
						  mTryMWViewHelpPopup5.setX(mTryMWViewSplitControl.getX()-mHelpBubble5MarginX);
						  
						  mTryMWGuideCueAnimTip5.setY(mSplitControlLeftTopMargin-mHelpCueMargin);
						  mTryMWGuideCueAnimTip5.setX(mTryMWViewSplitControl.getX()-mHelpCueMargin);
						  // Completing a snap advances the tutorial; a release in the middle band
						  // keeps this listener, so the user can try again.
						  removeListener(); 
						  
					} else if(Y >mTryMWViewContainer.getHeight()-mSplitControlRightBottomMargin){
						  // Bottom snap threshold: with a container height of 1500 and a bottom
						  // margin of 200, any release with Y above 1300 pins the control at 1300.
						  mTryMWViewSplitControl.setY(mTryMWViewContainer.getHeight()-mSplitControlRightBottomMargin);
						  setSubSplitBtn(mTryMWViewSplitControl.getX(), mTryMWViewContainer.getHeight()-mSplitControlRightBottomMargin);

						  mTryMWViewHome.setLayoutParams(new LinearLayout.LayoutParams(mTryMWViewHome.getLayoutParams().width, mTryMWViewContainer.getHeight()-mSplitControlRightBottomMargin+mSplitControlPortAdjustMargin));
						  mTryMWViewFocusFrame.setLayoutParams(new LinearLayout.LayoutParams(mTryMWViewHome.getLayoutParams().width, mTryMWViewContainer.getHeight()-mSplitControlRightBottomMargin+mSplitControlPortAdjustMargin));
							
						  mTryMWViewHelpPopup5.setY(mTryMWViewContainer.getHeight()-mSplitControlRightBottomMargin-mHelpBubble5MarginY);
						  mTryMWViewHelpPopup5.setX(mTryMWViewSplitControl.getX()-mHelpBubble5MarginX);
						  
						  mTryMWGuideCueAnimTip5.setY(mTryMWViewContainer.getHeight()-mSplitControlRightBottomMargin-mHelpCueMargin);
						  mTryMWGuideCueAnimTip5.setX(mTryMWViewSplitControl.getX()-mHelpCueMargin);
						  removeListener(); 
					}else{
						  // Middle-band release: the home pane takes the raw Y as its height, so
						  // the split follows the finger without advancing.
						  mTryMWViewHome.setLayoutParams(new LinearLayout.LayoutParams(mTryMWViewHome.getLayoutParams().width,Y));  
						  mTryMWViewFocusFrame.setLayoutParams(new LinearLayout.LayoutParams(mTryMWViewHome.getLayoutParams().width,Y));
					}
				}
				  
				if(mOrientation ==Configuration.ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						mTryMWViewSplitControl.setBackgroundResource(R.drawable.try_mw_split_control_5point_v_nomal);
						 
						// Landscape repeats the portrait logic on the X axis: it pins to the left
						// margin or to container width minus the right margin. Widths get the
						// landscape adjustment, and heights keep the home pane's current height.
						if(X < mSplitControlLeftTopMargin){
							 	mTryMWViewSplitControl.setX(mSplitControlLeftTopMargin);
							 	setSubSplitBtn(mSplitControlLeftTopMargin, mTryMWViewSplitControl.getY());
							  
							 	mTryMWViewHome.setLayoutParams(new LinearLayout.LayoutParams(mSplitControlLeftTopMargin+mSplitControlLandAdjustMargin, mTryMWViewHome.getLayoutParams().height));
							 	mTryMWViewFocusFrame.setLayoutParams(new LinearLayout.LayoutParams(mSplitControlLeftTopMargin+mSplitControlLandAdjustMargin, mTryMWViewHome.getLayoutParams().height));
								
							 	mTryMWViewHelpPopup5.setY(mTryMWViewSplitControl.getY()-mHelpBubble5MarginY);
							 	mTryMWViewHelpPopup5.setX(mSplitControlLeftTopMargin-mHelpBubble5MarginX);
							 	
							 	mTryMWGuideCueAnimTip5.setY(mTryMWViewSplitControl.getY()-mHelpCueMargin);
							 	mTryMWGuideCueAnimTip5.setX(mSplitControlLeftTopMargin-mHelpCueMargin);
							 	removeListener(); 
							  
						  } else if(X > mTryMWViewContainer.getWidth()-mSplitControlRightBottomMargin) {
			  
							  // Right-edge threshold works like the bottom one: container width
							  // minus the right/bottom margin is both the limit and the pinned
							  // position.
							  mTryMWViewSplitControl.setX(mTryMWViewContainer.getWidth()-mSplitControlRightBottomMargin);
							  setSubSplitBtn(mTryMWViewContainer.getWidth()-mSplitControlRightBottomMargin, mTryMWViewSplitControl.getY());

							  mTryMWViewHome.setLayoutParams(new LinearLayout.LayoutParams(mTryMWViewContainer.getWidth()-mSplitControlRightBottomMargin+mSplitControlLandAdjustMargin, mTryMWViewHome.getLayoutParams().height));
							  mTryMWViewFocusFrame.setLayoutParams(new LinearLayout.LayoutParams(mTryMWViewContainer.getWidth()-mSplitControlRightBottomMargin+mSplitControlLandAdjustMargin, mTryMWViewHome.getLayoutParams().height));
							  
							  mTryMWViewHelpPopup5.setY(mTryMWViewSplitControl.getY()-mHelpBubble5MarginY);
							  mTryMWViewHelpPopup5.setX(mTryMWViewContainer.getWidth()-mSplitControlRightBottomMargin-mHelpBubble5MarginX);
							  
							  mTryMWGuideCueAnimTip5.setY(mTryMWViewSplitControl.getY()-mHelpCueMargin);
							  mTryMWGuideCueAnimTip5.setX(mTryMWViewContainer.getWidth()-mSplitControlRightBottomMargin-mHelpCueMargin);
							  removeListener(); 

						  }else {
							  
						  	// Middle-band release in landscape sets the home pane width to the raw
						  	// X.
						  	mTryMWViewHome.setLayoutParams(new LinearLayout.LayoutParams(X,mTryMWViewHome.getLayoutParams().height));  
						  	mTryMWViewFocusFrame.setLayoutParams(new LinearLayout.LayoutParams(X,mTryMWViewHome.getLayoutParams().height));
						  
						  }
				}
			} 
			break;
	      }
		
		return true;
	}
	
	/**
	 * Moves all five sub-buttons to one point, offset upward by the sub-button margin. Their
	 * animations later spread them out from there.
	 */
	private void setSubSplitBtn(float x, float y){
	  ImageView[]tmp={mTryMWAppSwitchingBtn,mTryMWSwitchWindowBtn,mTryMWFullScreenBtn,mTryMWDragAndDropBtn,mTryMWCloseBtn};
	  
		  for(int i=0;i<tmp.length;i++){
			  tmp[i].setX(x);
			  // The same y offset applies in both orientations; only x and y come from the
			  // caller's snapped position.
			  tmp[i].setY(y-mTryMWSplitControlSubButtonMargin);
		  }
	
	}
	
	/**
	 * Ends the split-drag step. It detaches the shared onTouch from the container and the control,
	 * shows bubble 5, and puts a one-shot tap listener on the split control.
	 */
	private void removeListener(){
		// After this, container touches no longer raise the invalid-operation toast.
		mTryMWViewContainer.setOnTouchListener(null);
		mTryMWViewSplitControl.setOnTouchListener(null);

		mTryMWViewHelpPopup5.startAnimation(mBubbleAnimation);
		mTryMWBezelHelpPopupHolder5.setVisibility(View.VISIBLE);
		// The first DOWN plays the sub-button animations, shows bubble 6 and schedules finish in
		// 2000 ms. The following UP detaches the listener, so later taps do nothing.
		mTryMWViewSplitControl.setOnTouchListener(new View.OnTouchListener(){
		
			public boolean onTouch(View v, MotionEvent event) {
				// getAction is not masked, so extra-finger pointer events fall through to default.
				switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						startAnimationForSubButton();
						mTryMWViewHelpPopup6.startAnimation(mBubbleAnimation);
						mTryMWViewHelpPopup6.setVisibility(View.VISIBLE);
						mHandle.postDelayed(mFinishRunnable, 2000);
						break;
					case MotionEvent.ACTION_UP:
						mTryMWViewSplitControl.setOnTouchListener(null);
						break;
					default:
						break;
				}
				return true;
				}
		});
	}
	
	/**
	 * Hides bubble 5, shows the five sub-buttons, and loads one animation set per orientation and
	 * frame half: "_v" files for portrait, "_h" for landscape, and "up" variants when app 2 sits
	 * in the top/left half.
	 */
	private void startAnimationForSubButton(){
		mTryMWBezelHelpPopupHolder5.setVisibility(View.INVISIBLE);
		mTryMWAppSwitchingBtn.setVisibility(View.VISIBLE);
		mTryMWSwitchWindowBtn.setVisibility(View.VISIBLE);
		mTryMWFullScreenBtn.setVisibility(View.VISIBLE);
		mTryMWDragAndDropBtn.setVisibility(View.VISIBLE);
		mTryMWCloseBtn.setVisibility(View.VISIBLE);
		
		// The five animation fields are assigned only inside these orientation branches, so this
		// method expects mOrientation to be portrait or landscape.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (mFrameLocation == FRAME_LOCATION_DOWN) {
				mAppSwitchingBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_appswitching_animation_v);
				mSwitchWindowBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_switch_window_animation_v);
				mFullScreenBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_full_screen_animation_v);
				mDragAndDropBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_drag_and_droap_animation_v);
				mCloseBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_close_animation_v);
			}

			if (mFrameLocation == FRAME_LOCATION_UP) {
				mAppSwitchingBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_appswitching_animation_up_v);
				mSwitchWindowBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_switch_window_animation_up_v);
				mFullScreenBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_full_screen_animation_up_v);
				mDragAndDropBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_drag_and_droap_animation_up_v);
				mCloseBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_close_animation_up_v);
			}
		}

		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (mFrameLocation == FRAME_LOCATION_DOWN) {

				mAppSwitchingBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_appswitching_animation_h);
				mSwitchWindowBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_switch_window_animation_h);
				mFullScreenBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_full_screen_animation_h);
				mDragAndDropBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_drag_and_droap_animation_h);
				mCloseBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_close_animation_h);
			}

			if (mFrameLocation == FRAME_LOCATION_UP) {

				mAppSwitchingBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_appswitching_animation_up_h);
				mSwitchWindowBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_switch_window_animation_up_h);
				mFullScreenBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_full_screen_animation_up_h);
				mDragAndDropBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_drag_and_droap_animation_up_h);
				mCloseBtnAnimation = AnimationUtils.loadAnimation(this,
						R.anim.try_multiwindow_close_animation_up_h);
			}
		}

		// Fill-after keeps each button at its animated end position instead of jumping back to the
		// shared starting point.
		mAppSwitchingBtnAnimation.setFillAfter(true);
		mSwitchWindowBtnAnimation.setFillAfter(true);
		mFullScreenBtnAnimation.setFillAfter(true);
		mDragAndDropBtnAnimation.setFillAfter(true);
		mCloseBtnAnimation.setFillAfter(true);

		mTryMWAppSwitchingBtn.startAnimation(mAppSwitchingBtnAnimation);
		mTryMWSwitchWindowBtn.startAnimation(mSwitchWindowBtnAnimation);
		mTryMWFullScreenBtn.startAnimation(mFullScreenBtnAnimation);
		mTryMWDragAndDropBtn.startAnimation(mDragAndDropBtnAnimation);
		mTryMWCloseBtn.startAnimation(mCloseBtnAnimation);
	
	}
	
	/**
	 * Shows a short invalid-operation toast for touches outside the split control. The inflated
	 * view is set invisible before the check, so the toast is shown.
	 */
	public void invalidTouch() {
	   View viewToast = (View)getLayoutInflater().inflate(R.layout.try_mw_bezel_toast, null);
	   viewToast.setVisibility(View.INVISIBLE);
	
	   Toast toast = Toast.makeText(this, R.string.toast_invalid_operation, Toast.LENGTH_SHORT );
	   if(viewToast.getVisibility()!=View.VISIBLE){
	    toast.show();
	   }
	  }
	  
	  /**
	   * Receives drag events over the container for both app drops. DRAG_LOCATION updates the edit
	   * overlay and picks the target half, and DROP/DRAG_ENDED commit the step whose flags are
	   * set.
	   */
	  class TryMWViewDragListener implements View.OnDragListener {
	   
	   /**
	    * Always returns true, so the container keeps receiving events for the whole drag.
	    */
	   public boolean onDrag(View v, DragEvent event) {
	   
	    int action = event.getAction();
	    // Drag coordinates are local to the container, unlike the raw coordinates used in onTouch.
	    int X = (int)event.getX();
	    int Y = (int)event.getY();

	    // Half the container's height and width; these split the screen into the two app halves.
	    int tryMWViewContainerHeightCenter = mTryMWViewContainer.getHeight()/2;
	    int tryMWViewContainerWidthCenter = mTryMWViewContainer.getWidth()/2;
	  
	  
	    switch (action) {
	    case DragEvent.ACTION_DRAG_STARTED:
	     break;
	    case DragEvent.ACTION_DRAG_ENTERED:
	     break;
	    case DragEvent.ACTION_DRAG_EXITED:
	     break;
	    // a drop is handled the same way as the end of the drag
	    case DragEvent.ACTION_DROP:
	    // DRAG_ENDED follows a DROP in the same drag, so each block below must tolerate running
	    // twice; the first block clears its own flag for that.
	    case DragEvent.ACTION_DRAG_ENDED:
	    	mTryMWViewEdit.setVisibility(View.GONE);
	     // First-app step: succeeds only if the drag left the tray area. A drag released inside
	     // the tray changes nothing, and the user can retry.
	     if(isApp1DrawnSuccess&&app1DragArea){
	      	isApp1DrawnSuccess = false;
	      	mTryMWViewHome.setBackgroundResource(R.drawable.try_mw_view_back_up);
		
	      	// Removes the long-press from the first-app icon, then reopens the drawer with
	      	// bubble 3 so the second app can be picked.
	      	View firstAppIcon = mTryMWBezelGridView.findViewWithTag(mAppTag1);
	      	if (firstAppIcon != null) {
	      		firstAppIcon.setOnLongClickListener(null);
	      	}
	      	mDrawerLayout.openDrawer(Gravity.RIGHT);
	      
	      	mTryMWViewHelpPopup3.startAnimation(mBubbleAnimation);
	      	mTryMWBezelHelpPopupHolder3.setVisibility(View.VISIBLE);
	     }
	     
	     // isApp1Drawn is set at the first long-press, so this block needs a second-icon drag
	     // after it. isApp2Drawn is set even if the drop lands back in the tray.
	     if(isSecondTipShown&&isApp1Drawn){
	    	 isApp2Drawn = true;
	    	 // Requires the drag to have left the tray; the half chosen during DRAG_LOCATION
	    	 // decides which focus frame shows.
	    	 if(app2DragArea){
	    		 
	    		  mTryMWViewApp2.setVisibility(View.VISIBLE);
	    		  mDrawerLayout.closeDrawers();
	    		 
	    		  // Landscape places the two panes side by side, each half the container width at
	    		  // drop time.
	    		  if(mOrientation ==Configuration.ORIENTATION_LANDSCAPE) {
	    		   
	    		   mTryMWViewAppViewer.setOrientation(LinearLayout.HORIZONTAL);
	    		   mTryMWViewFocusFrameLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
	    		    
	    		   LinearLayout.LayoutParams mTryMWViewHomeParams = (LinearLayout.LayoutParams) mTryMWViewHome.getLayoutParams();
	    		   
	    		   mTryMWViewHomeParams.height = mTryMWViewContainer.getHeight();
	    		   mTryMWViewHomeParams.width = tryMWViewContainerWidthCenter;
	    		    
	    		   mTryMWViewHome.setLayoutParams(mTryMWViewHomeParams);
	    		    
	    		   LinearLayout.LayoutParams mTryMWViewApp2Params = (LinearLayout.LayoutParams) mTryMWViewApp2.getLayoutParams();
	    		   mTryMWViewApp2Params.height = mTryMWViewContainer.getHeight();
	    		   mTryMWViewApp2Params.width = tryMWViewContainerWidthCenter;
	    		    
	    		   mTryMWViewApp2.setLayoutParams(mTryMWViewApp2Params);
	    		    
	    		   LinearLayout.LayoutParams mTryMWViewFocusFrameParams = (LinearLayout.LayoutParams) mTryMWViewFocusFrame.getLayoutParams();
	    		   mTryMWViewFocusFrameParams.height = mTryMWViewContainer.getHeight();
	    		   mTryMWViewFocusFrameParams.width = tryMWViewContainerWidthCenter;
	    		    
	    		   mTryMWViewFocusFrame.setLayoutParams(mTryMWViewFocusFrameParams);
	    		    
	    		   LinearLayout.LayoutParams mTryMWViewFocusFrame2Params = (LinearLayout.LayoutParams) mTryMWViewFocusFrame2.getLayoutParams();
	    		   mTryMWViewFocusFrame2Params.height = mTryMWViewContainer.getHeight();
	    		   mTryMWViewFocusFrame2Params.width = tryMWViewContainerWidthCenter;
	    		    
	    		   mTryMWViewFocusFrame2.setLayoutParams(mTryMWViewFocusFrame2Params);
	    		  }

	    		  // Only the frame for the half the user chose is shown.
	    		  if(mFrameLocation == FRAME_LOCATION_UP) {
	    		   mTryMWViewFocusFrame.setVisibility(View.VISIBLE);
	    		  } else if(mFrameLocation == FRAME_LOCATION_DOWN) {
	    		    mTryMWViewFocusFrame2.setVisibility(View.VISIBLE);
	    		  } 
	    		  
	    		  mTryMWViewApp2.setVisibility(View.VISIBLE);
	    		  mTryMWViewSplitControl.setVisibility(View.VISIBLE);
	    		  
	    		  mTryMWViewHelpPopup4.startAnimation(mBubbleAnimation);
	    		  mTryMWBezelHelpPopupHolder4.setVisibility(View.VISIBLE);
	    		  
	    		  // Hiding the whole drawer ends the drag steps; from here only the split control
	    		  // responds.
	    		  mDrawerLayout.setVisibility(View.GONE);
	    	 }
	      }
	     
	     break;
	    case DragEvent.ACTION_DRAG_LOCATION:
	     // While the first app is dragged, leaving the tray shows the edit overlay over the full
	     // container height and hides bubble 2.
	     if (isFirstTipShown&&isApp1DrawnSuccess) {
	      // Tray test example: display width 1080 and tray width 200 make any X up to 880 count as
	      // outside the tray.
	      if(X <= mDisplayWidth-mTryMWTrayWidth) { 
	    	   
	    	   app1DragArea = true;
	    	   mDrawerLayout.closeDrawers();
	    	   
	    	   FrameLayout.LayoutParams mTryMWViewEditParams = (FrameLayout.LayoutParams) mTryMWViewEdit.getLayoutParams();
	    	   
	    	   mTryMWViewEditParams.topMargin = 0;
	    	   mTryMWViewEditParams.height = mTryMWViewContainer.getHeight();
	    	   mTryMWViewEdit.setLayoutParams(mTryMWViewEditParams);
	    	   mTryMWViewEdit.setVisibility(View.VISIBLE);
	    	   
	    	   mTryMWBezelHelpPopupHolder2.setVisibility(View.GONE);
	      }
	     }
	     
	     // Second-app preview: the overlay covers the half under the finger, and mFrameLocation
	     // remembers that half for the drop and the sub-button animations.
	     if(isSecondTipShown && isApp1Drawn) {
		      // This uses a strict less-than, whereas the first-app test uses less-or-equal, so X
		      // exactly at the tray edge still counts as in the tray here.
		      if(X < mDisplayWidth-mTryMWTrayWidth) { 
		       app2DragArea = true;
		      	mDrawerLayout.closeDrawers();
		      	mTryMWBezelHelpPopupHolder3.setVisibility(View.GONE);
		      	
		      	if(mOrientation ==Configuration.ORIENTATION_PORTRAIT) {
		      		// With a container height of 1600 the centre is 800. Y = 1000 puts the overlay
		      		// at topMargin 800 and height 800 and selects DOWN, while Y = 500 selects UP
		      		// with topMargin 0.
		      		if (Y > tryMWViewContainerHeightCenter) {
		      			
		      			FrameLayout.LayoutParams mTryMWViewEditParams = (FrameLayout.LayoutParams) mTryMWViewEdit.getLayoutParams();
		      			
		      			mTryMWViewEditParams.topMargin = tryMWViewContainerHeightCenter;
		      			mTryMWViewEditParams.height = tryMWViewContainerHeightCenter;
		      			mTryMWViewEdit.setLayoutParams(mTryMWViewEditParams);
		      			mTryMWViewEdit.setVisibility(View.VISIBLE);
		      			
		      			mFrameLocation = FRAME_LOCATION_DOWN;
		      		} else {
		      			
		      			FrameLayout.LayoutParams mTryMWViewEditParams = (FrameLayout.LayoutParams) mTryMWViewEdit.getLayoutParams();
		      			
		      			mTryMWViewEditParams.topMargin = 0;
		      			mTryMWViewEditParams.height = tryMWViewContainerHeightCenter;
		      			mTryMWViewEdit.setLayoutParams(mTryMWViewEditParams);
		      			mTryMWViewEdit.setVisibility(View.VISIBLE);
		      			
		      			mFrameLocation = FRAME_LOCATION_UP;
		      		}

		     	 }
		      	
		      	if(mOrientation ==Configuration.ORIENTATION_LANDSCAPE) {
		   			  // Landscape splits on X, choosing the right (DOWN) or left (UP) half of the
		   			  // container width with full height.
		   			  if(X > tryMWViewContainerWidthCenter) {
		   				  FrameLayout.LayoutParams mTryMWViewEditParams = (FrameLayout.LayoutParams) mTryMWViewEdit.getLayoutParams();
		       			
		   				  mTryMWViewEditParams.topMargin = 0;
		   				  mTryMWViewEditParams.height = mTryMWViewContainer.getHeight();

		   				  mTryMWViewEditParams.leftMargin = tryMWViewContainerWidthCenter;
		   				  mTryMWViewEditParams.width = tryMWViewContainerWidthCenter;
		   				  mTryMWViewEdit.setLayoutParams(mTryMWViewEditParams);
		       			
		   				  mTryMWViewEdit.setVisibility(View.VISIBLE);
		       			
		   				  mFrameLocation = FRAME_LOCATION_DOWN;
		   			  } else {
		   				  FrameLayout.LayoutParams mTryMWViewEditParams = (FrameLayout.LayoutParams) mTryMWViewEdit.getLayoutParams();
		       			
		   				  mTryMWViewEditParams.topMargin = 0;
		   				  mTryMWViewEditParams.height = mTryMWViewContainer.getHeight();
		       			
		   				  mTryMWViewEditParams.leftMargin = 0;
		   				  mTryMWViewEditParams.width = tryMWViewContainerWidthCenter;
		       			
		   				  mTryMWViewEdit.setLayoutParams(mTryMWViewEditParams);
		   				  mTryMWViewEdit.setVisibility(View.VISIBLE);
		       			
		   				  mFrameLocation = FRAME_LOCATION_UP;
		   			  }
		   		 }
		      }
	     }
	      	
	     break;
	     
	     default:
	    	 break;
	    }
	   return true;
	  }
	}
	  
    /**
     * Starts a drag from a grid icon. The tag decides which tutorial step the drag belongs to:
     * "100" marks the first app and sets isApp1Drawn right away, and any other tag marks the
     * second.
     */
    private final class AppIconLongClick implements View.OnLongClickListener {
      public boolean onLongClick(View view) {

       String tag = (String)view.getTag();
       if(mAppTag1.equals(tag)) {
	     isSecondTipShown = false;
	     isFirstTipShown = true;
	     isApp1Drawn = true;
       } else{
	     isSecondTipShown = true;
	     isFirstTipShown = false;
       }
      
       // The clip carries empty text; the drop logic only reads the listener's flags, never the
       // clip contents.
       ClipData data = ClipData.newPlainText("", "");
       View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
       // The icon itself is the local state and the shadow source. It stays visible in the grid
       // while dragging.
       view.startDrag(data, shadowBuilder, view, 0);
       view.setVisibility(View.VISIBLE);
       return true;
      }
    }
      
      /**
       * Supplies the drawer's grid of icons. Only positions 0 and 2 are draggable, and each gets
       * the tag that AppIconLongClick checks.
       */
      class GridAdapter extends BaseAdapter {

       private Context mContext;
           /**
            * Twenty-one entries set the grid's item count, but getItem and getView index with
            * position % 5, so only the first five drawables are ever displayed.
            */
           int[] mTryMWBezelAppListIcons = {
             R.drawable.try_mw_bezel_app_list_icon_1,R.drawable.try_mw_bezel_app_list_icon_2,R.drawable.try_mw_bezel_app_list_icon_3,R.drawable.try_mw_bezel_app_list_icon_4,R.drawable.try_mw_bezel_app_list_icon_5,
             R.drawable.try_mw_bezel_app_list_icon_6,R.drawable.try_mw_bezel_app_list_icon_7,R.drawable.try_mw_bezel_app_list_icon_8,R.drawable.try_mw_bezel_app_list_icon_1,R.drawable.try_mw_bezel_app_list_icon_2,
             R.drawable.try_mw_bezel_app_list_icon_3,R.drawable.try_mw_bezel_app_list_icon_4,R.drawable.try_mw_bezel_app_list_icon_5,R.drawable.try_mw_bezel_app_list_icon_6,R.drawable.try_mw_bezel_app_list_icon_7,
             R.drawable.try_mw_bezel_app_list_icon_8,R.drawable.try_mw_bezel_app_list_icon_1,R.drawable.try_mw_bezel_app_list_icon_2,R.drawable.try_mw_bezel_app_list_icon_3,R.drawable.try_mw_bezel_app_list_icon_4,R.drawable.try_mw_bezel_app_list_icon_5 };

      
       public GridAdapter(Context c) {
        mContext = c;
       }

       /**
        * The count comes from the array length, so the grid shows 21 cells.
        */
       public int getCount() {
    	   return mTryMWBezelAppListIcons.length;
       }

       public Object getItem(int position) {
    	   // Returns the drawable resource id as the item; position 7 maps to index 2.
    	   return mTryMWBezelAppListIcons[position % 5];
       }

       public long getItemId(int position) {
        	return position;
       }

       /**
        * Reuses convertView when given; otherwise it creates a fixed 170 by 170 pixel cell that is
        * centre-cropped. The icon is chosen by position modulo 5.
        */
       public View getView(int position, View convertView, ViewGroup parent) {
	    ImageView imageView;
	    if (convertView == null) {
	     imageView = new ImageView(mContext);
	     imageView.setLayoutParams(new AbsListView.LayoutParams(170, 170));
	     imageView.setAdjustViewBounds(false);
	     imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	     
	    } else {
	     imageView = (ImageView) convertView;
	    }
	   
	    imageView.setImageResource(mTryMWBezelAppListIcons[position % 5]);
	   
	   // Position 0 becomes the first-app icon with tag "100", matching mAppTag1.
	   if(position == 0 && isApp1DrawnSuccess){
	    imageView.setOnLongClickListener(new AppIconLongClick());
	    imageView.setTag("100");
	   } else if(position != 2){
	    imageView.setOnLongClickListener(null);
	    imageView.setTag(null);
	   }
	   
	    if(position == 2){
	     imageView.setOnLongClickListener(new AppIconLongClick());
	     imageView.setTag("101");
	    }
	    return imageView;
       }
      }
      
 	/**
 	 * The top of the decor view's visible display frame serves as the status-bar height; landscape
 	 * subtracts it from the display height.
 	 */
 	private int getSizeOfStatusBar() {
 		Rect rect = new Rect();
 		Window window = getWindow();
 		window.getDecorView().getWindowVisibleDisplayFrame(rect);

 		return rect.top;

 	}
}
