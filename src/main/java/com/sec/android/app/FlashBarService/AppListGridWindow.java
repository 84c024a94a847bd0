/*
 * Holds the state of an app-list window built on AbstractAppListWindow: the Android Window
 * objects, grid views, tabs, scroll containers, popups, dialogs, animations, listener fields,
 * handlers and display metrics it works with. The fields come first: instance fields, plus one
 * static field that every instance shares. The constructor, methods and inner classes follow, in
 * groups that each open with their own comment. Reference fields without an initializer start as
 * null, so each listener, handler, list or view must be assigned before it is used, or a
 * NullPointerException follows.
 */
package com.sec.android.app.FlashBarService;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SallyService;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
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
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.os.VibrationEffect;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayoutMW;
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
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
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
import android.widget.BaseAdapter;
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
import com.sec.android.app.CscFeature;

import java.util.ArrayList;
import java.util.List;

public class AppListGridWindow extends AbstractAppListWindow {
    /**
     * These short and int constants are finals, each given its value where it is declared, and none
     * can change after that. Each object carries its own copy. The two short ones hold only -32768
     * to 32767, and a larger int cast into them wraps around.
     */
    private final short ESTIMATE_INVALID_VALUE = -1;
    private final short WINDOW_PORTRAIT_MODE = 1;
    private final int APPLIST_TIMER_COLLAPSE = 5000;
    /**
     * Delay in milliseconds after ACTION_DOWN on an icon before APPLIST_LONG_PRESS fires the icon
     * long-click listener by hand.
     */
    private final int APPLIST_TIMER_LONG_PRESS = 200;
    private final int APPLIST_TIMER_RECENT_HOMEKEY = 800;
    /**
     * Message codes for mTimerHandler; each case in its handleMessage switch matches one of these.
     */
    private final int APPLIST_TIMER_MESSAGE = 201;
    private final int APPLIST_LONG_PRESS = 202;
    private final int APPLIST_RECENT_HOMEKEY = 203;
    private final int APPLIST_RECENT_REMOVE = 204;
    private final int PAIREDWINDOW_DIALOG_SHOW = 205;

    private final int UPDATE_APPLIST_POSITION = 206;
    private final int UPDATE_RUNNINGAPP_LIST = 207;
    /**
     * Delays in milliseconds: the bar position update waits for the keyboard state to settle, and
     * the running-app list refresh waits after a launch click.
     */
    private final int UPDATE_APPLIST_POSITION_DELAY = 200;
    private final int UPDATE_RUNNINGAPP_LIST_DELAY = 800;
    /**
     * HISTORYBAR_REMAKE, THUMBNAIL_TIMER_MESSAGE and HISTORY_TIMER_MESSAGE share the value 300;
     * they stay apart only because HISTORYBAR_REMAKE is handled by mTimerHandler and
     * HISTORY_TIMER_MESSAGE by mHistoryTimerHandler.
     */
    private final int HISTORYBAR_REMAKE = 300;
    private final int APPLIST_DRAG_ZONE = 1000;
    private final int THUMBNAIL_TIMER_MESSAGE = 300;
    private final int HISTORY_TIMER_MESSAGE = 300;
    /**
     * Matches the literal 100 passed to getRunningTasks in the template listener.
     */
    private final int MAX_TASKS = 100;
    private final int MAX_NAME_LENGTH = 100;

    private MultiWindowTrayService mFBService;
    /**
     * Created at the end of the constructor, after the listeners that dereference it; those
     * listeners run only on later events, so the object exists by then.
     */
    private AppListEditWindow mAppListEditWindow = null;
    /**
     * Window hosting the list; its attributes are rewritten and re-applied through mWindowManager
     * on every repositioning.
     */
    private Window mWindowAppList;
    /**
     * Window behind the drop guides; at drag start it is stretched over the display below the
     * indicator, and on drop it is shrunk to 0x0 and its decor view hidden.
     */
    private Window mWindowGuideline;
    private ViewGroup mMainFrame;

    private MultiWindowTrayGridView mAppListGridView;
    private MultiWindowTrayGridView mRunningAppGridView;

    /**
     * An android.os.Handler runs its messages and runnables on the thread of the Looper it is
     * bound to, in order of their due time. Anything still queued keeps running later unless it is
     * removed. The same holds for mTimerHandler, mHistoryTimerHandler and mDragHandler below.
     */
    private Handler mHandler = new Handler();

    /**
     * These explicit null and false initializers match Java's defaults. They run after the
     * superclass constructor returns and before the rest of this class's constructor. A value set
     * on these fields from inside the superclass constructor, for example through an overridden
     * method, would be reset by them.
     */
    private TextView mMultiWindowAppsTab = null;
    private TextView mRunningAppsTab = null;
    /**
     * Rectangle that previews where the dragged app would open; laid out from the pen-window
     * rectangle or from the controller's guide rectangle.
     */
    private ImageView mPositionGuideline = null;
    /**
     * Background strip sized to the full display width on horizontal edges and to the height below
     * the indicator on vertical edges.
     */
    private ImageView mAppTrayBG = null;

    /**
     * Handle view; in the collapsed state the whole window shrinks to its rectangle, and on
     * vertical edges its width and height are swapped.
     */
    private ImageView mMoveBtn = null;
    /**
     * Subtracted together with mMoveBtnShadowMargin from the expanded width when the drawer state
     * changes.
     */
    private int mMoveBtnOverlapMargin = 0;
    private int mMoveBtnShadowMargin = 0;
    /**
     * Pixel margin kept between the handle and both ends of a left or right edge.
     */
    private int mMoveBtnBoundary = 0;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on the move button;
     * setImageToMoveButton is called right after each change.
     */
    private boolean mIsPressMoveBtn = false;
    /**
     * Every haptic pulse in this class is a one-shot as long as this pattern, at the default amplitude.
     */
    private byte[] mIvt = {1, 0, 1, 0, 10, 0, 20, 0, 0, 0, 32, 1, 0, 0, 127, 0, 0, 66, 0, 0, 77, 0, 97, 0,
            103, 0, 83, 0, 119, 0, 101, 0, 101, 0, 112, 0, 0, 0};  // Vibe code for Haptic Feedback

    private EditText mEditTextView;

    /**
     * A plain int, so its type puts no limit on which values it can hold.
     *
     * Type passed to makeHistoryBarDialog; type 2 lists every task rather than only those sharing
     * the selected affinity, and skips the add-button setup.
     */
    private int mThumbnailType;

    /**
     * Armed by the move button long click; while true ACTION_MOVE drags the bar, and ACTION_UP
     * clears it after placing the bar.
     */
    private boolean mIsAvailableMove = false;
    // expand or collapse the AppListbar.
    /**
     * closeFlashBar does nothing while this is false.
     */
    private boolean mExpandAppList = true;
    /**
     * Toggled by the pocket open button and selects which of its two animations plays.
     *
     * Tray open state; bClose in updatePocketTrayLayout clears it, and it decides the tray and bar
     * split on later calls.
     */
    private boolean mOpenPocketTray = false;
    /**
     * Last open or close request; onConfigurationChanged lays the tray out again and refreshes the
     * bezel UI only while this is true.
     */
    private boolean mStartFlashBar = true;
    /**
     * Fields with no access modifier, like these dialogs, are package-private. Any class in
     * com.sec.android.app.FlashBarService can read or replace them, so a change to their type or
     * meaning also reaches those classes.
     */
    AlertDialog mUnableDialog;
    AlertDialog mTemplateDialog;

    /**
     * Its left and right padding are mirrored between the left and right edges so the extra side
     * margin always falls on one chosen side.
     */
    private LinearLayout mTopLayoutVertical = null;
    private LinearLayout mTopLayoutHorizontal = null;
    /**
     * Vertical-edge edit area; mEditLayout_h is its counterpart for top/bottom, and only one of
     * them is made visible per edge.
     */
    private RelativeLayout mEditLayout = null;
    private RelativeLayout mEditLayout_h = null;
    private Button mEditBtn;
    private Button mEditBtn_h;
    private Button mTemplateBtn = null;
    private Button mTemplateBtn_h = null;

    /**
     * Used only for top/bottom edges; the vertical scroll view is hidden whenever this one is laid
     * out, and the reverse.
     */
    private HorizontalScrollView mFlashBarHorizontal;
    private ScrollView mFlashBarVertical;
    /**
     * Only the List interface is declared; both lists start as empty ArrayList instances, so items
     * can be added to them from the start.
     */
    private List<LinearLayout> mAppListHorizontal = new ArrayList<LinearLayout>();
    private List<LinearLayout> mAppListVertical = new ArrayList<LinearLayout>();
    private LinearLayout mRecentLayout;

    private boolean mShowDragHelpUi = false;
    private View helpPopupView = null;
    private PopupWindow mHelpPopupWindow;
    private PopupWindow mCenterHelpPopupWindow;

    /**
     * May be null; the layout code checks it before use, and when it is null the vertical edit
     * layout is shown in its place.
     */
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
     *
     * Milliseconds between auto-scroll steps of mDragHandler message 3; each step moves the bar 12
     * px, so a held scroll aims at about 12 px every 5 ms.
     *
     * Static, so it is shared by every instance; decideScrollMove sets it back to 5 each time it
     * starts a new auto-scroll message.
     */
    private static int SCROLL_MOVE_DELAY = 5;

    /**
     * Lock mode is set to 2 while edit mode is on and back to 0 when it is left, in the edit
     * button listener.
     */
    private DrawerLayoutMW mBezelDrawerLayout;
    /**
     * Drawer whose gravity is set to the active side edge whenever a left or right list is
     * expanded at rest.
     */
    private FrameLayout mBezelDrawer;
    /**
     * Chooses in onDrawShadow whether the dragged icon is taken from mAppListGridView or from
     * getCurrentAppList().
     */
    private boolean mBezelUI = true;
    /**
     * Window width, in pixels, while the drawer is closed, and the width of the touchable region
     * set in onDrawerClosed.
     *
     * Window width used by refreshBezelUI while the drawer is closed, so only a thin strip at the
     * edge stays touchable.
     */
    private int mBezelRecognitionArea = 0;
    /**
     * When true, an UPDATE_APPLIST_POSITION message closes the bezel UI.
     *
     * On the right edge, true makes the expanded window moveBtnMargin wide; false makes it only
     * mBezelRecognitionArea wide.
     *
     * Chooses between the full drawer width and mBezelRecognitionArea in refreshBezelUI.
     */
    private boolean mIsBezelOpened = false;
    /**
     * Last offset reported by onDrawerSlide; when the drawer goes to state 0, a value of exactly 0
     * is taken to mean the drawer ended fully closed.
     */
    private float mLastDrawerSlideOffset;
    // list expand history
    private boolean mIsRunningAppsTabExpanded = true;
    private boolean mIsMultiWindowAppsTabExpanded = true;

    private FrameLayout mGuidelineLayout;
    private GuideLineImageView mTopGuideline;
    private GuideLineImageView mBottomGuideline;

    private GuideLineImageView mSideSyncDropGuideline;
    private int mSideSyncDropTopMargin;

    private ImageView mFocusGuideline;

    /**
     * mAnimationIcon receives, in order, the icons of the running tasks that qualify in the
     * template listener, one slot per task.
     *
     * Filled with four views in makeGuideLineLayout and indexed in step with mResumedInfos, as is
     * mAnimationIcon.
     */
    private List<ImageView> mAnimationCapture = new ArrayList<ImageView>();
    private List<ImageView> mAnimationIcon = new ArrayList<ImageView>();
    private ImageView mAnimationBackground;
    /**
     * mFadingAnimation and mFlashingAnimation restart each other from their end listeners, so once
     * started on mGoalAnimationView they keep alternating.
     */
    private Animation mFadingAnimation;
    private Animation mFlashingAnimation;
    private Animation mShowAnimation;
    private View mGoalAnimationView;
    /**
     * If this is set and an intent is waiting, dismissing the history window starts that intent
     * once.
     *
     * Set to false when the disappear animation ends.
     *
     * Set to true when the disappear animation starts.
     */
    private boolean mMakeInstanceAniRunning;
    /**
     * Captured on ACTION_DOWN of an icon: the view is handed to the long-click listener when the
     * timer fires, and the copied event is the origin for the move-distance check.
     */
    private View mCurrentDownView;
    private MotionEvent mCurrentDownEvent;
    private ComponentInfo mCurrentComponentInfo;

    /**
     * Set by the icon long-click listener: mIntent is the first launch intent of the pressed icon,
     * mIntents the whole list; the drag is not started when that list is empty.
     */
    private Intent mIntent;
    private List<Intent> mIntents;
    /**
     * Intent waiting for the disappear animation to finish; it is started once at the animation's
     * end and then set back to null.
     */
    private Intent mNewInstanceIntent;

    /**
     * Display size taken from the default display in setWindow; it sets the orientation test, the
     * help popup size and the transparent region height.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mDisplayOrientation;
    private int mDisplayId;
    /**
     * Holds the last Display.getRotation() index (0 to 3), not an angle in degrees; it is compared
     * against new readings to spot real rotation changes.
     */
    private int lastDegrees;
    /**
     * An OrientationEventListener reports device rotation as 0 to 359 degrees, or
     * ORIENTATION_UNKNOWN (-1) when the device lies flat. It delivers nothing until enable() is
     * called and keeps receiving sensor updates until disable().
     */
    private OrientationEventListener orientationListener;
    /**
     * Last raw screen coordinates of the finger while the bar is being moved; written on
     * ACTION_MOVE and read on ACTION_UP to decide whether the bar ends collapsed.
     *
     * Drag point used when updateAppListPosition is called with bOpen false; the handle is centred
     * on it.
     */
    private int mPositionX = 0, mPositionY = 0;
    private int mShadowWidth;
    private int mShadowHeight;
    private int mAvailableAppCnt;
    /**
     * Holds the hide argument given to hideAppEditList.
     */
    private boolean mCloseApplist;
    /**
     * Set in onDrawShadow when the dragged item cannot be launched; the guideline listener then
     * consumes every drag event without showing guides or launching.
     */
    private boolean mLunchBlock = false;
    /**
     * Grid child count plus one, recorded when a drag enters the list background; minus one it
     * gives the slot after the last item where an edit-list item is inserted, e.g. 6 children give
     * 7 and slot 6.
     */
    private int dragEnteredChildCount=0;
    /**
     * Taken from the controller on long press; when true, guide and launch rectangles use the
     * default window size centred on the finger instead of the controller's guide rectangle.
     */
    private boolean mIsPenWindowOnly = false;
    /* for FreeStyleOnly */
    private boolean mIsFreestyleOnly = false;

    /**
     * Rect is mutable. Assigning one Rect field from another shares the object, so a later set()
     * on either changes both unless a new Rect is made. This also applies to mToolkitRect,
     * mLastHandlePosition and mSplitRect.
     *
     * All four sides are overwritten with the single stored handle position in the constructor.
     *
     * Each side of this rect holds a percentage from 0 to 100 along the matching edge (top, bottom,
     * left, right), not a pixel coordinate; setAppListHandlePosition writes it and
     * getAppListHandlePosition turns it back into pixels.
     */
    private Rect mHandlePosition = new Rect(50, 50, 50, 50);
    // Application List position.
    // LEFT : 103
    // RIGHT : 104
    /**
     * Selects placement in showHistoryBarUi: 101 and 102 place the panel below or above a
     * horizontal bar, 103 and 104 place it beside a vertical bar; any other value leaves gravity
     * and offsets at 0.
     *
     * Selects the slide direction in animationHistoryBarUI; only 103 and 104 produce a translation
     * there.
     *
     * Compared against 101 to 104 throughout; 103 and 104 make decideScrollMove measure against
     * display height, and 104 also places the window against the far edge of the display.
     *
     * Edge code: 101 top, 102 bottom, 103 left, 104 right; assigned near the end of
     * updateAppListPosition.
     *
     * Tray position code; the animation choice compares it against 101, 102 and 104 and treats
     * every other value the same way.
     *
     * Edge code that the switches in animationTemplateIconMove, setAppListHandlePosition and
     * getAppListHandlePosition branch on: 101 top, 102 bottom, 103 left, 104 right.
     *
     * Edge code (101 to 104) that picks animations, popup geometry and right-edge window
     * placement.
     */
    private int mAppListPosition = 104;
    /**
     * Guard shared by the delete and reset confirm dialogs; it is set when either one is created
     * and cleared only by their dismiss methods.
     */
    private boolean mbSynchronizeConfirmDialog = false;
    /**
     * True from the moment a drag enters the list or an item until a drop on it.
     */
    private boolean mAppListDragMode = false;
    private int mCurrentFocusZone = 0;
    /**
     * mcurSrcIndex and mcurDstIndex are -1 when no list drag is in progress; onDrawShadow sets
     * both to the pressed icon, ACTION_DRAG_LOCATION moves the destination, and drop, end and exit
     * paths reset them.
     */
    private Point mCenterBarPoint = null;
    /**
     * Index of the item being dragged; -1 means no source, and unless edit mode is on,
     * decideScrollMove then does nothing.
     *
     * Reset to -1 when edit mode ends.
     */
    private int mcurSrcIndex = -1;
    private int mcurDstIndex = -1;
    /**
     * Direction of auto-scroll for message 3: 1 and 2 scroll the horizontal view by +12 and -12, 3
     * and 4 the vertical view by -12 and +12; any other value, such as the initial -1, reposts
     * without scrolling.
     *
     * Set by decideScrollMove to 1, 2, 3 or 4 before it posts message 3 to mDragHandler.
     */
    private int mScrollDirection = -1;
    /**
     * Drawn over the drag shadow for items that cannot be launched; its bounds are set to its
     * intrinsic size in the constructor so draw() has a size.
     */
    private Drawable mCancelDrawable = null;
    /**
     * Drawable the source item showed before the drag; kept so the item's icon can be put back on
     * drop or drag end, then set to null.
     */
    private Drawable orgIcon;
    private View templateAnimationIcon;
    /**
     * While true, startCollapseTimer only cancels the timer, and updateFlashBarState ignores every
     * request that is not a help button press.
     *
     * Selects which of two strings labels the pocket edit button.
     *
     * Drives whether remove icons show in AppListAdapter and which edit label the pocket tray
     * gets; cleared only after the edit-window exit animation ends.
     */
    private boolean mbEditmode=false;
    /**
     * mAddEmptyItemPosition is the slot where a gap for an edit-list item was inserted (-1 for
     * none); mAddToListItem is the edit-list index still pending when a drag ends without a drop.
     */
    private int mAddEmptyItemPosition = -1;
    private int mAddToListItem = -1;
    /**
     * Index of the template waiting for delete confirmation; it is kept in a field because the
     * dialog's click listener reads it later.
     */
    private int mDelIndex = -1;

    AlertDialog mConfirmDialog;
    AlertDialog mResetConfirmDialog;
    /**
     * Positive for the left edge, negative for the right, and left unchanged for top and bottom.
     */
    private int mOffsetForAnim;
    private boolean mbFromEdit = false;

    /**
     * Package-private like the dialogs above. Other classes in the package can replace this task
     * list.
     *
     * Tasks collected by the template listener when at least two qualify; used to build the
     * default template text.
     *
     * Tasks that a template is built from; the animation loop indexes it in step with
     * mAnimationIcon.
     *
     * Running tasks whose zones drive the template animation; its size sets how many capture and
     * icon views each stage uses.
     */
    List<ActivityManager.RunningTaskInfo> mResumedInfos = null;

    private boolean mEnableHelpUi = true;
    private boolean mEnableCenterBarHelpUi = false;
    private boolean mEnableDragHelpUi = true;
    private PopupWindow mDragHelpPopupWindow = null;
    private PopupWindow mHelpPopupWindowTraybar = null;
    /**
     * dismissHistoryWindow resets this and mCurrentHistoryIndex to 0 and -1 unless it is asked to
     * redraw.
     *
     * Offset of the current app along the bar, reused as the panel's x or y start and clamped in
     * findHistoryBarPosisition.
     *
     * Screen offset for the history popup, computed in showHistoryBarDialog; reset to 0 when the
     * same entry is tapped again.
     */
    private int mCurrentAppPosition = 0;
    /**
     * mCurrentAppPosition and mMaxThumbNailPopupDialogWidth are computed from the pressed recent
     * icon's screen position before the history dialog is built.
     */
    private int mCurrentThumbNailIndex = -1;
    private int mMaxThumbNailPopupDialogWidth = 0;
    private int mMaxNumThumbnailInWindow = 0;
    /**
     * Tasks backing the tiles, index for index with the children of
     * mHistoryBarDialogThumbNailLayout; it is cleared at the start of each build and must already
     * be non-null.
     */
    private List<ActivityManager.RunningTaskInfo> mThumbnailTaskInfos;

    private final int THUMBNAIL_TYPE_APP = 1;
    private final int THUMBNAIL_TYPE_RECENT;

    /**
     * Snapshot of mAppIconIndex taken when the panel is built; the fallback thumbnail and the
     * new-thumbnail icon are both looked up with it.
     *
     * -1 means no history entry is current; showHistoryBarDialog resets it when the shown entry is
     * tapped again.
     */
    private int mCurrentHistoryIndex;

    private boolean mIsHoverType;
    /**
     * Gate for updatePocketTrayButtonText; while false the labels are never touched.
     */
    private boolean mNeedUpdatePocketTrayButtonText = false;

    /**
     * Package-private size and zone values. Any class in the package can overwrite them.
     */
    int mAppDefWidth;
    int mAppDefHeight;
    /**
     * Default window size, 65% of the real display, filled by getWindowDefSize.
     */
    int mWindowDefWidth;
    int mWindowDefHeight;
    int mToolkitZone;
    Rect mToolkitRect;

    private boolean mIsInputMethodShown = false;

    private boolean mConfigChanged = false;
    /**
     * Upper limit, in the same percentage units, applied to the left or right handle after a
     * configuration or input-method change.
     */
    private int mChangedPosition;
    /**
     * Remembers the left or right percentage last set by the user, so it can be restored once a
     * configuration or input-method clamp is no longer needed.
     */
    private Rect mLastHandlePosition;
    private List<ActivityManager.RunningTaskInfo> mRecentTaskInfos;
    private int mBeforeAppListPosition;
    private boolean mIsCheckBoxChecked;
    private Rect mSplitRect;
    private int mGuideDockingMargin;
    private int mGuideDockingMarginFinger;

    /**
     * Set to true whenever decideScrollMove posts a new scroll message.
     */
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

    /**
     * Receives the what-201 collapse messages posted and removed by the timer methods.
     *
     * Message 207 is posted on this handler 800 ms after a task is removed from the panel.
     */
    Handler mTimerHandler;

    /**
     * Message 300 is removed while the user touches or hovers the panel and posted again 3000 ms
     * after release or hover exit.
     */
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

    /**
     * Result of the last addTemplate call: a grid child index on success, negative on failure; -2
     * also feeds into the custom-title decision on the next save.
     *
     * Index of the grid child whose Y position is the vertical target of animationTemplateIconMove.
     *
     * Index into mAppListGridView's children that updateScrollPositionTemplate scrolls to.
     */
    private int mTemplateIconIndex;
    /**
     * Index of the icon last clicked or long-pressed; onDrawShadow reads it to pick the icon to
     * draw and to seed mcurSrcIndex and mcurDstIndex.
     *
     * Index into mMultiWindowTrayInfo, used for the fallback icon and for the intents the add
     * button launches; a negative value makes the add click return without doing anything.
     */
    private int mAppIconIndex;
    private ImageView mTemplateIconFinal;
    private ImageView mRecentIcon;

    /**
     * Resources used for most dimension lookups in updateAppListPosition; a few lookups there go
     * through mContext.getResources() instead.
     */
    private Resources mResouces;
    private int mThumbNailLayoutWidth;
    /**
     * Tile height plus mThumbNailLayoutPadding gives the vertical pitch used for every tile margin
     * and for the panel height.
     */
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
     *
     * The history panel reads only its orientation; portrait and landscape inflate different panel
     * layouts.
     *
     * Its orientation chooses which dimension becomes the icon margin above the vertical bar.
     *
     * Configuration seen at the last change; it must be non-null before the first
     * onConfigurationChanged call, because its locale is dereferenced there.
     */
    private Configuration mLastConfig;
    private int mActionBarHeight;
    private AppListAdapter mAppListAdapter;
    private RunningAppAdapter mRunningAppAdapter;

    /*
     * Sets up the behaviour of the app-list tray window. The constructor resets inherited state, then
     * builds every handler and listener that ties touches, hovers and drags on the tray to the
     * controller, the tray info and the edit window, and finally loads dimensions, preferences and
     * adapters. Timed work goes through mTimerHandler messages (long press, list refresh, dialogs, bar
     * position), while mDragHandler keeps reposting message 3 to auto-scroll the bar during a drag
     * until a drop or drag end removes it. A long press on an icon starts a system drag: item and
     * background listeners reorder or insert items while editing, and the guideline window listener
     * previews a target rectangle and launches the app on drop. Drag state passes between these
     * callbacks through fields such as mcurSrcIndex, mcurDstIndex, orgIcon, mAddEmptyItemPosition and
     * mLunchBlock, with -1 meaning unset.
     */
    /**
     * Many fields used below, such as mTimerHandler, mDragHandler and the listener fields, are
     * declared without an initializer among the fields at the top of this class and are assigned in
     * the constructor; mVibrator and mAppListController come from AbstractAppListWindow.
     */

