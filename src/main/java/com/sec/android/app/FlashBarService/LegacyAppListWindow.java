/*
 * Declares the instance state of a legacy app-list window built on AbstractAppListWindow: window
 * and view references for the flash bar, pocket tray, guidelines, history-bar dialog and help
 * popups, plus listener slots, three Handler fields and animation objects with their listeners.
 * The constructor, methods and inner classes follow the fields, in groups that each open with
 * their own comment. A field without an initializer holds its Java default (null, false or 0)
 * until something assigns it. The final fields get their values where they are declared, so each
 * keeps one value for the object's life. Many views come in pairs, one for the vertical bar and
 * one for the horizontal bar, so a change to one layout has a matching field for the other.
 */
package com.sec.android.app.FlashBarService;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SallyService;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SoundEffectConstants;
import android.view.Surface;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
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
import android.widget.Toast;

import com.samsung.android.multiwindow.MultiWindowFacade;
import com.samsung.android.multiwindow.MultiWindowStyle;

import java.util.ArrayList;
import java.util.List;

// Holds the state for the legacy app list, flash bar, pocket tray, history bar and template UI.
public class LegacyAppListWindow extends AbstractAppListWindow {

    private ViewGroup mMainFrame;
    private Window mWindowAppList;
    /**
     * Guideline window; without GUI_SCALE_PREVIEW it is stretched over the display below the list
     * indicator when an item drag starts and shrunk to zero size and hidden on drop.
     *
     * Overlay window that hosts all guideline and animation views; it is zero-sized and GONE while
     * idle.
     */
    private Window mWindowGuideline;

    /**
     * Static and not final, so every instance shares this one value, and a change made through any
     * instance is seen by all of them. It starts at 50.
     *
     * Auto-scroll delay in milliseconds between two steps of mDragHandler; each step lowers it by
     * 5 while it is above 5, so scrolling speeds up from 50 down to a floor of 5.
     *
     * decideScrollMove resets this to 50 every time it posts a new scroll message. Being static,
     * the value is shared by every instance of the window.
     */
    private static int SCROLL_MOVE_DELAY = 50;
    private MultiWindowTrayService mFBService;
    // App List
    /**
     * First intent returned for the tray app; the add handler stores it here and writes the chosen
     * multi-window style into it.
     */
    private Intent mIntent;
    /**
     * Set during a long click when the app's multi-window style meta-data contains
     * "freestyleOnly"; reset to false at the start of every long click.
     */
    private boolean mIsFreestyleOnly = false;

    /**
     * Protected, unlike most fields, so subclasses and classes in this package can reach the edit
     * window directly.
     *
     * Created at the end of the constructor; the drag listeners call into it on every event, so
     * they depend on the constructor having finished.
     */
    protected AppListEditWindow mAppListEditWindow = null;
    private RelativeLayout mEditLayout;

    /**
     * Paired with mEditLayout. mTemplateBtn_h and mEditBtn_h pair with their unsuffixed buttons
     * the same way.
     */
    private RelativeLayout mEditLayout_h;
    // Center Bar
    /**
     * Title field of the template dialog; its tag holds the id, which becomes the title when the
     * field is left empty.
     */
    private EditText mEditTextView;
    /**
     * The two bar containers differ only in scroll axis: a ScrollView for the vertical bar and a
     * HorizontalScrollView for the horizontal one.
     */
    private ScrollView mFlashBarVertical;
    private HorizontalScrollView mFlashBarHorizontal;
    private Button mTemplateBtn;
    private Button mTemplateBtn_h;

    /**
     * Edit buttons whose label switches between done and edit according to mbEditmode when the
     * locale or font scale changes.
     */
    private Button mEditBtn;
    private Button mEditBtn_h;
    /**
     * Overlay drawn on the drag shadow when an item that may not be launched is dragged outside
     * edit mode.
     */
    private Drawable mCancelDrawable = null;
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
    /**
     * Current side of the list. While the move button is dragged, 103 is picked when the touch is
     * nearer the left edge and 104 when it is nearer the right; 101 and 102 place recent
     * thumbnails along the x axis. The initial 103 is replaced by getFlashBarCurPosition in the
     * constructor.
     *
     * Chooses gravity and offsets in showHistoryBarUi and the slide-in start point in
     * animationHistoryBarUI; the code handles the values 101 to 104.
     *
     * The values 103 and 104 select the vertical strip and the Y axis in decideScrollMove. Any
     * other value uses the horizontal strip and the X axis.
     *
     * Passed unchanged to every makeAppListForScrollView call, so both orientations are rebuilt
     * for the same position.
     *
     * Edge code 101 to 104 last applied by updateAppListPosition. The open, close and start
     * animations branch on it and treat any value other than 101, 102 or 104 like 103.
     *
     * Tray position code: the template move compares it with 103 and 104, and pkgManagerList
     * passes it to the edit window.
     */
    private int mAppListPosition = 103;

    /**
     * Flipped by each click on the pocket-tray button and chooses which of the two tray animations
     * runs.
     *
     * When true, the vertical scroll zone in decideScrollMove is also reduced by
     * getEditAreaHeight().
     *
     * Whether the pocket tray is open. updatePocketTrayLayout reads it to size the tray and clears
     * it when called with close set.
     */
    private boolean mOpenPocketTray = false;

    /**
     * Holds the last value passed as appear to startFlashBarAnimation.
     *
     * Decides whether a configuration change repositions the split guide and the list.
     */
    private boolean mStartFlashBar = true;
    private boolean mShowDragHelpUi = false;
    private LinearLayout mRecentLayout;
    private ImageView mRecentIcon;

    /**
     * Guide images hidden whenever a drag enters the list or ends over the guideline layout.
     */
    private GuideLineImageView mTopGuideline;
    private GuideLineImageView mBottomGuideline;
    /**
     * Top margin for the side-sync drop guide, read from resources in the constructor.
     */
    private GuideLineImageView mSideSyncDropGuideline;
    /**
     * Drop preview laid out to mPreviewFocusedRect while a drag moves over the guideline layout.
     */
    private ImageView mPositionGuideline;
    private ImageView mFocusGuideline;
    private ImageView mSplitGuideline;
    private ImageView mAnimationBackground;
    /**
     * Icons of the split tasks in zones 3 and 12, filled by the template-button click.
     *
     * Icons that createTemplateDialog places, through margins derived from the center bar point,
     * before starting the template animation.
     */
    private ImageView mAnimationIcon1;
    private ImageView mAnimationIcon2;
    private ImageView mAnimationCapture1;
    private ImageView mAnimationCapture2;

    /**
     * View and copied event from the last ACTION_DOWN on an icon; the delayed long-press message
     * uses the view, and ACTION_MOVE measures distance from the event.
     */
    private View mCurrentDownView;
    /**
     * Kept together with mCurrentDownView. Replacing one without the other leaves the two fields
     * describing different touches.
     */
    private MotionEvent mCurrentDownEvent;
    /**
     * Display size used for the move-button hide and side decisions and for sizing the guideline
     * window.
     *
     * The display size starts at 0, and the split guideline window's width and height are derived
     * from it.
     */
    private int mDisplayWidth = 0;
    /**
     * Refreshed from the window's display on each configuration change and used to place the
     * template animation icons.
     *
     * Display height in pixels; sizes the overlay window and the vertical offsets of the
     * recent-icon move.
     */
    private int mDisplayHeight = 0;
    /**
     * Raw screen position of the last move-button drag; the input-method receiver reuses
     * mPositionY to re-anchor the handle.
     *
     * Reference point for non-animated layouts. The window is offset from it so that the handle's
     * centre lands on it (see updateAppListPosition).
     */
    private int mPositionX;
    private int mPositionY;
    /**
     * Drag-shadow size, taken from the dragged icon view's width and height.
     */
    private int mShadowHeight;
    private int mShadowWidth;
    private LinearLayout mTopLayoutVertical;
    private LinearLayout mTopLayoutHorizontal;
    /**
     * View that the fade and flash animations alternate on.
     */
    private View mGoalAnimationView;
    /**
     * Set by setOffsetForAnim from the current edge: the container-width dimension for left and
     * its negative for right. Top and bottom leave the previous value unchanged.
     *
     * Extra offset added to the icon margins when mAppListPosition is 103 or 104.
     */
    private int mOffsetForAnim;
    // New Instance add animation related vars
    /**
     * Set back to false when the disappear animation ends, just before the pending new-instance
     * intent is started.
     */
    private boolean mMakeInstanceAniRunning;
    private FrameLayout mGuidelineLayout;
    private int mDisplayOrientation;
    /**
     * Component info of the icon most recently long-pressed, captured just before its drag starts.
     */
    private ComponentInfo mCurrentComponentInfo;
    /**
     * Launched once the disappear animation ends and then cleared, so a later animation end does
     * not start it again; null means nothing is waiting.
     *
     * Both this and mMakeInstanceAniRunning are set only when the disappear animation starts, not
     * when it is skipped.
     */
    private Intent mNewInstanceIntent;
    private int mThumbnailType;

    /**
     * These are finals of type short, each given its value where it is declared, so it never
     * changes. The narrow type limits them to -32768 through 32767.
     */
    private final short ESTIMATE_INVALID_VALUE = -1;
    private final short WINDOW_PORTRAIT_MODE = 1;

    // Time message setting
    /**
     * Final ints like these keep the value they are declared with for the life of the object, so a
     * value compared later cannot drift.
     */
    private final int APPLIST_TIMER_COLLAPSE = 5000;// 5sec
    /**
     * Delay after ACTION_DOWN before APPLIST_LONG_PRESS fires the long-click listener on
     * mCurrentDownView; moving too far, lifting or cancelling removes the pending message first.
     */
    private final int APPLIST_TIMER_LONG_PRESS = 200;// 0.2sec
    private final int APPLIST_TIMER_RECENT_HOMEKEY = 800;
    // Time Message
    private final int APPLIST_TIMER_MESSAGE = 201;

    /**
     * Message codes handled by mTimerHandler; each is posted with a delay and removed again by the
     * code that no longer needs it.
     */
    private final int APPLIST_LONG_PRESS = 202;
    private final int APPLIST_RECENT_HOMEKEY = 203;
    private final int APPLIST_RECENT_REMOVE = 204;
    private final int PAIREDWINDOW_DIALOG_SHOW = 205;
    private final int UPDATE_APPLIST_POSITION = 206;
    /**
     * Delay in milliseconds before the input-method receiver's UPDATE_APPLIST_POSITION message
     * re-runs updateAppListPosition.
     */
    private final int UPDATE_APPLIST_POSITION_DELAY = 200;
    /**
     * Shares the value 300 with HISTORY_TIMER_MESSAGE, but that code goes to mHistoryTimerHandler,
     * a separate Handler, so the two never reach the same handleMessage.
     */
    private final int HISTORYBAR_REMAKE = 300;

    private final int APPLIST_DRAG_ZONE = 1000;

    private final int THUMBNAIL_TIMER_MESSAGE = 300;
    /**
     * Posted to mHistoryTimerHandler to dismiss the history window; hovering over an icon removes
     * it so the window stays open.
     */
    private final int HISTORY_TIMER_MESSAGE = 300;
    /**
     * Upper bound on the number of running tasks asked for when the template button looks for
     * split tasks.
     */
    private final int MAX_TASKS = 100;

    private final int MAX_NAME_LENGTH = 100;
    /**
     * Icon that the dragged item showed before it was swapped for the placeholder resource; it is
     * put back and cleared on drop or drag end.
     */
    private Drawable orgIcon;
    private ImageView mAppTrayBG;
    /**
     * The vertical icon created at this index is stored in templateAnimationIcon by
     * makeFlashBarLayout.
     *
     * Holds the last addTemplate result.
     */
    private int mTemplateIconIndex;
    /**
     * Position of the last clicked, hovered or long-pressed icon in getCurrentAppList(); indexOf
     * gives -1 when the view is not in that list.
     *
     * Tray index of the app whose history is listed. It seeds mCurrentHistoryIndex and picks the
     * intents for the add button, which does nothing unless the index is above -1.
     */
    private int mAppIconIndex;
    private ImageView mTemplateIconFinal;

    /**
     * Move-button margins and boundary, read from dimension resources in the constructor.
     *
     * These two margins are always subtracted together. Their sum reduces the container thickness
     * and offsets the handle and background.
     */
    private int mMoveBtnOverlapMargin = 0;
    private int mMoveBtnShadowMargin = 0;
    private int mMoveBtnBoundary = 0;

    /**
     * Held as an array reference, so assigning it shares the same array rather than copying its
     * bytes.
     *
     * Vibration data whose length sets a one-shot default-amplitude vibration on drag start,
     * drop, move-button long press and release, and recent-icon clicks.
     */
    private byte[] mIvt = {
            (byte) 0x01, (byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x0a,
            (byte) 0x00, (byte) 0x14, (byte) 0x00, (byte) 0x00, (byte) 0x00,
            (byte) 0x20, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x7f,
            (byte) 0x00, (byte) 0x00, (byte) 0x42, (byte) 0x00, (byte) 0x00,
            (byte) 0x4d, (byte) 0x00, (byte) 0x61, (byte) 0x00, (byte) 0x67,
            (byte) 0x00, (byte) 0x53, (byte) 0x00, (byte) 0x77, (byte) 0x00,
            (byte) 0x65, (byte) 0x00, (byte) 0x65, (byte) 0x00, (byte) 0x70,
            (byte) 0x00, (byte) 0x00, (byte) 0x00
    };
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on the move button; it is updated
     * just before each setImageToMoveButton call.
     *
     * Picks the pressed variant of each move-button image in setImageToMoveButton.
     */
    private boolean mIsPressMoveBtn = false;
    /**
     * Set by the move button's long click; while true, ACTION_MOVE drags the list and ACTION_UP
     * repositions it, and ACTION_UP clears it again.
     */
    private boolean mIsAvailableMove = false;

    // AppList
    /**
     * Row layouts are kept as two lists, one for each bar orientation, so a row added to one list
     * does not appear in the other.
     *
     * Two parallel lists are kept; getCurrentAppList returns the vertical one when
     * mAppListPosition is 103 or 104 and the horizontal one otherwise.
     *
     * The horizontal and vertical row lists grow and shrink together, one row at a time, so their
     * sizes stay equal.
     */
    private List<LinearLayout> mAppListHorizontal = new ArrayList<LinearLayout>();
    /**
     * makeFlashBarLayout fills this list and mAppListHorizontal in the same loop. Index i
     * therefore names the same tray app in both lists.
     *
     * When non-empty, the template move also slides both icons up to y = 0.
     */
    private List<LinearLayout> mAppListVertical = new ArrayList<LinearLayout>();

    /**
     * Whether the list is expanded; a plain tap on the move button flips between openFlashBar and
     * closeFlashBar based on it, and the edit button is ignored while it is false.
     *
     * Expanded flag as last passed to updateAppListPosition. openFlashBar acts only when it is
     * false and closeFlashBar only when it is true.
     *
     * setFlashBarAnimation writes it only when collapsing; onConfigurationChanged reads it to
     * re-apply the current open state.
     */
    private boolean mExpandAppList = true;
    /**
     * Holds a Display.getRotation() value, not an angle. The orientation listener compares against
     * it so the popup is rebuilt only when the rotation really changes.
     */
    private int lastDegrees;
    /**
     * All intents that getFlashBarIntent returns for the long-pressed icon; mIntent holds the
     * first of them, and its package name is used to read the app's meta-data before the drag
     * starts.
     */
    private List<Intent> mIntents;
    /**
     * Rect is mutable, so if this field and mLastHandlePosition ever pointed at the same instance,
     * an earlier and a current handle rectangle could never differ.
     *
     * Starts at 50 on every side but is replaced in the constructor by the stored handle margin on
     * all four sides.
     *
     * Not a pixel rectangle: each field holds a 0 to 100 percentage for one dock position, with
     * top for 101, bottom for 102, left for 103 and right for 104.
     */
    private Rect mHandlePosition = new Rect(50, 50, 50, 50);
    private OrientationEventListener orientationListener;
    /**
     * Guard that stops a second delete or reset confirm dialog from opening while one is up;
     * cleared by both dismiss methods.
     */
    private boolean mbSynchronizeConfirmDialog = false;
    /**
     * True from ACTION_DRAG_ENTERED until ACTION_DROP on an app-list item or on the list
     * container.
     *
     * Only while this is true does an ACTION_DRAG_LOCATION event from the edit list insert new
     * rows.
     */
    private boolean mAppListDragMode = false;

    /**
     * Its y coordinate splits the display into upper and lower halves for the two recent-icon
     * moves.
     */
    private Point mCenterBarPoint = null;
    /**
     * Index of the icon being dragged, or -1 when no drag from the app list is active; it is set
     * together with mcurDstIndex when the drag shadow is drawn.
     *
     * decideScrollMove treats -1 as "no drag source" and only scrolls then if edit mode is on.
     * addAndChangelistItem stores its src argument here.
     *
     * Index of the dragged item after the last reorder or edit-list change.
     */
    private int mcurSrcIndex = -1;
    /**
     * Index the drag currently points at; it starts equal to mcurSrcIndex and follows the finger
     * in edit mode. The guideline drop launches this index, and -1 means none.
     */
    private int mcurDstIndex = -1;
    /**
     * Direction read by mDragHandler: 1 scrolls the horizontal list by +6 px, 2 by -6 px, 3
     * scrolls the vertical list by -6 px and 4 by +6 px; any other value only reposts the message.
     */
    private int mScrollDirection = -1;

    /**
     * Picks the button labels when the configuration changes.
     */
    private boolean mbEditmode = false;
    /**
     * Slot, either 0 or the app count, at which an item dragged from the edit window is being
     * previewed past either end of the list; -1 when no such preview exists.
     */
    private int mAddEmptyItemPosition = -1;
    /**
     * Edit-list index being previewed inside the app list during a drag from the edit window; on
     * drag end, if it is still set, changeApplistItem(index, index, false) runs and the list is
     * laid out again.
     */
    private int mAddToListItem = -1;
    /**
     * mDelIndex is captured when the delete dialog opens and read later by its OK handler.
     */
    private int mDelIndex = -1;
    private boolean mbFromEdit = false;
    /**
     * Package-private, unlike its private neighbours, so classes in this package can read or
     * replace this task list directly.
     *
     * Split-window tasks found by the last template-button click, kept only when there were at
     * least two.
     *
     * Task list passed to addTemplate when a template is saved.
     */
    List<ActivityManager.RunningTaskInfo> mResumedInfos = null;
    /**
     * Help-UI switches loaded from preferences at the end of the constructor; the center-bar
     * switch starts off and is turned off again after every guideline drop.
     */
    private boolean mEnableHelpUi = true;
    private boolean mEnableCenterBarHelpUi = false;
    private boolean mEnableDragHelpUi = true;
    /**
     * Each help popup is its own PopupWindow, so showing or dismissing one leaves the others as
     * they are. mCenterHelpPopupWindow below is a fourth, separate one.
     *
     * Dropped and rebuilt on a locale or font change, but only while it is not showing.
     */
    private PopupWindow mHelpPopupWindow;
    private PopupWindow mDragHelpPopupWindow = null;
    private PopupWindow mHelpPopupWindowTraybar = null;

    private View helpPopupView;


    /**
     * Thumbnail kinds; mThumbnailType keeps the last one so HISTORYBAR_REMAKE can rebuild the same
     * dialog.
     */
    private final int THUMBNAIL_TYPE_APP = 1;
    private final int THUMBNAIL_TYPE_RECENT = 2;

    private int mSideSyncDropTopMargin = 0;

    private boolean mIsHoverType = false;
    /**
     * Help-tap animations loaded by helpTapAnimationInit; each gets the matching listener below at
     * load time.
     */
    private Animation mFadingAnimation;
    private Animation mFlashingAnimation;
    private Animation mShowAnimation;
    /**
     * The most recent expand runnable posted to mTimerHandler.
     */
    private Runnable mLastPostAnimationRunnable;
    /**
     * Read only when helpTapAnimationInit runs, so a listener assigned afterwards is not attached
     * to its animation.
     */
    private Animation.AnimationListener mFadingAnimationListener;
    private Animation.AnimationListener mFlashingAnimationListener;
    private Animation.AnimationListener mShowAnimationListener;

    private boolean mInputMethodChanged;
    /**
     * Set when the configuration changes while the flash bar is enabled and the input method is
     * shown.
     */
    private boolean mConfigChanged;

    /**
     * Computed in the constructor as 100 minus an integer resource.
     *
     * Recomputed on every configuration change as 100 minus the app_list_position resource, so a
     * resource of 30 gives 70.
     */
    private int mChangedPosition = 0;


    private boolean mIsInputMethodShown;
    /**
     * Kept apart from mHandlePosition so the previous handle rectangle survives when the current
     * one is updated.
     *
     * Keeps the last value the user chose for 103 and 104, so it can be put back once a config or
     * input-method change stops capping the handle.
     */
    private Rect mLastHandlePosition;




    private int mBeforeAppListPosition;

    /**
     * Holds the "do not show" checkbox state across rebuilds of the help popup, so a rotation
     * keeps the user's choice. hideTraybarHelpPopup clears it.
     */
    private boolean mIsCheckBoxChecked;

    private Rect mSplitRect;
    private int mGuideDockingMargin;
    private int mGuideDockingMarginFinger;
    /**
     * Set to true whenever decideScrollMove posts a fresh scroll message.
     */
    private boolean doOneTimeAfterDragStarts;

    private boolean mLunchBlock;
    /**
     * The history dialog reads only its orientation, to choose between the portrait layout and the
     * other layout.
     *
     * The bar layout reads only its orientation, to pick the edit bar height for the left and right
     * edges.
     *
     * Compared with each new configuration to detect locale or font changes, so it must be set
     * before the first onConfigurationChanged call.
     */
    private Configuration mLastConfig;




    private BroadcastReceiver mInputMethodChangedReceiver;

    private PopupWindow mCenterHelpPopupWindow;

    /**
     * Recent entries and thumbnail entries are held in two distinct lists, so their contents and
     * order can differ.
     */
    private List<ActivityManager.RunningTaskInfo> mRecentTaskInfos;
    /**
     * Kept parallel to the children of mHistoryBarDialogThumbNailLayout: entry i is the task drawn
     * by child i, and the thumbnail tap handler depends on that order. Both start empty on each
     * build, because the list is cleared and the layout is freshly inflated.
     */
    private List<ActivityManager.RunningTaskInfo> mThumbnailTaskInfos =
            new ArrayList<ActivityManager.RunningTaskInfo>();

    private View mHistoryBarDialogView;
    /**
     * Recreated on every makeHistoryBarDialog call; showHistoryBarUi shows nothing while it is
     * null.
     *
     * When non-null during a configuration change, the history window is dismissed.
     */
    private Dialog mHistoryBarDialog;
    private RelativeLayout mHistoryBarAddImageLayout;

    private RelativeLayout mHistoryBarDialogLayout;
    private RelativeLayout mHistoryBarDialogThumbNailLayout;
    private RelativeLayout mHistoryBarNewThumbNailLayout;
    private ImageView mHistoryBarNewThumbIcon;
    private ScrollView mHistoryBarDialogScrollView;
    private LinearLayout mHistoryBarDialogAddLayout;
    private int mAvailableAppCnt;
    // App Icon
    /**
     * Offset of the selected app along the bar: used as the dialog X for positions 101 and 102,
     * and as the starting Y for 103 and 104.
     */
    private int mCurrentAppPosition = 0;
    /**
     * Initial -1 means no thumbnail is selected.
     */
    private int mCurrentThumbNailIndex = -1;
    /**
     * Widest the thumbnail popup may be; recomputed on every recent-icon click from the display
     * width.
     */
    private int mMaxThumbNailPopupDialogWidth = 0;
    private int mMaxNumThumbnailInWindow = 0;
    private boolean mCloseApplist;
    private int mCurrentFocusZone = 0;
    /**
     * Last focus rect pushed to the facade, so the facade is updated only on change; it must be
     * non-null before updateSplitGuideLayout runs.
     */
    Rect mPreviewFocusedRect;

    /**
     * Three independent Handler fields. Handler.removeMessages acts only on that handler's own
     * queue, so a message identifier used on one handler does not cancel messages posted to
     * another.
     *
     * Runs the posted expand work; collapsing removes its pending 202 messages, and a failed
     * template save sends it 205.
     */
    Handler mTimerHandler;
    Handler mHistoryTimerHandler;
    Handler mDragHandler;

    /**
     * Listener slots are package-private and null until assigned, so a view wired to one of them
     * gets no behaviour from it before then.
     *
     * This listener, mAppIconClickListener, mAppIconTouchListener and mFlashBarHoverListener are
     * attached to every row inflated in changlistItemFromEditList, so added rows react like the
     * existing ones.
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
    /**
     * Attached to the guideline layout in makeGuideLineLayout.
     */
    View.OnDragListener mGuidelineDragListener;
    View.OnDragListener mAppListDragListener;
    View.OnClickListener mRecentIconClickListener;

    /**
     * Index of the icon whose history popup is shown, or -1. Its background is cleared in both the
     * vertical and the horizontal layout, so both must hold a child at that index.
     *
     * Tray index whose icon is used as the fallback thumbnail and as the new-thumbnail icon; reset
     * from mAppIconIndex on every build.
     */
    private int mCurrentHistoryIndex = -1;

    /**
     * Each of the four dialogs has its own field and stays null until created, so a check on one
     * dialog says nothing about the others.
     *
     * The dismiss methods below null each dialog only if it is still showing when they are called.
     */
    AlertDialog mConfirmDialog;
    AlertDialog mTemplateDialog;
    AlertDialog mResetConfirmDialog;
    AlertDialog mUnableDialog;

    /**
     * Default app and window sizes sit next to mToolkitZone and mToolkitRect as package-private
     * fields, unlike most of the class.
     */
    int mAppDefWidth = 0;
    int mAppDefHeight = 0;
    int mWindowDefWidth = 0;
    int mWindowDefHeight = 0;
    int mToolkitZone = 0;
    Rect mToolkitRect = new Rect(0, 0, 0, 0);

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
     * Like any int field without an initializer, this reads 0 until it is assigned.
     */
    private int mActionBarHeight;


    /*
     * Builds and drives the side app-list window of the multi-window tray; the constructor fills the
     * inherited listener and handler fields, then reads preferences and resource sizes and registers
     * an input-method broadcast receiver. Touch, hover and drag listeners share index state
     * (mAppIconIndex, mcurSrcIndex, mcurDstIndex, mAddEmptyItemPosition, mAddToListItem) to reorder
     * icons in edit mode, insert items dragged out of AppListEditWindow, or launch an app when an icon
     * is dropped on the guideline layer. mTimerHandler carries deferred work such as collapsing, the
     * custom long press and position updates, while mDragHandler runs a self-reposting auto-scroll
     * loop. The move button can be long-pressed and dragged between side positions 103 and 104, or
     * pushed past an edge to collapse the list.
     */

    /**
     * Set to true whenever the locale or font scale changes.
     */
    private boolean mNeedUpdatePocketTrayButtonText = false;

    public LegacyAppListWindow(Context context, MultiWindowTrayService service,
                               MultiWindowTrayInfo multiWindowTrayInfo){
        super(context, service, multiWindowTrayInfo);

        // Resets inherited state before any listener can run.
        mIsInputMethodShown = false;
        mInputMethodChanged = true;
        mConfigChanged = false;
        mLastHandlePosition = new Rect(0, 0, 0, 0);
        mRecentTaskInfos = new ArrayList<>();
        mBeforeAppListPosition = 103;
        mIsCheckBoxChecked = false;
        mSplitRect = null;
        mGuideDockingMargin = 0;
        mGuideDockingMarginFinger = 0;
        doOneTimeAfterDragStarts = false;
        mLunchBlock = false;
        mPreviewFocusedRect = new Rect();

        // Handles "ResponseAxT9Info" broadcasts about the keyboard window and ignores them for a
        // movable keypad or when the flash bar is disabled.
        mInputMethodChangedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if ("ResponseAxT9Info".equals(action)) {
                    boolean isInputMethodShown = intent.getBooleanExtra("AxT9IME.isVisibleWindow", false);
                    boolean isMovableKeypad = intent.getBooleanExtra("AxT9IME.isMovableKeypad", false);
                    if (isMovableKeypad || !getFlashBarEnabled())
                        return;
                    mIsInputMethodShown = isInputMethodShown;
                    mInputMethodChanged = true;

                    // Only the side positions 103 and 104 re-anchor the handle on mPositionY; the
                    // full relayout then runs from mTimerHandler after
                    // UPDATE_APPLIST_POSITION_DELAY.
                    if (mAppListPosition == 103 || mAppListPosition == 104) {
                        setAppListHandlePosition(mPositionY);
                        mTimerHandler.sendEmptyMessageDelayed(UPDATE_APPLIST_POSITION, UPDATE_APPLIST_POSITION_DELAY);
                    }
                }
            }
        };

