/*
 * Holds the state of an app-list window built on AbstractAppListWindow: the Android Window
 * objects, grid views, tabs, scroll containers, popups, dialogs, animations, listener fields,
 * handlers and display metrics it works with. The class body is made of instance fields, plus one
 * static field that every instance shares. Reference fields without an initializer start as null,
 * so each listener, handler, list or view must be assigned before it is used, or a
 * NullPointerException follows.
 */
package com.sec.android.app.FlashBarService;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.widget.DrawerLayoutMW;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.List;

public class AppListGridWindow extends AbstractAppListWindow {
    /**
     * These short and int constants are blank finals. Java requires each one to be assigned
     * exactly once on every constructor path or in an instance initializer, and none can change
     * after that. Each object carries its own copy. The two short ones hold only -32768 to 32767,
     * and a larger int cast into them wraps around.
     */
    private final short ESTIMATE_INVALID_VALUE;
    private final short WINDOW_PORTRAIT_MODE;
    private final int APPLIST_TIMER_COLLAPSE;
    private final int APPLIST_TIMER_LONG_PRESS;
    private final int APPLIST_TIMER_RECENT_HOMEKEY;
    private final int APPLIST_TIMER_MESSAGE;
    private final int APPLIST_LONG_PRESS;
    private final int APPLIST_RECENT_HOMEKEY;
    private final int APPLIST_RECENT_REMOVE;
    private final int PAIREDWINDOW_DIALOG_SHOW;

    private final int UPDATE_APPLIST_POSITION;
    private final int UPDATE_RUNNINGAPP_LIST;
    private final int UPDATE_APPLIST_POSITION_DELAY;
    private final int UPDATE_RUNNINGAPP_LIST_DELAY;
    private final int HISTORYBAR_REMAKE;
    private final int APPLIST_DRAG_ZONE;
    private final int THUMBNAIL_TIMER_MESSAGE;
    private final int HISTORY_TIMER_MESSAGE;
    private final int MAX_TASKS;
    private final int MAX_NAME_LENGTH;

    private MultiWindowTrayService mFBService;
    private AppListEditWindow mAppListEditWindow;
    private Window mWindowAppList;
    private Window mWindowGuideline;
    private ViewGroup mMainFrame;

    private MultiWindowTrayGridView mAppListGridView;
    private MultiWindowTrayGridView mRunningAppGridView;

    /**
     * An android.os.Handler runs its messages and runnables on the thread of the Looper it is
     * bound to, in order of their due time. Anything still queued keeps running later unless it is
     * removed. The same holds for mTimerHandler, mHistoryTimerHandler and mDragHandler below.
     */
    private Handler mHandler;

    /**
     * These explicit null and false initializers match Java's defaults. They run after the
     * superclass constructor returns and before the rest of this class's constructor. A value set
     * on these fields from inside the superclass constructor, for example through an overridden
     * method, would be reset by them.
     */
    private TextView mMultiWindowAppsTab = null;
    private TextView mRunningAppsTab = null;
    private ImageView mPositionGuideline = null;
    private ImageView mAppTrayBG = null;

    private ImageView mMoveBtn = null;
    private int mMoveBtnOverlapMargin;
    private int mMoveBtnShadowMargin;
    private int mMoveBtnBoundary;
    private boolean mIsPressMoveBtn;
    private byte[] mIvt;

    private EditText mEditTextView;

    /**
     * A plain int, so its type puts no limit on which values it can hold.
     */
    private int mThumbnailType;

    private boolean mIsAvailableMove;
    private boolean mExpandAppList = false;
    private boolean mOpenPocketTray = false;
    private boolean mStartFlashBar = false;
    /**
     * Fields with no access modifier, like these dialogs, are package-private. Any class in
     * com.sec.android.app.FlashBarService can read or replace them, so a change to their type or
     * meaning also reaches those classes.
     */
    AlertDialog mUnableDialog;
    AlertDialog mTemplateDialog;

    private LinearLayout mTopLayoutVertical = null;
    private LinearLayout mTopLayoutHorizontal = null;
    private RelativeLayout mEditLayout = null;
    private RelativeLayout mEditLayout_h = null;
    private Button mEditBtn;
    private Button mEditBtn_h;
    private Button mTemplateBtn = null;
    private Button mTemplateBtn_h = null;

    private HorizontalScrollView mFlashBarHorizontal;
    private ScrollView mFlashBarVertical;
    /**
     * Only the List interface is declared and no list is created here. Both stay null until
     * assigned, and adding items needs a mutable implementation.
     */
    private List<LinearLayout> mAppListHorizontal;
    private List<LinearLayout> mAppListVertical;
    private LinearLayout mRecentLayout;

    private boolean mShowDragHelpUi = false;
    private View helpPopupView = null;
    private PopupWindow mHelpPopupWindow;
    private PopupWindow mCenterHelpPopupWindow;

