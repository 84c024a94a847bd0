/*
 * Runs an interactive split-screen tutorial in which the user long-presses app icons, drags them
 * into a container and then drags a split bar to resize the two panes. A long-press on an icon
 * sets the stage flags and starts a platform drag. The container's drag listener previews the drop
 * zone while the drag moves, then commits or rolls back the stage when the drag drops or ends.
 * Once the second app is placed, onTouch moves, clamps and releases the split bar, then shows a
 * last popup and finishes the activity 3.5 seconds later. Every layout decision branches on
 * mMWFeatureLevel and the current orientation, and the stage flags tie these pieces together.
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
import android.os.SystemVibrator;
import android.os.VibrationEffect;
import android.sec.multiwindow.impl.MultiWindowManager;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Implements OnTouchListener so that one onTouch method serves the split bars, the container and
 * the app icons. The view passed in picks the branch, so every view registered here needs a
 * matching case there or it falls into the toast path.
 */
public class TryMultiWindowView extends Activity implements View.OnTouchListener {
   
    /**
     * Set by a long-press on the icon whose tag matches mAppTag1. While it is set and
     * isApp1DrawnSuccess is still true, drag events are handled as placement of the first app.
     */
    private boolean isFirstTipShown = false;
    /**
     * Set by a long-press on any other icon. Together with isApp1Drawn it gates the second-app
     * branch of the drag listener.
     */
    private boolean isSecondTipShown = false;

    /**
     * Set true only by a long-press on the first icon and cleared when that drag is released
     * outside the drop area. Once true, the second stage can run and mTryMWApp1 is routed to
     * onTouch.
     */
    private boolean isApp1Drawn = false;
    /**
     * Starts true and is cleared after the first app lands in the drop area, which switches off
     * first-stage drag handling for the rest of the activity.
     */
    private boolean isApp1DrawnSuccess = true;
    /**
     * Becomes true when the second app is dropped. The two makeScreenFor methods show the split
     * bar and the focus frame only when it is set.
     */
    private boolean isApp2Drawn = false;

    /**
     * Latched true the first time a first-stage drag reaches X at or beyond vr_view_min_position.
     * Nothing in this class sets it back to false, so a later release anywhere still counts as a
     * successful drop.
     */
    private boolean app1DragArea = false;
    /**
     * The second-stage counterpart of app1DragArea, latched the same way and likewise never
     * cleared in this class.
     */
    private boolean app2DragArea = false;

    private TextView mTryMWViewPop1Text = null;
    private TextView mTryMWViewPop2Text = null;
    private TextView mTryMWViewPop3Text = null;
    private TextView mTryMWViewPop4Text = null;

    private Resources mResource = null;

    private ImageView mTryMWViewHome = null;
    private ImageView mTryMWViewApp2 = null;
    private ImageView mTryMWViewFocusFrame = null;
    private ImageView mTryMWViewFocusFrame2 = null;
    private ImageView mTryMWViewSplitControl = null;
    private ImageView mTryMWViewSplitControlLand = null;
    private ImageView mTryMWViewSplitControlPressed = null;
    private ImageView mTryMWViewFlashBar = null;
    private ImageView mTryMWViewHandle = null;
    private ImageView mTryMWViewHandleClose = null;
    private ImageView mTryMWViewEdit = null;
    private ImageView mTryMWApp1 = null;
    private ImageView mTryMWApp2 = null;
    private ImageView mTryMWViewSplitArrow = null;
    private ImageView mTryMWViewSplitArrowOverlay = null;

    private LinearLayout mTryMWViewImageContainer = null;
    private LinearLayout mTryMWViewAppViewer = null;
    private LinearLayout mTryMWViewFocusFrameLinearLayout = null;

    private RelativeLayout mTryMWViewContainer = null;
    private RelativeLayout mTryMWViewDragApp1 = null;
    private RelativeLayout mTryMWViewDragApp2 = null;
    private RelativeLayout mTryMWViewDragApp3 = null;
    private RelativeLayout mTryMWViewPocketButton = null;
    private RelativeLayout mMWDialogPopup1 = null;
    private RelativeLayout mMWDialogPopup2 = null;
    private RelativeLayout mTryMWViewPopUp3 = null;
    private RelativeLayout mTryMWViewPopUp4 = null;

    private RelativeLayout.LayoutParams mTryMWViewSplitArrowParams = null;
    private RelativeLayout.LayoutParams mTryMWViewAnimTip3Params = null;
    private RelativeLayout.LayoutParams mTryMWViewPopUp3Params = null;
    private RelativeLayout.LayoutParams mTryMWViewPopUp4Params = null;

    private ImageView mTryMWViewAnimTip1 = null;
    private ImageView mTryMWViewAnimTip2 = null;
    private ImageView mTryMWViewAnimTip3 = null;

    /**
     * Compared with the long-pressed view's tag. A matching tag starts the first stage, and any
     * other tag, including null, starts the second.
     */
    private String mAppTag1 = "100";

    /**
     * Seeded from resources in init and refreshed in onConfigurationChanged. The drag listener
     * reads it to choose a top/bottom split (portrait) or a left/right split (landscape).
     */
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Pixel sizes taken from dimension resources. Subtracting half of either one centres the bar
     * or its pressed guide on the finger: for example, with Y=800 and a 40 px bar, setY receives
     * 780.
     */
    private int mCenterBarSize;
    private int mCenterBarGuideSize;
    /**
     * Half the container width, read once after the first layout and reused by both makeScreenFor methods. The
     * drag listener instead recomputes its own halves on every event.
     */
    private int mTryMWViewContainerWidthCenter;
    private int mDisplayHeight;
    /**
     * Holds FRAME_LOCATION_UP or FRAME_LOCATION_DOWN, chosen by which half the second drag hovered
     * over last. It decides which focus frame is shown and resized, and it defaults to UP because
     * the field starts at 0.
     */
    private int mFrameLocation;
    /**
     * The last Y of the portrait split bar, taken during moves and after snapping on release, and
     * used to size the lower pane and the focus frames. Because the field is static, it is shared
     * by every instance of this activity and survives recreation.
     */
    private static float mTryMWViewSplitControlY = 0;

    /**
     * Created during field initialisation, so it posts to the thread that constructs the activity.
     * mFinishRunnable is queued on it.
     */
    private Handler mHandle = new Handler();
    /**
     * Filled in init from MultiWindowManager. Values of 2 and above choose the pill-shaped bar,
     * the pressed guide, the focus frames and the bubble popups; lower values choose arrow
     * overlays and bars that are clamped while they move.
     */
    private int mMWFeatureLevel;

    /**
     * Plays a one-shot as long as mIvt as touch feedback on long-presses, on touching the bar and
     * on first entering a drop area.
     */
    private SystemVibrator mVibrator;

    /**
     * Values kept in mFrameLocation. UP matches the default value 0 of that field.
     */
    private int FRAME_LOCATION_UP = 0;
    private int FRAME_LOCATION_DOWN = 1;
    /**
     * A reusable buffer that makeScreenForPortrait refills on each call, so the display width
     * always matches the current rotation.
     */
    DisplayMetrics mCurrentDisplayMetrics = new DisplayMetrics();

    /*
     * VibPattern
     */
    private final byte[] mIvt = { 0x01, 0x00, 0x01, 0x00, 0x0A, 0x00,
            (byte) 0x14, 0x00, 0x00, 0x00, 0x20, 0x01, 0x00, 0x00, 0x7F, 0x00,
            0x00, 0x42, 0x00, 0x00, 0x4D, 0x00, 0x61, 0x00, 0x67, 0x00, 0x53,
            0x00, 0x77, 0x00, 0x65, 0x00, 0x65, 0x00, 0x70, 0x00, 0x00, 0x00 };