    /**
     * The superclass constructor runs first; then inherited state is reset, all handlers and
     * listeners are built, and only at the end are the edit window, preferences, resources and
     * adapters set up.
     */
    public AppListGridWindow(Context context, MultiWindowTrayService service,
            MultiWindowTrayInfo trayInfo) {
        super(context, service, trayInfo);
        mThumbnailTaskInfos = new ArrayList<>();
        // Type passed to makeHistoryBarDialog by the recent icon listener; THUMBNAIL_TYPE_APP is
        // 1.
        THUMBNAIL_TYPE_RECENT = 2;
        mCurrentHistoryIndex = -1;
        mSideSyncDropTopMargin = 0;
        mIsHoverType = false;
        mNeedUpdatePocketTrayButtonText = false;
        mAppDefWidth = 0;
        mAppDefHeight = 0;
        mWindowDefWidth = 0;
        mWindowDefHeight = 0;
        mToolkitZone = 0;
        mToolkitRect = new Rect(0, 0, 0, 0);
        mIsInputMethodShown = false;
        mInputMethodChanged = true;
        mConfigChanged = false;
        mChangedPosition = 0;
        mLastHandlePosition = new Rect(0, 0, 0, 0);
        mRecentTaskInfos = new ArrayList<>();
        // Side the two scroll-view lists were last built for; the move listener rebuilds them only
        // when the bar crosses to the other side.
        mBeforeAppListPosition = 103;
        mIsCheckBoxChecked = false;
        mSplitRect = null;
        mGuideDockingMargin = 0;
        mGuideDockingMarginFinger = 0;
        mDisplayId = 0;
        // Lets DRAG_EXITED set the drag image once even while an auto-scroll message is pending.
        doOneTimeAfterDragStarts = false;

        // Registered in the constructor for the single action "ResponseAxT9Info"; it reacts only
        // when the keypad is not movable and the flash bar is enabled.
        mInputMethodChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("ResponseAxT9Info".equals(action)) {
                    boolean isShown = intent.getBooleanExtra("AxT9IME.isVisibleWindow", false);
                    boolean isMovableKeypad = intent.getBooleanExtra("AxT9IME.isMovableKeypad", false);
                    if (!isMovableKeypad && getFlashBarEnabled()) {
                        // Records the keyboard visibility and marks it changed, then, for a bar on
                        // side 103 or 104, schedules UPDATE_APPLIST_POSITION 200 ms later.
                        mIsInputMethodShown = isShown;
                        mInputMethodChanged = true;
                        if ((mAppListPosition == 103) || (mAppListPosition == 104)) {
                            mTimerHandler.sendEmptyMessageDelayed(
                                    UPDATE_APPLIST_POSITION, UPDATE_APPLIST_POSITION_DELAY);
                        }
                    }
                }
            }
        };

        // Created with the no-argument Handler constructor, so messages run on the looper of the
        // thread that builds this window.
        mTimerHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case APPLIST_TIMER_MESSAGE:
                        updateFlashBarState(false, false);
                        break;
                    case APPLIST_LONG_PRESS:
                        // The long press is driven by this message rather than the view's own
                        // long-click timing, so it fires 200 ms after ACTION_DOWN unless the touch
                        // listener removed it.
                        mAppIconLongClickListener.onLongClick(mCurrentDownView);
                        break;
                    case APPLIST_RECENT_HOMEKEY:
                        animationRecentIconAppearByHomeKey();
                        break;
                    case APPLIST_RECENT_REMOVE:
                        // makeRecentApp runs before animationRecentIcon so the animation works on
                        // the rebuilt recent list.
                        makeRecentApp();
                        animationRecentIcon();
                        break;
                    case PAIREDWINDOW_DIALOG_SHOW:
                        // The current template text comes from the tray info and the second
                        // argument is whatever tag mEditTextView holds.
                        createTemplateDialog(mMultiWindowTrayInfo.getAvailableTemplateText(),
                        (CharSequence) mEditTextView.getTag());
                        break;
                    case UPDATE_APPLIST_POSITION:
                        // Closing the bezel UI is wrapped so a failure is only logged; the log
                        // text names the receiver because it is the sender of this message.
                        try {
                            if(mIsBezelOpened) {
                                closeBezelUI();
                            }
                        } catch (Exception e) {
                            Log.e("AppListGridWindow", "Exception in mInputMethodChangedReceiver.");
                        }
                        break;
                    case UPDATE_RUNNINGAPP_LIST:
                        // Sent 800 ms after a launch click so the relayout and running-app list
                        // see the newly started task.
                        updateAppListRelayout(false);
                        updateRunningAppList();
                        break;
                    case HISTORYBAR_REMAKE:
                        makeHistoryBarDialog(mThumbnailType);
                        break;
                    default:
                        break;
                }
            }
        };

        // Separate handler so its message code 300 does not collide with HISTORYBAR_REMAKE, which
        // has the same value, on mTimerHandler.
        mHistoryTimerHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HISTORY_TIMER_MESSAGE:
                        dismissHistoryWindow(false);
                        break;
                }
            }
        };

        // Attached to each grid item. The system delivers DRAG_STARTED and DRAG_ENDED to every
        // listening view, so these branches first check whether this item is the one involved;
        // returning true keeps the item receiving events.
        mAppListItemDragListener = new View.OnDragListener() {
            @Override
            /**
             * Get to the point of the browsing list item and change the order in
             * real time to the start point of the drag item.
             */
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        {
                            // Acts only on the source item of a drag started in the app list, not
                            // one started in the edit window; mcurSrcIndex is set when the shadow
                            // is drawn.
                            if((mcurSrcIndex != -1)&&(mcurSrcIndex==findeCurIndex(v) && !mAppListEditWindow.getStartDragFromEdit())) {
                                ImageView orgView = (ImageView)((LinearLayout)v).findViewById(R.id.id_icon);
                                Log.i("AppListGridWindow","Drag Start "+((TextView)((LinearLayout)v).findViewById(R.id.id_iconlabel)).getText());
                                // The original icon is saved before a fixed resource image
                                // replaces it, so drop or drag end can restore it.
                                orgIcon = orgView.getDrawable();
                                orgView.setImageResource(R.drawable.multiwindow_empty_icon_grid);

                                mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
                                // Tells the edit window which app-list item is being dragged.
                                mAppListEditWindow.setItemIndexFromAppList(mcurDstIndex);

                                WindowManager.LayoutParams l = mWindowGuideline.getAttributes();

                                // Covers the display below the indicator: with a 1920 px display
                                // and a 50 px indicator, the window starts at y 50 and is 1870 px
                                // tall.
                                l.x = 0;
                                l.y = getApplistIndicatorSize();
                                l.width = mDisplayWidth;
                                l.height = mDisplayHeight - getApplistIndicatorSize();
                                mWindowGuideline.setAttributes(l);
                                mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), l);
                                mWindowGuideline.getDecorView().setVisibility(View.VISIBLE);

                                // Keeps the bar from collapsing while the drag is in progress.
                                cancelCollapseTimer();
                            }
                        }
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        {
                            mAppListDragMode = true;
                            Log.i("AppListGridWindow", "Drag Entered"+((TextView)((LinearLayout)v).findViewById(R.id.id_iconlabel)).getText());
                            // Over the list the drop guides are hidden, because a drop here
                            // reorders rather than launches.
                            mTopGuideline.setVisibility(View.INVISIBLE);
                            mBottomGuideline.setVisibility(View.INVISIBLE);
                            mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
                            mPositionGuideline.setVisibility(View.INVISIBLE);
                            // If a gap was added at the end for an edit-list item and the finger
                            // now reaches a real item, the gap at getAppCnt() is removed through
                            // the exit path.
                            if(mAddEmptyItemPosition != -1 && mbEditmode && mAppListEditWindow.getStartDragFromEdit()) {
                                changlistItemFromEditList(mMultiWindowTrayInfo.getAppCnt(),mAppListEditWindow.getItemIndexFromEditList(),DragEvent.ACTION_DRAG_EXITED);
                                mAddEmptyItemPosition = -1;
                            }
                        }
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        Log.i("AppListGridWindow", "Drag Exited : "+((TextView)((LinearLayout)v).findViewById(R.id.id_iconlabel)).getText());
                        // In edit mode the leaving item shows the drag image unless auto-scroll is
                        // pending; doOneTimeAfterDragStarts lets it happen once even then.
                        if(mbEditmode && (!mDragHandler.hasMessages(3) || doOneTimeAfterDragStarts)) {
                            doOneTimeAfterDragStarts = false;
                            ((ImageView)((LinearLayout)v).findViewById(R.id.id_icon)).setImageResource(R.drawable.multiwindow_empty_icon_grid);
                        }
                        // For a drag from the edit list, the temporary insertion at this item is
                        // undone and both indices are cleared.
                        if(mbEditmode && mAppListEditWindow.getStartDragFromEdit()) {
                            changlistItemFromEditList(mcurDstIndex,mAppListEditWindow.getItemIndexFromEditList(),DragEvent.ACTION_DRAG_EXITED);
                            mcurDstIndex =mcurSrcIndex= -1;
                        }
                        break;
                    case DragEvent.ACTION_DROP:
                        mAppListDragMode = false;
                        Log.i("AppListGridWindow", "Drag Drop");
                        // A drop of an edit-list item commits it at mcurDstIndex, then clears the
                        // pending indices and tells the edit window its list changed.
                        if(mbEditmode && (mcurSrcIndex!=-1) && mAppListEditWindow.getStartDragFromEdit()) {
                            addAndChangelistItem(mcurDstIndex, mAppListEditWindow.getItemIndexFromEditList());
                            mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
                            mAppListEditWindow.setItemIndexFromAppList(-1);
                            mAddToListItem = -1;
                            mAppListEditWindow.updateEditListChanged();

                        }
                        // Restores the saved icon only if the item still shows the drag image,
                        // then drops the saved reference.
                        if(mcurSrcIndex!=-1) {
                            Drawable curIcon = mResouces.getDrawable(R.drawable.multiwindow_empty_icon_grid);
                            ImageView tmpiv = (ImageView)((LinearLayout)v).findViewById(R.id.id_icon);
                            if(tmpiv.getDrawable() != null
                                    && tmpiv.getDrawable().getConstantState() == curIcon.getConstantState()) {
                                tmpiv.setImageDrawable(orgIcon);
                                orgIcon= null;
                            }
                        }
                        // Stops auto-scroll so message 3 does not keep reposting after the drop.
                        if(mDragHandler.hasMessages(3)) {
                            mDragHandler.removeMessages(3);
                        }
                        if(mbEditmode && mAppListEditWindow.getStartDragFromEdit()) {
                            mcurDstIndex=mcurSrcIndex=-1;
                        }
                        // The collapse timer was cancelled at drag start; it is restarted here.
                        startCollapseTimer();
                        break;
                    case DragEvent.ACTION_DRAG_ENDED:
                        {
                            // The guideline window stretched at drag start is shrunk and hidden
                            // however the drag ended.
                            WindowManager.LayoutParams gl = mWindowGuideline.getAttributes();
                            gl.x = 0;
                            gl.y = 0;
                            gl.width = 0;
                            gl.height = 0;
                            mWindowGuideline.setAttributes(gl);
                            mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), gl);
                            mWindowGuideline.getDecorView().setVisibility(View.GONE);
                        }
                        // A finished edit drag that checkAppListLayout accepts is laid out again
                        // and all drag state is cleared.
                        if(mbEditmode && (mcurSrcIndex!=-1) && checkAppListLayout()) {
                            updateAppListRelayout(true);
                            mcurSrcIndex = -1;
                            mAppListEditWindow.setStartDragFromEdit(false);
                            orgIcon = null;
                            mcurDstIndex = -1;
                        }
                        // An edit-list item still pending at drag end is passed to
                        // changeApplistItem with the same index as both source and destination and
                        // false, and the list is laid out again.
                        if(mAddToListItem != -1) {
                            mMultiWindowTrayInfo.changeApplistItem(mAddToListItem, mAddToListItem, false);
                            mAddToListItem = -1;
                            updateAppListRelayout(true);
                        }
                        // Only the item at the current destination restores the saved icon and
                        // clears the indices, since every item receives DRAG_ENDED.
                        if(findeCurIndex(v) == mcurDstIndex) {
                            ImageView org = (ImageView)((LinearLayout)v).findViewById(R.id.id_icon);
                            if(orgIcon != null) {
                                org.setImageDrawable(orgIcon);
                                orgIcon = null;
                            }
                            mcurSrcIndex = -1;
                            mcurDstIndex = -1;
                        }
                        // Stops auto-scroll when the drag ends anywhere.
                        if(mDragHandler.hasMessages(3)) {
                            mDragHandler.removeMessages(3);
                        }
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        // Location events reorder only in edit mode, and not when decideScrollMove
                        // returns true.
                        if(!mbEditmode || decideScrollMove(v,event)) {
                            break;
                        }
                        // The destination becomes the index of the item under the finger; -1 means
                        // the item is not found and nothing changes.
                        mcurDstIndex = findeCurIndex(v);
                        Log.i("AppListGridWindow", "Item dstIndex ="+mcurDstIndex+"srcIndex="+mcurSrcIndex);
                        if(mcurDstIndex == -1) {
                            break;
                        }
                        if(mbEditmode && mAppListEditWindow.getStartDragFromEdit()) {
                            // For an edit-list drag, the item is inserted at an existing slot that
                            // differs from the source, or appended when the destination equals the
                            // app count, one past the last item.
                            mAddToListItem=mAppListEditWindow.getItemIndexFromEditList();
                            if(mcurDstIndex<mMultiWindowTrayInfo.getAppCnt() && (mcurSrcIndex!=mcurDstIndex)) {
                                changlistItemFromEditList(mcurDstIndex,mAppListEditWindow.getItemIndexFromEditList(),action);
                            } else if(mcurDstIndex == mMultiWindowTrayInfo.getAppCnt()) {
                                changlistItemFromEditList(mcurDstIndex,mAppListEditWindow.getItemIndexFromEditList(),action);
                            }
                        } else {
                            // For a drag inside the app list, the source item is moved to the
                            // destination live and the edit window is given the source index.
                            changelistItem(mcurSrcIndex, mcurDstIndex);
                            mAppListEditWindow.setItemIndexFromAppList(mcurSrcIndex);
                        }
                        // After reordering, the item under the finger shows the drag image.
                        Log.i("AppListGridWindow", "Drag Location set grid item"+((TextView)((LinearLayout)v).findViewById(R.id.id_iconlabel)).getText());
                        ((ImageView)((LinearLayout)v).findViewById(R.id.id_icon)).setImageResource(R.drawable.multiwindow_empty_icon_grid);
                        break;
                    default:
                        Log.e("DragDrop", "Unknown action type received by OnDragListener.");
                        break;
                }
                // Returning true for every action keeps this item receiving the rest of the drag.
                return true;
            }
        };

        // Message 3 scrolls 12 px in mScrollDirection and posts itself again after
        // SCROLL_MOVE_DELAY, so scrolling continues until a drop, drag end or location handler
        // calls removeMessages(3).
        mDragHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        switch(mScrollDirection) {
                            case 1:
                                mFlashBarHorizontal.scrollBy(12, 0);
                                break;
                            case 2:
                                mFlashBarHorizontal.scrollBy(-12, 0);
                                break;
                            case 3:
                                mFlashBarVertical.scrollBy(0, -12);
                                break;
                            case 4:
                                mFlashBarVertical.scrollBy(0, 12);
                                break;
                        }
                        mDragHandler.sendEmptyMessageDelayed(3, SCROLL_MOVE_DELAY);
                        break;
                }
            }
        };

        mLastPostAnimationRunnable = null;

        mFadingAnimationListener = new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fading and flashing restart each other, so the goal view keeps alternating
                // between them.
                mGoalAnimationView.startAnimation(mFlashingAnimation);
            }
        };

        mFlashingAnimationListener = new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mGoalAnimationView.startAnimation(mFadingAnimation);
            }
        };

        mShowAnimationListener = new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // The show animation hands over to the fading and flashing loop once it ends.
                mGoalAnimationView.startAnimation(mFadingAnimation);
            }
        };

        // Move button touch handling: a plain tap opens or closes the bar, while after a long
        // press (mIsAvailableMove) moves drag the bar across the screen and release places it.
        mMoveBtnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                // Distance from the screen edge, in pixels, inside which the bar counts as
                // collapsed while moving or on release.
                int btnHSize = (int)mResouces.getDimension(R.dimen.move_btn_height);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cancelCollapseTimer();
                        mIsPressMoveBtn = true;
                        setImageToMoveButton(mAppListPosition, mExpandAppList);

                        // Pressing the move button closes the recents window if it is open.
                        if(mService.isRecentsWindowShowing()) {
                            mService.removeRecentsWindow();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mIsPressMoveBtn = false;
                        setImageToMoveButton(mAppListPosition, mExpandAppList);
                        mMoveBtn.playSoundEffect(SoundEffectConstants.CLICK);
                        if (mIsAvailableMove) {
                            mIsAvailableMove = false;

                            // On release after a move, a finger within btnHSize of the bar's edge
                            // leaves it collapsed: for side 104 on a 1080 px display with btnHSize
                            // 60, release at x 1050 is at least 1020, so the bar is placed
                            // collapsed.
                            boolean shortlengthflag = false;
                            switch (mAppListPosition) {
                                case 103:
                                    if (mPositionX <= btnHSize) {
                                        shortlengthflag = true;
                                    }
                                    break;
                                case 104:
                                    if (mPositionX >= (mDisplayWidth - btnHSize)) {
                                        shortlengthflag = true;
                                    }
                                    break;
                            }

                            if (shortlengthflag) {
                                updateAppListPosition(mAppListPosition, true, false);
                            } else {
                                updateAppListPosition(mAppListPosition, true, mExpandAppList);
                            }
                            mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
                            startCollapseTimer();
                        } else {
                            // A tap without a prior long press just toggles the bar.
                            if (mExpandAppList) {
                                closeFlashBar();
                            } else {
                                openFlashBar();
                            }
                        }
                        // Turns off the glow that the long-click listener turned on.
                        mService.setGlowEffect(mAppListPosition, false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mIsAvailableMove) {
                            // Raw screen coordinates are used because the button itself moves with
                            // the bar.
                            mPositionX = (int) event.getRawX();
                            mPositionY = (int) event.getRawY();

                            // Distances to the left and right screen edges decide which side the
                            // bar goes to.
                            int posOffsetIn = mPositionX;
                            int posOffsetOut = mDisplayWidth - mPositionX;

                            // Once the finger is at least btnHSize away from the bar's edge, the
                            // bar switches to expanded and stays so for the rest of the move.
                            switch (mAppListPosition) {
                                case 103:
                                    if (mPositionX >= btnHSize) {
                                        mExpandAppList = true;
                                    }
                                    break;
                                case 104:
                                    if (mPositionX <= (mDisplayWidth - btnHSize)) {
                                        mExpandAppList = true;
                                    }
                                    break;
                            }

                            // While still collapsed only the handle slides along the edge, by Y
                            // for side bars 103 and 104 and by X otherwise.
                            if (!mExpandAppList) {
                                if ((mAppListPosition == 103) || (mAppListPosition == 104)) {
                                    setAppListHandlePosition(mPositionY);
                                } else {
                                    setAppListHandlePosition(mPositionX);
                                }
                                updateAppListPosition(mAppListPosition, true, mExpandAppList, false);
                            } else if (posOffsetIn < posOffsetOut) {
                                // The lists are rebuilt only when the side actually changes, so
                                // continuous move events do not rebuild them every time.
                                if (mBeforeAppListPosition == 104) {
                                    mBeforeAppListPosition = 103;
                                    mMultiWindowTrayInfo.makeAppListForScrollView(mAppListHorizontal, mbEditmode, 103, true);
                                    mMultiWindowTrayInfo.makeAppListForScrollView(mAppListVertical, mbEditmode, 103, true);
                                }
                                updateAppListPosition(103, false, mExpandAppList, false);
                            } else {
                                if (mBeforeAppListPosition == 103) {
                                    mBeforeAppListPosition = 104;
                                    mMultiWindowTrayInfo.makeAppListForScrollView(mAppListHorizontal, mbEditmode, 104, true);
                                    mMultiWindowTrayInfo.makeAppListForScrollView(mAppListVertical, mbEditmode, 104, true);
                                }
                                updateAppListPosition(104, false, mExpandAppList, false);
                            }
                            // Move events are consumed only while the bar is being moved.
                            result = true;
                        }
                        break;
                }
                return result;
            }
        };

        // Arms move mode for the touch listener, vibrates and turns on the glow that ACTION_UP
        // turns off.
        mMoveBtnLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
                mIsAvailableMove = true;
                mService.setGlowEffect(mAppListPosition, true);
                return false;
            }
        };

        // Opening the bar when a drag hovers over the move button lets a list drag or edit drag
        // reach the collapsed bar.
        mMoveBtnDragListener = new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                switch (action) {
                    case DragEvent.ACTION_DRAG_ENTERED:
                        if ((mcurSrcIndex!=-1) || mbEditmode) {
                            openFlashBar();
                        }
                        break;
                }
                return true;
            }
        };

        mRunningAppClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative index means the view is not a running-app item and nothing is
                // started, but the list refresh is still scheduled.
                int runningAppIndex = getRunningAppItemIndex(v);
                if (runningAppIndex > -1) {
                    mAppListController.startRunningApp(runningAppIndex);
                }
                mTimerHandler.sendEmptyMessageDelayed(UPDATE_RUNNINGAPP_LIST, UPDATE_RUNNINGAPP_LIST_DELAY);
            }
        };

        // Outside edit mode and animation a click launches the app; otherwise a click on a
        // template item asks for confirmation.
        mAppIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAppIconIndex = getItemIndex(v);
                Log.d("AppListGridWindow", "App icon clicked :: appIconIndex = " + mAppIconIndex
                        + ", mbAnimating = " + mbAnimating
                        + ", mbEditmode = " + mbEditmode);

                // Clears the highlight of the item whose history dialog was open.
                if(mCurrentHistoryIndex > -1) {
                    mAppListGridView.getChildAt(mCurrentHistoryIndex).setBackground(null);
                }
                if (!mbEditmode && !mbAnimating) {
                    if (mAppIconIndex > -1) {
                        ComponentInfo info = mMultiWindowTrayInfo.getComponentInfo(mAppIconIndex);
                        Log.d("AppListGridWindow", "App icon clicked :: name = " + info.name);
                        mAppListController.startFreeStyleActivity(mAppIconIndex);
                    }
                    mTimerHandler.sendEmptyMessageDelayed(UPDATE_RUNNINGAPP_LIST, UPDATE_RUNNINGAPP_LIST_DELAY);
                } else {
                    if (mMultiWindowTrayInfo.isTemplate(mAppIconIndex, false)) {
                        createConfirmDialog(mAppIconIndex, false);
                    }
                }

            }
        };

        mAppIconHoverListener = new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                // Consumes every hover event on app icons.
                return true;
            }
        };

        // Starts a system drag for the pressed icon. The per-drag flags are reset first; the
        // package's meta-data decides whether the app is freestyle only, and false is returned
        // only when the icon has no launch intents.
        mAppIconLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                mIsFreestyleOnly = false;
                mLunchBlock = false;
                mAppIconIndex = getItemIndex(v);
                mIsPenWindowOnly = mAppListController.isPenWindowOnly(mAppIconIndex);
                Log.d("AppListGridWindow", "App icon long clicked :: appIconIndex = " + mAppIconIndex
                        + ", mbAnimating = " + mbAnimating
                        + ", mbEditmode = " + mbEditmode);

                // The clip carries an empty URI-list item; the listeners read the app from fields
                // such as mIntent and mcurDstIndex, not from the clip.
                String[] strs = { ClipDescription.MIMETYPE_TEXT_URILIST };
                ClipData.Item item = new ClipData.Item("");
                ClipData dragData = new ClipData("appIcon", strs, item);
                if (mAppIconIndex > -1) {
                    final List<Intent> intents = mMultiWindowTrayInfo.getFlashBarIntent(
                            mAppIconIndex, true, false);

                    mCurrentComponentInfo = mMultiWindowTrayInfo.getComponentInfo(mAppIconIndex);
                    if (intents.isEmpty()) return false;

                    mIntent = intents.get(0);
                    mIntents = intents;
                    Log.d("AppListGridWindow", "App icon long clicked :: packageName: = " + mIntent.getComponent().getPackageName());

                    // Window rectangles are refreshed before the drag so later guide rectangles
                    // match the current windows.
                    mAppListController.updateWindowRects();
                    if (dragData != null) {
                        View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(v) {
                            // The shadow has the size of the pressed view and is held at its
                            // centre: a 96x96 item gives a touch point of 48,48.
                            public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
                                mShadowWidth = getView().getWidth();
                                mShadowHeight = getView().getHeight();
                                shadowSize.set(mShadowWidth, mShadowHeight);
                                shadowTouchPoint.set(mShadowWidth / 2, mShadowHeight / 2);
                            }

                            // Only the icon subview is drawn into the shadow. Drawing also sets
                            // both drag indices to the pressed icon and, outside edit mode, draws
                            // the cancel image and sets mLunchBlock for items that cannot be
                            // launched.
                            public void onDrawShadow(Canvas canvas) {
                                View view;
                                if(mBezelUI) {
                                    view = mAppListGridView.getChildAt(mAppIconIndex).findViewById(R.id.id_icon);
                                } else {
                                    view = ((LinearLayout)getCurrentAppList().get(mAppIconIndex)).findViewById(R.id.id_icon);
                                }
                                if (view != null) {
                                    view.draw(canvas);
                                }
                                mcurSrcIndex=mcurDstIndex=mAppIconIndex;

                                if (!mbEditmode && mCancelDrawable != null) {
                                    if (isLaunchingBlockedItem(mcurDstIndex)) {
                                        mCancelDrawable.draw(canvas);
                                        mLunchBlock = true;
                                    }
                                }
                            }
                        };

                        //check if the package is freestyleonly
                        try {
                            // Reads the multi-window STYLE meta-data string of the target package;
                            // a value containing "freestyleOnly" sets the flag, and a package that
                            // cannot be found leaves it false.
                            PackageManager pm = mContext.getPackageManager();
                            Bundle appInfoMetaData = pm.getApplicationInfo(
                                    mIntent.getComponent().getPackageName(),
                                    PackageManager.GET_META_DATA).metaData;
                            if (appInfoMetaData != null) {
                                String style = appInfoMetaData.getString("com.sec.android.multiwindow.STYLE");
                                if (style != null && style.contains("freestyleOnly")) {
                                    mIsFreestyleOnly = true;
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                        }

                        // No local state is passed, so the drag listeners rely on fields of this
                        // window rather than on the drag event.
                        v.startDrag(dragData, dragShadow, null, 0);
                    }
                }

                return true;
            }
        };

        // Custom long-press detection: ACTION_DOWN stores the view and a copy of the event and
        // schedules APPLIST_LONG_PRESS after 200 ms; release, cancel or a large move removes it.
        // Returning false leaves normal click handling in place.
        mAppIconTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDisplayId = event.getDisplayId();
                        mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                        mCurrentDownView = v;
                        // A copy is taken with obtain because the framework may reuse the event
                        // object after this call.
                        mCurrentDownEvent = MotionEvent.obtain(event);
                        mTimerHandler.sendEmptyMessageDelayed(APPLIST_LONG_PRESS,
                                APPLIST_TIMER_LONG_PRESS);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float x = event.getX();
                        float y = event.getY();
                        int deltaX = (int)(x - mCurrentDownEvent.getX());
                        int deltaY = (int)(y - mCurrentDownEvent.getY());
                        // Squared distance against 1000: a move of 30,10 gives 1000 and keeps the
                        // timer, while 31,10 gives 1061 and cancels it.
                        int distance = (deltaX * deltaX) + (deltaY * deltaY);
                        int touchSlop = 1000;
                        if (distance > touchSlop) {
                            mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                        }
                        break;
                }
                return false;
            }
        };

        // Touching the bar holds off collapse and closes an open history dialog; lifting restarts
        // the collapse timer.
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

        // Hovering over the bar holds off collapse and leaving restarts it.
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

        // flashbar item button listeners

        mFlashBarOpenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim;

                // Each press flips mOpenPocketTray and plays the matching animation; the pocket
                // layout is updated with true when it starts and false when it ends.
                if (!mOpenPocketTray) {
                    anim = AnimationUtils.loadAnimation(mContext, R.anim.pocket_tray_open);
                    mOpenPocketTray = true;
                } else {
                    anim = AnimationUtils.loadAnimation(mContext, R.anim.pocket_tray_close);
                    mOpenPocketTray = false;
                }
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationRepeat(Animation arg0) {}
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        updatePocketTrayLayout(mAppListPosition, false, false);
                        mNeedUpdatePocketTrayButtonText = false;
                    }
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        updatePocketTrayLayout(mAppListPosition, true, false);
                    }
                });
                mPocketLayout.startAnimation(anim);

                startCollapseTimer();
            }
        };

        // Enters edit mode when neither editing nor animating, otherwise leaves it; the history
        // window is closed either way.
        mFlashBarEditListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mbEditmode && !mbAnimating) {
                    cancelCollapseTimer();
                    // The flag is set before the relayout and before updateAppListForScrollView,
                    // which receives it as an argument.
                    mbEditmode = true;
                    updateAppListRelayout(false);

                    Drawable buttonDrawable = mContext.getResources().getDrawable(R.drawable.tray_template_btn_icon_disabled);
                    int paddingTop = (int)mResouces.getDimension(R.dimen.template_btn_padding_top);
                    int paddingBottom = (int)mResouces.getDimension(R.dimen.template_btn_padding_bottom);
                    mTemplateBtn.setCompoundDrawablesWithIntrinsicBounds(null, buttonDrawable, null, null);
                    mTemplateBtn_h.setCompoundDrawablesWithIntrinsicBounds(null, buttonDrawable, null, null);
                    mTemplateBtn.setPadding(0, paddingTop, 0, paddingBottom);
                    mTemplateBtn_h.setPadding(0, paddingTop, 0, paddingBottom);
                    // Template buttons are disabled while editing and get a different top icon and
                    // padding.
                    mTemplateBtn.setEnabled(false);
                    mTemplateBtn_h.setEnabled(false);
                    mEditBtn.setText(mContext.getString(R.string.done_label));
                    mEditBtn_h.setText(mContext.getString(R.string.done_label));
                    if (mPocketEditText != null) {
                        mPocketEditText.setText(mContext.getString(R.string.done_label));
                        mPocketEditBtn.setBackgroundResource(R.drawable.tray_pocket_edit_btn_done);
                    }
                    // The edit window is made by the service and shown on the bar's side, and the
                    // move button is hidden so the bar cannot be moved while editing.
                    mFBService.makeAppListEditWindow();
                    mAppListEditWindow.displayAppListEditWindow(mAppListPosition, true);
                    mMoveBtn.setVisibility(View.INVISIBLE);
                    mMultiWindowTrayInfo.updateAppListForScrollView(mAppListHorizontal, mbEditmode);
                    mMultiWindowTrayInfo.updateAppListForScrollView(mAppListVertical, mbEditmode);
                    mBezelDrawerLayout.setDrawerLockMode(2);
                } else {
                    // Leaving edit mode restarts the collapse timer and puts the drawer lock mode
                    // back to 0.
                    hideAppEditList(false);
                    startCollapseTimer();
                    mBezelDrawerLayout.setDrawerLockMode(0);
                }
                dismissHistoryWindow(false);
            }
        };

        mFlashBarTemplateListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Templates can be made only outside edit mode, from running tasks whose
                // multi-window style has type 1 and a non-zero zone.
                if (!mbEditmode) {
                    cancelCollapseTimer();

                    List<ActivityManager.RunningTaskInfo> tasks
                        = mActivityManager.getRunningTasks(100);
                    List<ActivityManager.RunningTaskInfo> infos = new ArrayList<ActivityManager.RunningTaskInfo>();
                    int count = 0;
                    for (ActivityManager.RunningTaskInfo ti : tasks) {
                        if ((MultiWindowStyle.getMultiWindowStyle(ti) != null) &&
                                (MultiWindowStyle.getMultiWindowStyle(ti).getType() == 1)&&
                                MultiWindowStyle.getMultiWindowStyle(ti).getZone() != 0){
                            infos.add(ti);
                            // Icons go into mAnimationIcon in the order the tasks were found.
                            mAnimationIcon.get(count).setImageDrawable(mMultiWindowTrayInfo.getIconByRunningTaskInfo(ti));
                            count++;
                        }
                    }
                    // At least two such tasks are needed; with fewer an unable dialog is shown.
                    // When canAddTemplate is false nothing is shown, and a null default text shows
                    // the other unable message.
                    if (infos.size() > 1) {
                        mResumedInfos = infos;
                        if (mMultiWindowTrayInfo.canAddTemplate()) {
                            CharSequence temp = mMultiWindowTrayInfo.getDefaultTemplateText(mResumedInfos);
                            if (temp != null) {
                                createTemplateDialog(temp, temp);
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
                hideAppEditList();
                updateFlashBarState(false, true);
                Intent intent = new Intent("com.samsung.helphub.HELP");
                // A new-task flag is needed because the activity is started from a context that is
                // not an activity.
                intent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.putExtra("helphub:section", "multi_window");
                mContext.startActivity(intent);
            }
        };

        // Handles drags over the guideline window. Events without a clip description are refused
        // except DRAG_EXITED, and while mLunchBlock is set every event is consumed with no guide
        // and no launch.
        mGuidelineDragListener = new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                WindowManager.LayoutParams l = mWindowGuideline.getAttributes();
                int action = event.getAction();
                boolean bResult;
                int _x = (int) event.getX();
                int _y = (int) event.getY();
                if (action != DragEvent.ACTION_DRAG_EXITED && event.getClipDescription() == null) {
                    bResult = false;
                } else if (mLunchBlock) {
                    bResult = true;
                } else {
                    Rect rect = null;
                    switch (action) {
                        case DragEvent.ACTION_DRAG_LOCATION:
                            // Pen-window-only apps get a default-size rectangle centred on the
                            // finger with its top clamped at 0: finger 500,100 with a 600x800 size
                            // gives 200,0 to 800,800.
                            if (mIsPenWindowOnly) {
                                int left = _x - (mWindowDefWidth / 2);
                                int top = _y - (mWindowDefHeight / 2);
                                if (top < 0) {
                                    top = 0;
                                }
                                int right = left + mWindowDefWidth;
                                int bottom = top + mWindowDefHeight;
                                rect = new Rect(left, top, right, bottom);
                            } else {
                                rect = mAppListController.getCurrentGuideRect(_x, _y);
                            }
                            if (rect != null) {
                                mPositionGuideline.setVisibility(View.VISIBLE);
                                mPositionGuideline.layout(rect.left, rect.top, rect.right, rect.bottom);
                            }
                            break;
                        case DragEvent.ACTION_DROP:
                            mTopGuideline.setVisibility(View.INVISIBLE);
                            mBottomGuideline.setVisibility(View.INVISIBLE);
                            mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
                            mPositionGuideline.setVisibility(View.INVISIBLE);
                            // The guideline window is shrunk to 0x0 before launching so it no
                            // longer covers the screen.
                            l.x = 0;
                            l.y = 0;
                            l.width = 0;
                            l.height = 0;
                            mWindowGuideline.setAttributes(l);
                            mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), l);
                            mEnableCenterBarHelpUi = false;
                            Log.d("AppListGridWindow", "App icon long clicked :: appIconIndex = "
                                    + mAppIconIndex + ", " + " mcurDstIndex = " + mcurDstIndex);
                            // mcurDstIndex is the item that seleted by mAppIconIndex..
                            if (mIsPenWindowOnly) {
                                // The top is shifted down by the indicator size because the
                                // guideline window starts below the indicator, turning window
                                // coordinates into screen coordinates for the launch rectangle.
                                int left = _x - (mWindowDefWidth / 2);
                                int top = _y - (mWindowDefHeight / 2);
                                if (top < 0) {
                                    top = 0;
                                }
                                top += getApplistIndicatorSize();
                                int right = left + mWindowDefWidth;
                                int bottom = top + mWindowDefHeight;
                                Rect freeStyleRect = new Rect(left, top, right, bottom);
                                mAppListController.startFreeStyleActivity(mcurDstIndex, freeStyleRect);
                            } else {
                                // Other apps are launched by the controller at the drop point.
                                mAppListController.startActivity(mcurDstIndex, _x, _y);
                            }
                            mWindowGuideline.getDecorView().setVisibility(View.GONE);
                            break;
                        // Entering the guideline area shows the target rectangle and closes the
                        // bar so it does not cover the drop target.
                        case DragEvent.ACTION_DRAG_ENTERED:
                            if (mIsPenWindowOnly) {
                                int left = _x - (mWindowDefWidth / 2);
                                int top = _y - (mWindowDefHeight / 2);
                                if (top < 0) {
                                    top = 0;
                                }
                                int right = left + mWindowDefWidth;
                                int bottom = top + mWindowDefHeight;
                                rect = new Rect(left, top, right, bottom);
                            } else {
                                rect = mAppListController.getCurrentGuideRect(_x, _y);
                            }
                            if (rect != null) {
                                mPositionGuideline.setVisibility(View.VISIBLE);
                                mPositionGuideline.layout(rect.left, rect.top, rect.right, rect.bottom);
                            }
                            closeFlashBar();
                            break;
                        case DragEvent.ACTION_DRAG_ENDED:
                        case DragEvent.ACTION_DRAG_EXITED:
                            // Guides are hidden only when the event is for the guideline layout
                            // itself.
                            if (v.equals(mGuidelineLayout)) {
                                mTopGuideline.setVisibility(View.INVISIBLE);
                                mBottomGuideline.setVisibility(View.INVISIBLE);
                                mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
                                mPositionGuideline.setVisibility(View.INVISIBLE);
                            }
                            break;
                        default:
                            break;
                    }
                    bResult = true;
                }
                return bResult;
            }
        };

        // Handles drags over the list background: it auto-scrolls near the bottom and, in edit
        // mode, inserts a gap after the last item for an item dragged from the edit list,
        // committing it on drop.
        mAppListDragListener = new View.OnDragListener() {
            /**
             * Get to the point of the browsing list item and change the order in
             * real time to the start point of the drag item.
             */
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                int x,y;
                switch (action) {
                    case DragEvent.ACTION_DRAG_STARTED:
                    case DragEvent.ACTION_DRAG_ENDED:
                        // Do nothing
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        // Remembers child count plus one so the first location event can put the
                        // gap after the last item.
                        dragEnteredChildCount = mAppListGridView.getChildCount()+1;
                        mAppListDragMode = true;
                        mTopGuideline.setVisibility(View.INVISIBLE);
                        mBottomGuideline.setVisibility(View.INVISIBLE);
                        mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
                        mPositionGuideline.setVisibility(View.INVISIBLE);
                        break;
                    case DragEvent.ACTION_DRAG_EXITED:
                        Log.i("AppListGridWindow", "BG List Drag Exited");
                        // Leaving the background during an edit-list drag clears the indices and
                        // removes any gap already inserted.
                        if(mAppListEditWindow.getStartDragFromEdit()) {
                            mcurDstIndex=mcurSrcIndex=-1;
                            if(mAddEmptyItemPosition != -1) {
                                changlistItemFromEditList(mAddEmptyItemPosition,mAppListEditWindow.getItemIndexFromEditList(),action);
                                mAddEmptyItemPosition = -1;
                            }
                        }
                        break;
                    case DragEvent.ACTION_DROP:
                        mAppListDragMode = false;
                        Log.i("AppListGridWindow", "Drag Drop");
                        // Dropping an edit-list item on the background commits it at the gap slot,
                        // clears the gap and lays the list out again.
                        if(mbEditmode && mAppListEditWindow.getStartDragFromEdit()) {
                            mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
                            addAndChangelistItem(mAddEmptyItemPosition, mAppListEditWindow.getItemIndexFromEditList());
                            mAddEmptyItemPosition = -1;
                            mAppListEditWindow.setItemIndexFromAppList(-1);
                            updateAppListRelayout(true);
                            mAppListEditWindow.updateEditListChanged();
                        }
                        if(mDragHandler.hasMessages(3)) {
                            mDragHandler.removeMessages(3);
                        }
                        startCollapseTimer();
                        break;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        x=(int)event.getX();
                        y=(int)event.getY();
                        // Within ScrollArea pixels of the bottom each location event scrolls 12
                        // px: with a 1000 px view and an 80 px area, y above 920 scrolls.
                        int ScrollArea = mContext
                                .getResources()
                                .getDimensionPixelSize(R.dimen.flashbar_drag_scroll_area);

                        if (y > mFlashBarVertical.getMeasuredHeight() - ScrollArea){
                            mFlashBarVertical.scrollBy(0, 12);
                        }
                        // Runs once per entry, while no gap exists, in edit mode.
                        if(mAddEmptyItemPosition == -1 && mbEditmode) {// start editlist drag
                            View t = null;
                            int position = 0;
                            if (mAppListGridView.getChildCount() > 0) {
                                // With no children the slot stays 0; if ENTERED was not seen,
                                // dragEnteredChildCount is 0 and the slot is -1, so nothing is
                                // inserted.
                                position = dragEnteredChildCount-1;
                            }
                            if (position == -1)
                                break;
                            // The gap is inserted only for drags from the edit list; its slot is
                            // stored so later location events skip this block.
                            if(mAppListEditWindow.getStartDragFromEdit()) {// if the drag start from editlist
                                changlistItemFromEditList(position, mAppListEditWindow.getItemIndexFromEditList(),DragEvent.ACTION_DRAG_LOCATION);
                                if (position == 0)
                                    t = mAppListGridView.getChildAt(0);
                                else {
                                    t = mAppListGridView.getChildAt(mAppListGridView.getChildCount()-1);
                                    decideScrollMove(null,event);
                                }
                                mAddEmptyItemPosition = position;
                            }
                            if (t != null) {
                                ImageView view = (ImageView)((LinearLayout)t).findViewById(R.id.id_icon);
                                // Any pending auto-scroll is stopped once the gap is placed.
                                if(mDragHandler.hasMessages(3)) {
                                    mDragHandler.removeMessages(3);
                                }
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

        mRecentIconClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A second click while the history dialog is open closes it; when the open one
                // belongs to mAppIconIndex the click ends there and resets the position and index.
                if (mHistoryBarDialog != null && mHistoryBarDialog.isShowing()) {
                    mHistoryBarDialog.dismiss();
                    if (mMoveBtn != null && mMoveBtn.getVisibility() == View.GONE) {
                    }
                    if(mCurrentHistoryIndex == mAppIconIndex) {
                        mCurrentAppPosition = 0;
                        mCurrentHistoryIndex = -1;
                        return;
                    }
                }
                DisplayMetrics matrix = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(matrix);
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                switch (mAppListPosition) {
                    case 101:
                    case 102:
                        // Horizontal bars centre the popup on the icon's x and allow a width
                        // symmetric about it: on a 1080 px screen, position 340 gives a maximum
                        // width of 400.
                        mCurrentAppPosition = location[0] + (v.getMeasuredWidth()/2) - (mThumbNailLayoutWidth/2);
                        mMaxThumbNailPopupDialogWidth = matrix.widthPixels - (mCurrentAppPosition * 2);
                        break;
                    case 103:
                    case 104:
                        // Side bars centre on the icon's y, e.g. top 400, height 100 and layout
                        // width 200 give 350, and the width is the screen minus the main frame.
                        mCurrentAppPosition = location[1] + (v.getMeasuredHeight()/2) - (mThumbNailLayoutWidth/2);
                        mMaxThumbNailPopupDialogWidth = matrix.widthPixels - mMainFrame.getWidth();
                        break;
                }

                mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
                // The recent history dialog is built after the position fields above are set.
                makeHistoryBarDialog(THUMBNAIL_TYPE_RECENT);
                startCollapseTimer();
            }
        };

        // The edit window gets this window and the shared tray info.
        mAppListEditWindow = new AppListEditWindow(mContext, this, mMultiWindowTrayInfo);
        mEnableHelpUi = getFlashBarHelpUi();
        mEnableCenterBarHelpUi = false;
        mEnableDragHelpUi = getDragHelpUi();
        // Bar side and handle position are restored from stored preferences.
        mAppListPosition = getFlashBarCurPosition();
        int handlePosition = getFlashBarHandlePosition();
        mHandlePosition.set(handlePosition, handlePosition, handlePosition, handlePosition);
        // mResouces is first assigned here; the listeners above use it only when they run after
        // construction.
        mResouces = mContext.getResources();
        mCancelDrawable = mContext.getResources().getDrawable(R.drawable.multiwindow_cancel_icon);
        mCancelDrawable.setBounds(
                0, 0, mCancelDrawable.getIntrinsicWidth(), mCancelDrawable.getIntrinsicHeight());
        helpTapAnimationInit(mContext);
        mMoveBtnOverlapMargin = (int)mResouces.getDimension(R.dimen.move_btn_overlap_margin);
        mMoveBtnShadowMargin = (int)mResouces.getDimension(R.dimen.move_btn_shadow_margin);
        mMoveBtnBoundary = (int)mResouces.getDimension(R.dimen.move_btn_boundary);
        mSideSyncDropTopMargin = (int)mResouces.getDimension(R.dimen.external_display_drop_top_margin);
        mThumbNailLayoutWidth = (int)mResouces.getDimension(R.dimen.history_thumbnail_layout_width);
        mThumbNailLayoutHeight = (int)mResouces.getDimension(R.dimen.history_thumbnail_layout_height);
        mThumbNailLayoutMargin = (int)mResouces.getDimension(R.dimen.history_thumbnail_layout_margin);
        mThumbNailLayoutPadding = (int)mResouces.getDimension(R.dimen.history_thumbnail_layout_padding);
        mThumbNailImageWidth = (int)mResouces.getDimension(R.dimen.history_thumbnail_image_width);
        mThumbNailImageHeight = (int)mResouces.getDimension(R.dimen.history_thumbnail_image_height);
        mThbumNailCancelImageSize = (int)mResouces.getDimension(R.dimen.history_thumbnail_cancel_size);

        // Snapshot of the configuration as it is at construction.
        mLastConfig = new Configuration(mResouces.getConfiguration());
        // Action bar height is read from the theme and the TypedArray is recycled after use.
        TypedArray styleAttrs = mContext.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.actionBarSize
        });
        mActionBarHeight = styleAttrs.getDimensionPixelSize(0, 0);
        styleAttrs.recycle();
        // Derived as 100 minus an integer resource: a resource value of 30 gives 70.
        mChangedPosition = 100 - mContext.getResources().getInteger(R.integer.app_list_position);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ResponseAxT9Info");
        mContext.registerReceiver(mInputMethodChangedReceiver, filter);
        FolderIconHelper.initFolderResources(mResouces);
        // Starts equal to the restored handle position.
        mLastHandlePosition.set(mHandlePosition.left,mHandlePosition.top,mHandlePosition.right,mHandlePosition.bottom);
        mAppListAdapter = new AppListAdapter(mContext);
        mRunningAppAdapter = new RunningAppAdapter(mContext);
        // Called last, after the resources and dimensions above are loaded.
        getWindowDefSize();
    }

    /*
     * Drives a side tray window that shows app lists. setWindow reads the display size and
     * configuration, builds the layout and both the horizontal and vertical lists, and adds two
     * decor-view listeners: one moves the list again when system UI visibility changes, and one makes
     * the area outside the bezel strip pass touches through. Open and close requests go through
     * updateFlashBarState and showFlashBar. Both cancel the pending auto-collapse message, then run
     * the animation and update the accessibility text and help popups. Handler messages with what 201
     * act as the collapse timer, and onDestroy frees the bitmaps of both lists.
     */

    @Override
    public void onDestroy() {
        // Both lists are freed, because setWindow fills both whatever the current position is.
        mMultiWindowTrayInfo.releaseAppListBitmap(mAppListHorizontal);
        mMultiWindowTrayInfo.releaseAppListBitmap(mAppListVertical);
        System.gc();
    }

    private boolean isPortrait() {
        // A square display, with equal width and height, counts as landscape.
        return (mDisplayWidth < mDisplayHeight);
    }

    @Override
    public void setWindow(Window window, MultiWindowTrayService service) {
        mWindowAppList = window;
        mMultiWindowTrayInfo.makeFlashBarList();

        mFBService = service;

        Point fullscreen = new Point();
        mWindowAppList.getWindowManager().getDefaultDisplay().getSize(fullscreen);
        mDisplayWidth = fullscreen.x;
        mDisplayHeight = fullscreen.y;

        // mLastConfig is updated in place, so it must already exist when setWindow runs.
        mLastConfig.updateFrom(mResouces.getConfiguration());
        mDisplayOrientation = mResouces.getConfiguration().orientation;

        makeFlashBarLayout(true);

        // Both lists get the same edit mode and position, so getCurrentAppList can switch between
        // them without rebuilding either.
        mMultiWindowTrayInfo.makeAppListForScrollView(mAppListHorizontal, mbEditmode, mAppListPosition);
        mMultiWindowTrayInfo.makeAppListForScrollView(mAppListVertical, mbEditmode, mAppListPosition);

        mSystemUiVisibility = mMultiWindowFacade.getGlobalSystemUiVisibility();

        mWindowAppList.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                dismissTemplateDialog();
                mSystemUiVisibility = visibility;

                // Until mStartFlashBar is set, only the visibility value is saved and nothing is
                // moved.
                if (mStartFlashBar) {
                    updateAppListPosition(mAppListPosition, true, true);
                    mAppListEditWindow.displayAppListEditWindow(mAppListPosition, false);
                }

            }
        });

        mWindowAppList.getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                WindowManager.LayoutParams l = mWindowAppList.getAttributes();
                // When collapsed to the bezel strip, let touches outside it pass through
                if (l.width == mBezelRecognitionArea) {
                    // The region starts at the left edge and spans the full display height; for
                    // example, an area of 20 on a 1920-high display gives 0,0,20,1920.
                    Region region = new Region(0, 0, mBezelRecognitionArea, mDisplayHeight);
                    ViewRootImpl v1 = mWindowAppList.getDecorView().getViewRootImpl();
                    // The view root can be null while the decor is not attached, so the call is
                    // skipped then.
                    if (v1 != null) {
                        v1.requestTransparentRegion(mWindowAppList.getDecorView());
                    }
                }
            }
        });

        updateRunningAppList();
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
    public boolean updateFlashBarState(boolean expand, boolean pressedHelpBtn) {
        // The return value tells the caller whether an open or close actually happened.
        if (mbEditmode && !pressedHelpBtn) {
            return false;
        } else {
            if (expand) {
                openFlashBar();
            } else {
                closeFlashBar();
            }
            return true;
        }
    }

    private void updateRunningAppList() {
    }

    private void startCollapseTimer() {
        Message msg = Message.obtain();
        msg.what = 201;
        // Any pending collapse is removed first, so a restart replaces the old timer instead of
        // adding a second one.
        if (mTimerHandler.hasMessages(201)) {
            mTimerHandler.removeMessages(201);
        }
        if (!mbEditmode) {
            // Unless cancelled or restarted, the tray collapses 5000 ms after the last restart.
            mTimerHandler.sendMessageDelayed(msg, 5000);
        }
    }

    private void cancelCollapseTimer() {
        if (mTimerHandler.hasMessages(201)) {
            mTimerHandler.removeMessages(201);
        }
    }

    private void dismissHistoryWindow(boolean reDraw) {
        if (!reDraw) {
            mCurrentAppPosition = 0;
            mCurrentHistoryIndex = -1;
        }
        // Both fields are cleared before the intent could fire again, so the intent starts at most
        // once.
        if (mMakeInstanceAniRunning && mNewInstanceIntent != null) {
            mMakeInstanceAniRunning = false;
            mAppListController.startActivitySafe(mNewInstanceIntent);
            mNewInstanceIntent = null;
        }
        if (mHistoryBarDialog != null) {
            mHistoryBarDialog.dismiss();
            // The list is laid out again only when a history dialog existed to dismiss.
            updateAppListRelayout(false);
            if (mMoveBtn != null && mMoveBtn.getVisibility() == View.GONE) {
            }
        }
    }

    @Override
    public void setFlashBarState(boolean enableState) {
        // When the tray info is null, the setter does nothing and getFlashBarState returns false.
        if (mMultiWindowTrayInfo != null) {
            mMultiWindowTrayInfo.setFlashBarState(enableState);
        }
    }

    public boolean getFlashBarState() {
        return mMultiWindowTrayInfo != null ? mMultiWindowTrayInfo.getFlashBarState() : false;
    }

    @Override
    public boolean getFlashBarEnabled() {
        // Both INVISIBLE and GONE count as disabled, as does a window that was never set.
        return (mWindowAppList != null && mWindowAppList.getDecorView().getVisibility() == View.VISIBLE);
    }

    @Override
    public void showFlashBar(boolean open, boolean keyboardShow) {
        // Every open or close request first stops a pending auto-collapse.
        cancelCollapseTimer();
        // In bezel mode a close request does nothing here, and an open always passes true as the
        // keyboard flag.
        if (mBezelUI) {
            if (open) {
                startFlashBarAnimation(open, true);
            }
        } else if (open) {
            startFlashBarAnimation(open, keyboardShow);

            if (mMoveBtn != null) {
                // The focus event makes accessibility services read out the new close description.
                mMoveBtn.setContentDescription(mContext.getString(R.string.contents_desc_flashbar_close));
                mMoveBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        } else {
            startFlashBarAnimation(open, false);

            if (mMoveBtn != null) {
                mMoveBtn.setContentDescription(mContext.getString(R.string.contents_desc_flashbar_open));
                mMoveBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
            // Closing also hides all three help overlays.
            hideCenterBarHelpUi();
            hideDragHelpUi();
            hideHelpUi();
        }
    }

    private List<LinearLayout> getCurrentAppList() {
        // Positions 103 and 104 use the vertical list, all others the horizontal one
        if (mAppListPosition == 103 || mAppListPosition == 104) {
            return mAppListVertical;
        } else {
            return mAppListHorizontal;
        }
    }

    private PopupWindow makeHelpUiLayout() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (isPortrait()) {
            // The layout is chosen once, when the popup is built; it does not follow later
            // rotations.
            helpPopupView = inflater.inflate(R.layout.app_drag_help_popup_portrait, null);
        } else {
            helpPopupView = inflater.inflate(R.layout.app_drag_help_popup_landscape, null);
        }
        PopupWindow helpWindow = new PopupWindow(helpPopupView);
        // The popup covers the whole display size captured in setWindow.
        helpWindow.setWidth(mDisplayWidth);
        helpWindow.setHeight(mDisplayHeight);
        helpWindow.setFocusable(true);
        helpWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        ImageView helparrow = (ImageView) ((FrameLayout) helpPopupView).findViewById(R.id.help_arrow);
        helpTapAnimationStart((ImageView) ((FrameLayout) helpPopupView).findViewById(R.id.help_tap_anim_icon));
        if (helparrow != null) {
            // The margins need measured sizes, so they are set on the first global layout, and the
            // listener then removes itself so the work runs only once.
            helpPopupView.getViewTreeObserver()
                           .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    LinearLayout helppopup = (LinearLayout) ((FrameLayout)helpPopupView).findViewById(R.id.help_popup);

                    FrameLayout.LayoutParams lp_helppopup = new FrameLayout.LayoutParams(helppopup.getLayoutParams());
                    // The popup's bottom sits on the tray; with height 1920, tray height 200 and
                    // popup height 300, topMargin is 1420.
                    lp_helppopup.topMargin = mDisplayHeight - (int)mResouces.getDimension(R.dimen.flash_bar_height_with_only_tray) - helppopup.getMeasuredHeight();
                    // The popup's text width ends at the arrow's right edge; with the arrow at
                    // left 500, width 60 and text width 400, leftMargin is 160.
                    lp_helppopup.leftMargin = helparrow.getLeft() + helparrow.getMeasuredWidth() - (int)mResouces.getDimension(R.dimen.app_drag_help_popup_text_width);
                    helppopup.setLayoutParams(lp_helppopup);

                    helpPopupView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        ((Button)helpPopupView.findViewById(R.id.never_show_again_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Choosing never show again stores false and moves straight on to the drag help.
                hideHelpUi();
                mEnableHelpUi = false;
                saveFlashBarHelpUi(mEnableHelpUi);
                showDragHelpUi();
            }
        });

        return helpWindow;
    }

    private void showHelpUi() {
        // A missing setting for the current user reads as 0.
        int easymode = Settings.System.getIntForUser(mContext.getContentResolver(), "easy_mode_switch", 0, UserHandle.USER_CURRENT);

        if (easymode == 0) {
        }
    }

    private boolean hideHelpUi() {
        // The return value tells whether a popup was actually showing and got dismissed; the
        // content view is then cleared from the dismissed window.
        if (mHelpPopupWindow != null && mHelpPopupWindow.isShowing()) {
            mHelpPopupWindow.dismiss();
            mHelpPopupWindow.setContentView(null);
            return true;
        }
        return false;
    }


    /*
     * Builds, shows and animates away a floating panel of running-task thumbnails that sits next to
     * the app list bar. makeHistoryBarDialog inflates the panel and walks the running tasks. For each
     * task that qualifies, up to the multi-instance limit, it adds a tile and wires the add, cancel,
     * tap and hover handlers. It then hands off to showHistoryBarUi, which places the dialog window
     * from mAppListPosition (using findHistoryBarPosisition for the side positions) and shows it.
     * mThumbnailTaskInfos is kept in the same order as the tile views, so a tapped tile finds its task
     * by child index. The disappear animation closes the bar and only then starts any pending
     * mNewInstanceIntent.
     */
    /**
     * mContext, mActivityManager, mAppListController and mMultiWindowTrayInfo are used here but not
     * declared in this class, so they come from AbstractAppListWindow or its supertypes.
     */

    /**
     * Rebuilds the whole panel for a given type and either shows it or, when no tile qualifies,
     * closes the flash bar. Each call replaces mHistoryBarDialog and its views with new instances,
     * so the view fields always refer to the latest build.
     */
    private void makeHistoryBarDialog(int type) {
        LayoutInflater Inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        List<RunningTaskInfo> infos = null;
        boolean hasThumbNail = false;
        int number = 0;
        mThumbnailType = type;
        // Fetches up to 100 running tasks; the loop below walks them from the end of the list to
        // the start.
        infos = mActivityManager.getRunningTasks(100);
        if (mLastConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mHistoryBarDialogView = Inflater.inflate(R.layout.history_bar_dialog_portrait, null);
        } else {
            mHistoryBarDialogView = Inflater.inflate(R.layout.history_bar_dialog_landscape, null);
        }

        mHistoryBarDialogScrollView = (ScrollView) mHistoryBarDialogView.findViewById(R.id.thumbnail_scrollview);
        // Holding or dragging the scroll view pauses both timers, and lifting re-arms them.
        // Returning false leaves scrolling to the ScrollView itself.
        mHistoryBarDialogScrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_DOWN:
                        mHistoryTimerHandler.removeMessages(300);
                        cancelCollapseTimer();
                        break;
                    case MotionEvent.ACTION_UP:
                        mHistoryTimerHandler.sendEmptyMessageDelayed(300,3000);
                        startCollapseTimer();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        mHistoryBarDialogLayout = (RelativeLayout) mHistoryBarDialogView.findViewById(R.id.flashbar_show_item);
        mHistoryBarDialogAddLayout = (LinearLayout) mHistoryBarDialogView.findViewById(R.id.library_more_linearlayout);
        mHistoryBarAddImageLayout = (RelativeLayout) mHistoryBarDialogView.findViewById(R.id.add_instance_linear_layout);
        mHistoryBarNewThumbNailLayout = (RelativeLayout) mHistoryBarDialogView.findViewById(R.id.new_thumbnail_layout);
        mHistoryBarDialogThumbNailLayout = (RelativeLayout) mHistoryBarDialogView.findViewById(R.id.thumbnail_layout);
        mHistoryBarNewThumbIcon = (ImageView) mHistoryBarDialogView.findViewById(R.id.flashbar_new_icon);

        // The dialog is made title-less, unfocusable, transparent and undimmed, so input keeps
        // reaching the windows behind it.
        mHistoryBarDialog = new Dialog(mContext);
        mHistoryBarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mHistoryBarDialog.setContentView(mHistoryBarDialogView);
        Window dialogWindow = mHistoryBarDialog.getWindow();
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialogWindow.setBackgroundDrawable(null);
        dialogWindow.setFormat(PixelFormat.TRANSLUCENT);
        dialogWindow.setDimAmount(0.0f);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // Sets the panel type and attaches the panel to mMainFrame's window through its token, so
        // the panel belongs to the bar's window.
        lp.token = mMainFrame.getWindowToken();

        // Cleared here so that index i in this list matches tile i in the freshly inflated
        // thumbnail layout.
        mThumbnailTaskInfos.clear();
        mCurrentHistoryIndex = mAppIconIndex;
        String taskAffinity, foregroundTaskAffinity = null;
        foregroundTaskAffinity = mAppListController.getSelectedTaskAffinity();
        for (int i = infos.size() - 1; i >= 0; i--) {
            Bitmap bitmap = null;

            taskAffinity = mAppListController.getTaskAffinity(infos.get(i).baseActivity);
            // A task qualifies when its affinity equals the selected affinity, or when type is 2.
            // Tasks with style option 8 are always skipped. A null affinity on either side fails
            // the match unless type is 2.
            if (((foregroundTaskAffinity != null && taskAffinity != null && foregroundTaskAffinity.equals(taskAffinity)) || (type == 2))
                    && !MultiWindowStyle.getMultiWindowStyle(infos.get(i)).isEnabled(8)) {
                try {
                    RelativeLayout thumbNailLayout;
                    int id = infos.get(i).id;
                    // When the task has no thumbnail, the tray icon at mCurrentHistoryIndex is
                    // used instead.
                    bitmap = MultiWindowFacade.getTaskTopThumbnail(mActivityManager, id);
                    if (bitmap == null) {
                        bitmap = MultiWindowTrayInfo.toBitmap(mMultiWindowTrayInfo.getIconByIndex(mCurrentHistoryIndex));
                    }
                    if (bitmap != null) {
                        // Stops the whole scan once the limit is reached. For example, with a
                        // limit of 3, the fourth qualifying task ends the loop before a tile is
                        // added for it.
                        if (mThumbnailTaskInfos.size() >= mAppListController.getAvailableMultiInstanceCnt()) {
                            break;
                        }
                        mThumbnailTaskInfos.add(infos.get(i));
                        thumbNailLayout = new RelativeLayout(mContext);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mThumbNailLayoutWidth,
                                mThumbNailLayoutHeight);
                        thumbNailLayout.setLayoutParams(params);
                        thumbNailLayout.setBackgroundResource(R.drawable.history_thumbnail_bg);

                        ImageView imageView = new ImageView(mContext);
                        imageView.setScaleType(ImageView.ScaleType.CENTER);
                        imageView.setImageBitmap(bitmap);

                        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(mThumbNailImageWidth, mThumbNailImageHeight);
                        imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        thumbNailLayout.addView(imageView, imageViewParams);

                        ImageView cancelImage = new ImageView(mContext);
                        cancelImage.setImageResource(R.drawable.history_thumbnail_cancel);
                        RelativeLayout.LayoutParams cancelImageParams = new RelativeLayout.LayoutParams(mThbumNailCancelImageSize, mThbumNailCancelImageSize);
                        int top = (int) mResouces.getDimension(R.dimen.history_thumbnail_cancel_margin_top);
                        int right = (int) mResouces.getDimension(R.dimen.history_thumbnail_cancel_margin_right);
                        cancelImageParams.topMargin = top;
                        cancelImageParams.rightMargin = right;
                        cancelImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        cancelImageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        cancelImage.setLayoutParams(cancelImageParams);
                        // The task id travels on the cancel icon's tag, so the click handler
                        // removes the task belonging to this tile rather than reading loop state.
                        cancelImage.setTag(id);
                        cancelImage.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                Integer id = (Integer) v.getTag();
                                // Removes the task, tells the tray info it was removed, posts
                                // message 207 after 800 ms, and dismisses the panel.
                                MultiWindowFacade.removeTask(mActivityManager, id, 0);
                                mMultiWindowTrayInfo.setRemoveTask(id);
                                mTimerHandler.sendEmptyMessageDelayed(207, 800);
                                dismissHistoryWindow(true);
                            }
                        });
                        thumbNailLayout.addView(cancelImage);

                        // Runs only for the first tile added, so the new-thumbnail icon and the
                        // add-button listener are set up once per build and never for type 2.
                        if (!hasThumbNail) {
                            hasThumbNail = true;
                            if (type != 2) {
                                mHistoryBarNewThumbIcon.setImageDrawable(mMultiWindowTrayInfo.getIconByIndex(mCurrentHistoryIndex));
                                if(mHistoryBarNewThumbNailLayout.getVisibility() == View.VISIBLE){
                                    mHistoryBarNewThumbNailLayout.setVisibility(View.GONE);
                                }
                                mHistoryBarAddImageLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        List<Intent> intents;
                                        // mAppIconIndex is read when the button is clicked, not
                                        // when the panel was built, and mIntent and mIntents are
                                        // only replaced when the tray returns at least one intent.
                                        if (mAppIconIndex > -1) {
                                            intents = mMultiWindowTrayInfo.getFlashBarIntent(mAppIconIndex, true, false);
                                            if (!intents.isEmpty()) {
                                                mIntent = intents.get(0);
                                                mIntents = intents;
                                            } else {
                                                return;
                                            }
                                        } else {
                                            return;
                                        }
                                        Rect bounds = new Rect();
                                        ActivityInfo info = mIntent.resolveActivityInfo(mContext.getPackageManager(), 0);
                                        // Apps that support scaling skip all zone logic: they get
                                        // a type-2 style with option 2048 and an empty bounds
                                        // Rect.
                                        if (mAppListController.isSupportScaleApp(info)) {
                                            MultiWindowStyle temp = new MultiWindowStyle(2);
                                            temp.setOption(2048, true);
                                            temp.setBounds(bounds);
                                            MultiWindowStyle.setMultiWindowStyle(mIntent, temp);
                                            animationHistoryBarThumbNailAddDisappear(mIntent, true);
                                            return;
                                        }
                                        // The zone logic below runs only for exactly one intent;
                                        // with more than one, the click ends here without
                                        // launching anything.
                                        if (intents.size() == 1) {
                                            List<RunningTaskInfo> tasklist = mActivityManager.getRunningTasks(100);
                                            RunningTaskInfo topTask = null;
                                            // Picks the first running task that has neither option
                                            // 8 nor option 1024 and is not a zone-0 task of type
                                            // 1.
                                            for (RunningTaskInfo task : tasklist) {
                                                if (MultiWindowStyle.getMultiWindowStyle(task).isEnabled(8)|| MultiWindowStyle.getMultiWindowStyle(task).isEnabled(1024)) {
                                                    continue;
                                                }
                                                if ((MultiWindowStyle.getMultiWindowStyle(task).getZone() == 0)&& (MultiWindowStyle.getMultiWindowStyle(task).getType() == 1)) {
                                                    continue;
                                                }
                                                topTask = task;
                                                break;
                                            }

                                            MultiWindowStyle tempStyle = new MultiWindowStyle(1);
                                            // If no task passes the filter and the list is empty,
                                            // the launch uses type 1 with zone 15. If the list is
                                            // non-empty, its first entry becomes the top task
                                            // anyway.
                                            if (topTask == null) {
                                                if (tasklist == null || tasklist.isEmpty()) {
                                                    tempStyle.setType(1);
                                                    tempStyle.setZone(15);
                                                    MultiWindowStyle.setMultiWindowStyle(mIntent, tempStyle);
                                                    animationHistoryBarThumbNailAddDisappear(mIntent, true);
                                                    return;
                                                } else {
                                                    topTask = tasklist.get(0);
                                                }
                                            }
                                            // Once the running count reaches the instance limit,
                                            // FLAG_ACTIVITY_MULTIPLE_TASK is cleared, so the
                                            // launch does not ask for an extra task.
                                            int runningTaskCnt = getRunningTaskCnt(false, true, true);
                                            if (runningTaskCnt >= mAppListController.getAvailableMultiInstanceCnt()) {
                                                int flag = mIntent.getFlags();
                                                mIntent.setFlags(flag & ~(Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
                                            }
                                            ActivityManager.RunningTaskInfo runningTaskInfo;
                                            boolean isDup = false;
                                            // A top task in zone 0 leaves runningTaskInfo null, so
                                            // no duplicate check can happen; any other zone
                                            // compares against the second task in the list.
                                            int zone = MultiWindowStyle.getMultiWindowStyle(topTask).getZone();
                                            if (zone == 0) {
                                                runningTaskInfo = null;
                                            } else {
                                                runningTaskInfo = tasklist.get(1);
                                            }
                                            // With option 2 on the top task, the zone is chosen
                                            // from the top task's zone and isDup. Zone 3 keeps 3
                                            // when duplicated and otherwise gets 12; zone 12 keeps
                                            // 12 when duplicated and otherwise gets 3; any other
                                            // zone gets 12. For example, a top task in zone 3 with
                                            // a different package second gives zone 12.
                                            if (MultiWindowStyle.getMultiWindowStyle(topTask).isEnabled(2)) {
                                                if (runningTaskInfo != null) {
                                                    ResolveInfo rInfo = mMultiWindowTrayInfo.getAppResolveInfo(mAppIconIndex);
                                                    if (rInfo.activityInfo.packageName.equals(runningTaskInfo.topActivity.getPackageName())) {
                                                        isDup = true;
                                                    }
                                                }
                                                if (MultiWindowStyle.getMultiWindowStyle(topTask).getZone() == 3) {
                                                    if (isDup) {
                                                        tempStyle.setZone(3);
                                                    } else {
                                                        tempStyle.setZone(12);
                                                    }
                                                } else if (MultiWindowStyle.getMultiWindowStyle(topTask).getZone() == 12) {
                                                    if (isDup) {
                                                        tempStyle.setZone(12);
                                                    } else {
                                                        tempStyle.setZone(3);
                                                    }
                                                } else {
                                                    tempStyle.setZone(12);
                                                }
                                                MultiWindowStyle.setMultiWindowStyle(mIntent, tempStyle);
                                            } else {
                                                // Without option 2 on the top task, the launch style
                                                // is reset to type 0 and zone 0.
                                                tempStyle.setType(0);
                                                tempStyle.setZone(0);
                                                MultiWindowStyle.setMultiWindowStyle(mIntent, tempStyle);
                                            }
                                            animationHistoryBarThumbNailAddDisappear(mIntent, true);
                                        }
                                    }
                                });
                            }
                        }
                        // Finds the tapped tile's position among the children and uses that index
                        // into mThumbnailTaskInfos. It brings that task to the front and closes
                        // the flash bar.
                        thumbNailLayout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                RelativeLayout childLayout;
                                int cnt = mHistoryBarDialogThumbNailLayout.getChildCount();
                                RunningTaskInfo info = null;
                                for (int i = 0; i < cnt; i++) {
                                    childLayout = (RelativeLayout) mHistoryBarDialogThumbNailLayout.getChildAt(i);
                                    if (childLayout.equals(v)) {
                                        info = mThumbnailTaskInfos.get(i);
                                        mActivityManager.moveTaskToFront(info.id, 0, null);
                                        closeFlashBar();
                                        break;
                                    }
                                }
                            }
                        });
                        // Hover behaves like touch: entering or moving pauses both timers, and
                        // exiting re-arms them. Returning false lets hover events continue.
                        thumbNailLayout.setOnHoverListener(new View.OnHoverListener() {
                            @Override
                            public boolean onHover(View v, MotionEvent event) {
                                switch (event.getActionMasked()) {
                                    case MotionEvent.ACTION_HOVER_ENTER:
                                    case MotionEvent.ACTION_HOVER_MOVE:
                                        mHistoryTimerHandler.removeMessages(300);
                                        cancelCollapseTimer();
                                        break;
                                    case MotionEvent.ACTION_HOVER_EXIT:
                                        mHistoryTimerHandler.sendEmptyMessageDelayed(300,3000);
                                        startCollapseTimer();
                                        break;
                                    default:
                                        break;
                                }
                                return false;
                            }
                        });

                        mHistoryBarDialogThumbNailLayout.addView(thumbNailLayout);
                        // number is the tile count after this add, so each new tile sits one pitch
                        // lower than the last. The first tile starts one pitch down rather than at
                        // 0. With height 100 and padding 10, tiles land at 110, 220, 330.
                        number = mHistoryBarDialogThumbNailLayout.getChildCount();

                        ViewGroup.MarginLayoutParams positionParams = new ViewGroup.MarginLayoutParams(thumbNailLayout.getLayoutParams());
                        positionParams.setMargins(0, (mThumbNailLayoutHeight + mThumbNailLayoutPadding) * (number), 0, 0);
                        thumbNailLayout.setLayoutParams(new RelativeLayout.LayoutParams(positionParams));
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }

        if (hasThumbNail) {
            number = mHistoryBarDialogThumbNailLayout.getChildCount();
            // When the panel is full, the add button is hidden and the tiles are restacked in
            // reverse from the top. Tile i gets pitch times (number minus i minus 1); with 3 tiles
            // and a pitch of 110, that gives 220, 110 and 0.
            if (number >= mAppListController.getAvailableMultiInstanceCnt()) {
                mHistoryBarAddImageLayout.setVisibility(View.GONE);
                for(int i= 0; i< number ; i++){
                    RelativeLayout thumbnailLayout = (RelativeLayout) mHistoryBarDialogThumbNailLayout.getChildAt(i);
                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(thumbnailLayout.getLayoutParams());
                    layoutParams.setMargins(0, (mThumbNailLayoutHeight + mThumbNailLayoutPadding) * (number -i - 1), 0,0);
                    thumbnailLayout.setLayoutParams(new RelativeLayout.LayoutParams(layoutParams));
                }
            }
            // The collapse timer is started after showHistoryBarUi, because that method cancels it
            // as its last step.
            showHistoryBarUi(type, number);
            startCollapseTimer();
        } else {
            closeFlashBar();
        }
    }

    /**
     * Sets gravity and offsets on the dialog window from mAppListPosition, hides the move button,
     * shows the dialog and starts its entry animation. A null dialog skips all of this but still
     * cancels the collapse timer.
     */
    private void showHistoryBarUi(int showType, int count) {

        if (mHistoryBarDialog != null) {
            int orientation = 0;
            int offsetX = 0;
            int offsetY = 0;
            // Gap between the vertical bar and the panel, taken as a tenth of the move button's
            // measured width; for example, 50 px gives 5 px.
            int spaceHeight = mMoveBtn.getMeasuredWidth() / 10;

            switch (mAppListPosition) {
                case 101:
                    orientation = Gravity.LEFT | Gravity.TOP;
                    // Type 2 aligns the panel with the start of the bar; other types line it up
                    // with the current app's position.
                    if (showType == 2) {
                        offsetX = 0;
                    } else {
                        offsetX = mCurrentAppPosition;
                    }
                    offsetY = mMainFrame.getHeight();
                    break;
                case 102:
                    orientation = Gravity.BOTTOM | Gravity.LEFT;
                    if (showType == 2) {
                        offsetX = 0;
                    } else {
                        offsetX = mCurrentAppPosition;
                    }
                    offsetY = mMainFrame.getHeight();
                    break;
                case 103:
                    orientation = Gravity.LEFT | Gravity.TOP;
                    // For side positions, x clears the vertical bar's width plus the gap. y starts
                    // at 0 for type 2; otherwise it comes from findHistoryBarPosisition so the
                    // panel stays inside the frame.
                    offsetX = mFlashBarVertical.getWidth() + spaceHeight;
                    if (showType == 2) {
                        offsetY = 0;
                    } else {
                        offsetY = findHistoryBarPosisition(count);
                    }
                    break;
                case 104:
                    orientation = Gravity.RIGHT | Gravity.TOP;
                    offsetX = mFlashBarVertical.getWidth() + spaceHeight;
                    if (showType == 2) {
                        offsetY = 0;
                    } else {
                        offsetY = findHistoryBarPosisition(count);
                    }
                    break;
                default:
                    break;
            }

            // The attributes object is changed in place before show, so the new gravity and
            // offsets are in place when the dialog appears.
            Window window = mHistoryBarDialog.getWindow();
            WindowManager.LayoutParams l = window.getAttributes();
            l.gravity = orientation;
            l.x = offsetX;
            l.y = offsetY;

            // Bottom padding equal to the indicator size keeps the last tile clear of the
            // indicator.
            mHistoryBarDialogScrollView.setPaddingRelative(0, 0, 0, getApplistIndicatorSize());
            if (mMoveBtn.getVisibility() == View.VISIBLE) {
                mMoveBtn.setVisibility(View.GONE);
            }

            mHistoryBarDialog.show();
            animationHistoryBarUI();
        }
        cancelCollapseTimer();
    }

    /**
     * Returns the y start for a side panel that holds count tiles. When the task list has reached
     * the instance limit, the panel is count pitches tall; otherwise one more pitch is added for
     * the add row. The start is clamped into the frame and never below 0. With a pitch of 110,
     * count 2 and not full, the height is 330; a position of 900 in a 1000 px frame becomes 670.
     */
    private int findHistoryBarPosisition(int count) {
        int posisition = 0;
        int histBarHeight = mThumbNailLayoutHeight + mThumbNailLayoutPadding;
        int thumbNailsHeight = histBarHeight * count;
        int historyBarHeight = 0;
        if (mThumbnailTaskInfos.size() >= mAppListController.getAvailableMultiInstanceCnt()) {
            historyBarHeight = thumbNailsHeight;
            posisition = mCurrentAppPosition;
        } else {
            historyBarHeight = histBarHeight * (count + 1);
            posisition = mCurrentAppPosition;
        }
        if (posisition < 0) {
            posisition = 0;
        } else if ((posisition + historyBarHeight) > mMainFrame.getHeight()) {
            posisition = mMainFrame.getHeight() - historyBarHeight;
            if (posisition < 0) {
                posisition = 0;
            }
        }

        return posisition;
    }


    /**
     * Fades the new-thumbnail layout in over 500 ms with an accelerating curve, then starts the
     * disappear animation from the set's end callback.
     */
    private void animationHistoryBarThumbNailNew() {
        Animation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setFillAfter(true);

        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(500);
        AnimationSet smallAnimationSet = new AnimationSet(false);
        smallAnimationSet.addAnimation(alphaAnimation);

        smallAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animationHistoryBarDisappear();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        // Clearing first stops any running animation on the layout before the new one starts.
        mHistoryBarNewThumbNailLayout.clearAnimation();
        mHistoryBarNewThumbNailLayout.startAnimation(smallAnimationSet);
    }

    /**
     * After a 500 ms delay, slides the panel content left by its own width while fading it out
     * over 300 ms. Fill-after keeps the content off-screen until closeFlashBar runs.
     */
    private void animationHistoryBarDisappear() {
        Animation translateAnim = new TranslateAnimation(0, -mHistoryBarDialogLayout.getWidth(), 0, 0);
        translateAnim.setDuration(300);
        translateAnim.setInterpolator(new DecelerateInterpolator());
        translateAnim.setFillAfter(true);
        translateAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The flash bar is closed before the pending intent starts, so the launch happens
                // after the panel is gone. The intent is nulled after starting so it is launched
                // only once.
                closeFlashBar();
                mMakeInstanceAniRunning = false;
                if(mNewInstanceIntent != null){
                    mAppListController.startActivitySafe(mNewInstanceIntent);
                    mNewInstanceIntent = null;
                }

            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(300);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnim);
        animationSet.addAnimation(alphaAnimation);
        // The start offset applies to the whole set, so the slide and the fade begin together
        // after the delay.
        animationSet.setStartOffset(500);
        mHistoryBarDialogLayout.clearAnimation();
        mHistoryBarDialogLayout.startAnimation(animationSet);
    }

    /*
     * Manages the grid app-tray window's animations and help popups. animationHistoryBarUI slides the
     * history-bar dialog in from the side that matches mAppListPosition.
     * animationHistoryBarThumbNailAddDisappear either shrinks the "add" image and then swaps in the
     * new thumbnail, or launches the intent at once. The traybar help popup is built by
     * makeTraybarHelpPopupLayout and shown by showTraybarHelpPopup. While it is up, an orientation
     * listener rebuilds it through rotateTraybarHelpPopup whenever the display rotation changes.
     * mIsCheckBoxChecked carries the "don't show again" choice across those rebuilds until
     * hideTraybarHelpPopup clears it.
     */

    /**
     * Slides the dialog in horizontally to its laid-out position while it fades in, both over 300
     * ms.
     */
    private void animationHistoryBarUI() {
        Animation translateAnimation;
        switch(mAppListPosition) {
            case 103:
                // Starts one frame-width to the left, so the frame enters from the left edge.
                translateAnimation = new TranslateAnimation(-mMainFrame.getWidth(), 0.0F, 0.0F, 0.0F);
                break;
            case 104:
                DisplayMetrics currentMetric = new DisplayMetrics();
                mWindowManager.getDefaultDisplay().getMetrics(currentMetric);
                // Starts past the right edge of the screen: with a 1080 px wide display and a 200
                // px frame, it starts at x offset 1280 and moves to 0.
                translateAnimation = new TranslateAnimation((float)(currentMetric.widthPixels + mMainFrame.getWidth()), 0.0F, 0.0F, 0.0F);
                break;
            default:
                translateAnimation = null;
        }

        translateAnimation.setDuration(300L);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        Animation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(300L);
        // With false, each child keeps its own interpolator: decelerate for the slide, accelerate
        // for the fade.
        AnimationSet mAniSet = new AnimationSet(false);
        mAniSet.addAnimation(translateAnimation);
        mAniSet.addAnimation(alphaAnimation);
        // Clearing first cancels any slide still running, so repeated calls restart the animation
        // cleanly.
        this.mHistoryBarDialogLayout.clearAnimation();
        this.mHistoryBarDialogLayout.startAnimation(mAniSet);
    }

    /**
     * With bAni the intent is not started here; it is only stored in mNewInstanceIntent when the
     * 500 ms shrink-and-fade begins.
     */
    private void animationHistoryBarThumbNailAddDisappear(final Intent sendIntent, boolean bAni) {
        // Scales from full size to zero, with the pivot at the middle (0.5) of both axes.
        Animation scaleAnimation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, 1, 0.5F, 1, 0.5F);
        scaleAnimation.setDuration(500L);
        // Fill-after keeps the image at zero size after the animation, until the end callback
        // hides it.
        scaleAnimation.setFillAfter(true);
        Animation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(500L);
        AnimationSet mAniSet = new AnimationSet(false);
        mAniSet.addAnimation(scaleAnimation);
        mAniSet.addAnimation(alphaAnimation);
        mAniSet.setAnimationListener(new Animation.AnimationListener() {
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
        if(bAni) {
            this.mHistoryBarAddImageLayout.clearAnimation();
            this.mHistoryBarAddImageLayout.startAnimation(mAniSet);
        } else {
            // Without animation, the intent is launched straight away and no state fields are
            // touched.
            this.mAppListController.startActivitySafe(sendIntent);
        }

    }

    @Override
    public boolean hideCenterBarHelpUi() {
        boolean bRet;
        if(this.mCenterHelpPopupWindow != null && this.mCenterHelpPopupWindow.isShowing()) {
            this.mCenterHelpPopupWindow.dismiss();
            this.mCenterHelpPopupWindow.setContentView(null);
            bRet = true;
        } else {
            bRet = false;
        }

        return bRet;
    }

    private void showDragHelpUi() {}

    @Override
    public boolean hideDragHelpUi() {
        boolean bRet;
        if(this.mDragHelpPopupWindow != null && this.mDragHelpPopupWindow.isShowing()) {
            this.mDragHelpPopupWindow.dismiss();
            this.mDragHelpPopupWindow.setContentView(null);
            bRet = true;
        } else {
            bRet = false;
        }

        return bRet;
    }
    /**
     * Rebuilds the traybar popup from scratch each time. If the layout or a resource is missing,
     * the catch leaves the earlier popup, if any, untouched.
     */
    private void makeTraybarHelpPopupLayout() {
        try {
            LayoutInflater inflater = (LayoutInflater)this.mContext.getSystemService("layout_inflater");
            View helpUi = inflater.inflate(R.layout.multistar_help_popup, null);
            if(helpUi != null) {
                // Any earlier popup is dismissed before the new one replaces it. Its dismiss
                // listener also releases the old orientation listener.
                this.dismissHelpPopupWindowTraybar();
                this.mHelpPopupWindowTraybar = new PopupWindow(helpUi);
                // The popup covers the full display size; its own position is set later in the
                // layout-change listener.
                this.mHelpPopupWindowTraybar.setWidth(this.mDisplayWidth);
                this.mHelpPopupWindowTraybar.setHeight(this.mDisplayHeight);
                this.mHelpPopupWindowTraybar.setFocusable(true);
                this.mHelpPopupWindowTraybar.setInputMethodMode(2);
                this.mHelpPopupWindowTraybar.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    // Stops the rotation tracking tied to this popup, so a dismissed popup is
                    // never rebuilt.
                    public void onDismiss() {
                        if(AppListGridWindow.this.orientationListener != null) {
                            AppListGridWindow.this.orientationListener.disable();
                            AppListGridWindow.this.orientationListener = null;
                        }

                    }
                });
                final CheckBox checkBox = (CheckBox)helpUi.findViewById(R.id.multistar_checkbox);
                ImageView helpImage = (ImageView)helpUi.findViewById(R.id.multistar_help_image);
                final TextView contents = (TextView)helpUi.findViewById(R.id.multistar_contents);
                mService.getStatusBarTransparentState();
                int traybar_height = this.mContext.getResources().getDimensionPixelSize(com.android.internal.R.dimen.status_bar_height);
                int helppopup_text_height = contents.getHeight();
                helpUi.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Runs after each layout pass, so the resource sizes and the current
                        // display size are read at that moment.
                        int traybar_height = AppListGridWindow.this.mContext.getResources().getDimensionPixelSize(com.android.internal.R.dimen.status_bar_height);
                        int helppopup_text_height = contents.getHeight();
                        int mHelpPopupWidth = (int)AppListGridWindow.this.mResouces.getDimension(R.dimen.multistar_help_popup_width);
                        int mHelpPopupHeight = (int)AppListGridWindow.this.mResouces.getDimension(R.dimen.multistar_help_popup_height);
                        // Anchors the popup near the bottom-right corner: display width 1080,
                        // popup width 600 and x offset 40 give x = 440. The y value is computed
                        // the same way from the heights.
                        int x = (int)((float)AppListGridWindow.this.mDisplayWidth - ((float)mHelpPopupWidth + AppListGridWindow.this.mResouces.getDimension(R.dimen.multistar_help_x_offset)));
                        int y = (int)((float)AppListGridWindow.this.mDisplayHeight - ((float)mHelpPopupHeight + AppListGridWindow.this.mResouces.getDimension(R.dimen.multistar_help_y_offset)));
                        AppListGridWindow.this.mHelpPopupWindowTraybar.update(x, y, AppListGridWindow.this.mDisplayWidth, AppListGridWindow.this.mDisplayHeight);
                    }
                });
                this.lastDegrees = this.mWindowManager.getDefaultDisplay().getRotation();
                this.orientationListener = new OrientationEventListener(this.mContext) {
                    // The listener fires on every small change of the sensor angle. Comparing
                    // rotation indices means the popup is rebuilt only when the display rotation
                    // itself changes.
                    public void onOrientationChanged(int angle) {
                        Display defaultDisplay = AppListGridWindow.this.mWindowManager.getDefaultDisplay();
                        int newDegrees = defaultDisplay.getRotation();
                        if(AppListGridWindow.this.lastDegrees != newDegrees) {
                            if(AppListGridWindow.this.mHelpPopupWindowTraybar != null) {
                                AppListGridWindow.this.rotateTraybarHelpPopup();
                            }

                            AppListGridWindow.this.lastDegrees = newDegrees;
                        }

                    }
                };
                this.orientationListener.enable();
                // Restores the user's earlier tick, because a rotation rebuild creates a fresh
                // checkbox.
                checkBox.setChecked(this.mIsCheckBoxChecked);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View paramView) {
                        AppListGridWindow.this.mIsCheckBoxChecked = checkBox.isChecked();
                    }
                });
                Button moreBtn = (Button)helpUi.findViewById(R.id.multistar_more);
                moreBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View paramView) {
                        // When the box is ticked, a 1 is saved in the system setting under the
                        // traybar key before the popup closes.
                        if(checkBox.isChecked()) {
                            Settings.System.putIntForUser(AppListGridWindow.this.mContext.getContentResolver(), "do_not_show_help_popup_traybar", 1, -2);
                        }

                        // Hides the popup and updates the flash bar state, then opens the
                        // multi-window section of the help hub for the current user.
                        AppListGridWindow.this.hideTraybarHelpPopup();
                        AppListGridWindow.this.updateFlashBarState(false, false);
                        Intent intent = new Intent("com.samsung.helphub.HELP");
                        intent.setFlags(807403520);
                        intent.putExtra("helphub:section", "multi_window");
                        AppListGridWindow.this.mContext.startActivityAsUser(intent, UserHandle.CURRENT);
                    }
                });
                Button actionBtn = (Button)helpUi.findViewById(R.id.multistar_action);
                actionBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View paramView) {
                        if(checkBox.isChecked()) {
                            Settings.System.putIntForUser(AppListGridWindow.this.mContext.getContentResolver(), "do_not_show_help_popup_traybar", 1, -2);
                        }

                        AppListGridWindow.this.hideTraybarHelpPopup();
                        // Uses the same save-and-hide steps as the other button, then opens the
                        // bezel UI instead of the help page.
                        AppListGridWindow.this.openBezelUI();
                    }
                });
            }
        } catch (Resources.NotFoundException e) {
            ;
        }

    }

    /**
     * Stops the collapse timer before building the popup. If building fails, nothing is shown.
     */
    private void showTraybarHelpPopup() {
        this.cancelCollapseTimer();
        this.makeTraybarHelpPopupLayout();
        if(this.mHelpPopupWindowTraybar != null) {
            this.mHelpPopupWindowTraybar.showAtLocation(this.mAppTrayBG, 51, 0, 0);
        }

    }

    /**
     * Clears the field after dismissing, so later null checks know no popup exists.
     */
    private void dismissHelpPopupWindowTraybar() {
        if(this.mHelpPopupWindowTraybar != null) {
            this.mHelpPopupWindowTraybar.dismiss();
            this.mHelpPopupWindowTraybar.setContentView(null);
            this.mHelpPopupWindowTraybar = null;
        }

    }

    @Override
    public void hideTraybarHelpPopup() {
        // Resets the tick as well, so the next popup opens unticked; a rotation rebuild skips this
        // method to keep the tick.
        this.mIsCheckBoxChecked = false;
        this.dismissHelpPopupWindowTraybar();
    }

    /**
     * Called only while a popup exists. The dismiss releases the old orientation listener, and
     * showTraybarHelpPopup then builds and shows a new popup and listener for the new rotation.
     */
    public void rotateTraybarHelpPopup() {
        this.dismissHelpPopupWindowTraybar();
        this.startCollapseTimer();
        this.showTraybarHelpPopup();
    }

    /**
     * Maps a rotation index to the opposite angle: 1 gives 270, 3 gives 90, 2 gives 180, and 0 or
     * any other value gives 0.
     */
    private float getDegreesForRotation(int value) {
        switch(value) {
            case 1:
                return 270.0F;
            case 2:
                return 180.0F;
            case 3:
                return 90.0F;
            default:
                return 0.0F;
        }
    }

    /*
     * Builds and drives an app tray shown in its own window. makeFlashBarLayout looks up the views and
     * attaches the shared listeners. It also sets up a bezel drawer whose callbacks resize the window
     * between a narrow edge strip and the expanded tray width. During item drags, decideScrollMove
     * posts auto-scroll messages to mDragHandler. The reorder helpers edit mMultiWindowTrayInfo, then
     * refresh either the grid adapter or the scroll-view lists, and record the new source index in
     * mcurSrcIndex. Small helpers read and write tray settings through MultiUserPreferences and pick
     * the move button image from the tray position and pressed state.
     */

    /**
     * Needs mWindowAppList, mResouces, mAppListAdapter, both list fields and all listener fields
     * assigned beforehand, because it reads or attaches each of them. A listener that is still
     * null at this point leaves its view without that handler. If bgInitailized is true, it ends
     * by starting the tray animation from the current flash bar state.
     */
    private void makeFlashBarLayout(boolean bgInitailized) {
        // Reset so a stale offset from an earlier layout cannot stop the window shrinking the
        // first time the drawer goes idle.
        mLastDrawerSlideOffset = 0.0f;
        mMainFrame = (ViewGroup) mWindowAppList.findViewById(R.id.main_frame);
        mAppTrayBG = (ImageView) mWindowAppList.findViewById(R.id.tray_bg);
        mFlashBarHorizontal = (HorizontalScrollView) mWindowAppList.findViewById(R.id.app_list_horizontal);
        mTopLayoutHorizontal = (LinearLayout) mWindowAppList.findViewById(R.id.top_layout_horizontal);
        mFlashBarVertical = (ScrollView) mWindowAppList.findViewById(R.id.app_list_vertical);
        mTopLayoutVertical = (LinearLayout) mWindowAppList.findViewById(R.id.top_layout_vertical);
        mEditLayout = (RelativeLayout) mWindowAppList.findViewById(R.id.edit_layout);
        mEditLayout_h = (RelativeLayout) mWindowAppList.findViewById(R.id.edit_layout_horizontal);
        mEditBtn = (Button) mWindowAppList.findViewById(R.id.edit_btn);
        mEditBtn_h = (Button) mWindowAppList.findViewById(R.id.edit_btn_horizontal);
        mTemplateBtn = (Button) mWindowAppList.findViewById(R.id.tempalte_btn);
        mTemplateBtn_h = (Button) mWindowAppList.findViewById(R.id.tempalte_btn_horizontal);
        mRecentLayout = (LinearLayout) mWindowAppList.findViewById(R.id.recent_layout);
        mAppListGridView = (MultiWindowTrayGridView) mWindowAppList.findViewById(R.id.applist_grid);
        mRunningAppGridView = (MultiWindowTrayGridView) mWindowAppList.findViewById(R.id.runningapp);
        mRunningAppsTab = (TextView) mWindowAppList.findViewById(R.id.btn_runningapps_tab);
        mMultiWindowAppsTab = (TextView) mWindowAppList.findViewById(R.id.btn_multiwindowapps_tab);
        mBezelDrawer = (FrameLayout) mWindowAppList.findViewById(R.id.bezel_drawer);
        mBezelDrawerLayout = (DrawerLayoutMW) mWindowAppList.findViewById(R.id.drawer_layout);
        // A transparent scrim leaves whatever is behind the open drawer unshaded.
        mBezelDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mBezelRecognitionArea = (int) mResouces.getDimension(R.dimen.bezel_recognition_area);
        mBezelDrawerLayout.setDrawerListener(new DrawerLayoutMW.SimpleDrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Stored before the superclass call so that onDrawerStateChanged can tell a fully
                // closed drawer (offset 0) from one resting partly open.
                mLastDrawerSlideOffset = slideOffset;
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // The closed state is reported first, and the auto-collapse timer is cancelled
                // because there is nothing left to collapse.
                mAppListController.setMWTrayOpenState(false);
                mIsBezelOpened = false;
                cancelCollapseTimer();

                WindowManager.LayoutParams params = mWindowAppList.getAttributes();
                // Shrinks the window to the bezel strip width; both setAttributes and
                // updateViewLayout are needed so the live window really changes size.
                params.width = mBezelRecognitionArea;
                mWindowAppList.setAttributes(params);
                mWindowManager.updateViewLayout(mWindowAppList.getDecorView(), params);
                dismissHistoryWindow(false);
                super.onDrawerClosed(drawerView);

                // only the bezel strip stays touchable while the drawer is closed
                Region region = new Region(0, 0, mBezelRecognitionArea, mDisplayHeight);
                // The view root can be missing if the decor view is not attached yet, so the
                // region is only applied when it exists.
                ViewRootImpl viewRoot = mWindowAppList.getDecorView().getViewRootImpl();
                if (viewRoot != null) {
                    viewRoot.requestTransparentRegion(mWindowAppList.getDecorView());
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening reports the open state, arms the collapse timer, and broadcasts the
                // APPLIST_OPENED action to other components before passing the event on.
                mAppListController.setMWTrayOpenState(true);
                mIsBezelOpened = true;
                startCollapseTimer();
                Intent intentForSendBroadcast = new Intent();
                intentForSendBroadcast.setAction("com.sec.android.intent.action.APPLIST_OPENED");
                mContext.sendBroadcast(intentForSendBroadcast);
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // Every state change recomputes the window parameters and pushes them to the
                // window manager at the end, so the window width follows the drawer.
                WindowManager.LayoutParams params = mWindowAppList.getAttributes();
                int screen_height = (int) (mResouces.getDimension(R.dimen.move_btn_width));
                int indicator_size = (int) (mResouces.getDimension(R.dimen.move_btn_height));
                int flashbarExpendedWidth = (int) mContext.getResources().getDimension(
                        R.dimen.flashbar_expanded_width);
                int offset = (int) mContext.getResources().getDimension(
                        R.dimen.move_btn_height) +
                        flashbarExpendedWidth -
                        (mMoveBtnOverlapMargin + mMoveBtnShadowMargin);
                switch (newState) {
                    // States 1 and 2 widen the window to the expanded tray width so the drawer has
                    // room to move. For position 104, x becomes the display width minus that same
                    // dimension, keeping the window flush with the far edge. For example, a width
                    // of 1080 and an expanded width of 200 give x = 880.
                    case 1:
                        // A drag that starts while the drawer is open stops the collapse timer so
                        // the tray does not close under the finger.
                        if (mIsBezelOpened) {
                            cancelCollapseTimer();
                        }
                        params.width = flashbarExpendedWidth;
                        if (mAppListPosition == 104) {
                            int displayWidth = mDisplayWidth;
                            int applistBtnHeight = (int) mContext.getResources().getDimension(
                                    R.dimen.flashbar_expanded_width);
                            params.x = displayWidth - applistBtnHeight;
                        }
                        break;

                    // When the drawer settles, the window shrinks back to the bezel strip only if
                    // the last slide offset was 0. For position 104, x becomes display width minus
                    // the strip width, for example 1080 - 20 = 1060.
                    case 0:
                        if (mLastDrawerSlideOffset == 0.0f) {
                            params.width = mBezelRecognitionArea;
                            if (mAppListPosition == 104) {
                                int displayWidth = mDisplayWidth;
                                params.x = displayWidth - mBezelRecognitionArea;
                            }
                            updatePocketTrayLayout(mAppListPosition, false, true);
                        }
                        // Settling while open restarts the collapse timer that state 1 cancelled.
                        if (mIsBezelOpened) {
                            startCollapseTimer();
                        }
                        break;

                    case 2:
                        params.width = flashbarExpendedWidth;
                        if (mAppListPosition == 104) {
                            int displayWidth = mDisplayWidth;
                            int applistBtnHeight = (int) mContext.getResources().getDimension(
                                    R.dimen.flashbar_expanded_width);
                            params.x = displayWidth - applistBtnHeight;
                        }
                        break;
                    default:
                        break;
                }
                // Applied after the switch, so states other than 0, 1 and 2 push the unchanged
                // parameters.
                mWindowAppList.setAttributes(params);
                mWindowManager.updateViewLayout(mWindowAppList.getDecorView(), params);
                super.onDrawerStateChanged(newState);
            }
        });
        mAppListGridView.setVerticalScrollBarEnabled(false);
        mAppListGridView.setVisibility(View.VISIBLE);
        // Only the multi-window app grid starts visible; the running-app grid and its tab are
        // hidden.
        mAppListGridView.setAdapter(mAppListAdapter);

        mRunningAppGridView.setVisibility(View.GONE);
        mRunningAppsTab.setVisibility(View.GONE);

        initRecentLayout();
        initPocketTrayLayout();

        mEditBtn.setGravity(Gravity.CENTER);
        mEditBtn_h.setGravity(Gravity.CENTER);
        // The edit buttons in both orientations show one of two labels depending on whether edit
        // mode is on.
        if (mbEditmode) {
            mEditBtn.setText(mContext.getString(R.string.done_label));
            mEditBtn_h.setText(mContext.getString(R.string.done_label));
        } else {
            mEditBtn.setText(mContext.getString(R.string.edit_label));
            mEditBtn_h.setText(mContext.getString(R.string.edit_label));
        }
        mFlashBarHorizontal.setOnTouchListener(mFlashBarTouchListener);
        mFlashBarHorizontal.setOnHoverListener(mFlashBarHoverListener);
        mFlashBarVertical.setOnTouchListener(mFlashBarTouchListener);
        mFlashBarVertical.setOnHoverListener(mFlashBarHoverListener);
        // Only the vertical scroll view gets the app list drag listener; the horizontal one gets
        // touch and hover only.
        mFlashBarVertical.setOnDragListener(mAppListDragListener);

        mEditBtn.setOnClickListener(mFlashBarEditListener);
        mEditBtn_h.setOnClickListener(mFlashBarEditListener);
        mTemplateBtn.setOnClickListener(mFlashBarTemplateListener);
        mTemplateBtn_h.setOnClickListener(mFlashBarTemplateListener);
        mTemplateBtn.setText(mContext.getString(R.string.flash_bar_edit_title_tempalte));
        mTemplateBtn_h.setText(mContext.getString(R.string.flash_bar_edit_title_tempalte));
        mTemplateBtn.setVisibility(View.VISIBLE);
        mTemplateBtn_h.setVisibility(View.VISIBLE);
        mMainFrame.setOnTouchListener(mFlashBarTouchListener);
        mMainFrame.setOnHoverListener(mFlashBarHoverListener);

        // The move button is looked up here, after the other views, and gets its own touch,
        // long-click and drag listeners along with the shared hover listener.
        mMoveBtn = (ImageView) mWindowAppList.findViewById(R.id.move_btn);
        mMoveBtn.setOnTouchListener(mMoveBtnTouchListener);
        mMoveBtn.setOnHoverListener(mFlashBarHoverListener);
        mMoveBtn.setOnLongClickListener(mMoveBtnLongClickListener);
        mMoveBtn.setOnDragListener(mMoveBtnDragListener);

        mGuideDockingMargin = (int) mResouces.getDimension(R.dimen.guide_docking_margin);
        mGuideDockingMarginFinger = (int) mResouces.getDimension(R.dimen.guide_docking_margin_finger);

        // Both cached row lists are emptied so later rebuilds do not append to rows from an
        // earlier layout.
        mAppListHorizontal.clear();
        mAppListVertical.clear();


        mAvailableAppCnt = mMultiWindowTrayInfo.getAppCnt();

        // If the flash bar state is false, the tray animates with the first argument false.
        // Otherwise the state is set to true again before animating with true.
        if (bgInitailized == true) {
            if (getFlashBarState() == false) {
                startFlashBarAnimation(false, false);
            } else {
                setFlashBarState(true);
                startFlashBarAnimation(true, false);
            }
        }
    }

    /**
     * Decides whether a drag near the top or bottom edge should start auto-scrolling. The drag
     * point's on-screen Y is the view's screen top plus the event's Y. It is compared against a
     * limit that sits 40 pixels in from the display edge and also leaves room for the indicator
     * and, when the pocket tray is open, the edit area.
     */
    private boolean decideScrollMove(View v, DragEvent event) {
        if (v == null) {
            return false;
        }
        boolean bScrollMsg = false;
        int posCur[] = {
                -1, -1
        };
        int iRawEnd;
        int scroll;

        // getLocationOnScreen fills posCur; only the Y entry is used.
        v.getLocationOnScreen(posCur);
        iRawEnd = (int) event.getY() + posCur[1];

        // Without a drag source, scrolling only happens in edit mode.
        if (mcurSrcIndex == -1 && !mbEditmode) {
            return false;
        }
        if (mAppListPosition == 103 || mAppListPosition == 104) {
            if (mOpenPocketTray == true) {
                scroll = mDisplayHeight - 40 -
                        getApplistIndicatorSize() - getEditAreaHeight();
            } else {
                scroll = mDisplayHeight - 40 -
                        getApplistIndicatorSize();
            }
        } else {
            // For positions other than 103 and 104, the limit comes from the display width minus a
            // dimension, but it is still compared with the Y coordinate.
            scroll = mDisplayWidth - 40 -
                    (int) mResouces.getDimension(R.dimen.edit_icon_width);
        }
        Log.i("AppListGridWindow", "Drag decideScrollMove event=" + event + ", rawEnd = " + iRawEnd +
                " scroll = " + scroll);

        // Within 100 pixels of the limit counts as the far edge, and within 100 of the screen top
        // counts as the near edge. For example, with height 1920, indicator 100 and the pocket
        // tray closed, the limit is 1780. A point at Y 1700 gives 1800 > 1780, so the direction
        // becomes 4 for positions 103 and 104, or 1 for other positions.
        if (iRawEnd + 100 > scroll) {
            if (mAppListPosition == 103
                    || mAppListPosition == 104) {
                mScrollDirection = 4;
            } else {
                mScrollDirection = 1;
            }
            bScrollMsg = true;
        } else if (iRawEnd < 100) {
            if (mAppListPosition == 103
                    || mAppListPosition == 104) {
                mScrollDirection = 3;
            } else {
                mScrollDirection = 2;
            }
            bScrollMsg = true;
        } else {
            // Moving back into the middle cancels any pending scroll message, which stops
            // auto-scrolling.
            if (mDragHandler
                    .hasMessages(3)) {
                mDragHandler
                        .removeMessages(3);
            }
        }

        if (bScrollMsg == true) {
            // A new message is posted only when none is pending, so repeated drag events do not
            // stack up several scroll loops.
            if (!mDragHandler
                    .hasMessages(3)) {
                Message msg = Message.obtain();
                SCROLL_MOVE_DELAY = 5;
                msg.what = 3;
                mDragHandler.sendMessage(msg);
                bScrollMsg = false;
                doOneTimeAfterDragStarts = true;
            }
        }
        return bScrollMsg;
    }


    /**
     * Moves an item into the app list at pos - 1, taking the item at index, and relays out the
     * list. Afterwards, mcurSrcIndex holds pos, not pos - 1.
     */
    private boolean addAndChangelistItem(int pos, int index) {
        Log.i("AppListGridWindow", "addAndChangelistItem src=" + String.format("dst=%d", pos));
        mMultiWindowTrayInfo.moveToAppListItem(pos - 1, index);
        updateAppListRelayout(false);
        mcurSrcIndex = pos;
        return true;
    }

    /**
     * Equal indices return false without touching the data. Otherwise the reorder is applied, the
     * visible list is refreshed, and dst becomes the new drag source so the next move starts from
     * there.
     */
    private boolean changelistItem(int src, int dst) {
        if (src == dst) {
            return false;
        }
        Log.i("AppListGridWindow", "ChangeItem src=(" + src + ") dst=( " + dst);

        mMultiWindowTrayInfo.reorderApplist(dst, src);

        // In bezel mode the grid is redrawn from the adapter; otherwise both the horizontal and
        // vertical row lists are rebuilt for the current edit mode and position.
        if (mBezelUI) {
            mAppListAdapter.notifyDataSetChanged();
            mAppListGridView.invalidateViews();
        } else {
            mMultiWindowTrayInfo.makeAppListForScrollView(mAppListHorizontal,
                    mbEditmode, mAppListPosition);
            mMultiWindowTrayInfo.makeAppListForScrollView(mAppListVertical,
                    mbEditmode, mAppListPosition);
        }

        mcurSrcIndex = dst;
        return true;
    }

    /**
     * The action decides the change. On DRAG_EXITED, changeApplistItem is called with false, and
     * the grid refreshes only if checkAppListLayout returns true. On DRAG_LOCATION in app list
     * drag mode, it is called with true and the grid always refreshes. Any other action only
     * updates mcurSrcIndex.
     */
    private boolean changlistItemFromEditList(int iEditIndex, int iAppIndex, int action) {
        Log.i("AppListGridWindow", "changlistItemFromEditList action=" + action);
        Log.i("AppListGridWindow", "changlistItemFromEditList app=" + iAppIndex + " edit =" + iEditIndex);
        if (action == DragEvent.ACTION_DRAG_EXITED) {
            mMultiWindowTrayInfo.changeApplistItem(iEditIndex, iAppIndex, false);
            if (checkAppListLayout()) {
                mAppListAdapter.notifyDataSetChanged();
                mAppListGridView.invalidateViews();
            }
        } else if (action == DragEvent.ACTION_DRAG_LOCATION && mAppListDragMode) {
            mMultiWindowTrayInfo.changeApplistItem(iEditIndex, iAppIndex, true);
            mAppListAdapter.notifyDataSetChanged();
            mAppListGridView.invalidateViews();
        }
        mcurSrcIndex = iEditIndex;
        return true;
    }

    /**
     * Compares by reference with the grid's current children, so the result is a child index among
     * the views the grid holds, not an adapter position. It returns -1 when v is not a
     * LinearLayout or is not a child.
     */
    private int findeCurIndex(View v) {
        int curIndex = -1;
        LinearLayout dragItem;
        if (v instanceof LinearLayout) {
            dragItem = ((LinearLayout) v);
            int iCnt = mAppListGridView.getChildCount();
            for (int i = 0; i < iCnt; i++) {
                LinearLayout tmp = (LinearLayout) mAppListGridView.getChildAt(i);
                if (dragItem == tmp) {
                    curIndex = i;
                    break;
                }
            }
        }
        return curIndex;
    }

    /**
     * The value is stored under FlashBarPosition and committed straight away.
     */
    private void saveFlashBarCurPosition(int iPos) {
        final MultiUserPreferences pos = new MultiUserPreferences("FlashBarPosition",
                mContext);
        pos.putInt("FlashBarPosition", iPos);
        pos.commit();
    }

    /**
     * Returns 104 without reading the stored position.
     */
    private int getFlashBarCurPosition() {
        return 104;
    }

    private void saveFlashBarHandlePosition(int iPos) {
        final MultiUserPreferences position = new MultiUserPreferences("FlashBarHandlePosition",
                mContext);
        position.putInt("FlashBarHandlePosition", iPos);
        position.commit();
    }

    /**
     * Passes 50 as the fallback value for the stored handle position.
     */
    private int getFlashBarHandlePosition() {
        final MultiUserPreferences pos = new MultiUserPreferences("FlashBarHandlePosition",
                mContext);
        return pos.getInt("FlashBarHandlePosition", 50);
    }

    private void saveFlashBarHelpUi(boolean enable) {
        final MultiUserPreferences help = new MultiUserPreferences("isEnableHelpUi",
                mContext);
        help.putBoolean("isEnableHelpUi", enable);
        help.commit();
    }

    /**
     * Both help-flag readers pass false as the fallback.
     */
    private boolean getFlashBarHelpUi() {
        final MultiUserPreferences help = new MultiUserPreferences("isEnableHelpUi",
                mContext);
        return help.getBoolean("isEnableHelpUi", false);
    }

    private boolean getDragHelpUi() {
        final MultiUserPreferences help = new MultiUserPreferences("isEnableDragHelpUi",
                mContext);
        return help.getBoolean("isEnableDragHelpUi", false);
    }

    /**
     * Picks one of four images for each tray position, based on bdefaultImage and the pressed flag
     * read once at the start. Positions other than 101 to 104 leave the current image unchanged.
     */
    private void setImageToMoveButton(int iPosition, boolean bdefaultImage) {
        boolean bPressedState = mIsPressMoveBtn;
        switch (iPosition) {
            case 101:
                if (bdefaultImage == false) {
                    if (bPressedState == true) {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_top_collapsed_pressed);
                    } else {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_top_collapsed);
                    }
                } else {
                    if (bPressedState == true) {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_top_expanded_pressed);
                    } else {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_top_expanded);
                    }
                }
                break;
            case 102:
                if (bdefaultImage == false) {
                    if (bPressedState == true) {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_bottom_collapsed_pressed);
                    } else {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_bottom_collapsed);
                    }
                } else {
                    if (bPressedState == true) {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_bottom_expanded_pressed);
                    } else {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_bottom_expanded);
                    }
                }
                break;
            case 103:
                if (bdefaultImage == false) {
                    if (bPressedState == true) {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_left_collapsed_pressed);
                    } else {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_left_collapsed);
                    }
                } else {
                    if (bPressedState == true) {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_left);
                    } else {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_left_expanded);
                    }
                }
                break;
            case 104:
                if (bdefaultImage == false) {
                    if (bPressedState == true) {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_right_pressed);
                    } else {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_right);
                    }
                } else {
                    if (bPressedState == true) {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_right_expanded_pressed);
                    } else {
                        mMoveBtn.setImageResource(R.drawable.tray_handle_right_expanded);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Forwards to the four-argument overload with true as the last argument.
     */
    private void updateAppListPosition(int position, boolean dragDrop, boolean sticky) {
        updateAppListPosition(position, dragDrop, sticky, true);
    }

    /*
     * Positions a floating app-list window against one of four screen edges, either collapsed to just
     * the move handle or expanded to show a scrolling app bar, a background strip, an edit area and an
     * optional pocket tray. updateAppListPosition is the core path. It derives the window frame and
     * the child layout params from the display size, resource dimensions and the handle position, then
     * pushes them to the WindowManager. It then records the edge in mAppListPosition, refreshes the
     * animation offset and pocket tray, and can persist the edge. updatePocketTrayLayout divides the
     * vertical space between the vertical bar and the tray, and updatePocketTrayButtonText refreshes
     * the tray labels. openFlashBar and closeFlashBar choose an edge-specific animation and pass it to
     * setFlashBarAnimation.
     */

    /**
     * bOpen true means the list rests at the edge, expanded if bToOpen and collapsed otherwise;
     * bOpen false means it follows a drag at mPositionX/mPositionY and always uses the expanded
     * layout. The window and child params are edited as copies and applied together after the
     * switch.
     */
    private void updateAppListPosition(int applistPosition, boolean bOpen, boolean bToOpen,
            boolean bUpdatePos) {
        // The running-app list is refreshed only when the list ends up expanded at rest, not while
        // dragging or collapsing.
        if (bOpen && bToOpen)
            updateRunningAppList();

        WindowManager.LayoutParams windowFrameParams = mWindowAppList.getAttributes();
        // Copies, so nothing takes effect until setLayoutParams at the end; prlp and flrp below
        // are the live params cast rather than copies.
        ViewGroup.MarginLayoutParams barLayoutParams_h = new ViewGroup.MarginLayoutParams(
                mFlashBarHorizontal.getLayoutParams());
        ViewGroup.MarginLayoutParams barLayoutParams_v = new ViewGroup.MarginLayoutParams(
                mFlashBarVertical.getLayoutParams());
        ViewGroup.MarginLayoutParams moveBtnLayoutParams = new ViewGroup.MarginLayoutParams(
                mMoveBtn.getLayoutParams());
        ViewGroup.MarginLayoutParams bgLayoutParams = new ViewGroup.MarginLayoutParams(
                mAppTrayBG.getLayoutParams());
        ViewGroup.MarginLayoutParams prlp = (RelativeLayout.LayoutParams) mEditLayout
                .getLayoutParams();
        ViewGroup.MarginLayoutParams flrp = (RelativeLayout.LayoutParams) mEditLayout_h
                .getLayoutParams();

        int moveBtnWidth = (int) mResouces.getDimension(R.dimen.move_btn_width);
        int moveBtnHeight = (int) mResouces.getDimension(R.dimen.move_btn_height);
        int moveBtnMargin = (int) mContext.getResources().getDimension(R.dimen.flashbar_expanded_width);
        // Thickness of the expanded window: the handle-height dimension plus the background depth
        // minus overlap and shadow. For example, with 40, 100, 4 and 6 the window is 130 px thick.
        int applist_width = (int) mContext.getResources().getDimension(
                R.dimen.move_btn_height)
                + (int) mContext.getResources().getDimension(R.dimen.flashbar_expanded_width)
                - (mMoveBtnOverlapMargin + mMoveBtnShadowMargin);
        int edit_side_margin = (int) mResouces
                .getDimension(R.dimen.flashbar_list_side_margin);
        int edit_padding = (int) mResouces
                .getDimension(R.dimen.flashbar_list_padding);
        int margin = 0;
        // Handle height less its overlap; used as the right edge's edit-layout left margin, and
        // left at 0 for the left edge, whose right margin therefore stays 0.
        if (applistPosition != 103)
            margin = moveBtnHeight - mMoveBtnOverlapMargin;
        switch (applistPosition) {
        case 101: // top
            if (bOpen) {
                if (bToOpen) {
                    // Expanded at rest: a full-width strip directly below the indicator area.
                    windowFrameParams.x = 0;
                    windowFrameParams.y = getApplistIndicatorSize();
                    windowFrameParams.width = mDisplayWidth;
                    windowFrameParams.height = applist_width;
                    // The background is moveBtnMargin tall, so this top margin makes the handle
                    // overlap the background's lower edge by the overlap plus shadow amounts.
                    moveBtnLayoutParams.topMargin = moveBtnMargin
                            - (mMoveBtnOverlapMargin + mMoveBtnShadowMargin);
                    moveBtnLayoutParams.leftMargin = getAppListHandlePosition();

                    // Expanded branches set this description and collapsed branches set a
                    // different string, so accessibility reports the current state.
                    mMoveBtn.setContentDescription(mContext
                            .getString(R.string.contents_desc_flashbar_open));
                    mFlashBarHorizontal.setVisibility(View.VISIBLE);
                    mAppTrayBG.setVisibility(View.VISIBLE);
                } else {
                    // Collapsed: the window shrinks to the handle's rectangle at the handle
                    // offset, raised by the overlap margin.
                    windowFrameParams.x = getAppListHandlePosition();
                    windowFrameParams.y = getApplistIndicatorSize()
                            - mMoveBtnOverlapMargin;
                    windowFrameParams.width = moveBtnWidth;
                    windowFrameParams.height = moveBtnHeight;
                    moveBtnLayoutParams.topMargin = 0;
                    moveBtnLayoutParams.leftMargin = 0;

                    mMoveBtn.setContentDescription(mContext
                            .getString(R.string.contents_desc_flashbar_close));
                    mFlashBarHorizontal.setVisibility(View.INVISIBLE);
                    mAppTrayBG.setVisibility(View.INVISIBLE);
                }
            } else {
                // Dragging: the handle sits getAppListHandlePosition() into the window, so this
                // puts its centre at mPositionX. For example, with a drag x of 500, an offset of
                // 200 and a handle width of 80, x is 260 and the handle spans 460 to 540.
                windowFrameParams.x = mPositionX - getAppListHandlePosition()
                        - moveBtnWidth / 2;
                windowFrameParams.y = mPositionY
                        - (applist_width - moveBtnWidth / 2);
                windowFrameParams.width = mDisplayWidth;
                windowFrameParams.height = applist_width;
                moveBtnLayoutParams.topMargin = moveBtnMargin
                        - (mMoveBtnOverlapMargin + mMoveBtnShadowMargin);
                moveBtnLayoutParams.leftMargin = getAppListHandlePosition();

                mFlashBarHorizontal.setVisibility(View.VISIBLE);
                mAppTrayBG.setVisibility(View.VISIBLE);
            }

            // A bottom margin equal to the handle height keeps the horizontal edit area clear of
            // the handle hanging below the strip.
            flrp.setMargins(0, 0, 0, moveBtnHeight);
            mEditLayout_h.setLayoutParams(flrp);
            mEditLayout.setVisibility(View.INVISIBLE);
            mEditLayout_h.setVisibility(View.VISIBLE);

            barLayoutParams_h.setMargins(0, 0, 0, 0);
            // The bar stays narrower than the display by a fixed dimension, leaving room beside
            // it.
            barLayoutParams_h.width = mDisplayWidth
                    - (int) mResouces.getDimension(R.dimen.edit_icon_width);
            mFlashBarHorizontal.setLayoutParams(new RelativeLayout.LayoutParams(
                    barLayoutParams_h));
            if (isPortrait())
                mAppTrayBG.setBackgroundResource(R.drawable.tray_bar_bg_top);
            else
                mAppTrayBG.setBackgroundResource(R.drawable.tray_bar_bg_top_land);
            bgLayoutParams.setMargins(0, 0, 0, 0);
            bgLayoutParams.width = mDisplayWidth;
            // The background takes moveBtnMargin of the applist_width-thick window; the rest is
            // the part of the handle that protrudes.
            bgLayoutParams.height = moveBtnMargin;
            moveBtnLayoutParams.width = moveBtnWidth;
            moveBtnLayoutParams.height = moveBtnHeight;
            mFlashBarVertical.setVisibility(View.INVISIBLE);
            break;
        case 102: // bottom
            if (bOpen) {
                if (bToOpen) {
                    windowFrameParams.x = 0;
                    // Expanded at rest: the strip is pinned to the bottom by subtracting its
                    // thickness from the display height.
                    windowFrameParams.y = mDisplayHeight - applist_width;
                    windowFrameParams.width = mDisplayWidth;
                    windowFrameParams.height = applist_width;
                    moveBtnLayoutParams.topMargin = 0;
                    moveBtnLayoutParams.leftMargin = getAppListHandlePosition();

                    mMoveBtn.setContentDescription(mContext
                            .getString(R.string.contents_desc_flashbar_open));
                    mFlashBarHorizontal.setVisibility(View.VISIBLE);
                    mAppTrayBG.setVisibility(View.VISIBLE);
                } else {
                    windowFrameParams.x = getAppListHandlePosition();
                    // Collapsed: the handle rectangle is pushed down by the overlap margin so part
                    // of it lies below the screen edge.
                    windowFrameParams.y = mDisplayHeight - moveBtnHeight
                            + mMoveBtnOverlapMargin;
                    windowFrameParams.width = moveBtnWidth;
                    windowFrameParams.height = moveBtnHeight;
                    moveBtnLayoutParams.topMargin = 0;
                    moveBtnLayoutParams.leftMargin = 0;

                    mMoveBtn.setContentDescription(mContext
                            .getString(R.string.contents_desc_flashbar_close));
                    mFlashBarHorizontal.setVisibility(View.INVISIBLE);
                    mAppTrayBG.setVisibility(View.INVISIBLE);
                }
            } else {
                windowFrameParams.x = mPositionX - getAppListHandlePosition()
                        - moveBtnWidth / 2;
                // The handle is at the top of a bottom-edge window, so subtracting half its height
                // centres it vertically on the drag point.
                windowFrameParams.y = mPositionY - moveBtnHeight / 2;
                windowFrameParams.width = mDisplayWidth;
                windowFrameParams.height = applist_width;
                moveBtnLayoutParams.topMargin = 0;
                moveBtnLayoutParams.leftMargin = getAppListHandlePosition();

                mFlashBarHorizontal.setVisibility(View.VISIBLE);
                mAppTrayBG.setVisibility(View.VISIBLE);
            }

            // On the bottom edge the handle sits above the content, so the edit area and the bar
            // are pushed down by the handle height.
            flrp.setMargins(0, moveBtnHeight, 0, 0);
            mEditLayout_h.setLayoutParams(flrp);
            mEditLayout.setVisibility(View.INVISIBLE);
            mEditLayout_h.setVisibility(View.VISIBLE);

            barLayoutParams_h.setMargins(0, moveBtnHeight, 0, 0);
            barLayoutParams_h.width = mDisplayWidth
                    - (int) mResouces.getDimension(R.dimen.edit_icon_width);
            mFlashBarHorizontal.setLayoutParams(new RelativeLayout.LayoutParams(
                    barLayoutParams_h));
            if (isPortrait())
                mAppTrayBG.setBackgroundResource(R.drawable.tray_bar_bg_bottom);
            else
                mAppTrayBG.setBackgroundResource(R.drawable.tray_bar_bg_bottom_land);
            // The background starts just above the handle's bottom, by the overlap plus shadow, so
            // the handle overlaps it.
            bgLayoutParams.setMargins(0, moveBtnHeight
                    - (mMoveBtnOverlapMargin + mMoveBtnShadowMargin), 0, 0);
            bgLayoutParams.width = mDisplayWidth;
            bgLayoutParams.height = moveBtnMargin;
            moveBtnLayoutParams.width = moveBtnWidth;
            moveBtnLayoutParams.height = moveBtnHeight;
            mFlashBarVertical.setVisibility(View.INVISIBLE);
            break;
        case 104: // right
            if (bOpen) {
                if (bToOpen) {
                    // The expanded right-edge width depends on mIsBezelOpened; x is always the
                    // display width minus that width, so the window hugs the right edge.
                    if (mIsBezelOpened) {
                        windowFrameParams.x = mDisplayWidth - moveBtnMargin;
                        windowFrameParams.width = moveBtnMargin;
                    } else {
                        windowFrameParams.x = mDisplayWidth - mBezelRecognitionArea;
                        windowFrameParams.width = mBezelRecognitionArea;
                    }
                    windowFrameParams.y = getApplistIndicatorSize();
                    // Vertical windows span the display height below the indicator area.
                    windowFrameParams.height = mDisplayHeight
                            - getApplistIndicatorSize();
                    moveBtnLayoutParams.topMargin = getAppListHandlePosition();
                    moveBtnLayoutParams.leftMargin = 0;

                    mMoveBtn.setImageResource(R.drawable.tray_handle_right_expanded);
                    mMoveBtn.setContentDescription(mContext
                            .getString(R.string.contents_desc_flashbar_open));
                    mFlashBarVertical.setVisibility(View.VISIBLE);
                    mAppTrayBG.setVisibility(View.VISIBLE);
                    // When a pocket tray exists, it replaces both edit layouts.
                    if(mPocketLayout != null) {
                        mPocketLayout.setVisibility(View.VISIBLE);
                        mPocketLayout.setGravity(Gravity.RIGHT);
                        mEditLayout.setVisibility(View.INVISIBLE);
                        mEditLayout_h.setVisibility(View.INVISIBLE);
                    }

                    // The drawer's own params are edited in place and set back so the gravity
                    // change takes effect.
                    DrawerLayoutMW.LayoutParams layoutParams = (DrawerLayoutMW.LayoutParams) mBezelDrawer
                            .getLayoutParams();
                    layoutParams.gravity = Gravity.RIGHT;
                    mBezelDrawer.setLayoutParams(layoutParams);
                } else {
                    // Collapsed: the handle is rotated, width and height swapped, and only its
                    // height minus the overlap shows inside the right edge.
                    windowFrameParams.x = mDisplayWidth - moveBtnHeight
                            + mMoveBtnOverlapMargin;
                    windowFrameParams.y = getApplistIndicatorSize()
                            + getAppListHandlePosition();
                    windowFrameParams.width = moveBtnHeight;
                    windowFrameParams.height = moveBtnWidth;
                    moveBtnLayoutParams.topMargin = 0;
                    moveBtnLayoutParams.leftMargin = 0;

                    mMoveBtn.setContentDescription(mContext
                            .getString(R.string.contents_desc_flashbar_close));
                    mFlashBarVertical.setVisibility(View.INVISIBLE);
                    mAppTrayBG.setVisibility(View.INVISIBLE);
                    if(mPocketLayout != null) {
                        mPocketLayout.setVisibility(View.INVISIBLE);
                        mPocketLayout.setGravity(Gravity.RIGHT);
                    }
                }
            } else {
                // Dragging: the handle is at the window's left side, so x centres it on
                // mPositionX; y subtracts the handle offset and half its length, then adds back
                // the indicator size that the offset is measured from.
                windowFrameParams.x = mPositionX - moveBtnHeight / 2;
                windowFrameParams.y = mPositionY + getApplistIndicatorSize()
                        - getAppListHandlePosition() - moveBtnWidth / 2;
                windowFrameParams.width = applist_width;
                windowFrameParams.height = mDisplayHeight
                        - getApplistIndicatorSize();
                moveBtnLayoutParams.topMargin = getAppListHandlePosition();
                moveBtnLayoutParams.leftMargin = 0;

                mMoveBtn.setImageResource(R.drawable.tray_handle_right_expanded);
                mFlashBarVertical.setVisibility(View.VISIBLE);
                mAppTrayBG.setVisibility(View.VISIBLE);
                if(mPocketLayout != null) {
                    mPocketLayout.setVisibility(View.VISIBLE);
                    mPocketLayout.setGravity(Gravity.RIGHT);
                    mEditLayout.setVisibility(View.INVISIBLE);
                    mEditLayout_h.setVisibility(View.INVISIBLE);
                }
            }

            // prlp is the live params object, edited and then re-set so the margin change is
            // applied.
            prlp.setMargins(margin, 0, 0, 0);
            mEditLayout.setLayoutParams(prlp);
            // Without a pocket tray the vertical edit layout is the visible edit area; with one it
            // stays hidden behind the tray.
            if(mPocketLayout != null) {
                mEditLayout.setVisibility(View.INVISIBLE);
            }else {
                mEditLayout.setVisibility(View.VISIBLE);
            }
            mEditLayout_h.setVisibility(View.INVISIBLE);

            // The icon margin reserves space above the bar and is also subtracted from the bar's
            // height.
            float editIconMargin = 0;
            if (mLastConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                editIconMargin = mResouces
                        .getDimension(R.dimen.flashbar_list_top_margin_land);
            else
                editIconMargin = mResouces
                        .getDimension(R.dimen.flashbar_list_top_margin);

            // The bar fills what is left after the edit area, indicator and icon margin. When a
            // pocket layout exists, updatePocketTrayLayout later overwrites this height.
            barLayoutParams_v.height = mDisplayHeight - getEditAreaHeight()
                    - getApplistIndicatorSize() - (int) editIconMargin;

            // The bar starts to the right of the handle plus the side margin, because on this edge
            // the handle is at the window's left.
            barLayoutParams_v.setMargins(moveBtnHeight + edit_side_margin,
                    (int) editIconMargin, 0, 0);

            mFlashBarVertical.setLayoutParams(new RelativeLayout.LayoutParams(
                    barLayoutParams_v));

            // The extra side margin goes on the right padding here; the left-edge branch mirrors
            // it onto the left.
            mTopLayoutVertical.setPadding(edit_padding, mTopLayoutVertical.getPaddingTop(),
                    edit_padding + edit_side_margin,
                    mTopLayoutVertical.getPaddingBottom());

            if (isPortrait())
                mAppTrayBG.setBackgroundResource(R.drawable.tray_bar_bg_right);
            else
                mAppTrayBG.setBackgroundResource(R.drawable.tray_bar_bg_right_land);
            // Shifted right by the visible handle depth so the handle overlaps the background by
            // the overlap plus shadow amounts.
            bgLayoutParams.setMargins(
                    moveBtnHeight - (mMoveBtnOverlapMargin + mMoveBtnShadowMargin), 0, 0,
                    0);
            bgLayoutParams.width = moveBtnMargin;
            bgLayoutParams.height = mDisplayHeight - getApplistIndicatorSize();

            // The handle is laid out rotated on vertical edges.
            moveBtnLayoutParams.width = moveBtnHeight;
            moveBtnLayoutParams.height = moveBtnWidth;
            mFlashBarHorizontal.setVisibility(View.INVISIBLE);
            break;
        case 103: // left
            if (bOpen) {
                if (bToOpen) {
                    // At rest on the left, the window is only moveBtnMargin wide, not
                    // applist_width.
                    windowFrameParams.x = 0;
                    windowFrameParams.y = getApplistIndicatorSize();
                    windowFrameParams.width = moveBtnMargin;
                    windowFrameParams.height = mDisplayHeight
                            - getApplistIndicatorSize();
                    moveBtnLayoutParams.topMargin = getAppListHandlePosition();
                    // Places the handle so it straddles the background's right edge by the overlap
                    // plus shadow amounts.
                    moveBtnLayoutParams.leftMargin = moveBtnMargin
                            - (mMoveBtnOverlapMargin + mMoveBtnShadowMargin);

                    mMoveBtn.setImageResource(R.drawable.tray_handle_left_expanded);
                    mMoveBtn.setContentDescription(mContext
                            .getString(R.string.contents_desc_flashbar_open));
                    mFlashBarVertical.setVisibility(View.VISIBLE);
                    mAppTrayBG.setVisibility(View.VISIBLE);
                    if(mPocketLayout != null) {
                        mPocketLayout.setVisibility(View.VISIBLE);
                        mPocketLayout.setGravity(Gravity.LEFT);
                    }

                    DrawerLayoutMW.LayoutParams layoutParams = (DrawerLayoutMW.LayoutParams) mBezelDrawer
                            .getLayoutParams();
                    layoutParams.gravity = Gravity.LEFT;
                    mBezelDrawer.setLayoutParams(layoutParams);
                } else {
                    // A negative x pushes the overlap part of the collapsed handle off the left
                    // edge of the screen.
                    windowFrameParams.x = 0 - mMoveBtnOverlapMargin;
                    windowFrameParams.y = getApplistIndicatorSize()
                            + getAppListHandlePosition();
                    windowFrameParams.width = moveBtnHeight;
                    windowFrameParams.height = moveBtnWidth;
                    moveBtnLayoutParams.topMargin = 0;
                    moveBtnLayoutParams.leftMargin = 0;

                    mMoveBtn.setContentDescription(mContext
                            .getString(R.string.contents_desc_flashbar_close));
                    mFlashBarVertical.setVisibility(View.INVISIBLE);
                    mAppTrayBG.setVisibility(View.INVISIBLE);
                    if(mPocketLayout != null) {
                        mPocketLayout.setVisibility(View.INVISIBLE);
                        mPocketLayout.setGravity(Gravity.LEFT);
                    }
                }
            } else {
                // Dragging: the window extends left of the drag point, so the handle on its right
                // side ends up near mPositionX.
                windowFrameParams.x = mPositionX - (applist_width - moveBtnWidth / 2);
                windowFrameParams.y = mPositionY + getApplistIndicatorSize()
                        - getAppListHandlePosition() - moveBtnWidth / 2;
                windowFrameParams.width = applist_width;
                windowFrameParams.height = mDisplayHeight
                        - getApplistIndicatorSize();
                moveBtnLayoutParams.topMargin = getAppListHandlePosition();
                moveBtnLayoutParams.leftMargin = moveBtnMargin
                        - (mMoveBtnOverlapMargin + mMoveBtnShadowMargin);

                mMoveBtn.setImageResource(R.drawable.tray_handle_left_expanded);
                mFlashBarVertical.setVisibility(View.VISIBLE);
                mAppTrayBG.setVisibility(View.VISIBLE);
                if(mPocketLayout != null) {
                    mPocketLayout.setVisibility(View.VISIBLE);
                    mPocketLayout.setGravity(Gravity.LEFT);
                }
            }

            // Because margin is 0 for code 103, this leaves the left edit layout without margins.
            prlp.setMargins(0, 0, margin, 0);
            mEditLayout.setLayoutParams(prlp);
            if(mPocketLayout != null) {
                mEditLayout.setVisibility(View.INVISIBLE);
            }else {
                mEditLayout.setVisibility(View.VISIBLE);
            }
            mEditLayout_h.setVisibility(View.INVISIBLE);

            editIconMargin = 0;
            if (mLastConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
                editIconMargin = mResouces
                        .getDimension(R.dimen.flashbar_list_top_margin_land);
            else
                editIconMargin = mResouces
                        .getDimension(R.dimen.flashbar_list_top_margin);

            barLayoutParams_v.height = mDisplayHeight - getEditAreaHeight()
                    - getApplistIndicatorSize() - (int) editIconMargin;

            // On the left edge the side margin goes to the right, toward the handle, instead of
            // the left.
            barLayoutParams_v.setMargins(0, (int) editIconMargin, edit_side_margin, 0);

            mFlashBarVertical.setLayoutParams(new RelativeLayout.LayoutParams(
                    barLayoutParams_v));

            mTopLayoutVertical.setPadding(edit_side_margin + edit_padding,
                    mTopLayoutVertical.getPaddingTop(), edit_padding,
                    mTopLayoutVertical.getPaddingBottom());
            if (isPortrait())
                mAppTrayBG.setBackgroundResource(R.drawable.tray_bar_bg_left);
            else
                mAppTrayBG.setBackgroundResource(R.drawable.tray_bar_bg_left_land);
            bgLayoutParams.setMargins(0, 0, 0, 0);
            bgLayoutParams.width = moveBtnMargin;
            bgLayoutParams.height = mDisplayHeight - getApplistIndicatorSize();
            moveBtnLayoutParams.width = moveBtnHeight;
            moveBtnLayoutParams.height = moveBtnWidth;
            mFlashBarHorizontal.setVisibility(View.INVISIBLE);
            break;
        // An unrecognised code changes no layout, but the code below still applies the params,
        // shows the window and stores that code.
        default:
            break;
        }
        // The handle image is set after the switch, so it reflects the final edge and bToOpen,
        // overriding any image set inside a case.
        setImageToMoveButton(applistPosition, bToOpen);

        // Children first, then the window attributes; updateViewLayout then relays out the
        // attached decor view with the new frame.
        mMoveBtn.setLayoutParams(new RelativeLayout.LayoutParams(moveBtnLayoutParams));
        mAppTrayBG.setLayoutParams(new RelativeLayout.LayoutParams(bgLayoutParams));
        mWindowAppList.setAttributes(windowFrameParams);
        mWindowManager.updateViewLayout(mWindowAppList.getDecorView(), windowFrameParams);

        mWindowAppList.getDecorView().setVisibility(View.VISIBLE);
        mService.updateForeground();

        // Stored before setOffsetForAnim, which reads this field rather than its parameter.
        mAppListPosition = applistPosition;

        setOffsetForAnim(mAppListPosition);

        dismissHistoryWindow(true);

        // Passing false/false keeps the tray in its mOpenPocketTray state while re-fitting it and
        // the vertical bar to the new edge.
        updatePocketTrayLayout(mAppListPosition, false, false);

        // The edge is persisted only when the caller asks, so temporary repositioning such as
        // dragging need not be saved.
        if (bUpdatePos == true) {
            saveFlashBarCurPosition(mAppListPosition);
        }
    }

    /**
     * Does nothing unless the update flag is set and the context and all six tray views exist, so
     * it is safe to call before the tray is inflated.
     */
    private void updatePocketTrayButtonText() {
        if(!mNeedUpdatePocketTrayButtonText || mContext == null
               || mPocketEditText == null || mPocketTemplateText == null
               || mPocketHelpText == null || mPocketEditBtn == null
               || mPocketTemplateBtn == null || mPocketHelpBtn == null )
            return;

        // The edit label switches between two strings according to mbEditmode; the other two
        // labels are fixed.
        mPocketEditText.setText(mContext.getString(mbEditmode ? R.string.done_label
               : R.string.edit_label));
        mPocketTemplateText.setText(mContext.getString(R.string.flash_bar_edit_title_tempalte));
        mPocketHelpText.setText(mContext.getString(R.string.help_tap_title));

        // Forces the buttons to redraw with their new labels.
        mPocketEditBtn.invalidate();
        mPocketTemplateBtn.invalidate();
        mPocketHelpBtn.invalidate();
    }

    /**
     * Splits the vertical space between the vertical app bar and the pocket tray: bClose closes
     * the tray, mOpenPocketTray keeps it open, and bOpen temporarily raises a closed tray by the
     * template height. Only edges 103 and 104 move the tray.
     */
    private void updatePocketTrayLayout(int applistPosition, boolean bOpen, boolean bClose) {
        if(mPocketLayout == null)
            return;

        ViewGroup.MarginLayoutParams pocketLayoutParams = new ViewGroup.MarginLayoutParams(
                    mPocketLayout.getLayoutParams());
        // This is the live params object cast, not a copy; its height is overwritten below
        // whatever updateAppListPosition set.
        ViewGroup.MarginLayoutParams barLayoutParams_v = (ViewGroup.MarginLayoutParams)mFlashBarVertical.getLayoutParams();

        // Reads the same dimension as moveBtnHeight in updateAppListPosition.
        int moveBtnMargin = (int) mResouces.getDimension(R.dimen.move_btn_height);
        int pocketMarginBottom = (int)mResouces.getDimension(R.dimen.pocket_tray_bottom_margin);
        int pocketTemplateHeight = (int)mResouces.getDimension(R.dimen.pocket_tray_body_height);
        int pocketTopMargin;
        int appListHeight;

            // Closing: the tray sits at the bottom above the indicator, the open flag is cleared
            // and the bar reaches down to the tray's top. For example, with a display height of
            // 1000, a bottom margin of 80 and an indicator of 50, both values are 870.
            if(bClose) {
                pocketTopMargin = mDisplayHeight
                        - (pocketMarginBottom + getApplistIndicatorSize());
                mPocketOpenBtn.setBackgroundResource(R.drawable.tray_pocket_open_btn);
                mOpenPocketTray = false;
                appListHeight = pocketTopMargin;
            }else if(mOpenPocketTray) {
                    pocketTopMargin = mDisplayHeight - (pocketMarginBottom + pocketTemplateHeight + getApplistIndicatorSize());
                    appListHeight = bOpen ? pocketTopMargin + pocketTemplateHeight : pocketTopMargin;
                    mPocketOpenBtn.setBackgroundResource(R.drawable.tray_pocket_close_btn);
            }else {
                    // Closed: the bar stays 870, and bOpen raises only the tray top to 670 so its
                    // body shows over the bar.
                    appListHeight = mDisplayHeight - (pocketMarginBottom + getApplistIndicatorSize());
                    pocketTopMargin = bOpen ? appListHeight - pocketTemplateHeight : appListHeight;
                    mPocketOpenBtn.setBackgroundResource(R.drawable.tray_pocket_open_btn);
                 }

                // Only left and right edges get a tray background and margins; other codes keep
                // the copied margins.
                switch (applistPosition) {
                        case 103:
                                mPocketLayout.setBackgroundResource(R.drawable.tray_pocket_bg_left);
                                pocketLayoutParams.setMargins(0, pocketTopMargin, 0, 0);
                                break;
                        case 104:
                                mPocketLayout.setBackgroundResource(R.drawable.tray_pocket_bg_right);
                                // On the right edge the tray is shifted past the visible part of
                                // the handle, as the background is in updateAppListPosition.
                                pocketLayoutParams.setMargins(moveBtnMargin - (mMoveBtnOverlapMargin + mMoveBtnShadowMargin),
                                        pocketTopMargin, 0, 0);
                                break;
                        default:
                                break;
                }
            barLayoutParams_v.height = appListHeight;

        mFlashBarVertical.setLayoutParams(new RelativeLayout.LayoutParams(barLayoutParams_v));
        // The tray gets FrameLayout params, unlike the RelativeLayout params used for the other
        // children.
        mPocketLayout.setLayoutParams(new FrameLayout.LayoutParams(pocketLayoutParams));

        // The body is visible while opening or open, and the labels are refreshed first so it
        // never shows stale text.
        if(bOpen || mOpenPocketTray) {

            updatePocketTrayButtonText();
            mPocketTrayBody.setVisibility(View.VISIBLE);
        }else
            mPocketTrayBody.setVisibility(View.INVISIBLE);
    }

    /**
     * Ignores its argument and reads mAppListPosition, which updateAppListPosition assigns just
     * before calling. The offset equals the background depth, positive on the left and negative on
     * the right.
     */
    private void setOffsetForAnim(int applistPosition) {
        switch (mAppListPosition) {
        case 103:
            mOffsetForAnim = (int) mContext.getResources().getDimension(
                    R.dimen.flashbar_expanded_width);
            break;
        case 104:
            mOffsetForAnim = -(int) mContext.getResources().getDimension(
                    R.dimen.flashbar_expanded_width);
            break;
        default:
            break;
        }
    }

    /**
     * Relayouts first so the animated views already have their expanded geometry, then picks the
     * edge animation; left and any unknown code share the final branch.
     */
    private void openFlashBar() {
        // set layout params for animation
        updateAppListRelayout(false);

        // start the expand animation
        Animation a;
        if (mAppListPosition == 102) {
            a = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_open_bottom);
        } else if (mAppListPosition == 101) {
            a = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_open_top);
        } else if (mAppListPosition == 104) {
            a = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_open_right);
        } else
            a = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_open_left);

        // true marks this as the opening animation; closeFlashBar passes false.
        setFlashBarAnimation(a, true, false);
    }

    /**
     * No-op unless the list is expanded, so repeated close requests do nothing.
     */
    private void closeFlashBar() {
        if (!mExpandAppList)
            return;

        // move the button off-screen while the close animation plays
        if (mMoveBtn != null) {
            // Restores the same description used for the expanded state, and the focus event makes
            // accessibility announce it.
            mMoveBtn.setContentDescription(mContext
                    .getString(R.string.contents_desc_flashbar_open));
            mMoveBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

            ViewGroup.MarginLayoutParams moveBtnLayoutParams = new ViewGroup.MarginLayoutParams(
                    mMoveBtn.getLayoutParams());
            // A large negative left margin pushes the handle out of view; only the left margin
            // changes, and the next updateAppListPosition restores it.
            moveBtnLayoutParams.leftMargin = -10000;
            mMoveBtn.setLayoutParams(new RelativeLayout.LayoutParams(
                    moveBtnLayoutParams));
        }

        // Dismisses the history window with false here, unlike the true passed in
        // updateAppListPosition.
        dismissHistoryWindow(false);

        Animation a;
        // Same edge-to-animation mapping as openFlashBar but with the closing resources; left and
        // unknown codes again share the last branch.
        if (mAppListPosition == 102) {
            a = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_close_bottom);
        } else if (mAppListPosition == 101) {
            a = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_close_top);
        } else if (mAppListPosition == 104) {
            a = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_close_right);
        } else
            a = AnimationUtils.loadAnimation(mContext, R.anim.flashbar_close_left);

        setFlashBarAnimation(a, false, false);
    }

    /*
     * Drives a multi-window tray window: it opens and closes the tray with a slide animation picked
     * from the tray position, and shows help popups and the bezel UI while doing so. It keeps button
     * texts and layout in step with configuration changes. It also runs dialogs that save the resumed
     * tasks as a template, confirm removing a template or resetting the tray, and report that an
     * action is unavailable. Every dialog is given mMainFrame's window token, so the main frame must
     * be attached before any create method runs. The two confirm dialogs share one guard flag, so only
     * one of them can be open at a time. A helper captures the screen, turns it upright and crops a
     * requested rectangle from it.
     */
    /**
     * Grid-style tray window built on AbstractAppListWindow; mContext, mService, mWindowManager and
     * the tray info, facade and controller objects it calls come from that base class.
     */

    /**
     * Opens or closes the flash bar, choosing the slide animation that
     * matches the current tray position.
     *
     * @param visibility true = open, false = close.
     */
    private void startFlashBarAnimation(boolean visibility, boolean internal) {
        mStartFlashBar = visibility;
        // If FlashBar is to be started
        if (visibility) {
            // Position 102, 101 and 104 each pick their own open animation and any other value
            // picks the last one; while either help UI is enabled the visibility flag is forced to
            // true, otherwise it follows internal.
            setFlashBarAnimation(mAppListPosition == 102 ?
                    AnimationUtils.loadAnimation(mContext, R.anim.open_bottom_layer)
                    : mAppListPosition == 101 ?
                    AnimationUtils.loadAnimation(mContext, R.anim.open_top_layer)
                    : mAppListPosition == 104 ?
                    AnimationUtils.loadAnimation(mContext, R.anim.open_right_layer)
                    : AnimationUtils.loadAnimation(mContext, R.anim.open_left_layer),
                    mEnableHelpUi || mEnableDragHelpUi ? true : internal,
                    false);
        } else {
            // Closing passes close=true, so the hide branch of setFlashBarAnimation skips
            // closeBezelUI; if internal is true, the show branch runs instead.
            setFlashBarAnimation(mAppListPosition == 102 ?
                    AnimationUtils.loadAnimation(mContext, R.anim.close_bottom_layer)
                    : mAppListPosition == 101 ?
                    AnimationUtils.loadAnimation(mContext, R.anim.close_top_layer)
                    : mAppListPosition == 104 ?
                    AnimationUtils.loadAnimation(mContext, R.anim.close_right_layer)
                    : AnimationUtils.loadAnimation(mContext, R.anim.close_left_layer),
                    internal, true);
        }
    }

    /**
     * Cancels any running frame animation, then shows or hides the help UI
     * and the bezel UI.
     * @param visibility : true = show, false = hide.
     */
    private void setFlashBarAnimation(Animation animation, boolean visibility, final boolean close) {

        // With no main frame the whole call does nothing, not even hiding the help UI.
        if (mMainFrame != null) {
            Animation oldAni = mMainFrame.getAnimation();

            // The listener is detached before cancel so the old animation's callbacks cannot act
            // on the tray state that is being set now.
            if (oldAni != null) {
                oldAni.setAnimationListener(null);
                oldAni.cancel();
                if (mMoveBtn != null) {
                    if (mMoveBtn.getVisibility() == View.GONE) {
                    }
                }
            }
            if (visibility) {
                // If FlashBar's move(anchor) button is shown, hide it
                if (mMoveBtn != null && mMoveBtn.getVisibility() == View.VISIBLE) {
                    mMoveBtn.setVisibility(View.GONE);
                }
                // Check the flash bar position
                updateAppListPosition(mAppListPosition, true, true);

                showHelpUi();
                // A pending drag-help state is dropped together with its collapse timer, so the
                // timer cannot collapse the tray that is just opening.
                if (mShowDragHelpUi) {
                    cancelCollapseTimer();
                    mShowDragHelpUi = false;
                }
                mService.hideDnDHelpPopup();

                // The tray help popup appears only when the per-user setting reads 0 (0 is also
                // the default when unset) and the exhibition CSC feature is off; otherwise the
                // bezel UI opens at once.
                if (Settings.System.getIntForUser(mContext.getContentResolver(),
                        "do_not_show_help_popup_traybar", 0,
                        UserHandle.USER_CURRENT) == 0
                        && !(CscFeature.getInstance().getEnableStatus(
                                "CscFeature_Common_ConfigExhibition"))) {
                    // Posting the popup defers it until the current message finishes, after the
                    // layout update above has been queued.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showTraybarHelpPopup();
                        }
                    });
                } else {
                    openBezelUI();
                }
            } else {
                hideHelpUi();
                hideDragHelpUi();
                hideTraybarHelpPopup();
                // A close request leaves the bezel UI alone; only a hide without close tears it
                // down.
                if (!close) {
                    closeBezelUI();
                }
            }
        }
    }

    /**
     * Loads the show, fading and flashing animations and attaches the listener fields, which must
     * already be set, since a null field attaches no listener.
     */
    private void helpTapAnimationInit(final Context context) {
        mShowAnimation = AnimationUtils.loadAnimation(context, R.anim.mwtray_showing);
        mShowAnimation.setAnimationListener(mShowAnimationListener);
        mFadingAnimation = AnimationUtils.loadAnimation(context, R.anim.mwtray_fading);
        mFadingAnimation.setAnimationListener(mFadingAnimationListener);
        mFlashingAnimation = AnimationUtils.loadAnimation(context, R.anim.mwtray_flashing);
        mFlashingAnimation.setAnimationListener(mFlashingAnimationListener);
    }

    /**
     * The target is kept in mGoalAnimationView so that the animation listeners can chain further
     * steps on the same view; a null icon starts nothing.
     */
    private void helpTapAnimationStart(ImageView tappingIcon) {
        mGoalAnimationView = tappingIcon;
        if (mGoalAnimationView != null) {
            mGoalAnimationView.startAnimation(mShowAnimation);
            mShowAnimation.start();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Texts are reloaded only when the locale or the font scale changed; other changes skip
        // straight to the size and layout handling below.
        if (!newConfig.locale.equals(mLastConfig.locale)
                || newConfig.fontScale != mLastConfig.fontScale) {
            Log.d("AppListGridWindow", "onConfigurationChanged: update text");

            updateAppListRelayout(true);
            mNeedUpdatePocketTrayButtonText = true;
            // In edit mode all three edit labels take one string, otherwise another, so the button
            // text keeps matching the mode after a language switch.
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

            if ((mPocketTemplateText != null) && (mPocketHelpText != null)) {
                mPocketTemplateText.setText(mContext.getString(R.string.flash_bar_edit_title_tempalte));
                mPocketHelpText.setText(mContext.getString(R.string.help_tap_title));
            }

            // A help popup that is not showing is thrown away and built again with the new texts;
            // a popup that is showing is kept as it is.
            if (mHelpPopupWindow != null) {
                if (!mHelpPopupWindow.isShowing()) {
                    mHelpPopupWindow = null;
                    makeHelpUiLayout();
                }
            }
        }

        // A copy is stored so that the next change is compared with this configuration rather than
        // with an object the caller may reuse.
        mLastConfig = new Configuration(newConfig);
        mAppListController.onConfigurationChanged(newConfig);

        // The display size is read again on every change, because rotation swaps width and height
        // even when the text does not change.
        Point screenSize = new Point();
        mWindowAppList.getWindowManager().getDefaultDisplay().getSize(screenSize);
        mDisplayWidth = screenSize.x;
        mDisplayHeight = screenSize.y;
        if (mStartFlashBar) {
            // The display size may have changed, so lay the tray out again
            updateAppListPosition(mAppListPosition, true, true);
            refreshBezelUI();
        }
        if (mAppListEditWindow != null) {
            mAppListEditWindow.onConfigurationChanged(newConfig);
        }
        if (mEnableHelpUi) {
            hideHelpUi();
        }
        hideCenterBarHelpUi();
        hideDragHelpUi();
        // Derived from an integer resource: for example, a resource value of 40 gives
        // mChangedPosition = 100 - 40 = 60.
        mChangedPosition = 100
                - mContext.getResources().getInteger(R.integer.app_list_position);

        // A change that arrives while the input method is shown on an enabled tray is only
        // recorded in mConfigChanged here.
        if (getFlashBarEnabled()) {
            if (mIsInputMethodShown) {
                mConfigChanged = true;
            }
        }

        if (mHistoryBarDialog != null) {
            dismissHistoryWindow(true);
        }

        getWindowDefSize();
    }

    public void createTemplateDialog(CharSequence title, CharSequence def) {
        // The title is filled in and selected so that typing replaces it; def is stored as the
        // field's tag and serves as the fallback title.
        LayoutInflater factory = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);
        mEditTextView = (EditText) textEntryView.findViewById(R.id.template_edit);
        mEditTextView.setText(title);
        mEditTextView.setTag(def);
        mEditTextView.selectAll();
        mEditTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        mEditTextView.requestFocus();
        mEditTextView.setPrivateImeOptions(
                "disablePrediction=true;"
                        + "disableEmoticonInput=true;"
                        + "disableVoiceInput=true;"
                        + "noMicrophoneKey=true;"
                        + "inputType=DisableOCR");
        // Setting the text inside afterTextChanged runs this watcher again, but the second pass
        // sees exactly 100 characters and stops; pasting 105 characters shows the toast once,
        // keeps the first 100 and puts the cursor at the end.
        mEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Limit the template title to 100 characters
                if (s.length() > 100) {
                    Toast.makeText(
                            mContext,
                            mContext.getResources().getString(R.string.text_too_long,
                                    100),
                            Toast.LENGTH_SHORT).show();
                    if (mEditTextView != null) {
                        mEditTextView.setText(s.subSequence(0, 100));
                        mEditTextView.setSelection(mEditTextView.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });
        mTemplateDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(mContext.getString(R.string.title_create_template))
                .setView(textEntryView)
                .setPositiveButton(mContext.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String title;
                                boolean isCustomTitle = false;
                                // An empty field falls back to the default title kept in the tag.
                                if (mEditTextView.getText().length() == 0) {// EmptyAppTitle
                                    title = mEditTextView.getTag().toString();
                                } else {
                                    title = mEditTextView.getText().toString();
                                }
                                if ((mEditTextView.getText().length() != 0
                                        && !mEditTextView.getTag().equals(mEditTextView.getText().toString()))
                                        || mTemplateIconIndex == -2) {
                                    isCustomTitle = true;
                                }

                                // Saves the resumed tasks as a template under the chosen title;
                                // the returned index drives both the failure handling and the
                                // animation.
                                mTemplateIconIndex = mMultiWindowTrayInfo.addTemplate(mResumedInfos,
                                        title, isCustomTitle);

                                // Any negative index is a failure; only -2 posts message 205 to
                                // the timer handler, and other negative values are ignored here.
                                if (mTemplateIconIndex < 0) {
                                    if (mTemplateIconIndex == -2) {
                                        mTimerHandler.sendMessage(Message.obtain(
                                                mTimerHandler,
                                                205));
                                    }
                                } else {
                                    prepareAnimationIcon();
                                    mCenterBarPoint = mMultiWindowFacade.getCenterBarPoint();
                                    mAppListController.updateWindowRects();
                                    // Assumes prepareAnimationIcon left at least as many icons as
                                    // there are resumed tasks; each icon is placed at the centre
                                    // of its task's zone, so a zone rect of (0,0,720,640) gives
                                    // margins 360 and 320.
                                    for (int i = 0; i < mResumedInfos.size(); i++) {
                                        ImageView icon = mAnimationIcon.get(i);
                                        int zone = MultiWindowStyle.getMultiWindowStyle(mResumedInfos.get(i)).getZone();
                                        ViewGroup.MarginLayoutParams marginParams =
                                                new ViewGroup.MarginLayoutParams(icon.getLayoutParams());
                                        Rect bounds = mAppListController.getRectByZone(zone);
                                        marginParams.setMargins(
                                                bounds.left + (bounds.right - bounds.left) / 2,
                                                bounds.top + (bounds.bottom - bounds.top) / 2,
                                                0, 0);
                                        icon.setLayoutParams(new FrameLayout.LayoutParams(
                                                marginParams));
                                    }
                                    // The grid child at the new template's index becomes the
                                    // target of the template animation.
                                    templateAnimationIcon = mAppListGridView
                                            .getChildAt(mTemplateIconIndex);
                                    animationTemplateStart();
                                    dismissTemplateDialog();
                                    openFlashBar();
                                }
                            }
                        })
                .setNegativeButton(mContext.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismissTemplateDialog();
                            }
                        })
                .create();
        // The dialog is raised as a system dialog on the main frame's token, is shown before the
        // tray closes, and asks for the keyboard to stay visible so the focused field can be
        // edited at once.
        mTemplateDialog.setCanceledOnTouchOutside(true);
        Window window = mTemplateDialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        WindowManager.LayoutParams params = window.getAttributes();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
        params.token = mMainFrame.getWindowToken();
        mTemplateDialog.show();
        closeFlashBar();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void dismissTemplateDialog() {
        // The keyboard is forced down first because the dialog asked for it to stay visible; the
        // reference is cleared so that a second call does nothing.
        if (mTemplateDialog != null && mTemplateDialog.isShowing()) {
            InputMethodManager inputManager = InputMethodManager.peekInstance();
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);
            }
            mTemplateDialog.dismiss();
            mTemplateDialog = null;
        }
    }

    @Override
    public void createConfirmDialog(int index, boolean fromEdit) {
        // A second request while the delete or reset confirm dialog is up is dropped without
        // notice; the index and source are stored in fields for the click listener to use.
        if (!mbSynchronizeConfirmDialog) {
            mbSynchronizeConfirmDialog = true;
            mbFromEdit = fromEdit;
            mDelIndex = index;
            mConfirmDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setTitle(mContext.getString(R.string.confirm_delete_label))
            .setMessage(
                            mContext.getString(
                                    R.string.confirm_delete_template,
                                    mMultiWindowTrayInfo.getAppTitle(mDelIndex, fromEdit)))
            .setPositiveButton(mContext.getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            mMultiWindowTrayInfo.removeTemplate(mDelIndex, mbFromEdit);
                                            // A delete from the edit window refreshes that
                                            // window's list; any other delete lays out the tray
                                            // grid again.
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
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dismissConfirmDialog();
                                        }
                                    })
            .create();

            mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissConfirmDialog();
                }
            });

            Window window = mConfirmDialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams params = window.getAttributes();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            params.token = mMainFrame.getWindowToken();
            mConfirmDialog.show();

            // The key listener is attached after show; it dismisses only on the Back key's release
            // when the press was not canceled, so the guard flag is reset.
            mConfirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_UP
                            && !event.isCanceled()) {
                        dismissConfirmDialog();
                        result = true;
                    }
                    return result;
                }
            });
        }
    }

    @Override
    public void createResetConfirmDialog() {
        // Shares the guard with the delete confirm dialog, so neither dialog can open while the
        // other is up.
        if (!mbSynchronizeConfirmDialog) {
            mbSynchronizeConfirmDialog = true;
            mResetConfirmDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(mContext.getString(R.string.reset_confirm_label))
                    .setMessage(mContext.getString(R.string.reset_confirm_msg))
                    .setPositiveButton(mContext.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Order matters: the tray data is reset first, then the grid
                                    // is laid out from it, then the dialog closes, then the edit
                                    // window reloads; mAppListEditWindow must be non-null here.
                                    mMultiWindowTrayInfo.resetMultiWindowTray();
                                    updateAppListRelayout(false);
                                    dismissResetConfirmDialog();
                                    mAppListEditWindow.updateAppListEditContents();
                                }
                            })
                    .setNegativeButton(mContext.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismissResetConfirmDialog();
                                }
                            })
                    .create();
            mResetConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dismissResetConfirmDialog();
                }
            });
            Window window = mResetConfirmDialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams params = window.getAttributes();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            params.token = mMainFrame.getWindowToken();
            mResetConfirmDialog.show();

            mResetConfirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK &&
                            event.getAction() == KeyEvent.ACTION_UP &&
                            !event.isCanceled()) {
                        dismissResetConfirmDialog();
                        result = true;
                    }
                    return result;
                }
            });
        }
    }

    private void dismissResetConfirmDialog() {
        // The guard is cleared even when the dialog is no longer showing, so a dialog closed some
        // other way still lets the next one open.
        mbSynchronizeConfirmDialog = false;
        if (mResetConfirmDialog != null && mResetConfirmDialog.isShowing()) {
            mResetConfirmDialog.dismiss();
            mResetConfirmDialog = null;
        }
    }

    @Override
    public void dismissConfirmDialog() {
        // Clears the guard before dismissing, for the same reason as the reset variant; the
        // reference is dropped only if the dialog was still showing.
        mbSynchronizeConfirmDialog = false;
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
    }

    public void createUnableDialog(CharSequence msg) {
        // Updates the tray state with both flags false before the message appears; this dialog has
        // no guard, so a new call replaces the stored reference.
        updateFlashBarState(false, false);
        mUnableDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(mContext.getString(R.string.title_create_template))
                .setMessage(msg)
                .setNeutralButton(mContext.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismissUnableDialog();
                            }
                        })
                .create();
        Window window = mUnableDialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        WindowManager.LayoutParams params = window.getAttributes();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.token = mMainFrame.getWindowToken();
        mUnableDialog.show();
    }

    @Override
    public void dismissUnableDialog() {
        // Dismisses only a dialog that is showing and then drops the reference, so repeated calls
        // are harmless.
        if (mUnableDialog != null && mUnableDialog.isShowing()) {
            mUnableDialog.dismiss();
            mUnableDialog = null;
        }
    }

    /**
     * Returns the pixels inside sourceBounds, given in current-orientation screen coordinates, as
     * a new bitmap, or null when the bounds are empty.
     */
    private Bitmap GetCaptureImage(Rect sourceBounds) {

        Matrix screenshotMatrix = new Matrix();
        Display default_display = mWindowManager.getDefaultDisplay();
        DisplayMetrics screenMetrics = new DisplayMetrics();
        default_display.getRealMetrics(screenMetrics);

        float[] dims =
        {
                screenMetrics.widthPixels, screenMetrics.heightPixels
        };
        float degrees = getDegreesForRotation(default_display.getRotation());

        // Get the dimensions of the device in its native orientation
        screenshotMatrix.reset();
        // Rotating the current width and height by minus the rotation gives native-orientation
        // sizes; at 90 degrees, 1280x720 maps to (720, -1280), and abs yields 720x1280.
        screenshotMatrix.preRotate(-degrees);
        screenshotMatrix.mapPoints(dims);
        dims[0] = Math.abs(dims[0]);
        dims[1] = Math.abs(dims[1]);

        Bitmap screenshot = SallyService.screenshot((int)dims[0], (int)dims[1], 20000, 159999);

        // Rotate the screenshot to the current orientation
        Bitmap ss = Bitmap.createBitmap(screenMetrics.widthPixels, screenMetrics.heightPixels,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(ss);
        // Moving to the output centre, rotating, then moving back by half the native size draws
        // the native-orientation capture upright in current coordinates.
        c.translate(ss.getWidth() / 2, ss.getHeight() / 2);
        c.rotate(degrees);
        c.translate(-dims[0] / 2, -dims[1] / 2);
        c.drawBitmap(screenshot, 0, 0, null);
        c.setBitmap(null);
        c.clipRect(sourceBounds);

        // Crop the requested area out of the rotated screenshot
        Bitmap _m = null;
        // Both width and height must be at least 1, otherwise null is returned; bounds
        // (100,200,400,600) give a 300x400 bitmap copied from that region.
        if ((sourceBounds.right - sourceBounds.left) >= 1
                && (sourceBounds.bottom - sourceBounds.top) >= 1) {
            _m = Bitmap.createBitmap(sourceBounds.right - sourceBounds.left,
                    sourceBounds.bottom - sourceBounds.top, Bitmap.Config.ARGB_8888);
            Canvas _c = new Canvas(_m);
            Rect sourceRect = new Rect(sourceBounds.left, sourceBounds.top, sourceBounds.right,
                    sourceBounds.bottom);
            Rect destRect = new Rect(0, 0, sourceBounds.right - sourceBounds.left,
                    sourceBounds.bottom - sourceBounds.top);
            _c.drawBitmap(ss, sourceRect, destRect, null);
        }
        return _m;
    }

  /*
   * Runs the grid-style app tray. It refreshes the app grid from the tray info and converts between
   * the saved handle position, a percentage along the tray's screen edge, and pixel offsets. It also
   * plays a chain of animations on a separate guideline window. In the template chain,
   * animationTemplateStart fades screenshots of each running task's zone. The last of those triggers
   * animationTemplateIconAppear, whose last icon triggers animationTemplateIconMove, whose last icon
   * calls endAnimationIcon and then animationTemplateIcon, which restarts the collapse timer. The
   * guideline window sits at zero size and GONE when idle: prepareAnimationIcon expands it to the
   * full display and endAnimationIcon shrinks it back, so the two must be paired.
   */

  private boolean mInputMethodChanged = false;

  /**
   * First stage of the template chain: captures each task's zone, overlays the capture at that
   * spot and fades it out.
   */
  private void animationTemplateStart() {
    int size = mResumedInfos.size();

    // Refreshes the zone rectangles before getRectByZone, so each capture matches the current
    // window layout.
    mAppListController.updateWindowRects();

    for (int i=0; i< size; i++) {
      // Copied into a final local so the listener can tell whether it belongs to the last zone.
      final int a =i;
      final ImageView ic = mAnimationCapture.get(i);

      final ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(ic.getLayoutParams());

      Rect rectTemplate = mAppListController.getRectByZone(MultiWindowStyle.getMultiWindowStyle(mResumedInfos.get(i)).getZone());

      Bitmap bmp = GetCaptureImage(rectTemplate);
      // If a capture fails, the chain is abandoned: everything is hidden and the final icon
      // animation runs at once. Because of the break, the last index's listener is never started.
      if (bmp == null) {
        endAnimationIcon();
        animationTemplateIcon();
        break;
      }
      ic.setImageBitmap(bmp);
      // Margins put the capture's top-left corner at the zone's top-left, so it sits exactly over
      // that zone.
      param.setMargins(rectTemplate.left, rectTemplate.top, 0, 0);

      ic.setLayoutParams(new FrameLayout.LayoutParams(param));

      ic.setVisibility(View.VISIBLE);

      Animation fade = AnimationUtils.loadAnimation(mContext, R.anim.animate_app_template_capture);
      fade.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          ic.setVisibility(View.INVISIBLE);
          // Only the last index advances the chain, so the next stage starts once rather than once
          // per zone.
          if (a == size - 1) {
            animationTemplateIconAppear();
          }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });
      ic.startAnimation(fade);
    }
  }

  /**
   * Second stage: shows each task's icon with an appear animation, then hands off to the move
   * stage.
   */
  private void animationTemplateIconAppear() {
    int size = mResumedInfos.size();

    for (int i=0; i< size; i++) {
      final int a =i;
      final ImageView ic = mAnimationIcon.get(i);

      ic.setVisibility(View.VISIBLE);

      Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.animate_app_template_icon_appear);
      anim.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
          // Detaches the finished animation so it does not replay when the view is redrawn.
          ic.setAnimation(null);
          if (a == size - 1) {
            animationTemplateIconMove();
          }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

      });
      ic.startAnimation(anim);
    }
  }

  /**
   * Third stage: slides every icon toward the tray's edge and the template's grid row while fading
   * it to 20% alpha.
   */
  private void animationTemplateIconMove() {
    int size = mResumedInfos.size();

    for (int i=0; i< size; i++) {
      final int a =i;
      final ImageView ic = mAnimationIcon.get(i);

      float mFromXPosition = 0.0f;
      float mFromYPosition = 0.0f;
      float mToXPosition = 0.0f;
      float mToYPosition = 0.0f;

      MultiWindowStyle.getMultiWindowStyle(mResumedInfos.get(a)).getZone();
      // The horizontal target is a pixel delta from the icon's own position. For example, with the
      // icon's left at 300 and a display width of 1080, left gives -300 (screen x 0) and right
      // gives 780 (screen x 1080). For top or bottom the X delta stays 0.
      switch (mAppListPosition) {
        case 103: // left
          mToXPosition = -ic.getLeft();
          break;

        case 104: // right
          mToXPosition = mDisplayWidth - ic.getLeft();
          break;

        default:
          break;
      }

      // The vertical delta is the target grid child's Y minus the icon's top. It stays 0 when the
      // grid is missing or has no children.
      if (mAppListGridView != null && mAppListGridView.getChildCount() != 0) {
        mToYPosition = (int)mAppListGridView.getChildAt(mTemplateIconIndex).getY() - ic.getTop();
      }

      // A from-value of 0 relative to self starts from the icon's current spot; the ABSOLUTE
      // to-values are the pixel deltas computed above.
      TranslateAnimation anim = new TranslateAnimation(
          Animation.RELATIVE_TO_SELF, mFromXPosition, Animation.ABSOLUTE, mToXPosition,
          Animation.RELATIVE_TO_SELF, mFromYPosition, Animation.ABSOLUTE, mToYPosition);
      anim.setDuration(500);

      AlphaAnimation fade = new AlphaAnimation(1.0f, 0.20f);
      fade.setInterpolator(new AccelerateInterpolator());
      fade.setDuration(500);

      // False lets each child keep its own interpolator, so only the fade accelerates while the
      // slide keeps the default.
      AnimationSet set = new AnimationSet(false);
      set.addAnimation(anim);
      set.addAnimation(fade);
      set.setAnimationListener(new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // Hidden at the end because, without fillAfter, the view would snap back to its start
          // position.
          ic.setVisibility(View.INVISIBLE);
          ic.setAnimation(null);
          if (a == size - 1) {
            endAnimationIcon();
            animationTemplateIcon();
          }
        }

        public void onAnimationRepeat(Animation animation) {
        }
      });
      ic.startAnimation(set);
    }
  }

  /**
   * Last stage: rebuilds the grid, scrolls it to the template entry, then animates
   * templateAnimationIcon and restarts the collapse timer when that ends.
   */
  private void animationTemplateIcon() {
    updateAppListRelayout(true);
    updateScrollPositionTemplate();

    // Uses the same animation resource as animationRecentIcon.
    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.animate_app_template_icon);
    anim.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        templateAnimationIcon.setAnimation(null);
        startCollapseTimer();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    templateAnimationIcon.startAnimation(anim);
  }

  @Override
  public void animationRecentIconByHomeKey() {
  }

  private void animationRecentIconAppearByHomeKey() {
  }

  /**
   * Plays the same animation on mRecentIcon, then restarts the collapse timer once it finishes.
   */
  private void animationRecentIcon() {
    Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.animate_app_template_icon);
    anim.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        mRecentIcon.setAnimation(null);
        startCollapseTimer();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    mRecentIcon.startAnimation(anim);
  }

  /**
   * Expands the guideline window to the full display and shows a dimmed background behind the
   * animation icons.
   */
  private void prepareAnimationIcon() {
    WindowManager.LayoutParams mLayout = mWindowGuideline.getAttributes();
    mLayout.x = 0;
    mLayout.y = 0;
    mLayout.width = mDisplayWidth;
    mLayout.height = mDisplayHeight;
    mWindowGuideline.setAttributes(mLayout);
    // Pushes the changed params to the window manager so the decor view is actually relaid out at
    // the new size.
    mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), mLayout);
    mWindowGuideline.getDecorView().setVisibility(View.VISIBLE);

    // The background image is chosen by orientation.
    if (isPortrait()) {
      mAnimationBackground.setImageResource(R.drawable.template_capture_bg_port);
    } else {
      mAnimationBackground.setImageResource(R.drawable.template_capture_bg_land);
    }

    // Image alpha uses the 0–255 scale, so 90 is roughly one third opaque.
    mAnimationBackground.setImageAlpha(90);
    // Leaves the indicator strip at the bottom uncovered; for example, a display 1920 high with a
    // 48 px indicator gives a background spanning 0 to 1872.
    mAnimationBackground.layout(0, 0, mDisplayWidth, mDisplayHeight - getApplistIndicatorSize());
    mAnimationBackground.setVisibility(View.VISIBLE);
  }

  /**
   * Undoes prepareAnimationIcon and hides every icon view. Capture views are not touched here;
   * their own listeners hide them.
   */
  private void endAnimationIcon() {
    mAnimationBackground.setVisibility(View.INVISIBLE);

    mTemplateIconFinal.setVisibility(View.INVISIBLE);
    for (int i = 0; i < mAnimationIcon.size(); i++) {
        mAnimationIcon.get(i).setVisibility(View.INVISIBLE);
        mAnimationIcon.get(i).setAnimation(null);
    }
    mTemplateIconFinal.setAnimation(null);

    WindowManager.LayoutParams mLayout = mWindowGuideline.getAttributes();
    mLayout.x = 0;
    mLayout.y = 0;
    mLayout.width = 0;
    mLayout.height = 0;
    mWindowGuideline.setAttributes(mLayout);
    mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), mLayout);
    mWindowGuideline.getDecorView().setVisibility(View.GONE);
  }

  /**
   * Maps a touched highlight or image view back to its position in the running-app grid, or
   * returns -1 when it belongs to no item.
   */
  public int getRunningAppItemIndex(View v) {
    int runningAppCount = mRunningAppGridView.getCount();

    for (int i = 0; i < runningAppCount; i++) {
      LinearLayout item = (LinearLayout) mRunningAppGridView.getChildAt(i);
      // getChildAt returns null past the created children, so those slots are skipped rather than
      // cast.
      if (item == null) {
        continue;
      }
      if (v == item.findViewById(R.id.running_app_tabindicator_highlight)) {
        return i;
      }
      if (v == item.findViewById(R.id.running_app_item_image)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Same lookup as getRunningAppItemIndex, but for the highlight and image views of the main app
   * grid.
   */
  public int getItemIndex(View v) {
    int itemCount = mAppListGridView.getCount();
    for (int i = 0; i < itemCount; i++) {
      LinearLayout item = (LinearLayout) mAppListGridView.getChildAt(i);
      if (item == null) {
        continue;
      }
      if (v == item.findViewById(R.id.applist_highlight)) {
        return i;
      }
      if (v == item.findViewById(R.id.id_icon)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Binds the guideline window's views, hides them all, and parks the window at zero size and
   * GONE. This must run before any animation method, since it fills mAnimationCapture and
   * mAnimationIcon; calling it again would append a second set of views.
   */
  private void makeGuideLineLayout() {
    mGuidelineLayout = (FrameLayout) mWindowGuideline.findViewById(R.id.guideline_frame_layout);
    mTopGuideline = (GuideLineImageView) mWindowGuideline.findViewById(R.id.guideline_top);
    mBottomGuideline = (GuideLineImageView) mWindowGuideline.findViewById(R.id.guideline_bottom);
    mSideSyncDropGuideline = (GuideLineImageView) mWindowGuideline.findViewById(R.id.guideline_sidesync);
    mPositionGuideline = (ImageView) mWindowGuideline.findViewById(R.id.guideline_zone_position);
    mFocusGuideline = (ImageView) mWindowGuideline.findViewById(R.id.guideline_zone_focus);
    mAnimationBackground = (ImageView) mWindowGuideline.findViewById(R.id.animation_background);
    mAnimationCapture.add((ImageView) mWindowGuideline.findViewById(R.id.light_template_1_capture));
    mAnimationCapture.add((ImageView) mWindowGuideline.findViewById(R.id.light_template_2_capture));
    mAnimationCapture.add((ImageView) mWindowGuideline.findViewById(R.id.light_template_3_capture));
    mAnimationCapture.add((ImageView) mWindowGuideline.findViewById(R.id.light_template_4_capture));
    mAnimationIcon.add((ImageView) mWindowGuideline.findViewById(R.id.light_template_1_icon));
    mAnimationIcon.add((ImageView) mWindowGuideline.findViewById(R.id.light_template_2_icon));
    mAnimationIcon.add((ImageView) mWindowGuideline.findViewById(R.id.light_template_3_icon));
    mAnimationIcon.add((ImageView) mWindowGuideline.findViewById(R.id.light_template_4_icon));
    mTemplateIconFinal = (ImageView) mWindowGuideline.findViewById(R.id.light_template_final_icon);

    mTopGuideline.setVisibility(View.INVISIBLE);
    mBottomGuideline.setVisibility(View.INVISIBLE);
    mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
    mPositionGuideline.setVisibility(View.INVISIBLE);
    mFocusGuideline.setVisibility(View.INVISIBLE);
    mAnimationBackground.setVisibility(View.INVISIBLE);
    mTemplateIconFinal.setVisibility(View.INVISIBLE);

    mWindowGuideline.findViewById(R.id.guideline_frame_layout_active_drop_area).setVisibility(View.INVISIBLE);

    mGuidelineLayout.setOnDragListener(mGuidelineDragListener);

    WindowManager.LayoutParams mGuidelineLayoutParams = mWindowGuideline.getAttributes();
    // Not focusable, so the overlay never takes key focus from the app beneath it.
    mGuidelineLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    mGuidelineLayoutParams.x = 0;
    mGuidelineLayoutParams.y = 0;
    mGuidelineLayoutParams.width = 0;
    mGuidelineLayoutParams.height = 0;
    mGuidelineLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    // The user id in the title tells apart the windows of different users.
    mGuidelineLayoutParams.setTitle("FlashBarService/GuideLine "+UserHandle.myUserId());
    mWindowGuideline.setAttributes(mGuidelineLayoutParams);
    mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), mGuidelineLayoutParams);
    mWindowGuideline.getDecorView().setVisibility(View.GONE);
    // Any touch hides the overlay; returning false leaves the event unconsumed.
    mWindowGuideline.getDecorView().setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        mWindowGuideline.getDecorView().setVisibility(View.GONE);
        return false;
      }
    });
  }

  /**
   * Only when the tray info reports a change is the grid rebuilt, and in edit mode the edit window
   * is redrawn at the current edge.
   */
  @Override
  public void pkgManagerList(Intent intent) {
    if (mMultiWindowTrayInfo.pkgManagerList(intent, false)) {
      updateAppListRelayout(true);
      if (mbEditmode) {
        mAppListEditWindow.displayAppListEditWindow(mAppListPosition, false);
      }
    }
  }

  @Override
  public void updateAppListRelayout(boolean bClear) {
    // Notifying and then re-setting the adapter makes the grid rebuild all of its children.
    mAppListAdapter.notifyDataSetChanged();
    mAppListGridView.setAdapter(mAppListAdapter);
  }

  /**
   * Converts a pixel position along the edge into the stored percentage: width is used for top and
   * bottom, height for left and right. Within half a handle of the start it becomes 0, past the
   * end 100, and between 45 and 55 it snaps to 50. For example, width 1080 and position 520 give
   * 48.1, which snaps to 50; position 300 gives 27.
   */
  private void setAppListHandlePosition(int position) {
    int size = (int) mResouces.getDimension(R.dimen.window_moving_btn);
    switch (mAppListPosition) {
      case 101: // top
        if (position <= size / 2) {
          mHandlePosition.top = 0;
        } else if (position + size / 2 > mDisplayWidth) {
          mHandlePosition.top = 100;
        } else if (((float) position) / mDisplayWidth * 100 > 45
            && ((float) position) / mDisplayWidth * 100 < 55) {
          mHandlePosition.top = 50;
        } else {
          mHandlePosition.top = (int) (((float) position) / mDisplayWidth * 100);
        }
        saveFlashBarHandlePosition(mHandlePosition.top);
        break;

      case 102: // bottom
        if (position - size / 2 <= 0) {
          mHandlePosition.bottom = 0;
        } else if (position + size / 2 > mDisplayWidth) {
          mHandlePosition.bottom = 100;
        } else if (((float) position) / mDisplayWidth * 100 > 45
            && ((float) position) / mDisplayWidth * 100 < 55) {
          mHandlePosition.bottom = 50;
        } else {
          mHandlePosition.bottom = (int) (((float) position) / mDisplayWidth * 100);
        }
        saveFlashBarHandlePosition(mHandlePosition.bottom);
        break;

      case 103: // left
        // After a configuration change, the remembered percentage is capped at mChangedPosition
        // minus half the handle in percent: size 100 and height 2000 give 2, so with
        // mChangedPosition 80 the cap is 78. The flag is cleared so only this call is affected.
        if (mConfigChanged) {
          if (mLastHandlePosition.left > mChangedPosition - (int) (((float) size / mDisplayHeight) * 50)) {
            mHandlePosition.left = mChangedPosition - (int) (((float) size / mDisplayHeight) * 50);
          } else {
            mHandlePosition.left = mLastHandlePosition.left;
          }
          mConfigChanged = false;
        } else if (mInputMethodChanged) {
          if (mIsInputMethodShown && mHandlePosition.left > mChangedPosition - (int) (((float) size / mDisplayHeight) * 50)) {
            mHandlePosition.left = mChangedPosition - (int) (((float) size / mDisplayHeight) * 50);
          } else if (!mIsInputMethodShown) {
            mHandlePosition.left = mLastHandlePosition.left;
          }
          mInputMethodChanged = false;
        } else {
          if (position - size / 2 <= 0) {
            mHandlePosition.left = 0;
          } else if (position + size / 2 > mDisplayHeight) {
            mHandlePosition.left = 100;
          } else if (((float) position) / mDisplayHeight * 100 > 45
              && ((float) position) / mDisplayHeight * 100 < 55) {
            mHandlePosition.left = 50;
          } else {
            mHandlePosition.left = (int) (((float) position) / mDisplayHeight * 100);
          }
          // Only user-driven positions update the remembered value, so clamps from configuration
          // or input-method changes can be undone later.
          mLastHandlePosition.left = mHandlePosition.left;
        }
        saveFlashBarHandlePosition(mHandlePosition.left);
        break;

      case 104: // right
        if (mConfigChanged) {
          if (mLastHandlePosition.right > mChangedPosition - (int) (((float) size / mDisplayHeight) * 50)) {
            mHandlePosition.right = mChangedPosition - (int) (((float) size / mDisplayHeight) * 50);
          } else {
            mHandlePosition.right = mLastHandlePosition.right;
          }
          mConfigChanged = false;
        } else if (mInputMethodChanged) {
          if (mIsInputMethodShown && mHandlePosition.right > mChangedPosition - (int) (((float) size / mDisplayHeight) * 50)) {
            mHandlePosition.right = mChangedPosition - (int) (((float) size / mDisplayHeight) * 50);
          } else if (!mIsInputMethodShown) {
            mHandlePosition.right = mLastHandlePosition.right;
          }
          mInputMethodChanged = false;
        } else {
          if (position - size / 2 <= 0) {
            mHandlePosition.right = 0;
          } else if (position + size / 2 > mDisplayHeight) {
            mHandlePosition.right = 100;
          } else if (((float) position) / mDisplayHeight * 100 > 45
              && ((float) position) / mDisplayHeight * 100 < 55) {
            mHandlePosition.right = 50;
          } else {
            mHandlePosition.right = (int) (((float) position) / mDisplayHeight * 100);
          }
          mLastHandlePosition.right = mHandlePosition.right;
        }
        saveFlashBarHandlePosition(mHandlePosition.right);
        break;

      default:
        break;
    }
  }

  /**
   * Inverse of setAppListHandlePosition: returns the pixel offset of the handle's leading edge,
   * clamped so the whole handle stays on screen. For example, width 1080, top 50 and a 100 px
   * handle give center 540 and offset 490.
   */
  private int getAppListHandlePosition() {
    int handlePosition = 0;

    int handlesize = (int) mResouces.getDimension(R.dimen.window_moving_btn);
    switch (mAppListPosition) {
      case 101: // top
        int top_pos = (int) (mDisplayWidth * (mHandlePosition.top / 100f));
        if (top_pos <= handlesize / 2) {
          handlePosition = 0;
        } else if (top_pos + handlesize / 2 >= mDisplayWidth) {
          handlePosition = mDisplayWidth - handlesize;
        } else {
          handlePosition = top_pos - handlesize / 2;
        }
        break;

      case 102: // bottom
        int bottom_pos = (int) (mDisplayWidth * (mHandlePosition.bottom / 100f));
        if (bottom_pos <= handlesize / 2) {
          handlePosition = 0;
        } else if (bottom_pos + handlesize / 2 >= mDisplayWidth) {
          handlePosition = mDisplayWidth - handlesize;
        } else {
          handlePosition = bottom_pos - handlesize / 2;
        }
        break;

      case 103: // left
        // Left and right measure along the height minus the indicator strip, and keep
        // mMoveBtnBoundary at both ends. For example, 1920 - 48 = 1872 usable pixels, and a left
        // value of 0 maps to mMoveBtnBoundary.
        int leftpos = (int) ((mDisplayHeight - getApplistIndicatorSize()) * (mHandlePosition.left / 100f));

        if (leftpos <= handlesize / 2 + mMoveBtnBoundary) { // To prevent the flashbar handle button from
          // being cropped out by screen bound.
          handlePosition = mMoveBtnBoundary;
        } else if (leftpos + handlesize / 2 >= mDisplayHeight - getApplistIndicatorSize() - mMoveBtnBoundary) {
          handlePosition = mDisplayHeight - getApplistIndicatorSize() - handlesize - mMoveBtnBoundary;
        } else {
          handlePosition = leftpos - handlesize / 2;
        }
        break;

      case 104: // right
        int rightpos = (int) ((mDisplayHeight - getApplistIndicatorSize()) * (mHandlePosition.right / 100f));

        if (rightpos <= handlesize / 2 + mMoveBtnBoundary) { // To prevent the flashbar handle button from
          // being cropped out by screen bound.
          handlePosition = mMoveBtnBoundary;
        } else if (rightpos + handlesize / 2 >= mDisplayHeight - getApplistIndicatorSize() - mMoveBtnBoundary) {
          handlePosition = mDisplayHeight - getApplistIndicatorSize() - handlesize - mMoveBtnBoundary;
        } else {
          handlePosition = rightpos - handlesize / 2;
        }
        break;

      default:
        break;
    }
    return handlePosition;
  }

  @Override
  public void setAppEditListWindow(Window window) {
    // Half mode is chosen whenever a pocket layout exists.
    boolean bHalf = mPocketLayout != null;
    mAppListEditWindow.setWindow(window, mMultiWindowTrayInfo, bHalf);
  }

  /**
   * True when the number of created grid children differs from the tray's app count.
   */
  public boolean checkAppListLayout() {
      return (mMultiWindowTrayInfo.getAppCnt() != mAppListGridView.getChildCount());
  }

  @Override
  public void hideAppEditList() {
      hideAppEditList(true);
  }

  /**
   * Run after the edit list is hidden: with mCloseApplist set it calls updateFlashBarState(false,
   * false); otherwise it restarts the collapse timer.
   */
  public void hideAppEditPost() {
      if (mCloseApplist) {
          updateFlashBarState(false, false);
      } else {
          startCollapseTimer();
      }
  }

    /*
     * Drives a tray window that lists launchable apps in a grid and running apps with thumbnails, both
     * read from the shared mMultiWindowTrayInfo through two BaseAdapter subclasses that bind icons,
     * labels, badges and remove markers. Edit mode lives in mbEditmode; hideAppEditList saves the
     * list, animates the edit window out and, when the animation ends, restores button labels and
     * refreshes both scroll lists. A bezel drawer is opened, closed or refreshed by resizing the
     * window through the window manager, with mAppListPosition choosing the screen edge, animation and
     * popup geometry. Timer messages, posted runnables and the input-method receiver are torn down
     * together in cancelAllMessages.
     */

    /**
     * Caches the views of one running-app row so getView can rebind without repeated findViewById
     * calls.
     */
    static final class RunningAppItemViewHolder {
        TextView labelView;
        ImageView iconView;
        ImageView tumbnailView;

        /**
         * The icon and the thumbnail share one listener, so a tap on either reaches the same
         * handler.
         */
        public void setOnClickListener(
                View.OnClickListener appClickListener) {
            iconView.setOnClickListener(appClickListener);
            tumbnailView.setOnClickListener(appClickListener);
        }
    }

    /**
     * Caches the views of one grid cell; the drag listener sits on the whole cell, while touch and
     * click sit only on the icon.
     */
    static final class AppListItemViewHolder {
        LinearLayout contentView;
        TextView labelView;
        ImageView iconView;
        ImageView removeIconView;
        ImageView badgeIconView;

        public void setOnTouchListener(
                View.OnTouchListener appTouchListener) {
            iconView.setOnTouchListener(appTouchListener);
        }

        public void setOnClickListener(
                View.OnClickListener appClickListener) {
            iconView.setOnClickListener(appClickListener);
        }

        public void setOnDragListener(
                View.OnDragListener appListItemDragListener) {
            contentView.setOnDragListener(appListItemDragListener);
        }
    }

    /**
     * Feeds running apps from mMultiWindowTrayInfo into a list, with 0 items when the tray info is
     * null.
     */
    public class RunningAppAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context context = null;

        public RunningAppAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mMultiWindowTrayInfo != null ? mMultiWindowTrayInfo.getRunningAppCnt() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mMultiWindowTrayInfo != null ? mMultiWindowTrayInfo.getRunningAppByIndex(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        /**
         * Inflates a row, fills a fresh holder and stores it as the view tag, which getView later
         * casts back.
         */
        public View createView(ViewGroup parent) {
            View newView = mInflater.inflate(R.layout.running_app_grid_item, parent, false);
            RunningAppItemViewHolder holder = new RunningAppItemViewHolder();
            holder.labelView = (TextView) newView.findViewById(R.id.id_icon_nverticallabel);
            holder.iconView = (ImageView) newView.findViewById(R.id.id_icon_nvertical);
            holder.tumbnailView = (ImageView) newView.findViewById(R.id.id_tumbnail);

            holder.setOnClickListener(mRunningAppClickListener);
            newView.setTag(holder);

            return newView;
        }

        /**
         * A view is created only when none is given; in both branches the view must have no
         * parent, else a RuntimeException is thrown rather than rebinding a view still attached
         * elsewhere.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = createView(parent);
                if (convertView.getParent() != null) {
                    throw new RuntimeException("Recycled child has parent");
                }
            } else {
                if (convertView.getParent() != null) {
                    throw new RuntimeException("Recycled child has parent");
                }
            }

            RunningAppItemViewHolder holder = (RunningAppItemViewHolder) convertView.getTag();
            MultiWindowTrayInfo.LaunchItem item = mMultiWindowTrayInfo.getRunningAppByIndex(position);

            item.getTitle();
            holder.iconView.setImageDrawable(item.getIcon());
            holder.tumbnailView.setImageBitmap(item.getThumbnail());
            holder.labelView.setText(item.getTitle());

            return convertView;
        }
    }

    /**
     * Feeds the launchable app list (getListItemByIndex with false) into the grid; getCount is 0
     * while the tray info is null.
     */
    public class AppListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context context = null;

        public AppListAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mMultiWindowTrayInfo != null ? mMultiWindowTrayInfo.getAppCnt() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mMultiWindowTrayInfo != null ? mMultiWindowTrayInfo.getListItemByIndex(position, false) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        /**
         * Inflates a cell whose root is cast to LinearLayout, so the layout's root must be a
         * LinearLayout for contentView to work.
         */
        public View createView(ViewGroup parent, int position) {
            View newView = mInflater.inflate(R.layout.app_list_icon_element, parent, false);
            AppListItemViewHolder holder = new AppListItemViewHolder();
            holder.iconView = (ImageView) newView.findViewById(R.id.id_icon);
            holder.labelView = (TextView) newView.findViewById(R.id.id_iconlabel);

            holder.removeIconView = (ImageView) newView.findViewById(R.id.id_inverhiddenmaster);
            holder.badgeIconView = (ImageView) newView.findViewById(R.id.appBadgeImg);
            holder.contentView = (LinearLayout)newView;

            holder.setOnTouchListener(mAppIconTouchListener);
            holder.setOnClickListener(mAppIconClickListener);
            holder.setOnDragListener(mAppListItemDragListener);
            newView.setTag(holder);
            return newView;
        }

        /**
         * Reuses or creates a cell, then sets label, accessibility description and icon from the
         * item at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                convertView = createView(parent, position);
                if (convertView.getParent() != null) {
                    throw new RuntimeException("Recycled child has parent");
                }
            } else {

                if (convertView.getParent() != null) {
                    throw new RuntimeException("Recycled child has parent");
                }
            }

            AppListItemViewHolder holder = (AppListItemViewHolder) convertView.getTag();
            MultiWindowTrayInfo.LaunchItem item = mMultiWindowTrayInfo.getListItemByIndex(position, false);
            CharSequence label = item.getTitle();
            holder.labelView.setText(label);
            holder.iconView.setContentDescription(label);
            Drawable icon = item.getIcon();
            holder.iconView.setImageDrawable(icon);

            // The remove marker is shown only in edit mode and only for items whose getLists()
            // holds more than one entry; for example two entries in edit mode show it, one entry
            // or normal mode hides it.
            if (item.getLists().size() > 1 && mbEditmode) {
                holder.removeIconView.setVisibility( View.VISIBLE);
             } else {
                holder.removeIconView.setVisibility( View.GONE);
            }
            // The badge depends on both the position and the current edge code, so it is rebuilt
            // on every bind.
            mMultiWindowTrayInfo.makeInstancebadgeForGridView(holder.badgeIconView, position, mAppListPosition);

            return convertView;
        }
    }

    /**
     *  Leaves edit mode: saves the tray list and slides the edit window out.
     *  @param hide stored as the close-applist flag.
     */
    @Override
    public void hideAppEditList(final boolean hide) {

        // Returns at once when not editing or while an exit animation already runs, so the list is
        // saved only once per exit.
        if (!mbEditmode || mbAnimating) {
            return;
        } else {
            mMultiWindowTrayInfo.saveFlashBarList();
        }

        mCloseApplist =  hide;

        Animation anim = null;

        // The exit animation resource is chosen by edge: 104, 103, or any other value.
        if (mAppListPosition == 104) {
            anim = AnimationUtils.loadAnimation(mContext, R.anim.multiwindow_applist_edit_hide_right);
        } else if (mAppListPosition == 103) {
            anim = AnimationUtils.loadAnimation(mContext, R.anim.multiwindow_applist_edit_hide_left);
        } else {
            anim = AnimationUtils.loadAnimation(mContext, R.anim.multiwindow_applist_edit_hide_center);
        }

        anim.setAnimationListener(new Animation.AnimationListener() {

            // Teardown runs only after the animation so the edit window stays visible while it
            // slides out.
            @Override
            public void onAnimationEnd(Animation animation) {
                mFBService.removeAppListEditWindow();
                mAppListEditWindow.initAppListEditWindow();
                Drawable drawable = mContext.getResources().getDrawable(R.drawable.tray_template_btn_icon);
                int verticalLabelPadding_top = (int)mResouces.getDimension(R.dimen.template_btn_padding_top);
                int verticalLabelPadding_bottom = (int)mResouces.getDimension(R.dimen.template_btn_padding_bottom);

                mTemplateBtn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                mTemplateBtn_h.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                mTemplateBtn.setPadding(0, verticalLabelPadding_top, 0, verticalLabelPadding_bottom);
                mTemplateBtn_h.setPadding(0, verticalLabelPadding_top, 0, verticalLabelPadding_bottom);
                mTemplateBtn.setEnabled(true);
                mTemplateBtn_h.setEnabled(true);
                mEditBtn.setText(mContext.getString(R.string.edit_label));
                mEditBtn_h.setText(mContext.getString(R.string.edit_label));

                if (mPocketEditText != null) {
                    mPocketEditText.setText(mContext.getString(R.string.edit_label));
                    mPocketEditBtn.setBackgroundResource(R.drawable.tray_pocket_edit_btn);
                }

                // mbEditmode must become false before updateAppListRelayout and the scroll-list
                // updates below, since they receive or read it and would otherwise redraw in edit
                // state.
                mcurSrcIndex = -1;
                mbEditmode = false;

                updateAppListRelayout(false);
                // Cleared here so the guard at the top of this method allows the next exit.
                mbAnimating = false;

                hideAppEditPost();
                mMultiWindowTrayInfo.updateAppListForScrollView(AppListGridWindow.this.mAppListHorizontal, mbEditmode);
                mMultiWindowTrayInfo.updateAppListForScrollView(AppListGridWindow.this.mAppListVertical, mbEditmode);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation a) {
                // Set on start, so a second call during the animation hits the guard and returns.
                mbAnimating = true;
            }
        });

        mAppListEditWindow.getMainFrame().startAnimation(anim);
    }

    /**
     * Delegates to mAppListController, which decides whether the item at this position may be
     * launched.
     */
    private boolean isLaunchingBlockedItem(int position) {
        boolean blockedItem = mAppListController.isLaunchingBlockedItem(position);
        return blockedItem;
    }

    /**
    * Counts running tasks whose base or top activity shares the selected task affinity.
    */
    private int getRunningTaskCnt(boolean includeMainApp, boolean includeHiddenApp, boolean includeMinimizedApp) {
        int runningTaskCount = 0;
        // Only the first 100 running tasks returned are considered.
        List<ActivityManager.RunningTaskInfo> appTasks = mActivityManager.getRunningTasks(100);
        String baseactivityaffinity = null;
        String topactivityaffinity = null;
        String selecedaffinity = mAppListController.getSelectedTaskAffinity();

        if (selecedaffinity != null) {
            for (ActivityManager.RunningTaskInfo taskinfo : appTasks) {
                baseactivityaffinity = mAppListController.getTaskAffinity(taskinfo.baseActivity);
                topactivityaffinity = mAppListController.getTaskAffinity(taskinfo.topActivity);

                if (MultiWindowStyle.getMultiWindowStyle(taskinfo).isEnabled(8) && !includeMinimizedApp) {
                    continue;
                }

                // The base activity is checked first; the top activity counts only when the base
                // does not match, so a task matching both is counted once. Example: three matching
                // tasks, one flagged 2048 and includeHiddenApp false, gives 2.
                if (baseactivityaffinity != null && selecedaffinity.equals(baseactivityaffinity)) {
                    if (MultiWindowStyle.getMultiWindowStyle(taskinfo).isEnabled(2048) && !includeHiddenApp) {
                        continue;
                    }
                    runningTaskCount++;
                } else if (topactivityaffinity != null && selecedaffinity.equals(topactivityaffinity)) {
                    if (!MultiWindowStyle.getMultiWindowStyle(taskinfo).isEnabled(2048) || includeHiddenApp) {
                        runningTaskCount++;
                    }
                }
            }
        }
        return runningTaskCount;
    }

    /**
     * Clears timer messages 201 to 206 and 300, the pending post-animation runnable, and
     * everything queued on mHandler.
     */
    @Override
    public void cancelAllMessages() {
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

        mHandler.removeCallbacksAndMessages(null);
        // unregisterReceiver throws when the receiver is not registered; the exception is
        // swallowed so teardown finishes either way.
        try {
            mContext.unregisterReceiver(mInputMethodChangedReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Logs the scroll content height and offset, then scrolls to the template icon.
     */
    private void updateScrollPositionTemplate() {
        Log.d("AppListGridWindow", "ScrollView total height : " + Integer.toString(mFlashBarVertical.getChildAt(0).getHeight()));
        Log.d("AppListGridWindow", "Current ScrollY : " + Integer.toString(mFlashBarVertical.getScrollY()));
        // Posted so the child's Y is read after the pending layout pass rather than before it.
        mFlashBarVertical.post(new Runnable() {
            @Override
            public void run() {
                int position = (int)mAppListGridView.getChildAt(mTemplateIconIndex).getY();
                mFlashBarVertical.smoothScrollTo(0, position);
            }
        });

    }

    /**
     * Uses the pocket tray's layout height when that layout exists, else a dimension resource.
     */
    private int getEditAreaHeight() {
        int height = 0;
        if (mPocketLayout != null) {
            height = mPocketLayout.getLayoutParams().height;
        } else {
            height = (int)mResouces.getDimension(R.dimen.flashbar_edit_area_height);
        }
        return height;
    }

    /**
     * Hides the recent section and gives it a top margin copied onto fresh RelativeLayout params.
     */
    private void initRecentLayout() {
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(mRecentLayout.getLayoutParams());
        TextView recentLabel = (TextView) mWindowAppList.findViewById(R.id.historyText);
        mRecentIcon = (ImageView) mWindowAppList.findViewById(R.id.recentButton);
        int marginTop = (int)mResouces.getDimension(R.dimen.flashbar_list_top_margin);

        mRecentLayout.setVisibility(View.GONE);
        params.setMargins(0, marginTop, 0, 0);
        mRecentLayout.setLayoutParams(new RelativeLayout.LayoutParams(params));
        recentLabel.setText("Recent");
        // Alpha 127 of 255 gives a roughly half-transparent black behind the label.
        recentLabel.setBackgroundColor(Color.argb(127, 0, 0, 0));
        mRecentIcon.setOnClickListener(mRecentIconClickListener);
    }

    /**
     * Looks up the pocket tray views; listeners and labels are set only when the pocket layout
     * exists in the inflated window.
     */
    private void initPocketTrayLayout() {
        mPocketLayout = (RelativeLayout) mWindowAppList.findViewById(R.id.flashbar_panel_pocket);
        mPocketTrayHeader = (RelativeLayout) mWindowAppList.findViewById(R.id.pocket_tray_header);
        mPocketTrayBody = (LinearLayout) mWindowAppList.findViewById(R.id.pocket_tray_body);

        mPocketOpenBtn = (ImageButton) mWindowAppList.findViewById(R.id.flashbar_open);
        mPocketEditBtn = (ImageButton) mWindowAppList.findViewById(R.id.flashbar_edit);
        mPocketTemplateBtn = (ImageButton) mWindowAppList.findViewById(R.id.flashbar_template);
        mPocketHelpBtn = (ImageButton) mWindowAppList.findViewById(R.id.flashbar_help);

        mPocketEditText = (TextView) mWindowAppList.findViewById(R.id.flashbar_edit_text);
        mPocketTemplateText = (TextView) mWindowAppList.findViewById(R.id.flashbar_template_text);
        mPocketHelpText = (TextView) mWindowAppList.findViewById(R.id.flashbar_help_text);

        if (mPocketLayout != null) {
            if (mbEditmode) {
                mPocketEditText.setText(mContext.getString(R.string.done_label));
            } else {
                mPocketEditText.setText(mContext.getString(R.string.edit_label));
            }
            // The header and the open button share one listener, so tapping either toggles the
            // tray the same way.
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

    /**
     * Rebuilds the list for the new user, only once the window has been created.
     */
    @Override
    public void userSwitched() {
        Log.d("AppListGridWindow","userSwitched");
        if (mWindowAppList != null) {
            mMultiWindowTrayInfo.makeFlashBarList();
            updateAppListRelayout(true);
        }
    }

    /**
     * Closing is refused while the unable dialog is on screen; prepareClosing dismisses it.
     */
    @Override
    public boolean canCloseWindow() {
        if (mUnableDialog != null && mUnableDialog.isShowing()) {
            return false;
        }
        return true;
    }

    @Override
    public void prepareClosing() {
        dismissUnableDialog();
    }

    /**
     * Unlocks and closes the drawer, updates the pocket tray, then queues message 207 for 800 ms
     * later.
     */
    public void closeBezelUI() {
        mBezelDrawerLayout.setDrawerLockMode(0);
        mBezelDrawerLayout.closeDrawer(mBezelDrawer);
        updatePocketTrayLayout(mAppListPosition, false, true);
        mTimerHandler.sendEmptyMessageDelayed(207, 800L);
    }

    /**
     * Widens the window to the drawer width and refreshes running apps before the drawer opens.
     */
    public void openBezelUI() {
        WindowManager.LayoutParams lp = mWindowAppList.getAttributes();
        lp.width = (int)mContext.getResources().getDimension(R.dimen.flashbar_expanded_width);
        mWindowAppList.setAttributes(lp);
        mWindowManager.updateViewLayout(mWindowAppList.getDecorView(), lp);
        updateRunningAppList();
        // The open is posted 100 ms later, after the resized layout has been requested from the
        // window manager.
        mBezelDrawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBezelDrawerLayout.openDrawer(mBezelDrawer);
            }
        }, 100L);
    }

    /**
     * Sizes the window to the drawer width when open or to mBezelRecognitionArea when closed. For
     * edge 104 x is moved so the right edge stays on the display edge: width 1080 and area 20 give
     * x = 1060.
     */
    public void refreshBezelUI() {
        WindowManager.LayoutParams lp = mWindowAppList.getAttributes();
        int drawerWidth = (int)mContext.getResources().getDimension(R.dimen.flashbar_expanded_width);

        if (mIsBezelOpened) {
            lp.width = drawerWidth;
            if (mAppListPosition == 104) {
                lp.x = mDisplayWidth - (int)mContext.getResources().getDimension(R.dimen.flashbar_expanded_width);
            }
        } else {
            lp.width = mBezelRecognitionArea;
            if (mAppListPosition == 104) {
                lp.x = mDisplayWidth - mBezelRecognitionArea;
            }
        }
        mWindowAppList.setAttributes(lp);
        mWindowManager.updateViewLayout(mWindowAppList.getDecorView(), lp);
    }

    @Override
    public void showHistoryBarDialog(int position) {
        View v = mAppListGridView.getChildAt(position);
        if (mHistoryBarDialog != null && mHistoryBarDialog.isShowing()) {
            if (mIsHoverType) {
                return;
            }
            mHistoryBarDialog.dismiss();

            if (mMoveBtn != null) {
                if (mMoveBtn.getVisibility() == View.GONE) {
                }
            }
            if (mCurrentHistoryIndex == position) {
                mCurrentAppPosition = 0;
                mCurrentHistoryIndex = -1;
                return;
            }
        }
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);

        int location[] = new int[2];
        v.getLocationOnScreen(location);
        // For 101 and 102 the popup is centered on the icon: x 200, icon width 100 and thumbnail
        // width 300 give 200 + 50 - 150 = 100, and on a 1080 px screen the max width is 1080 - 200
        // = 880. For 103 and 104 it is placed one icon height above the icon, and its width is
        // what the main frame leaves.
        switch (mAppListPosition) {
            case 101:
            case 102:
                mCurrentAppPosition = (location[0] + v.getMeasuredWidth() / 2) - (mThumbNailLayoutWidth / 2);
                mMaxThumbNailPopupDialogWidth = dm.widthPixels - (mCurrentAppPosition * 2);
                break;
            case 103:
                mCurrentAppPosition = location[1] - (v.getMeasuredHeight());
                mMaxThumbNailPopupDialogWidth = dm.widthPixels - mMainFrame.getWidth();
                break;
            case 104:
                mCurrentAppPosition = location[1] - (v.getMeasuredHeight());
                mMaxThumbNailPopupDialogWidth = dm.widthPixels - mMainFrame.getWidth();
                break;
        }

        // Plays haptic feedback at the default amplitude before the popup is built.
        mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));

        mIsHoverType = false;
        mAppIconIndex = position;
        makeHistoryBarDialog(1);
    }

    /**
     * Takes the real size of display 0; if it is missing the size stays 0 by 0 and both defaults
     * come out 0.
     */
    private void getWindowDefSize() {
        Point size = new Point();
        Display display = DisplayManagerGlobal.getInstance().getRealDisplay(0);
        if (display != null) {
            display.getSize(size);
        }

        // default 65%
        mWindowDefWidth = (int)(size.x * 0.65f + 0.65f);
        mWindowDefHeight = (int)(size.y * 0.65f + 0.65f);
    }
}
