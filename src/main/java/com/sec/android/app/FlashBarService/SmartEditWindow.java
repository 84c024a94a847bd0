/*
 * Manages the bottom-anchored SmartEdit popup. It lists apps taken from MultiWindowTrayInfo,
 * scrolls them with arrow buttons, and moves apps in or out by drag and drop. setWindow must be
 * called first: it binds the views, wires the listeners, sizes the window to the screen width,
 * builds the item list and hides the window. Every change rebuilds the list from scratch through
 * updateSmartEditChanged, which also asks SmartWindow to relayout unless a drag that started here
 * is active. Two handlers drive the held-arrow scrolling, the long-press timer and the scroll to
 * the end after a drop; drag state is shared with callers through the index and drag-origin
 * accessors.
 */
package com.sec.android.app.FlashBarService;

import android.content.ClipData;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.SystemVibrator;
import android.os.VibrationEffect;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SmartEditWindow {
    private static final int APPLIST_LONG_PRESS = 202;

    /**
     * Delay in ms after ACTION_DOWN on an item before mTimerHandler fires mAppLongClickListener.
     */
    private static final int APPLIST_TIMER_LONG_PRESS = 200;
    // Compared against the squared move distance
    private static final int APPLIST_DRAG_ZONE = 1000;
    /**
     * SCROLL_MOVE is only sent to mScrollHandler. The LEFT and RIGHT values serve as mTimerHandler
     * message codes, as the sign of the 5 px scroll step, and as the direction argument of
     * canScrollHorizontally.
     */
    private static final int SCROLL_MOVE = 0;
    private static final int SCROLL_MOVE_LEFT = -1;
    private static final int SCROLL_MOVE_RIGHT = 1;
    /**
     * Delay in ms between 5 px steps, so a held arrow scrolls about 333 px per second.
     */
    private static final int SCROLL_MOVE_DELAY = 15;

    // For smartEdit Window
    private HorizontalScrollView mEditScrollView;
    private LinearLayout mEditItemLayout;
    private ImageButton mSmartEditLeftButton;
    private ImageButton mSmartEditRightButton;
    private TextView mSmartTextView;

    private WindowManager mWindowManager;

    // Haptic effect data; its length sets the one-shot vibration
    private byte[] mIvt = {
        (byte)0x01, (byte)0x00,
        (byte)0x01, (byte)0x00,
        (byte)0x0a, (byte)0x00,
        (byte)0x14, (byte)0x00,
        (byte)0x00, (byte)0x00,
        (byte)0x20, (byte)0x01,
        (byte)0x00, (byte)0x00,
        (byte)0x7f, (byte)0x00,
        (byte)0x00, (byte)0x42,
        (byte)0x00, (byte)0x00,
        (byte)0x4d, (byte)0x00,
        (byte)0x61, (byte)0x00,
        (byte)0x67, (byte)0x00,
        (byte)0x53, (byte)0x00,
        (byte)0x77, (byte)0x00,
        (byte)0x65, (byte)0x00,
        (byte)0x65, (byte)0x00,
        (byte)0x70, (byte)0x00,
        (byte)0x00, (byte)0x00,
    };

    
    private MultiWindowTrayInfo mMultiWindowTrayInfo;
    private SystemVibrator mVibrator;

    private FrameLayout mMainFrame;

    private Context mContext;
    private Resources res;

    /**
     * Inflated rows in display order; the position of a row here is what getItemIndex returns and
     * what mEditDragIndex refers to. The list is cleared and refilled on every rebuild.
     */
    private List<LinearLayout> mEditList = new ArrayList<LinearLayout>();
    private View mCurrentDownView;
    private MotionEvent mCurrentDownEvent;
    private ImageView mEditingDragView;
    private Window mSmartEditWindow;

    /**
     * Set by the caller for an app dragged in from the other list; -1 means none, and then drops
     * on this window are ignored.
     */
    private int mAppListDragIndex = -1;

    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mDisplayOrientation;

    /**
     * Set by a click or long press on a row and reset to -1 when any drag ends; while it is not
     * -1, a drag start blanks that row's icon.
     */
    private int mEditDragIndex; // for drag in edit
    /**
     * True while a drag started from this window is in progress; it stops drops from re-adding the
     * item and suppresses the SmartWindow relayout.
     */
    private boolean mbStartDragFromEdit = false;
    private boolean mPressArrowbutton = false;

    private SmartWindow mSmartWindow;

    public SmartEditWindow(Context context, SmartWindow smartWindow, MultiWindowTrayInfo appInfo) {
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        res = mContext.getResources();
        mEditDragIndex = -1;
        mVibrator = (SystemVibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mMultiWindowTrayInfo = appInfo;
        mSmartWindow = smartWindow;
    }

    public void setWindow(Window window, MultiWindowTrayInfo info) {
        mSmartEditWindow = window;
        mMultiWindowTrayInfo = info;
        mMainFrame = (FrameLayout) mSmartEditWindow
                .findViewById(R.id.multiwindow_smartedit_popup_board);
        mEditScrollView = (HorizontalScrollView) mSmartEditWindow
                .findViewById(R.id.multiwindow_smartedit_scroll_view);
        mEditItemLayout = (LinearLayout) mSmartEditWindow
                .findViewById(R.id.multiwindow_smartedit_item_layout);
        mSmartEditLeftButton = (ImageButton) mSmartEditWindow
                .findViewById(R.id.multiwindow_smartedit_left_button);
        mSmartEditRightButton = (ImageButton) mSmartEditWindow
                .findViewById(R.id.multiwindow_smartedit_right_button);
        mSmartTextView = (TextView) mSmartEditWindow.findViewById(R.id.multiwindow_smartedit_text);

        mEditScrollView.setOnDragListener(mAppEditListDragListener);
        mEditScrollView.setOnTouchListener(mArrowTouchListener);
        mEditScrollView.setOnHoverListener(mArrowHoverListener);
        mSmartEditLeftButton.setOnTouchListener(mArrowTouchListener);
        mSmartEditRightButton.setOnTouchListener(mArrowTouchListener);
        mMainFrame.setOnKeyListener(mAppListEditKeyListener);

        makeSmartEditWindowLayout();
        makeSmartEditItemList();
        mSmartEditWindow.getDecorView().setVisibility(View.GONE);
        mEditItemLayout.requestFocus();
    }

    /**
     * Reads the current display size and orientation, then pins the window to the bottom at full
     * display width and a fixed dimen height. FLAG_NOT_TOUCH_MODAL lets touches outside the window
     * reach the windows behind it. It is rerun on configuration changes so the width follows
     * rotation.
     */
    private void makeSmartEditWindowLayout() {
        Point p = new Point();
        mWindowManager.getDefaultDisplay().getSize(p);
        mDisplayWidth = p.x;
        mDisplayHeight = p.y;
        mDisplayOrientation = res.getConfiguration().orientation;
        WindowManager.LayoutParams l = mSmartEditWindow.getAttributes();
        l.x = 0;
        l.y = 0;
        l.gravity = Gravity.BOTTOM;
        l.width = mDisplayWidth;
        l.height = (int) mContext.getResources().getDimension(R.dimen.smart_edit_height);
        l.flags = l.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mSmartEditWindow.setAttributes(l);
        l.setTitle("SmartEditWindow");
        mWindowManager.updateViewLayout(mSmartEditWindow.getDecorView(), l);
    }

    /**
     * Appends one row per app from getUnableSmartAppCnt; the text view is shown only when that
     * count is 0. Tray info then fills the rows, and the arrows are re-evaluated because the
     * content width changed. Existing rows are not removed here, so any rebuild must clear them
     * first, as updateSmartEditChanged does.
     */
    public void makeSmartEditItemList() {
        int cnt = mMultiWindowTrayInfo.getUnableSmartAppCnt();
        LayoutInflater inflator = (LayoutInflater) LayoutInflater.from(mContext);
        LinearLayout tmpLayout;
        if (cnt == 0) {
            mSmartTextView.setVisibility(View.VISIBLE);
        } else {
            mSmartTextView.setVisibility(View.GONE);
        }
        for (int i = 0; i < cnt; i++) {
            inflator.inflate(R.layout.multiwindow_smartapp_info, mEditItemLayout, true);
            // inflate with attachToRoot true returns the parent, so the new row is fetched as the
            // last child.
            tmpLayout = (LinearLayout)mEditItemLayout.getChildAt(mEditItemLayout.getChildCount()-1);
            ViewHolder holder_item = new ViewHolder();
            holder_item.iconView = (ImageView) tmpLayout.findViewById(R.id.multiwindow_app_icon);
            holder_item.labelView = (TextView) tmpLayout.findViewById(R.id.multiwindow_app_label);
            holder_item.labelView.setTextColor(0xFFF6F6F6); // Text color for SmartEdit
            holder_item.labelView.setMaxLines(1);

            // Listeners go on the icon and label rather than the row, which is why getItemIndex
            // matches against those two views.
            holder_item.setOnTouchListener(mAppTouchListener);
            holder_item.setOnClickListener(mAppClickListener);
            tmpLayout.setTag(holder_item);
            mEditList.add(tmpLayout);
        }
        mMultiWindowTrayInfo.makeAppListForSmartEditWindow(mEditList);
        checkCanScroll();
    }

    /**
     * After this the window reference is null, so setEditWindowVisibility needs a new setWindow
     * call before it is used again.
     */
    public void closeSmartEditWindow() {
        mbStartDragFromEdit = false;
        mSmartEditWindow = null;
    }

    public void setEditWindowVisibility(boolean openflag) {
        if (openflag) {
            // Showing the window also rebuilds the list so it reflects the current tray info.
            mSmartEditWindow.getDecorView().setVisibility(View.VISIBLE);
            updateSmartEditChanged();
        } else {
            mSmartEditWindow.getDecorView().setVisibility(View.GONE);
        }
    }

    public void setItemIndexFromAppList(int index) {
        mAppListDragIndex = index;
    }

    public int getItemIndexFromEditList() {
        return mEditDragIndex;
    }

    public boolean getStartDragFromEdit() {
        return mbStartDragFromEdit;
    }

    public void setStartDragFromEdit(boolean bEnd) {
        mbStartDragFromEdit = bEnd;
    }

    /**
     * Clears both the row list and the views before rebuilding, so rows are never duplicated.
     */
    public void updateSmartEditChanged() {
        mEditList.clear();
        if (mEditItemLayout != null) {
            mEditItemLayout.removeAllViews();
        }
        makeSmartEditItemList();
        if (!mbStartDragFromEdit) {
            mSmartWindow.updateSmartWindowRelayout();
        }
    }

    static final class ViewHolder {
        ImageView iconView;
        TextView labelView;

        public void setOnTouchListener(View.OnTouchListener listener) {
            iconView.setOnTouchListener(listener);
            labelView.setOnTouchListener(listener);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            iconView.setOnClickListener(listener);
            labelView.setOnClickListener(listener);
        }
    }

    /**
     * Linear search over the rows. It returns -1 for any view that is not a row's icon or label,
     * including the row layout itself.
     */
    public int getItemIndex(View view) {
        int cnt = mEditList.size();
        LinearLayout tmpView;
        for (int i = 0; i < cnt; i++) {
            tmpView = mEditList.get(i);
            if (tmpView != null
                    && (view == tmpView.findViewById(R.id.multiwindow_app_icon) || view == tmpView
                            .findViewById(R.id.multiwindow_app_label))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The index must lie within mEditList; a -1 from getItemIndex would make get throw
     * IndexOutOfBoundsException.
     */
    public ImageView getImageViewByIndex(int index) {
        LinearLayout tmpView = mEditList.get(index);
        ImageView iconview = null;
        if (tmpView != null) {
            iconview = (ImageView) tmpView.findViewById(R.id.multiwindow_app_icon);
        }
        return iconview;
    }

    /**
     * Each arrow is enabled only while the scroll view can still move that way. At an edge, its
     * pending repeat messages are drained so a held arrow stops scrolling.
     */
    private void checkCanScroll() {
        if (mEditScrollView.canScrollHorizontally(SCROLL_MOVE_LEFT)) {
            mSmartEditLeftButton.setEnabled(true);
        } else {
            mSmartEditLeftButton.setEnabled(false);
            while (mTimerHandler.hasMessages(SCROLL_MOVE_LEFT)) {
                mTimerHandler.removeMessages(SCROLL_MOVE_LEFT);
            }
        }
        if (mEditScrollView.canScrollHorizontally(SCROLL_MOVE_RIGHT)) {
            mSmartEditRightButton.setEnabled(true);
        } else {
            mSmartEditRightButton.setEnabled(false);
            while (mTimerHandler.hasMessages(SCROLL_MOVE_RIGHT)) {
                mTimerHandler.removeMessages(SCROLL_MOVE_RIGHT);
            }
        }
    }

    /**
     * Scrolling to the full layout width is clamped by smoothScrollTo to the right end of the
     * list.
     */
    Handler mScrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == SCROLL_MOVE) {
                int x = mEditItemLayout.getWidth();
                mEditScrollView.smoothScrollTo(x, 0);
            }
        }
    };

    /**
     * Carries the repeating arrow scroll and the delayed long-press trigger on the thread that
     * created the handler.
     */
    Handler mTimerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCROLL_MOVE_LEFT:
                    // Each step reposts itself after 15 ms while the arrow is held. Release clears
                    // the flag and the pending messages, and checkCanScroll ends the repeat at an
                    // edge.
                    if (mPressArrowbutton) {
                        mEditScrollView.scrollBy(SCROLL_MOVE_LEFT * 5, 0);
                        sendEmptyMessageDelayed(SCROLL_MOVE_LEFT, SCROLL_MOVE_DELAY);
                        checkCanScroll();
                    }
                    break;
                case SCROLL_MOVE_RIGHT:
                    if (mPressArrowbutton) {
                        mEditScrollView.scrollBy(SCROLL_MOVE_RIGHT * 5, 0);
                        sendEmptyMessageDelayed(SCROLL_MOVE_RIGHT, SCROLL_MOVE_DELAY);
                        checkCanScroll();
                    }
                    break;
                case APPLIST_LONG_PRESS:
                    // Runs only if ACTION_UP, ACTION_CANCEL or a large move did not remove the
                    // message within 200 ms.
                    mAppLongClickListener.onLongClick(mCurrentDownView);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Installed on the scroll view, so it sees drags arriving from the other list and drags that
     * began on this list's own rows.
     */
    View.OnDragListener mAppEditListDragListener = new View.OnDragListener() {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DROP:
                    // Only an item dragged in from the other list is accepted. It is moved into
                    // this list, the rows are rebuilt and saved, and then the view scrolls to the
                    // end. Any pending scroll message is removed first, so only one scroll runs.
                    if (mAppListDragIndex != -1 && !mbStartDragFromEdit) {
                        mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
                        mMultiWindowTrayInfo.moveToSmartEditItem(mAppListDragIndex);
                        updateSmartEditChanged();
                        mMultiWindowTrayInfo.savePopupList();

                        if (mScrollHandler.hasMessages(SCROLL_MOVE)) {
                            mScrollHandler.removeMessages(SCROLL_MOVE);
                        }
                        Message msg = Message.obtain();
                        msg.what = SCROLL_MOVE;
                        mScrollHandler.sendMessage(msg);

                        mbStartDragFromEdit = false;
                        mAppListDragIndex = -1;
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // Every drag end rebuilds the rows and resets the drag state, whether or not
                    // the drop landed here.
                    mbStartDragFromEdit = false;
                    updateSmartEditChanged();
                    mEditDragIndex = -1;
                    break;
                case DragEvent.ACTION_DRAG_STARTED:
                    // While a row of this list is dragged, its icon shows the empty-panel image;
                    // the rebuild at drag end replaces the row and so restores it.
                    if (mEditingDragView != null) {
                        if (mEditDragIndex != -1) {
                            mEditingDragView
                                    .setImageResource(R.drawable.multiwindow_empty_smart_panel_normal);
                        }
                    }
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                case DragEvent.ACTION_DRAG_LOCATION:
                case DragEvent.ACTION_DRAG_ENTERED:
                default:
                    break;

            }
            // Returning true, including for ACTION_DRAG_STARTED, keeps this view receiving the
            // later events of the drag.
            return true;
        }
    };

    /**
     * Shared by both arrows and the scroll view. Any down event sets mPressArrowbutton, but only
     * the arrow ids start a repeat. Returning false leaves normal touch handling, including the
     * view's own scrolling, in place.
     */
    View.OnTouchListener mArrowTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mPressArrowbutton = true;
                    int rId = v.getId();
                    if (rId == R.id.multiwindow_smartedit_left_button) {
                        mTimerHandler.sendEmptyMessage(SCROLL_MOVE_LEFT);
                        break;
                    }
                    if (rId == R.id.multiwindow_smartedit_right_button) {
                        mTimerHandler.sendEmptyMessage(SCROLL_MOVE_RIGHT);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mPressArrowbutton = false;
                    mTimerHandler.removeMessages(SCROLL_MOVE_LEFT);
                    mTimerHandler.removeMessages(SCROLL_MOVE_RIGHT);
                    break;
                case MotionEvent.ACTION_MOVE:
                    checkCanScroll();
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    View.OnHoverListener mArrowHoverListener = new View.OnHoverListener() {

        @Override
        public boolean onHover(View v, MotionEvent ev) {
            // Hover events only refresh the arrow enabled state, for example after a fling has
            // moved the scroll position.
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                case MotionEvent.ACTION_HOVER_MOVE:
                case MotionEvent.ACTION_HOVER_EXIT:
                    checkCanScroll();
                    break;
                default:
                    break;
            }
            return false;
        }

    };

    View.OnClickListener mAppClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A tap only records which row was touched; no drag is started.
            mEditDragIndex = getItemIndex(v);
        }
    };

    View.OnTouchListener mAppTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent ev) {

            switch (ev.getActionMasked()) {

                case MotionEvent.ACTION_DOWN: {
                    // Any earlier long-press timer is cancelled so that only the newest touch can
                    // fire.
                    mTimerHandler.removeMessages(APPLIST_LONG_PRESS);

                    mCurrentDownView = v;
                    // A copy is kept because the framework reuses the passed event; the copy's
                    // coordinates are the origin for the move test.
                    mCurrentDownEvent = MotionEvent.obtain(ev);

                    mTimerHandler.sendEmptyMessageDelayed(APPLIST_LONG_PRESS,
                            APPLIST_TIMER_LONG_PRESS);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    float x = ev.getX();
                    float y = ev.getY();
                    int dx = (int) (x - mCurrentDownEvent.getX());
                    int dy = (int) (y - mCurrentDownEvent.getY());
                    // The squared distance avoids a square root. For example, dx 20 and dy 25 give
                    // 1025, which exceeds 1000 and cancels the long press; staying within about 31
                    // px keeps it.
                    int distance = (dx * dx) + (dy * dy);
                    if (distance > APPLIST_DRAG_ZONE) {
                        mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                        break;
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                    break;
                }
                default:
                    break;
            }
            return false;
        }
    };

    View.OnLongClickListener mAppLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(final View v) {
            // The clip carries only a fixed label and text; the drop handling in this class relies
            // on indices and flags, not on the clip's contents.
            String[] dragPackageInfo = new String[] { "text/uri-list" };
            ClipData.Item cItem = new ClipData.Item("cropUri");
            ClipData dragData = new ClipData("cropUri", dragPackageInfo, cItem);

            View.DragShadowBuilder dragShadow = null;
            mEditDragIndex = getItemIndex(v);
            mEditingDragView = getImageViewByIndex(mEditDragIndex);
            if (dragData != null) {
                // The shadow is the row's icon at its current size, with the touch point at its
                // centre.
                dragShadow = new View.DragShadowBuilder(v) {
                    @Override
                    public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
                        int ShadowWidth = mEditingDragView.getWidth();
                        int ShadowHeight = mEditingDragView.getHeight();

                        shadowSize.set(ShadowWidth, ShadowHeight);
                        shadowTouchPoint.set(ShadowWidth / 2, ShadowHeight / 2);
                    }

                    @Override
                    public void onDrawShadow(Canvas canvas) {
                        View imageview = mEditingDragView;
                        imageview.draw(canvas);
                    }

                };

                // Set before startDrag so the drop listener ignores this drag and rebuilds skip
                // the SmartWindow relayout until the drag ends.
                mbStartDragFromEdit = true;
                mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length, VibrationEffect.DEFAULT_AMPLITUDE));
                v.startDrag(dragData, // ClipData
                        dragShadow, // View.DragShadowBuilder
                        null, // Object myLocalState
                        0); // flags
            }
            return false;
        }
    };

    View.OnKeyListener mAppListEditKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Back asks SmartWindow to hide this window; returning false still lets other handlers
            // see the key.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                mSmartWindow.hideSmartEditWindow();
            }
            return false;
        }
    };
    
    /**
     * Reapplies the size and gravity so the window width matches the display after rotation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        makeSmartEditWindowLayout();
    }
}