        // Dispatches the delayed messages posted by the listeners below; codes it does not know
        // are ignored.
        mTimerHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case APPLIST_TIMER_MESSAGE:
                    // The collapse timer fired, so the flash bar state is updated with both flags
                    // false.
                    updateFlashBarState(false, false);
                    break;
                case APPLIST_LONG_PRESS:
                    // Runs the long-click path from this class's own timer, since the icon touch
                    // listener returns false and leaves the framework's handling untouched.
                    mAppIconLongClickListener.onLongClick(mCurrentDownView);
                    break;
                case APPLIST_RECENT_HOMEKEY:
                    animationRecentIconAppearByHomeKey();
                    break;
                case APPLIST_RECENT_REMOVE:
                    makeRecentApp();
                    animationRecentIcon();
                    break;
                case PAIREDWINDOW_DIALOG_SHOW:
                    // The dialog's second argument is the tag stored on mEditTextView.
                    createTemplateDialog(mMultiWindowTrayInfo.getAvailableTemplateText(),
                            (CharSequence) mEditTextView.getTag());
                    break;
                case UPDATE_APPLIST_POSITION:
                    // Any exception from updateAppListPosition is only logged, so the list stays
                    // where it was.
                    try {
                        updateAppListPosition(mAppListPosition, true, mExpandAppList);
                    } catch (Exception e) {
                        Log.e("LegacyAppListWindow", "Exception in " + "mInputMethodChangedReceiver.");
                    }
                    break;
                case HISTORYBAR_REMAKE:
                    makeHistoryBarDialog(mThumbnailType);
                    break;
                default:
                    break;
                }
            }
        };

        // Separate handler so the history window's dismiss timer can be removed without touching
        // mTimerHandler's messages.
        mHistoryTimerHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HISTORY_TIMER_MESSAGE) {
                    dismissHistoryWindow(false);
                }
            }
        };

        // Per-item drag listener: it swaps in the placeholder icon, reorders items in edit mode
        // and previews or inserts items dragged from the edit window.
        mAppListItemDragListener = new View.OnDragListener() {

            public boolean onDrag(View v, DragEvent event) {
                final int action = event.getAction();
                switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Only the item whose index matches the drag source reacts, and only for drags
                    // that did not start in the edit window.
                    if (mcurSrcIndex != -1 && mcurSrcIndex == findeCurIndex(v)
                            && !mAppListEditWindow.getStartDragFromEdit()) {
                        ImageView org = (ImageView) ((LinearLayout) v).findViewById(R.id.dragicon);
                        orgIcon = org.getDrawable();
                        // The source item shows the placeholder resource while its original
                        // drawable is kept in orgIcon for restoring.
                        org.setImageResource(R.drawable.multiwindow_empty_icon_grid);
                        mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
                        mAppListEditWindow.setItemIndexFromAppList(mcurDstIndex);
                        // Without scale preview, the guideline window is stretched over the
                        // display below the list indicator and made visible for the rest of the
                        // drag.
                        if (!MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                            WindowManager.LayoutParams l = mWindowGuideline.getAttributes();
                            l.x = 0;
                            l.y = getApplistIndicatorSize();
                            l.width = mDisplayWidth;
                            l.height = mDisplayHeight - getApplistIndicatorSize();
                            mWindowGuideline.setAttributes(l);
                            mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), l);
                            mWindowGuideline.getDecorView().setVisibility(View.VISIBLE);
                        }
                        // The list must not collapse while an item is being dragged.
                        cancelCollapseTimer();
                    }
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Reordering happens only in edit mode and only when decideScrollMove returns
                    // false for this location.
                    if (mbEditmode && !decideScrollMove(v, event)) {
                        mcurDstIndex = findeCurIndex(v);
                        if (mcurDstIndex != -1) {
                            if (mbEditmode && mAppListEditWindow.getStartDragFromEdit()) {
                                mAddToListItem = mAppListEditWindow.getItemIndexFromEditList();
                                // Items from the edit window may target any existing slot other
                                // than the source, or the slot just past the end; with 5 apps,
                                // targets 0 to 4 replace (unless equal to mcurSrcIndex) and target
                                // 5 appends.
                                if (mcurDstIndex < mMultiWindowTrayInfo.getAppCnt() && mcurSrcIndex != mcurDstIndex) {
                                    changlistItemFromEditList(mcurDstIndex,
                                            mAppListEditWindow.getItemIndexFromEditList(), action);
                                } else if (mcurDstIndex == mMultiWindowTrayInfo.getAppCnt()) {
                                    changlistItemFromEditList(mcurDstIndex,
                                            mAppListEditWindow.getItemIndexFromEditList(), action);
                                }
                            } else {
                                // A plain in-list drag moves the source to the target and reports
                                // the source index back to the edit window.
                                changelistItem(mcurSrcIndex, mcurDstIndex);
                                mAppListEditWindow.setItemIndexFromAppList(mcurSrcIndex);
                            }
                            ((ImageView) ((LinearLayout) v).findViewById(R.id.dragicon))
                                    .setImageResource(R.drawable.multiwindow_empty_icon_grid);
                        }
                    }
                    break;
                // The drop ends drag mode; a drop in edit mode of an item from the edit window
                // inserts it at mcurDstIndex and updates the edit list.
                case DragEvent.ACTION_DROP:
                    mAppListDragMode = false;
                    if (mbEditmode && mcurSrcIndex != -1 && mAppListEditWindow.getStartDragFromEdit()) {
                        addAndChangelistItem(mcurDstIndex, mAppListEditWindow.getItemIndexFromEditList());
                        mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
                        mAppListEditWindow.setItemIndexFromAppList(-1);
                        mAddToListItem = -1;
                        mAppListEditWindow.updateEditListChanged();
                    }
                    if (mcurSrcIndex != -1) {
                        // The original icon is restored only if the view still shows the
                        // placeholder resource, compared by the drawables' shared constant
                        // state.
                        Drawable curIcon = mResouces.getDrawable(R.drawable.multiwindow_empty_icon_grid);
                        ImageView tmpiv = (ImageView) ((LinearLayout) v).findViewById(R.id.dragicon);
                        if (tmpiv.getDrawable() != null
                                && tmpiv.getDrawable().getConstantState() == curIcon.getConstantState()) {
                            tmpiv.setImageDrawable(orgIcon);
                            orgIcon = null;
                        }
                    }
                    // Message 3 is the auto-scroll loop; removing it stops scrolling, because each
                    // run reposts itself.
                    if (mDragHandler.hasMessages(3)) {
                        mDragHandler.removeMessages(3);
                    }
                    startCollapseTimer();
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // The guideline window stretched at drag start is shrunk and hidden however
                    // the drag ended.
                    if (!MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                        WindowManager.LayoutParams gl = mWindowGuideline.getAttributes();
                        gl.x = 0;
                        gl.y = 0;
                        gl.width = 0;
                        gl.height = 0;
                        mWindowGuideline.setAttributes(gl);
                        mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), gl);
                        mWindowGuideline.getDecorView().setVisibility(View.GONE);
                    }
                    // In edit mode the list is laid out again and the drag indices are cleared
                    // once checkAppListLayout agrees.
                    if (mbEditmode && mcurSrcIndex != -1 && checkAppListLayout()) {
                        updateAppListRelayout(true);
                        mcurSrcIndex = -1;
                        mAppListEditWindow.setStartDragFromEdit(false);
                        orgIcon = null;
                        mcurDstIndex = -1;
                    }
                    // An edit-list item still previewed in the list is applied with
                    // changeApplistItem and the list is laid out again.
                    if (mAddToListItem != -1) {
                        mMultiWindowTrayInfo.changeApplistItem(mAddToListItem, mAddToListItem, false);
                        mAddToListItem = -1;
                        updateAppListRelayout(true);
                    }
                    // Only the item at the current target restores its icon and clears both
                    // indices; the other items just stop the scroll loop.
                    if (findeCurIndex(v) == mcurDstIndex) {
                        ImageView org = (ImageView) ((LinearLayout) v).findViewById(R.id.dragicon);
                        if (orgIcon != null) {
                            org.setImageDrawable(orgIcon);
                            orgIcon = null;
                        }
                        mcurSrcIndex = -1;
                        mcurDstIndex = -1;
                    }
                    if (mDragHandler.hasMessages(3)) {
                        mDragHandler.removeMessages(3);
                    }
                    break;
                // Entering an item hides every guide so the drop is seen as a list drop rather
                // than a launch.
                case DragEvent.ACTION_DRAG_ENTERED:
                    mAppListDragMode = true;
                    mTopGuideline.setVisibility(View.INVISIBLE);
                    mBottomGuideline.setVisibility(View.INVISIBLE);
                    mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
                    if (!MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                        mPositionGuideline.setVisibility(View.INVISIBLE);
                    }

                    // A preview slot left past the list's end is withdrawn when the drag moves
                    // onto a real item.
                    if (mAddEmptyItemPosition != -1 && mbEditmode
                            && mAppListEditWindow.getStartDragFromEdit()) {
                        changlistItemFromEditList(mMultiWindowTrayInfo.getAppCnt(),
                                mAppListEditWindow.getItemIndexFromEditList(),
                                DragEvent.ACTION_DRAG_EXITED);
                        mAddEmptyItemPosition = -1;
                    }
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    // Shows the placeholder on leaving an item unless auto-scroll is running;
                    // doOneTimeAfterDragStarts forces this once even while scrolling.
                    if (mbEditmode && (!mDragHandler.hasMessages(3) || doOneTimeAfterDragStarts)) {
                        doOneTimeAfterDragStarts = false;
                        ((ImageView) ((LinearLayout) v).findViewById(R.id.dragicon))
                                .setImageResource(R.drawable.multiwindow_empty_icon_grid);
                    }
                    // A drag from the edit window leaving an item withdraws its preview and clears
                    // both indices.
                    if (mbEditmode && mAppListEditWindow.getStartDragFromEdit()) {
                        changlistItemFromEditList(mcurDstIndex,
                                mAppListEditWindow.getItemIndexFromEditList(), action);
                        mcurDstIndex = -1;
                        mcurSrcIndex = -1;
                    }
                    break;
                default:
                    Log.e("DragDrop", "Unknown action type received by OnDragListener.");
                    break;
                }
                return true;
            }
        };

        // Auto-scroll loop: each message 3 scrolls 6 px in mScrollDirection and posts the next
        // step after SCROLL_MOVE_DELAY, so it runs until some listener removes message 3.
        mDragHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 3) {
                    switch (mScrollDirection) {
                    case 1:
                        mFlashBarHorizontal.scrollBy(6, 0);
                        break;
                    case 2:
                        mFlashBarHorizontal.scrollBy(-6, 0);
                        break;
                    case 3:
                        mFlashBarVertical.scrollBy(0, -6);
                        break;
                    case 4:
                        mFlashBarVertical.scrollBy(0, 6);
                        break;
                    default:
                        break;
                    }
                    // Starting at 50 the delays go 45, 40 and so on; after nine steps it reaches 5
                    // and stays there.
                    if (SCROLL_MOVE_DELAY > 5) {
                        SCROLL_MOVE_DELAY -= 5;
                    }
                    mDragHandler.sendEmptyMessageDelayed(3, SCROLL_MOVE_DELAY);
                }
            }
        };

        mLastPostAnimationRunnable = null;
        // The fade and flash listeners start each other when they end, so mGoalAnimationView keeps
        // alternating between the two animations.
        mFadingAnimationListener = new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mGoalAnimationView.startAnimation(mFlashingAnimation);
            }
        };

        mFlashingAnimationListener = new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mGoalAnimationView.startAnimation(mFadingAnimation);
            }
        };

        mShowAnimationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // The show animation hands over to the fade animation, which joins the fade and flash
            // cycle.
            @Override
            public void onAnimationEnd(Animation animation) {
                mGoalAnimationView.startAnimation(mFadingAnimation);
            }
        };

        // Touch handling for the move button: a tap toggles the list, and after a long press the
        // button drags the list along an edge or to the other side.
        mMoveBtnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;
                // Distance from the edge used both to collapse the list on release and to
                // re-expand it during a drag.
                int moveBtnHeight = (int) mResouces.getDimension(R.dimen.move_btn_height);

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pressing cancels the collapse timer and closes the recents window if it is
                    // showing.
                    cancelCollapseTimer();
                    mIsPressMoveBtn = true;
                    setImageToMoveButton(mAppListPosition, mExpandAppList);
                    if (mService.isRecentsWindowShowing()) {
                        mService.removeRecentsWindow();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mIsPressMoveBtn = false;
                    setImageToMoveButton(mAppListPosition, mExpandAppList);
                    mMoveBtn.playSoundEffect(SoundEffectConstants.CLICK);
                    // After a long press the release places the list; otherwise the release is a
                    // tap that opens or closes the list.
                    if (mIsAvailableMove) {
                        mIsAvailableMove = false;
                        boolean hide = false;

                        // With a display 1080 px wide and moveBtnHeight 60, position 103 collapses
                        // when released at X 60 or less and position 104 when released at X 1020
                        // or more.
                        switch (mAppListPosition) {
                        case 103:
                            if (mPositionX <= moveBtnHeight) {
                                hide = true;
                            }
                            break;
                        case 104:
                            if (mPositionX >= mDisplayWidth - moveBtnHeight) {
                                hide = true;
                            }
                            break;
                        }

                        if (hide) {
                            updateAppListPosition(mAppListPosition, true, false);
                        } else {
                            updateAppListPosition(mAppListPosition, true, mExpandAppList);
                        }

                        // Repositioning ends with a vibration and a fresh collapse timer.
                        mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
                        startCollapseTimer();
                    } else {
                        if (mExpandAppList) {
                            closeFlashBar();
                        } else {
                            openFlashBar();
                        }
                    }
                    // The glow turned on by the long press is always turned off on release.
                    mService.setGlowEffect(mAppListPosition, false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mIsAvailableMove) {
                        mPositionX = (int) event.getRawX();
                        mPositionY = (int) event.getRawY();

                        int leftSpace = mPositionX;
                        int rightSpace = mDisplayWidth - mPositionX;
                        // Dragging back past the edge threshold sets the list to expanded again;
                        // this branch never sets it to false.
                        switch (mAppListPosition) {
                        case 103:
                            if (mPositionX >= moveBtnHeight) {
                                mExpandAppList = true;
                            }
                            break;
                        case 104:
                            if (mPositionX <= (mDisplayWidth - moveBtnHeight)) {
                                mExpandAppList = true;
                            }
                            break;
                        }
                        // While collapsed, the handle slides along the edge: Y for the side
                        // positions 103 and 104, X for the others.
                        if (mExpandAppList == false) {
                            if (mAppListPosition == 103 || mAppListPosition == 104) {
                                setAppListHandlePosition(mPositionY);
                            } else {
                                setAppListHandlePosition(mPositionX);
                            }
                            updateAppListPosition(mAppListPosition, true, mExpandAppList, false);
                        } else {
                            // The nearer edge picks the side; at X 400 on a 1080 px display, 400 <
                            // 680 selects 103. Both app lists are rebuilt only when the side
                            // really changes.
                            if (leftSpace < rightSpace) {
                                if (mBeforeAppListPosition == 104) {
                                    mBeforeAppListPosition = 103;
                                    mMultiWindowTrayInfo.makeAppListForScrollView(
                                            mAppListHorizontal, mbEditmode, 103, true);
                                    mMultiWindowTrayInfo.makeAppListForScrollView(
                                            mAppListVertical, mbEditmode, 103, true);
                                }
                                updateAppListPosition(103, false, mExpandAppList, false);
                            } else {
                                if (mBeforeAppListPosition == 103) {
                                    mBeforeAppListPosition = 104;
                                    mMultiWindowTrayInfo.makeAppListForScrollView(
                                            mAppListHorizontal, mbEditmode, 104, true);
                                    mMultiWindowTrayInfo.makeAppListForScrollView(
                                            mAppListVertical, mbEditmode, 104, true);
                                }
                                updateAppListPosition(104, false, mExpandAppList, false);
                            }
                        }
                        // The event is consumed only in move mode, so ordinary touches stay
                        // available for the long click.
                        handled = true;
                    }
                    break;
                default:
                    break;
                }

                return handled;
            }
        };

        // The long click arms move mode and turns the glow on; returning false leaves the event
        // unconsumed.
        mMoveBtnLongClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
                mIsAvailableMove = true;
                mService.setGlowEffect(mAppListPosition, true);
                return false;
            }
        };

        // A drag reaching the move button opens the list when an item drag is active or edit mode
        // is on.
        mMoveBtnDragListener = new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                final int action = event.getAction();
                switch (action) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    if (mcurSrcIndex != -1 || mbEditmode) {
                        openFlashBar();
                    }
                    break;
                default:
                    break;
                }
                return true;
            }
        };

        mAppIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View appIcon) {
                // indexOf gives -1 for a view not in the current list, which leaves nothing to
                // launch.
                mAppIconIndex = getCurrentAppList().indexOf(appIcon);

                Log.d("LegacyAppListWindow", "App icon clicked :: appIconIndex = "
                        + mAppIconIndex + ", mbAnimating = " + mbAnimating + ", mbEditmode = "
                        + mbEditmode);
                // Any history highlight is cleared before the click is handled.
                if (mCurrentHistoryIndex > -1) {
                    mTopLayoutVertical.getChildAt(mCurrentHistoryIndex).setBackground(null);
                    mTopLayoutHorizontal.getChildAt(mCurrentHistoryIndex).setBackground(null);
                }

                // Apps launch only outside edit mode and when no animation is running.
                if (mbEditmode == false && mbAnimating == false) {
                    if (mAppIconIndex > -1) {
                        ComponentInfo info = mMultiWindowTrayInfo.getComponentInfo(mAppIconIndex);
                        Log.d("LegacyAppListWindow", "App icon clicked :: name = " + info.name);
                        // In scale-preview mode the list closes first when the front activity's
                        // style has flag 2 enabled, passing whether its zone is 0.
                        if (MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                            MultiWindowStyle mwStyle =
                                    mMultiWindowFacade.getFrontActivityMultiWindowStyle(1);
                            if (mwStyle != null && mwStyle.isEnabled(2)) {
                                closeFlashBar(mwStyle.getZone() == 0);
                            }
                        }
                        mAppListController.startActivity(mAppIconIndex);
                    }
                } else {
                    // In edit mode (or while animating) a click on a template item opens the
                    // confirm dialog instead of launching it.
                    if (mMultiWindowTrayInfo.isTemplate(mAppIconIndex, false) == true) {
                        createConfirmDialog(mAppIconIndex, false);
                    }
                }
            }
        };

        mAppIconHoverListener = new View.OnHoverListener() {
            @Override
            public boolean onHover(View appIcon, MotionEvent event) {

                mAppIconIndex = getCurrentAppList().indexOf(appIcon);

                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_HOVER_MOVE:
                    if (mAppIconIndex > -1) {
                        // Hovering over the icon whose history is open highlights it again.
                        if (mAppIconIndex == mCurrentHistoryIndex) {
                            appIcon.setBackgroundResource(R.drawable.tray_item_selected_bg);
                        }
                    }
                    // Hover movement keeps the history window open and the list expanded.
                    mHistoryTimerHandler.removeMessages(HISTORY_TIMER_MESSAGE);
                    cancelCollapseTimer();
                    break;
                case MotionEvent.ACTION_HOVER_ENTER:
                    if (mCurrentHistoryIndex > -1) {
                        mTopLayoutVertical.getChildAt(mCurrentHistoryIndex).setBackground(null);
                        mTopLayoutHorizontal.getChildAt(mCurrentHistoryIndex).setBackground(null);
                    }

                    // Entering a different icon dismisses its history window; if that icon has no
                    // intents, the break skips cancelling the collapse timer.
                    if (mAppIconIndex > -1 && mAppIconIndex != mCurrentHistoryIndex) {
                        List<Intent> lIntent = mMultiWindowTrayInfo.getFlashBarIntent(
                                mAppIconIndex, true, false);
                        dismissHistoryWindow(false);
                        if (lIntent.isEmpty()) {
                            break;
                        }
                    }
                    cancelCollapseTimer();
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    startCollapseTimer();
                    break;
                default:
                    break;
                }
                return false;
            }
        };

        // Starts a system drag of the pressed icon; the guideline and list listeners then react to
        // it.
        mAppIconLongClickListener = new View.OnLongClickListener() {
            public boolean onLongClick(View appIcon) {
                mIsFreestyleOnly = false;
                mLunchBlock = false;

                mAppIconIndex = getCurrentAppList().indexOf(appIcon);
                Log.d("LegacyAppListWindow", "App icon long clicked :: appIconIndex = "
                        + mAppIconIndex + ", mbAnimating = " + mbAnimating + ", mbEditmode = "
                        + mbEditmode);
                // The drag carries a clip labelled "appIcon" with the "text/uri-list" MIME type
                // and an empty text item; the guideline listener rejects events that have no clip
                // description.
                String[] strs = {
                    "text/uri-list"
                };
                ClipData.Item item;
                item = new ClipData.Item("");
                ClipData dragData = new ClipData("appIcon", strs, item);
                if (mAppIconIndex > -1) {
                    List<Intent> intents = mMultiWindowTrayInfo.getFlashBarIntent(mAppIconIndex, true,
                            false);
                    mCurrentComponentInfo = mMultiWindowTrayInfo.getComponentInfo(mAppIconIndex);
                    // An icon with no launch intents starts no drag and reports the long press as
                    // unhandled.
                    if (intents.isEmpty())
                        return false;
                    mIntent = intents.get(0);
                    mIntents = intents;
                    Log.d("LegacyAppListWindow", "App icon long clicked :: packageName: = "
                            + mIntent.getComponent().getPackageName());

                    // The controller's window rects are refreshed before the drag, since
                    // getCurrentGuideRect is consulted during it.
                    mAppListController.updateWindowRects();
                    if (dragData != null) {
                        View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(appIcon) {
                            @Override
                            public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
                                mShadowWidth = getView().getWidth();
                                mShadowHeight = getView().getHeight();
                                shadowSize.set(mShadowWidth, mShadowHeight);
                                shadowTouchPoint.set(mShadowWidth / 2, mShadowHeight / 2);
                            }

                            @Override
                            public void onDrawShadow(Canvas canvas) {
                                View lay = (LinearLayout) getCurrentAppList().get(mAppIconIndex);
                                View icon = lay.findViewById(R.id.dragicon);
                                icon.draw(canvas);
                                mcurSrcIndex = mAppIconIndex;
                                mcurDstIndex = mAppIconIndex;
                                // Outside edit mode, an item that may not be launched gets the
                                // cancel overlay and sets mLunchBlock, which makes the guideline
                                // listener consume events without launching.
                                if (mbEditmode == false && mCancelDrawable != null
                                        && isLaunchingBlockedItem(mcurDstIndex)) {
                                    mCancelDrawable.draw(canvas);
                                    mLunchBlock = true;
                                }
                            }
                        };

                        try {
                            // Meta-data "com.sec.android.multiwindow.STYLE" containing
                            // "freestyleOnly" marks the app; a missing package leaves the flag
                            // false.
                            PackageManager pm = mContext.getPackageManager();
                            ApplicationInfo app = pm.getApplicationInfo(mIntent.getComponent()
                                    .getPackageName(), PackageManager.GET_META_DATA);
                            Bundle bundle = app.metaData;
                            if (bundle != null) {
                                String str = bundle.getString("com.sec.android.multiwindow.STYLE");
                                if (str != null) {
                                    if (str.contains("freestyleOnly")) {
                                        mIsFreestyleOnly = true;
                                    }
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // Do Nothing.
                        }

                        // The drag starts with no local state and no flags.
                        appIcon.startDrag(dragData, dragShadow, null, 0);
                    }
                }
                return true;
            }
        };

        // Runs this class's own long-press timer: DOWN posts APPLIST_LONG_PRESS, and moving too
        // far, UP or CANCEL remove it.
        mAppIconTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                        mCurrentDownView = v;
                        // The event is copied because the framework may reuse the original after
                        // dispatch.
                        mCurrentDownEvent = MotionEvent.obtain(event);
                        mTimerHandler.sendEmptyMessageDelayed(APPLIST_LONG_PRESS, APPLIST_TIMER_LONG_PRESS);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getX();
                        float y = event.getY();

                        // Cancel the pending long press once the finger has moved far enough
                        float x1 = mCurrentDownEvent.getX();
                        float y1 = mCurrentDownEvent.getY();
                        int dx = (int) (x - x1);
                        int dy = (int) (y - y1);
                        // The threshold compares squared distance: dx 30 and dy 10 give 1000 and
                        // keep the timer, while dx 32 and dy 0 give 1024 and cancel it.
                        if (dx * dx + dy * dy > 1000) {
                            mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                        break;
                    }
                }
                // Returning false lets the icon's own click and hover handling still run.
                return false;
            }
        };

        // Touching the bar keeps it expanded and closes an open history window; lifting restarts
        // the collapse countdown.
        mFlashBarTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    cancelCollapseTimer();
                    if (mHistoryBarDialog != null && mHistoryBarDialog.isShowing()) {
                        dismissHistoryWindow(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startCollapseTimer();
                    break;
                }
                return false;
            }
        };

        mFlashBarHoverListener = new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_MOVE:
                    cancelCollapseTimer();
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    startCollapseTimer();
                    break;
                }
                return false;
            }
        };

        // Toggles the pocket tray with one of two animations; the tray layout is updated when the
        // animation starts and again when it ends.
        mFlashBarOpenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim;
                if (!mOpenPocketTray) {
                    anim = AnimationUtils.loadAnimation(mContext, R.anim.pocket_tray_open);
                    mOpenPocketTray = true;
                } else {
                    anim = AnimationUtils.loadAnimation(mContext, R.anim.pocket_tray_close);
                    mOpenPocketTray = false;
                }
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation anim) {
                        updatePocketTrayLayout(mAppListPosition, true, false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        updatePocketTrayLayout(mAppListPosition, false, false);
                        mNeedUpdatePocketTrayButtonText = false;
                    }
                });
                mPocketLayout.startAnimation(anim);
                startCollapseTimer();
            }
        };

        // Enters edit mode from a state with no edit mode and no animation running; any other
        // state leaves edit mode through hideAppEditList(false).
        mFlashBarEditListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mbEditmode == false && mbAnimating == false) {
                    // A collapsed list ignores the edit button.
                    if (mExpandAppList == false) {
                        Log.i("LegacyAppListWindow", "onClick : mExpandAppList = " + mExpandAppList);
                        return;
                    }
                    cancelCollapseTimer();
                    mbEditmode = true;
                    Drawable btnDrawable =
                            mContext.getResources().getDrawable(R.drawable.tray_template_btn_icon_disabled);
                    int pTop = (int) mResouces.getDimension(R.dimen.template_btn_padding_top);
                    int pBottom = (int) mResouces.getDimension(R.dimen.template_btn_padding_bottom);
                    // In edit mode the template buttons get a new drawable and padding and are
                    // disabled, and both edit buttons are relabelled.
                    mTemplateBtn.setCompoundDrawablesWithIntrinsicBounds(null, btnDrawable, null, null);
                    mTemplateBtn_h.setCompoundDrawablesWithIntrinsicBounds(null, btnDrawable, null, null);
                    mTemplateBtn.setPadding(0, pTop, 0, pBottom);
                    mTemplateBtn_h.setPadding(0, pTop, 0, pBottom);
                    mTemplateBtn.setEnabled(false);
                    mTemplateBtn_h.setEnabled(false);
                    mEditBtn.setText(mContext.getString(R.string.done_label));
                    mEditBtn_h.setText(mContext.getString(R.string.done_label));

                    if (mPocketEditText != null) {
                        mPocketEditText.setText(mContext.getString(R.string.done_label));
                        mPocketEditBtn.setBackgroundResource(R.drawable.tray_pocket_edit_btn_done);
                    }

                    // The edit window is shown beside the list, the move button is hidden, and
                    // both app lists are rebuilt in edit form.
                    mFBService.makeAppListEditWindow();
                    mAppListEditWindow.displayAppListEditWindow(mAppListPosition, true);
                    mMoveBtn.setVisibility(View.INVISIBLE);
                    mMultiWindowTrayInfo.updateAppListForScrollView(mAppListHorizontal, mbEditmode);
                    mMultiWindowTrayInfo.updateAppListForScrollView(mAppListVertical, mbEditmode);
                } else {
                    hideAppEditList(false);
                    startCollapseTimer();
                }
                // Every edit-button click closes the history window.
                dismissHistoryWindow(false);
            }
        };

        mFlashBarTemplateListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mbEditmode == false) {
                    cancelCollapseTimer();

                    List<ActivityManager.RunningTaskInfo> taskInfos =
                            mActivityManager.getRunningTasks(MAX_TASKS);
                    List<ActivityManager.RunningTaskInfo> resumedInfos =
                            new ArrayList<ActivityManager.RunningTaskInfo>();

                    for (ActivityManager.RunningTaskInfo ti : taskInfos) {
                        if (MultiWindowStyle.getMultiWindowStyle(ti) != null
                                && MultiWindowStyle.getMultiWindowStyle(ti).getType() == 1
                                && MultiWindowStyle.getMultiWindowStyle(ti).getZone() != 0) {
                            resumedInfos.add(ti);

                            if (MultiWindowStyle.getMultiWindowStyle(ti).getZone() == 3) {
                                mAnimationIcon1.setImageDrawable(mMultiWindowTrayInfo
                                        .getIconByRunningTaskInfo(ti));
                            } else if (MultiWindowStyle.getMultiWindowStyle(ti).getZone() == 12) {
                                mAnimationIcon2.setImageDrawable(mMultiWindowTrayInfo
                                        .getIconByRunningTaskInfo(ti));
                            }
                        }
                    }

                    // A template needs at least two such tasks: with one, the unable dialog is
                    // shown; with two and canAddTemplate false, nothing is shown.
                    if (resumedInfos.size() > 1) {
                        mResumedInfos = resumedInfos;
                        if (mMultiWindowTrayInfo.canAddTemplate()) {
                            CharSequence templateText =
                                    mMultiWindowTrayInfo.getDefaultTemplateText(mResumedInfos);
                            if (templateText != null) {
                                createTemplateDialog(templateText, templateText);
                            } else {
                                createUnableDialog(mContext.getString(R.string.template_unable_to_add));
                            }
                        }
                    } else {
                        createUnableDialog(mContext.getString(R.string.template_needs_two_apps));
                    }
                }
            }
        };

        mFlashBarHelpListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The edit list is closed and the bar state updated before the help activity
                // starts.
                hideAppEditList();
                updateFlashBarState(false, true);

                // Launch help application - package: com.samsung.helphub
                Intent intent = new Intent("com.samsung.helphub.HELP");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.putExtra("helphub:section", "multi_window");
                // The help activity starts for the current user, since this runs in a service.
                mContext.startActivityAsUser(intent, UserHandle.CURRENT);
            }
        };

        // Shows where a dragged icon would open and launches it on drop.
        mGuidelineDragListener = new View.OnDragListener() {
            public boolean onDrag(View v, DragEvent event) {
                final int action = event.getAction();
                /* only a drag-exited event may come without a clip description */
                if (action != DragEvent.ACTION_DRAG_EXITED
                        && event.getClipDescription() == null) {
                    return false;
                }

                // A blocked item consumes every event, so no guide appears and the drop launches
                // nothing.
                if (mLunchBlock) {
                    return true;
                }

                int dragPositionX = (int) event.getX();
                int dragPositionY = (int) event.getY();

                // The focused rect and the facade's preview zone change only when the controller
                // reports a different rect.
                Rect rect =
                        mAppListController.getCurrentGuideRect(dragPositionX, dragPositionY);
                if (rect != null && !mPreviewFocusedRect.equals(rect)) {
                    mPreviewFocusedRect.set(rect);
                    mMultiWindowFacade.setPreviewFullAppZone(mAppListController.mPreviewFullAppZone);
                }

                // LOCATION and ENTERED break out to draw the guide below; DROP, ENDED, EXITED and
                // other actions return before that.
                switch (action) {
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    if (!MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                        // Closing FlashBar.
                        closeFlashBar();
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    mTopGuideline.setVisibility(View.INVISIBLE);
                    mBottomGuideline.setVisibility(View.INVISIBLE);
                    mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
                    if (MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                        // In scale-preview mode the preview stays laid out at the focused rect,
                        // and the list closes when the front style has flag 2 enabled.
                        mPositionGuideline.layout(mPreviewFocusedRect.left, mPreviewFocusedRect.top,
                                mPreviewFocusedRect.right, mPreviewFocusedRect.bottom);
                        MultiWindowStyle mwStyle =
                                mMultiWindowFacade.getFrontActivityMultiWindowStyle(1);
                        if (mwStyle != null && mwStyle.isEnabled(2)) {
                            closeFlashBar(mwStyle.getZone() == 0);
                        }
                    } else {
                        mPositionGuideline.setVisibility(View.INVISIBLE);
                        // Without scale preview the guideline window shrinks to zero size and is
                        // hidden so it no longer covers the display.
                        WindowManager.LayoutParams l = mWindowGuideline.getAttributes();
                        l.x = 0;
                        l.y = 0;
                        l.width = 0;
                        l.height = 0;
                        mWindowGuideline.setAttributes(l);
                        mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), l);
                        mWindowGuideline.getDecorView().setVisibility(View.GONE);
                    }

                    mEnableCenterBarHelpUi = false;

                    Log.d("LegacyAppListWindow", "App icon long clicked :: appIconIndex = "
                            + mAppIconIndex
                            + "  asdasdasdasd " + mcurDstIndex);
                    // Launches the icon at mcurDstIndex, set when the shadow was drawn, at the
                    // drop point.
                    mAppListController.startActivity(mcurDstIndex, dragPositionX,
                            dragPositionY);
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                case DragEvent.ACTION_DRAG_EXITED:
                    // Only the guideline layout itself clears the guides on exit or end.
                    if (v.equals(mGuidelineLayout)) {
                        mTopGuideline.setVisibility(View.INVISIBLE);
                        mBottomGuideline.setVisibility(View.INVISIBLE);
                        mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
                        if (MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                            mPositionGuideline.layout(mPreviewFocusedRect.left,
                                    mPreviewFocusedRect.top, mPreviewFocusedRect.right,
                                    mPreviewFocusedRect.bottom);
                        } else {
                            mPositionGuideline.setVisibility(View.INVISIBLE);
                        }
                    }
                    return true;
                default:
                    return true;
                }

                // Showing Guide-line.
                mPositionGuideline.setVisibility(View.VISIBLE);
                // Reached only from DRAG_LOCATION and DRAG_ENTERED: the guide is shown at the
                // focused rect.
                mPositionGuideline.layout(mPreviewFocusedRect.left, mPreviewFocusedRect.top,
                        mPreviewFocusedRect.right, mPreviewFocusedRect.bottom);
                return true;
            }
        };

        // Container-level drag listener that handles drags above the first item or below the last
        // one.
        mAppListDragListener = new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                case DragEvent.ACTION_DRAG_ENDED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    // Acts only in edit mode and only while no preview slot exists, so one preview
                    // is made per entry.
                    if (mAddEmptyItemPosition == -1 && mbEditmode) {
                        int position = -1;
                        int touchX = (int) event.getX();
                        int touchY = (int) event.getY();

                        View item_tail = null;
                        if (mTopLayoutVertical.getChildCount() > 0
                                && mTopLayoutHorizontal.getChildCount() > 0) {
                            // For side positions, the head's top and the tail's bottom set the
                            // bounds; with head top 200 and tail bottom 900, Y 150 gives 0, Y 950
                            // gives the app count, and Y 500 gives -1, which leaves the move to
                            // the item listeners.
                            if ((mAppListPosition == 103) || (mAppListPosition == 104)) {
                                View item_head = mTopLayoutVertical.getChildAt(0);
                                item_tail = mTopLayoutVertical.getChildAt(mTopLayoutVertical.getChildCount() - 1);
                                Rect r = new Rect();
                                item_head.getGlobalVisibleRect(r);
                                int headPosition = r.top;
                                item_tail.getGlobalVisibleRect(r);
                                int tailPosition = r.bottom;
                                if (touchY < headPosition) {
                                    position = 0;
                                } else if (touchY > tailPosition) {
                                    position = mMultiWindowTrayInfo.getAppCnt();
                                }
                            }
                        } else {
                            position = 0;
                        }

                        if (position != -1) {
                            View item_v = null;
                            // An item from the edit window is previewed at slot 0 or past the end;
                            // the tail case also asks decideScrollMove whether to scroll.
                            if (mAppListEditWindow.getStartDragFromEdit()) {
                                changlistItemFromEditList(position,
                                        mAppListEditWindow.getItemIndexFromEditList(),
                                        DragEvent.ACTION_DRAG_LOCATION);
                                if (position == 0) {
                                    item_v = mTopLayoutVertical.getChildAt(0);
                                } else {
                                    item_v = mTopLayoutVertical.getChildAt(mTopLayoutVertical.getChildCount() - 1);
                                    decideScrollMove(item_tail, event);
                                }
                                mAddEmptyItemPosition = position;
                            } else {
                                // An in-list item past the end goes to the last index: with 5
                                // apps, slot 5 becomes 4, and slot 0 stays 0.
                                if (position > 0) {
                                    --position;
                                } else {
                                    position = 0;
                                }

                                mcurDstIndex = position;
                                // Only a real change of index moves the item and marks the target.
                                if (mcurSrcIndex != mcurDstIndex) {
                                    changelistItem(mcurSrcIndex, mcurDstIndex);
                                    mAppListEditWindow.setItemIndexFromAppList(mcurSrcIndex);
                                    item_v = mTopLayoutVertical.getChildAt(position);
                                }
                            }

                            // The target gets the placeholder icon and auto-scroll stops.
                            if (item_v != null) {
                                ((ImageView) ((LinearLayout) item_v)
                                        .findViewById(R.id.dragicon))
                                        .setImageResource(R.drawable.multiwindow_empty_icon_grid);
                                if (mDragHandler.hasMessages(3)) {
                                    mDragHandler.removeMessages(3);
                                }
                            }
                        }
                    }
                    break;
                // A drop from the edit window inserts at the preview slot, lays the list out and
                // updates the edit list; every drop stops scrolling and restarts the collapse
                // timer.
                case DragEvent.ACTION_DROP:
                    mAppListDragMode = false;
                    if (mbEditmode && mAppListEditWindow.getStartDragFromEdit()) {
                        mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
                        addAndChangelistItem(mAddEmptyItemPosition,
                                mAppListEditWindow.getItemIndexFromEditList());
                        mAddEmptyItemPosition = -1;
                        mAppListEditWindow.setItemIndexFromAppList(-1);
                        updateAppListRelayout(true);
                        mAppListEditWindow.updateEditListChanged();
                    }
                    if (mDragHandler.hasMessages(3)) {
                        mDragHandler.removeMessages(3);
                    }
                    startCollapseTimer();
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    mAppListDragMode = true;
                    mTopGuideline.setVisibility(View.INVISIBLE);
                    mBottomGuideline.setVisibility(View.INVISIBLE);
                    mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
                    if (!MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                        mPositionGuideline.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Leaving the list with an edit-window item clears the indices and withdraws any
                // preview slot.
                case DragEvent.ACTION_DRAG_EXITED:
                    if (mAppListEditWindow.getStartDragFromEdit()) {
                        mcurDstIndex = -1;
                        mcurSrcIndex = -1;
                        if (mAddEmptyItemPosition != -1) {
                            changlistItemFromEditList(mAddEmptyItemPosition,
                                    mAppListEditWindow.getItemIndexFromEditList(), action);
                            mAddEmptyItemPosition = -1;
                        }
                    }
                    break;
                default:
                    Log.e("DragDrop", "Unknown action type received by OnDragListener.");
                    break;
                }
                return true;
            }
        };

        // Opens the history dialog for a recent icon, or closes it when the same icon is clicked
        // again.
        mRecentIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View recentIcon) {
                int[] loc = new int[2];

                if (mHistoryBarDialog != null && mHistoryBarDialog.isShowing()) {
                    mHistoryBarDialog.dismiss();
                    if (mMoveBtn != null && mMoveBtn.getVisibility() == View.GONE && !MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                        mMoveBtn.setVisibility(View.VISIBLE);
                    }

                    // Clicking the icon whose history was showing only closes it and clears the
                    // selection.
                    if (mCurrentHistoryIndex == mAppIconIndex) {
                        mCurrentAppPosition = 0;
                        mCurrentHistoryIndex = -1;
                        return;
                    }
                }

                DisplayMetrics displayMetrics = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);

                recentIcon.getLocationOnScreen(loc);

                // With 101 or 102, an icon at X 300 that is 100 px wide and a 200 px thumbnail
                // give 300 + 50 - 100 = 250 as the start, and the width is the display width minus
                // 500.
                switch (mAppListPosition) {
                    case 101:
                    case 102:
                        mCurrentAppPosition =
                                loc[0] + recentIcon.getMeasuredWidth() / 2 - mThumbNailLayoutWidth / 2;
                        mMaxThumbNailPopupDialogWidth =
                                displayMetrics.widthPixels - mCurrentAppPosition * 2;
                        break;

                    case 103:
                    case 104:
                        mCurrentAppPosition =
                                loc[1] + recentIcon.getMeasuredHeight() / 2 - mThumbNailLayoutWidth / 2;
                        // For side positions the start is centered on the icon's vertical middle
                        // and the width is what the main frame leaves free.
                        mMaxThumbNailPopupDialogWidth =
                                displayMetrics.widthPixels - mMainFrame.getWidth();
                        break;
                }

                mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
                // The dialog is built as the recent type, which mThumbnailType then keeps for
                // later rebuilds.
                makeHistoryBarDialog(THUMBNAIL_TYPE_RECENT);
                startCollapseTimer();

            }
        };

        // Created only after every listener is assigned; the drag listeners call into it.
        mAppListEditWindow = new AppListEditWindow(mContext, this, mMultiWindowTrayInfo);


        // Help flags and the saved side and handle margin come from stored preferences.
        mEnableHelpUi = getFlashBarHelpUi();
        mEnableCenterBarHelpUi = false;
        mEnableDragHelpUi = getDragHelpUi();

        mAppListPosition = getFlashBarCurPosition();
        int initialMargin = getFlashBarHandlePosition();
        mHandlePosition.set(initialMargin, initialMargin, initialMargin, initialMargin);

        // Resources must be assigned before the dimension reads below and before any listener uses
        // mResouces.
        mResouces = mContext.getResources();
        // Bounds at the intrinsic size place the cancel overlay at the top-left of the shadow
        // canvas.
        mCancelDrawable = mContext.getResources().getDrawable(R.drawable.multiwindow_cancel_icon);
        mCancelDrawable.setBounds(0, 0, mCancelDrawable.getIntrinsicWidth(),
                mCancelDrawable.getIntrinsicHeight());

        helpTapAnimationInit(mContext);
        mMoveBtnOverlapMargin = (int) mResouces.getDimension(R.dimen.move_btn_overlap_margin);
        mMoveBtnShadowMargin = (int) mResouces.getDimension(R.dimen.move_btn_shadow_margin);
        mMoveBtnBoundary = (int) mResouces.getDimension(R.dimen.move_btn_boundary);

        mSideSyncDropTopMargin = (int) mResouces.getDimension(R.dimen.external_display_drop_top_margin);

        // Thumbnail sizes used by the recent-icon click to center and size the popup.
        mThumbNailLayoutWidth = (int) mResouces.getDimension(R.dimen.history_thumbnail_layout_width);
        mThumbNailLayoutHeight = (int) mResouces.getDimension(R.dimen.history_thumbnail_layout_height);
        mThumbNailLayoutMargin = (int) mResouces.getDimension(R.dimen.history_thumbnail_layout_margin);
        mThumbNailLayoutPadding =
                (int) mResouces.getDimension(R.dimen.history_thumbnail_layout_padding);
        mThumbNailImageWidth = (int) mResouces.getDimension(R.dimen.history_thumbnail_image_width);
        mThumbNailImageHeight =
                (int) mResouces.getDimension(R.dimen.history_thumbnail_image_height);
        mThbumNailCancelImageSize =
                (int) mResouces.getDimension(R.dimen.history_thumbnail_cancel_size);

        // A copy of the configuration at construction, kept as the last known configuration.
        mLastConfig = new Configuration(mResouces.getConfiguration());

        // Action bar height from the theme; 0 if the attribute is missing, and the array is
        // recycled right after the read.
        TypedArray a =
                mContext.getTheme().obtainStyledAttributes(
                        new int[] {
                            android.R.attr.actionBarSize
                        });
        mActionBarHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();

        mChangedPosition = 100 - mContext.getResources().getInteger(R.integer.app_list_position);

        // Registers the receiver for the keyboard broadcast handled above.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ResponseAxT9Info");
        mContext.registerReceiver(mInputMethodChangedReceiver, filter);
        FolderIconHelper.initFolderResources(mResouces);

        // The last handle position starts equal to the one just loaded.
        mLastHandlePosition.set(mHandlePosition.left, mHandlePosition.top, mHandlePosition.right, mHandlePosition.bottom);
    }


    /*
     * Drives the multi-window tray's app-list bar. It binds to the tray window, measures the display,
     * fills the horizontal and vertical app lists, and opens, closes, shows or hides the bar, with a
     * help popup and a timed collapse sharing that state. setWindow must run first, because it stores
     * the window, display size and configuration that the layout, orientation and popup code read.
     * Expansion lives in mExpandAppList and edit mode in mbEditmode. The collapse is a delayed handler
     * message that show, hide and restart calls remove first.
     */

    /**
     * Uses the cached display size rather than the configuration. 1080x1920 is portrait, and a
     * square display counts as landscape.
     */
    private boolean isPortrait() {
        return mDisplayWidth < mDisplayHeight;
    }

    @Override
    public void onDestroy() {
        // Both lists are released because setWindow and showFlashBar fill both, whichever one is
        // on screen.
        mMultiWindowTrayInfo.releaseAppListBitmap(mAppListHorizontal);
        mMultiWindowTrayInfo.releaseAppListBitmap(mAppListVertical);
        System.gc();
    }

    @Override
    public void setWindow(Window window, MultiWindowTrayService fb) {
        mWindowAppList = window;
        // The tray list is built before the layout and the scroll-view fills that follow.
        mMultiWindowTrayInfo.makeFlashBarList();
        mFBService = fb;

        // The display size is read once here; isPortrait and the help popup's size and margins use
        // these cached values.
        Point size = new Point();
        mWindowAppList.getWindowManager().getDefaultDisplay().getSize(size);
        mDisplayWidth = size.x;
        mDisplayHeight = size.y;

        mLastConfig.updateFrom(mResouces.getConfiguration());
        mDisplayOrientation = mResouces.getConfiguration().orientation;
        makeFlashBarLayout(true);
        mMultiWindowTrayInfo.makeAppListForScrollView(mAppListHorizontal, mbEditmode, mAppListPosition);
        mMultiWindowTrayInfo.makeAppListForScrollView(mAppListVertical, mbEditmode, mAppListPosition);
        // The current global visibility is stored before the listener is attached, so the field is
        // set even if no change event ever arrives.
        mSystemUiVisibility = mMultiWindowFacade.getGlobalSystemUiVisibility();
        View decorView = mWindowAppList.getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Any system UI visibility change closes the template dialog. Only when
                        // the bar is started and expanded is the list repositioned and the edit
                        // window redisplayed at the same position.
                        dismissTemplateDialog();
                        mSystemUiVisibility = visibility;
                        if (mStartFlashBar && mExpandAppList) {
                            updateAppListPosition(mAppListPosition, true, mExpandAppList);
                            mAppListEditWindow.displayAppListEditWindow(mAppListPosition, false);
                        }
                    }
                });
    }

    @Override
    public void setGuidelineWindow(Window window) {
        mWindowGuideline = window;
        makeGuideLineLayout();
    }

    @Override
    public Window getGuidelineWindow() {
        return mWindowGuideline;
    }

    @Override
    public boolean updateFlashBarState(boolean expand, boolean isHelpButton) {
        boolean updated = false;
        // Returns false without work when the bar is already in the requested state.
        if (mExpandAppList == expand) {
            return updated;
        }

        // In edit mode only help-button requests pass. For example, expand=true with
        // isHelpButton=false while editing returns false and leaves the bar unchanged.
        if (mbEditmode && !isHelpButton) {
            return updated;
        }

        if (expand) {
            openFlashBar();
        } else {
            closeFlashBar();
        }
        updated = true;
        return updated;
    }

    // Collapses the flash bar after 5 seconds unless in edit mode or scale preview
    private void startCollapseTimer() {
        Message msg = Message.obtain();
        msg.what = 201;

        // Any pending collapse is removed first, so repeated calls restart the 5000 ms delay
        // instead of stacking. The removal happens even in edit mode or scale preview, so there
        // the call just cancels a pending collapse.
        if (mTimerHandler.hasMessages(201)) {
            mTimerHandler.removeMessages(201);
        }

        if (mbEditmode || MultiWindowTrayService.GUI_SCALE_PREVIEW) {
            return;
        }

        mTimerHandler.sendMessageDelayed(msg, 5000);
    }

    private void cancelCollapseTimer() {
        if (mTimerHandler.hasMessages(201)) {
            mTimerHandler.removeMessages(201);
        }
    }

    private void dismissHistoryWindow(boolean remakeLayout) {
        // With remakeLayout false the position is reset to 0 and the history index to -1; with
        // true both are kept.
        if (remakeLayout == false) {
            mCurrentAppPosition = 0;
            mCurrentHistoryIndex = -1;
        }

        // If a new-instance animation was pending with an intent, that intent is started now. The
        // flag and intent are cleared so it starts only once.
        if (mMakeInstanceAniRunning && mNewInstanceIntent != null) {
            mMakeInstanceAniRunning = false;
            mAppListController.startActivitySafe(mNewInstanceIntent);
            mNewInstanceIntent = null;
        }

        if (mHistoryBarDialog != null) {
            mHistoryBarDialog.dismiss();
            // After the dismiss, the list is relaid out and a GONE move button is made visible
            // again, except in scale preview.
            if (!MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                updateAppListRelayout(false);
                if (mMoveBtn != null && mMoveBtn.getVisibility() == View.GONE) {
                    mMoveBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void setFlashBarState(boolean enable) {
        // Forwards only when tray info exists; the getter below returns false in that case.
        if (mMultiWindowTrayInfo != null)
            mMultiWindowTrayInfo.setFlashBarState(enable);
    }

    public boolean getFlashBarState() {
        if (mMultiWindowTrayInfo != null)
            return mMultiWindowTrayInfo.getFlashBarState();
        return false;
    }

    @Override
    public boolean getFlashBarEnabled() {
        // True only when the window exists and its decor view is VISIBLE; INVISIBLE and GONE both
        // give false.
        if (mWindowAppList != null) {
            if (mWindowAppList.getDecorView().getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showFlashBar(boolean show, boolean bSplitMode) {
        // A pending collapse is cancelled so it cannot fire during the show or hide animation.
        cancelCollapseTimer();
        if (show) {
            if (MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                // In scale preview both lists are rebuilt for position 103, whatever
                // mAppListPosition holds.
                mMultiWindowTrayInfo.makeAppListForScrollView(mAppListHorizontal, mbEditmode, 103, true);
                mMultiWindowTrayInfo.makeAppListForScrollView(mAppListVertical, mbEditmode, 103, true);
            }
            startFlashBarAnimation(true, bSplitMode);
            if (mMoveBtn != null) {
                // The move button's description is swapped and a focus event sent, so
                // accessibility services announce the new state.
                mMoveBtn.setContentDescription(mContext.getString(R.string.contents_desc_flashbar_close));
                mMoveBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        } else {
            startFlashBarAnimation(false, false);
            if (mMoveBtn != null) {
                mMoveBtn.setContentDescription(mContext.getString(R.string.contents_desc_flashbar_open));
                mMoveBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }

            // Hiding the bar also dismisses the center-bar, drag and general help overlays.
            hideCenterBarHelpUi();
            hideDragHelpUi();
            hideHelpUi();
        }
        mSystemUiVisibility = mMultiWindowFacade.getGlobalSystemUiVisibility();
        // The split guide is shown only when the bar is being shown in split mode.
        updateSplitGuidePosition((show && bSplitMode) ? true : false, true);
    }

    private List<LinearLayout> getCurrentAppList() {
        return (mAppListPosition == 103 || mAppListPosition == 104) ? mAppListVertical : mAppListHorizontal;
    }

    private PopupWindow makeHelpUiLayout() {

        LayoutInflater l_Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup layout is chosen by the cached display orientation.
        if (isPortrait()) {
            helpPopupView = l_Inflater.inflate(R.layout.app_drag_help_popup_portrait, null);
        } else {
            helpPopupView = l_Inflater.inflate(R.layout.app_drag_help_popup_landscape, null);
        }
        PopupWindow popup = new PopupWindow(helpPopupView);

        // The popup covers the whole cached display. It is focusable, so it takes input, and it
        // never needs the input method.
        popup.setWidth(mDisplayWidth);
        popup.setHeight(mDisplayHeight);
        popup.setFocusable(true);
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

        ImageView helparrow = (ImageView) (ImageView) ((FrameLayout) helpPopupView).findViewById(R.id.help_arrow);
        ImageView animation = (ImageView) (ImageView) ((FrameLayout) helpPopupView).findViewById(R.id.help_tap_anim_icon);
        helpTapAnimationStart(animation);
        if (helparrow != null) {
            final ImageView arrowview = helparrow;
            // Measured sizes exist only after layout, so margins are set in a one-shot layout
            // listener that removes itself. topMargin is display height minus a dimension minus
            // the popup height: 1920 - 100 - 400 = 1420. leftMargin is the arrow's right edge
            // minus another dimension.
            helpPopupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    LinearLayout helppopup = (LinearLayout) (LinearLayout) ((FrameLayout) helpPopupView).findViewById(R.id.help_popup);
                    FrameLayout.LayoutParams lp_helppopup = new FrameLayout.LayoutParams(helppopup.getLayoutParams());

                    lp_helppopup.topMargin = (mDisplayHeight - (int) mResouces.getDimension(R.dimen.flash_bar_height_with_only_tray))
                            - helppopup.getMeasuredHeight();
                    lp_helppopup.leftMargin = arrowview.getLeft() + arrowview.getMeasuredWidth()
                            - (int) mResouces.getDimension(R.dimen.app_drag_help_popup_text_width);
                    helppopup.setLayoutParams(lp_helppopup);

                    helpPopupView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        final Button closebtn = (Button) helpPopupView.findViewById(R.id.never_show_again_btn);
        // Closing hides the popup, saves the help flag as false so it is not shown again, and
        // moves on to the drag help.
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideHelpUi();
                mEnableHelpUi = false;
                saveFlashBarHelpUi(mEnableHelpUi);
                showDragHelpUi();
            }
        });

        return popup;
    }

    private void showHelpUi() {
        if (Settings.System.getIntForUser(mContext.getContentResolver(),
                "easy_mode_switch", 0, -2) == 0) {
        }
    }

    /**
     * Reports whether a popup was actually showing. After dismissing, the content view is cleared;
     * a null or hidden popup returns false.
     */
    private boolean hideHelpUi() {
        boolean mIsShowHelpUi = false;
        if (mHelpPopupWindow != null && mHelpPopupWindow.isShowing()) {
            mIsShowHelpUi = true;
            mHelpPopupWindow.dismiss();
            mHelpPopupWindow.setContentView(null);
        } else {
            mIsShowHelpUi = false;
        }
        return mIsShowHelpUi;
    }


    /*
     * Builds and shows a floating dialog of running-task thumbnails, either the tasks whose affinity
     * matches the selected app's or every task when the type is 2, and animates it in and out.
     * makeHistoryBarDialog inflates a fresh layout, fills the thumbnail column, wires the tap, cancel,
     * add and hover handlers, then calls showHistoryBarUi, which places the dialog window and starts
     * the slide-in through animationHistoryBarUI. Touch and hover on the dialog pause, and later
     * restart, both the delayed message 300 on mHistoryTimerHandler and the collapse timer, so the
     * panel stays up while in use. animationHistoryBarThumbNailNew chains into
     * animationHistoryBarDisappear, which closes the bar and then launches any pending
     * mNewInstanceIntent. mLastConfig, mMainFrame, mMoveBtn and mThumbnailTaskInfos are dereferenced
     * without checks, so they must be set before a dialog is built.
     */

    /**
     * Walks the running tasks, keeps the matching ones that have a thumbnail (up to the
     * multi-instance cap), and adds one tile for each to the column. If at least one tile was made
     * the dialog is shown and the collapse timer restarted; otherwise the bar is closed without
     * showing anything.
     */
    private void makeHistoryBarDialog(final int type) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int histBarChildCnt = 0;
        boolean makeDialog = false;
        mThumbnailType = type;
        // getRunningTasks lists the most recent task first, so the loop below walks it backwards
        // and the least recent matching tasks are kept first.
        List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(100);
        // Any orientation other than portrait, undefined included, gets the second layout.
        if (mLastConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mHistoryBarDialogView = inflater.inflate(R.layout.history_bar_dialog_portrait, null);
        } else {
            mHistoryBarDialogView = inflater.inflate(R.layout.history_bar_dialog_landscape, null);
        }

        mHistoryBarDialogScrollView = (ScrollView) mHistoryBarDialogView
                .findViewById(R.id.history_bar_dialog_scrollview);
        // Returns false so the scroll view still handles the gesture itself. Down and move hold
        // both timers off; up restarts the 3000 ms timeout and the collapse timer.
        mHistoryBarDialogScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // message 300 is the history bar timeout
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mHistoryTimerHandler.removeMessages(300);
                        cancelCollapseTimer();
                        break;
                    case MotionEvent.ACTION_UP:
                        mHistoryTimerHandler.sendEmptyMessageDelayed(300, 3000);
                        startCollapseTimer();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mHistoryTimerHandler.removeMessages(300);
                        cancelCollapseTimer();
                        break;
                    default:
                        break;
                }
                return false;
            }

        });

        mHistoryBarDialogLayout = (RelativeLayout) mHistoryBarDialogView
                .findViewById(R.id.history_bar_dialog_layout);
        mHistoryBarDialogAddLayout = (LinearLayout) mHistoryBarDialogView
                .findViewById(R.id.history_bar_dialog_add_layout);
        mHistoryBarAddImageLayout = (RelativeLayout) mHistoryBarDialogView
                .findViewById(R.id.history_bar_add_image_layout);
        mHistoryBarNewThumbNailLayout = (RelativeLayout) mHistoryBarDialogView
                .findViewById(R.id.history_bar_new_thumnail_layout);
        mHistoryBarDialogThumbNailLayout = (RelativeLayout) mHistoryBarDialogView
                .findViewById(R.id.history_bar_dialog_thumnail_layout);
        mHistoryBarNewThumbIcon = (ImageView) mHistoryBarDialogView
                .findViewById(R.id.history_bar_new_thumnail_icon);

        // The window is made non-focusable, transparent and undimmed, so the app underneath keeps
        // input focus and stays fully visible around the panel.
        mHistoryBarDialog = new Dialog(mContext);
        mHistoryBarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mHistoryBarDialog.setContentView(mHistoryBarDialogView);
        Window w = mHistoryBarDialog.getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        w.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        w.setBackgroundDrawable(null);
        w.setFormat(PixelFormat.TRANSLUCENT);
        w.setDimAmount(0.0f);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // A panel window needs a parent token, which is taken from mMainFrame, so mMainFrame has
        // to be attached to a window when this runs.
        lp.token = mMainFrame.getWindowToken();

        mThumbnailTaskInfos.clear();
        mCurrentHistoryIndex = mAppIconIndex;

        // If the selected affinity is null, no task passes the affinity test and only type 2 lists
        // anything.
        String sameAffinity = mAppListController.getSelectedTaskAffinity();

        for (int i = taskInfo.size() - 1; i >= 0; i--) {
            final ActivityManager.RunningTaskInfo info = taskInfo.get(i);

            String affinity = mAppListController.getTaskAffinity(info.baseActivity);

            // type 2 shows the tasks of all apps
            if ((sameAffinity != null && affinity != null && sameAffinity.equals(affinity))
                    || type == 2) {
                try {
                    int id = info.id;
                    // Uses the task's top thumbnail when the system has one, otherwise the tray
                    // icon bitmap for mCurrentHistoryIndex; a task is skipped only if both are
                    // null.
                    Bitmap thumBitmap = MultiWindowFacade.getTaskTopThumbnail(mActivityManager, id);
                    if (thumBitmap == null) {
                        thumBitmap = MultiWindowTrayInfo.toBitmap(mMultiWindowTrayInfo
                                .getIconByIndex(mCurrentHistoryIndex));
                    }
                    if (thumBitmap != null) {
                        // Stops the whole walk once the cap is reached. With a cap of 3 and five
                        // matching tasks, the three least recent are shown and the two newest are
                        // left out.
                        if (mThumbnailTaskInfos.size() >= mAppListController
                                .getAvailableMultiInstanceCnt()) {
                            break;
                        }

                        mThumbnailTaskInfos.add(info);
                        final RelativeLayout thumbnailLayout = new RelativeLayout(mContext);
                        thumbnailLayout.setLayoutParams(new ViewGroup.LayoutParams(
                                mThumbNailLayoutWidth, mThumbNailLayoutHeight));
                        thumbnailLayout.setBackgroundResource(R.drawable.history_thumbnail_bg);

                        ImageView thumbnail = new ImageView(mContext);
                        thumbnail.setScaleType(ImageView.ScaleType.CENTER);
                        thumbnail.setImageBitmap(thumBitmap);
                        RelativeLayout.LayoutParams thumbnailParans = new RelativeLayout.LayoutParams(
                                mThumbNailImageWidth, mThumbNailImageHeight);
                        thumbnailParans.addRule(RelativeLayout.CENTER_IN_PARENT);
                        thumbnailLayout.addView(thumbnail, thumbnailParans);

                        ImageView cancel = new ImageView(mContext);
                        cancel.setImageResource(R.drawable.history_thumbnail_cancel);
                        RelativeLayout.LayoutParams cancelLayoutParams = new RelativeLayout.LayoutParams(
                                mThbumNailCancelImageSize, mThbumNailCancelImageSize);
                        // Margins place the cancel icon at the top-right corner of the tile; the
                        // float dimensions are truncated to whole pixels.
                        int topMargin = (int) mResouces
                                .getDimension(R.dimen.history_thumbnail_cancel_margin_top);
                        int rightMargin = (int) mResouces
                                .getDimension(R.dimen.history_thumbnail_cancel_margin_right);
                        cancelLayoutParams.topMargin = topMargin;
                        cancelLayoutParams.rightMargin = rightMargin;
                        cancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        cancelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        cancel.setLayoutParams(cancelLayoutParams);
                        // The task id is stored in the tag so the click handler can tell which
                        // task to remove without capturing loop state.
                        cancel.setTag(id);
                        cancel.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {
                                Integer taskId = (Integer) v.getTag();
                                // Removes the task, marks it removed in the tray info so the two
                                // stay consistent, then dismisses the history window.
                                MultiWindowFacade.removeTask(mActivityManager, taskId, 0);
                                mMultiWindowTrayInfo.setRemoveTask(taskId);
                                dismissHistoryWindow(true);
                            }
                        });
                        thumbnailLayout.addView(cancel);
                        // The first tile built triggers a one-time setup of the add slot. Type 2
                        // skips it, so in that mode the add slot gets no click handler.
                        if (!makeDialog) {
                            makeDialog = true;
                            if (type != 2) {
                                mHistoryBarNewThumbIcon.setImageDrawable(mMultiWindowTrayInfo
                                        .getIconByIndex(mCurrentHistoryIndex));
                                if (mHistoryBarNewThumbNailLayout.getVisibility() == View.VISIBLE) {
                                    mHistoryBarNewThumbNailLayout.setVisibility(View.GONE);
                                }
                                // Adds one more instance of the tray app. Only a single-intent
                                // result is launched; with several intents they are stored but
                                // nothing starts here.
                                mHistoryBarAddImageLayout.setOnClickListener(new View.OnClickListener() {

                                    public void onClick(View view) {
                                        if (mAppIconIndex > -1) {
                                            List<Intent> intents = mMultiWindowTrayInfo
                                                    .getFlashBarIntent(mAppIconIndex, true, false);
                                            if (!intents.isEmpty()) {
                                                mIntent = intents.get(0);
                                                mIntents = intents;
                                                if (intents.size() == 1) {
                                                    MultiWindowStyle style = new MultiWindowStyle(1);
                                                    List<ActivityManager.RunningTaskInfo> runningTasks = mActivityManager
                                                            .getRunningTasks(100);
                                                    ActivityManager.RunningTaskInfo targetTaskInfo = null;
                                                    for (ActivityManager.RunningTaskInfo visibleTaskInfo : runningTasks) {
                                                        // Takes the first task whose style has neither flag
                                                        // 8 nor flag 1024 and is not the combination of type
                                                        // 1 with zone 0.
                                                        if (!MultiWindowStyle.getMultiWindowStyle(visibleTaskInfo).isEnabled(8)
                                                                && !MultiWindowStyle.getMultiWindowStyle(visibleTaskInfo).isEnabled(1024)
                                                                && (MultiWindowStyle.getMultiWindowStyle(visibleTaskInfo).getZone() != 0
                                                                || MultiWindowStyle.getMultiWindowStyle(visibleTaskInfo).getType() != 1)) {
                                                            targetTaskInfo = visibleTaskInfo;
                                                            break;
                                                        }
                                                    }
                                                    // With no task at all, the new instance gets type 1
                                                    // and zone 15 and the add animation runs; the rest
                                                    // of the handler is skipped.
                                                    if (targetTaskInfo == null) {
                                                        if (runningTasks == null
                                                                || runningTasks.isEmpty()) {
                                                            style.setType(1);
                                                            style.setZone(15);
                                                            MultiWindowStyle.setMultiWindowStyle(mIntent, style);
                                                            animationHistoryBarThumbNailAddDisappear(
                                                                    mIntent, true);
                                                            return;
                                                        } else {
                                                            // If tasks exist but none qualifies, the first
                                                            // returned task is used as the target.
                                                            targetTaskInfo = runningTasks.get(0);
                                                        }
                                                    }
                                                    // Once the running multi-instance count reaches the
                                                    // cap, FLAG_ACTIVITY_MULTIPLE_TASK is cleared, so
                                                    // the launch does not ask for yet another separate
                                                    // task.
                                                    int multiInstanceCnt = getRunningTaskCnt(
                                                            false, true, true);
                                                    if (multiInstanceCnt >= mAppListController
                                                            .getAvailableMultiInstanceCnt()) {
                                                        mIntent.setFlags(mIntent.getFlags()
                                                                & (~Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
                                                    }
                                                    boolean isZoneSamePackage = false;
                                                    ActivityManager.RunningTaskInfo targetTaskInfo2 = null;
                                                    int zone = MultiWindowStyle.getMultiWindowStyle(targetTaskInfo)
                                                            .getZone();
                                                    // A second task is only considered when the target
                                                    // has a nonzero zone and at least two tasks are
                                                    // listed.
                                                    if (zone != 0
                                                            && runningTasks.size() >= 2) {
                                                        targetTaskInfo2 = runningTasks.get(1);
                                                    }
                                                    // When the target has flag 2, the zone depends on
                                                    // whether the second task belongs to the tray app's
                                                    // package. Example: target zone 3 with a matching
                                                    // package gives zone 3, without a match gives 12.
                                                    // Zone 12 mirrors this, and any other zone gives 12.
                                                    if (MultiWindowStyle.getMultiWindowStyle(targetTaskInfo)
                                                            .isEnabled(2)) {
                                                        if (targetTaskInfo2 != null) {
                                                            ResolveInfo resolveInfo = mMultiWindowTrayInfo
                                                                    .getAppResolveInfo(mAppIconIndex);
                                                            if (resolveInfo.activityInfo.packageName
                                                                    .equals(targetTaskInfo2.topActivity
                                                                            .getPackageName())) {
                                                                isZoneSamePackage = true;
                                                            }
                                                        }
                                                        if (MultiWindowStyle.getMultiWindowStyle(targetTaskInfo)
                                                                .getZone() == 3) {
                                                            if (isZoneSamePackage) {
                                                                style.setZone(3);
                                                            } else {
                                                                style.setZone(12);
                                                            }
                                                        } else if (MultiWindowStyle.getMultiWindowStyle(targetTaskInfo)
                                                                .getZone() == 12) {
                                                            if (isZoneSamePackage) {
                                                                style.setZone(12);
                                                            } else {
                                                                style.setZone(3);
                                                            }
                                                        } else {
                                                            style.setZone(12);
                                                        }
                                                        MultiWindowStyle.setMultiWindowStyle(mIntent, style);
                                                    } else {
                                                        // Targets without flag 2 get type 0 and zone 0.
                                                        style.setType(0);
                                                        style.setZone(0);
                                                        MultiWindowStyle.setMultiWindowStyle(mIntent, style);
                                                    }
                                                    animationHistoryBarThumbNailAddDisappear(mIntent, true);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        // Finds the tapped tile's index among the children and brings the task at
                        // the same index in mThumbnailTaskInfos to the front, then closes the bar.
                        thumbnailLayout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                int count = mHistoryBarDialogThumbNailLayout.getChildCount();
                                for (int i = 0; i < count; i++) {
                                    RelativeLayout layout = (RelativeLayout) mHistoryBarDialogThumbNailLayout
                                            .getChildAt(i);
                                    if (layout.equals(view)) {
                                        mActivityManager.moveTaskToFront(
                                                mThumbnailTaskInfos.get(i).id, 0, null);
                                        closeFlashBar();
                                        break;
                                    }
                                }
                            }
                        });

                        thumbnailLayout.setOnHoverListener(new View.OnHoverListener() {

                            public boolean onHover(View v, MotionEvent event) {
                                // On hover, exit restarts the timeout and collapse timer, while
                                // enter and move hold them off. It returns false so other handling
                                // of the event still runs.
                                int action = (0xff & event.getActionMasked());

                                switch (action) {
                                    case MotionEvent.ACTION_HOVER_EXIT:
                                        mHistoryTimerHandler
                                                .sendEmptyMessageDelayed(300, 3000);
                                        startCollapseTimer();
                                        break;
                                    case MotionEvent.ACTION_HOVER_ENTER:
                                    case MotionEvent.ACTION_HOVER_MOVE:
                                        mHistoryTimerHandler.removeMessages(300);
                                        cancelCollapseTimer();
                                        break;
                                }
                                return false;
                            }
                        });

                        mHistoryBarDialogThumbNailLayout.addView(thumbnailLayout);
                        histBarChildCnt = mHistoryBarDialogThumbNailLayout.getChildCount();
                        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
                                thumbnailLayout.getLayoutParams());
                        // Each new tile's top margin is (height + padding) times the child count
                        // after adding. With height 100 and padding 10 the first tile sits at 110
                        // and the second at 220, so the slot at 0 is never used by a tile.
                        marginParams
                                .setMargins(
                                        0, (mThumbNailLayoutHeight + mThumbNailLayoutPadding)
                                                * histBarChildCnt, 0, 0);
                        RelativeLayout.LayoutParams layoutParans = new RelativeLayout.LayoutParams(
                                marginParams);
                        thumbnailLayout.setLayoutParams(layoutParans);
                    }
                } catch (SecurityException se) {
                    se.printStackTrace();
                }
            }
        }

        if (makeDialog) {
            int c = mHistoryBarDialogThumbNailLayout.getChildCount();
            // When the column is full, the add slot is hidden and the tiles are restacked in
            // reverse: child i gets (c - i - 1) slots. With c = 3, child 2 moves to 0, child 1 to
            // 110 and child 0 to 220, so the newest tile is on top and no empty slot is left.
            if (c >= mAppListController.getAvailableMultiInstanceCnt()) {
                mHistoryBarAddImageLayout.setVisibility(View.GONE);
                RelativeLayout layout;
                for (int i = 0; i < c; i++) {
                    layout = (RelativeLayout) mHistoryBarDialogThumbNailLayout.getChildAt(i);
                    ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(layout
                            .getLayoutParams());
                    marginParams.setMargins(0, (mThumbNailLayoutHeight + mThumbNailLayoutPadding)
                            * (c - i - 1), 0, 0);
                    RelativeLayout.LayoutParams layoutParans = new RelativeLayout.LayoutParams(
                            marginParams);
                    layout.setLayoutParams(layoutParans);
                }
            }
            // histBarChildCnt is the count after the last tile was added, and at least 1 here.
            // showHistoryBarUi cancels the collapse timer, so it is restarted only afterwards.
            showHistoryBarUi(type, histBarChildCnt);

            startCollapseTimer();
        } else {
            closeFlashBar();
        }
    }

    /**
     * Sets the dialog window's gravity and x/y from mAppListPosition, then shows the dialog and
     * starts its entry animation. Type 2 pins the position along the bar to 0 instead of following
     * the selected app.
     */
    private void showHistoryBarUi(int type, int childCount) {
        if (mHistoryBarDialog != null) {
            int gravity = Gravity.NO_GRAVITY;
            int appListPositionX = 0;
            int appListPositionY = 0;
            // A gap of one tenth of the move button's measured width, which is 0 if the button has
            // not been measured.
            int padding = mMoveBtn.getMeasuredWidth() / 10;

            switch (mAppListPosition) {
                case 101:
                    gravity = Gravity.LEFT | Gravity.TOP;
                    if (type == 2) {
                        appListPositionX = 0;
                    } else {
                        appListPositionX = mCurrentAppPosition;
                    }
                    appListPositionY = mMainFrame.getHeight();
                    break;
                case 102:
                    gravity = Gravity.LEFT | Gravity.BOTTOM;
                    if (type == 2) {
                        appListPositionX = 0;
                    } else {
                        appListPositionX = mCurrentAppPosition;
                    }
                    appListPositionY = mMainFrame.getHeight();
                    break;
                case 103:
                    gravity = Gravity.LEFT | Gravity.TOP;
                    // Positions 103 and 104 share the same X offset past the vertical bar's width;
                    // the gravity side decides which screen edge it is measured from.
                    appListPositionX = (padding + mFlashBarVertical.getWidth());
                    if (type == 2) {
                        appListPositionY = 0;
                    } else {
                        appListPositionY = findHistoryBarPosisition(childCount);
                    }
                    break;
                case 104:
                    gravity = Gravity.RIGHT | Gravity.TOP;
                    appListPositionX = (padding + mFlashBarVertical.getWidth());
                    if (type == 2) {
                        appListPositionY = 0;
                    } else {
                        appListPositionY = findHistoryBarPosisition(childCount);
                    }
                    break;
            }

            // Any position other than 101 to 104 leaves NO_GRAVITY with x and y at 0.
            WindowManager.LayoutParams lp = mHistoryBarDialog.getWindow().getAttributes();
            lp.gravity = gravity;
            lp.x = appListPositionX;
            lp.y = appListPositionY;
            mHistoryBarDialogScrollView.setPaddingRelative(0, 0, 0, getApplistIndicatorSize());
            // The move button is hidden while the history dialog is shown.
            if (mMoveBtn.getVisibility() == View.VISIBLE) {
                mMoveBtn.setVisibility(View.GONE);
            }
            mHistoryBarDialog.show();
            animationHistoryBarUI();
        }
        cancelCollapseTimer();
    }

    /**
     * Returns a Y that keeps the whole column inside mMainFrame. The height includes one extra
     * slot for the add row unless the column is full. Example: slot 110, two tiles and not full
     * gives 330; a start of 900 in a 1000 frame overflows, so Y becomes 670. A frame shorter than
     * the column gives 0.
     */
    private int findHistoryBarPosisition(int childCount) {
        int thumnailH = mThumbNailLayoutHeight + mThumbNailLayoutPadding;
        int dialogHeight = thumnailH * childCount;
        int historyH, historyY = 0;
        if (mThumbnailTaskInfos.size() >= mAppListController.getAvailableMultiInstanceCnt()) {
            historyH = dialogHeight;
            historyY = mCurrentAppPosition;
        } else {
            historyH = thumnailH * (childCount + 1);
            historyY = mCurrentAppPosition;
        }
        if (historyY < 0) {
            historyY = 0;
        } else if ((historyY + historyH) > mMainFrame.getHeight()) {
            historyY = mMainFrame.getHeight() - historyH;
            if (historyY < 0) historyY = 0;
        }
        return historyY;
    }

    /**
     * Fades the new-thumbnail layout in over 500 ms; when the fade ends, the disappear animation
     * starts, so the two always run back to back.
     */
    private void animationHistoryBarThumbNailNew() {
        Animation thumAni = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        thumAni.setDuration(500);
        thumAni.setFillAfter(true);
        Animation alphaAni = new AlphaAnimation(0, 1);
        alphaAni.setInterpolator(new AccelerateInterpolator());
        alphaAni.setDuration(500);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAni);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationHistoryBarDisappear();
            }
        });
        // Clearing first cancels any earlier run on the view, so a restart cannot leave two
        // animations stacked.
        mHistoryBarNewThumbNailLayout.clearAnimation();
        mHistoryBarNewThumbNailLayout.startAnimation(animationSet);
    }

    /**
     * After a 500 ms start offset, slides the dialog layout left by its own width while fading it
     * out over 300 ms. When the slide ends, the bar is closed and any pending new-instance intent
     * is started.
     */
    private void animationHistoryBarDisappear() {
        Animation translateAni = new TranslateAnimation(0,
                -mHistoryBarDialogLayout.getWidth(), 0, 0);
        translateAni.setDuration(300);
        translateAni.setInterpolator(new DecelerateInterpolator());
        translateAni.setFillAfter(true);
        translateAni.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                closeFlashBar();
                mMakeInstanceAniRunning = false;
                if (mNewInstanceIntent != null) {
                    mAppListController.startActivitySafe(mNewInstanceIntent);
                    mNewInstanceIntent = null;
                }
            }

        });
        Animation alphaAni = new AlphaAnimation(1, 0);
        alphaAni.setInterpolator(new AccelerateInterpolator());
        alphaAni.setDuration(300);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAni);
        animationSet.addAnimation(alphaAni);
        animationSet.setStartOffset(500);

        mHistoryBarDialogLayout.clearAnimation();
        mHistoryBarDialogLayout.startAnimation(animationSet);
    }

    /**
     * Slides the dialog layout in horizontally while fading it in over 300 ms. Position 103 starts
     * one frame width to the left, and position 104 starts past the screen's right edge by the
     * frame width.
     */
    private void animationHistoryBarUI() {
        Animation ani = null;
        switch (mAppListPosition) {
            case 103:
                ani = new TranslateAnimation(-mMainFrame.getWidth(), 0, 0, 0);
                break;
            case 104:
                DisplayMetrics outMetrics = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(outMetrics);
                ani = new TranslateAnimation(outMetrics.widthPixels + mMainFrame.getWidth(), 0, 0, 0);
                break;
        }
        if (ani != null) {
            ani.setDuration(300);
            ani.setInterpolator(new DecelerateInterpolator());
        }
        Animation alphaAni = new AlphaAnimation(0, 1);
        alphaAni.setInterpolator(new AccelerateInterpolator());
        alphaAni.setDuration(300);
        AnimationSet animationSet = new AnimationSet(false);
        if (ani != null) {
            animationSet.addAnimation(ani);
        }
        animationSet.addAnimation(alphaAni);
        mHistoryBarDialogLayout.clearAnimation();
        mHistoryBarDialogLayout.startAnimation(animationSet);
    }

	/*
	 * Builds and drives a tray window that shows the same app list as both a horizontal and a vertical
	 * strip of icons, plus the traybar help popup, drag auto-scrolling and a new-instance thumbnail
	 * animation. makeFlashBarLayout looks up the views in mWindowAppList, attaches the shared listener
	 * fields to them, and inflates one icon element per tray app into each strip. The traybar help
	 * popup is built by makeTraybarHelpPopupLayout and shown by showTraybarHelpPopup, and an
	 * OrientationEventListener rebuilds it on rotation until the popup's dismiss listener disables it.
	 * During a drag, decideScrollMove picks a direction from the drag position and posts message 3 to
	 * mDragHandler to start scrolling. Fields it uses but does not declare, such as mContext,
	 * mService, mWindowManager and mMultiWindowTrayInfo, are inherited from AbstractAppListWindow.
	 */

	/**
	 * View animated by animationTemplateIcon at the end of the template chain; it must be non-null
	 * by then.
	 */
	private View templateAnimationIcon;

	/**
	 * With animate true, the add-image layout shrinks to its centre and fades out over 500 ms. At
	 * the end it is hidden, the new-thumbnail layout is shown, and animationHistoryBarThumbNailNew
	 * runs. The intent is then only stored in mNewInstanceIntent, not started. With animate false,
	 * no animation runs and the intent is started at once through startActivitySafe.
	 */
	private void animationHistoryBarThumbNailAddDisappear(
			final Intent sendIntent, boolean animate) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(500);
		scaleAnimation.setFillAfter(true);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		alphaAnimation.setDuration(500);

		// Passing false keeps each child's own interpolator. The fade therefore accelerates while
		// the scale uses its default.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mMakeInstanceAniRunning = true;
				mNewInstanceIntent = sendIntent;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mHistoryBarAddImageLayout.getVisibility() == View.VISIBLE) {
					mHistoryBarAddImageLayout.setVisibility(View.GONE);
				}
				if (mHistoryBarNewThumbNailLayout.getVisibility() == View.GONE) {
					mHistoryBarNewThumbNailLayout.setVisibility(View.VISIBLE);
				}
				animationHistoryBarThumbNailNew();
			}
		});

		if (animate) {
			// Clears any running animation on the layout so the new set starts from full size and
			// opacity.
			mHistoryBarAddImageLayout.clearAnimation();
			mHistoryBarAddImageLayout.startAnimation(animationSet);
		} else {
			mAppListController.startActivitySafe(sendIntent);
		}
	}

	private void showCenterHelpUi() {
	}

	/**
	 * Returns true only when a showing popup was dismissed. Clearing the content view drops the
	 * popup's reference to the inflated layout.
	 */
	@Override
	public boolean hideCenterBarHelpUi() {
		boolean isActionDone = false;
		if (mCenterHelpPopupWindow != null && mCenterHelpPopupWindow.isShowing()) {
			mCenterHelpPopupWindow.dismiss();
			mCenterHelpPopupWindow.setContentView(null);
			isActionDone = true;
		}
		return isActionDone;
	}

	private void showDragHelpUi() {
	}

	/**
	 * Same pattern as hideCenterBarHelpUi: true only if a showing drag-help popup was dismissed.
	 */
	@Override
	public boolean hideDragHelpUi() {
		boolean isActionDone = false;
		if (mDragHelpPopupWindow != null && mDragHelpPopupWindow.isShowing()) {
			mDragHelpPopupWindow.dismiss();
			mDragHelpPopupWindow.setContentView(null);
			isActionDone = true;
		}
		return isActionDone;
	}

	/**
	 * Inflates the popup, sizes it to the full display, and makes it focusable without an input
	 * method. Its real position is set later by a layout-change listener, once the text height is
	 * known. A Resources.NotFoundException ends the build quietly through the catch at the end of
	 * the method.
	 */
	private void makeTraybarHelpPopupLayout() {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;
			view = layoutInflater.inflate(R.layout.traybar_help_popup_window, null);
			if (view != null) {
				// Dismissing an old popup that is still showing fires its dismiss listener. That
				// listener disables the old orientation listener before a new one is created
				// below.
				dismissHelpPopupWindowTraybar();
				mHelpPopupWindowTraybar = new PopupWindow(view);
				mHelpPopupWindowTraybar.setWidth(mDisplayWidth);
				mHelpPopupWindowTraybar.setHeight(mDisplayHeight);
				mHelpPopupWindowTraybar.setFocusable(true);
				mHelpPopupWindowTraybar.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
				mHelpPopupWindowTraybar.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Without this, rotation callbacks would keep rebuilding a popup the user
						// has already closed.
						if (orientationListener != null) {
							orientationListener.disable();
							orientationListener = null;
						}
					}
				});
				ImageView imageViewR0 = (ImageView) view
						.findViewById(R.id.traybar_help_icon_0);
				ImageView imageViewR1 = (ImageView) view
						.findViewById(R.id.traybar_help_icon_1);
				ImageView imageViewR3 = (ImageView) view
						.findViewById(R.id.traybar_help_icon_3);
				ImageView imageViewR2 = (ImageView) view
						.findViewById(R.id.traybar_help_icon_2);

				final TextView contents = (TextView) view
						.findViewById(R.id.textViewTheme);
				boolean statusBarTransparentState = mService
						.getStatusBarTransparentState();

				// Positioning waits for layout because the popup height is a dimension plus the
				// measured text height, which is 0 before layout. Example for ROTATION_0: display
				// 1080x1920, popup width 600, x-translate 20 gives x = 540 - 300 - 20 = 220. With
				// bottom margin 100, popup height 500 and a visible 75 px status bar, y = 1920 -
				// 600 - 75 = 1245.
				view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						int xLoc = 0;
						int yLoc = 0;
						final int statusBarHeight = mContext.getResources()
								.getDimensionPixelSize(
										com.android.internal.R.dimen.status_bar_height);
						final int mTextviewHeight = contents.getHeight();
						final int mPopUpWindowWidth = (int) mResouces.getDimension(R.dimen.traybar_help_center_window_width);
						final int mPopUpWindowHeight = (int) mResouces.getDimension(R.dimen.traybar_help_center_window_height)
								+ mTextviewHeight;

						if (mHelpPopupWindowTraybar != null) {
							Display display = mWindowManager
									.getDefaultDisplay();
							int rotation = display.getRotation();
							switch (rotation) {
							case Surface.ROTATION_0:
								xLoc = (int) ((mDisplayWidth / 2) - (mPopUpWindowWidth / 2) - mResouces
										.getDimension(R.dimen.traybar_help_x_translate));
								yLoc = (int) (
										mDisplayHeight
												- (mResouces.getDimension(R.dimen.traybar_help_popup_bottom_margin) + mPopUpWindowHeight)
												- ((mSystemUiVisibility == View.SYSTEM_UI_FLAG_VISIBLE) ? statusBarHeight
														: 0)
												);
								break;
							case Surface.ROTATION_90:
								xLoc = (int) (mDisplayWidth
										- (mPopUpWindowWidth + mResouces
												.getDimension(R.dimen.traybar_help_popup_right_margin)));
								yLoc = (int) ((mSystemUiVisibility == View.SYSTEM_UI_FLAG_VISIBLE) ? 0
										: statusBarHeight)
										+ (mContext
												.getResources()
												.getDimensionPixelSize(
														R.dimen.traybar_help_popup_top_margin));
								break;
							case Surface.ROTATION_180:
								xLoc = (int) ((mDisplayWidth / 2)
										- (mPopUpWindowWidth / 2) - mResouces
										.getDimension(R.dimen.traybar_help_x_translate));
								yLoc = (mSystemUiVisibility == View.SYSTEM_UI_FLAG_VISIBLE) ? 0
										: statusBarHeight;
								break;
							case Surface.ROTATION_270:
								xLoc = (int) (mResouces
										.getDimension(R.dimen.traybar_help_popup_left_margin));
								yLoc = (int) (mDisplayHeight
										- mPopUpWindowHeight
										- ((mSystemUiVisibility == View.SYSTEM_UI_FLAG_VISIBLE) ? statusBarHeight
												: 0) - (mContext
										.getResources()
										.getDimensionPixelSize(
												R.dimen.traybar_help_popup_bottom_margin_270)));
								break;
							}
							// When the status bar is transparent, its height is added back to
							// every rotation's y.
							yLoc = yLoc + ((statusBarTransparentState) ? statusBarHeight : 0);
							// Only the origin moves; the width and height passed stay the full
							// display size given at creation.
							mHelpPopupWindowTraybar.update(xLoc, yLoc,
									mDisplayWidth, mDisplayHeight);
						}
					}
				});
				// Seeding with the current rotation stops the first sensor callback from
				// rebuilding the popup at once.
				lastDegrees = mWindowManager.getDefaultDisplay().getRotation();
				orientationListener = new OrientationEventListener(mContext) {
					@Override
					public void onOrientationChanged(int orientation) {
						Display display = mWindowManager.getDefaultDisplay();
						int degrees = display.getRotation();
						// The sensor reports every small angle change. Acting only when the
						// display rotation differs prevents a rebuild on each reading.
						if (lastDegrees != degrees) {
							if (mHelpPopupWindowTraybar != null){
								// rotateTraybarHelpPopup dismisses this popup, which disables and
								// nulls this listener, and then creates a fresh popup and
								// listener.
								rotateTraybarHelpPopup();
							}
							lastDegrees = degrees;
						}
					}
				};
				orientationListener.enable();

				// Only the arrow icon for the current rotation is made visible. The others keep
				// the visibility set in the layout file.
				switch (mWindowManager.getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_0:
					imageViewR0.setVisibility(View.VISIBLE);
					break;
				case Surface.ROTATION_90:
					imageViewR1.setVisibility(View.VISIBLE);
					break;
				case Surface.ROTATION_180:
					imageViewR2.setVisibility(View.VISIBLE);
					break;
				case Surface.ROTATION_270:
					imageViewR3.setVisibility(View.VISIBLE);
					break;
				}

				final CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.do_not_show_checkbox);
				// Restores the checked state so a rotation rebuild does not lose the user's tick.
				checkBox.setChecked(mIsCheckBoxChecked);
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mIsCheckBoxChecked = checkBox.isChecked();
					}
				});

				Button helpTraybar = (Button) view
						.findViewById(R.id.help_traybar);
				// Like the OK button, this saves the do-not-show setting if ticked and hides the
				// popup. It also updates the flash bar state with false, false and opens the help
				// intent's multi_window section as the current user.
				helpTraybar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (checkBox.isChecked()) {
							Settings.System.putIntForUser(mContext
									.getContentResolver(),
									"do_not_show_help_popup_traybar", 1, -2);
						}
						hideTraybarHelpPopup();
						updateFlashBarState(false, false);
						Intent i = new Intent(
								"com.samsung.helphub.HELP");
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						i.putExtra("helphub:section", "multi_window");
						mContext.startActivityAsUser(i, UserHandle.CURRENT);
					}
				});

				Button close = (Button) view
						.findViewById(R.id.traybar_ok_button);
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (checkBox.isChecked()) {
							Settings.System.putIntForUser(mContext
									.getContentResolver(),
									"do_not_show_help_popup_traybar", 1, -2);
						}
						hideTraybarHelpPopup();
					}
				});
				TextView textViewTH = (TextView) view
						.findViewById(R.id.textViewTheme);
				textViewTH.setText(mResouces
						.getString(R.string.flash_bar_help_popup_description));
			}
		} catch (Resources.NotFoundException e) {
		}
	}

	private void showTraybarHelpPopup() {
		// Cancels the collapse timer so the tray stays open while the popup shows.
		// hideTraybarHelpPopup restarts it.
		cancelCollapseTimer();
		makeTraybarHelpPopupLayout();
		if (mHelpPopupWindowTraybar != null) {
			// Needs mAppTrayBG, which makeFlashBarLayout sets, as the anchor. The 0,0 origin is
			// replaced by the layout listener's update call.
			mHelpPopupWindowTraybar.showAtLocation(mAppTrayBG, Gravity.TOP
					| Gravity.LEFT, 0, 0);
		}
	}

	private void dismissHelpPopupWindowTraybar() {
		if (mHelpPopupWindowTraybar != null) {
			mHelpPopupWindowTraybar.dismiss();
			mHelpPopupWindowTraybar.setContentView(null);
			mHelpPopupWindowTraybar = null;
		}
	}

	@Override
	public void hideTraybarHelpPopup() {
		mIsCheckBoxChecked = false;
		dismissHelpPopupWindowTraybar();
		startCollapseTimer();
	}

	/**
	 * Keeps mIsCheckBoxChecked across the rebuild. The timer started here is cancelled again
	 * inside showTraybarHelpPopup.
	 */
	public void rotateTraybarHelpPopup() {
		dismissHelpPopupWindowTraybar();
		startCollapseTimer();
		showTraybarHelpPopup();
	}

	/**
	 * Returns the angle that undoes a display rotation: ROTATION_90 gives 270, ROTATION_180 gives
	 * 180, ROTATION_270 gives 90, and anything else gives 0.
	 */
	private float getDegreesForRotation(int value) {
		switch (value) {
		case Surface.ROTATION_90:
			return 360f - 90f;
		case Surface.ROTATION_180:
			return 360f - 180f;
		case Surface.ROTATION_270:
			return 360f - 270f;
		}
		return 0f;
	}

	/**
	 * Requires mWindowAppList, mResouces and both icon lists to be set first. With iconAni true,
	 * it replays the saved open or closed state of the bar through startFlashBarAnimation.
	 */
	private void makeFlashBarLayout(boolean iconAni) {
		mMainFrame = (ViewGroup) mWindowAppList.findViewById(R.id.main_frame);
		mAppTrayBG = (ImageView) mWindowAppList.findViewById(R.id.app_tray_bg);

		mFlashBarHorizontal = (HorizontalScrollView) mWindowAppList
				.findViewById(R.id.horizontal_Layout);
		mFlashBarVertical = (ScrollView) mWindowAppList
				.findViewById(R.id.vertical_Layout);

		mTopLayoutHorizontal = (LinearLayout) mWindowAppList
				.findViewById(R.id.horizontalView);
		mTopLayoutVertical = (LinearLayout) mWindowAppList
				.findViewById(R.id.verticalView);

		mEditLayout = (RelativeLayout) mWindowAppList
				.findViewById(R.id.flashbar_edit_layout);
		mEditLayout_h = (RelativeLayout) mWindowAppList
				.findViewById(R.id.flashbar_edit_layout_h);

		mEditBtn = (Button) mWindowAppList
				.findViewById(R.id.flashbar_edit_textview);
		mEditBtn_h = (Button) mWindowAppList
				.findViewById(R.id.flashbar_edit_textview_h);
		mTemplateBtn = (Button) mWindowAppList
				.findViewById(R.id.flashbar_template_textview);
		mTemplateBtn_h = (Button) mWindowAppList
				.findViewById(R.id.flashbar_template_textview_h);
		mRecentLayout = (LinearLayout) mWindowAppList
				.findViewById(R.id.recentView);
		initRecentLayout();
		initPocketTrayLayout();

		mEditBtn.setGravity(Gravity.CENTER);
		mEditBtn_h.setGravity(Gravity.CENTER);
		// Both edit buttons show "done" while in edit mode and "edit" otherwise, matching
		// mbEditmode at build time.
		if (mbEditmode) {
			mEditBtn.setText(mContext
					.getString(R.string.flash_bar_edit_title_done));
			mEditBtn_h.setText(mContext
					.getString(R.string.flash_bar_edit_title_done));
		} else {
			mEditBtn.setText(mContext
					.getString(R.string.flash_bar_edit_title_edit));
			mEditBtn_h.setText(mContext
					.getString(R.string.flash_bar_edit_title_edit));
		}

		mFlashBarHorizontal.setOnTouchListener(mFlashBarTouchListener);
		mFlashBarHorizontal.setOnHoverListener(mFlashBarHoverListener);

		mFlashBarVertical.setOnTouchListener(mFlashBarTouchListener);
		mFlashBarVertical.setOnHoverListener(mFlashBarHoverListener);
		mEditBtn.setOnClickListener(mFlashBarEditListener);
		mEditBtn_h.setOnClickListener(mFlashBarEditListener);
		mTemplateBtn.setOnClickListener(mFlashBarTemplateListener);
		mTemplateBtn_h.setOnClickListener(mFlashBarTemplateListener);
		mTemplateBtn.setText(mContext
				.getString(R.string.flash_bar_edit_title_tempalte));
		mTemplateBtn_h.setText(mContext
				.getString(R.string.flash_bar_edit_title_tempalte));
		mTemplateBtn.setVisibility(View.VISIBLE);
		mTemplateBtn_h.setVisibility(View.VISIBLE);

		mMainFrame.setOnDragListener(mAppListDragListener);
		mMainFrame.setOnTouchListener(mFlashBarTouchListener);
		mMainFrame.setOnHoverListener(mFlashBarHoverListener);

		mMoveBtn = (ImageView) mWindowAppList.findViewById(R.id.center_handler);
		mMoveBtn.setOnTouchListener(mMoveBtnTouchListener);
		mMoveBtn.setOnHoverListener(mFlashBarHoverListener);
		mMoveBtn.setOnLongClickListener(mMoveBtnLongClickListener);
		mMoveBtn.setOnDragListener(mMoveBtnDragListener);
		mGuideDockingMargin = (int) mResouces
				.getDimension(R.dimen.guide_docking_margin);
		mGuideDockingMarginFinger = (int) mResouces
				.getDimension(R.dimen.guide_docking_margin_finger);

		mAppListHorizontal.clear();
		mAppListVertical.clear();

		mAvailableAppCnt = mMultiWindowTrayInfo.getAppCnt();
		LinearLayout.LayoutParams params;
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		// Both strips get the same number of elements, mMultiWindowTrayInfo.getAppCnt(). If the
		// count is 0, both lists stay empty.
		for (int i = 0; i < mAvailableAppCnt; i++) {
			// Inflating with attachToRoot true returns the parent, not the new element. The
			// element is therefore read back as the parent's last child.
			layoutInflater.inflate(R.layout.app_list_icon_element,
					mTopLayoutVertical, true);
			layoutInflater.inflate(R.layout.app_list_icon_element,
					mTopLayoutHorizontal, true);
			View vertical = mTopLayoutVertical.getChildAt(mTopLayoutVertical
					.getChildCount() - 1);
			View horizontal = mTopLayoutHorizontal
					.getChildAt(mTopLayoutHorizontal.getChildCount() - 1);
			vertical.setOnDragListener(mAppListItemDragListener);
			vertical.setOnClickListener(mAppIconClickListener);
			vertical.setOnTouchListener(mAppIconTouchListener);
			vertical.setOnHoverListener(mFlashBarHoverListener);

			LinearLayout mTmp = (LinearLayout) vertical
					.findViewById(R.id.fbs_app_icon_wrapper);
			// Only the vertical strip's icon wrapper is switched to WRAP_CONTENT height.
			params = ((LinearLayout.LayoutParams) mTmp.getLayoutParams());
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			mTmp.setLayoutParams(params);

			horizontal.setOnDragListener(mAppListItemDragListener);
			horizontal.setOnClickListener(mAppIconClickListener);
			horizontal.setOnTouchListener(mAppIconTouchListener);
			horizontal.setOnHoverListener(mFlashBarHoverListener);

			// The horizontal element keeps its left, top and right padding, but its bottom padding
			// is forced to 0.
			int paddingTop = horizontal.getPaddingTop();
			horizontal.setPadding(horizontal.getPaddingLeft(), paddingTop,
					horizontal.getPaddingRight(), 0);
			mAppListHorizontal.add((LinearLayout) horizontal);
			mAppListVertical.add((LinearLayout) vertical);

			if (i == mTemplateIconIndex) {
				templateAnimationIcon = vertical;
			}
		}
		if (iconAni) {
			boolean state = getFlashBarState();
			// A closed state only runs the closing animation. An open state is first re-saved as
			// true and then animated open.
			if (state == false) {
				startFlashBarAnimation(false, false);
			} else {
				setFlashBarState(true);
				startFlashBarAnimation(true, false);
			}
		}
	}

	/**
	 * Returns true only when scrolling is needed and message 3 is already pending. It returns
	 * false when a new message was just posted or when no scroll is needed. Horizontal example:
	 * display 1080 and edit icon 100 give flashbarSize = 940. A drag at 850 gives 950 > 940, so
	 * direction 1; a drag at 80 gives direction 2; anything from 100 to 839 cancels pending
	 * scrolling.
	 */
	private boolean decideScrollMove(View v, DragEvent event) {
		boolean rResult = false;
		boolean scroll;
		// Auto-scroll only happens while a tray item is being dragged or while in edit mode.
		if (mcurSrcIndex != -1 || mbEditmode) {
			int xflashbar;
			int flashbarSize;

			// Positions 103 and 104 use the vertical bar
			if (mAppListPosition != 103 && mAppListPosition != 104) {
				// Subtracting the scroll offset makes the drag position relative to the visible
				// part of the strip, not to its scrolled content.
				xflashbar = (int) (v.getX() + event.getX() - mFlashBarHorizontal
						.getScrollX());
				flashbarSize = (mDisplayWidth - 40 - ((int) mResouces
						.getDimension(R.dimen.edit_icon_width)));
			} else {
				xflashbar = (int) (v.getY() + event.getY() - mFlashBarVertical
						.getScrollY());
				// With the pocket tray open, the edit area also takes vertical space, so the edge
				// zone starts earlier.
				flashbarSize = (mOpenPocketTray) ? mDisplayHeight
						- 40 - getApplistIndicatorSize() - getEditAreaHeight()
						: mDisplayHeight - 40 - getApplistIndicatorSize();
			}

			if ((xflashbar + 100 > flashbarSize)) {
				if (mAppListPosition != 103 && mAppListPosition != 104) {
					mScrollDirection = 1;
				} else {
					mScrollDirection = 4;
				}
				scroll = true;
			} else if (xflashbar < 100) {
				if (mAppListPosition != 103 && mAppListPosition != 104) {
					mScrollDirection = 2;
				} else {
					mScrollDirection = 3;
				}
				scroll = true;
			} else {
				// Inside the middle zone, any pending scroll message is removed, so auto-scroll
				// stops as soon as the drag leaves an edge.
				if (mDragHandler.hasMessages(3)) {
					mDragHandler.removeMessages(3);
				}
				scroll = false;
			}
		} else {
			scroll = false;
		}
		if (scroll && !mDragHandler.hasMessages(3)) {
			Message m = Message.obtain();
			// Each new scroll run starts from a 50 ms delay.
			SCROLL_MOVE_DELAY = 50;
			m.what = 3;
			mDragHandler.sendMessage(m);
			// Only a newly posted scroll message sets this flag; a drag that stays at the edge
			// while message 3 is pending does not set it again.
			doOneTimeAfterDragStarts = true;
		} else {
			rResult = scroll;
		}
		return rResult;
	}

	/**
	 * Moves tray item src - 1 to dst, rebuilds the list without animation, and records src as the
	 * current drag source, which keeps decideScrollMove active. It always returns true.
	 */
	private boolean addAndChangelistItem(int src, int dst) {
		Log.i("LegacyAppListWindow", "addAndChangelistItem src=" + String.format("dst=%d", src));
		mMultiWindowTrayInfo.moveToAppListItem(src - 1, dst);
		updateAppListRelayout(false);
		mcurSrcIndex = src;
		return true;
	}


    /*
     * Keeps the tray's app list as two parallel sets of item rows, one for a horizontal and one for a
     * vertical layout, and keeps them in step while items are reordered or dragged in from an edit
     * list. After each change, both row lists are rebuilt through
     * mMultiWindowTrayInfo.makeAppListForScrollView with the current edit mode and list position, and
     * mcurSrcIndex records where the dragged item now sits. The tray position, the handle position and
     * two help-UI flags are each stored under their own MultiUserPreferences name and read back with
     * defaults. The move button's image and the split guideline window follow the chosen position and
     * the split mode.
     */

    /**
     * Moves the item at index to curIndex and returns whether anything changed. Equal indexes do
     * nothing and return false. For example, index 2 and curIndex 5 reorder the list, rebuild both
     * orientations, set mcurSrcIndex to 5 and return true, so the next drag event compares against
     * 5.
     */
    private boolean changelistItem(int index, int curIndex) {
        int srcIndex = index;
        int dstIndex = curIndex;
        boolean ret = false;

        if (srcIndex != dstIndex) {
            Log.i("LegacyAppListWindow", "ChangeItem src=(" + srcIndex + ") dst=( "
                    + dstIndex);
            // reorderApplist takes the destination first and the source second.
            mMultiWindowTrayInfo.reorderApplist(dstIndex, srcIndex);
            // Both orientations are rebuilt so they show the same order.
            mMultiWindowTrayInfo.makeAppListForScrollView(mAppListHorizontal, mbEditmode, mAppListPosition);
            mMultiWindowTrayInfo.makeAppListForScrollView(mAppListVertical, mbEditmode, mAppListPosition);
            mcurSrcIndex = dstIndex;
            ret = true;
        }

        return ret;
    }

    /**
     * Applies an item dragged between the edit list and the app list. Whatever the action, it then
     * rebuilds both orientations, sets mcurSrcIndex to pkgIndex and returns true.
     */
    private boolean changlistItemFromEditList(int pkgIndex, int tag, int action) {

        LinearLayout LineWidget = null;
        View view = null;
        View viewHorizontal = null;
        Log.i("LegacyAppListWindow", "changlistItemFromEditList action=" + action);

        Log.i("LegacyAppListWindow", "changlistItemFromEditList app=" + tag + " edit =" + pkgIndex);

        if (action == DragEvent.ACTION_DRAG_EXITED) {
            // On exit, the item is taken out again through changeApplistItem with false.
            mMultiWindowTrayInfo.changeApplistItem(pkgIndex, tag, false);
            if (checkAppListLayout()) {
                // The child index comes from the list size before the list shrinks. Removing the
                // list entry first would shift the index by one. This relies on the container's
                // children matching the list order one to one.
                mTopLayoutHorizontal.removeViewAt(mAppListHorizontal.size() - 1);
                mAppListHorizontal.remove(mAppListHorizontal.size() - 1);
                mTopLayoutVertical.removeViewAt(mAppListVertical.size() - 1);
                mAppListVertical.remove(mAppListVertical.size() - 1);
            }
        } else if (action == DragEvent.ACTION_DRAG_LOCATION) {

            if (mAppListDragMode) {
                // On a drag location event, the item is added through changeApplistItem with true,
                // and one new row is inflated per orientation.
                mMultiWindowTrayInfo.changeApplistItem(pkgIndex, tag, true);

                LayoutInflater inflater = LayoutInflater.from(mContext);
                // inflate with attachToRoot true returns the parent rather than the new row, so
                // the row is fetched as the last child below.
                inflater.inflate(R.layout.app_list_icon_element, mTopLayoutVertical, true);
                inflater.inflate(R.layout.app_list_icon_element, mTopLayoutHorizontal, true);

                view = mTopLayoutVertical.getChildAt(mTopLayoutVertical.getChildCount()-1);
                viewHorizontal = mTopLayoutHorizontal.getChildAt(mTopLayoutHorizontal.getChildCount()-1);

                view.setOnDragListener(mAppListItemDragListener);
                view.setOnClickListener(mAppIconClickListener);
                view.setOnTouchListener(mAppIconTouchListener);
                view.setOnHoverListener(mFlashBarHoverListener);

                LineWidget = (LinearLayout) view.findViewById(R.id.item_layout);
                // The vertical row's item layout gets a wrap-content height.
                final LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) LineWidget.getLayoutParams();
                layoutParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                LineWidget.setLayoutParams(layoutParam);

                viewHorizontal.setOnDragListener(mAppListItemDragListener);
                viewHorizontal.setOnClickListener(mAppIconClickListener);
                viewHorizontal.setOnTouchListener(mAppIconTouchListener);
                viewHorizontal.setOnHoverListener(mFlashBarHoverListener);
                // The horizontal row keeps its left, top and right padding, and its bottom padding
                // is set to 0.
                int paddingTop = viewHorizontal.getPaddingTop();
                viewHorizontal.setPadding(viewHorizontal.getPaddingLeft(),
                        paddingTop, viewHorizontal.getPaddingRight(), 0);
                // Both lists grow by one, which the exit branch undoes by removing the last entry
                // from each.
                mAppListHorizontal.add((LinearLayout) viewHorizontal);
                mAppListVertical.add((LinearLayout) view);
            }
        }

        // This runs for every action, including ones neither branch handles.
        mMultiWindowTrayInfo.makeAppListForScrollView(mAppListHorizontal, mbEditmode, mAppListPosition);
        mMultiWindowTrayInfo.makeAppListForScrollView(mAppListVertical, mbEditmode, mAppListPosition);
        mcurSrcIndex = pkgIndex;
        return true;
    }

    /**
     * Searches the current app list by identity, re-fetching the list on each pass. It returns -1
     * when v is not a LinearLayout or is not found.
     */
    private int findeCurIndex(View v) {

        if (!(v instanceof LinearLayout))
            return -1;

        LinearLayout item = (LinearLayout) v;

        int count = getCurrentAppList().size();

        for (int i = 0; i < count; i++) {
            if (item == getCurrentAppList().get(i))
                return i;
        }

        return -1;
    }

    /**
     * The preference name and the key are the same string.
     */
    private void saveFlashBarCurPosition(int position) {
        MultiUserPreferences mUserPrefs;
        mUserPrefs = new MultiUserPreferences("FlashBarPosition", mContext);
        mUserPrefs.putInt("FlashBarPosition", position);
        mUserPrefs.commit();
    }

    /**
     * When nothing is stored, the default of 0 is below 101, so the first read gives 103. For
     * example, a stored 104 is returned as 104 with the help UI off, and as 103 with it on.
     */
    private int getFlashBarCurPosition() {
        int retPosition;
        MultiUserPreferences mUserPrefs;
        mUserPrefs = new MultiUserPreferences("FlashBarPosition", mContext);
        retPosition = mUserPrefs.getInt("FlashBarPosition", 0);
        // Fall back to position 103 when the stored value is out of range or the help UI is shown
        if (retPosition < 101 || retPosition > 104 || mEnableHelpUi) {
            retPosition = 103;
        }
        return retPosition;
    }

    private void saveFlashBarHandlePosition(int position) {
        MultiUserPreferences mUserPrefs;
        mUserPrefs = new MultiUserPreferences("FlashBarHandlePosition", mContext);
        mUserPrefs.putInt("FlashBarHandlePosition", position);
        mUserPrefs.commit();
    }

    /**
     * Defaults to 50 when unset, and unlike the tray position it has no range check.
     */
    private int getFlashBarHandlePosition() {
        int retPosition;
        MultiUserPreferences mUserPrefs;
        mUserPrefs = new MultiUserPreferences("FlashBarHandlePosition", mContext);
        retPosition = mUserPrefs.getInt("FlashBarHandlePosition", 50);
        return retPosition;
    }

    /**
     * Stored under its own preference name, which getFlashBarHelpUi reads back.
     */
    private void saveFlashBarHelpUi(boolean enable) {
        MultiUserPreferences mUserPrefs;
        mUserPrefs = new MultiUserPreferences("isEnableHelpUi", mContext);
        mUserPrefs.putBoolean("isEnableHelpUi", enable);
        mUserPrefs.commit();
    }

    private boolean getFlashBarHelpUi() {
        boolean bEnableFlashBarHelpUi;
        MultiUserPreferences mUserPrefs;
        mUserPrefs = new MultiUserPreferences("isEnableHelpUi", mContext);
        // Reads false when the flag was never saved.
        bEnableFlashBarHelpUi = mUserPrefs.getBoolean("isEnableHelpUi", false);
        return bEnableFlashBarHelpUi;
    }

    /**
     * Reads false when unset, and nothing here writes this flag.
     */
    private boolean getDragHelpUi() {
        boolean bEnableAppListDragHelpUi;
        MultiUserPreferences mUserPrefs;
        mUserPrefs = new MultiUserPreferences("isEnableDragHelpUi", mContext);
        bEnableAppListDragHelpUi = mUserPrefs.getBoolean("isEnableDragHelpUi", false);
        return bEnableAppListDragHelpUi;
    }

    /**
     * For each of the four positions 101 to 104, chooses one of four images by dragHelp and
     * pressed state. Any other position leaves the current image unchanged.
     */
    private void setImageToMoveButton(int position, boolean dragHelp) {
        boolean mode = mIsPressMoveBtn;

        switch (position) {
            case 101:
                if (dragHelp) {
                    if (mode) {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_top_expanded_pressed);
                    } else {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_top_expanded);
                    }
                } else {
                    if (mode) {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_top_collapsed_pressed);
                    } else {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_top_collapsed);
                    }
                }
                break;
            case 102:
                if (dragHelp) {
                    if (mode) {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_bottom_expanded_pressed);
                    } else {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_bottom_expanded);
                    }
                } else {
                    if (mode) {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_bottom_collapsed_pressed);
                    } else {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_bottom_collapsed);
                    }
                }
                break;
            case 103:
                if (dragHelp) {
                    if (mode) {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_left);
                    } else {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_left_expanded);
                    }
                } else {
                    if (mode) {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_left_collapsed_pressed);
                    } else {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_left_collapsed);
                    }
                }
                break;
            case 104:
                if (dragHelp) {
                    if (mode) {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_right_expanded_pressed);
                    } else {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_right_expanded);
                    }
                } else {
                    if (mode) {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_right_pressed);
                    } else {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_right);
                    }
                }
                break;
        }
    }

    /**
     * Same as the three-argument form with isRestore false.
     */
    private void updateSplitGuidePosition(boolean isSplitMode, boolean requestPreview) {
        updateSplitGuidePosition(isSplitMode, requestPreview, false);
    }

    /**
     * Does nothing unless GUI_SCALE_PREVIEW is set and all three guideline views exist. In split
     * mode, the window covers the display to the right of splitWidth and below the indicator. For
     * example, with a 1280 by 800 display, a splitWidth of 200 and an indicator of 40, it gets x
     * 200, y 40, width 1080 and height 760.
     */
    private void updateSplitGuidePosition(boolean isSplitMode, boolean requestPreview, boolean isRestore) {
        if (!MultiWindowTrayService.GUI_SCALE_PREVIEW) {
            return;
        }
        if (mWindowGuideline == null || mSplitGuideline == null || mPositionGuideline == null) {
            return;
        }
        // Read from a dimension resource and truncated to int. The same value is later passed to
        // requestSplitPreview.
        int splitWidth = (int) mContext.getResources().getDimension(R.dimen.flashbar_expanded_width);
        if (isSplitMode) {
            WindowManager.LayoutParams params = mWindowGuideline.getAttributes();
            params.x = splitWidth;
            params.y = getApplistIndicatorSize();
            params.width = mDisplayWidth - splitWidth;
            params.height = mDisplayHeight - params.y;
            mWindowGuideline.setAttributes(params);
            mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), params);
            mWindowGuideline.getDecorView().setVisibility(View.VISIBLE);

            // The move button is hidden while the guidelines show, and shown again when they go.
            mMoveBtn.setVisibility(View.GONE);
            mSplitGuideline.setVisibility(View.VISIBLE);
            mPositionGuideline.setVisibility(View.VISIBLE);

            updateSplitGuideLayout();
        } else {
            // Outside split mode, the window collapses to zero size at the origin and is hidden.
            WindowManager.LayoutParams params = mWindowGuideline.getAttributes();
            params.x = 0;
            params.y = 0;
            params.width = 0;
            params.height = 0;
            mWindowGuideline.setAttributes(params);
            mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), params);
            mWindowGuideline.getDecorView().setVisibility(View.GONE);

            mMoveBtn.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the guidelines' layout space, unlike GONE.
            mSplitGuideline.setVisibility(View.INVISIBLE);
            mPositionGuideline.setVisibility(View.INVISIBLE);
        }

        // The preview request is made only after the local guideline is updated, with the same
        // splitWidth.
        if (requestPreview) {
            mMultiWindowFacade.requestSplitPreview(isSplitMode, isRestore, splitWidth);
        }
    }

    /**
     * Forwards to the four-argument overload with true as the last argument.
     */
    private void updateAppListPosition(int position, boolean requestPreview, boolean isSplitMode) {
        updateAppListPosition(position, requestPreview, isSplitMode, true);
    }

    /*
     * Positions and animates a floating app-list window that docks to one of four screen edges, coded
     * 101 top, 102 bottom, 103 left and 104 right, with a handle button on the list.
     * updateAppListPosition does most of the work. It computes the window's WindowManager attributes
     * and the margins and sizes of the handle, background, scroll containers and edit bars for the
     * chosen edge and state, and pushes them to the window. It then records the edge and expanded flag
     * that the other methods read. updatePocketTrayLayout runs after it to size the optional pocket
     * tray against the vertical scroll area. openFlashBar, closeFlashBar and startFlashBarAnimation
     * pick an edge-specific animation from mAppListPosition, so they depend on that field being
     * current.
     */
    /**
     * The layout methods here assume that the views, resources and mLastConfig they touch are already
     * set. The only null checks are on mPocketLayout, mMoveBtn and the pocket tray labels, so any
     * other missing view throws.
     */

    /**
     * Lays out the window and its children for edge type. With animation, expand chooses between
     * the full-length list and a window shrunk to the handle alone. Without animation the full
     * layout is always built, offset from mPositionX/mPositionY, yet expand is still stored and
     * passed to setImageToMoveButton. updatePosition additionally persists the edge through
     * saveFlashBarCurPosition.
     */
    private void updateAppListPosition(int type, boolean animation, boolean expand, boolean updatePosition) {
        WindowManager.LayoutParams lp = mWindowAppList.getAttributes();
        // The margin params are copied from each view's current params, edited below, and
        // re-applied wrapped in new RelativeLayout params. The two edit-layout params below are
        // instead the views' own objects, cast in place.
        ViewGroup.MarginLayoutParams flashbarLp = new ViewGroup.MarginLayoutParams(
                mFlashBarHorizontal.getLayoutParams());

        ViewGroup.MarginLayoutParams flashbarVLP = new ViewGroup.MarginLayoutParams(
                mFlashBarVertical.getLayoutParams());

        ViewGroup.MarginLayoutParams mMoveBtnlp = new ViewGroup.MarginLayoutParams(
                mMoveBtn.getLayoutParams());

        ViewGroup.MarginLayoutParams mBranchingLp = new ViewGroup.MarginLayoutParams(
                mAppTrayBG.getLayoutParams());
        RelativeLayout.LayoutParams mEditParams = (RelativeLayout.LayoutParams)
                mEditLayout.getLayoutParams();

        RelativeLayout.LayoutParams mEditParams_h = (RelativeLayout.LayoutParams)
                mEditLayout_h.getLayoutParams();

        final int HIDE_BTN_WIDTH = (int)mResouces.getDimension(R.dimen.move_btn_width);
        final int HIDE_BTN_THICKNESS = (int)mResouces.getDimension(R.dimen.move_btn_height);

        final int CONTAINER_WIDTH = (int) mContext.getResources().getDimension(R.dimen.flashbar_expanded_width);
        // Full thickness of the expanded window across its edge. Example: handle thickness 40,
        // overlap 4, shadow 6 and container width 100 give 40 - 10 + 100 = 130. With
        // GUI_SCALE_PREVIEW set it is just the container width.
        final int CONTAINER_THICKNESS = !MultiWindowTrayService.GUI_SCALE_PREVIEW
                ? (int) mContext.getResources().getDimension(R.dimen.move_btn_height)
                	- (mMoveBtnOverlapMargin + mMoveBtnShadowMargin) +	CONTAINER_WIDTH
                : CONTAINER_WIDTH;
        final int APP_PADDING = (int)mResouces.getDimension(R.dimen.flashbar_list_side_margin);
        final int PADDING_VAL = (int)mResouces.getDimension(R.dimen.flashbar_list_padding);

        // Zero on the left edge, otherwise the handle thickness less the overlap, e.g. 40 - 4 =
        // 36. Only the right-edge branch applies a non-zero value, as the edit bar's left margin.
        final int HIDE_BUTTON_LEFT_MARGIN = type == 103
                ? 0 : HIDE_BTN_THICKNESS - mMoveBtnOverlapMargin;

        switch (type) {
        case 101:
            // Flashbar top
            if (animation) {
                if (expand) {
                    // Expanded: the window spans the display width just below the indicator. The
                    // handle sits past the container (top margin = container width less overlap
                    // and shadow), at the handle position along the bar.
                    lp.x = 0;
                    lp.y = getApplistIndicatorSize();
                    lp.width = mDisplayWidth;
                    lp.height = CONTAINER_THICKNESS;
                    mMoveBtnlp.topMargin = CONTAINER_WIDTH - (mMoveBtnOverlapMargin + mMoveBtnShadowMargin);
                    mMoveBtnlp.leftMargin = getAppListHandlePosition();
                    mMoveBtn.setContentDescription(mContext.getString(R.string.contents_desc_flashbar_open));
                    mFlashBarHorizontal.setVisibility(View.VISIBLE);
                    mAppTrayBG.setVisibility(View.VISIBLE);
                } else {
                    // Collapsed: the window shrinks to the handle's own size at the handle
                    // position and starts the overlap margin above the indicator size. The list
                    // and background are hidden.
                    lp.x = getAppListHandlePosition();
                    lp.y = getApplistIndicatorSize() - mMoveBtnOverlapMargin;
                    lp.width = HIDE_BTN_WIDTH;
                    lp.height = HIDE_BTN_THICKNESS;
                    mMoveBtnlp.topMargin = 0;
                    mMoveBtnlp.leftMargin = 0;
                    mMoveBtn.setContentDescription(mContext.getString(R.string.contents_desc_flashbar_close));
                    mFlashBarHorizontal.setVisibility(View.INVISIBLE);
                    mAppTrayBG.setVisibility(View.INVISIBLE);
                }
            } else {
                // The handle's left margin is getAppListHandlePosition(), so its left edge lands
                // at mPositionX - HIDE_BTN_WIDTH / 2 and its centre at mPositionX. Example:
                // position 500, handle position 200 and width 80 give lp.x = 500 - 200 - 40 = 260
                // and a handle spanning 460 to 540.
                lp.x = mPositionX - getAppListHandlePosition() - HIDE_BTN_WIDTH / 2;
                lp.y = mPositionY - (CONTAINER_THICKNESS - HIDE_BTN_WIDTH / 2);
                lp.width = mDisplayWidth;
                lp.height = CONTAINER_THICKNESS;
                mMoveBtnlp.topMargin = CONTAINER_WIDTH - (mMoveBtnOverlapMargin + mMoveBtnShadowMargin);
                mMoveBtnlp.leftMargin = getAppListHandlePosition();
                mFlashBarHorizontal.setVisibility(View.VISIBLE);
                mAppTrayBG.setVisibility(View.VISIBLE);
            }
            // For the top edge the horizontal edit bar reserves the handle thickness at its
            // bottom, where this layout puts the handle. The vertical edit bar is hidden for both
            // horizontal edges.
            mEditParams_h.setMargins(0, 0, 0, HIDE_BTN_THICKNESS);
            mEditLayout_h.setLayoutParams(mEditParams_h);

            mEditLayout.setVisibility(View.INVISIBLE);
            mEditLayout_h.setVisibility(View.VISIBLE);

            flashbarLp.setMargins(0, 0, 0, 0);
            // The horizontal list is narrowed from the display width by a fixed dimension. It has
            // no margins, because the handle sits after it on this edge.
            flashbarLp.width = mDisplayWidth - (int) mResouces.getDimension(R.dimen.edit_icon_width);

            mFlashBarHorizontal.setLayoutParams(new RelativeLayout.
                    LayoutParams(flashbarLp));

            if (isPortrait()) {
                mAppTrayBG.setBackgroundResource(R.drawable.tray_bar_bg_top);
            } else {
                mAppTrayBG.setBackgroundResource(R.drawable.tray_bar_bg_top_land);
            }
            // The background spans the display width at container-width height. The handle takes
            // its horizontal shape, HIDE_BTN_WIDTH wide and HIDE_BTN_THICKNESS tall.
            mBranchingLp.setMargins(0, 0, 0, 0);
            mBranchingLp.width = mDisplayWidth;
            mBranchingLp.height = CONTAINER_WIDTH;
            mMoveBtnlp.width = HIDE_BTN_WIDTH;
            mMoveBtnlp.height = HIDE_BTN_THICKNESS;
            mFlashBarVertical.setVisibility(View.INVISIBLE);
            break;
        case 102:
            // Flashbar bottom
            if (animation) {
                if (expand) {
                    lp.x = 0;
                    // Expanded at the bottom: the window ends at the display's bottom edge, and
                    // the handle is at its top with top margin 0.
                    lp.y = mDisplayHeight - CONTAINER_THICKNESS;
                    lp.width = mDisplayWidth;
                    lp.height = CONTAINER_THICKNESS;
                    mMoveBtnlp.topMargin = 0;
                    mMoveBtnlp.leftMargin = getAppListHandlePosition();
                    mMoveBtn.setContentDescription(mContext.getString(R.string.contents_desc_flashbar_open));
                    mFlashBarHorizontal.setVisibility(View.VISIBLE);
                    mAppTrayBG.setVisibility(View.VISIBLE);
                } else {
                    // Collapsed: the handle-sized window is moved down by the overlap margin, so
                    // that much of it extends past the display bottom.
                    lp.x = getAppListHandlePosition();
                    lp.y = mDisplayHeight - HIDE_BTN_THICKNESS
                            + mMoveBtnOverlapMargin;
                    lp.width = HIDE_BTN_WIDTH;
                    lp.height = HIDE_BTN_THICKNESS;
                    mMoveBtnlp.topMargin = 0;
                    mMoveBtnlp.leftMargin = 0;
                    mMoveBtn.setContentDescription(mContext.getString(R.string.contents_desc_flashbar_close));
                    mFlashBarHorizontal.setVisibility(View.INVISIBLE);
                    mAppTrayBG.setVisibility(View.INVISIBLE);
                }
            } else {
                lp.x = mPositionX - getAppListHandlePosition() - HIDE_BTN_WIDTH / 2;
                // The handle is at the window's top with height HIDE_BTN_THICKNESS, so subtracting
                // half of it centres the handle on mPositionY. x is centred on mPositionX as in
                // the top case.
                lp.y = mPositionY - HIDE_BTN_THICKNESS / 2;
                lp.width = mDisplayWidth;
                lp.height = CONTAINER_THICKNESS;
                mMoveBtnlp.topMargin = 0;
                mMoveBtnlp.leftMargin = getAppListHandlePosition();
                mFlashBarHorizontal.setVisibility(View.VISIBLE);
                mAppTrayBG.setVisibility(View.VISIBLE);
            }

            // On the bottom edge the handle occupies the top strip. The edit bar and the list are
            // therefore pushed down by the handle thickness, and the background by that thickness
            // less overlap and shadow.
            mEditParams_h.setMargins(0, HIDE_BTN_THICKNESS, 0, 0);
            mEditLayout_h.setLayoutParams(mEditParams_h);

            mEditLayout.setVisibility(View.INVISIBLE);
            mEditLayout_h.setVisibility(View.VISIBLE);

            flashbarLp.setMargins(0, HIDE_BTN_THICKNESS, 0, 0);
            flashbarLp.width = mDisplayWidth - (int) mResouces.getDimension(R.dimen.edit_icon_width);

            mFlashBarHorizontal.setLayoutParams(new RelativeLayout.
                    LayoutParams(flashbarLp));

            if (isPortrait()) {
                mAppTrayBG.setBackgroundResource(R.drawable.tray_bar_bg_bottom);
            } else {
                mAppTrayBG.setBackgroundResource(R.drawable.tray_bar_bg_bottom_land);
            }
            mBranchingLp.setMargins(0, HIDE_BTN_THICKNESS - (mMoveBtnOverlapMargin + mMoveBtnShadowMargin), 0, 0);
            mBranchingLp.width = mDisplayWidth;
            mBranchingLp.height = CONTAINER_WIDTH;
            mMoveBtnlp.width = HIDE_BTN_WIDTH;
            mMoveBtnlp.height = HIDE_BTN_THICKNESS;
            mFlashBarVertical.setVisibility(View.INVISIBLE);
            break;
        case 103:
            // Flashbar left
            if (animation) {
                if (expand) {
                    lp.x = 0;
                    lp.y = getApplistIndicatorSize();
                    // Expanded on the left: a full-height column below the indicator, with the
                    // handle past the container at the handle position and a side-specific handle
                    // image. The pocket layout, if present, is shown left-aligned.
                    lp.width = CONTAINER_THICKNESS;
                    lp.height = mDisplayHeight - getApplistIndicatorSize();
                    mMoveBtnlp.topMargin = getAppListHandlePosition();
                    mMoveBtnlp.leftMargin = CONTAINER_WIDTH - (mMoveBtnOverlapMargin + mMoveBtnShadowMargin);
                    mMoveBtn.setImageResource(R.drawable.tray_handle_left_expanded);
                    mMoveBtn.setContentDescription(mContext.getString(R.string.contents_desc_flashbar_open));
                    mFlashBarVertical.setVisibility(View.VISIBLE);
                    mAppTrayBG.setVisibility(View.VISIBLE);
                    if (mPocketLayout != null) {
                        mPocketLayout.setVisibility(View.VISIBLE);
                        mPocketLayout.setGravity(Gravity.LEFT);
                    }
                } else {
                    // Collapsed: the handle-sized window, thickness wide and width tall, is pulled
                    // left by the overlap margin so part of it is off screen. It sits at the
                    // handle position below the indicator.
                    lp.x = 0 - mMoveBtnOverlapMargin;
                    lp.y = getApplistIndicatorSize() + getAppListHandlePosition();
                    lp.width = HIDE_BTN_THICKNESS;
                    lp.height = HIDE_BTN_WIDTH;
                    mMoveBtnlp.topMargin = 0;
                    mMoveBtnlp.leftMargin = 0;
                    mMoveBtn.setContentDescription(mContext.getString(R.string.contents_desc_flashbar_close));
                    mFlashBarVertical.setVisibility(View.INVISIBLE);
                    mAppTrayBG.setVisibility(View.INVISIBLE);
                    if (mPocketLayout != null) {
                        mPocketLayout.setVisibility(View.INVISIBLE);
                        mPocketLayout.setGravity(Gravity.LEFT);
                    }
                }
            } else {
                // The handle's top margin is getAppListHandlePosition(), so its top lands at
                // mPositionY + indicator - HIDE_BTN_WIDTH / 2. Its centre is therefore at
                // mPositionY plus the indicator size.
                lp.x = mPositionX - (CONTAINER_THICKNESS - HIDE_BTN_WIDTH / 2);
                lp.y = mPositionY + getApplistIndicatorSize() - getAppListHandlePosition() - HIDE_BTN_WIDTH / 2;
                lp.width = CONTAINER_THICKNESS;
                lp.height = mDisplayHeight - getApplistIndicatorSize();
                mMoveBtnlp.topMargin = getAppListHandlePosition();
                mMoveBtnlp.leftMargin = CONTAINER_WIDTH - (mMoveBtnOverlapMargin + mMoveBtnShadowMargin);
                mMoveBtn.setImageResource(R.drawable.tray_handle_left_expanded);
                mFlashBarVertical.setVisibility(View.VISIBLE);
                mAppTrayBG.setVisibility(View.VISIBLE);
                if (mPocketLayout != null) {
                    mPocketLayout.setVisibility(View.VISIBLE);
                    mPocketLayout.setGravity(Gravity.LEFT);
                }
            }
            // HIDE_BUTTON_LEFT_MARGIN is zero on this edge, so the edit bar keeps no margin. The
            // edit bar is hidden whenever a pocket layout exists.
            mEditParams.setMargins(0, 0, HIDE_BUTTON_LEFT_MARGIN, 0);
            mEditLayout.setLayoutParams(mEditParams);
            if (mPocketLayout != null) {
                mEditLayout.setVisibility(View.INVISIBLE);
            } else {
                mEditLayout.setVisibility(View.VISIBLE);
            }
            mEditLayout_h.setVisibility(View.INVISIBLE);

            // Landscape reads one edit bar height and every other orientation reads another.
            int editBarHeight_Left;
            if (mLastConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                editBarHeight_Left = (int) mResouces.getDimension(R.dimen.flashbar_list_top_margin_land);
            } else {
                editBarHeight_Left = (int) mResouces.getDimension(R.dimen.flashbar_list_top_margin);
            }

            // List height is the display height minus the edit area, the indicator and the edit
            // bar, e.g. 1000 - 200 - 50 - 60 = 690. When a pocket layout exists,
            // updatePocketTrayLayout overwrites this height later in the same call.
            flashbarVLP.height = mDisplayHeight - getEditAreaHeight() -
                    getApplistIndicatorSize() - editBarHeight_Left;
            flashbarVLP.setMargins(0, editBarHeight_Left, APP_PADDING, 0);
            mFlashBarVertical.setLayoutParams(new RelativeLayout.
                    LayoutParams(flashbarVLP));

            // Only the left and right padding change. Top and bottom are read back so they stay as
            // they are.
            mTopLayoutVertical.setPadding(PADDING_VAL,
                    mTopLayoutVertical.getPaddingTop(),
                    PADDING_VAL,
                    mTopLayoutVertical.getPaddingBottom());

            mAppTrayBG.setBackgroundResource(R.drawable.tray_bar_bg_left);

            mBranchingLp.setMargins(0, 0, 0, 0);
            mBranchingLp.width = CONTAINER_WIDTH;
            mBranchingLp.height = mDisplayHeight - getApplistIndicatorSize();
            mMoveBtnlp.width = HIDE_BTN_THICKNESS;
            mMoveBtnlp.height = HIDE_BTN_WIDTH;
            mFlashBarHorizontal.setVisibility(View.INVISIBLE);
            break;

        case 104:
            // Flashbar right
            if (animation) {
                if (expand) {
                    // Expanded on the right: the column starts at display width minus the full
                    // thickness, with the handle at left margin 0. When a pocket layout exists,
                    // both edit bars are also hidden here.
                    lp.x = mDisplayWidth - CONTAINER_THICKNESS;
                    lp.y = getApplistIndicatorSize();
                    lp.width = CONTAINER_THICKNESS;
                    lp.height = mDisplayHeight - getApplistIndicatorSize();
                    mMoveBtnlp.topMargin = getAppListHandlePosition();
                    mMoveBtnlp.leftMargin = 0;
                    mMoveBtn.setImageResource(R.drawable.tray_handle_right_expanded);
                    mMoveBtn.setContentDescription(mContext.getString(R.string.contents_desc_flashbar_open));
                    mFlashBarVertical.setVisibility(View.VISIBLE);
                    mAppTrayBG.setVisibility(View.VISIBLE);
                    if (mPocketLayout != null) {
                        mPocketLayout.setVisibility(View.VISIBLE);
                        mPocketLayout.setGravity(Gravity.RIGHT);
                        mEditLayout.setVisibility(View.INVISIBLE);
                        mEditLayout_h.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Collapsed: the handle-sized window is shifted right by the overlap margin,
                    // so that much extends past the display's right edge.
                    lp.x = mDisplayWidth - HIDE_BTN_THICKNESS + mMoveBtnOverlapMargin;
                    lp.y = getApplistIndicatorSize() + getAppListHandlePosition();
                    lp.width = HIDE_BTN_THICKNESS;
                    lp.height = HIDE_BTN_WIDTH;
                    mMoveBtnlp.topMargin = 0;
                    mMoveBtnlp.leftMargin = 0;
                    mMoveBtn.setContentDescription(mContext.getString(R.string.contents_desc_flashbar_close));
                    mFlashBarVertical.setVisibility(View.INVISIBLE);
                    mAppTrayBG.setVisibility(View.INVISIBLE);
                    if (mPocketLayout != null) {
                        mPocketLayout.setVisibility(View.INVISIBLE);
                        mPocketLayout.setGravity(Gravity.RIGHT);
                    }
                }
            } else {
                // The handle sits at left margin 0 with width HIDE_BTN_THICKNESS, so subtracting
                // half of it centres the handle horizontally on mPositionX. y follows the
                // left-edge formula.
                lp.x = mPositionX - HIDE_BTN_THICKNESS / 2;
                lp.y = mPositionY + getApplistIndicatorSize() - getAppListHandlePosition() - HIDE_BTN_WIDTH / 2;
                lp.width = CONTAINER_THICKNESS;
                lp.height = mDisplayHeight - getApplistIndicatorSize();
                mMoveBtnlp.topMargin = getAppListHandlePosition();
                mMoveBtnlp.leftMargin = 0;
                mMoveBtn.setImageResource(R.drawable.tray_handle_right_expanded);
                mFlashBarVertical.setVisibility(View.VISIBLE);
                mAppTrayBG.setVisibility(View.VISIBLE);
                if (mPocketLayout != null) {
                    mPocketLayout.setVisibility(View.VISIBLE);
                    mPocketLayout.setGravity(Gravity.RIGHT);
                    mEditLayout.setVisibility(View.INVISIBLE);
                    mEditLayout_h.setVisibility(View.INVISIBLE);
                }
            }

            // On the right edge the edit bar, list and background all start after the handle strip
            // on the left. The list adds APP_PADDING on top of the handle thickness.
            mEditParams.setMargins(HIDE_BUTTON_LEFT_MARGIN, 0, 0, 0);
            mEditLayout.setLayoutParams(mEditParams);
            if (mPocketLayout != null) {
                mEditLayout.setVisibility(View.INVISIBLE);
            } else {
                mEditLayout.setVisibility(View.VISIBLE);
            }
            mEditLayout_h.setVisibility(View.INVISIBLE);
            int editBarHeight_Right;
            if (mLastConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                editBarHeight_Right = (int) mResouces.getDimension(R.dimen.flashbar_list_top_margin_land);
            } else {
                editBarHeight_Right = (int) mResouces.getDimension(R.dimen.flashbar_list_top_margin);
            }
            flashbarVLP.height = mDisplayHeight - getEditAreaHeight() -
                    getApplistIndicatorSize() - editBarHeight_Right;
            flashbarVLP.setMargins(HIDE_BTN_THICKNESS + APP_PADDING, editBarHeight_Right, 0, 0);
            mFlashBarVertical.setLayoutParams(new RelativeLayout.
                    LayoutParams(flashbarVLP));

            mTopLayoutVertical.setPadding(PADDING_VAL,
                    mTopLayoutVertical.getPaddingTop(),
                    PADDING_VAL,
                    mTopLayoutVertical.getPaddingBottom());

            mAppTrayBG.setBackgroundResource(R.drawable.tray_bar_bg_right);

            mBranchingLp.setMargins(HIDE_BTN_THICKNESS - (mMoveBtnOverlapMargin + mMoveBtnShadowMargin), 0, 0, 0);
            mBranchingLp.width = CONTAINER_WIDTH;
            mBranchingLp.height = mDisplayHeight - getApplistIndicatorSize();
            mMoveBtnlp.width = HIDE_BTN_THICKNESS;
            mMoveBtnlp.height = HIDE_BTN_WIDTH;
            mFlashBarHorizontal.setVisibility(View.INVISIBLE);
            break;
        }
        // Common tail for every edge: apply the handle and background params, push the attributes
        // through both the Window and the WindowManager, make the decor view visible and refresh
        // the service's foreground state. An unknown type skips the switch and reapplies the
        // unchanged params.
        setImageToMoveButton(type, expand);
        mMoveBtn.setLayoutParams(new RelativeLayout.LayoutParams(mMoveBtnlp));
        mAppTrayBG.setLayoutParams(new RelativeLayout.LayoutParams(mBranchingLp));

        mWindowAppList.setAttributes(lp);
        mWindowManager.updateViewLayout(mWindowAppList.getDecorView(), lp);
        mWindowAppList.getDecorView().setVisibility(View.VISIBLE);
        mService.updateForeground();

        // The fields are written only after the window update. setOffsetForAnim reads
        // mAppListPosition rather than its argument, so it must run after this assignment.
        // updatePocketTrayLayout likewise relies on the new edge and on the list height set above.
        mAppListPosition = type;
        mExpandAppList = expand;
        setOffsetForAnim(type);
        dismissHistoryWindow(true);
        // Called with animation and close both false, so the tray's current open state is kept.
        updatePocketTrayLayout(mAppListPosition, false, false);
        if (updatePosition) {
            saveFlashBarCurPosition(type);
        }
    }

    /**
     * Refreshes the pocket-tray labels only when the update flag is set and every label and button
     * exists; otherwise it does nothing. The edit label switches text with mbEditmode, and the
     * buttons are invalidated so they redraw.
     */
    private void updatePocketTrayButtonText() {
        if (mNeedUpdatePocketTrayButtonText && mContext != null
                && mPocketEditText != null && mPocketTemplateText != null
                && mPocketHelpText != null
                && mPocketEditBtn != null && mPocketTemplateBtn != null
                && mPocketHelpBtn != null) {
            mPocketEditText.setText(mContext.getString(mbEditmode
                    ? R.string.done_label
                    : R.string.edit_label));
            mPocketTemplateText.setText(mContext.getString(R.string.flash_bar_edit_title_tempalte));
            mPocketHelpText.setText(mContext.getString(R.string.help_tap_title));
            mPocketEditBtn.invalidate();
            mPocketTemplateBtn.invalidate();
            mPocketHelpBtn.invalidate();
        }
    }

    /**
     * Sizes the pocket tray and the vertical list together. It does nothing without a pocket
     * layout, and with one it requires mPocketOpenBtn and mPocketTrayBody to be non-null. Only 103
     * and 104 set the tray's background and margins; other positions keep the copied margins.
     */
    private void updatePocketTrayLayout(int position, boolean animation, boolean close) {
        if (mPocketLayout != null) {
            ViewGroup.MarginLayoutParams pocketLp =
                    new ViewGroup.MarginLayoutParams(mPocketLayout.getLayoutParams());
            // This is the list's own params object, cast rather than copied, so its height changes
            // in place before being re-applied below.
            ViewGroup.MarginLayoutParams mBtnContainerLP =
                    (ViewGroup.MarginLayoutParams) mFlashBarVertical.getLayoutParams();

            final int CONTAINER_WIDTH = (int) mResouces.getDimension(R.dimen.move_btn_height);
            final int POCKET_BUTTON_TOP_MARGIN = (int) mResouces.getDimension(R.dimen.pocket_tray_bottom_margin);
            final int HIDE_BTN_THICKNESS = (int) mResouces.getDimension(R.dimen.pocket_tray_body_height);
            final int POCKET_BUTTON_LEFT_MARGIN = CONTAINER_WIDTH -
                    (mMoveBtnOverlapMargin + mMoveBtnShadowMargin);
            // Height available below the pocket button margin and the indicator. Example: display
            // 1000, top margin 100 and indicator 50 give 850.
            final int POCKET_BTN_HEIGHT = mDisplayHeight - (POCKET_BUTTON_TOP_MARGIN
                    + getApplistIndicatorSize());

            int pocketBtnContainerHeight = mBtnContainerLP.height;
            int pocketHeight;
            // With P = 850 and HIDE_BTN_THICKNESS 60: closing clears the open flag and gives both
            // list and tray offset 850. An open tray gets offset 790, and the list keeps 850 only
            // while animating. A closed tray keeps the list at 850 and drops the tray offset to
            // 790 only while animating.
            if (close) {
                pocketHeight = POCKET_BTN_HEIGHT;
                mPocketOpenBtn.setBackgroundResource(R.drawable.tray_pocket_open_btn);
                mOpenPocketTray = false;
                pocketBtnContainerHeight = pocketHeight;
            } else if (mOpenPocketTray) {
                pocketHeight = POCKET_BTN_HEIGHT - HIDE_BTN_THICKNESS;
                if (animation) {
                    pocketBtnContainerHeight = pocketHeight + HIDE_BTN_THICKNESS;
                } else {
                    pocketBtnContainerHeight = pocketHeight;
                }
                mPocketOpenBtn.setBackgroundResource(R.drawable.tray_pocket_close_btn);
            } else {
                pocketBtnContainerHeight = POCKET_BTN_HEIGHT;
                if (animation) {
                    pocketHeight = pocketBtnContainerHeight - HIDE_BTN_THICKNESS;
                } else {
                    pocketHeight = pocketBtnContainerHeight;
                }
                mPocketOpenBtn.setBackgroundResource(R.drawable.tray_pocket_open_btn);
            }
            // pocketHeight becomes the tray's top margin, below the list. On the right edge the
            // tray is also indented by the container width less overlap and shadow.
            switch(position) {
            case 104:
                mPocketLayout.setBackgroundResource(R.drawable.tray_bar_bg_right);
                pocketLp.setMargins(POCKET_BUTTON_LEFT_MARGIN, pocketHeight, 0, 0);
                break;
            case 103:
                mPocketLayout.setBackgroundResource(R.drawable.tray_bar_bg_left);
                pocketLp.setMargins(0, pocketHeight, 0, 0);
                break;
            default:
                break;
            }
            mBtnContainerLP.height = pocketBtnContainerHeight;
            mFlashBarVertical.setLayoutParams(new RelativeLayout.LayoutParams(mBtnContainerLP));
            mPocketLayout.setLayoutParams(new FrameLayout.LayoutParams(pocketLp));
            // The tray body is visible while animating or when the tray is open, and only then are
            // its button labels refreshed.
            if (animation || mOpenPocketTray) {
                updatePocketTrayButtonText();
                mPocketTrayBody.setVisibility(View.VISIBLE);
            } else {
                mPocketTrayBody.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Chooses the offset from mAppListPosition, not from type. Top, bottom and unknown edges leave
     * the previous offset in place.
     */
    private void setOffsetForAnim(int type) {
        switch (mAppListPosition) {
        case 101:
        case 102:
        default:
            break;
        case 103:
            mOffsetForAnim = (int) mContext.getResources().getDimension(R.dimen.flashbar_expanded_width);
            break;
        case 104:
            mOffsetForAnim = -(int) mContext.getResources().getDimension(R.dimen.flashbar_expanded_width);
            break;
        }
    }

    /**
     * Expands only when currently collapsed. It announces the handle through accessibility,
     * captures the global system UI visibility, relays out the list and runs the edge's open
     * animation. Any edge other than 101, 102 or 104 gets the 103 animation.
     */
    private void openFlashBar() {
        if (!mExpandAppList) {
            if (mMoveBtn != null) {
                mMoveBtn.setContentDescription(mContext.getString(R.string.contents_desc_flashbar_close));
                mMoveBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
            mSystemUiVisibility = mMultiWindowFacade.getGlobalSystemUiVisibility();
            updateAppListRelayout(false);
            Animation a;
            if (mAppListPosition == 102) {
                a = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_open_bottom);
            } else if (mAppListPosition == 101) {
                a = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_open_top);
            } else if (mAppListPosition == 104) {
                a = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_open_right);
            } else {
                a = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_open_left);
            }
            setFlashBarAnimation(a, true, false);
            updateSplitGuidePosition(true, true);
        }
    }

    /**
     * Delegates with hideAnimation false, a flag that is only passed on to
     * updateSplitGuidePosition.
     */
    private void closeFlashBar() {
        closeFlashBar(false);
    }

    /**
     * Collapses only when expanded. It updates the handle's accessibility text, dismisses the
     * history window and runs the edge's close animation. It then closes the pocket tray, which
     * clears mOpenPocketTray, and moves the split guide.
     */
    private void closeFlashBar(boolean hideAnimation) {
        if (mExpandAppList) {
            if (mMoveBtn != null) {
                mMoveBtn.setContentDescription(mContext.getString(R.string.contents_desc_flashbar_open));
                mMoveBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                ViewGroup.MarginLayoutParams mMoveBtnlp = new ViewGroup.MarginLayoutParams(
                        mMoveBtn.getLayoutParams());
                // Pushes the handle far outside the visible area. Every edge case of
                // updateAppListPosition sets its left margin again.
                mMoveBtnlp.leftMargin = -10000;
                mMoveBtn.setLayoutParams(new RelativeLayout.LayoutParams(mMoveBtnlp));
            }
            dismissHistoryWindow(false);
            Animation a;
            if (mAppListPosition == 102) {
                a = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_close_bottom);
            } else if (mAppListPosition == 101) {
                a = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_close_top);
            } else if (mAppListPosition == 104) {
                a = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_close_right);
            } else {
                a = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_close_left);
            }
            setFlashBarAnimation(a, false, false);
            updatePocketTrayLayout(mAppListPosition, false, true);
            updateSplitGuidePosition(false, true, hideAnimation);
        }
    }

    /**
     * Records appear in mStartFlashBar. It then loads the edge's appear or disappear animation,
     * with the same fallback to the 103 animation for other edge values.
     */
    private void startFlashBarAnimation(boolean appear, boolean animation) {
        mStartFlashBar = appear;
        Animation a;
        if (appear) {
            if (mAppListPosition == 102) {
                a = AnimationUtils.loadAnimation(mContext, R.anim.open_bottom_layer);
            } else if (mAppListPosition == 101) {
                a = AnimationUtils.loadAnimation(mContext, R.anim.open_top_layer);
            } else if (mAppListPosition == 104) {
                a = AnimationUtils.loadAnimation(mContext, R.anim.open_right_layer);
            } else {
                a = AnimationUtils.loadAnimation(mContext, R.anim.open_left_layer);
            }
            // When either help UI is enabled, the appear animation always runs with animation
            // true, whatever the caller passed.
            if (mEnableHelpUi || mEnableDragHelpUi) {
                animation = true;
            }
            setFlashBarAnimation(a, animation, false);
        } else {
            if (mAppListPosition == 102) {
                a = AnimationUtils.loadAnimation(mContext, R.anim.close_bottom_layer);
            } else if (mAppListPosition == 101) {
                a = AnimationUtils.loadAnimation(mContext, R.anim.close_top_layer);
            } else if (mAppListPosition == 104) {
                a = AnimationUtils.loadAnimation(mContext, R.anim.close_right_layer);
            } else {
                a = AnimationUtils.loadAnimation(mContext, R.anim.close_left_layer);
            }
            // Only the disappear path passes true as the last argument to setFlashBarAnimation.
            // The appear path passes false.
            setFlashBarAnimation(a, animation, true);
        }
    }


    /*
     * Drives the tray's app-list window: it expands and collapses the main frame with animations,
     * re-lays it out when the configuration changes, and runs the dialogs that save, delete and reset
     * templates. setFlashBarAnimation records the open state on the controller and cancels any running
     * frame animation. It then posts the expand work through mTimerHandler, or runs a collapse
     * animation that hides the window's decor view when it ends. The delete and reset confirm dialogs
     * share the mbSynchronizeConfirmDialog guard, so only one of them can be open at a time. Every
     * dialog borrows mMainFrame's window token, so the main frame must exist before any dialog is
     * created.
     */

    /**
     * Starts the expand or collapse animation on mMainFrame. finishtray skips the final reposition
     * after a collapse. With no main frame, nothing is done, and the controller's tray state is
     * not updated either.
     */
    private void setFlashBarAnimation(final Animation ani, final boolean expand, final boolean finishtray) {
        if (this.mMainFrame == null) {
            return;
        }
        mAppListController.setMWTrayOpenState(expand);
        // The old listener is detached before cancel, so an interrupted collapse cannot hide the
        // window after a new expand has begun.
        Animation currentAni = this.mMainFrame.getAnimation();
        if (currentAni != null) {
            currentAni.setAnimationListener(null);
            currentAni.cancel();
            // The interrupted animation may have left the move button hidden, so it is shown again
            // unless MultiWindowTrayService.GUI_SCALE_PREVIEW is set.
            if (mMoveBtn != null && mMoveBtn.getVisibility() == View.GONE && !MultiWindowTrayService.GUI_SCALE_PREVIEW)
                mMoveBtn.setVisibility(View.VISIBLE);
        }

        if (expand) {
            // Hidden only until the posted runnable below runs, which makes it visible again
            // before the animation starts.
            if (mMoveBtn != null && mMoveBtn.getVisibility() == View.VISIBLE
                    && !MultiWindowTrayService.GUI_SCALE_PREVIEW)
                mMoveBtn.setVisibility(View.GONE);

            // The expand work runs as a handler message after the current call returns; the
            // runnable is kept in mLastPostAnimationRunnable.
            mLastPostAnimationRunnable = new Runnable() {
                @Override
                public void run() {

                    if (mMoveBtn != null && mMoveBtn.getVisibility() == View.GONE
                            && !MultiWindowTrayService.GUI_SCALE_PREVIEW)
                        mMoveBtn.setVisibility(View.VISIBLE);
                    // A failed reposition is logged and swallowed so the expand animation still
                    // starts.
                    try {
                        updateAppListPosition(mAppListPosition, true, expand);
                    } catch (Exception e) {
                        Log.e("LegacyAppListWindow", "Exception in mWindowAppList");
                    }

                    ani.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            showHelpUi();
                            // A drag help UI that was showing cancels the pending collapse timer,
                            // and its flag is cleared so this happens only once.
                            if (mShowDragHelpUi) {
                                cancelCollapseTimer();
                                mShowDragHelpUi = false;
                            }

                            mService.hideDnDHelpPopup();

                            // do not show help popup for traybar
                            // if do not show help popup is checked
                            if (Settings.System.getIntForUser(mContext.getContentResolver(),
                                    "do_not_show_help_popup_traybar",
                                    0, UserHandle.USER_CURRENT) == 0) {
                                showTraybarHelpPopup();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });
                    mMainFrame.startAnimation(ani);
                    // The auto-collapse timer is started only when the center bar help UI is not
                    // enabled.
                    if (!mEnableCenterBarHelpUi)
                        startCollapseTimer();
                }
            };
            mTimerHandler.post(mLastPostAnimationRunnable);

        } else {
            // Collapsing marks the list closed at once, not when the animation ends.
            mExpandAppList = expand;

            // Drops any queued 202 messages so they do not run after the collapse has started.
            if (mTimerHandler.hasMessages(202)) {
                mTimerHandler.removeMessages(202);
            }

            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideHelpUi();
                    hideDragHelpUi();
                    hideTraybarHelpPopup();

                    // The window is hidden only after the animation finishes, so the collapse
                    // stays visible while it runs.
                    mWindowAppList.getDecorView().setVisibility(View.GONE);
                    mService.updateForeground();

                    // Unless the tray is finishing, the list is repositioned in its collapsed
                    // state.
                    if (!finishtray)
                        updateAppListPosition(mAppListPosition, true, false);
                }
            });
            mMainFrame.startAnimation(ani);
        }
    }

    /**
     * Loads the three help-tap animations and binds each to its listener field; those fields must
     * already be set.
     */
    private void helpTapAnimationInit(Context context) {
        mShowAnimation = AnimationUtils.loadAnimation(context, R.anim.mwtray_showing);
        mShowAnimation.setAnimationListener(mShowAnimationListener);
        mFadingAnimation = AnimationUtils.loadAnimation(context, R.anim.mwtray_fading);
        mFadingAnimation.setAnimationListener(mFadingAnimationListener);
        mFlashingAnimation = AnimationUtils.loadAnimation(context, R.anim.mwtray_flashing);
        mFlashingAnimation.setAnimationListener(mFlashingAnimationListener);
    }

    /**
     * Records the target view and starts the show animation on it; a null view is recorded but
     * nothing is animated.
     */
    private void helpTapAnimationStart(ImageView animationView) {
        mGoalAnimationView = animationView;

        if (mGoalAnimationView != null) {
            mGoalAnimationView.startAnimation(mShowAnimation);
            mShowAnimation.start();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Labels and help texts are refreshed only when the locale or font scale differs from the
        // last stored configuration.
        if (!newConfig.locale.equals(mLastConfig.locale)
                || newConfig.fontScale != mLastConfig.fontScale) {
            // locale or font size changed
            updateAppListRelayout(true);
            mNeedUpdatePocketTrayButtonText = true;
            // Edit mode shows the done label on all three edit controls; otherwise they show the
            // edit label.
            if (mbEditmode) {
                if (mEditBtn != null) {
                    mEditBtn.setText(mContext.getString(R.string.done_label));
                }

                if (mEditBtn_h != null) {
                    mEditBtn_h.setText(mContext.getString(R.string.done_label));
                }

                if (mPocketEditText != null) {
                    mPocketEditText.setText(mContext.getString(R.string.done_label));
                }
            } else {
                if (mEditBtn != null) {
                    mEditBtn.setText(mContext.getString(R.string.edit_label));
                }

                if (mEditBtn_h != null) {
                    mEditBtn_h.setText(mContext.getString(R.string.edit_label));
                }

                if (mPocketEditText != null) {
                    mPocketEditText.setText(mContext.getString(R.string.edit_label));
                }
            }

            // Both pocket texts must exist; the template text uses the literal resource id as it
            // stands.
            if (mPocketTemplateText != null && mPocketHelpText != null) {
                mPocketTemplateText.setText(mContext.getString(R.string.flash_bar_edit_title_tempalte));
                mPocketHelpText.setText(mContext.getString(R.string.help_tap_title));
            }
            // A help popup that is currently showing is kept; only a hidden one is rebuilt for the
            // new locale.
            if (mHelpPopupWindow != null && !mHelpPopupWindow.isShowing()) {
                mHelpPopupWindow = null;
                makeHelpUiLayout();
            }
        }

        // A copy is stored so that later changes to the caller's object do not affect the next
        // comparison.
        mLastConfig = new Configuration(newConfig);

        mAppListController.onConfigurationChanged(newConfig);

        Point displaySize = new Point();
        mWindowAppList.getWindowManager().getDefaultDisplay().getSize(displaySize);
        mDisplayWidth = displaySize.x;
        mDisplayHeight = displaySize.y;

        // The split guide and list are repositioned only once the flash bar has started, using the
        // current open state.
        if (mStartFlashBar) {
            updateSplitGuidePosition(mExpandAppList, false);
            updateAppListPosition(mAppListPosition, true, mExpandAppList);
        }

        if (mAppListEditWindow != null) {
            mAppListEditWindow.onConfigurationChanged(newConfig);
        }

        // Each help UI is shown again only if its hide call reports that it was hidden, so it is
        // laid out for the new configuration.
        if (mEnableHelpUi) {
            if (hideHelpUi())
                showHelpUi();
        }

        if (hideCenterBarHelpUi()) {
            showCenterHelpUi();
        }

        if (hideDragHelpUi()) {
            showDragHelpUi();
        }

        mChangedPosition = 100 - mContext.getResources().getInteger(
                R.integer.app_list_position);

        // With the input method up, the handle is moved back to mPositionY and the list re-placed,
        // but only for positions 103 and 104.
        if (getFlashBarEnabled() && mIsInputMethodShown) {
            mConfigChanged = true;
            if (mAppListPosition == 103
                    || mAppListPosition == 104) {
                this.setAppListHandlePosition(mPositionY);
                updateAppListPosition(mAppListPosition, true, mExpandAppList);
            }
        }

        // An open history window does not survive a configuration change.
        if (mHistoryBarDialog != null) {
            dismissHistoryWindow(true);
        }
    }

    /**
     * Shows a text-entry dialog prefilled with the title and fully selected, with id kept in the
     * field's tag. OK saves a template from mResumedInfos and animates two icons toward the center
     * bar. The tray is closed while the dialog is up and reopened after a successful save.
     */
    public void createTemplateDialog(final CharSequence title, final CharSequence id) {
        final LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);

        mEditTextView = (EditText) textEntryView.findViewById(R.id.template_edit);
        mEditTextView.setText(title);
        mEditTextView.setTag(id);
        mEditTextView.selectAll();
        mEditTextView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        mEditTextView.requestFocus();
        // Asks the keyboard to turn off prediction, emoticon input, voice input, the microphone
        // key and OCR for this field.
        mEditTextView.setPrivateImeOptions("disablePrediction=true;disableEmoticonInput=true;" +
                "disableVoiceInput=true;noMicrophoneKey=true;inputType=DisableOCR");
        mEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pasting 105 characters shows a toast and keeps the first 100. The setText call
                // fires this callback again, with a length of 100 that passes the check.
                int inputLimit = 100;
                if (s.length() > inputLimit) {
                    Toast.makeText(mContext,
                            mContext.getResources().getString(R.string.text_too_long,
                                    inputLimit), Toast.LENGTH_SHORT)
                            .show();
                    if (mEditTextView != null) {
                        mEditTextView.setText(s.subSequence(0, inputLimit));
                        // Moves the cursor to the end after truncation, since setText resets the
                        // selection.
                        mEditTextView.setSelection(mEditTextView.length());
                    }
                }

            }
        });

        mTemplateDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(mContext.getString(R.string.title_create_template))
                .setView(textEntryView)
                .setPositiveButton(mContext.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                String templateTitle;
                                boolean bUpdateTitle;
                                // An empty field falls back to the tag, so the id becomes the
                                // template title.
                                if (mEditTextView.getText().length() == 0)
                                {
                                    templateTitle = ((CharSequence) mEditTextView.getTag())
                                            .toString();
                                } else {
                                    templateTitle = mEditTextView.getText()
                                            .toString();
                                }
                                // The title is updated only for non-empty text that does not equal
                                // the tag, or when the previous save returned -2.
                                bUpdateTitle = ((mEditTextView.getText().length() != 0) && !(((CharSequence) mEditTextView
                                        .getTag()).equals(mEditTextView.getText().toString()))) ? true : false;
                                bUpdateTitle = (mTemplateIconIndex == -2) ? true
                                        : bUpdateTitle;

                                // The result is stored, so a -2 here also forces a title update on
                                // the next save.
                                mTemplateIconIndex = mMultiWindowTrayInfo.addTemplate(mResumedInfos,
                                        templateTitle, bUpdateTitle);

                                // A negative result means nothing was added, and no animation
                                // runs; only -2 sends message 205.
                                if (mTemplateIconIndex < 0) {
                                    if (mTemplateIconIndex == -2)
                                        mTimerHandler.sendMessage(Message.obtain(mTimerHandler,
                                                205));
                                } else {

                                    prepareAnimationIcon();
                                    
                                    mCenterBarPoint = mMultiWindowFacade.getCenterBarPoint();

                                    ViewGroup.MarginLayoutParams layoutParam1 = new ViewGroup.MarginLayoutParams(
                                            (ViewGroup.LayoutParams) mAnimationIcon1.getLayoutParams());
                                    ViewGroup.MarginLayoutParams layoutParam2 = new ViewGroup.MarginLayoutParams(
                                            (ViewGroup.LayoutParams) mAnimationIcon2.getLayoutParams());

                                    // Portrait centers both icons horizontally and uses vertical
                                    // midpoints. With an indicator size of 100, a center bar y of
                                    // 900 and a height of 1920, the top margins come to 500 and
                                    // 1410.
                                    if (isPortrait()) {
                                        layoutParam1
                                                .setMargins(mDisplayWidth / 2, (getApplistIndicatorSize() + mCenterBarPoint.y) / 2, 0, 0);
                                        layoutParam2.setMargins(mDisplayWidth / 2, (mCenterBarPoint.y + mDisplayHeight) / 2, 0, 0);
                                    } else {
                                        // Landscape places both icons at half height, with
                                        // mOffsetForAnim in one of the two midpoints; other
                                        // positions keep the margins copied from the current
                                        // layout params.
                                        switch (mAppListPosition) {
                                            case 103:
                                                layoutParam1.setMargins(
                                                        (mCenterBarPoint.x + mOffsetForAnim) / 2,
                                                        mDisplayHeight / 2, 0, 0);
                                                layoutParam2.setMargins(
                                                        (mCenterBarPoint.x + mDisplayWidth) / 2,
                                                        mDisplayHeight / 2, 0, 0);
                                                break;
                                            case 104:
                                                layoutParam1.setMargins(mCenterBarPoint.x / 2,
                                                        mDisplayHeight / 2, 0, 0);
                                                layoutParam2.setMargins(
                                                        (mCenterBarPoint.x + mDisplayWidth + mOffsetForAnim) / 2,
                                                        mDisplayHeight / 2, 0, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                    // The margins are wrapped in FrameLayout params so the icons'
                                    // parent applies them.
                                    mAnimationIcon1.setLayoutParams(new FrameLayout.LayoutParams(
                                            layoutParam1));
                                    mAnimationIcon2.setLayoutParams(new FrameLayout.LayoutParams(
                                            layoutParam2));

                                    animationTemplateStart();

                                    // The dialog is dismissed before the tray reopens, undoing the
                                    // closeFlashBar call made when the dialog was shown.
                                    dismissTemplateDialog();
                                    openFlashBar();

                                }
                            }
                        })
                .setNegativeButton(mContext.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismissTemplateDialog();
                            }
                        }).create();

        mTemplateDialog.setCanceledOnTouchOutside(true);
        Window setDialogWindow = mTemplateDialog.getWindow();
        WindowManager.LayoutParams attributeEdit = setDialogWindow.getAttributes();

        setDialogWindow.addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Shown as a system dialog bound to mMainFrame's window token, so mMainFrame must be
        // non-null here.
        attributeEdit.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
        attributeEdit.token = mMainFrame.getWindowToken();
        mTemplateDialog.show();

        // The tray is closed only after the dialog is on screen.
        closeFlashBar();

        // Keeps the keyboard visible and resizes the dialog around it while the title is edited.
        setDialogWindow.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Forces the soft keyboard down before dismissing, because the dialog asked for it to stay
     * always visible. A missing input method manager only skips that step.
     */
    @Override
    public void dismissTemplateDialog() {
        if (mTemplateDialog != null && mTemplateDialog.isShowing()) {
            InputMethodManager imm = InputMethodManager.peekInstance();
            if (imm != null) {
                imm.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);
            }

            mTemplateDialog.dismiss();
            mTemplateDialog = null;
        }
    }

    /**
     * Opens a delete confirmation for the template at index unless a confirm dialog is already up.
     * On OK it removes the template, then refreshes the edit window when the request came from
     * editing, or relays out the list otherwise.
     */
    @Override
    public void createConfirmDialog(int index, boolean bFormEdit) {
        if (!mbSynchronizeConfirmDialog) {
            mbSynchronizeConfirmDialog = true;
            // Stored in fields because the OK handler runs later and reads them from there.
            mbFromEdit = bFormEdit;
            mDelIndex = index;

            AlertDialog.Builder alertDlgBldr = new AlertDialog.Builder(mContext,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(mContext.getString(R.string.confirm_delete_label))
                    .setMessage(
                            mContext.getString(R.string.confirm_delete_template,
                                    mMultiWindowTrayInfo
                                            .getAppTitle(mDelIndex, bFormEdit)))
                    .setPositiveButton(mContext.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    mMultiWindowTrayInfo.removeTemplate(mDelIndex, mbFromEdit);
                                    if (mbFromEdit) {
                                        mAppListEditWindow.updateEditListChanged();
                                    } else {
                                        updateAppListRelayout(true);
                                    }
                                    dismissConfirmDialog();
                                }
                            })
                    .setNegativeButton(mContext.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dismissConfirmDialog();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface di) {
                            dismissConfirmDialog();
                        }
                    });
            alertDlgBldr.setCancelable(false);
            mConfirmDialog = alertDlgBldr.create();
            Window setDialogWindow = mConfirmDialog.getWindow();
            WindowManager.LayoutParams attributeEdit = setDialogWindow.getAttributes();

            setDialogWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

            // Attached as an application panel on mMainFrame's window token.
            attributeEdit.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            attributeEdit.token = mMainFrame.getWindowToken();
            mConfirmDialog.show();
        }
    }

    /**
     * Opens the reset confirmation under the same guard as the delete dialog. On OK it resets the
     * tray, relays out the list and refreshes the edit window's contents, so mAppListEditWindow
     * must be non-null.
     */
    @Override
    public void createResetConfirmDialog() {
        if (!mbSynchronizeConfirmDialog) {
            mbSynchronizeConfirmDialog = true;
            AlertDialog.Builder alertDlgBldr = new AlertDialog.Builder(mContext,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(mContext.getString(R.string.reset_confirm_label))
                    .setMessage(mContext.getString(R.string.reset_confirm_msg))
                    .setPositiveButton(mContext.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    mMultiWindowTrayInfo.resetMultiWindowTray();
                                    updateAppListRelayout(true);
                                    dismissResetConfirmDialog();
                                    mAppListEditWindow.updateAppListEditContents();
                                }
                            })
                    .setNegativeButton(mContext.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dismissResetConfirmDialog();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface di) {
                            dismissResetConfirmDialog();
                        }
                    });
            mResetConfirmDialog = alertDlgBldr.create();
            Window setDialogWindow = mResetConfirmDialog.getWindow();
            WindowManager.LayoutParams attributeEdit = setDialogWindow.getAttributes();

            setDialogWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

            attributeEdit.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            attributeEdit.token = mMainFrame.getWindowToken();
            mResetConfirmDialog.show();
            // Back dismisses only on key release of an uncanceled press; the press itself and all
            // other keys return false so default handling continues.
            mResetConfirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_UP
                                && !event.isCanceled()) {
                            LegacyAppListWindow.this.dismissResetConfirmDialog();
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    /**
     * Clears the guard even when the dialog is already gone, so a later request can always open a
     * new dialog.
     */
    private void dismissResetConfirmDialog() {
        mbSynchronizeConfirmDialog = false;
        if (mResetConfirmDialog != null && mResetConfirmDialog.isShowing()) {
            mResetConfirmDialog.dismiss();
            mResetConfirmDialog = null;
        }
    }

    /**
     * Clears the shared guard first for the same reason, then dismisses only if still showing.
     */
    @Override
    public void dismissConfirmDialog() {
        mbSynchronizeConfirmDialog = false;
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
    }

    /**
     * Turns the flash bar state off, then shows msg with a single OK button that dismisses it.
     */
    public void createUnableDialog(CharSequence msg) {
        updateFlashBarState(false, false);

        AlertDialog.Builder alertDlgBldr = new AlertDialog.Builder(mContext,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(mContext.getString(R.string.title_create_template))
                .setMessage(msg)
                .setNeutralButton(mContext.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismissUnableDialog();
                            }
                        });
        mUnableDialog = alertDlgBldr.create();
        Window setDialogWindow = mUnableDialog.getWindow();
        WindowManager.LayoutParams attributeEdit = setDialogWindow.getAttributes();

        setDialogWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        attributeEdit.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // Like the confirm dialogs, it borrows mMainFrame's window token as an application panel.
        attributeEdit.token = mMainFrame.getWindowToken();
        mUnableDialog.show();
    }

    /**
     * Does nothing unless the dialog is still showing; otherwise the reference is cleared after
     * dismissal.
     */
    @Override
    public void dismissUnableDialog() {
        if (mUnableDialog != null && mUnableDialog.isShowing()) {
            mUnableDialog.dismiss();
            mUnableDialog = null;
        }
    }


    /*
     * Draws the multi-window tray's guideline overlay window and runs the chained icon animations
     * shown over it. makeGuideLineLayout binds and hides every overlay view and parks the window at
     * zero size and GONE. prepareAnimationIcon then grows the window to the full display, and
     * endAnimationIcon shrinks it back. The template chain runs capture fade (animationTemplateStart,
     * using GetCaptureImage), then icon appear, then icon move, then endAnimationIcon plus
     * animationTemplateIcon. Each stage is started from the previous stage's onAnimationEnd, so the
     * listeners enforce the order, and every chain ends in startCollapseTimer.
     */

    /**
     * Returns a bitmap of the rect region of the screen in the current orientation, or null when
     * the rect's width or height is below 1. With 90 degrees and metrics 1920x1080, rotating by
     * -90 maps the dims to (1080, -1920); abs gives a 1080x1920 natural-orientation screenshot.
     */
    private Bitmap GetCaptureImage(Rect rect) {
        Matrix mRotateMatrix = new Matrix();
        Display display = mWindowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);

        // Screen size in the display's natural orientation
        float[] dims = {metrics.widthPixels, metrics.heightPixels};
        float degrees = getDegreesForRotation(display.getRotation());
        mRotateMatrix.reset();
        mRotateMatrix.preRotate(-degrees);
        mRotateMatrix.mapPoints(dims);
        dims[0] = Math.abs(dims[0]);
        dims[1] = Math.abs(dims[1]);

        // The screenshot is taken at natural-orientation size, so it must be rotated before rect
        // can index it.
        Bitmap curtain = SallyService.screenshot((int) dims[0], (int) dims[1],
            20000, 159999);

        // Rotate the screenshot back to the current display orientation
        Bitmap temp = Bitmap.createBitmap((int) metrics.widthPixels,
                (int) metrics.heightPixels, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(temp);
        // Centre (960, 540), rotate 90, then shift back by half the natural size (540, 960), so
        // the portrait shot fills the landscape bitmap.
        canvas.translate(temp.getWidth() / 2, temp.getHeight() / 2);
        canvas.rotate(degrees);
        canvas.translate(-dims[0] / 2, -dims[1] / 2);
        canvas.drawBitmap(curtain, 0, 0, null);
        canvas.setBitmap(null);

        canvas.clipRect(rect);

        Bitmap retval = null;
        int w = rect.right - rect.left;
        int h = rect.bottom - rect.top;

        // An empty or inverted rect yields null; animationTemplateStart checks for that and skips
        // the capture stages.
        if (w >= 1 && h >= 1) {
            retval = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(retval);
            // Source and destination have the same size, so the region is copied 1:1 to the
            // bitmap's origin.
            canvas2.drawBitmap(temp,
                    new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom),
                    new Rect(0, 0, (int) (rect.right - rect.left), (int) (rect.bottom - rect.top)), null);
        }

        return retval;
    }

    private void animationTemplateStart() {
        // Copies of the current params, so margins can be set without touching the views' live
        // params.
        final ViewGroup.MarginLayoutParams lp1 = new ViewGroup.MarginLayoutParams(mAnimationCapture1.getLayoutParams());
        final ViewGroup.MarginLayoutParams lp2 = new ViewGroup.MarginLayoutParams(mAnimationCapture2.getLayoutParams());
        // Must come before getRectByZone, so the zone rects reflect the current window layout.
        mAppListController.updateWindowRects();
        final Rect rect1 = mAppListController.getRectByZone(3);
        final Bitmap icon1 = GetCaptureImage(rect1);
        final Rect rect = mAppListController.getRectByZone(12);
        final Bitmap icon2 = GetCaptureImage(rect);
        // If either capture fails, the capture, appear and move stages are skipped and the chain
        // jumps to the final icon animation, which still ends in the collapse timer.
        if (icon1 == null || icon2 == null) {
            endAnimationIcon();
            animationTemplateIcon();
            return;
        }

        mAnimationCapture1.setImageBitmap(icon1);
        lp1.setMargins(rect1.left, rect1.top, 0, 0);
        mAnimationCapture2.setImageBitmap(icon2);
        lp2.setMargins(rect.left, rect.top, 0, 0);
        mAnimationCapture1.setLayoutParams(new FrameLayout.LayoutParams(lp1));
        mAnimationCapture2.setLayoutParams(new FrameLayout.LayoutParams(lp2));

        mAnimationCapture1.setVisibility(View.VISIBLE);
        mAnimationCapture2.setVisibility(View.VISIBLE);

        // Both captures run the same animation resource and start together.
        Animation am1 = AnimationUtils.loadAnimation(mContext, R.anim.animate_app_template_capture);
        am1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hidden and detached on end, so the capture stays invisible once its animation
                // finishes.
                mAnimationCapture1.setVisibility(View.INVISIBLE);
                mAnimationCapture1.setAnimation(null);
            }
        });

        Animation am2 = AnimationUtils.loadAnimation(mContext, R.anim.animate_app_template_capture);
        am2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationCapture2.setVisibility(View.INVISIBLE);
                mAnimationCapture2.setAnimation(null);

                // Only the second capture's end advances the chain, to the icon-appear stage.
                animationTemplateIconAppear();
            }
        });
        mAnimationCapture1.startAnimation(am1);
        mAnimationCapture2.startAnimation(am2);
    }

    /**
     * Shows both animation icons and plays the same appear animation on each; the second icon's
     * end starts the move stage.
     */
    private void animationTemplateIconAppear() {
        mAnimationIcon1.setVisibility(View.VISIBLE);
        mAnimationIcon2.setVisibility(View.VISIBLE);

        Animation am1 = AnimationUtils.loadAnimation(mContext, R.anim.animate_app_template_icon_appear);
        am1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationIcon1.setAnimation(null);
            }
        });

        Animation am2 = AnimationUtils.loadAnimation(mContext, R.anim.animate_app_template_icon_appear);
        am2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationIcon2.setAnimation(null);

                animationTemplateIconMove();
            }
        });
        mAnimationIcon1.startAnimation(am1);
        mAnimationIcon2.startAnimation(am2);
    }

    /**
     * Slides and fades both icons over 500 ms, then tears down the overlay and starts the final
     * template animation.
     */
    private void animationTemplateIconMove() {
        float offset1X = 0;
        float offset1Y = 0;
        float offset2X = 0;
        float offset2Y = 0;

        switch (mAppListPosition) {
            case 103:
                // In portrait both icons shift left by half the width (1080 gives -540). In
                // landscape each shifts by its own -x, so its left edge lands at 0.
                if (isPortrait()) {
                    offset1X = -((float)mDisplayWidth / 2);
                    offset2X = -((float)mDisplayWidth / 2);
                } else {
                    offset1X = -mAnimationIcon1.getX();
                    offset2X = -mAnimationIcon2.getX();
                }
                break;

            case 104:
                if (isPortrait()) {
                    offset1X = (float)mDisplayWidth / 2;
                    offset2X = (float)mDisplayWidth / 2;
                } else {
                    // Moves the icon's left edge to the display's right edge; with width 1920 and
                    // x 600 the offset is 1320.
                    offset1X = mDisplayWidth - mAnimationIcon1.getX();
                    offset2X = mDisplayWidth - mAnimationIcon2.getX();
                }
                break;

            // Any other position leaves the horizontal offset at 0.
            default:
                break;
        }
        if (mAppListVertical != null && !mAppListVertical.isEmpty()) {
            offset1Y = -mAnimationIcon1.getY();
            offset2Y = -mAnimationIcon2.getY();
        }

        Animation am1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, offset1X, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, offset1Y);
        am1.setDuration(500);

        Animation am2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, offset2X, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, offset2Y);
        am2.setDuration(500);

        // One alpha animation is shared by both sets. AnimationSet(false) keeps each child's own
        // interpolator, so only the fade accelerates.
        Animation am3 = new AlphaAnimation(1f, 0.2f);
        am3.setInterpolator(new AccelerateInterpolator());
        am3.setDuration(500);

        AnimationSet as1 = new AnimationSet(false);
        as1.addAnimation(am1);
        as1.addAnimation(am3);

        AnimationSet as2 = new AnimationSet(false);
        as2.addAnimation(am2);
        as2.addAnimation(am3);

        as1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationIcon1.setVisibility(View.INVISIBLE);
                mAnimationIcon1.setAnimation(null);
            }
        });

        as2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationIcon2.setVisibility(View.INVISIBLE);
                mAnimationIcon2.setAnimation(null);

                // Only the second icon's end triggers the teardown and the next stage.
                endAnimationIcon();
                animationTemplateIcon();
            }
        });

        mAnimationIcon1.startAnimation(as1);
        mAnimationIcon2.startAnimation(as2);
    }

    /**
     * Relayouts the list and its scroll position before animating, so templateAnimationIcon is in
     * its final place; ends by starting the collapse timer.
     */
    private void animationTemplateIcon() {
        updateAppListRelayout(true);
        updateScrollPositionTemplate();
        Animation am = AnimationUtils.loadAnimation(mContext, R.anim.animate_app_template_icon);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                templateAnimationIcon.setAnimation(null);

                startCollapseTimer();
            }
        });
        templateAnimationIcon.startAnimation(am);
    }

    /**
     * Same appear step as the template chain, but the second icon's end leads to the home-key
     * move.
     */
    private void animationRecentIconAppearByHomeKey() {
        mAnimationIcon1.setVisibility(View.VISIBLE);
        mAnimationIcon2.setVisibility(View.VISIBLE);

        Animation am1 = AnimationUtils.loadAnimation(mContext, R.anim.animate_app_template_icon_appear);
        am1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationIcon1.setAnimation(null);
            }
        });

        Animation am2 = AnimationUtils.loadAnimation(mContext, R.anim.animate_app_template_icon_appear);
        am2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationIcon2.setAnimation(null);

                animationRecentIconMoveByHomeKey();
            }
        });
        mAnimationIcon1.startAnimation(am1);
        mAnimationIcon2.startAnimation(am2);
    }

    /**
     * Moves icon 1 first over 300 ms. Only when it ends does icon 2 move over 500 ms, so the two
     * moves run one after the other.
     */
    private void animationRecentIconMoveByHomeKey() {
        float offset1X = 0;
        float offset1Y = 0;

        // Integer division happens before the float cast, so width 1081 gives -540.0.
        offset1X = -((float)(mDisplayWidth / 2));
        // With centre y 1000 and indicator 60 this is -(940 / 2) = -470, the middle of the upper
        // part.
        offset1Y = -((float)((mCenterBarPoint.y  - getApplistIndicatorSize()) / 2));

        Animation am1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, offset1X, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, offset1Y);
        am1.setDuration(300);
        am1.setInterpolator(new AccelerateInterpolator());

        Animation am3 = new AlphaAnimation(1f, 0.2f);
        am3.setInterpolator(new AccelerateInterpolator());
        am3.setDuration(300);

        AnimationSet as1 = new AnimationSet(false);
        as1.addAnimation(am1);
        as1.addAnimation(am3);

        as1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimationIcon1.setVisibility(View.INVISIBLE);
                mAnimationIcon1.setAnimation(null);

                // Icon 2 moves toward the middle of the lower part: with height 1920 and centre y
                // 1000, the offset is -(1000 + 460 - 60) = -1400.
                float offset2X = -((float)(mDisplayWidth / 2));
                float offset2Y = -((float)(mCenterBarPoint.y + (mDisplayHeight - mCenterBarPoint.y) / 2
                        - getApplistIndicatorSize()));

                // These locals shadow the outer am1, am3 and as1; the outer set has already
                // finished here.
                Animation am1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, offset2X, Animation.RELATIVE_TO_SELF, 0, Animation.ABSOLUTE, offset2Y);
                am1.setDuration(500);
                am1.setInterpolator(new AccelerateInterpolator());

                Animation am3 = new AlphaAnimation(1f, 0.2f);
                am3.setInterpolator(new AccelerateInterpolator());
                am3.setDuration(500);

                AnimationSet as1 = new AnimationSet(false);
                as1.addAnimation(am1);
                as1.addAnimation(am3);

                as1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mAnimationIcon2.setVisibility(View.INVISIBLE);
                        mAnimationIcon2.setAnimation(null);

                        endAnimationIcon();
                        // After the overlay is torn down, the recent icon plays its final
                        // animation.
                        animationRecentIcon();
                    }
                });
                mAnimationIcon2.startAnimation(as1);
            }
        });
        mAnimationIcon1.startAnimation(as1);
    }

    /**
     * Plays the final animation on mRecentIcon, which must be non-null, and starts the collapse
     * timer when it ends.
     */
    private void animationRecentIcon() {
        Animation am = AnimationUtils.loadAnimation(mContext, R.anim.animate_app_template_icon);
        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRecentIcon.setAnimation(null);

                startCollapseTimer();
            }
        });
        mRecentIcon.startAnimation(am);
    }

    @Override
    public void animationRecentIconByHomeKey() {
    }

    /**
     * Grows the overlay window to the full display so the animation views can be seen.
     * endAnimationIcon undoes this.
     */
    private void prepareAnimationIcon() {
        WindowManager.LayoutParams lpg = (WindowManager.LayoutParams) mWindowGuideline.getAttributes();
        lpg.x = 0;
        lpg.y = 0;
        lpg.width = mDisplayWidth;
        lpg.height = mDisplayHeight;
        mWindowGuideline.setAttributes(lpg);
        mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), lpg);
        mWindowGuideline.getDecorView().setVisibility(View.VISIBLE);

        // The background image is chosen by orientation.
        if (isPortrait()) {
            mAnimationBackground.setImageResource(R.drawable.template_capture_bg_port);
        } else {
            mAnimationBackground.setImageResource(R.drawable.template_capture_bg_land);
        }
        // setImageAlpha takes 0 to 255, so 90 leaves the background mostly transparent.
        mAnimationBackground.setImageAlpha(90);
        // Leaves a strip as tall as the app-list indicator uncovered at the bottom.
        mAnimationBackground.layout(0, 0,
                mDisplayWidth, mDisplayHeight - getApplistIndicatorSize());

        mAnimationBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Hides and detaches every animation view, then shrinks the overlay window back to 0x0 and
     * GONE, the same idle state that makeGuideLineLayout sets up.
     */
    private void endAnimationIcon() {
        mAnimationBackground.setVisibility(View.INVISIBLE);
        mAnimationIcon1.setVisibility(View.INVISIBLE);
        mAnimationIcon2.setVisibility(View.INVISIBLE);
        mTemplateIconFinal.setVisibility(View.INVISIBLE);
        mAnimationIcon1.setAnimation(null);
        mAnimationIcon2.setAnimation(null);
        mTemplateIconFinal.setAnimation(null);

        WindowManager.LayoutParams lpg = (WindowManager.LayoutParams) mWindowGuideline.getAttributes();
        lpg.x = 0;
        lpg.y = 0;
        lpg.width = 0;
        lpg.height = 0;
        mWindowGuideline.setAttributes(lpg);
        mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), lpg);
        mWindowGuideline.getDecorView().setVisibility(View.GONE);
    }

    /**
     * Must run before any other method here, because it binds every overlay view field and puts
     * the window into its idle state.
     */
    private void makeGuideLineLayout() {
        mGuidelineLayout = (FrameLayout) mWindowGuideline.findViewById(R.id.viewGuidelineLayout);
        mTopGuideline = (GuideLineImageView) mWindowGuideline.findViewById(R.id.viewTopGuideline);
        mBottomGuideline = (GuideLineImageView) mWindowGuideline.findViewById(R.id.viewBottomGuideline);
        mSideSyncDropGuideline = (GuideLineImageView) mWindowGuideline.findViewById(R.id.viewSideSyncDropGuideline);
        mPositionGuideline = (ImageView) mWindowGuideline.findViewById(R.id.viewPositionGuideline);
        mFocusGuideline = (ImageView) mWindowGuideline.findViewById(R.id.viewFocusGuideline);
        mAnimationBackground = (ImageView) mWindowGuideline.findViewById(R.id.viewAnimationBackground);
        mAnimationCapture1 = (ImageView) mWindowGuideline.findViewById(R.id.viewAnimationCapture1);
        mAnimationCapture2 = (ImageView) mWindowGuideline.findViewById(R.id.viewAnimationCapture2);
        mAnimationIcon1 = (ImageView) mWindowGuideline.findViewById(R.id.viewAnimationIcon1);
        mAnimationIcon2 = (ImageView) mWindowGuideline.findViewById(R.id.viewAnimationIcon2);
        mTemplateIconFinal = (ImageView) mWindowGuideline.findViewById(R.id.viewAnimationIconFinal);

        mTopGuideline.setVisibility(View.INVISIBLE);
        mBottomGuideline.setVisibility(View.INVISIBLE);
        mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
        mPositionGuideline.setVisibility(View.INVISIBLE);
        mFocusGuideline.setVisibility(View.INVISIBLE);
        mAnimationBackground.setVisibility(View.INVISIBLE);
        mAnimationCapture1.setVisibility(View.INVISIBLE);
        mAnimationCapture2.setVisibility(View.INVISIBLE);
        mAnimationIcon1.setVisibility(View.INVISIBLE);
        mAnimationIcon2.setVisibility(View.INVISIBLE);
        mTemplateIconFinal.setVisibility(View.INVISIBLE);
        // The split guideline is always hidden, but it is kept in a field only in the branch
        // below.
        mWindowGuideline.findViewById(R.id.viewSplitGuideline).setVisibility(View.INVISIBLE);

        // Only in this mode is mSplitGuideline bound, and the layout consumes every touch by
        // returning true.
        if (MultiWindowTrayService.GUI_SCALE_PREVIEW) {
            mSplitGuideline = (ImageView) mGuidelineLayout.findViewById(R.id.viewSplitGuideline);
            mSplitGuideline.setVisibility(View.INVISIBLE);
            mGuidelineLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch (View v, MotionEvent event) {
                    return true;
                }

            });
        }

        mGuidelineLayout.setOnDragListener(mGuidelineDragListener);

        WindowManager.LayoutParams lpg = (WindowManager.LayoutParams) mWindowGuideline.getAttributes();
        // Not focusable, so the overlay never takes key focus from the windows beneath it.
        lpg.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lpg.x = 0;
        lpg.y = 0;
        lpg.width = 0;
        lpg.height = 0;
        lpg.gravity = Gravity.LEFT | Gravity.TOP;
        // The title carries the current user id.
        lpg.setTitle("FlashBarService/GuideLine " + UserHandle.myUserId());
        mWindowGuideline.setAttributes(lpg);
        mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), lpg);
        mWindowGuideline.getDecorView().setVisibility(View.GONE);
        // Any touch that reaches the decor view hides the overlay; returning false leaves the
        // event unconsumed.
        mWindowGuideline.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mWindowGuideline.getDecorView().setVisibility(View.GONE);
                return false;
            }

        });
    }

    /**
     * Needs mSplitGuideline, which is bound only when GUI_SCALE_PREVIEW is set, and a non-null
     * mPreviewFocusedRect. It sizes the split guideline to the preview rect and the position
     * guideline to the focused guide rect.
     */
    void updateSplitGuideLayout() {
        int padding = (int) mContext.getResources().getDimension(R.dimen.flashbar_expanded_width);
        Rect previewRect = mMultiWindowFacade.getPreviewRect(0, padding);
        ViewGroup.LayoutParams mlp = mSplitGuideline.getLayoutParams();

        mlp.width = previewRect.width();
        mlp.height = previewRect.height();
        mSplitGuideline.setLayoutParams(mlp);

        final ViewGroup.MarginLayoutParams lp = new FrameLayout.LayoutParams(mlp);
        // Converts to overlay coordinates: preview left 20, top 100, padding 20 and indicator 60
        // give left 0, top 40.
        previewRect.offset(-padding, -getApplistIndicatorSize());
        lp.setMargins(previewRect.left, previewRect.top,
                previewRect.right, previewRect.bottom);
        mSplitGuideline.setLayoutParams(lp);

        // Window rects are refreshed before reading the guide rect so it matches the current
        // layout.
        mAppListController.updateWindowRects();
        Rect focusRect = mAppListController.getCurrentGuideRect();
        // The facade's full-app zone is pushed only when the focused rect changed.
        if (!mPreviewFocusedRect.equals(focusRect)) {
            mPreviewFocusedRect.set(focusRect);
            mMultiWindowFacade.setPreviewFullAppZone(mAppListController.mPreviewFullAppZone);
        }

        ViewGroup.LayoutParams poslp = mPositionGuideline.getLayoutParams();
        poslp.width = mPreviewFocusedRect.width();
        poslp.height = mPreviewFocusedRect.height();

        // The position guideline takes the focused rect's size and sits at its top-left.
        final ViewGroup.MarginLayoutParams poslp2 = new FrameLayout.LayoutParams(poslp);
        poslp2.setMargins(mPreviewFocusedRect.left, mPreviewFocusedRect.top,
                mPreviewFocusedRect.right, mPreviewFocusedRect.bottom);
        mPositionGuideline.setLayoutParams(poslp2);
    }

    @Override
    public void pkgManagerList(Intent intent) {
        // Only when the tray info reports a change is the list relaid out, and the edit window is
        // redrawn only while edit mode is on.
        if (mMultiWindowTrayInfo.pkgManagerList(intent, false)) {
            updateAppListRelayout(true);
            if (mbEditmode) mAppListEditWindow.displayAppListEditWindow(mAppListPosition, false);
        }
    }

    /*
     * Runs the older form of the multi-window app tray window. It builds the horizontal and vertical
     * app lists, keeps the tray handle's place as a percentage along the docked edge, leaves edit mode
     * through an exit animation and opens the history thumbnail popup next to a tapped app button.
     * mAppListPosition (101 to 104) is the shared switch: it picks which display dimension a position
     * is measured against and which mHandlePosition field holds it. setAppListHandlePosition turns a
     * pixel offset into a saved percentage, and getAppListHandlePosition turns it back into a pixel
     * offset for layout. mbEditmode drives button labels and how both lists are rendered, and the
     * edit-exit animation callback is where it goes back to false.
     */

    /**
     * With clear set, both list containers are emptied and the frame is rebuilt before the lists
     * are filled again; without it, only the existing list items are repopulated.
     */
    @Override
    public void updateAppListRelayout(final boolean clear) {
        if (clear) {
            this.mAppListHorizontal.clear();
            this.mAppListVertical.clear();
            if (this.mTopLayoutHorizontal != null) {
                this.mTopLayoutHorizontal.removeAllViews();
            }
            if (this.mTopLayoutVertical != null) {
                this.mTopLayoutVertical.removeAllViews();
            }
            makeFlashBarLayout(false);
        }
        // Only re-places the split guide and the tray when the preview GUI is on and the tray has
        // started and is expanded, so a collapsed tray is not moved.
        if (MultiWindowTrayService.GUI_SCALE_PREVIEW && this.mStartFlashBar && this.mExpandAppList) {
            updateSplitGuidePosition(this.mExpandAppList, false);
            updateAppListPosition(this.mAppListPosition, true, this.mExpandAppList);
        }
        // Both orientations are filled on every call, whatever the current dock position, so
        // switching orientation later needs no extra rebuild.
        this.mMultiWindowTrayInfo.makeAppListForScrollView(this.mAppListHorizontal, this.mbEditmode, this.mAppListPosition);
        this.mMultiWindowTrayInfo.makeAppListForScrollView(this.mAppListVertical, this.mbEditmode, this.mAppListPosition);
    }

    /**
     * Turns a pixel offset along the docked edge into a 0 to 100 percentage and saves it. With
     * width 1000 and handleSize 80: pos 30 gives 0 (30 <= 40), pos 980 gives 100 (1020 > 1000),
     * pos 500 gives 50, and pos 300 gives 30.
     */
    private void setAppListHandlePosition(int pos) {
        int handleSize = (int) mResouces.getDimension(R.dimen.move_btn_width);
        switch(mAppListPosition) {
            case 101:
                if(pos <= handleSize / 2) {
                    mHandlePosition.top = 0;
                } else if(handleSize / 2 + pos > mDisplayWidth) {
                    mHandlePosition.top = 100;
                } else if(((float) pos / mDisplayWidth) * 100 > 45f && ((float) pos / mDisplayWidth) * 100 < 55f) {
                    mHandlePosition.top = 50;
                } else {
                    mHandlePosition.top = (int) (((float) pos / (float) mDisplayWidth) * 100);
                }
                saveFlashBarHandlePosition(mHandlePosition.top);
                break;
            case 102:
                // Same test as the 101 case, written as pos minus half the handle; both give 0
                // once the handle's centre is within half a handle of the start.
                if((pos - handleSize / 2) <= 0) {
                    mHandlePosition.bottom = 0;
                } else if(handleSize / 2 + pos > mDisplayWidth) {
                    mHandlePosition.bottom = 100;
                } else if(((float) pos / mDisplayWidth) * 100 > 45f && ((float) pos / mDisplayWidth) * 100 < 55f) {
                    mHandlePosition.bottom = 50;
                } else {
                    mHandlePosition.bottom = (int) (((float) pos / (float) mDisplayWidth) * 100);
                }
                saveFlashBarHandlePosition(mHandlePosition.bottom);
                break;
            case 103:
                // After a configuration change, pos is ignored and the remembered value is capped.
                // The subtracted term is half the handle as a percentage of display height; with
                // handleSize 80 and height 2000 it is 2, so the cap is mChangedPosition minus 2.
                if(mConfigChanged) {
                    if(mLastHandlePosition.left > mChangedPosition - (int) (((float) handleSize / mDisplayHeight) * 50.0f)) {
                        mHandlePosition.left = mChangedPosition - (int) (((float) handleSize / mDisplayHeight) * 50.0f);
                    } else {
                        mHandlePosition.left = mLastHandlePosition.left;
                    }
                    mConfigChanged = false;
                } else if (mInputMethodChanged) {
                    if(mIsInputMethodShown && mHandlePosition.left > mChangedPosition - (int) (((float) handleSize / mDisplayHeight) * 50.0f)) {
                        mHandlePosition.left = mChangedPosition - (int) (((float) handleSize / mDisplayHeight) * 50.0f);
                    } else if(!mIsInputMethodShown){
                        mHandlePosition.left = mLastHandlePosition.left;
                    }
                    // Each change flag is cleared after one use, so only the next call after a
                    // change takes the capping path and later drags go back to plain conversion.
                    mInputMethodChanged = false;
                } else {
                    if((pos - handleSize / 2) <= 0) {
                        mHandlePosition.left = 0;
                    } else if(handleSize / 2 + pos > mDisplayHeight) {
                        mHandlePosition.left = 100;
                    } else if(((float) pos / mDisplayHeight) * 100 > 45f && ((float) pos / mDisplayHeight) * 100 < 55f) {
                        mHandlePosition.left = 50;
                    } else {
                        mHandlePosition.left = (int) (((float) pos / mDisplayHeight) * 100);
                    }
                    // Only a direct drag updates the remembered value, so capped positions set by
                    // keyboard or config changes are never stored as the user's choice.
                    mLastHandlePosition.left = mHandlePosition.left;
                }
                saveFlashBarHandlePosition(mHandlePosition.left);
                break;
            case 104:
                // Same capping and restore logic as case 103, applied to the right field.
                if(mConfigChanged) {
                    if(mLastHandlePosition.right > mChangedPosition - (int) (((float) handleSize / mDisplayHeight) * 50.0f)) {
                        mHandlePosition.right = mChangedPosition - (int) (((float) handleSize / mDisplayHeight) * 50.0f);
                    } else {
                        mHandlePosition.right = mLastHandlePosition.right;
                    }
                    mConfigChanged = false;
                } else if (mInputMethodChanged) {
                    if(mIsInputMethodShown && mHandlePosition.right > mChangedPosition - (int) (((float) handleSize / mDisplayHeight) * 50.0f)) {
                        mHandlePosition.right = mChangedPosition - (int) (((float) handleSize / mDisplayHeight) * 50.0f);
                    } else if(!mIsInputMethodShown){
                        mHandlePosition.right = mLastHandlePosition.right;
                    }
                    mInputMethodChanged = false;
                } else {
                    if((pos - handleSize / 2) <= 0) {
                        mHandlePosition.right = 0;
                    } else if(handleSize / 2 + pos > mDisplayHeight) {
                        mHandlePosition.right = 100;
                    } else if(((float) pos / mDisplayHeight) * 100 > 45f && ((float) pos / mDisplayHeight) * 100 < 55f) {
                        mHandlePosition.right = 50;
                    } else {
                        mHandlePosition.right = (int) (((float) pos / mDisplayHeight) * 100);
                    }
                    mLastHandlePosition.right = mHandlePosition.right;
                }
                saveFlashBarHandlePosition(mHandlePosition.right);
                break;
        }
    }
    
    /**
     * Reverses setAppListHandlePosition and returns the pixel offset of the handle's leading edge.
     * For 101 with top 50, width 1000 and handleSize 80: 500 is moved back by 40 to 460, which
     * centres the handle. top 100 gives 1000, which is at or past 960, so it is clamped to 920 and
     * the handle stays fully on screen.
     */
    private int getAppListHandlePosition() {
        int handleSize = (int) mResouces.getDimension(R.dimen.move_btn_width);
        int left = 0;

        switch(mAppListPosition) {
            case 101:
                left = (int) (mDisplayWidth * (mHandlePosition.top / 100.0F));
                if(left <= handleSize / 2) {
                    left = 0;
                } else if(left >= mDisplayWidth - handleSize / 2) {
                    left = mDisplayWidth - handleSize;
                } else {
                    left -= handleSize / 2;
                }
                break;
            case 102:
                left = (int) (mDisplayWidth * (mHandlePosition.bottom / 100.0F));
                if(left <= handleSize / 2) {
                    left = 0;
                } else if(left >= mDisplayWidth - handleSize / 2) {
                    left = mDisplayWidth - handleSize;
                } else {
                    left -= handleSize / 2;
                }
                break;
            case 103:
                // For the vertical positions, the usable length leaves out the indicator, and both
                // ends are kept mMoveBtnBoundary pixels clear. A percentage near 0 therefore maps
                // to mMoveBtnBoundary rather than 0.
                left = (int) ((mDisplayHeight - getApplistIndicatorSize()) * (mHandlePosition.left / 100.0F));
                if(left <= handleSize / 2 + mMoveBtnBoundary) {
                    left = mMoveBtnBoundary;
                } else if(left >= mDisplayHeight - getApplistIndicatorSize() - handleSize / 2 - mMoveBtnBoundary) {
                    left = mDisplayHeight - getApplistIndicatorSize() - handleSize - mMoveBtnBoundary;
                } else {
                    left -= handleSize / 2;
                }
                break;
            case 104:
                left = (int) ((mDisplayHeight - getApplistIndicatorSize()) * (mHandlePosition.right / 100.0F));
                if(left <= handleSize / 2 + mMoveBtnBoundary) {
                    left = mMoveBtnBoundary;
                } else if(left >= mDisplayHeight - getApplistIndicatorSize() - handleSize / 2 - mMoveBtnBoundary) {
                    left = mDisplayHeight - getApplistIndicatorSize() - handleSize - mMoveBtnBoundary;
                } else {
                    left -= handleSize / 2;
                }
        }
        return left;
    }

    /**
     * Tells the edit window whether a pocket tray layout exists, judged by whether
     * initPocketTrayLayout found mPocketLayout.
     */
    @Override
    public void setAppEditListWindow(Window window) {
        boolean hasPocket = false;
        if(mPocketLayout != null) {
            hasPocket = true;
        }
        mAppListEditWindow.setWindow(window, mMultiWindowTrayInfo, hasPocket);
    }

    /**
     * Returns true when the tray info's app count differs from the list currently shown, which
     * signals that the layout is out of date and needs rebuilding.
     */
    public boolean checkAppListLayout() {
        if(mMultiWindowTrayInfo.getAppCnt() != getCurrentAppList().size()) {
            return true;
        }
        return false;
    }

    @Override
    public void hideAppEditList() {
        hideAppEditList(true);
    }

    /**
     * Runs after the edit window has closed. mCloseApplist, set by hideAppEditList, chooses
     * between closing the tray right away and starting the timer that collapses it later.
     */
    public void hideAppEditPost() {
        if (mCloseApplist) {
            updateFlashBarState(false, false);
        } else {
            startCollapseTimer();
        }
    }

    @Override
    public void hideAppEditList(boolean hideList) {
        // Does nothing unless edit mode is on and no animation is running. The list is saved
        // before the animation starts, so edits are kept even if the window goes away before it
        // ends.
        if (mbEditmode && !mbAnimating) {
            mMultiWindowTrayInfo.saveFlashBarList();
            mCloseApplist = hideList;
            Animation animation;
            // The exit animation is chosen by dock position: 103 and 104 each have their own, and
            // every other value uses a shared one.
            if (mAppListPosition == 103) {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.multiwindow_applist_edit_hide_left);
            } else if (mAppListPosition == 104) {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.multiwindow_applist_edit_hide_right);
            } else {
                animation = AnimationUtils.loadAnimation(mContext, R.anim.multiwindow_applist_edit_hide_center);
            }
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mbAnimating = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // All reset work waits for the animation to end. The edit window is removed,
                    // the template and edit buttons go back to their non-edit look and the source
                    // index is cleared to -1.
                    mFBService.removeAppListEditWindow();
                    mAppListEditWindow.initAppListEditWindow();
                    Drawable add_image = mContext.getResources().getDrawable(R.drawable.tray_template_btn_icon);
                    int top = (int) mResouces.getDimension(R.dimen.template_btn_padding_top);
                    int bottom = (int) mResouces.getDimension(R.dimen.template_btn_padding_bottom);
                    mTemplateBtn.setCompoundDrawablesWithIntrinsicBounds(null, add_image, null, null);
                    mTemplateBtn_h.setCompoundDrawablesWithIntrinsicBounds(null, add_image, null, null);
                    mTemplateBtn.setPadding(0, top, 0, bottom);
                    mTemplateBtn_h.setPadding(0, top, 0, bottom);
                    mTemplateBtn.setEnabled(true);
                    mTemplateBtn_h.setEnabled(true);
                    mEditBtn.setText(mContext.getString(R.string.edit_label));
                    mEditBtn_h.setText(mContext.getString(R.string.edit_label));
                    if (mPocketEditText != null) {
                        mPocketEditText.setText(mContext.getString(R.string.edit_label));
                        mPocketEditBtn.setBackgroundResource(R.drawable.tray_pocket_edit_btn);
                    }
                    mcurSrcIndex = -1;
                    // Both flags must be false before hideAppEditPost runs and before the lists
                    // are refreshed, so that the items render in normal mode.
                    mbEditmode = false;
                    mbAnimating = false;
                    hideAppEditPost();
                    mMultiWindowTrayInfo.updateAppListForScrollView(mAppListHorizontal, mbEditmode);
                    mMultiWindowTrayInfo.updateAppListForScrollView(mAppListVertical, mbEditmode);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mAppListEditWindow.getMainFrame().startAnimation(animation);
            // Without the preview GUI, the move button is shown as the animation starts, not when
            // it ends.
            if(!MultiWindowTrayService.GUI_SCALE_PREVIEW) {
                mMoveBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean isLaunchingBlockedItem(int index) {
        return mAppListController.isLaunchingBlockedItem(index);
    }

    private int getRunningTaskCnt(boolean hasPreview, boolean hasIcon, boolean notFinish) {
        return 0;
    }

    @Override
    public void cancelAllMessages() {
        // Removes every pending timer message this window posts, plus the last posted animation
        // runnable, so no delayed step fires after cancelling.
        if (mTimerHandler.hasMessages(201)) {
            mTimerHandler.removeMessages(201);
        }
        if (mTimerHandler.hasMessages(202)) {
            mTimerHandler.removeMessages(202);
        }
        if (mTimerHandler.hasMessages(203)) {
            mTimerHandler.removeMessages(203);
        }
        if (mTimerHandler.hasMessages(204)) {
            mTimerHandler.removeMessages(204);
        }
        if (mTimerHandler.hasMessages(300)) {
            mTimerHandler.removeMessages(300);
        }
        if (mTimerHandler.hasMessages(205)) {
            mTimerHandler.removeMessages(205);
        }
        if (mTimerHandler.hasMessages(206)) {
            mTimerHandler.removeMessages(206);
        }
        mTimerHandler.removeCallbacks(mLastPostAnimationRunnable);
        // unregisterReceiver throws when the receiver is not registered; the exception is
        // swallowed, so this method can be called more than once.
        try {
            mContext.unregisterReceiver(mInputMethodChangedReceiver);
        } catch (Exception e) {
            // receiver may not be registered
        }
    }

    private void updateScrollPositionTemplate() {
        // Posted to the scroll view so it runs after layout; getY read before layout would not
        // reflect where the template item finally sits.
        mFlashBarVertical.post(new Runnable() {
            @Override
            public void run() {
                int y = (int) mAppListVertical.get(mTemplateIconIndex).getY();
                mFlashBarVertical.smoothScrollTo(0, y);
            }
        });
    }

    private int getEditAreaHeight() {
        // Uses the pocket layout's set height when a pocket exists, and otherwise a fixed
        // dimension resource.
        return mPocketLayout != null ? mPocketLayout.getLayoutParams().height : (int) mResouces.getDimension(R.dimen.flashbar_edit_area_height);
    }

    private void initRecentLayout() {
        // The existing layout parameters are copied to keep the width and height, then wrapped as
        // RelativeLayout parameters so the new top margin applies inside the parent.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(mRecentLayout.getLayoutParams());
        TextView title = (TextView) mWindowAppList.findViewById(R.id.historyText);
        mRecentIcon = (ImageView) mWindowAppList.findViewById(R.id.recentButton);
        int topMargin = (int) mResouces.getDimension(R.dimen.flashbar_list_top_margin);
        mRecentLayout.setVisibility(View.GONE);
        params.setMargins(0, topMargin, 0, 0);
        mRecentLayout.setLayoutParams(new RelativeLayout.LayoutParams(params));
        title.setText("Recent");
        // Alpha 127 of 255 gives the title a half-transparent black backing over the icon.
        title.setBackgroundColor(Color.argb(127, 0, 0, 0));
        mRecentIcon.setOnClickListener(mRecentIconClickListener);
    }

    private void initPocketTrayLayout() {
        mPocketLayout = (RelativeLayout) mWindowAppList.findViewById(R.id.flashbar_panel_pocket);
        mPocketTrayHeader = (RelativeLayout) mWindowAppList.findViewById(R.id.pocket_tray_header);
        mPocketTrayBody = (RelativeLayout) mWindowAppList.findViewById(R.id.pocket_tray_body);
        mPocketOpenBtn = (ImageButton) mWindowAppList.findViewById(R.id.flashbar_open);
        mPocketEditBtn = (ImageButton) mWindowAppList.findViewById(R.id.flashbar_edit);
        mPocketTemplateBtn = (ImageButton) mWindowAppList.findViewById(R.id.flashbar_template);
        mPocketHelpBtn = (ImageButton) mWindowAppList.findViewById(R.id.flashbar_help);
        mPocketEditText = (TextView) mWindowAppList.findViewById(R.id.flashbar_edit_text);
        mPocketTemplateText = (TextView) mWindowAppList.findViewById(R.id.flashbar_template_text);
        mPocketHelpText = (TextView) mWindowAppList.findViewById(R.id.flashbar_help_text);
        // Every pocket view lookup may return null when the layout has no pocket tray; only
        // mPocketLayout is checked, and the other pocket views are then used as present.
        if (mPocketLayout != null) {
            // The edit label follows the current mode, using the same non-edit string that
            // hideAppEditList puts back on exit.
            if (mbEditmode) {
                mPocketEditText.setText(mContext.getString(R.string.done_label));
            } else {
                mPocketEditText.setText(mContext.getString(R.string.edit_label));
            }
            mPocketTrayHeader.setOnClickListener(mFlashBarOpenListener);
            mPocketOpenBtn.setOnClickListener(mFlashBarOpenListener);
            mPocketEditBtn.setOnClickListener(mFlashBarEditListener);
            mPocketTemplateBtn.setOnClickListener(mFlashBarTemplateListener);
            mPocketHelpBtn.setOnClickListener(mFlashBarHelpListener);
            updatePocketTrayLayout(mAppListPosition, false, false);
            mPocketTemplateText.setText(mContext.getString(R.string.flash_bar_edit_title_tempalte));
            mPocketHelpText.setText(mContext.getString(R.string.help_tap_title));
        }
    }

    @Override
    public void makeRecentApp() {
    }

    @Override
    public void userSwitched() {
        Log.d("LegacyAppListWindow", "userSwitched");
        // Skipped before the window exists. Otherwise the tray list is rebuilt for the new user
        // and both scroll lists are fully cleared and recreated.
        if (mWindowAppList != null) {
            mMultiWindowTrayInfo.makeFlashBarList();
            updateAppListRelayout(true);
        }
    }

    @Override
    public boolean canCloseWindow() {
        // The window may close unless the unable dialog exists and is on screen; prepareClosing
        // dismisses it first.
        return mUnableDialog == null || !mUnableDialog.isShowing();
    }

    @Override
    public void prepareClosing() {
        dismissUnableDialog();
    }

    /**
     * Acts as a toggle. With the popup already open, a hover event only highlights the button.
     * Otherwise the popup is dismissed, and tapping the same index again resets the state to no
     * selection (-1) and stops there.
     */
    @Override
    public void showHistoryBarDialog(int index) {
        View button = this.mTopLayoutVertical.getChildAt(index);
        if (this.mHistoryBarDialog != null && this.mHistoryBarDialog.isShowing()) {
            if (this.mIsHoverType) {
                button.setBackgroundResource(R.drawable.tray_item_selected_bg);
                return;
            }
            this.mHistoryBarDialog.dismiss();
            if (this.mMoveBtn != null && this.mMoveBtn.getVisibility() == View.GONE) {
            }
            if (this.mCurrentHistoryIndex == index) {
                this.mCurrentAppPosition = 0;
                this.mCurrentHistoryIndex = -1;
                return;
            }
        }

        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        int[] buttonLocationOnScreen = new int[2];
        button.getLocationOnScreen(buttonLocationOnScreen);
        switch(mAppListPosition) {
            // For 101 and 102 the popup is centred on the button. With the button at x 200, width
            // 100 and thumbnail width 400: 200 + 50 - 200 = 50, and the maximum width is screen
            // width minus 100, leaving equal margins on both sides.
            case 101:
            case 102:
                this.mCurrentAppPosition = buttonLocationOnScreen[0] + button.getMeasuredWidth() / 2 - this.mThumbNailLayoutWidth / 2;
                this.mMaxThumbNailPopupDialogWidth = metrics.widthPixels - this.mCurrentAppPosition * 2;
                break;
            // For 103 and 104 the offset is the button's screen y minus its height, and the popup
            // may use all the screen width not taken by the main frame.
            case 103:
            case 104:
                this.mCurrentAppPosition = buttonLocationOnScreen[1] - button.getMeasuredHeight();
                this.mMaxThumbNailPopupDialogWidth = metrics.widthPixels - this.mMainFrame.getWidth();
                break;
        }
        button.setBackgroundResource(R.drawable.tray_item_selected_bg);
        // Gives haptic feedback for the stored effect data's length at default amplitude, then
        // clears the hover flag so the next open is treated as a tap before the popup is built.
        mVibrator.vibrate(VibrationEffect.createOneShot(this.mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
        this.mIsHoverType = false;
        this.mAppIconIndex = index;
        makeHistoryBarDialog(1);
    }
}
