/*
 * Walks the user step by step through moving a side tray. First the user long-presses the left
 * tray handle and drags the tray onto the right half of the screen. Then a click on the right
 * handle closes the tray, and finally the user long-presses and drags a small handle up or down,
 * after which a last popup bubbles in and the activity finishes itself 3.5 seconds later. onCreate
 * sets the layout, init looks up the views and reads orientation, feature level and display
 * height, and makeScreenForPortrait or makeScreenForLandscape positions popups, guide cues and
 * arrows for the current orientation. Each stage installs the listener for the next:
 * MoveTrayToRightLongClick installs MoveTrayToRight, and CloseTrayOnClickListener installs
 * MoveTrayLongClick, which installs MoveRightHandle. These listeners share boolean fields with
 * onPause, onResume and the layout methods, which read them to reset or restore the tray after a
 * pause, a resume or a rotation.
 */
package com.sec.android.app.FlashBarService;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemVibrator;
import android.os.VibrationEffect;
import android.sec.multiwindow.impl.MultiWindowManager;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The activity listens to touches only on mTryMWTrayWindowHelper, which init registers; all tray
 * and handle dragging goes through the inner listener classes instead.
 */
public class TryMultiWindowTray extends Activity implements View.OnTouchListener
{
    private RelativeLayout mTryMWTrayLeft = null;
    private RelativeLayout mTryMWTrayRight = null;
    private RelativeLayout mTryMWTrayDragLeft = null;
    private RelativeLayout mTryMWTrayDragHandler = null;
    private RelativeLayout mTryMWTrayRightMove = null;
    private RelativeLayout mTryMWTrayWindowHelper = null;
    /**
     * The three content layouts are assigned only in init when the feature level is 2 or higher,
     * and the layout methods touch them only under the same condition, so below level 2 they stay
     * null without being read.
     */
    private RelativeLayout mTryMWTrayContent1;
    private RelativeLayout mTryMWTrayContent2;
    private RelativeLayout mTryMWTrayContent3;
    private RelativeLayout mTryMWTrayPopup1;
    private RelativeLayout mTryMWTrayPopup2;
    private RelativeLayout mTryMWTrayPopup3;
    private RelativeLayout mTryMWTrayPopup4;

    private ImageView mTryMWTrayHandleLeft = null;
    private ImageView mTryMWTrayHandleRight = null;
    private ImageView mTryMWTrayHandleRightMove = null;
    private ImageView mTryMWTrayGuideCue1;
    private ImageView mTryMWTrayGuideCue2;
    private ImageView mTryMWTrayGuideCue3;
    private ImageView mTryMWTrayPopUpArrow1;
    private ImageView mTryMWTrayPopUpArrow2;
    private ImageView mTryMWTrayPopUpArrow3;
    private ImageView mTryMWTrayBarShadow;
    private ImageView mTryMWTrayHandleRightShadow;
    /**
     * These four fields are filled in init with the same ids as mTryMWTrayText1 to
     * mTryMWTrayText3, so the first three alias those views: the Pop fields get scrolling, the
     * Tray fields get per-orientation widths.
     */
    private TextView mTryMWTryPop1Text = null;
    private TextView mTryMWTryPop2Text = null;
    private TextView mTryMWTryPop3Text = null;
    private TextView mTryMWTryPop4Text = null;

    private RelativeLayout mMWDialogPopup1 = null;
    private RelativeLayout mMWDialogPopup2 = null;
    private RelativeLayout mMWTryPocketButton = null;
    private RelativeLayout mMWTryPocketDivider = null;
    private LinearLayout mTryMWTrayImageContainerLeft = null;
	private LinearLayout mTryMWTrayImageContainerRight = null;

    /**
     * Read once in init from MultiWindowManager.getFeatureLevel; 2 or higher turns on bubble and
     * fade animations and the content layouts, and exactly 1 makes the layout methods reposition
     * popup3.
     */
    private int mMWFeatureLevel;

    private Handler mHandler = new Handler();
    private WindowManager mWindowManager;
    private Resources mResource = null;
    private SystemVibrator mVibrator;

    /**
     * Set on every drag MOVE whose point lies past the midpoint and cleared on every MOVE before
     * it; together with mTrayClosed being false it makes a rotation keep the right tray shown.
     */
    private boolean mTrayInRight = false;
    /**
     * Always set opposite to mTrayInRight, in the same two MOVE branches.
     */
    private boolean mTrayInLeft = false;
    /**
     * Becomes true only when a drag is released past the midpoint and is never cleared; while it
     * is false, every onPause puts the left tray back to its starting look.
     */
    private boolean trayToRight = false;
    /**
     * Set by the first MOVE of the right-move handle; from then on each onResume shows the last
     * popup and schedules finishing.
     */
    private boolean rightHandleMovementStarted = false;
    /**
     * Set by both layout methods, including the call from onCreate, so MoveTrayToRight discards
     * the next MOVE instead of positioning the tray with it.
     */
    private boolean mRotated = false;
    /**
     * Set once the right handle is clicked; after that a rotation no longer shows the right tray
     * again and instead resets the left tray's position.
     */
    private boolean mTrayClosed = false;
    /**
     * Once the right-move handle has been dragged, rotation restores it at
     * mTryMWTrayHandleRightMoveHeightRate of the available height instead of centering it.
     */
    private boolean mTryMWTrayHandleRightMoveClicked = false;

