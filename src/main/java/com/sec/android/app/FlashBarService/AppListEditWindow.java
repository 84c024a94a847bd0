/*
 * Drives a full-screen edit panel for the app tray, bound to a Window supplied by the owning list
 * window. setWindow must come first: it records the display metrics, wires the bottom buttons,
 * drag listeners and key listener, and collapses the window to zero size. displayAppListEditWindow
 * then sizes it below the indicator and picks columns, padding and a slide animation from a
 * position code. The adapter reads MultiWindowTrayInfo on every call. A touch starts a delayed
 * message that fires the long click, which starts a drag. Drops from the main list move that item
 * into this panel. The flags and indexes shared with the owner reset when a drag ends.
 */
package com.sec.android.app.FlashBarService;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemVibrator;
import android.os.VibrationEffect;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class AppListEditWindow {
    private Context mContext;
    private WindowManager mWindowManager;
    private Resources res;

    private AbstractAppListWindow mAppListWindow;
    private Window mWindowAppEditList;
    private FrameLayout mMainFrame;
    private GridView mEditGridView;
    private TextView mEmptyText;
    private Button mResetBtn;
    private Button mHelpBtn;
    private AppListEditAdapter mEditListAdapter;
    /**
     * Copy of the ACTION_DOWN event, kept as the origin for measuring how far a later ACTION_MOVE
     * has travelled.
     */
    private MotionEvent mCurrentDownEvent;
    /**
     * View under the last ACTION_DOWN; the long-press timer hands it to mAppLongClickListener when
     * it fires.
     */
    private View mCurrentDownView;
    /**
     * Icon of the item being dragged out of this panel; the drag shadow is drawn from it, and its
     * image is swapped when the drag starts.
     */
    private ImageView mEditingDragView;
    /**
     * Delay in milliseconds between a touch going down and the synthesized long press.
     */
    private final int APPLIST_TIMER_LONG_PRESS = 200;
    private final int APPLIST_LONG_PRESS = 0x000000ca;
    /**
     * Squared pixel distance compared against deltaX²+deltaY² in the touch listener. A move of
     * (30,10) gives 900+100=1000, which is not greater, so the press continues; (31,10) gives 1061
     * and cancels it.
     */
    private final int APPLIST_DRAG_ZONE = 1000;
    private SystemVibrator mVibrator;
    // Haptic pattern played when a drag starts and when an item is dropped
    private byte[] mIvt = {
        1, 0,
        1, 0,
        10, 0,
        20, 0,
        0, 0,
        32, 1,
        0, 0,
        127, 0,
        0, 66,
        0, 0,
        77, 0,
        97, 0,
        103, 0,
        83, 0,
        119, 0,
        101, 0,
        101, 0,
        112, 0,
        0, 0
    };

    /**
     * Index, in the main app list, of an item being dragged toward this panel; set by the owner
     * through setItemIndexFromAppList, and -1 when there is none or after a drop consumes it.
     */
    private int mAppListDragIndex = -1;
    /**
     * True while a drag that began in this panel is running, so ACTION_DROP ignores it; cleared on
     * ACTION_DRAG_ENDED.
     */
    private boolean mbStartDragFromEdit = false;
    /**
     * Adapter position of the item last clicked, or grid child index of the item last long-pressed
     * here; reported through
     * getItemIndexFromEditList and reset to -1 when a drag ends.
     */
    private int  mEditDragIndex = -1;
    /**
     * Last position code passed to displayAppListEditWindow, replayed on configuration changes.
     */
    private int mCurAppListPos = -1;

    private MultiWindowTrayInfo mMultiWindowTrayInfo;

    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mDisplayOrientation;

    /**
     * Only stores collaborators; no window is bound yet, so setWindow must run before the panel
     * can be shown.
     */
    public AppListEditWindow(Context context, AbstractAppListWindow listwindow, MultiWindowTrayInfo aMultiWindowTrayInfo) {
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        res = mContext.getResources();
        mEditListAdapter = new AppListEditAdapter(mContext);
        mEditDragIndex = -1;
        mVibrator = (SystemVibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mMultiWindowTrayInfo = aMultiWindowTrayInfo;
        mAppListWindow = listwindow;
    }

    /**
     * Binds the panel to a window and snapshots display size and orientation before building the
     * layout; bHelphub chooses between the reset-plus-store button pair and the help button.
     */
    public void setWindow(Window window, MultiWindowTrayInfo aMultiWindowTrayInfo, boolean bHelphub) {
        mWindowAppEditList = window;
        Point size = new Point();
        Display display = mWindowManager.getDefaultDisplay();
        display.getSize(size);
        mDisplayWidth = size.x;
        mDisplayHeight = size.y;
        mDisplayOrientation = res.getConfiguration().orientation;
        mMultiWindowTrayInfo = aMultiWindowTrayInfo;
        makeAppListEditLayout(bHelphub);
    }

    /**
     * Picks what the bottom buttons show and do, attaches listeners and parks the window at zero
     * size until it is displayed.
     */
    private void makeAppListEditLayout(boolean bAddHelphube) {
        mMainFrame = (FrameLayout) mWindowAppEditList.findViewById(R.id.multi_window_applist);
        mEditGridView = (GridView) mWindowAppEditList.findViewById(R.id.multi_window_applist_grid);
        mEmptyText = (TextView) mWindowAppEditList.findViewById(R.id.multi_window_dashboard_empty_text);
        mHelpBtn = (Button) mWindowAppEditList.findViewById(R.id.bottomButton);
        mResetBtn = (Button) mWindowAppEditList.findViewById(R.id.reset);
        int	mHelphubVersion = 0;
        PackageManager pm  = mContext.getPackageManager();
        try {
            // If the vending package is missing, this throws and the help-package lookup below is
            // skipped too, so mHelphubVersion stays 0 and the store mode is switched off.
            pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);

            PackageInfo helphubInfo = mContext.getPackageManager().getPackageInfo("com.samsung.helphub", 0);
            if (helphubInfo != null) {
                if (helphubInfo.versionCode == 1) {
                    mHelphubVersion = 1;
                }
            }

        } catch (NameNotFoundException name) {
            bAddHelphube = false;
            mHelpBtn.setVisibility(View.GONE);
        }

        // A help package reporting versionCode 1 hides the help button regardless of bAddHelphube.
        if (mHelphubVersion == 1) {
            mHelpBtn.setVisibility(View.GONE);
        } else if (bAddHelphube) {
            if (mResetBtn != null) {
                mResetBtn.setVisibility(View.VISIBLE);
                mResetBtn.setText(mContext.getString(R.string.reset));
                mResetBtn.setOnClickListener(mResetClickListener);
            }
            mHelpBtn.setText(mContext.getString(R.string.get_more_apps));
            mHelpBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel is hidden and the tray state updated before the launch, so both
                    // happen even when no activity handles the market URI.
                    mAppListWindow.hideAppEditList();
                    mAppListWindow.updateFlashBarState(false, true);
                    Uri uri = Uri.parse("market://search?q=multiwindow");
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                    marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    try {
                        mContext.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        // Without a matching activity, a toast with a framework string is shown
                        // instead of propagating the exception.
                        Toast.makeText(mContext, com.android.internal.R.string.noApplications, Toast.LENGTH_LONG).show();
                    }
                }
            });

        } else {
            if (mResetBtn != null) {
                mResetBtn.setVisibility(View.GONE);
            }
            mHelpBtn.setText(mContext.getString(R.string.help));
            mHelpBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAppListWindow.hideAppEditList();
                    mAppListWindow.updateFlashBarState(false, true);
                    Intent intent = new Intent("com.samsung.helphub.HELP");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.putExtra("helphub:section", "multi_window");
                    // This button is only left visible when the lookup further down finds the help
                    // package.
                    mContext.startActivity(intent);
                }

            });
        }

        // Second visibility pass, run after the listeners are set; it can hide either the help
        // button or the whole bottom bar.
        LinearLayout helpBtnLayout = (LinearLayout) mWindowAppEditList.findViewById(R.id.bottomButton_layout);
        if (bAddHelphube) {
            // A vending package disabled by the system or the user counts the same; without a
            // reset button the whole bar goes, otherwise only the help button.
            if (pm.getApplicationEnabledSetting("com.android.vending") == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || pm.getApplicationEnabledSetting("com.android.vending") == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                if (mResetBtn == null && helpBtnLayout != null) {
                    helpBtnLayout.setVisibility(View.GONE);
                } else {
                    mHelpBtn.setVisibility(View.GONE);
                }
            } else {
                if (mHelphubVersion == 1) {
                    if (mResetBtn == null && helpBtnLayout != null) {
                        helpBtnLayout.setVisibility(View.GONE);
                    } else {
                        mHelpBtn.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // In help mode the button, or the bar when there is no reset button, is hidden only
            // when the help package cannot be found.
            try {
                pm.getPackageInfo("com.samsung.helphub", PackageManager.GET_ACTIVITIES);
            } catch (NameNotFoundException name) {
                if (mResetBtn == null && helpBtnLayout != null) {
                    helpBtnLayout.setVisibility(View.GONE);
                } else {
                    mHelpBtn.setVisibility(View.GONE);
                }
            }
        }

        // The grid stays invisible until displayAppListEditWindow sets its adapter. Both grid and
        // frame take the drag listener, so a drop anywhere in the panel is handled.
        mEditGridView.setVisibility(View.INVISIBLE);
        mEditGridView.setOnDragListener(mAppEditListDragListener);
        mMainFrame.setOnDragListener(mAppEditListDragListener);
        mMainFrame.setOnKeyListener(mAppListEditKeyListener);

        // Zero width and height keep the window out of sight until displayAppListEditWindow
        // assigns real bounds.
        LayoutParams l = mWindowAppEditList.getAttributes();
        l.x = 0;
        l.y = 0;
        l.width = 0;
        l.height = 0;
        l.gravity = Gravity.LEFT | Gravity.TOP;
        mWindowAppEditList.setAttributes(l);
        // The title is set on the same params object after setAttributes, and reaches the window
        // manager through the updateViewLayout call that follows.
        l.setTitle("AppListEdit");
        mWindowManager.updateViewLayout(mWindowAppEditList.getDecorView(), l);
        mEditGridView.requestFocus();
    }

    /**
     * Re-measures the display and redraws at the last position code without animation; does
     * nothing while no window is bound.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mWindowAppEditList != null) {
            Point size = new Point();
            Display display = mWindowManager.getDefaultDisplay();
            display.getSize(size);
            mDisplayWidth = size.x;
            mDisplayHeight = size.y;
            displayAppListEditWindow(mCurAppListPos, false);
        }
    }

    /**
     * Drops the window reference, which turns displayAppListEditWindow and onConfigurationChanged
     * into no-ops until setWindow runs again.
     */
    public void initAppListEditWindow() {
        mbStartDragFromEdit = false;
        mWindowAppEditList = null;
    }

    /**
     * Sizes the window to full width, starting under the list indicator. On a 1080x1920 display
     * with an indicator size of 48, y=48 and height=1920-48=1872. Columns, padding, background and
     * animation follow the position code; without a bound window nothing happens.
     */
    public void displayAppListEditWindow(int position, boolean animation) {
        if (mWindowAppEditList != null) {
            LayoutParams l = mWindowAppEditList.getAttributes();
            mCurAppListPos = position;

            Point size = new Point();
            Display display = mWindowManager.getDefaultDisplay();
            display.getSize(size);
            mDisplayWidth = size.x;
            mDisplayHeight = size.y;

            l.x = 0;
            l.y = mAppListWindow.getApplistIndicatorSize();
            l.width = mDisplayWidth;
            l.height = mDisplayHeight - l.y;
            mDisplayOrientation = res.getConfiguration().orientation;

            // Codes 103 and 104 take column counts from resources and use the full_screen
            // paddings; every other code uses 8 landscape or 5 portrait columns and the
            // double_full_screen paddings.
            if (position != 103 && position != 104) {
                if (mDisplayOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mEditGridView.setNumColumns(8);
                    mMainFrame.setBackgroundResource(R.drawable.multiwindow_applist_bg_fullscreen);
                } else {
                    mEditGridView.setNumColumns(5);
                    mMainFrame.setBackgroundResource(R.drawable.multiwindow_applist_bg_grid_fullscreen);
                }
                // Code 101 pads the frame at the top and 102 at the bottom by flash_bar_w. Other
                // codes in this branch leave the frame padding as an earlier call set it.
                if (position == 101) {
                    mMainFrame.setPadding(0, (int)res.getDimension(R.dimen.flash_bar_w), 0, 0);
                } else if (position == 102) {
                    mMainFrame.setPadding(0, 0, 0, (int)res.getDimension(R.dimen.flash_bar_w));
                }
                mEditGridView.setPadding((int)res.getDimension(R.dimen.double_full_screen_applist_drawing_padding_left),
                        (int)res.getDimension(R.dimen.double_full_screen_applist_drawing_padding_top),
                        (int)res.getDimension(R.dimen.double_full_screen_applist_drawing_padding_right),
                        (int)res.getDimension(R.dimen.double_full_screen_applist_drawing_padding_bottom));
            } else {
                if (mDisplayOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mEditGridView.setNumColumns(res.getInteger(R.integer.dashboard_num_area_columns_landscape));
                    mMainFrame.setBackgroundResource(R.drawable.multiwindow_applist_bg_fullscreen);
                } else {
                    mEditGridView.setNumColumns(res.getInteger(R.integer.dashboard_num_area_columns_portrait));
                    mMainFrame.setBackgroundResource(R.drawable.multiwindow_applist_bg_grid_fullscreen);
                }
                if (position == 103) {
                    mMainFrame.setPadding((int)res.getDimension(R.dimen.flash_bar_w), 0, 0, 0);
                } else if (position == 104) {
                    // Left padding comes from a raw dimension id and right padding is flash_bar_w
                    // minus it, so the horizontal padding adds up to flash_bar_w. With 60 and 10,
                    // left is 10 and right is 50.
                    mMainFrame.setPadding((int)res.getDimension(R.dimen.app_edit_list_side_padding), 0,
                            (int)res.getDimension(R.dimen.flash_bar_w) - (int)res.getDimension(R.dimen.app_edit_list_side_padding), 0);
                }
                mEditGridView.setPadding((int)res.getDimension(R.dimen.full_screen_applist_drawing_padding_left),
                        (int)res.getDimension(R.dimen.full_screen_applist_drawing_padding_top),
                        (int)res.getDimension(R.dimen.full_screen_applist_drawing_padding_right),
                        (int)res.getDimension(R.dimen.full_screen_applist_drawing_padding_bottom));
            }

            // Attributes are stored on the Window and pushed to the window manager, so the new
            // bounds take effect on the existing decor view.
            mWindowAppEditList.setAttributes(l);
            mWindowManager.updateViewLayout(mWindowAppEditList.getDecorView(), l);
            mEditGridView.setVisibility(View.VISIBLE);
            // Setting the adapter here on every display rebinds the grid to current tray data
            // before the empty text is evaluated.
            mEditGridView.setAdapter(mEditListAdapter);
            displayEmptyText();

            // 103 slides in from the left, 104 from the right, and every other code from the
            // center; the animation is loaded even when animation is false but only started when
            // true.
            Animation ani = null;
            if (position == 103) {
                ani = AnimationUtils.loadAnimation(mContext, R.anim.multiwindow_applist_edit_slide_left);
            } else if (position == 104) {
                ani = AnimationUtils.loadAnimation(mContext, R.anim.multiwindow_applist_edit_slide_right);
            } else {
                ani = AnimationUtils.loadAnimation(mContext, R.anim.multiwindow_applist_edit_slide_center);
            }
            if (animation) {
                mMainFrame.startAnimation(ani);
            }
        }
    }

    /**
     * Called by the owner when a drag begins in the main app list, so a drop here knows which item
     * to move.
     */
    public void setItemIndexFromAppList(int index) {
        mAppListDragIndex = index;
    }

    public FrameLayout getMainFrame() {
        return mMainFrame;
    }

    public int getItemIndexFromEditList() {
        return mEditDragIndex;
    }

    public boolean getStartDragFromEdit() {
        return mbStartDragFromEdit;
    }

    /**
     * Lets the owner set or clear the flag checked in ACTION_DROP.
     */
    public void setStartDragFromEdit(boolean bEnd) {
        mbStartDragFromEdit = bEnd;
    }

    /**
     * The empty label is shown exactly when the adapter reports zero items, including when no tray
     * info is set.
     */
    private void displayEmptyText() {
        if (mEditListAdapter.getCount() == 0) {
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            mEmptyText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Refreshes the grid from tray data and re-evaluates the empty label; called after drops and
     * when drags end.
     */
    public void updateEditListChanged() {
        mEditListAdapter.notifyDataSetChanged();
        displayEmptyText();
    }

    /**
     * Holds one grid cell's views. Touch and click listeners go on the icon and label only;
     * getItemIndex likewise matches only those two views.
     */
    static final class ViewHolder {
        ImageView iconView;
        TextView labelView;
        ImageView removeIconView;

        public void setOnTouchListener(
                android.view.View.OnTouchListener mAppTouchListener) {
            iconView.setOnTouchListener(mAppTouchListener);
            labelView.setOnTouchListener(mAppTouchListener);
        }

        public void setOnClickListener(
                android.view.View.OnClickListener mAppClickListener) {
            iconView.setOnClickListener(mAppClickListener);
            labelView.setOnClickListener(mAppClickListener);
        }
    }

    /**
     * Adapter over the tray info's edit-list entries, read live on every call, so it only reflects
     * changes after notifyDataSetChanged.
     */
    public class AppListEditAdapter extends BaseAdapter {
        Context context = null;
        private LayoutInflater mInflater;

        public AppListEditAdapter(Context c) {
            context = c;
            mInflater = LayoutInflater.from(c);
        }

        public int getCount() {
            // Count is getUnableAppCnt, or 0 when no tray info is set.
            return mMultiWindowTrayInfo != null ? mMultiWindowTrayInfo.getUnableAppCnt() : 0;
        }

        public Object getItem(int position) {
            return mMultiWindowTrayInfo != null ? mMultiWindowTrayInfo.getListItemByIndex(
                    position, true) : null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a cell without attaching it to the parent and caches its views in a ViewHolder
         * tag that getView reads back.
         */
        public View createView(ViewGroup parent) {
            final View convertView = mInflater.inflate(R.layout.multi_window_applist_dashboard_item,
                    parent, false);
            final ViewHolder holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.multi_window_applist_item_image);
            holder.labelView = (TextView) convertView.findViewById(R.id.multi_window_applist_item_text);
            holder.removeIconView = (ImageView) convertView.findViewById(R.id.multi_window_applist_item_remove);

            final float fontSize = mContext.getResources().getDimensionPixelSize(
                    R.dimen.dashboard_item_font_size);
            // A zero font dimension keeps the text size from the layout.
            if (fontSize != 0) {
                holder.labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            }

            holder.setOnTouchListener(mAppTouchListener);
            holder.setOnClickListener(mAppClickListener);

            convertView.setTag(holder);
            return convertView;
        }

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

            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final MultiWindowTrayInfo.LaunchItem launchItem = mMultiWindowTrayInfo.getListItemByIndex(
                    position, true);

            final CharSequence label = launchItem.getTitle();
            holder.labelView.setText(label);
            holder.iconView.setContentDescription(label);
            holder.iconView.setImageDrawable(launchItem.getIcon());
            // The remove badge appears only when the item's getLists() holds more than one entry.
            if (launchItem.getLists().size() > 1) {
                holder.removeIconView.setVisibility(View.VISIBLE);
            } else {
                holder.removeIconView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Scans the grid's current child views for one whose icon or label is the given view. Returns
     * that child index, or -1 when none matches.
     */
    public int getItemIndex(View view) {
        int cnt = mEditGridView.getCount();
        for (int i = 0; i < cnt; i++) {
            LinearLayout tmpView = (LinearLayout) mEditGridView.getChildAt(i);
            if (tmpView != null && (view == tmpView.findViewById(R.id.multi_window_applist_item_image) ||
                    view == tmpView.findViewById(R.id.multi_window_applist_item_text))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses the same child indexing as getItemIndex; returns null when there is no child at that
     * index.
     */
    public ImageView getImageViewByIndex(int item) {
        LinearLayout tmpView = (LinearLayout) mEditGridView.getChildAt(item);
        return tmpView != null ? (ImageView) tmpView.findViewById(R.id.multi_window_applist_item_image) : null;
    }

    /**
     * Besides notifying, reassigns the adapter so the grid rebuilds its cells from scratch.
     */
    public void updateAppListEditContents() {
        mEditListAdapter.notifyDataSetChanged();
        mEditGridView.setAdapter(mEditListAdapter);
    }

    /**
     * Runs on the thread that created this object. The single message kind stands for an expired
     * long-press timer and fires the long-click logic with the last touched view.
     */
    Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case APPLIST_LONG_PRESS:
                mAppLongClickListener.onLongClick(mCurrentDownView);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Always returns true, so the panel keeps receiving events for every drag, including drags
     * started in the main app list.
     */
    View.OnDragListener mAppEditListDragListener = new View.OnDragListener() {
        public boolean onDrag(View view, DragEvent event) {
            final int action = event.getAction();
            switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                // When the drag comes from this panel, the source icon is swapped to the
                // background image while the shadow is being dragged.
                if (mEditingDragView != null && mEditDragIndex != -1) {
                    mEditingDragView.setImageResource(R.drawable.custom_brush_icon_bg_n);
                }
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                break;
            // Ending any drag refreshes the grid and clears the edit-side flag and index, so the
            // next gesture starts clean.
            case DragEvent.ACTION_DRAG_ENDED:
                updateEditListChanged();
                mbStartDragFromEdit = false;
                mEditDragIndex = -1;
                break;
            case DragEvent.ACTION_DROP:
                Log.d("AppListEdit", "drag dropped on app edit list index=" + mAppListDragIndex);
                // Accepts only drags from the main list with a known index. It vibrates, moves the
                // item into the edit list, refreshes, then scrolls toward the end, since
                // getCount() is one past the last position.
                if (mAppListDragIndex != -1 && mbStartDragFromEdit == false) {
                    // add drop vibration
                    mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
                    mMultiWindowTrayInfo.moveToEditListItem(mAppListDragIndex);
                    updateEditListChanged();
                    mEditGridView.smoothScrollToPosition(mEditListAdapter.getCount());
                    mbStartDragFromEdit = false;
                    mAppListDragIndex = -1;
                }
                break;
            }
            return true;
        }
    };

    /**
     * Records the tapped item's index; template items open the owner's confirm dialog for that
     * index.
     */
    View.OnClickListener mAppClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mEditDragIndex = mEditGridView.getPositionForView(view);
            if (mMultiWindowTrayInfo.isTemplate(mEditDragIndex, true)) {
                mAppListWindow.createConfirmDialog(mEditDragIndex, true);
            }
        }
    };

    /**
     * Emulates a long press with a timer: down arms it for APPLIST_TIMER_LONG_PRESS ms, while up,
     * cancel or moving outside APPLIST_DRAG_ZONE disarm it. Returning false lets the click
     * listener still see the touch.
     */
    View.OnTouchListener mAppTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing first means a fast second touch never leaves two pending timers.
                mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                mCurrentDownView = v;
                if (mCurrentDownEvent != null) {
                    mCurrentDownEvent.recycle();
                }
                mCurrentDownEvent = MotionEvent.obtain(event);
                mTimerHandler.sendEmptyMessageDelayed(APPLIST_LONG_PRESS, APPLIST_TIMER_LONG_PRESS);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                final int deltaX = (int) (x - mCurrentDownEvent.getX());
                final int deltaY = (int) (y - mCurrentDownEvent.getY());
                int distance = deltaX * deltaX + deltaY * deltaY;
                if (distance > APPLIST_DRAG_ZONE) {
                    mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                }
                break;
            }
            return false;
        }
    };

    /**
     * Starts a drag of the pressed item. The clip data holds only a fixed placeholder, because
     * drops are resolved through the shared indexes rather than the clip.
     */
    View.OnLongClickListener mAppLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            String[] strs = { ClipDescription.MIMETYPE_TEXT_URILIST };
            ClipData.Item item = new ClipData.Item("cropUri");
            ClipData dragData = new ClipData("cropUri", strs, item);

            mEditDragIndex  = getItemIndex(view);
            mEditingDragView = getImageViewByIndex(mEditDragIndex);
            if (dragData != null) {
                // The shadow is the item's icon with the touch point at its center; a 96x96 icon
                // gives a touch point of (48,48).
                View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(view) {
                    @Override
                    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
                        int ShadowWidth  = mEditingDragView.getWidth();
                        int ShadowHeight = mEditingDragView.getHeight();
                        shadowSize.set(ShadowWidth, ShadowHeight);
                        shadowTouchPoint.set(ShadowWidth / 2, ShadowHeight / 2);
                    }

                    @Override
                    public void onDrawShadow(Canvas canvas) {
                        mEditingDragView.draw(canvas);
                    }
                };

                // The flag is set before startDrag so the drop listener already sees this drag as
                // coming from the panel.
                mbStartDragFromEdit = true;
                mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
                view.startDrag(dragData, dragShadow, null, 0);
            }
            return false;
        }
    };

    /**
     * Back closes the panel unless the owner is mid-animation; false is always returned, so the
     * key event keeps propagating.
     */
    View.OnKeyListener mAppListEditKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && !mAppListWindow.mbAnimating) {
                mAppListWindow.hideAppEditList(false);
                return false;
            }
            return false;
        }
    };

    /**
     * Reset only asks the owner to show its confirmation dialog; this class changes no data
     * itself.
     */
    private View.OnClickListener mResetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mAppListWindow.createResetConfirmDialog();
        }
    };
}
