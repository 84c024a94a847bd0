/*
 * Declares the instance state of a legacy app-list window built on AbstractAppListWindow: window
 * and view references for the flash bar, pocket tray, guidelines, history-bar dialog and help
 * popups, plus listener slots, three Handler fields and animation objects with their listeners. No
 * behaviour is defined here, so every field holds its Java default (null, false or 0) until
 * something assigns it. The final fields are blank, so each takes one value and keeps it for the
 * object's life. Many views come in pairs, one for the vertical bar and one for the horizontal
 * bar, so a change to one layout has a matching field for the other.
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

// Holds the state for the legacy app list, flash bar, pocket tray, history bar and template UI.
public class LegacyAppListWindow extends AbstractAppListWindow {

    private ViewGroup mMainFrame;
    private Window mWindowAppList;
    private Window mWindowGuideline;

    /**
     * Static and not final, so every instance shares this one value, and a change made through any
     * instance is seen by all of them. It starts at 50, and this declaration does not fix the
     * unit.
     */
    private static int SCROLL_MOVE_DELAY = 50;
    private MultiWindowTrayService mFBService;
    private Intent mIntent;
    private boolean mIsFreestyleOnly;

    /**
     * Protected, unlike most fields, so subclasses and classes in this package can reach the edit
     * window directly.
     */
    protected AppListEditWindow mAppListEditWindow;
    private RelativeLayout mEditLayout;

    /**
     * Paired with mEditLayout. mTemplateBtn_h and mEditBtn_h pair with their unsuffixed buttons
     * the same way.
     */
    private RelativeLayout mEditLayout_h;
    private EditText mEditTextView;
    /**
     * The two bar containers differ only in scroll axis: a ScrollView for the vertical bar and a
     * HorizontalScrollView for the horizontal one.
     */
    private ScrollView mFlashBarVertical;
    private HorizontalScrollView mFlashBarHorizontal;
    private Button mTemplateBtn;
    private Button mTemplateBtn_h;

    private Button mEditBtn;
    private Button mEditBtn_h;
    private Drawable mCancelDrawable;
    private ImageView mMoveBtn;
    private RelativeLayout mPocketLayout;
    private TextView mPocketTemplateText;

    private TextView mPocketEditText;
    private TextView mPocketHelpText;
    private ImageButton mPocketOpenBtn;
    private ImageButton mPocketTemplateBtn;
    private ImageButton mPocketEditBtn;
    private ImageButton mPocketHelpBtn;
    private RelativeLayout mPocketTrayHeader;
    private RelativeLayout mPocketTrayBody;
    private int mAppListPosition;

    private boolean mOpenPocketTray;

    private boolean mStartFlashBar;
    private boolean mShowDragHelpUi;
    private LinearLayout mRecentLayout;
    private ImageView mRecentIcon;

    private GuideLineImageView mTopGuideline;
    private GuideLineImageView mBottomGuideline;
    private GuideLineImageView mSideSyncDropGuideline;
    private ImageView mPositionGuideline;
    private ImageView mFocusGuideline;
    private ImageView mSplitGuideline;
    private ImageView mAnimationBackground;
    private ImageView mAnimationIcon1;
    private ImageView mAnimationIcon2;
    private ImageView mAnimationCapture1;
    private ImageView mAnimationCapture2;

    private View mCurrentDownView;
    /**
     * Kept together with mCurrentDownView. Replacing one without the other leaves the two fields
     * describing different touches.
     */
    private MotionEvent mCurrentDownEvent;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mPositionX;
    private int mPositionY;
    private int mShadowHeight;
    private int mShadowWidth;
    private LinearLayout mTopLayoutVertical;
    private LinearLayout mTopLayoutHorizontal;
    private View mGoalAnimationView;
    private int mOffsetForAnim;
    private boolean mMakeInstanceAniRunning;
    private FrameLayout mGuidelineLayout;
    private int mDisplayOrientation;
    private ComponentInfo mCurrentComponentInfo;
    private Intent mNewInstanceIntent;
    private int mThumbnailType;

    /**
     * These are blank finals of type short, so each is assigned once and then never changes. The
     * narrow type limits them to -32768 through 32767.
     */
    private final short ESTIMATE_INVALID_VALUE;
    private final short WINDOW_PORTRAIT_MODE;

    /**
     * Blank final ints like these keep whatever value they first receive for the life of the
     * object, so a value compared later cannot drift.
     */
    private final int APPLIST_TIMER_COLLAPSE;
    private final int APPLIST_TIMER_LONG_PRESS;
    private final int APPLIST_TIMER_RECENT_HOMEKEY;
    private final int APPLIST_TIMER_MESSAGE;

    private final int APPLIST_LONG_PRESS;
    private final int APPLIST_RECENT_HOMEKEY;
    private final int APPLIST_RECENT_REMOVE;
    private final int PAIREDWINDOW_DIALOG_SHOW;
    private final int UPDATE_APPLIST_POSITION;
    private final int UPDATE_APPLIST_POSITION_DELAY;
    private final int HISTORYBAR_REMAKE;

    private final int APPLIST_DRAG_ZONE;

    private final int THUMBNAIL_TIMER_MESSAGE;
    private final int HISTORY_TIMER_MESSAGE;
    private final int MAX_TASKS;

    private final int MAX_NAME_LENGTH;
    private Drawable orgIcon;
    private ImageView mAppTrayBG;
    private int mTemplateIconIndex;
    private int mAppIconIndex;
    private ImageView mTemplateIconFinal;

    private int mMoveBtnOverlapMargin;
    private int mMoveBtnShadowMargin;
    private int mMoveBtnBoundary;

    /**
     * Held as an array reference, so assigning it shares the same array rather than copying its
     * bytes.
     */
    private byte[] mIvt;
    private boolean mIsPressMoveBtn;
    private boolean mIsAvailableMove;

    /**
     * Row layouts are kept as two lists, one for each bar orientation, so a row added to one list
     * does not appear in the other.
     */
    private List<LinearLayout> mAppListHorizontal;
    private List<LinearLayout> mAppListVertical;

    private boolean mExpandAppList;
    private int lastDegrees;
    private List<Intent> mIntents;
    /**
     * Rect is mutable, so if this field and mLastHandlePosition ever pointed at the same instance,
     * an earlier and a current handle rectangle could never differ.
     */
    private Rect mHandlePosition;
    private OrientationEventListener orientationListener;
    private boolean mbSynchronizeConfirmDialog;
    private boolean mAppListDragMode;

    private Point mCenterBarPoint;
    private int mcurSrcIndex;
    private int mcurDstIndex;
    private int mScrollDirection;

    private boolean mbEditmode;
    private int mAddEmptyItemPosition;
    private int mAddToListItem;
    private int mDelIndex;
    private boolean mbFromEdit;
    /**
     * Package-private, unlike its private neighbours, so classes in this package can read or
     * replace this task list directly.
     */
    List<ActivityManager.RunningTaskInfo> mResumedInfos;
    private boolean mEnableHelpUi;
    private boolean mEnableCenterBarHelpUi;
    private boolean mEnableDragHelpUi;
    /**
     * Each help popup is its own PopupWindow, so showing or dismissing one leaves the others as
     * they are. mCenterHelpPopupWindow below is a fourth, separate one.
     */
    private PopupWindow mHelpPopupWindow;
    private PopupWindow mDragHelpPopupWindow;
    private PopupWindow mHelpPopupWindowTraybar;

    private View helpPopupView;


    private final int THUMBNAIL_TYPE_APP;
    private final int THUMBNAIL_TYPE_RECENT;

    private int mSideSyncDropTopMargin;

    private boolean mIsHoverType;
    private Animation mFadingAnimation;
    private Animation mFlashingAnimation;
    private Animation mShowAnimation;
    private Runnable mLastPostAnimationRunnable;
    private Animation.AnimationListener mFadingAnimationListener;
    private Animation.AnimationListener mFlashingAnimationListener;
    private Animation.AnimationListener mShowAnimationListener;

    private boolean mInputMethodChanged;
    private boolean mConfigChanged;

    private int mChangedPosition;


    private boolean mIsInputMethodShown;
    /**
     * Kept apart from mHandlePosition so the previous handle rectangle survives when the current
     * one is updated.
     */
    private Rect mLastHandlePosition;




    private int mBeforeAppListPosition;

    private boolean mIsCheckBoxChecked;

    private Rect mSplitRect;
    private int mGuideDockingMargin;
    private int mGuideDockingMarginFinger;
    private boolean doOneTimeAfterDragStarts;

    private boolean mLunchBlock;
    private Configuration mLastConfig;




    private BroadcastReceiver mInputMethodChangedReceiver;

    private PopupWindow mCenterHelpPopupWindow;

    /**
     * Recent entries and thumbnail entries are held in two distinct lists, so their contents and
     * order can differ.
     */
    private List<ActivityManager.RunningTaskInfo> mRecentTaskInfos;
    private List<ActivityManager.RunningTaskInfo> mThumbnailTaskInfos;

    private View mHistoryBarDialogView;
    private Dialog mHistoryBarDialog;
    private RelativeLayout mHistoryBarAddImageLayout;

    private RelativeLayout mHistoryBarDialogLayout;
    private RelativeLayout mHistoryBarDialogThumbNailLayout;
    private RelativeLayout mHistoryBarNewThumbNailLayout;
    private ImageView mHistoryBarNewThumbIcon;
    private ScrollView mHistoryBarDialogScrollView;
    private LinearLayout mHistoryBarDialogAddLayout;
    private int mAvailableAppCnt;
    private int mCurrentAppPosition;
    private int mCurrentThumbNailIndex;
    private int mMaxThumbNailPopupDialogWidth;
    private int mMaxNumThumbnailInWindow;
    private boolean mCloseApplist;
    private int mCurrentFocusZone;
    Rect mPreviewFocusedRect;

    /**
     * Three independent Handler fields. Handler.removeMessages acts only on that handler's own
     * queue, so a message identifier used on one handler does not cancel messages posted to
     * another.
     */
    Handler mTimerHandler;
    Handler mHistoryTimerHandler;
    Handler mDragHandler;

    /**
     * Listener slots are package-private and null until assigned, so a view wired to one of them
     * gets no behaviour from it before then.
     */
    View.OnDragListener mAppListItemDragListener;
    View.OnTouchListener mMoveBtnTouchListener;
    View.OnLongClickListener mMoveBtnLongClickListener;
    View.OnDragListener mMoveBtnDragListener;
    View.OnClickListener mAppIconClickListener;
    View.OnHoverListener mAppIconHoverListener;
    View.OnLongClickListener mAppIconLongClickListener;
    View.OnTouchListener mAppIconTouchListener;
    View.OnTouchListener mFlashBarTouchListener;
    View.OnHoverListener mFlashBarHoverListener;
    View.OnClickListener mFlashBarOpenListener;
    View.OnClickListener mFlashBarEditListener;
    View.OnClickListener mFlashBarTemplateListener;
    View.OnClickListener mFlashBarHelpListener;
    View.OnDragListener mGuidelineDragListener;
    View.OnDragListener mAppListDragListener;
    View.OnClickListener mRecentIconClickListener;

    private int mCurrentHistoryIndex;

    /**
     * Each of the four dialogs has its own field and stays null until created, so a check on one
     * dialog says nothing about the others.
     */
    AlertDialog mConfirmDialog;
    AlertDialog mTemplateDialog;
    AlertDialog mResetConfirmDialog;
    AlertDialog mUnableDialog;

    /**
     * Default app and window sizes sit next to mToolkitZone and mToolkitRect as package-private
     * fields, unlike most of the class.
     */
    int mAppDefWidth;
    int mAppDefHeight;
    int mWindowDefWidth;
    int mWindowDefHeight;
    int mToolkitZone;
    Rect mToolkitRect;

    /**
     * The Resources reference keeps the spelling mResouces, which any code using it has to match.
     */
    private Resources mResouces;
    /**
     * Thumbnail layout, margin, padding and image sizes are stored as separate ints, so changing
     * one measurement leaves the others unchanged.
     */
    private int mThumbNailLayoutWidth;
    private int mThumbNailLayoutHeight;
    private int mThumbNailLayoutMargin;
    private int mThumbNailLayoutPadding;
    private int mThumbNailImageWidth;
    private int mThumbNailImageHeight;
    private int mThbumNailCancelImageSize;

    /**
     * Like every other non-final field here, this reads 0 until it is assigned.
     */
    private int mActionBarHeight;

}