    private RelativeLayout mPocketLayout = null;
    private RelativeLayout mPocketTrayHeader;
    private LinearLayout mPocketTrayBody;
    private ImageButton mPocketOpenBtn;
    private ImageButton mPocketEditBtn;
    private ImageButton mPocketTemplateBtn;
    private ImageButton mPocketHelpBtn;
    private TextView mPocketEditText;
    private TextView mPocketTemplateText;
    private TextView mPocketHelpText;

    private Dialog mHistoryBarDialog;
    private View mHistoryBarDialogView;

    private ScrollView mHistoryBarDialogScrollView;

    private RelativeLayout mHistoryBarDialogLayout;

    private RelativeLayout mHistoryBarDialogThumbNailLayout;
    private LinearLayout mHistoryBarDialogAddLayout;

    private ImageView mHistoryBarNewThumbIcon;

    private RelativeLayout mHistoryBarNewThumbNailLayout;

    private RelativeLayout mHistoryBarAddImageLayout;

    /**
     * This field is static and not final. It is one value shared by every AppListGridWindow
     * instance, starting at 5, and a write from any instance changes it for all of them.
     */
    private static int SCROLL_MOVE_DELAY = 5;

    private DrawerLayoutMW mBezelDrawerLayout;
    private FrameLayout mBezelDrawer;
    private boolean mBezelUI;
    private int mBezelRecognitionArea;
    private boolean mIsBezelOpened;
    private float mLastDrawerSlideOffset;
    private boolean mIsRunningAppsTabExpanded;
    private boolean mIsMultiWindowAppsTabExpanded;

    private FrameLayout mGuidelineLayout;
    private GuideLineImageView mTopGuideline;
    private GuideLineImageView mBottomGuideline;

    private GuideLineImageView mSideSyncDropGuideline;
    private int mSideSyncDropTopMargin;

    private ImageView mFocusGuideline;

    private List<ImageView> mAnimationCapture;
    private List<ImageView> mAnimationIcon;
    private ImageView mAnimationBackground;
    private Animation mFadingAnimation;
    private Animation mFlashingAnimation;
    private Animation mShowAnimation;
    private View mGoalAnimationView;
    private boolean mMakeInstanceAniRunning;
    private View mCurrentDownView;
    private MotionEvent mCurrentDownEvent;
    private ComponentInfo mCurrentComponentInfo;

    private Intent mIntent;
    private List<Intent> mIntents;
    private Intent mNewInstanceIntent;

    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mDisplayOrientation;
    private int mDisplayId;
    private int lastDegrees;
    /**
     * An OrientationEventListener reports device rotation as 0 to 359 degrees, or
     * ORIENTATION_UNKNOWN (-1) when the device lies flat. It delivers nothing until enable() is
     * called and keeps receiving sensor updates until disable().
     */
    private OrientationEventListener orientationListener;
    private int mPositionX;
    private int mPositionY;
    private int mShadowWidth;
    private int mShadowHeight;
    private int mAvailableAppCnt;
    private boolean mCloseApplist;
    private boolean mLunchBlock;
    private int dragEnteredChildCount;
    private boolean mIsPenWindowOnly;
    private boolean mIsFreestyleOnly;

    /**
     * Rect is mutable. Assigning one Rect field from another shares the object, so a later set()
     * on either changes both unless a new Rect is made. This also applies to mToolkitRect,
     * mLastHandlePosition and mSplitRect.
     */
    private Rect mHandlePosition;
    private int mAppListPosition;
    private boolean mbSynchronizeConfirmDialog;
    private boolean mAppListDragMode;
    private int mCurrentFocusZone;
    private Point mCenterBarPoint;
    private int mcurSrcIndex;
    private int mcurDstIndex;
    private int mScrollDirection;
    private Drawable mCancelDrawable;
    private Drawable orgIcon;
    private View templateAnimationIcon;
    private boolean mbEditmode;
    private int mAddEmptyItemPosition;
    private int mAddToListItem;
    private int mDelIndex;

    AlertDialog mConfirmDialog;
    AlertDialog mResetConfirmDialog;
    private int mOffsetForAnim;
    private boolean mbFromEdit;

    /**
     * Package-private like the dialogs above. Other classes in the package can replace this task
     * list.
     */
    List<ActivityManager.RunningTaskInfo> mResumedInfos;

    private boolean mEnableHelpUi;
    private boolean mEnableCenterBarHelpUi;
    private boolean mEnableDragHelpUi;
    private PopupWindow mDragHelpPopupWindow = null;
    private PopupWindow mHelpPopupWindowTraybar = null;
    private int mCurrentAppPosition;
    private int mCurrentThumbNailIndex;
    private int mMaxThumbNailPopupDialogWidth;
    private int mMaxNumThumbnailInWindow;
    private List<ActivityManager.RunningTaskInfo> mThumbnailTaskInfos;