    /**
     * Each toggle allows one vibration when a drag first enters its drop area. They are never set
     * back to true, so only the first entry in the activity's lifetime vibrates.
     */
    private boolean mApp1ToggleForVibrate = true;
    private boolean mApp2ToggleForVibrate = true;

    /**
     * A single Animation instance shared by every popup. Starting it on one popup restarts the
     * shared object for all of them.
     */
    private Animation mBubbleAnimation;
    /**
     * Used to read the default display's metrics and height when the layout is rebuilt after a
     * rotation.
     */
    protected WindowManager mWindowManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Sets a private flag bit on a copy of the window attributes. The setAttributes call that
        // follows is what applies the change.
        lp.privateFlags |= 0x00100000; // private window flag
        w.setAttributes(lp);

        setContentView(R.layout.try_multi_window_view);

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // init calls findViewById, so it must run after setContentView. It also assigns
        // mMWFeatureLevel, which stays 0 until this call returns.
        init();

        if (mMWFeatureLevel >= 2) {
            mMWDialogPopup1.startAnimation(mBubbleAnimation);
        }
    }

    /**
     * Looks up every view, attaches the drag, long-click and touch listeners, starts the fade-in
     * tips, and caches dimensions, layout params, the feature level and the vibrator for later
     * handlers.
     */
    private void init() {
        mTryMWViewHome = (ImageView) findViewById(R.id.one);
        mTryMWViewApp2 = (ImageView) findViewById(R.id.two);
        mTryMWViewFocusFrame = (ImageView) findViewById(R.id.multiwindow_splitview_focus_frame);
        mTryMWViewFocusFrame2 = (ImageView) findViewById(R.id.multiwindow_splitview_focus_frame_2);
        mTryMWViewSplitControl = (ImageView) findViewById(R.id.center_bar);
        mTryMWViewSplitControlLand = (ImageView) findViewById(R.id.center_bar_land);
        mTryMWViewSplitControlPressed = (ImageView) findViewById(R.id.center_bar_pressed);
        mTryMWViewFlashBar = (ImageView) findViewById(R.id.flash_bar);
        mTryMWViewHandle = (ImageView) findViewById(R.id.flash_bar_Imageview_Handle);
        mTryMWViewHandleClose = (ImageView) findViewById(R.id.flash_bar_Imageview_handle_close);
        mTryMWViewImageContainer = (LinearLayout) findViewById(R.id.flash_bar_LinearLayout);
        mTryMWViewEdit = (ImageView) findViewById(R.id.multiwindow_splitview_focus_frame_edit);
        mTryMWViewDragApp1 = (RelativeLayout) findViewById(R.id.drag_flash_One);
        mTryMWViewDragApp2 = (RelativeLayout) findViewById(R.id.drag_flash_Two);
        mTryMWViewDragApp3 = (RelativeLayout) findViewById(R.id.drag_flash_Three);
        mTryMWViewPocketButton = (RelativeLayout) findViewById(R.id.pocket_button);
        mMWDialogPopup1 = (RelativeLayout) findViewById(R.id.multiwindow_dialog_popup_1);
        mMWDialogPopup2 = (RelativeLayout) findViewById(R.id.multiwindow_dialog_popup_2);
        mTryMWViewPopUp3 = (RelativeLayout) findViewById(R.id.multiwindow_dialog_popup_3);
        mTryMWViewPopUp4 = (RelativeLayout) findViewById(R.id.multiwindow_dialog_popup_4);
        mTryMWViewContainer = (RelativeLayout) findViewById(R.id.container);
        // Every drag started by AppIconLongClick is resolved here, because the container is the
        // only view in this class with a drag listener.
        mTryMWViewContainer.setOnDragListener(new TryMWViewDragListener());
        mTryMWViewSplitControl.setOnTouchListener(this);
        mTryMWViewSplitControlLand.setOnTouchListener(this);
        mTryMWViewSplitArrow = (ImageView) findViewById(R.id.multiwindow_splitview_popup_arrow);
        mTryMWViewSplitArrowOverlay = (ImageView) findViewById(R.id.center_bar_Arrow);
        mTryMWApp1 = (ImageView) findViewById(R.id.app_one);
        mTryMWApp2 = (ImageView) findViewById(R.id.app_two);
        // Each icon gets its own listener instance. The icon's tag, not the instance, decides
        // which stage begins.
        mTryMWApp1.setOnLongClickListener(new AppIconLongClick());
        mTryMWApp2.setOnLongClickListener(new AppIconLongClick());
        // Touches on the container and on the second icon go to onTouch, which only shows the
        // toast for these views. The second icon loses this listener after the first drop.
        mTryMWViewContainer.setOnTouchListener(this);
        mTryMWApp2.setOnTouchListener(this);
        mTryMWViewAnimTip1 = (ImageView) findViewById(R.id.bouncingimage1);
        mTryMWViewAnimTip2 = (ImageView) findViewById(R.id.bouncingimage2);
        mTryMWViewAnimTip3 = (ImageView) findViewById(R.id.bouncingimage3);
        // One animation instance drives all three tip images, so they fade in together.
        Animation myFadeInAnimation = AnimationUtils.loadAnimation(this,
                R.anim.fade_in_anim);

        mTryMWViewAnimTip1.startAnimation(myFadeInAnimation);
        mTryMWViewAnimTip2.startAnimation(myFadeInAnimation);
        mTryMWViewAnimTip3.startAnimation(myFadeInAnimation);

        mTryMWViewAppViewer = (LinearLayout) findViewById(R.id.app_viewer);
        mTryMWViewFocusFrameLinearLayout = (LinearLayout) findViewById(R.id.multiwindow_splitview_focus_frame_linear_layout);

        
        mResource = this.getResources();
        // Initial orientation. Later rotations overwrite it in onConfigurationChanged.
        mOrientation = mResource.getConfiguration().orientation;
        mCenterBarSize = (int) mResource.getDimension(R.dimen.centerbar_view_size);
        mCenterBarGuideSize = (int) mResource.getDimension(R.dimen.center_bar_guide_size_new_pq);
        // Cached once, after the container's first layout pass. Later layout passes
        // do not refresh this field.
        mTryMWViewContainer.post(new Runnable() {
            @Override
            public void run() {
                mTryMWViewContainerWidthCenter = mTryMWViewContainer.getWidth() / 2;
            }
        });

        // These are the views' own LayoutParams objects. The setMargins methods change their
        // fields and then pass them back through setLayoutParams to apply the change.
        mTryMWViewSplitArrowParams = (RelativeLayout.LayoutParams) mTryMWViewSplitArrow
                .getLayoutParams();
        mTryMWViewAnimTip3Params = (RelativeLayout.LayoutParams) mTryMWViewAnimTip3
                .getLayoutParams();
        mTryMWViewPopUp3Params = (RelativeLayout.LayoutParams) mTryMWViewPopUp3
                .getLayoutParams();
        mTryMWViewPopUp4Params = (RelativeLayout.LayoutParams) mTryMWViewPopUp4
                .getLayoutParams();

        // The bubble animation loaded here is the shared mBubbleAnimation used by all four popups.
        mBubbleAnimation = AnimationUtils.loadAnimation(this,
                R.anim.multiwindow_tip_animation_pq);

        // Read after the views are bound and before onCreate checks it. Every handler later
        // branches on this value.
        mMWFeatureLevel = MultiWindowManager.getFeatureLevel(TryMultiWindowView.this);
        mVibrator = (SystemVibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        mTryMWViewPop1Text = (TextView) findViewById(R.id.multiwindow_dialog_text);
        mTryMWViewPop2Text = (TextView) findViewById(R.id.multiwindow_dialog_text_2);
        mTryMWViewPop3Text = (TextView) findViewById(R.id.multiwindow_dialog_text_3);
        mTryMWViewPop4Text = (TextView) findViewById(R.id.multiwindow_dialog_text_4);
        
        // A ScrollingMovementMethod lets each popup's text scroll when it is longer than its box.
        mTryMWViewPop1Text.setMovementMethod(new ScrollingMovementMethod());
        mTryMWViewPop2Text.setMovementMethod(new ScrollingMovementMethod());
        mTryMWViewPop3Text.setMovementMethod(new ScrollingMovementMethod());
        mTryMWViewPop4Text.setMovementMethod(new ScrollingMovementMethod());
    }

    /**
     * Stacks the two panes vertically, each as tall as the cached half width and as wide as the
     * display. It shows the vertical split bar and the chosen focus frame only after the second
     * app has been placed.
     */
    private void makeScreenForPortrait() {
        
        // Metrics are read again here because the display width has just changed with the
        // rotation.
        mWindowManager.getDefaultDisplay().getMetrics(mCurrentDisplayMetrics);

        mTryMWViewAppViewer.setOrientation(LinearLayout.VERTICAL);

        // The focus-frame row exists in the newer style only, so its orientation is switched only
        // at level 2 or higher.
        if (mMWFeatureLevel >=2) {
            mTryMWViewFocusFrameLinearLayout
                    .setOrientation(LinearLayout.VERTICAL);
        }
        mTryMWViewSplitArrow.setBackgroundResource(R.drawable.multiwindow_observer_arrow_vertical_pq);
        mTryMWViewSplitArrowOverlay.setBackgroundResource(R.drawable.multiwindow_observer_arrow_vertical_overlay_pq);

        LinearLayout.LayoutParams mTryMWViewHomeParams = (LinearLayout.LayoutParams) mTryMWViewHome
                .getLayoutParams();
        // Each portrait pane's height is half the width cached in init. For example, a cached half
        // of 540 gives two panes 540 px tall.
        mTryMWViewHomeParams.height = (mTryMWViewContainerWidthCenter);
        mTryMWViewHomeParams.width = mCurrentDisplayMetrics.widthPixels;
        mTryMWViewHome.setLayoutParams(mTryMWViewHomeParams);

        LinearLayout.LayoutParams mTryMWViewApp2Params = (LinearLayout.LayoutParams) mTryMWViewApp2
                .getLayoutParams();
        mTryMWViewApp2Params.height = (mTryMWViewContainerWidthCenter);
        mTryMWViewApp2Params.width = mCurrentDisplayMetrics.widthPixels;
        mTryMWViewApp2.setLayoutParams(mTryMWViewApp2Params);
        
        if(mMWFeatureLevel >=2) {      
        
        LinearLayout.LayoutParams mTryMWViewFocusFrameParams = (LinearLayout.LayoutParams) mTryMWViewFocusFrame
                .getLayoutParams();
        mTryMWViewFocusFrameParams.height = (mTryMWViewContainerWidthCenter);
        mTryMWViewFocusFrameParams.width = mCurrentDisplayMetrics.widthPixels;
        mTryMWViewFocusFrame.setLayoutParams(mTryMWViewFocusFrameParams);

        LinearLayout.LayoutParams mTryMWViewFocusFrame2Params = (LinearLayout.LayoutParams) mTryMWViewFocusFrame2
                .getLayoutParams();
        mTryMWViewFocusFrame2Params.height = mTryMWViewContainer.getHeight();
        mTryMWViewFocusFrame2Params.width = mCurrentDisplayMetrics.widthPixels;
        mTryMWViewFocusFrame2.setLayoutParams(mTryMWViewFocusFrame2Params);

        }
        // Before the second drop, only the single-app layout is sized and the bar stays as it was.
        if (isApp2Drawn == true) {
            mTryMWViewSplitControl.setVisibility(View.VISIBLE);
            mTryMWViewSplitControlLand.setVisibility(View.GONE);

            if (mMWFeatureLevel >=2) {
                // Shows whichever frame the second drag chose: the upper frame for UP, the lower
                // frame for DOWN.
                if (mFrameLocation == FRAME_LOCATION_UP) {
                    mTryMWViewFocusFrame.setVisibility(View.VISIBLE);
                } else if (mFrameLocation == FRAME_LOCATION_DOWN) {
                    mTryMWViewFocusFrame2.setVisibility(View.VISIBLE);
                }
            }
            setMarginsForViewInPortMode();
        }
    }

    /**
     * Moves the split arrow to its portrait offset. At level 2 or higher it reapplies the cached
     * tip-3 and popup-3 params unchanged; below that it moves both to portrait coordinates. In
     * every case it resets popup 4's bottom margin.
     */
    private void setMarginsForViewInPortMode() {
        mTryMWViewSplitArrowParams.leftMargin = (int) mResource.getDimension(R.dimen.vr_view_portrait_x);
        mTryMWViewSplitArrowParams.topMargin = (int) mResource.getDimension(R.dimen.vr_view_portrait_y);
        mTryMWViewSplitArrow.setLayoutParams(mTryMWViewSplitArrowParams);

        if (mMWFeatureLevel >=2) {
            mTryMWViewAnimTip3.setLayoutParams(mTryMWViewAnimTip3Params);
            mTryMWViewPopUp3.setLayoutParams(mTryMWViewPopUp3Params);
        } else {
            mTryMWViewAnimTip3Params.leftMargin = (int) mResource.getDimension(R.dimen.vr_view_tip_pop_portrait_x);
            mTryMWViewAnimTip3Params.topMargin = (int) mResource.getDimension(R.dimen.vr_view_tip_pop_portrait_y);
            mTryMWViewAnimTip3.setLayoutParams(mTryMWViewAnimTip3Params);

            mTryMWViewPopUp3Params.leftMargin = (int) mResource.getDimension(R.dimen.multiwindow_dialog_popup_layout_portrait_x);
            mTryMWViewPopUp3Params.topMargin = (int) mResource.getDimension(R.dimen.multiwindow_dialog_popup_layout_portrait_y);
            mTryMWViewPopUp3.setLayoutParams(mTryMWViewPopUp3Params);
        }
            
        mTryMWViewPopUp4Params.bottomMargin = (int) mResource.getDimension(R.dimen.multiwindow_dialog_popup_layout_portrait_reset_y);
        mTryMWViewPopUp4.setLayoutParams(mTryMWViewPopUp4Params);
    }

    /**
     * Lays the panes side by side, each half the cached width and full container height. The focus
     * frames are sized to the display height minus the status bar. Unlike the portrait path,
     * landscape margins are applied whether or not the second app has been placed.
     */
    private void makeScreenForLandscape() {
        
        // The raw display height is used because the focus frames subtract the status bar from it
        // below.
        mDisplayHeight = mWindowManager.getDefaultDisplay().getHeight();
        mTryMWViewAppViewer.setOrientation(LinearLayout.HORIZONTAL);

        if (mMWFeatureLevel >=2) {
            mTryMWViewFocusFrameLinearLayout
                    .setOrientation(LinearLayout.HORIZONTAL);
        }
        mTryMWViewSplitArrow.setBackgroundResource(R.drawable.multiwindow_observer_arrow_horizontal_pq);
        mTryMWViewSplitArrowOverlay.setBackgroundResource(R.drawable.multiwindow_observer_arrow_horizontal_overlay_pq);
        LinearLayout.LayoutParams mTryMWViewHomeParams = (LinearLayout.LayoutParams) mTryMWViewHome
                .getLayoutParams();
        mTryMWViewHomeParams.height = (mTryMWViewContainer.getHeight());
        mTryMWViewHomeParams.width = mTryMWViewContainerWidthCenter;
        mTryMWViewHome.setLayoutParams(mTryMWViewHomeParams);

        LinearLayout.LayoutParams mTryMWViewApp2Params = (LinearLayout.LayoutParams) mTryMWViewApp2
                .getLayoutParams();
        mTryMWViewApp2Params.height = (mTryMWViewContainer.getHeight());
        mTryMWViewApp2Params.width = mTryMWViewContainerWidthCenter;
        mTryMWViewApp2.setLayoutParams(mTryMWViewApp2Params);

        if (mMWFeatureLevel >=2) {
         LinearLayout.LayoutParams mTryMWViewFocusFrameParams = (LinearLayout.LayoutParams) mTryMWViewFocusFrame
                .getLayoutParams();
        // Frame height is the display height less the visible frame's top edge. For example, 1080
        // − 75 gives 1005.
        mTryMWViewFocusFrameParams.height = (mDisplayHeight
                - getSizeOfStatusBar());
        mTryMWViewFocusFrameParams.width = mTryMWViewContainerWidthCenter;
        mTryMWViewFocusFrame.setLayoutParams(mTryMWViewFocusFrameParams);

        LinearLayout.LayoutParams mTryMWViewFocusFrame2Params = (LinearLayout.LayoutParams) mTryMWViewFocusFrame
                .getLayoutParams();
        mTryMWViewFocusFrame2Params.height = (mDisplayHeight
                - getSizeOfStatusBar());
        mTryMWViewFocusFrame2Params.width = mTryMWViewContainerWidthCenter;
        mTryMWViewFocusFrame2.setLayoutParams(mTryMWViewFocusFrame2Params);
        }

        if (isApp2Drawn == true) {
            // Landscape shows the vertical-axis bar and hides the portrait one, mirroring the
            // portrait method.
            mTryMWViewSplitControl.setVisibility(View.GONE);
            mTryMWViewSplitControlLand.setVisibility(View.VISIBLE);

            if (mMWFeatureLevel >=2) {
                if (mFrameLocation == FRAME_LOCATION_UP) {
                    mTryMWViewFocusFrame.setVisibility(View.VISIBLE);
                } else if (mFrameLocation == FRAME_LOCATION_DOWN) {
                    mTryMWViewFocusFrame2.setVisibility(View.VISIBLE);
                }
            }
        }
        setMarginsForViewInLandMode();
    }

    /**
     * Returns the top edge of the window's visible display frame, used as the status bar height.
     * It returns 0 when nothing covers the top of the screen.
     */
    private int getSizeOfStatusBar() {
        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        return statusBarHeight;
    }

    /**
     * The landscape counterpart of setMarginsForViewInPortMode, using the landscape dimension
     * resources for the same views.
     */
    private void setMarginsForViewInLandMode() {
        mTryMWViewSplitArrowParams.leftMargin = (int) mResource.getDimension(R.dimen.vr_view_landscape_x);
        mTryMWViewSplitArrowParams.topMargin = (int) mResource.getDimension(R.dimen.vr_view_landscape_y);
        mTryMWViewSplitArrow.setLayoutParams(mTryMWViewSplitArrowParams);

        if (mMWFeatureLevel >=2) {
            mTryMWViewAnimTip3.setLayoutParams(mTryMWViewAnimTip3Params);
            mTryMWViewPopUp3.setLayoutParams(mTryMWViewPopUp3Params);
        } else {
            mTryMWViewAnimTip3Params.leftMargin = (int) mResource
                    .getDimension(R.dimen.vr_view_tip_pop_landscape_x);
            mTryMWViewAnimTip3Params.topMargin = (int) mResource
                    .getDimension(R.dimen.vr_view_tip_pop_landscape_y);
            mTryMWViewAnimTip3.setLayoutParams(mTryMWViewAnimTip3Params);

            mTryMWViewPopUp3Params.leftMargin = (int) mResource
                    .getDimension(R.dimen.multiwindow_dialog_popup_layout_landscape_x);
            mTryMWViewPopUp3Params.topMargin = (int) mResource
                    .getDimension(R.dimen.multiwindow_dialog_popup_layout_landscape_y);
            mTryMWViewPopUp3.setLayoutParams(mTryMWViewPopUp3Params);
        }
        
        // Popup 4's bottom margin is reset for the landscape layout, just as the portrait method
        // resets it for portrait.
        mTryMWViewPopUp4Params.bottomMargin = (int) mResource
                .getDimension(R.dimen.multiwindow_dialog_popup_layout_landscape_reset_y);
        mTryMWViewPopUp4.setLayoutParams(mTryMWViewPopUp4Params);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mOrientation = newConfig.orientation;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            makeScreenForLandscape();
        }
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            makeScreenForPortrait();
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 101 lets the caller tell a back-press exit apart from the timed finish,
        // which sets no result and so leaves the default.
        setResult(101);
        finish();
    }

    /**
     * Shows toast_message as a short standard toast. The inflated view is made INVISIBLE just
     * before the check, so the toast appears on every call.
     */
    public void invalidTouch() {
        View viewToast = getLayoutInflater().inflate(
                R.layout.multiwindow_toast, null);
        viewToast.setVisibility(View.INVISIBLE);

        Toast toast = Toast.makeText(this, R.string.toast_message,
                Toast.LENGTH_SHORT);
        if (viewToast.getVisibility() != View.VISIBLE) {
            toast.show();
        }
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int X = (int) event.getRawX();
        int Y = (int) event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // Touching the bar or a popup text gives haptic feedback and hides the arrow, popup 3
            // and tip 3. Touching the container or an app icon shows the toast instead.
            if (v.equals(mTryMWViewSplitControl)
                    || v.equals(mTryMWViewSplitControlLand)
                    || v.equals(mTryMWViewPop1Text)
                    || v.equals(mTryMWViewPop2Text)
                    || v.equals(mTryMWViewPop3Text)
                    || v.equals(mTryMWViewPop4Text)) {
                
                mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));

                mTryMWViewSplitArrow.setVisibility(View.GONE);
                mTryMWViewPopUp3.setVisibility(View.GONE);
                mTryMWViewAnimTip3.setVisibility(View.GONE);
            } else {
                invalidTouch();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            
            
            // Dragging the portrait bar pins the activity to sensor portrait, so a rotation cannot
            // switch layouts mid-drag.
            if (v.equals(mTryMWViewSplitControl)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

                FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) mTryMWViewSplitArrowOverlay
                        .getLayoutParams();
                if(mMWFeatureLevel >=2) {
                // At level 2 or higher the overlay sits one bar size above the finger; below level
                // 2 it sits at the finger's Y.
                l.topMargin = (int) Y - mCenterBarSize;
                } else {
                  l.topMargin = (int) Y ;
                }
                l.leftMargin = (int) mResource.getDimension(R.dimen.vr_view_landscape_y);
                mTryMWViewSplitArrowOverlay.setLayoutParams(l);

                if(mMWFeatureLevel >=2) {
                mTryMWViewSplitArrowOverlay.setVisibility(View.GONE);
                mTryMWViewSplitControlPressed.setVisibility(View.VISIBLE);
                // The pressed guide is centred on the finger. For example, Y=800 with a 60 px
                // guide gives setY(770).
                mTryMWViewSplitControlPressed.setY(Y - (mCenterBarGuideSize / 2));
                } else {
                mTryMWViewSplitArrowOverlay.setVisibility(View.VISIBLE);
                mTryMWViewSplitControl
                    .setBackgroundResource(R.drawable.multiwindow_vr_bar_arrow_portrait);
                }

               if (mMWFeatureLevel >=2){
                // At level 2 or higher the bar follows the finger freely, and clamping happens
                // only on release.
                mTryMWViewSplitControl.setY(Y - (mCenterBarSize / 2));
               } else {
                  // Below level 2 the bar is clamped between vr_view_min_position and the
                  // container height minus vr_view_max_offset. For example, with min 100, height
                  // 1600 and offset 200: Y=50 gives 100, Y=1500 gives 1400, and Y=700 stays 700.
                  if (Y < (int) mResource.getDimension(R.dimen.vr_view_min_position)) {
                mTryMWViewSplitControl.setY((int) mResource.getDimension(R.dimen.vr_view_min_position));
                l.topMargin = (int) mResource.getDimension(R.dimen.vr_view_min_position);
                mTryMWViewSplitArrowOverlay.setLayoutParams(l);
                } else if (Y > (mTryMWViewContainer.getHeight() - (int) mResource.getDimension(R.dimen.vr_view_max_offset))) {
                mTryMWViewSplitControl.setY(mTryMWViewContainer.getHeight()- (int) mResource.getDimension(R.dimen.vr_view_max_offset));
                l.topMargin = mTryMWViewContainer.getHeight()- (int) mResource.getDimension(R.dimen.vr_view_max_offset);
               mTryMWViewSplitArrowOverlay.setLayoutParams(l);
               } else {
                mTryMWViewSplitControl.setY(Y);
                }
                }

                if (mMWFeatureLevel >=2) {
                // At level 2 or higher the bar and its guide also follow X, so the pill moves in
                // both directions.
                mTryMWViewSplitControlPressed.setX(X - (mCenterBarGuideSize / 2));
                mTryMWViewSplitControl.setX(X - (mCenterBarSize / 2));
                }
            }

            if (v.equals(mTryMWViewSplitControlLand)) {
                // The landscape bar repeats the portrait logic on the X axis and pins the activity
                // to sensor landscape while it is dragged.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                FrameLayout.LayoutParams l1 = (FrameLayout.LayoutParams) mTryMWViewSplitArrowOverlay
                        .getLayoutParams();
                l1.topMargin = (int) mResource.getDimension(R.dimen.vr_view_landscape_y);
                l1.leftMargin = X ;
                mTryMWViewSplitArrowOverlay.setLayoutParams(l1);
                
                if (mMWFeatureLevel >= 2) {
                mTryMWViewSplitArrowOverlay.setVisibility(View.GONE);
                mTryMWViewSplitControlLand
                        .setBackgroundResource(R.drawable.multiwindow_vr_bar_pill_shape_pq);
                } else {
                mTryMWViewSplitArrowOverlay.setVisibility(View.VISIBLE);
                mTryMWViewSplitControlLand
                        .setBackgroundResource(R.drawable.multiwindow_vr_bar_arrow_landscape);
                }

                if (mMWFeatureLevel >= 2) {
                mTryMWViewSplitControlPressed.setBackgroundResource(R.drawable.multiwindow_vr_bar_guide_drawview_pq);
                mTryMWViewSplitControlPressed.setVisibility(View.VISIBLE);
                mTryMWViewSplitControlPressed.setX(X
                        - (mCenterBarGuideSize / 2));
                mTryMWViewSplitControlLand.setX(X - (mCenterBarSize / 2));
                } else {
                // Below level 2, X is clamped to the same min position and to the container width
                // minus max offset. For example, width 2560 and offset 200 cap X at 2360.
                if (X < (int) mResource.getDimension(R.dimen.vr_view_min_position)) {
                mTryMWViewSplitControlLand.setX((int) mResource
                        .getDimension(R.dimen.vr_view_min_position));
                l1.leftMargin = (int) mResource.getDimension(R.dimen.vr_view_min_position);

                mTryMWViewSplitArrowOverlay.setLayoutParams(l1);
                } else if (X > (mTryMWViewContainer.getWidth() - (int) mResource.getDimension(R.dimen.vr_view_max_offset))){
                    mTryMWViewSplitControlLand.setX(mTryMWViewContainer.getWidth() - (int) mResource.getDimension(R.dimen.vr_view_max_offset));
                  l1.leftMargin =  mTryMWViewContainer.getWidth() - (int) mResource.getDimension(R.dimen.vr_view_max_offset); 
               mTryMWViewSplitArrowOverlay.setLayoutParams(l1);
                } else { 
                    mTryMWViewSplitControlLand.setX(X);
                }
                }

                if (mMWFeatureLevel >= 2) {
                mTryMWViewSplitControlPressed.setY(Y - (mCenterBarGuideSize / 2));
                mTryMWViewSplitControlLand.setY(Y - (mCenterBarSize / 2));
                }
            }

            // Only the bar and popup views reach here; the container and the icons are excluded.
            // The portrait bar's Y is stored for the release step, and the third tip is dismissed.
            if (!v.equals(mTryMWViewContainer) 
                    && !v.equals(mTryMWApp2)
                    && !v.equals(mTryMWApp1)) {
                mTryMWViewSplitControlY = mTryMWViewSplitControl.getY();
                mTryMWViewAnimTip3.clearAnimation();
                mTryMWViewAnimTip3.setVisibility(View.GONE);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        // A cancelled gesture is finished the same way as a lifted finger, so the bar never stays
        // half-dragged.
        case MotionEvent.ACTION_UP:
            // Releasing the portrait bar snaps it near the top, snaps it near the bottom, or keeps
            // the finger position. It then resizes the lower pane and the active focus frame from
            // mTryMWViewSplitControlY.
            if (v.equals(mTryMWViewSplitControl)) {
                /* Vibration effect on Middle Header bar */
                mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
                
                mTryMWViewSplitArrowOverlay.setVisibility(View.GONE);
                
                if (mMWFeatureLevel >= 2) {
                mTryMWViewSplitArrow.setVisibility(View.GONE);
                mTryMWViewSplitControl
                        .setBackgroundResource(R.drawable.multiwindow_vr_bar_pill_shape_pq);        
                mTryMWViewSplitControlPressed.setVisibility(View.GONE);
                } else {
                 mTryMWViewSplitArrow.setVisibility(View.VISIBLE);
                 mTryMWViewSplitControl
                        .setBackgroundResource(R.drawable.multiwindow_vr_bar_horizontal);        
                }


                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

                // The top snap zone reaches one bar size below the min position. For example, with
                // min 100 and a 40 px bar, any release at Y below 140 snaps to the top.
                if (Y < ((int) mResource.getDimension(R.dimen.vr_view_min_position) + mCenterBarSize)) {

                 if (mMWFeatureLevel >=2) {
                    // The snapped Y is stored so that the frame heights below use the snapped
                    // position, not the finger's.
                    mTryMWViewSplitControl.setY((int) mResource
                            .getDimension(R.dimen.vr_view_min_position));
                    mTryMWViewSplitControlY = mTryMWViewSplitControl.getY();
                    // The upper frame is barY plus vr_view_frame_offset tall, and the lower frame
                    // fills the rest. For example, height 1600, barY 100 and offset 20 give an
                    // upper frame of 120 and a lower frame of 1480.
                    if (mFrameLocation == FRAME_LOCATION_UP) {
                        mTryMWViewFocusFrame
                                .setLayoutParams(new LinearLayout.LayoutParams(
                                        mTryMWViewFocusFrame.getLayoutParams().width,
                                        (int) mTryMWViewSplitControlY
                                                + (int) mResource.getDimension(R.dimen.vr_view_frame_offset)));
                    } else {
                        mTryMWViewFocusFrame2
                                .setLayoutParams(new LinearLayout.LayoutParams(
                                        mTryMWViewFocusFrame
                                                .getLayoutParams().width,
                                        mTryMWViewContainer.getHeight()
                                                - (int) mTryMWViewSplitControlY
                                                - (int) mResource.getDimension(R.dimen.vr_view_frame_offset)));
                    }
                }

                mTryMWViewSplitArrow.setY((int) mResource.getDimension(R.dimen.vr_view_min_position));
                // The lower pane takes the container height minus the stored bar Y and the frame
                // offset. Below level 2 the stored value is the one recorded during the last move.
                mTryMWViewApp2
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                mTryMWViewApp2.getLayoutParams().width,
                                mTryMWViewContainer.getHeight()
                                        - (int) mTryMWViewSplitControlY
                                        - (int) mResource.getDimension(R.dimen.vr_view_frame_offset)));
              
                } else if (Y > (mTryMWViewContainer.getHeight() - (int) mResource.getDimension(R.dimen.vr_view_max_offset))) {
                    mTryMWViewSplitArrow.setY(mTryMWViewContainer.getHeight()-(int) mResource.getDimension(R.dimen.vr_view_max_offset));
                    mTryMWViewApp2.setLayoutParams(new LinearLayout.LayoutParams(mTryMWViewApp2.getLayoutParams().width,
                                    mTryMWViewContainer.getHeight() - (int) mTryMWViewSplitControlY
                                            - (int) mResource.getDimension(R.dimen.vr_view_frame_offset)));
                  
                    if (mMWFeatureLevel >=2) {
                        mTryMWViewSplitControl.setY(mTryMWViewContainer.getHeight()-(int) mResource.getDimension(R.dimen.vr_view_max_offset));
                        mTryMWViewSplitControlY = mTryMWViewSplitControl.getY();
                        mTryMWViewApp2.setLayoutParams(new LinearLayout.LayoutParams(mTryMWViewApp2.getLayoutParams().width,
                                        mTryMWViewContainer.getHeight() - (int) mTryMWViewSplitControlY
                                                - (int) mResource.getDimension(R.dimen.vr_view_frame_offset)));
                        // The arrow sits one bar size above the snapped bar.
                        mTryMWViewSplitArrow.setY(mTryMWViewContainer.getHeight()-(int) mResource.getDimension(R.dimen.vr_view_max_offset)-mCenterBarSize);
                        
                        if (mFrameLocation == FRAME_LOCATION_UP) {
                            mTryMWViewFocusFrame
                                    .setLayoutParams(new LinearLayout.LayoutParams(
                                            mTryMWViewFocusFrame.getLayoutParams().width,
                                            (int) mTryMWViewSplitControlY
                                                    + (int) mResource.getDimension(R.dimen.vr_view_frame_offset)));
                        } else {
                            mTryMWViewFocusFrame2
                                    .setLayoutParams(new LinearLayout.LayoutParams(
                                            mTryMWViewFocusFrame
                                                    .getLayoutParams().width,
                                            mTryMWViewContainer.getHeight()
                                                    - (int) mTryMWViewSplitControlY
                                                    - (int) mResource.getDimension(R.dimen.vr_view_frame_offset)));
                        }
                    }
                } else {
                  
                // Between the snap zones, the lower pane is sized from the Y stored during the
                // last move.
                mTryMWViewApp2
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                mTryMWViewApp2.getLayoutParams().width,
                                mTryMWViewContainer.getHeight()
                                        - (int) mTryMWViewSplitControlY
                                        - (int)mResource.getDimension(R.dimen.vr_view_frame_offset)));
                 if (mMWFeatureLevel >=2) {
                 // At level 2 or higher the arrow is placed one bar size above the release point.
                 mTryMWViewSplitArrow.setY( Y - mCenterBarSize);
                    if (mFrameLocation == FRAME_LOCATION_UP) {
                        mTryMWViewFocusFrame
                                .setLayoutParams(new LinearLayout.LayoutParams(
                                        mTryMWViewFocusFrame.getLayoutParams().width,
                                        (int) mTryMWViewSplitControlY
                                                + (int)mResource.getDimension(R.dimen.vr_view_frame_offset)));
                    } else {
                        mTryMWViewFocusFrame2
                                .setLayoutParams(new LinearLayout.LayoutParams(
                                        mTryMWViewFocusFrame
                                                .getLayoutParams().width,
                                        mTryMWViewContainer.getHeight()
                                                - (int) mTryMWViewSplitControlY
                                                - (int)mResource.getDimension(R.dimen.vr_view_frame_offset)));
                    }
                } else {
                mTryMWViewSplitArrow.setY(Y);
                }
            }

                // Every portrait release shows the last popup and queues another finish. The first
                // queued runnable ends the activity 3.5 seconds after the first release.
                mTryMWViewPopUp4.setVisibility(View.VISIBLE);
                mTryMWViewPopUp4.startAnimation(mBubbleAnimation);
                mHandle.postDelayed(mFinishRunnable, 3500);

            }

            // Releasing the landscape bar sets the left pane's width to the clamped X, keeping the
            // pane's height. At level 2 or higher the focus frame gets the same width.
            if (v.equals(mTryMWViewSplitControlLand)) {


            if (mMWFeatureLevel>= 2){
                mTryMWViewSplitArrow.setVisibility(View.GONE);
                mTryMWViewSplitControlLand
                        .setBackgroundResource(R.drawable.multiwindow_vr_bar_pill_shape_pq);
                mTryMWViewSplitControlPressed.setVisibility(View.GONE);
            } else {
                  mTryMWViewSplitArrow.setVisibility(View.VISIBLE);
                    mTryMWViewSplitControlLand
                        .setBackgroundResource(R.drawable.multiwindow_vr_bar_vertical);
            }

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                // Releases left of the min position snap the left pane to that width. For example,
                // with min 100, a release at X=40 gives a 100 px pane.
                if (X < (int) mResource.getDimension(R.dimen.vr_view_min_position)) {

                mTryMWViewSplitArrow.setX((int) mResource.getDimension(R.dimen.vr_view_min_position));
                mTryMWViewHome
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                (int) mResource.getDimension(R.dimen.vr_view_min_position),
                                mTryMWViewHome.getLayoutParams().height));
              if (mMWFeatureLevel >=2) {
                  // Subtracting half the bar width centres the pill on the snapped edge.
                  mTryMWViewSplitControlLand.setX((int) mResource.getDimension(R.dimen.vr_view_min_position) - mCenterBarSize / 2); 
                  mTryMWViewFocusFrame
                    .setLayoutParams(new LinearLayout.LayoutParams(
                    (int) mResource.getDimension(R.dimen.vr_view_min_position),
                        mTryMWViewHome.getLayoutParams().height));
              }

            } else if (X > (mTryMWViewContainer.getWidth() - (int) mResource.getDimension(R.dimen.vr_view_max_offset)))  {
                // Releases beyond the width minus max offset snap there. For example, width 2560
                // and offset 200 give a 2360 px pane.
                mTryMWViewSplitArrow.setX(mTryMWViewContainer.getWidth() - (int) mResource.getDimension(R.dimen.vr_view_max_offset));
                mTryMWViewHome.setLayoutParams(new LinearLayout.LayoutParams(mTryMWViewContainer.getWidth()
                                - (int) mResource.getDimension(R.dimen.vr_view_max_offset), mTryMWViewHome.getLayoutParams().height));
              if (mMWFeatureLevel >=2) {
                 mTryMWViewSplitControlLand.setX(mTryMWViewContainer.getWidth()
                        - (int) mResource.getDimension(R.dimen.vr_view_max_offset) - mCenterBarSize / 2);
                 mTryMWViewFocusFrame
                    .setLayoutParams(new LinearLayout.LayoutParams( 
                    mTryMWViewContainer.getWidth() - 
                    (int) mResource.getDimension(R.dimen.vr_view_max_offset) , mTryMWViewHome.getLayoutParams().height));
              }
            } else {

            // Within range, the left pane is exactly X pixels wide.
            mTryMWViewSplitArrow.setX(X);
            mTryMWViewHome
                    .setLayoutParams(new LinearLayout.LayoutParams(X,
                            mTryMWViewHome.getLayoutParams().height));

            if (mMWFeatureLevel >= 2) {
                mTryMWViewFocusFrame
                    .setLayoutParams(new LinearLayout.LayoutParams(X,
                            mTryMWViewHome.getLayoutParams().height));
            } 
            }
                // As in portrait, the release shows popup 4 and queues the delayed finish.
                mTryMWViewPopUp4.setVisibility(View.VISIBLE);
                mTryMWViewPopUp4.startAnimation(mBubbleAnimation);
                mHandle.postDelayed(mFinishRunnable, 3500);

            }
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * Ends the tutorial when the post made on bar release comes due.
     */
    private Runnable mFinishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        };
    };

    /**
     * Interprets drags over the container. Location events preview the target area with
     * mTryMWViewEdit, and drop or end events commit or roll back the current stage according to
     * the latched drop-area flags.
     */
    class TryMWViewDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            final int action = event.getAction();
            // Coordinates are local to the container, because the listener is attached to it.
            int X = (int) event.getX();
            int Y = (int) event.getY();

            // Halves are recomputed on every event from the container's current size, not taken
            // from the value cached in init.
            int tryMWViewContainerHeightCenter = mTryMWViewContainer.getHeight() / 2;
            int tryMWViewContainerWidthCenter = mTryMWViewContainer.getWidth() / 2;

            switch (action) {
            case DragEvent.ACTION_DRAG_LOCATION:

                // In the first stage, any position at or right of vr_view_min_position counts as
                // entering the drop area. The edit overlay then covers the full height, and the
                // sidebar views are hidden.
                if ((isFirstTipShown == true) && (isApp1DrawnSuccess == true)) {
                    if (X >= (int) mResource.getDimension(R.dimen.vr_view_min_position)) {
                        app1DragArea = true;
                        if (mApp1ToggleForVibrate == true) {
                            mApp1ToggleForVibrate = false;

                             mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
                        }
                        
                        FrameLayout.LayoutParams mTryMWViewEditParams = (FrameLayout.LayoutParams) mTryMWViewEdit
                                .getLayoutParams();

                        // A zero top margin with full container height previews the first app
                        // filling the whole container.
                        mTryMWViewEditParams.topMargin = 0;
                        mTryMWViewEditParams.height = mTryMWViewContainer.getHeight();
                        mTryMWViewEdit.setLayoutParams(mTryMWViewEditParams);

                        mTryMWViewEdit.setVisibility(View.VISIBLE);
                        mTryMWViewDragApp1.setVisibility(View.GONE);
                        mTryMWViewFlashBar.setVisibility(View.GONE);
                        mTryMWViewImageContainer.setVisibility(View.GONE);
                        mTryMWViewHandle.setVisibility(View.GONE);
                        mTryMWViewHandleClose.setVisibility(View.VISIBLE);
                        mTryMWViewPocketButton.setVisibility(View.GONE);
                    }
                }

                // The second stage runs only if the first icon has been long-pressed (isApp1Drawn)
                // and the current drag comes from another icon.
                if ((isSecondTipShown == true)
                        && (isApp1Drawn == true)) {
                    if (X >= (int) mResource.getDimension(R.dimen.vr_view_min_position)) {
                        app2DragArea = true;

                        if (mApp2ToggleForVibrate == true) {
                            mApp2ToggleForVibrate = false;
                            mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
                        }

                        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            // In portrait the hovered half follows Y. For example, with height
                            // 1600 the centre is 800, so Y=900 previews the lower half (top margin
                            // 800, height 800) and selects DOWN.
                            if (Y > tryMWViewContainerHeightCenter) {
                                FrameLayout.LayoutParams mTryMWViewEditParams = (FrameLayout.LayoutParams) mTryMWViewEdit.getLayoutParams();
                                mTryMWViewEditParams.topMargin = tryMWViewContainerHeightCenter;
                                mTryMWViewEditParams.height = tryMWViewContainerHeightCenter;
                                mTryMWViewEdit.setLayoutParams(mTryMWViewEditParams);
                                mTryMWViewEdit.setVisibility(View.VISIBLE);

                                if (mMWFeatureLevel >=2) {
                                    mFrameLocation = FRAME_LOCATION_DOWN;
                                } 
                            } else {
                                FrameLayout.LayoutParams mTryMWViewEditParams = (FrameLayout.LayoutParams) mTryMWViewEdit.getLayoutParams();
                                mTryMWViewEditParams.topMargin = 0;
                                mTryMWViewEditParams.height = tryMWViewContainerHeightCenter;
                                mTryMWViewEdit.setLayoutParams(mTryMWViewEditParams);
                                mTryMWViewEdit.setVisibility(View.VISIBLE);
                                if (mMWFeatureLevel >=2) {
                                mFrameLocation = FRAME_LOCATION_UP;
                                }
                            }
                        }
                        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            // In landscape, X right of centre previews the right half and selects
                            // DOWN. Otherwise the left half is previewed and UP is selected.
                            if (X > tryMWViewContainerWidthCenter) {
                                FrameLayout.LayoutParams mTryMWViewEditParams = (FrameLayout.LayoutParams) mTryMWViewEdit.getLayoutParams();
                                mTryMWViewEditParams.topMargin = 0;
                                mTryMWViewEditParams.height = mTryMWViewContainer.getHeight();
                                mTryMWViewEditParams.leftMargin = tryMWViewContainerWidthCenter;
                                mTryMWViewEditParams.width = tryMWViewContainerWidthCenter;
                                mTryMWViewEdit.setLayoutParams(mTryMWViewEditParams);
                                mTryMWViewEdit.setVisibility(View.VISIBLE);
                                if (mMWFeatureLevel >=2) {
                                mFrameLocation = FRAME_LOCATION_DOWN;
                                }
                            } else {
                                FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) mTryMWViewEdit.getLayoutParams();
                                l.topMargin = 0;
                                l.height = mTryMWViewContainer.getHeight();
                                l.leftMargin = 0;
                                l.width = tryMWViewContainerWidthCenter;
                                mTryMWViewEdit.setLayoutParams(l);
                                mTryMWViewEdit.setVisibility(View.VISIBLE);
                                mFrameLocation = FRAME_LOCATION_UP;
                            }
                        }

                        // While the preview is shown, the second pane, its drag hint and the
                        // sidebar are hidden, and the close handle is shown.
                        mTryMWViewApp2.setVisibility(View.GONE);
                        mTryMWViewDragApp2.setVisibility(View.GONE);
                        mTryMWViewFlashBar.setVisibility(View.GONE);
                        mTryMWViewImageContainer.setVisibility(View.GONE);
                        mTryMWViewHandle.setVisibility(View.GONE);
                        mTryMWViewHandleClose.setVisibility(View.VISIBLE);
                        mTryMWViewPocketButton.setVisibility(View.GONE);
                    }
                }
                break;

            case DragEvent.ACTION_DROP:
            // A drag released over the container or elsewhere is resolved here. A drop over the
            // container is followed by a drag-ended event, so this block can run twice for one
            // drag.
            case DragEvent.ACTION_DRAG_ENDED:
                mTryMWViewEdit.setVisibility(View.GONE);
                if ((isFirstTipShown == true)
                        && (isApp1DrawnSuccess == true)) {

                    // Success locks the first stage off, paints the first app into the home pane
                    // and reveals the second drag hint. At level 2 or higher it also shows popup 2
                    // and the pocket button.
                    if (app1DragArea) {
                        isApp1DrawnSuccess = false;
                        mTryMWViewHome.setBackgroundResource(R.drawable.one_pq);
                        mTryMWViewDragApp1.setVisibility(View.GONE);
                        mTryMWViewDragApp2.setVisibility(View.VISIBLE);
                        if (mMWFeatureLevel >=2) {
                            mMWDialogPopup2.startAnimation(mBubbleAnimation);
                            mTryMWViewPocketButton.setVisibility(View.VISIBLE);
                        }                             
                        mTryMWViewFlashBar.setVisibility(View.VISIBLE);
                        mTryMWViewImageContainer.setVisibility(View.VISIBLE);
                        mTryMWViewHandle.setVisibility(View.VISIBLE);
                        mTryMWViewHandleClose.setVisibility(View.GONE);
                    } else {
                        // Failure clears isApp1Drawn, so the second stage stays closed, and it
                        // restores the sidebar and the first hint so the user can try again.
                        isApp1Drawn = false;
                        mTryMWViewFlashBar.setVisibility(View.VISIBLE);
                        mTryMWViewImageContainer.setVisibility(View.VISIBLE);
                        mMWDialogPopup1.startAnimation(mBubbleAnimation);
                        mTryMWViewDragApp1.setVisibility(View.VISIBLE);
                        mTryMWViewHandle.setVisibility(View.VISIBLE);
                        mTryMWViewHandleClose.setVisibility(View.GONE);
                    }

                    // From here on, touches on the second icon no longer raise the toast,
                    // whichever way the first drop went.
                    mTryMWApp2.setOnTouchListener(null);
                }
                if ((isSecondTipShown == true)
                        && (isApp1Drawn == true)) {
                   
                    if (app2DragArea) {
                        // Setting this flag makes later rotations show the split bar and the focus
                        // frame through the makeScreenFor methods.
                        isApp2Drawn = true;

                        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {

                            // This repeats the landscape layout for the fresh drop, using the
                            // per-event half width for the panes.
                            mTryMWViewAppViewer.setOrientation(LinearLayout.HORIZONTAL);

                            if (mMWFeatureLevel >= 2) {
                                mTryMWViewFocusFrameLinearLayout
                                        .setOrientation(LinearLayout.HORIZONTAL);
                            }
                            LinearLayout.LayoutParams mTryMWViewHomeParams = (LinearLayout.LayoutParams) mTryMWViewHome
                                    .getLayoutParams();
                            mTryMWViewHomeParams.height = (mTryMWViewContainer.getHeight());
                            mTryMWViewHomeParams.width = tryMWViewContainerWidthCenter;
                            mTryMWViewHome.setLayoutParams(mTryMWViewHomeParams);

                            LinearLayout.LayoutParams mTryMWViewApp2Params = (LinearLayout.LayoutParams) mTryMWViewApp2.getLayoutParams();
                            mTryMWViewApp2Params.height = (mTryMWViewContainer.getHeight());
                            mTryMWViewApp2Params.width = tryMWViewContainerWidthCenter;
                            mTryMWViewApp2.setLayoutParams(mTryMWViewApp2Params);

                            if (mMWFeatureLevel >=2) {
                                LinearLayout.LayoutParams mTryMWViewFocusFrameParams = (LinearLayout.LayoutParams) mTryMWViewFocusFrame
                                        .getLayoutParams();
                                mTryMWViewFocusFrameParams.height = mTryMWViewContainer.getHeight();
                                mTryMWViewFocusFrameParams.width = tryMWViewContainerWidthCenter;
                                mTryMWViewFocusFrame.setLayoutParams(mTryMWViewFocusFrameParams);

                                LinearLayout.LayoutParams mTryMWViewFocusFrame2Params = (LinearLayout.LayoutParams) mTryMWViewFocusFrame2.getLayoutParams();
                                mTryMWViewFocusFrame2Params.height = mTryMWViewContainer.getHeight();
                                mTryMWViewFocusFrame2Params.width = tryMWViewContainerWidthCenter;
                                mTryMWViewFocusFrame2.setLayoutParams(mTryMWViewFocusFrame2Params);
                            }
                            mTryMWViewSplitControl.setVisibility(View.GONE);
                            mTryMWViewSplitControlLand.setVisibility(View.VISIBLE);

                            mTryMWViewSplitArrow.setBackgroundResource(R.drawable.multiwindow_observer_arrow_horizontal_pq);
                            mTryMWViewSplitArrowOverlay.setBackgroundResource(R.drawable.multiwindow_observer_arrow_horizontal_overlay_pq);                    
                            setMarginsForViewInLandMode();
                        }

                        // In portrait, only the bar visibility and the margins change here. Pane
                        // sizes stay as they were set earlier.
                        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            mTryMWViewSplitControl.setVisibility(View.VISIBLE);
                            mTryMWViewSplitControlLand.setVisibility(View.GONE);

                            setMarginsForViewInPortMode();
                        }
                        mTryMWViewApp2.setVisibility(View.VISIBLE);
                        mTryMWViewDragApp3.setVisibility(View.VISIBLE);

                        // Shows the frame matching the half chosen during the drag, then plays
                        // popup 3's bubble at level 2 or higher.
                        if (mMWFeatureLevel >=2) {
                            if (mFrameLocation == FRAME_LOCATION_UP) {
                                mTryMWViewFocusFrame.setVisibility(View.VISIBLE);
                            } else if (mFrameLocation == FRAME_LOCATION_DOWN) {
                                mTryMWViewFocusFrame2.setVisibility(View.VISIBLE);
                            }
                        }
                        if (mMWFeatureLevel >=2) {
                            mTryMWViewPopUp3.startAnimation(mBubbleAnimation);
                        }
                        mTryMWViewFlashBar.setVisibility(View.GONE);
                        mTryMWViewDragApp2.setVisibility(View.GONE);
                        mTryMWViewImageContainer.setVisibility(View.GONE);
                        mTryMWViewHandle.setVisibility(View.GONE);
                        mTryMWViewHandleClose.setVisibility(View.VISIBLE);
                    } else {
                        mTryMWViewDragApp2.setVisibility(View.VISIBLE);
                        mMWDialogPopup2.startAnimation(mBubbleAnimation);
                        mTryMWViewFlashBar.setVisibility(View.VISIBLE);
                        mTryMWViewImageContainer.setVisibility(View.VISIBLE);
                        mTryMWViewHandle.setVisibility(View.VISIBLE);
                        mTryMWViewHandleClose.setVisibility(View.GONE);
                    }
                }
                // Once the first icon has been dragged, touching it goes to onTouch, which shows
                // the toast.
                if (isApp1Drawn == true) {
                    mTryMWApp1.setOnTouchListener(TryMultiWindowView.this);
                }
                break;

            default:
                break;
            }
            return true;
        }
    }

    /**
     * Starts the drag for both stages. The tag picks which stage flags are set, and each
     * long-press vibrates.
     */
    private final class AppIconLongClick implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            String tag = (String) view.getTag();
            if (mAppTag1.equals(tag)) {
                // Setting one tip flag and clearing the other keeps only one stage active per
                // drag.
                isSecondTipShown = false;
                isFirstTipShown = true;
                isApp1Drawn = true;
                mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                isSecondTipShown = true;
                isFirstTipShown = false;
                mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
            }

            // The clip is empty because the drop logic uses only coordinates and the stage flags.
            // The view itself is passed as local state.
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            view.startDrag(data, shadowBuilder, view, 0);
            // The icon stays visible at its origin while its shadow follows the finger.
            view.setVisibility(View.VISIBLE);
            return true;
        }
    }
}