    /**
     * Display height in pixels, read in init and again at the end of each layout method;
     * MoveRightHandle compares raw touch Y against it.
     */
    private int mDisplayHeight;
    private int mOrientation;
    /**
     * Last raw touch Y divided by mDisplayHeight during a handle drag; for example Y 640 on a
     * 1280-pixel display stores 0.5.
     */
    private float mTryMWTrayHandleRightMoveHeightRate = 0;
    private Animation mBubbleAnimation;
    /**
     * Vibration pattern whose length sets the one-shot vibration played, at the default
     * amplitude, for every haptic cue in the flow.
     */
    private byte[] mIvt = { 1, 0, 1, 0, 10, 0, 20, 0, 0, 0, 32, 1, 0, 0, 127, 0, 0, 66, 0, 0, 77, 0, 97, 0, 103, 0, 83, 0, 119, 0, 101, 0, 101, 0,
            112, 0, 0, 0 };

    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Adds one bit to the window's private flags and writes the attributes back, since edits
        // to the object from getAttributes are applied through setAttributes.
        lp.privateFlags |= 0x100000;
        w.setAttributes(lp);

        // The content view must be set before init, because init's findViewById calls look up
        // views in this layout.
        setContentView(R.layout.try_multi_window_tray);
        init();

        // init has already filled mOrientation, mResource and mWindowManager, which both layout
        // methods need; an orientation that is neither portrait nor landscape leaves every view at
        // its XML position.
        if(mOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            makeScreenForPortrait();
        }
        if(mOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            makeScreenForLandscape();
        }
        // At level 2 and above the first popup bubbles in straight away; lower levels start no
        // animation here.
        if(mMWFeatureLevel >= 2)
        {
            mTryMWTrayPopup1.startAnimation(mBubbleAnimation);
        }
    }

    private void init()
    {
        mTryMWTrayLeft = (RelativeLayout) findViewById(R.id.multi_window_tray_try_mw_tray_left);
        mTryMWTrayImageContainerLeft = (LinearLayout) findViewById(R.id.multi_window_tray_try_mw_tray_image_container_left);
        mTryMWTrayHandleLeft = (ImageView) findViewById(R.id.multi_window_tray_try_mw_tray_handle_left);
        // A long press on the left handle is the only way to start dragging the tray; the listener
        // then swaps in MoveTrayToRight for the rest of the gesture.
        mTryMWTrayHandleLeft.setOnLongClickListener(new MoveTrayToRightLongClick());
        mTryMWTrayRight = (RelativeLayout) findViewById(R.id.multi_window_tray_try_mw_tray_right);
        mTryMWTrayImageContainerRight = (LinearLayout) findViewById(R.id.multi_window_tray_try_mw_tray_image_container_right);
        mTryMWTrayImageContainerRight.setGravity(Gravity.TOP | Gravity.RIGHT);
        mTryMWTrayHandleRight = (ImageView) findViewById(R.id.multi_window_tray_try_mw_tray_handle_right);
        // Clicking the right handle ends the tray stage and starts the handle-moving stage.
        mTryMWTrayHandleRight.setOnClickListener(new CloseTrayOnClickListener());
        mTryMWTrayRightMove = (RelativeLayout) findViewById(R.id.multi_window_tray_try_mw_tray_right_move);
        mTryMWTrayHandleRightMove = (ImageView) findViewById(R.id.multi_window_tray_try_mw_tray_handle_right_move);
        mTryMWTrayDragLeft = (RelativeLayout) findViewById(R.id.multi_window_tray_arrow_drag_left);
        mTryMWTrayDragHandler = (RelativeLayout) findViewById(R.id.multi_window_tray_arrow_drag_handler);
        mTryMWTrayWindowHelper = (RelativeLayout) findViewById(R.id.multi_window_tray_try_mw_tray_window_helper);
        // Touches on the helper go to this activity's onTouch, which shows a toast on every press.
        mTryMWTrayWindowHelper.setOnTouchListener(this);

        mTryMWTrayPopup1 = (RelativeLayout) findViewById(R.id.multi_window_tray_try_mw_tray_popup1);
        mMWTryPocketButton = (RelativeLayout) findViewById(R.id.multi_window_tray_try_mw_tray_pocket_btn);
        mMWTryPocketDivider = (RelativeLayout) findViewById(R.id.multi_window_tray_pocket_divider);
        mTryMWTrayGuideCue1 = (ImageView) findViewById(R.id.multi_window_tray_try_mw_tray_guide_cue1);
        mTryMWTrayPopUpArrow1 = (ImageView) findViewById(R.id.multi_window_tray_try_mw_tray_popup_arrow1);
        mTryMWTrayText1 = (TextView) findViewById(R.id.multi_window_tray_try_mw_tray_text1);

        mTryMWTrayPopup2 = (RelativeLayout) findViewById(R.id.multi_window_tray_try_mw_tray_popup2);
        mTryMWTrayGuideCue2 = (ImageView) findViewById(R.id.multi_window_tray_try_mw_tray_guide_cue2);
        mTryMWTrayPopUpArrow2 = (ImageView) findViewById(R.id.multi_window_tray_try_mw_tray_popup_arrow2);
        mTryMWTrayText2 = (TextView) findViewById(R.id.multi_window_tray_try_mw_tray_text2);

        mTryMWTrayPopup3 = (RelativeLayout) findViewById(R.id.multi_window_tray_try_mw_tray_popup3);
        mTryMWTrayGuideCue3 = (ImageView) findViewById(R.id.multi_window_tray_try_mw_tray_guide_cue3);
        mTryMWTrayPopUpArrow3 = (ImageView) findViewById(R.id.multi_window_tray_try_mw_tray_popup_arrow3);
        mTryMWTrayText3 = (TextView) findViewById(R.id.multi_window_tray_try_mw_tray_text3);

        mTryMWTrayHandleRightShadow = (ImageView) findViewById(R.id.multi_window_tray_try_mw_tray_handle_right_shadow);
        mTryMWTrayBarShadow = (ImageView) findViewById(R.id.multi_window_tray_try_mw_tray_bar_shadow);
        mTryMWTrayPopup4 = (RelativeLayout) findViewById(R.id.multi_window_tray_try_mw_tray_popup4);

        mResource = getResources();
        // Orientation is taken from the current configuration here and later only from
        // onConfigurationChanged.
        mOrientation = getResources().getConfiguration().orientation;
        mBubbleAnimation = AnimationUtils.loadAnimation(this, R.anim.try_mw_tray_bubble);
        mMWFeatureLevel = MultiWindowManager.getFeatureLevel(this);
        mVibrator = (SystemVibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Content layouts are looked up only at level 2 and above, matching the guarded reads in
        // the layout methods.
        if(mMWFeatureLevel >= 2)
        {
            final Animation myFadeAnimation = AnimationUtils.loadAnimation(this, R.anim.try_mw_tray_fade_in);
            mTryMWTrayGuideCue1.startAnimation(myFadeAnimation);
            mTryMWTrayGuideCue2.startAnimation(myFadeAnimation);
            mTryMWTrayGuideCue3.startAnimation(myFadeAnimation);

            mTryMWTrayContent1 = (RelativeLayout) findViewById(R.id.multi_window_tray_try_mw_tray_content1);
            mTryMWTrayContent2 = (RelativeLayout) findViewById(R.id.multi_window_tray_try_mw_tray_content2);
            mTryMWTrayContent3 = (RelativeLayout) findViewById(R.id.multi_window_tray_try_mw_tray_content3);
        }

        // Scrolling lets long popup text be read inside the fixed widths the layout methods give
        // these views.
        mTryMWTryPop1Text = (TextView) findViewById(R.id.multi_window_tray_try_mw_tray_text1);
        mTryMWTryPop2Text = (TextView) findViewById(R.id.multi_window_tray_try_mw_tray_text2);
        mTryMWTryPop3Text = (TextView) findViewById(R.id.multi_window_tray_try_mw_tray_text3);
        mTryMWTryPop4Text = (TextView) findViewById(R.id.multi_window_tray_try_mw_tray_text4);
        mTryMWTryPop1Text.setMovementMethod(new ScrollingMovementMethod());
        mTryMWTryPop2Text.setMovementMethod(new ScrollingMovementMethod());
        mTryMWTryPop3Text.setMovementMethod(new ScrollingMovementMethod());
        mTryMWTryPop4Text.setMovementMethod(new ScrollingMovementMethod());

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The default display's height feeds setHandleToCenter and the band checks in
        // MoveRightHandle.
        mDisplayHeight = mWindowManager.getDefaultDisplay().getHeight();

        // Runs at every feature level, so the guide cues fade in even below level 2.
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.try_mw_tray_fade_in);
        mTryMWTrayGuideCue1.startAnimation(myFadeInAnimation);
        mTryMWTrayGuideCue2.startAnimation(myFadeInAnimation);
        mTryMWTrayGuideCue3.startAnimation(myFadeInAnimation);

    }
    /**
     * Declared after init but filled by it; each holds the same TextView as the matching
     * mTryMWTryPop field.
     */
    private TextView mTryMWTrayText1;
    private TextView mTryMWTrayText2;
    private TextView mTryMWTrayText3;

    private int getStatusBarHeight()
    {
        // Reads the status bar height from the framework resources; the handle formulas
        // subtract it from mDisplayHeight before placing the right-move handle.
        return getApplicationContext().getResources().getDimensionPixelSize(com.android.internal.R.dimen.status_bar_height);
    }

    @Override
    public void onBackPressed()
    {
        // Gives the caller result code 101 for the Back key; setResult has to come before finish
        // for the code to be delivered.
        setResult(101);
        finish();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Runs on every pause while the tray has not been dropped on the right, undoing a
        // half-finished drag: shadow, handle image, bar background, container margin and pocket
        // layout all go back to the same left-side values as the left branch of MoveTrayToRight's
        // MOVE case.
        if(!trayToRight)
        {
            /// reset shadow
            mTryMWTrayHandleRightShadow.setVisibility(View.GONE);
            mTryMWTrayHandleLeft.setImageDrawable(getResources().getDrawable(R.drawable.tray_handle_left));
            mTryMWTrayHandleLeft.setVisibility(View.VISIBLE);
            mTryMWTrayBarShadow.setBackgroundResource(R.drawable.tray_bar_bg_left);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.leftMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_container_margin_left_side);
            mTryMWTrayImageContainerLeft.setLayoutParams(lp);

            mMWTryPocketButton.setBackgroundResource(R.drawable.tray_pocket_bg_left);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp2.width = (int)mResource.getDimension(R.dimen.try_mw_tray_pocket_btn_width);
            lp2.height = (int)mResource.getDimension(R.dimen.try_mw_tray_pocket_btn_height);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mMWTryPocketButton.setLayoutParams(lp2);

            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mMWTryPocketDivider.setLayoutParams(lp3);

            /// reset layout
            mTryMWTrayLeft.setVisibility(View.VISIBLE);
            mTryMWTrayImageContainerLeft.setVisibility(View.VISIBLE);
            mTryMWTrayHandleLeft.setVisibility(View.VISIBLE);
            mTryMWTrayDragLeft.setVisibility(View.VISIBLE);
            // The left tray returns to the origin, discarding any offset a drag left on it.
            mTryMWTrayLeft.setX(0);
            mTryMWTrayLeft.setY(0);

            // Vibrates on each such pause, whether or not a drag was in progress.
            mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
            // Dropping the touch listener and adding a fresh long-click listener means the next
            // drag needs a new long press.
            mTryMWTrayHandleLeft.setOnTouchListener(null);
            mTryMWTrayHandleLeft.setOnLongClickListener(new MoveTrayToRightLongClick());
            mTryMWTrayHandleRightShadow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() 
    {
        super.onResume();

        // Once the right-move handle has been dragged, coming back to the activity ends the flow
        // the same way a release outside the middle band does: the last popup bubbles in and
        // finish follows 3.5 seconds later.
        if(rightHandleMovementStarted == true)
        {
            mTryMWTrayPopup4.setVisibility(View.VISIBLE);
            mTryMWTrayPopup4.startAnimation(mBubbleAnimation);
            mHandler.postDelayed(mFinishRunnable, 3500);
        }
    }

    /**
     * Posted on mHandler, which is created with the activity on its main thread, so finish runs on
     * the UI thread.
     */
    private Runnable mFinishRunnable = new Runnable() {
        public void run() {
            finish();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Removes any drag listener from the right-move handle so a drag in progress stops at
        // rotation; the long-click listener stays, so a new long press restarts it.
        mTryMWTrayHandleRightMove.setOnTouchListener(null);

        // Stored so MoveTrayToRight picks the matching offset divisor for later drags.
        mOrientation = newConfig.orientation;
        if(mOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            makeScreenForPortrait();
        }
        if(mOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            makeScreenForLandscape();
        }
    }
    public void makeScreenForPortrait()
    {
        // Marks a fresh layout so the next MOVE in MoveTrayToRight is skipped.
        mRotated = true;

        if(mMWFeatureLevel >= 2)
        {
            // content1 gets new params, which drops any rules set in XML, while content2 and
            // content3 edit their existing params so their XML rules stay and only the margins
            // change.
            RelativeLayout.LayoutParams mTryMWTrayContent1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mTryMWTrayContent1Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_margin_top);
            mTryMWTrayContent1Params.leftMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_content1_margin_left);
            mTryMWTrayContent1.setLayoutParams(mTryMWTrayContent1Params);

            RelativeLayout.LayoutParams mTryMWTrayContent2Params = (RelativeLayout.LayoutParams)mTryMWTrayContent2.getLayoutParams();
            mTryMWTrayContent2Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_margin_top);
            mTryMWTrayContent2Params.rightMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_content2_margin_right);
            mTryMWTrayContent2.setLayoutParams(mTryMWTrayContent2Params);

            RelativeLayout.LayoutParams mTryMWTrayContent3Params = (RelativeLayout.LayoutParams)mTryMWTrayContent3.getLayoutParams();
            mTryMWTrayContent3Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_margin_top);
            mTryMWTrayContent3.setLayoutParams(mTryMWTrayContent3Params);
        }
        else
        {
            // Below level 2 popup1 and popup2 are given this one params object, so both share the
            // same top and left margin.
            RelativeLayout.LayoutParams mTryMWTrayPopup1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mTryMWTrayPopup1Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_margin_top);;
            mTryMWTrayPopup1Params.leftMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup1_margin_left);;
            mTryMWTrayPopup1.setLayoutParams(mTryMWTrayPopup1Params);

            mTryMWTrayPopup2.setLayoutParams(mTryMWTrayPopup1Params);
        }
        RelativeLayout.LayoutParams mTryMWTrayGuideCue1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTryMWTrayGuideCue1Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_guide_cue_margin_top);
        mTryMWTrayGuideCue1Params.leftMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_guide_cue1_margin_left);

        mTryMWTrayGuideCue1.setLayoutParams(mTryMWTrayGuideCue1Params);

        RelativeLayout.LayoutParams mTryMWTrayGuideCue2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTryMWTrayGuideCue2Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_guide_cue_margin_top);
        mTryMWTrayGuideCue2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mTryMWTrayGuideCue2Params.rightMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_guide_cue2_margin_right);
        mTryMWTrayGuideCue2.setLayoutParams(mTryMWTrayGuideCue2Params);

        RelativeLayout.LayoutParams mTryMWTrayPopUpArrow1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTryMWTrayPopUpArrow1Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_arrow_margin_top);
        mTryMWTrayPopUpArrow1Params.leftMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_arrow1_margin_left);
        mTryMWTrayPopUpArrow1.setLayoutParams(mTryMWTrayPopUpArrow1Params);

        RelativeLayout.LayoutParams mTryMWTrayPopUpArrow2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTryMWTrayPopUpArrow2Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_arrow_margin_top);
        mTryMWTrayPopUpArrow2Params.rightMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_arrow2_margin_right);
        mTryMWTrayPopUpArrow2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mTryMWTrayPopUpArrow2.setLayoutParams(mTryMWTrayPopUpArrow2Params);

        // Only feature level exactly 1 repositions popup3; other levels keep its XML layout.
        if(mMWFeatureLevel == 1)
        {
            RelativeLayout.LayoutParams mTryMWTrayPopup3Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mTryMWTrayPopup3Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_margin_top);;
            mTryMWTrayPopup3Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mTryMWTrayPopup3.setLayoutParams(mTryMWTrayPopup3Params);
        }

        RelativeLayout.LayoutParams mTryMWTrayPopUpArrow3Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTryMWTrayPopUpArrow3Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_arrow_margin_top);
        mTryMWTrayPopUpArrow3Params.rightMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_arrow3_margin_right);
        mTryMWTrayPopUpArrow3Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mTryMWTrayPopUpArrow3.setLayoutParams(mTryMWTrayPopUpArrow3Params);

        RelativeLayout.LayoutParams mTryMWTrayGuideCue3Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTryMWTrayGuideCue3Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_guide_cue_margin_top);
        mTryMWTrayGuideCue3Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mTryMWTrayGuideCue3.setLayoutParams(mTryMWTrayGuideCue3Params);

        // Each popup text gets a fixed width from a portrait dimension while its height wraps the
        // content.
        int textViewWidth1 = (int)mResource.getDimension(R.dimen.try_mw_tray_text1_width);
        RelativeLayout.LayoutParams mTryMWTrayText1Params = new RelativeLayout.LayoutParams(textViewWidth1, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTryMWTrayText1.setLayoutParams(mTryMWTrayText1Params);
    
        int textViewWidth2 = (int)mResource.getDimension(R.dimen.try_mw_tray_text2_width);
        RelativeLayout.LayoutParams mTryMWTrayText2Params = new RelativeLayout.LayoutParams(textViewWidth2, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTryMWTrayText2.setLayoutParams(mTryMWTrayText2Params);

        int textViewWidth3 = (int)mResource.getDimension(R.dimen.try_mw_tray_text3_width);
        RelativeLayout.LayoutParams mTryMWTrayText3Params = new RelativeLayout.LayoutParams(textViewWidth3, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTryMWTrayText3.setLayoutParams(mTryMWTrayText3Params);

        // The existing params are edited, so popup4 keeps its XML rules and only its bottom margin
        // changes per orientation.
        RelativeLayout.LayoutParams mTryMWTrayPopup4Params = (RelativeLayout.LayoutParams) mTryMWTrayPopup4.getLayoutParams();
        mTryMWTrayPopup4Params.bottomMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup4_margin_bottom);
        mTryMWTrayPopup4.setLayoutParams(mTryMWTrayPopup4Params);

        // If the tray was dropped right and not yet closed, the rotated screen keeps the right
        // tray and hides the left; otherwise the left tray goes back to the origin, dropping any
        // drag offset.
        if(mTrayInRight && !mTrayClosed)
        {
            mTryMWTrayLeft.setVisibility(View.GONE);
            mTryMWTrayRight.setVisibility(View.VISIBLE);
        }
        else
        {
            mTryMWTrayLeft.setX(0);
            mTryMWTrayLeft.setY(0);
        }

        // Re-read because the display height changes with orientation, and the handle position
        // below depends on it.
        mDisplayHeight = mWindowManager.getDefaultDisplay().getHeight();

        if(mTryMWTrayHandleRightMoveClicked == true)
        {
            // Scales the stored rate to the new usable range, e.g. rate 0.5 with a 720-pixel
            // height, a 50-pixel resource size and a 100-pixel handle gives 0.5 × 570 = 285.
            int resetHeight = (int)(mTryMWTrayHandleRightMoveHeightRate * (mDisplayHeight - getStatusBarHeight() - mTryMWTrayHandleRightMove.getHeight()));
            mTryMWTrayHandleRightMove.setY(resetHeight);
        }
        else
        {
            // With no drag yet the handle is centered; when this runs from onCreate the handle has
            // not been laid out, so its getHeight is still 0 in the formula.
            setHandleToCenter();
        }

    }
    public void makeScreenForLandscape()
    {
        // Same steps as makeScreenForPortrait with landscape dimensions, plus a right margin for
        // popup3 and guide cue 3 and a reset of the pocket button.
        mRotated = true;

        if(mMWFeatureLevel >= 2)
        {
            RelativeLayout.LayoutParams mTryMWTrayContent1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mTryMWTrayContent1Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_margin_top_land);
            mTryMWTrayContent1Params.leftMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_content1_margin_left);
            mTryMWTrayContent1.setLayoutParams(mTryMWTrayContent1Params);

            RelativeLayout.LayoutParams mTryMWTrayContent2Params = (RelativeLayout.LayoutParams)mTryMWTrayContent2.getLayoutParams();
            mTryMWTrayContent2Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_margin_top_land);
            mTryMWTrayContent2Params.rightMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_content2_margin_right);
            mTryMWTrayContent2.setLayoutParams(mTryMWTrayContent2Params);

            RelativeLayout.LayoutParams mTryMWTrayContent3Params = (RelativeLayout.LayoutParams)mTryMWTrayContent3.getLayoutParams();
            mTryMWTrayContent3Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_margin_top_land);
            mTryMWTrayContent3.setLayoutParams(mTryMWTrayContent3Params);
        }
        else
        {
            // As in portrait, popup1 and popup2 share this params object below level 2.
            RelativeLayout.LayoutParams mTryMWTrayPopup1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mTryMWTrayPopup1Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_margin_top_land);
            mTryMWTrayPopup1Params.leftMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup1_margin_left);;
            mTryMWTrayPopup1.setLayoutParams(mTryMWTrayPopup1Params);

            mTryMWTrayPopup2.setLayoutParams(mTryMWTrayPopup1Params);
        }
        RelativeLayout.LayoutParams mTryMWTrayGuideCue1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTryMWTrayGuideCue1Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_guide_cue_margin_top_land);
        mTryMWTrayGuideCue1Params.leftMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_guide_cue1_margin_left_land);

        mTryMWTrayGuideCue1.setLayoutParams(mTryMWTrayGuideCue1Params);

        RelativeLayout.LayoutParams mTryMWTrayGuideCue2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTryMWTrayGuideCue2Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_guide_cue_margin_top_land);
        mTryMWTrayGuideCue2Params.rightMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_guide_cue2_margin_right);
        mTryMWTrayGuideCue2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mTryMWTrayGuideCue2.setLayoutParams(mTryMWTrayGuideCue2Params);

        RelativeLayout.LayoutParams mTryMWTrayPopUpArrow1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTryMWTrayPopUpArrow1Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_arrow_margin_top_land);
        mTryMWTrayPopUpArrow1Params.leftMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_arrow1_margin_left);
        mTryMWTrayPopUpArrow1.setLayoutParams(mTryMWTrayPopUpArrow1Params);

        RelativeLayout.LayoutParams mTryMWTrayPopUpArrow2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTryMWTrayPopUpArrow2Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_arrow_margin_top_land);
        mTryMWTrayPopUpArrow2Params.rightMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_arrow2_margin_right);
        mTryMWTrayPopUpArrow2Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mTryMWTrayPopUpArrow2.setLayoutParams(mTryMWTrayPopUpArrow2Params);

        // Only level 1 moves popup3, here with an extra right margin that portrait does not give
        // it.
        if(mMWFeatureLevel == 1)
        {
            RelativeLayout.LayoutParams mTryMWTrayPopup3Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            mTryMWTrayPopup3Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_margin_top_land);
            mTryMWTrayPopup3Params.rightMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup3_margin_right_land);
            mTryMWTrayPopup3Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mTryMWTrayPopup3.setLayoutParams(mTryMWTrayPopup3Params);
        }

        RelativeLayout.LayoutParams mTryMWTrayPopUpArrow3Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTryMWTrayPopUpArrow3Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_arrow_margin_top_land);
        mTryMWTrayPopUpArrow3Params.rightMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup_arrow3_margin_right_land);
        mTryMWTrayPopUpArrow3Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mTryMWTrayPopUpArrow3.setLayoutParams(mTryMWTrayPopUpArrow3Params);

        RelativeLayout.LayoutParams mTryMWTrayGuideCue3Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTryMWTrayGuideCue3Params.topMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_guide_cue_margin_top_land);
        mTryMWTrayGuideCue3Params.rightMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup3_margin_right_land);
        mTryMWTrayGuideCue3Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mTryMWTrayGuideCue3.setLayoutParams(mTryMWTrayGuideCue3Params);

        // Landscape text widths come from a separate set of dimensions.
        int textViewWidth1 = (int)mResource.getDimension(R.dimen.try_mw_tray_text1_width_land);
        RelativeLayout.LayoutParams mTryMWTrayText1LandParams = new RelativeLayout.LayoutParams(textViewWidth1, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTryMWTrayText1.setLayoutParams(mTryMWTrayText1LandParams);
    
        int textViewWidth2 = (int)mResource.getDimension(R.dimen.try_mw_tray_text2_width_land);
        RelativeLayout.LayoutParams mTryMWTrayText2LandParams = new RelativeLayout.LayoutParams(textViewWidth2, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTryMWTrayText2.setLayoutParams(mTryMWTrayText2LandParams);

        int textViewWidth3 = (int)mResource.getDimension(R.dimen.try_mw_tray_text3_width_land);
        RelativeLayout.LayoutParams mTryMWTrayText3LandParams = new RelativeLayout.LayoutParams(textViewWidth3, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTryMWTrayText3.setLayoutParams(mTryMWTrayText3LandParams);

        RelativeLayout.LayoutParams mTryMWTrayPopup4Params = (RelativeLayout.LayoutParams) mTryMWTrayPopup4.getLayoutParams();
        mTryMWTrayPopup4Params.bottomMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_popup4_margin_bottom_land);
        mTryMWTrayPopup4.setLayoutParams(mTryMWTrayPopup4Params);

        // Only the landscape pass resets the pocket button, replacing any left margin a right-side
        // drag gave it with default params aligned to the bottom.
        RelativeLayout.LayoutParams mTryMWTrayPocketParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTryMWTrayPocketParams.width = (int)mResource.getDimension(R.dimen.try_mw_tray_pocket_btn_width);
        mTryMWTrayPocketParams.height = (int)mResource.getDimension(R.dimen.try_mw_tray_pocket_btn_height);
        mTryMWTrayPocketParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mMWTryPocketButton.setLayoutParams(mTryMWTrayPocketParams);

        // Same rule as in portrait: keep the right tray only while it was dropped there and not
        // yet closed.
        if(mTrayInRight && !mTrayClosed)
        {
            mTryMWTrayLeft.setVisibility(View.GONE);
            mTryMWTrayRight.setVisibility(View.VISIBLE);
        }
        else
        {
            mTryMWTrayLeft.setX(0);
            mTryMWTrayLeft.setY(0);
        }

        mDisplayHeight = mWindowManager.getDefaultDisplay().getHeight();

        if(mTryMWTrayHandleRightMoveClicked == true)
        {
            // Same proportional restore as in portrait, using the landscape display height.
            int resetHeight = (int)(mTryMWTrayHandleRightMoveHeightRate * (mDisplayHeight - getStatusBarHeight() - mTryMWTrayHandleRightMove.getHeight()));
            mTryMWTrayHandleRightMove.setY(resetHeight);
        }
        else
        {
            setHandleToCenter();
        }
    }

    private void setHandleToCenter()
    {
        // Centers the handle in the height left after the resource size and the handle itself,
        // e.g. (1280 − 50 − 100) / 2 = 565.
        mTryMWTrayHandleRightMove.setY((mDisplayHeight - getStatusBarHeight() - mTryMWTrayHandleRightMove.getHeight())/2);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // Masking the action keeps pointer-index bits from hiding ACTION_DOWN on multi-touch
        // events.
        switch(event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                if (view.equals(mTryMWTryPop1Text) || view.equals(mTryMWTryPop2Text) || view.equals(mTryMWTryPop3Text) || view.equals(mTryMWTryPop4Text))
                {
                }
                else if (view == mTryMWTrayWindowHelper)
                {
                    // The inflated view is made invisible just before the check, so the toast with
                    // this string resource is shown on every press of the helper.
                    View viewToast = getLayoutInflater().inflate(R.layout.try_mw_tray_toast, null);
                    viewToast.setVisibility(View.INVISIBLE);
                    Toast toast = Toast.makeText(TryMultiWindowTray.this, R.string.try_mw_tray_toast_message, Toast.LENGTH_SHORT);

                    if (viewToast.getVisibility() != View.VISIBLE)
                    {
                        toast.show();
                    }
                }
                break;
            default:
                break;
        }
        // Returning true consumes every event on the helper, so no later handler on it sees the
        // touch.
        return true;
    }

    private final class MoveTrayToRightLongClick implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(final View view)
        {
            // Hides mTryMWTrayDragLeft during the drag; MoveTrayToRight shows it again if the tray
            // is released on the left half.
            mTryMWTrayDragLeft.setVisibility(View.GONE);
            // Installing the touch listener mid-gesture sends the rest of the same press, its MOVE
            // and UP events, to it, so the user can drag straight on from the long press.
            view.setOnTouchListener(new MoveTrayToRight(mTryMWTrayLeft));
            mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
            // Returning true consumes the long press so releasing the finger does not also count
            // as a click.
            return true;
        }
    }

    private class MoveTrayToRight implements View.OnTouchListener
    {
        /**
         * The view being dragged; MoveTrayToRightLongClick always passes mTryMWTrayLeft.
         */
        View tryMWTrayLeft;
        public MoveTrayToRight(View view)
        {
            tryMWTrayLeft = view;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Raw screen coordinates are used because the tray moves under the finger, which would
            // shift coordinates taken relative to the view.
            int X = (int) event.getRawX();
            int Y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                // While the tray is held, popup1, its guide cue and its arrow are hidden so they
                // do not cover it.
                case MotionEvent.ACTION_DOWN:
                    mTryMWTrayPopup1.setVisibility(View.GONE);
                    mTryMWTrayGuideCue1.setVisibility(View.GONE);
                    mTryMWTrayPopUpArrow1.setVisibility(View.GONE);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release popup1 returns; level 2 and above bubble it in, while lower
                    // levels show guide cue 1 again instead.
                    mTryMWTrayPopup1.setVisibility(View.VISIBLE);
                    if(mMWFeatureLevel >= 2)
                    {
                        mTryMWTrayPopup1.startAnimation(mBubbleAnimation);
                    }
                    else
                    {
                        mTryMWTrayGuideCue1.setVisibility(View.VISIBLE);
                    }
                    mTryMWTrayPopUpArrow1.setVisibility(View.VISIBLE);
                    // Release point past the midpoint, offset by a resource size: with a 720-pixel
                    // helper and an offset of 40, X 400 gives 360, not above 360, so the tray
                    // stays left, while X 401 moves it right.
                    if(X - (int)mResource.getDimension(R.dimen.try_mw_tray_drag_center_offset) > mTryMWTrayWindowHelper.getWidth() / 2)
                    {
                        mTryMWTrayLeft.setVisibility(View.GONE);
                        mTryMWTrayImageContainerLeft.setVisibility(View.GONE);
                        mTryMWTrayHandleLeft.setVisibility(View.GONE);
                        mTryMWTrayRight.setVisibility(View.VISIBLE);

                        mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));

                        if(mMWFeatureLevel >= 2)
                        {
                            mTryMWTrayPopup2.startAnimation(mBubbleAnimation);
                        }
                        mTryMWTrayImageContainerRight.setVisibility(View.VISIBLE);
                        // Marks the tray stage done, which also stops onPause from resetting the
                        // left tray.
                        trayToRight = true;
                    }
                    else
                    {
                        // Released on the left half: everything returns to the start, including
                        // the drag hint hidden by the long press.
                        mTryMWTrayLeft.setVisibility(View.VISIBLE);
                        mTryMWTrayImageContainerLeft.setVisibility(View.VISIBLE);
                        mTryMWTrayHandleLeft.setVisibility(View.VISIBLE);
                        mTryMWTrayDragLeft.setVisibility(View.VISIBLE);

                        tryMWTrayLeft.setX(0);
                        tryMWTrayLeft.setY(0);

                        mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));

                        // The touch listener is dropped, so a new drag needs another long press.
                        mTryMWTrayHandleLeft.setOnTouchListener(null);
                        mTryMWTrayHandleLeft.setOnLongClickListener(new MoveTrayToRightLongClick());

                        mTryMWTrayHandleRightShadow.setVisibility(View.GONE);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Skips exactly one MOVE after each layout pass, then clears the flag.
                    if(mRotated == true)
                    {
                        mRotated = false;
                        break;
                    }
                    // Same midpoint test as on release, run on every MOVE so the tray's look
                    // follows the finger across the line.
                    if(X - (int)mResource.getDimension(R.dimen.try_mw_tray_drag_center_offset) > mTryMWTrayWindowHelper.getWidth() / 2)
                    {
                        mTrayInRight = true;
                        mTrayInLeft = false;

                        /// right side shadow setting
                        mTryMWTrayHandleRightShadow.setVisibility(View.VISIBLE);
                        mTryMWTrayHandleRightShadow.bringToFront();

                        mTryMWTrayHandleLeft.setVisibility(View.GONE);

                        /// right side bar shadow setting.
                        mTryMWTrayBarShadow.setBackgroundResource(R.drawable.tray_bar_bg_right);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        // On the right half the left container takes a different left margin; the
                        // else branch restores the left-side margin.
                        lp.leftMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_container_margin_right_side);
                        mTryMWTrayImageContainerLeft.setLayoutParams(lp);

                        /// movable pocket icon in right side
                        mMWTryPocketButton.setBackgroundResource(R.drawable.tray_pocket_bg_right);
                        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // The pocket button and divider shift by the same left margin on the right
                        // half and get default params back on the left.
                        lp2.leftMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_pocket_margin_right_side);
                        lp2.width = (int)mResource.getDimension(R.dimen.try_mw_tray_pocket_btn_width);
                        lp2.height = (int)mResource.getDimension(R.dimen.try_mw_tray_pocket_btn_height);
                        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        mMWTryPocketButton.setLayoutParams(lp2);

                        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp3.leftMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_pocket_margin_right_side);
                        mMWTryPocketDivider.setLayoutParams(lp3);
                    }
                    else
                    {
                        // Left-half look, identical to the reset that onPause performs.
                        mTrayInRight = false;
                        mTrayInLeft = true;

                        mTryMWTrayHandleRightShadow.setVisibility(View.GONE);

                        mTryMWTrayHandleLeft.setImageDrawable(getResources().getDrawable(R.drawable.tray_handle_left));
                        mTryMWTrayHandleLeft.setVisibility(View.VISIBLE);

                        mTryMWTrayBarShadow.setBackgroundResource(R.drawable.tray_bar_bg_left);

                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        lp.leftMargin = (int)mResource.getDimension(R.dimen.try_mw_tray_container_margin_left_side);
                        mTryMWTrayImageContainerLeft.setLayoutParams(lp);

                        mMWTryPocketButton.setBackgroundResource(R.drawable.tray_pocket_bg_left);
                        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp2.width = (int)mResource.getDimension(R.dimen.try_mw_tray_pocket_btn_width);
                        lp2.height = (int)mResource.getDimension(R.dimen.try_mw_tray_pocket_btn_height);
                        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        mMWTryPocketButton.setLayoutParams(lp2);

                        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        mMWTryPocketDivider.setLayoutParams(lp3);
                    }
                    if(mOrientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        // Keeps the finger a quarter of the tray's width in from its left edge and
                        // at half its height, e.g. a 200-pixel-wide tray and X 300 give setX 250.
                        tryMWTrayLeft.setX(X - (tryMWTrayLeft.getWidth() / 4));
                        tryMWTrayLeft.setY(Y - (tryMWTrayLeft.getHeight() / 2));
                    }

                    if(mOrientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        // Landscape uses a seventh of the width, so the finger sits nearer the
                        // tray's left edge.
                        tryMWTrayLeft.setX(X - (tryMWTrayLeft.getWidth() / 7));
                        tryMWTrayLeft.setY(Y - (tryMWTrayLeft.getHeight() / 2));
                    }
                    break;
            }
            return true;
        }
    }

    private class MoveTrayLongClick implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // Hides the drag hint for the right-move handle once a drag starts; it is never shown
            // again by this code.
            mTryMWTrayDragHandler.setVisibility(View.GONE);
            mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
            // As with the left tray, the touch listener is installed mid-gesture, so the same
            // press continues as a drag.
            mTryMWTrayHandleRightMove.setOnTouchListener(new MoveRightHandle());
            // Returning false leaves the long press unconsumed, unlike MoveTrayToRightLongClick,
            // which returns true.
            return false;
        }
    }

    private final class MoveRightHandle implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Raw Y is truncated to whole pixels, then kept as a float so the rate division below
            // is not integer division.
            float Y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release the handle gets its resting image back and returns to needing a
                    // long press for the next drag.
                    mTryMWTrayHandleRightMove.setImageDrawable(getResources().getDrawable(R.drawable.tray_handle_right));
                    mTryMWTrayHandleRightMove.setOnTouchListener(null);
                    mTryMWTrayHandleRightMove.setOnLongClickListener(new MoveTrayLongClick());
                    // Finishes only when released outside the middle band; with a 1280-pixel
                    // display the band is 512 to 768, using integer tenths, so 1285 gives the same
                    // band.
                    if(Y < (mDisplayHeight / 10) * 4 || Y > (mDisplayHeight / 10) * 6)
                    {
                        mTryMWTrayPopup4.setVisibility(View.VISIBLE);
                        mTryMWTrayPopup4.startAnimation(mBubbleAnimation);
                        mHandler.postDelayed(mFinishRunnable, 3500);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Recorded before positioning so a rotation during or after the drag restores
                    // the handle proportionally.
                    mTryMWTrayHandleRightMoveClicked = true;
                    mTryMWTrayHandleRightMoveHeightRate = Y / mDisplayHeight;

                    mTryMWTrayHandleRightMove.setImageDrawable(getResources().getDrawable(R.drawable.tray_handle_right_pressed));

                    // Clamps the handle near the top; with a top limit of 100 and an offset of 50,
                    // Y 60 puts the handle at 50.
                    if(Y < (int)mResource.getDimension(R.dimen.try_mw_tray_handle_move_top_limit))
                    {
                        mTryMWTrayHandleRightMove.setY((int)mResource.getDimension(R.dimen.try_mw_tray_handle_move_top_limit) - (int)mResource.getDimension(R.dimen.try_mw_tray_handle_move_offset));
                    }
                    else if(Y > mDisplayHeight - (int)mResource.getDimension(R.dimen.try_mw_tray_handle_move_offset))
                    {
                        // Clamps near the bottom: with a 1280-pixel display and an offset of 50,
                        // any Y above 1230 puts the handle at 1180.
                        mTryMWTrayHandleRightMove.setY(mDisplayHeight - (int)mResource.getDimension(R.dimen.try_mw_tray_handle_move_offset) * 2);
                    }
                    else
                    {
                        // Otherwise the handle sits the offset above the finger, e.g. Y 600 puts
                        // it at 550.
                        mTryMWTrayHandleRightMove.setY(Y - (int)mResource.getDimension(R.dimen.try_mw_tray_handle_move_offset));
                    }
                    // Once set, onResume also ends the flow after a pause and resume.
                    rightHandleMovementStarted = true;
                    break;
            }
            return true;
        }
    }

    private class CloseTrayOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Tells the layout methods that the right tray must not come back after a rotation.
            mTrayClosed = true;
            mTryMWTrayRight.setVisibility(View.GONE);
            mTryMWTrayImageContainerRight.setVisibility(View.GONE);
            mTryMWTrayHandleRight.setVisibility(View.GONE);

            if(mMWFeatureLevel >= 2)
            {
                // At level 2 and above popup3 bubbles in to introduce the next stage.
                mTryMWTrayPopup3.startAnimation(mBubbleAnimation);
            }

            // The movable handle appears centered and waits for a long press, which installs
            // MoveRightHandle through MoveTrayLongClick.
            mTryMWTrayRightMove.setVisibility(View.VISIBLE);
            setHandleToCenter();
            mTryMWTrayHandleRightMove.setOnLongClickListener(new MoveTrayLongClick());
        }
    }
}