    private final int THUMBNAIL_TYPE_APP;
    private final int THUMBNAIL_TYPE_RECENT;

    private int mCurrentHistoryIndex;

    private boolean mIsHoverType;
    private boolean mNeedUpdatePocketTrayButtonText;

    /**
     * Package-private size and zone values. Any class in the package can overwrite them.
     */
    int mAppDefWidth;
    int mAppDefHeight;
    int mWindowDefWidth;
    int mWindowDefHeight;
    int mToolkitZone;
    Rect mToolkitRect;

    private boolean mIsInputMethodShown;
    private boolean mInputMethodChanged;

    private boolean mConfigChanged;
    private int mChangedPosition;
    private Rect mLastHandlePosition;
    private List<ActivityManager.RunningTaskInfo> mRecentTaskInfos;
    private int mBeforeAppListPosition;
    private boolean mIsCheckBoxChecked;
    private Rect mSplitRect;
    private int mGuideDockingMargin;
    private int mGuideDockingMarginFinger;

    private boolean doOneTimeAfterDragStarts;
    /**
     * A receiver registered with a Context stays registered until unregisterReceiver is called
     * with this same object, so this reference is what that call needs.
     */
    private BroadcastReceiver mInputMethodChangedReceiver;
    /**
     * Handler.removeCallbacks matches the very same Runnable instance. Keeping the reference
     * allows a posted runnable to be cancelled.
     */
    private Runnable mLastPostAnimationRunnable;

    Handler mTimerHandler;

    Handler mHistoryTimerHandler;

    /**
     * The value onDrag returns for ACTION_DRAG_STARTED decides whether a view keeps receiving
     * events for that drag. Returning false there cuts the view off until the next drag starts.
     * This also holds for mMoveBtnDragListener, mGuidelineDragListener and mAppListDragListener.
     */
    View.OnDragListener mAppListItemDragListener;

    Handler mDragHandler;

    /**
     * An Animation holds a single listener set through setAnimationListener, and a later call
     * replaces the earlier one. Each listener gets onAnimationStart, onAnimationEnd and
     * onAnimationRepeat.
     */
    private Animation.AnimationListener mFadingAnimationListener;
    private Animation.AnimationListener mFlashingAnimationListener;
    private Animation.AnimationListener mShowAnimationListener;

    /**
     * Returning true from onTouch consumes the event before the view's own onTouchEvent, which
     * also stops click and long-click detection on that view. Returning true from onLongClick
     * marks the long press as handled.
     */
    View.OnTouchListener mMoveBtnTouchListener;
    View.OnLongClickListener mMoveBtnLongClickListener;
    View.OnDragListener mMoveBtnDragListener;

    // RunningApp click
    View.OnClickListener mRunningAppClickListener;

    // AppIcon (MultiWindowApp) click
    View.OnClickListener mAppIconClickListener;

    // AppIcon (MultiWindowApp) hover
    View.OnHoverListener mAppIconHoverListener;

    // AppIcon (MultiWindowApp) longclick
    View.OnLongClickListener mAppIconLongClickListener;

    // AppIcon (MultiWindowApp) touch
    View.OnTouchListener mAppIconTouchListener;

    /**
     * The same consume rule holds for this touch listener. A hover listener returning true
     * likewise keeps the view's own onHoverEvent from running.
     */
    View.OnTouchListener mFlashBarTouchListener;

    View.OnHoverListener mFlashBarHoverListener;

    View.OnClickListener mFlashBarOpenListener;

    View.OnClickListener mFlashBarEditListener;

    View.OnClickListener mFlashBarTemplateListener;

    View.OnClickListener mFlashBarHelpListener;

    View.OnDragListener mGuidelineDragListener;

    View.OnDragListener mAppListDragListener;

    View.OnClickListener mRecentIconClickListener;

    private int mTemplateIconIndex;
    private int mAppIconIndex;
    private ImageView mTemplateIconFinal;
    private ImageView mRecentIcon;

    private Resources mResouces;
    private int mThumbNailLayoutWidth;
    private int mThumbNailLayoutHeight;
    private int mThumbNailLayoutMargin;
    private int mThumbNailLayoutPadding;
    private int mThumbNailImageWidth;
    private int mThumbNailImageHeight;
    private int mThbumNailCancelImageSize;

    /**
     * A Configuration is mutable. Storing the instance passed to a callback shares it, while new
     * Configuration(other) or setTo(other) makes an independent copy that later changes to the
     * source cannot alter.
     */
    private Configuration mLastConfig;
    private int mActionBarHeight;
    private AppListAdapter mAppListAdapter;
    private RunningAppAdapter mRunningAppAdapter;
}
