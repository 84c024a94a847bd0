/*
 * Shows a floating, movable window that lists app launch items in a grid. Tapping an item launches
 * it as a pop-up sized from this window's bounds. While the companion edit window is shown, items
 * can instead be long-pressed and dragged to reorder them, or entries can be dragged in from the
 * edit list. setSmartWindow must run before any listener fires: it binds the views, attaches the
 * listeners, positions the window and builds the adapter over the list held by
 * MultiWindowTrayInfo. The per-item and scroll-view drag listeners share their drag state through
 * mcurSrcIndex, mcurDstIndex, mAddEmptyItemPosition, mAddToListItem and orgIcon, each using -1 or
 * null for "none", while mDragHandler drives auto-scrolling.
 */
package com.sec.android.app.FlashBarService;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemVibrator;
import android.os.VibrationEffect;
import android.sec.multiwindow.impl.MultiWindowManager;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnHoverListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.android.multiwindow.MultiWindowFacade;
import com.samsung.android.multiwindow.MultiWindowStyle;
import com.samsung.samm.spenscrap.ClipImageLibrary;
import com.sec.android.app.FlashBarService.MultiWindowTrayInfo.LaunchItem;

import java.util.ArrayList;
import java.util.List;

public class SmartWindow {
    /**
     * Owns the window lifecycles this class asks for (removeSmartWindow, removeSmartEditWindow,
     * makeSmartEditWindow, getDimWindow); it is replaced again in setSmartWindow.
     */
    private MultiWindowTrayService mFBService;
    /**
     * Holds the app list that the adapter reads, and performs every reorder, insert and save that
     * the drag handlers request.
     */
    private MultiWindowTrayInfo mFBInfo;
    private WindowManager mWindowManager;
    private MultiWindowManager mMultiWindowManager;
    private SystemVibrator mVibrator;
    /**
     * Null until setSmartWindow runs; onConfigurationChanged checks it, but the listeners assume
     * it is set.
     */
    private Window mSmartWindow;
    private LinearLayout mSmartWindowLayout;
    private RelativeLayout mSmartWindowTitle;
    private TextView mSmartWindowTextView;
    private ScrollView mSmartWindowScrollView;
    private MultiWindowTrayGridView mSmartWindowGridView;
    private SmartWindowAdapter mSmartWindowAdapter;
    private ImageButton mSmartWindowEditButton;
    private ImageButton mSmartWindowCloseButton;
    private Context mContext;
    private Window mDragWindow;
    /**
     * Display size in pixels. setSmartWindow fills it from getRealSize and
     * updateSmartWindowPosition from getSize, and an item click swaps the two values when the
     * target activity's orientation differs from the current one.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Position recorded in setSmartWindow and assigned nowhere else, so moving the window by its
     * title does not change it; updateSmartWindowPosition falls back to it when the window still
     * fits.
     */
    private int mLastPositionX;
    private int mLastPositionY;
    /**
     * Half the display size rounded to the nearest pixel, used as the smallest and the default
     * window content size.
     */
    private int mMinWidth;
    private int mMinHeight;

    /**
     * Delay in milliseconds between ACTION_DOWN on an item and the self-generated long-press
     * message.
     */
    private final int APPLIST_TIMER_LONG_PRESS = 200;
    private final int APPLIST_LONG_PRESS = 202;

    /**
     * Tolerance added to and subtracted from the display's height/width ratio in
     * keepLaunchedWindowRatio; with 1.0, a 1920x1080 portrait display allows ratios from about
     * 0.78 to 2.78.
     */
    private final float PEN_WINDOW_RATIO_MARGIN = 1.f;

    private int mStatusBarHeight;

    private final short ESTIMATE_INVALID_VALUE = -1;

    private final int MAX_TASKS = 100;
    /**
     * Padding of the window_bg background, filled in setSmartWindow. The window's LayoutParams
     * include this padding, so the visible content rectangle is the LayoutParams rectangle shrunk
     * by it.
     */
    private Rect mShadowPaddingRect = new Rect();

    protected SmartEditWindow mSmartEditWindow = null;
    /**
     * True while the edit window is shown. It enables drag reordering, and it makes item clicks do
     * nothing instead of launching.
     */
    private boolean mHasEditWindow = false;

    /**
     * Auto-scroll direction that decideScrollMove sets and mDragHandler reads: 3 scrolls up 10 px
     * per tick, 4 scrolls down 10 px.
     */
    private int mScrollDirection = -1;
    /**
     * Grid position of the dragged item and of the item currently hovered, -1 when no drag is
     * active. onDrawShadow seeds both with the same value, and reorders move mcurSrcIndex along
     * with the item.
     */
    private int mcurSrcIndex = -1;
    private int mcurDstIndex = -1;
    /**
     * Slot where the scroll-view listener inserted a placeholder while an edit-list entry hovers
     * past the grid's items; -1 when no placeholder exists.
     */
    private int mAddEmptyItemPosition = -1;
    /**
     * Edit-list index taken into the app list during a drag from the edit window. If it is still
     * set at DRAG_ENDED, that insertion is reverted.
     */
    private int mAddToListItem = -1;

    /**
     * Icon of the dragged item, saved when the item is blanked at drag start and put back on drop
     * or drag end.
     */
    private Drawable orgIcon;

    /**
     * Set when auto-scroll starts, so the next DRAG_EXITED blanks the item's icon even though a
     * scroll message is pending.
     */
    private boolean doOneTimeAfterDragStarts = false;

    /**
     * True between DRAG_ENTERED and DROP. changlistItemFromEditList applies an insert on
     * DRAG_LOCATION only while it is set.
     */
    private boolean mAppListDragMode = false;

    // Haptic pattern data played on drag start and drop
    private byte[] mIvt =  new byte[] {
            1, 0, 1, 0, 10, 0, 20, 0, 0, 0, 32, 1, 0, 0, 127, 0, 0, 66, 0, 0,
            77, 0, 97, 0, 103, 0, 83, 0, 119, 0, 101, 0, 101, 0, 112, 0, 0, 0
    };

    /**
     * The back key closes the window and, if an edit window object exists, also asks the service
     * to remove the edit window; returning true consumes the back key, and every other key is left
     * unhandled.
     */
    private View.OnKeyListener mSmartWindowKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            boolean bReturn = false;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                closeSmartWindow();
                if (mSmartEditWindow != null) {
                    mFBService.removeSmartEditWindow();
                }
                bReturn = true;
            }
            return bReturn;
        }
    };

    /**
     * Toggles the edit window. The title text and the button background switch between the show
     * and hide states, and mHasEditWindow switches the grid between launch mode and drag mode.
     */
    OnClickListener mEditSmartWindowListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mHasEditWindow) {
                mHasEditWindow = true;
                mSmartWindowTextView.setText(mContext
                        .getString(R.string.hide_windows));

                mSmartWindowEditButton
                .setBackgroundResource(R.drawable.spen_minimize_btn_selector);
                mSmartWindowEditButton.setContentDescription(mContext
                        .getString(R.string.done_label));

                mSmartEditWindow.setEditWindowVisibility(true);
            } else {
                mHasEditWindow = false;

                mSmartEditWindow.setEditWindowVisibility(false);
                mSmartWindowTextView.setText(mContext
                        .getString(R.string.show_window));
                mSmartWindowEditButton
                .setBackgroundResource(R.drawable.spen_maximize_btn_selector);
                mSmartWindowEditButton.setContentDescription(mContext
                        .getString(R.string.hide_windows));
            }
        }
    };

    OnClickListener mCloseSmartWindowListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            closeSmartWindow();
        }
    };

    /**
     * Runs the long-click handler on the view recorded at ACTION_DOWN, but only if
     * APPLIST_TIMER_LONG_PRESS ms pass without ACTION_UP or ACTION_CANCEL removing the message.
     */
    Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == APPLIST_LONG_PRESS) {
                mAppIconLongClickListener.onLongClick(mCurrentDownView);
            }
        }
    };

    /**
     * Item view that received the latest ACTION_DOWN; the long-press timer hands it to
     * mAppIconLongClickListener.
     */
    private View mCurrentDownView;

    /**
     * Drags the whole window by touch on the title text and snaps it back into bounds on release.
     * mLastX and mLastY persist between events to turn absolute positions into deltas.
     */
    private OnTouchListener mTitleTouchListener = new OnTouchListener() {
        private int mLastX = 0;
        private int mLastY = 0;

        private boolean mMoving;

        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            boolean bReturn = true;
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are needed because the window moves under the finger, so
                // coordinates relative to the view would shift with every update.
                mLastX = (int) ev.getRawX();
                mLastY = (int) ev.getRawY();
                mMoving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int offsetX = (int) ev.getRawX() - mLastX;
                int offsetY = (int) ev.getRawY() - mLastY;
                // The last position advances only after a move is applied, so each delta is
                // measured from where the window was actually placed.
                if (Math.abs(offsetX) > 0 || Math.abs(offsetY) > 0) {
                    move(offsetX, offsetY);

                    mLastX = (int) ev.getRawX();
                    mLastY = (int) ev.getRawY();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                    mMoving = false;

                    // On release or cancel, the window rectangle is clamped so at least a third of
                    // it stays on screen and its top stays below the status bar, then the result
                    // is written back.
                    Rect wr = getCurrentWindowRect();
                    Point dp = new Point();
                    mWindowManager.getDefaultDisplay().getRealSize(dp);
                    reviseWindowPosition(wr, dp);
                    setCurrenWindowRect(wr);
                break;
            default:
                bReturn = false;
                break;
            }
            return bReturn;
        }

        // Adds the offsets to the window's x and y attributes and pushes the layout update right
        // away, so the window follows the finger on each ACTION_MOVE.
        private void move(int offsetX, int offsetY) {
            LayoutParams lp = mSmartWindow.getAttributes();
            lp.x += offsetX;
            lp.y += offsetY;
            mWindowManager.updateViewLayout(mSmartWindow.getDecorView(),
                    lp);
        }

        // Builds the rectangle from the attribute x, y, width and height, which setSmartWindow
        // sets as explicit pixel values.
        private Rect getCurrentWindowRect() {
            LayoutParams windowAttribute = mSmartWindow.getAttributes();
            int sWinX = windowAttribute.x;
            int sWinY = windowAttribute.y;
            int sWinW = windowAttribute.width;
            int sWinH = windowAttribute.height;
            Rect wr = new Rect(sWinX, sWinY, sWinX + sWinW, sWinY + sWinH);
            return wr;
        }

        // Writes back only the left and top edges; the size of the window is unchanged.
        private void setCurrenWindowRect(Rect sWinRect) {
            LayoutParams windowAttribute = mSmartWindow.getAttributes();
            windowAttribute.x = sWinRect.left;
            windowAttribute.y = sWinRect.top;
            mSmartWindow.setAttributes(windowAttribute);

            mWindowManager.updateViewLayout(mSmartWindow.getDecorView(),
                    windowAttribute);
        }

        // With a 900 px wide window on a 1080 px display, xBound is 300: a left edge of 900 is
        // pulled back to 780, and a right edge below 300 is pushed so the right edge lands at 300.
        // Vertically, the top is held between the status bar height and the display height minus a
        // third of the window height.
        private void reviseWindowPosition(Rect wr, Point dp) {
            int xBound = (wr.right - wr.left) / 3;
            int yBound = (wr.bottom - wr.top) / 3;

            if (wr.left > dp.x - xBound) {
                wr.offsetTo(dp.x - xBound, wr.top);
            } else if (wr.right < xBound) {
                wr.offsetTo(xBound - wr.width(), wr.top);
            }

            if (wr.top > dp.y - yBound) {
                wr.offsetTo(wr.left, dp.y - yBound);
            } else if (wr.top < mStatusBarHeight) {
                wr.offsetTo(wr.left, mStatusBarHeight);
            }
        }
    };

    /**
     * Starts the long-press timer on ACTION_DOWN and cancels it on ACTION_UP or ACTION_CANCEL;
     * returning false leaves clicks and other touch handling to the view.
     */
    OnTouchListener mSmartWindowItemTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            MotionEvent newEvent = MotionEvent.obtain(event);
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentDownView = view;
                mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                mTimerHandler.sendEmptyMessageDelayed(APPLIST_LONG_PRESS,
                        APPLIST_TIMER_LONG_PRESS);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                break;
            }
            return false;
        }
    };

    /**
     * Drag listener on each grid item's root LinearLayout. It blanks the dragged item, moves items
     * as the pointer passes over them, starts auto-scroll near the edges and restores icons when
     * the drag finishes.
     */
    OnDragListener mSmartWindowItemDragListener = new OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            boolean dragStatus = true;
            int action = event.getAction();
            switch (action) {

            case DragEvent.ACTION_DRAG_STARTED: {
                // Every item receives DRAG_STARTED, so only the item whose index matches the one
                // set in onDrawShadow blanks its icon, saves it in orgIcon and plays the haptic
                // pattern.
                if (mcurSrcIndex != -1
                        && mcurSrcIndex == findCurIndex(view)) {
                    LinearLayout ll = (LinearLayout) view;
                    ImageView org = (ImageView) ll
                            .findViewById(R.id.ItemIcon);
                    orgIcon = org.getDrawable();
                    org.setImageResource(R.drawable.list_blank_view);
                    mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length,
                            VibrationEffect.DEFAULT_AMPLITUDE));

                    mSmartEditWindow.setItemIndexFromAppList(mcurDstIndex);
                }
            }
                break;
            case DragEvent.ACTION_DRAG_LOCATION: {
                // Moves are ignored when no drag began in this grid and the edit window is hidden.
                if (mcurSrcIndex == -1 && !mHasEditWindow) {
                    return true;
                }
                // decideScrollMove returns true only while a scroll message is already pending;
                // item reordering is then skipped so items don't shuffle under a scrolling
                // pointer.
                if (decideScrollMove(view, event)) {
                    return true;
                }

                mcurDstIndex = findCurIndex(view);
                if (mcurDstIndex != -1) {
                    // When the drag came from the edit list, the hovered slot takes the edit
                    // entry. A target equal to getPopupAppCnt() is the slot one past the last
                    // item.
                    if (mHasEditWindow && mSmartEditWindow.getStartDragFromEdit()) {
                        mAddToListItem = mSmartEditWindow.getItemIndexFromEditList();
                        if (mcurDstIndex < mFBInfo.getPopupAppCnt() && mcurSrcIndex != mcurDstIndex) {
                            changlistItemFromEditList(mcurDstIndex,
                                    mSmartEditWindow.getItemIndexFromEditList(), action);
                        } else if (mcurDstIndex == mFBInfo.getPopupAppCnt()) {
                            changlistItemFromEditList(mcurDstIndex,
                                    mSmartEditWindow.getItemIndexFromEditList(), action);
                        }
                    } else {
                        // When the drag is inside the grid, the dragged item moves to the hovered
                        // slot; changelistItem updates mcurSrcIndex, so later moves start from the
                        // new spot.
                        changelistItem(mcurSrcIndex, mcurDstIndex);
                        mSmartEditWindow.setItemIndexFromAppList(mcurSrcIndex);
                    }

                    // The hovered slot now holds the dragged item and is shown blank as its
                    // placeholder.
                    LinearLayout ll = (LinearLayout) view;
                    ImageView org = (ImageView) ll
                            .findViewById(R.id.ItemIcon);
                    org.setImageResource(R.drawable.list_blank_view);
                }
            }
                break;
            case DragEvent.ACTION_DRAG_ENTERED: {
                mAppListDragMode = true;
                // Entering an item after the scroll-view listener appended a placeholder at the
                // end removes that placeholder by replaying the exit path at position
                // getPopupAppCnt().
                if (mAddEmptyItemPosition != -1 && mHasEditWindow
                        && mSmartEditWindow.getStartDragFromEdit()) {
                    changlistItemFromEditList(mFBInfo.getPopupAppCnt(),
                            mSmartEditWindow.getItemIndexFromEditList(), DragEvent.ACTION_DRAG_EXITED);
                    mAddEmptyItemPosition = -1;
                }
            }
                break;
            case DragEvent.ACTION_DROP: {
                mAppListDragMode = false;
                // A drop of an edit-list entry commits it through addAndChangelistItem with
                // mcurDstIndex, which moves the entry to one slot before that index, and then
                // tells the edit window its list changed.
                if (mHasEditWindow && mcurSrcIndex != -1
                        && mSmartEditWindow.getStartDragFromEdit()) {
                    addAndChangelistItem(mcurDstIndex,
                            mSmartEditWindow.getItemIndexFromEditList());

                    mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length,
                            VibrationEffect.DEFAULT_AMPLITUDE));

                    mSmartEditWindow.setItemIndexFromAppList(-1);
                    mAddToListItem = -1;
                    mSmartEditWindow.updateSmartEditChanged();
                }

                // Restores the saved icon on the dropped-on item when its drawable is the blank
                // placeholder.
                if (mcurSrcIndex != -1) {
                    Drawable curIcon = mContext.getResources().getDrawable(R.drawable.list_blank_view);
                    LinearLayout ll = (LinearLayout) view;
                    ImageView tmpiv = (ImageView) ll
                            .findViewById(R.id.ItemIcon);
                    if (tmpiv.getDrawable().getConstantState() == curIcon.getConstantState()) {
                        tmpiv.setImageDrawable(orgIcon);
                        orgIcon = null;
                    }
                }

                // Message 3 is the auto-scroll tick, so removing it stops scrolling once the item
                // is dropped.
                if (mDragHandler.hasMessages(3)) {
                    mDragHandler.removeMessages(3);
                }

                if (mHasEditWindow && mSmartEditWindow.getStartDragFromEdit()) {
                    mcurDstIndex = -1;
                    mcurSrcIndex = -1;
                }
            }
                break;
            case DragEvent.ACTION_DRAG_ENDED: {
                // If the grid's child count no longer matches the list count, the grid is rebuilt
                // and the edit-drag flag is cleared.
                if (mHasEditWindow && mcurSrcIndex != -1 && checkAppListLayout()) {
                    updateSmartWindowRelayout();
                    mSmartEditWindow.setStartDragFromEdit(false);
                    orgIcon = null;
                }

                // An edit entry still recorded here was not committed by a drop, so
                // changeSmartWindowItem is called with false, the same flag the exit path uses,
                // and the grid is rebuilt.
                if (mAddToListItem != -1) {
                    mFBInfo.changeSmartWindowItem(mAddToListItem, mAddToListItem, false);
                    mAddToListItem = -1;

                    updateSmartWindowRelayout();
                }

                // Only the item at the final target slot gets the saved icon back; afterwards both
                // indices reset to -1 so the next drag starts clean.
                if (findCurIndex(view) == mcurDstIndex) {
                    LinearLayout ll = (LinearLayout) view;
                    ImageView org = (ImageView) ll
                            .findViewById(R.id.ItemIcon);
                    if (orgIcon != null) {
                        org.setImageDrawable(orgIcon);
                        orgIcon = null;
                    }
                }

                mcurSrcIndex = -1;
                mcurDstIndex = -1;

                if (mDragHandler.hasMessages(3)) {
                    mDragHandler.removeMessages(3);
                }
            }
                break;
            case DragEvent.ACTION_DRAG_EXITED: {
                // The blank icon is set unless auto-scroll is pending; doOneTimeAfterDragStarts
                // forces it once right after scrolling starts.
                if (!mDragHandler.hasMessages(3) || doOneTimeAfterDragStarts) {
                    doOneTimeAfterDragStarts = false;
                    LinearLayout ll = (LinearLayout) view;
                    ImageView org = (ImageView) ll
                            .findViewById(R.id.ItemIcon);
                    org.setImageResource(R.drawable.list_blank_view);
                }

                // An edit-list entry leaving an item undoes its provisional insertion at
                // mcurDstIndex and clears the indices.
                if (mHasEditWindow && mSmartEditWindow.getStartDragFromEdit()) {
                    changlistItemFromEditList(mcurDstIndex,
                            mSmartEditWindow.getItemIndexFromEditList(), action);

                    mcurDstIndex = -1;
                    mcurSrcIndex = -1;
                }
            }
                break;
            default:
                dragStatus = true;
            }
            return dragStatus;

        }
    };

    /**
     * Drag listener on the scroll view, also attached to the dim window's decor view by
     * setDragWindow. It scrolls down near the bottom edge and, for edit-list drags, appends a
     * placeholder after the last item.
     */
    OnDragListener mSmartWindowDragListener = new OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            boolean bReturn = true;
            // Every event first runs setDragWindow(true), so on DRAG_ENDED the window enters drag
            // mode and then leaves it straight away.
            setDragWindow(true);
            int action = event.getAction();
            switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                break;
            case DragEvent.ACTION_DROP:
                mAppListDragMode = false;
                // A drop of an edit-list entry into the open area commits it at the placeholder
                // slot, rebuilds the grid and saves the list.
                if (mHasEditWindow && mSmartEditWindow.getStartDragFromEdit()) {
                    mVibrator.vibrate(VibrationEffect.createOneShot(mIvt.length,
                            VibrationEffect.DEFAULT_AMPLITUDE));
                    // Add data
                    addAndChangelistItem(mAddEmptyItemPosition,
                            mSmartEditWindow.getItemIndexFromEditList());

                    mAddEmptyItemPosition = -1;
                    mSmartEditWindow.setItemIndexFromAppList(-1);

                    updateSmartWindowRelayout();
                    mSmartEditWindow.updateSmartEditChanged();
                    mFBInfo.savePopupList();
                }

                if (mDragHandler.hasMessages(3)) {
                    mDragHandler.removeMessages(3);
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                setDragWindow(false);
                break;
            case DragEvent.ACTION_DRAG_LOCATION:
                // y is relative to the scroll view. With a first child 150 px tall the margin is
                // 50, and with an 800 px scroll view any y above 750 scrolls down 20 px per event;
                // without a first grid child the margin is 0.
                int y = (int) event.getY();
                View firstChild = mSmartWindowGridView.getChildAt(0);
                int AREA_MARGIN = firstChild != null
                        ? firstChild.getMeasuredHeight() / 3 : 0;

                int scrollBoundDown = mSmartWindowScrollView
                        .getMeasuredHeight()
                        - AREA_MARGIN;

                if (y > scrollBoundDown) {
                    final int Y_OFFSET = 20;
                    mSmartWindowScrollView.scrollBy(0, Y_OFFSET);
                }
                // At most one placeholder is added per entry into the area, and only in edit mode.
                if (mAddEmptyItemPosition != -1 ||
                        !mHasEditWindow) {
                    break;
                }

                // mDragEnterChildCount is the child count plus one, recorded at DRAG_ENTERED, so
                // with 6 items the position is 6, the slot after the last item; with no children
                // it stays 0.
                int position = 0;
                if (mSmartWindowGridView.getChildCount() > 0) {
                    position = mDragEnterChildCount - 1;
                }
                if (position != -1) {
                    View item_v = null;
                    if (mSmartEditWindow.getStartDragFromEdit()) {
                        changlistItemFromEditList(position,
                                mSmartEditWindow.getItemIndexFromEditList(), DragEvent.ACTION_DRAG_LOCATION);
                        // The first or last child is picked only so a pending scroll tick can be
                        // cleared once the placeholder is placed.
                        if (position == 0) {
                            item_v = mSmartWindowGridView.getChildAt(0);
                        } else {
                            item_v = mSmartWindowGridView.getChildAt(mSmartWindowGridView
                                    .getChildCount() - 1);
                        }
                        mAddEmptyItemPosition = position;
                    }

                    if (item_v != null) {
                        LinearLayout ll = (LinearLayout) item_v;
                        ImageView org = (ImageView) ll
                                .findViewById(R.id.ItemIcon);

                        if (mDragHandler.hasMessages(3)) {
                            mDragHandler.removeMessages(3);
                        }
                    }
                }
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                // The child count is captured on entry so that later LOCATION events place the
                // placeholder after the items that existed at that moment.
                mDragEnterChildCount = mSmartWindowGridView.getChildCount() + 1;
                mAppListDragMode = true;
                break;
            case DragEvent.ACTION_DRAG_EXITED:
                // Leaving the area during an edit-list drag removes any placeholder and clears the
                // drag indices.
                if (mSmartEditWindow.getStartDragFromEdit()) {
                    mcurDstIndex = -1;
                    mcurSrcIndex = -1;

                    if (mAddEmptyItemPosition != -1) {
                        changlistItemFromEditList(mAddEmptyItemPosition,
                                mSmartEditWindow.getItemIndexFromEditList(), action);
                        mAddEmptyItemPosition = -1;
                    }
                }

                break;
            }
            return bReturn;
        }
    };

    /**
     * Static, so it is shared by all instances. decideScrollMove resets it to 50; each tick lowers
     * it by 5 until it reaches 5, so the ticks speed up from 45 ms to 5 ms apart.
     */
    private static int SCROLL_MOVE_DELAY = 50;
    /**
     * Each message 3 scrolls the view by 10 px in mScrollDirection and posts the next tick,
     * repeating until a drag listener removes message 3.
     */
    Handler mDragHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {
                switch (mScrollDirection) {
                case 3:
                    mSmartWindowScrollView.scrollBy(0, -10);
                    break;
                case 4:
                    mSmartWindowScrollView.scrollBy(0, 10);
                    break;
                default:
                    break;
                }
                if (SCROLL_MOVE_DELAY > 5) {
                    SCROLL_MOVE_DELAY -= 5;
                }
                mDragHandler.sendEmptyMessageDelayed(3, SCROLL_MOVE_DELAY);
            }
        }
    };

    /**
     * Grid position of the long-pressed view, kept so onDrawShadow can find the same child later.
     */
    private int mAppIconIndex;
    private int mDragEnterChildCount;

    /**
     * Starts a drag of an item only in edit mode, with an empty URI-list clip labelled "appIcon";
     * the long click is always reported as consumed.
     */
    OnLongClickListener mAppIconLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View view) {
            ClipData dragData;
            if (mHasEditWindow) {
                mAppIconIndex = mSmartWindowGridView.getPositionForView(view);

                String[] clipDesc = { ClipDescription.MIMETYPE_TEXT_URILIST };

                ClipData.Item item = new ClipData.Item("");

                dragData = new ClipData("appIcon", clipDesc, item);

                if (mAppIconIndex > -1 && dragData != null) {
                    DragShadowBuilder shadow = new DragShadowBuilder(view) {
                        @Override
                        public void onProvideShadowMetrics(Point shadowSize,
                                Point shadowTouchPoint) {
                            // The shadow is as large as the item view and is held at its centre.
                            final int width = getView().getWidth();
                            final int height = getView().getHeight();
                            shadowSize.set(width, height);
                            shadowTouchPoint.set(width / 2, height / 2);
                        }

                        @Override
                        public void onDrawShadow(Canvas canvas) {
                            View appItem = mSmartWindowGridView
                                    .getChildAt(mAppIconIndex);
                            View iconView = appItem
                                    .findViewById(R.id.ItemIcon);
                            if (iconView != null) {
                                iconView.draw(canvas);
                            }

                            mcurSrcIndex = mAppIconIndex;
                            mcurDstIndex = mAppIconIndex;
                        }
                    };
                    view.startDrag(dragData, shadow, null, 0);
                }
            }
            return true;
        }
    };

    /**
     * Changes the pen hover icon while hovering over the title text and restores it on exit;
     * returning false leaves hover handling to the view.
     */
    OnHoverListener mTitleHoverListener = new OnHoverListener() {

        @Override
        public boolean onHover(View v, MotionEvent event) {
            if (v.getId() == R.id.flashlist_title_text) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER
                            || event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                        MultiWindowFacade.setHoveringSpenIcon(5, -1);
                    } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
                        MultiWindowFacade.setHoveringSpenIcon(1, -1);
                    }
                } catch (RemoteException e) {
                    Log.e("SmartWindow", "Failed to change Pen Point to HOVERING_SPENICON_DEFAULT");
                }
            }
            return false;
        }
    };

    /**
     * Gathers the system services, creates the edit window helper and reads the status bar height.
     * No window is bound yet, so setSmartWindow must be called before the listeners can run.
     */
    public SmartWindow(Context context, MultiWindowTrayService fbService,
            MultiWindowTrayInfo tayinfo) {
        mContext = context;
        mFBService = fbService;
        mFBInfo = tayinfo;
        mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        mMultiWindowManager = (MultiWindowManager) mContext
                .getSystemService("multiwindow");

        mSmartEditWindow = new SmartEditWindow(mContext, this, mFBInfo);

        mVibrator = (SystemVibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        mStatusBarHeight = mContext.getResources()
                .getDimensionPixelSize(com.android.internal.R.dimen.status_bar_height);
    }

    /**
     * Binds the views of the given window, attaches the listeners, places the window from rect or
     * centres it, fills the list if it is empty and creates the adapter and the edit window.
     */
    public void setSmartWindow(Window window, Rect rect, MultiWindowTrayService fbService) {
        mFBService = fbService;
        mSmartWindow = window;
        mSmartWindowLayout = (LinearLayout) mSmartWindow
                .findViewById(R.id.smartwindow_layout);
        mSmartWindowTitle = (RelativeLayout) mSmartWindow
                .findViewById(R.id.flashlist_title);
        mSmartWindowTextView = (TextView) mSmartWindow
                .findViewById(R.id.flashlist_title_text);
        mSmartWindowScrollView = (ScrollView) mSmartWindow
                .findViewById(R.id.smartwindow_scrollview);
        mSmartWindowGridView = (MultiWindowTrayGridView) mSmartWindow
                .findViewById(R.id.smart_window_grid);
        mSmartWindowEditButton = (ImageButton) mSmartWindow
                .findViewById(R.id.flashlist_edit_btn);
        mSmartWindowCloseButton = (ImageButton) mSmartWindow
                .findViewById(R.id.flashlist_close_btn);

        mSmartWindowTextView.setOnTouchListener(mTitleTouchListener);
        mSmartWindowTextView.setOnHoverListener(mTitleHoverListener);
        mSmartWindowGridView.setOnKeyListener(mSmartWindowKeyListener);
        mSmartWindowScrollView.setOnDragListener(mSmartWindowDragListener);
        mSmartWindowEditButton.setOnClickListener(mEditSmartWindowListener);
        mSmartWindowCloseButton.setOnClickListener(mCloseSmartWindowListener);

        Point point = new Point();
        mWindowManager.getDefaultDisplay().getRealSize(point);
        mDisplayWidth = point.x;
        mDisplayHeight = point.y;

        // Adding 0.5 before the int cast rounds: a 1081 px width gives 540.5 + 0.5, which becomes
        // 541.
        mMinWidth = (int) (mDisplayWidth * 0.5f + 0.5f);
        mMinHeight = (int) (mDisplayHeight * 0.5f + 0.5f);

        mSmartWindowLayout.setBackgroundResource(R.drawable.window_bg);
        // The background must be set before its padding is read, because the window bounds are
        // grown by that padding.
        mSmartWindowLayout.getBackground().getPadding(mShadowPaddingRect);

        LayoutParams lp = mSmartWindow.getAttributes();
        // On a 1080x1920 display with a 72 px status bar, rect (100,50,400,600) becomes
        // (100,72,640,1032): the top is clamped, then the width and height are raised to the
        // 540x960 minimum, and the rect is shifted back only if it runs past the right or bottom
        // edge.
        if (rect != null) {
            if (rect.top < mStatusBarHeight) {
                rect.top = mStatusBarHeight;
            }
            if (rect.width() < mMinWidth) {
                rect.right = rect.left + mMinWidth;
            }
            if (rect.height() < mMinHeight) {
                rect.bottom = rect.top + mMinHeight;
            }
            if (rect.right > mDisplayWidth) {
                int diff = mDisplayWidth - rect.right;
                rect.offset(diff, 0);
            }
            if (rect.bottom > mDisplayHeight) {
                int diff = mDisplayHeight - rect.bottom;
                rect.offset(0, diff);
            }
            // The window is grown by the shadow padding on every side, so its visible content
            // matches rect exactly.
            lp.x = rect.left - mShadowPaddingRect.left;
            lp.y = rect.top - mShadowPaddingRect.top;
            lp.width = rect.width()
                    + mShadowPaddingRect.left + mShadowPaddingRect.right;
            lp.height = rect.height()
                    + mShadowPaddingRect.top + mShadowPaddingRect.bottom;
        } else {
            // Without a rect, the default content size is centred using the minimum size alone;
            // the padding is added only to the width and height.
            lp.x = (mDisplayWidth - mMinWidth) / 2;
            lp.y = (mDisplayHeight - mMinHeight) / 2;
            lp.width = mMinWidth + mShadowPaddingRect.left + mShadowPaddingRect.right;
            lp.height = mMinHeight + mShadowPaddingRect.top + mShadowPaddingRect.bottom;
        }

        mLastPositionX = lp.x;
        mLastPositionY = lp.y;
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        mSmartWindow.setAttributes(lp);
        lp.setTitle("SmartWindow");
        mWindowManager.updateViewLayout(mSmartWindow.getDecorView(), lp);

        // The list is built if it is empty, so the adapter created below has items to read.
        if (mFBInfo.getPopupAppCnt() == 0) {
            mFBInfo.makeFlashBarList();
        }

        mSmartWindowAdapter = new SmartWindowAdapter(mContext);
        mSmartWindowGridView.setAdapter(mSmartWindowAdapter);
        // A grid without items cannot take focus, so the focus for the back key is asked for once
        // the adapter is set.
        mSmartWindowGridView.requestFocus();

        mFBService.makeSmartEditWindow();
    }

    /**
     * Clamps the height/width ratio of lp into the display ratio plus or minus
     * PEN_WINDOW_RATIO_MARGIN. On a 1080x1920 display the lower limit is about 0.778, so a 900x600
     * lp (ratio 0.667) keeps its height and its width drops to 600 / 0.778, or 771.
     */
    public void keepLaunchedWindowRatio(LayoutParams lp) {
        float disPlayRatio = (float) mDisplayHeight / (float) mDisplayWidth;
        float currentRatio = (float) (lp.height / (float) lp.width);

        if (currentRatio < disPlayRatio - PEN_WINDOW_RATIO_MARGIN) {
            if (lp.height > lp.width * (disPlayRatio - PEN_WINDOW_RATIO_MARGIN)) {
                lp.height = (int) (lp.width * (disPlayRatio - PEN_WINDOW_RATIO_MARGIN));
            } else {
                lp.width = (int) (lp.height / (disPlayRatio - PEN_WINDOW_RATIO_MARGIN));
            }
        } else if (currentRatio > disPlayRatio + PEN_WINDOW_RATIO_MARGIN) {
            if (lp.height > lp.width * (disPlayRatio + PEN_WINDOW_RATIO_MARGIN)) {
                lp.height = (int) (lp.width * (disPlayRatio + PEN_WINDOW_RATIO_MARGIN));
            } else {
                lp.width = (int) (lp.height / (disPlayRatio + PEN_WINDOW_RATIO_MARGIN));
            }
        }
    }

    /**
     * The adapter is reset only when pkgManagerList reports a change, which forces the grid to
     * rebuild its items.
     */
    public void pkgManagerList(Intent intent) {
        if (mFBInfo.pkgManagerList(intent, true)) {
            mSmartWindowGridView.setAdapter(mSmartWindowAdapter);
        }
    }

    /**
     * Grid adapter. The count and the shadowed icons come from the list obtained at construction,
     * and the click intent comes from getFlashBarIntent by position.
     */
    class SmartWindowAdapter extends BaseAdapter {
        Context context = null;
        private LayoutInflater mInflater;
        private List<LaunchItem> mAppListSmart = new ArrayList<LaunchItem>();
        public SmartWindowAdapter(Context c) {
            context = c;
            mInflater = LayoutInflater.from(c);
            mAppListSmart = mFBInfo.getAppListForSmartWindow();
        }

        @Override
        public int getCount() {
            return mAppListSmart.size();
        }

        @Override
        public Object getItem(int pos) {
            return mAppListSmart.get(pos);
        }

        /**
         * Inflates an item without attaching it to the parent, stores a view holder in its tag and
         * attaches the item drag listener to its root.
         */
        public View createView(ViewGroup parent, int position) {
            View convertView = mInflater.inflate(
                    R.layout.multiwindow_tray_smart_window_item_layout, parent,
                    false);

            SmartWindowItemViewHolder viewHolder = new SmartWindowItemViewHolder();
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.ItemIcon);
            viewHolder.labelView = (TextView) convertView.findViewById(R.id.ItemLabel);

            viewHolder.contentView = (LinearLayout) convertView;
            viewHolder.setOnDragListener(mSmartWindowItemDragListener);

            convertView.setTag(viewHolder);

            return convertView;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            SmartWindowItemViewHolder viewHolder;
            if (convertView == null) {
                convertView = createView(parent, pos);

                if (convertView.getParent() != null) {
                    throw new RuntimeException("Recycled child has parent");
                }
            } else {
                if (convertView.getParent() != null) {
                    throw new RuntimeException("Recycled child has parent");
                }
            }

            viewHolder = (SmartWindowItemViewHolder) convertView.getTag();

            final int id = pos;

            // The label and icon are first set from getSmartWindowItemByIndex; for positions
            // inside the list they are then replaced below by the shadowed icon and the title from
            // mAppListSmart.
            final LaunchItem pkgItem = mFBInfo.getSmartWindowItemByIndex(pos, false);

            CharSequence canonical = pkgItem.getTitle();
            viewHolder.labelView.setText(canonical);
            viewHolder.labelView.setTextColor(0xff474747);
            viewHolder.iconView.setContentDescription(canonical);

            viewHolder.iconView.setImageDrawable(pkgItem.getIcon());

            // The grid passes positions below getCount, which is this list's size, so this branch
            // runs for every item the grid asks for.
            if (pos < mAppListSmart.size()) {
                viewHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mHasEditWindow) {
                            return;
                        }
                        List<Intent> lIntent = mFBInfo.getFlashBarIntent(id, true, true);
                        // The item launches only when exactly one intent comes back for it.
                        if (!lIntent.isEmpty() && lIntent.size() == 1) {
                            Intent intent = lIntent.get(0);

                            Rect displayFrame = new Rect();
                            LayoutParams lp = mSmartWindow.getAttributes();

                            ActivityInfo aInfo = intent.resolveActivityInfo(mContext.getPackageManager(), 0);
                            // When the target activity is fixed to the other orientation, the
                            // window size and the stored display size are both swapped. The ratio
                            // check then works in the target's orientation, and the swapped
                            // display fields stay swapped afterwards.
                            if (aInfo==null) { // no activity info: keep the current size
                            } else if (aInfo.screenOrientation ==  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                                    && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                int temp = lp.width;
                                lp.width = lp.height;
                                lp.height = temp;
                                temp = mDisplayHeight;
                                mDisplayHeight = mDisplayWidth;
                                mDisplayWidth = temp;
                            } else if (aInfo.screenOrientation ==  ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                    && mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                int temp = lp.width;
                                lp.width = lp.height;
                                lp.height = temp;
                                temp = mDisplayHeight;
                                mDisplayHeight = mDisplayWidth;
                                mDisplayWidth = temp;
                            }
                            keepLaunchedWindowRatio(lp);
                            // The launch bounds are the window's content area without its shadow:
                            // with x 100, left padding 20, width 600 and 20 px of padding on each
                            // side, the bounds run from 120 to 680.
                            displayFrame.left = lp.x + mShadowPaddingRect.left;
                            displayFrame.top = lp.y + mShadowPaddingRect.top;

                            displayFrame.right = (displayFrame.left + lp.width)
                                    - (mShadowPaddingRect.left + mShadowPaddingRect.right);
                            displayFrame.bottom = (displayFrame.top + lp.height)
                                    - (mShadowPaddingRect.top + mShadowPaddingRect.bottom);

                            MultiWindowStyle mwStyle = new MultiWindowStyle(2);
                            mwStyle.setOption(2048, true);
                            mwStyle.setBounds(displayFrame);

                            Display display = mWindowManager.getDefaultDisplay();
                            Point size = new Point();
                            display.getSize(size);
                            // The minimum size is 40% of the display in each direction: on a
                            // 1080x1920 display that is 432x768, and the rotated copy is 768x432
                            // for the other orientation.
                            Rect minSize = new Rect(0, 0, (int) (size.x*0.4f), (int) (size.y*0.4f));
                            Rect rotatedMinSize = new Rect(minSize);
                            rotatedMinSize.right = rotatedMinSize.left + minSize.height();
                            rotatedMinSize.bottom = rotatedMinSize.top + minSize.width();
                            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                mwStyle.setMinBoundForPortraitOrientation(minSize);
                                mwStyle.setMinBoundForLandscapeOrientation(rotatedMinSize);
                            } else {
                                mwStyle.setMinBoundForLandscapeOrientation(minSize);
                                mwStyle.setMinBoundForPortraitOrientation(rotatedMinSize);
                            }
                            MultiWindowStyle.setMultiWindowStyle(intent, mwStyle);
                            // The smart window closes right after the launch request, which also
                            // hides and saves the edit window.
                            mContext.startActivity(intent);
                            closeSmartWindow();
                        }
                    }
                });

                // The icon is rendered to a bitmap at its intrinsic size, so it must report a
                // positive intrinsic width and height, and that bitmap is given a shadow.
                Drawable iconDrawable = mAppListSmart.get(pos).getIcon();
                Bitmap bitmap = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
                iconDrawable.draw(canvas);

                Bitmap shadowedBitmap = ClipImageLibrary.makeImageShadow(bitmap, 3, 0, 5);
                viewHolder.iconView.setImageBitmap(shadowedBitmap);
                viewHolder.iconView.setFocusable(false);
                viewHolder.labelView.setText(mAppListSmart.get(pos).getTitle());
                viewHolder.labelView.setMaxLines(1);

                // Attaches the long-press timer; the drag listener is attached again here even
                // though createView already set it.
                viewHolder.setOnTouchListener(mSmartWindowItemTouchListener);
                viewHolder.setOnDragListener(mSmartWindowItemDragListener);

                convertView.setTag(viewHolder);
                convertView.setContentDescription(mAppListSmart.get(pos).getTitle());
            }

            convertView.setTag(viewHolder);

            return convertView;
        }

        @Override
        public long getItemId(int id) {
            // Every item reports id 0, so the adapter offers no stable ids.
            return 0;
        }
    }

    /**
     * The listeners are attached to the root LinearLayout, which is the grid's direct child, so
     * findCurIndex can match drag targets by identity.
     */
    static final class SmartWindowItemViewHolder {
        ImageView iconView;
        TextView labelView;
        LinearLayout contentView;

        public void setOnDragListener(OnDragListener smartWindowItemDragListener) {
            contentView.setOnDragListener(smartWindowItemDragListener);
        }

        public void setOnTouchListener(OnTouchListener smartWindowItemTouchListener) {
            contentView.setOnTouchListener(smartWindowItemTouchListener);
        }

        public void setOnClickListener(OnClickListener smartWindowItemClickListener) {
            contentView.setOnClickListener(smartWindowItemClickListener);
        }
    }

    /**
     * In drag mode the scroll-view listener is also attached to the dim window, and
     * FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it. Leaving
     * drag mode clears the flag, and the layout is pushed in both cases.
     */
    private void setDragWindow(boolean isDragMode) {
        LayoutParams lp = mSmartWindow.getAttributes();
        if (isDragMode) {
            mDragWindow = mFBService.getDimWindow();
            if (mDragWindow != null) {
                mDragWindow.getDecorView().setOnDragListener(
                        mSmartWindowDragListener);
                lp.flags |= LayoutParams.FLAG_NOT_TOUCH_MODAL;
            }
        } else {
            mDragWindow = null;
            lp.flags &= ~LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        mWindowManager.updateViewLayout(mSmartWindow.getDecorView(), lp);
    }

    /**
     * The edit window goes first, because hideSmartEditWindow saves the list; then the service
     * removes this window.
     */
    public void closeSmartWindow() {
        hideSmartEditWindow();

        mFBService.removeSmartWindow();
    }

    /**
     * Nothing happens unless a window has been bound by setSmartWindow.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (mSmartWindow != null) {
            updateSmartWindowPosition();
            if (mSmartEditWindow != null) {
                mSmartEditWindow.onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * Assumes a rotation: width and height are always swapped. With a 600x900 window on a
     * 1920x1080 display, the window becomes 900x600 and keeps its last recorded x and y unless it
     * would run past an edge.
     */
    public void updateSmartWindowPosition() {
        Point fullscreen = new Point();
        mWindowManager.getDefaultDisplay().getSize(fullscreen);
        mDisplayWidth = fullscreen.x;
        mDisplayHeight = fullscreen.y;

        LayoutParams lp = mSmartWindow.getAttributes();

        // Swap window width and height
        int temp = lp.width;
        lp.width = lp.height;
        lp.height = temp;

        // A window taller than the space below the status bar is shortened by the status bar
        // height only: 1050 on a 1080 px display with a 72 px bar becomes 978.
        if (lp.height > mDisplayHeight - mStatusBarHeight) {
            lp.height -= mStatusBarHeight;
        }

        // The window is pinned to the right or bottom edge when it would overflow there; otherwise
        // it returns to the position recorded in setSmartWindow.
        if (mDisplayWidth < lp.x + lp.width) {
            lp.x = mDisplayWidth - lp.width;
        } else {
            lp.x = mLastPositionX;
        }

        if (mDisplayHeight < lp.y + lp.height) {
            lp.y = mDisplayHeight - lp.height;
        } else {
            lp.y = mLastPositionY;
        }

        if (lp.y < mStatusBarHeight) {
            lp.y = mStatusBarHeight;
        }

        mSmartWindow.setAttributes(lp);
        mWindowManager.updateViewLayout(mSmartWindow.getDecorView(), lp);
        mSmartWindowGridView.requestFocus();

        // Setting the adapter again makes the grid rebuild every item for the new size.
        if (mFBInfo.getPopupAppCnt() == 0) {
            mFBInfo.makeFlashBarList();
        }
        mSmartWindowGridView.setAdapter(mSmartWindowAdapter);
    }

    /**
     * Resetting the adapter after notifying forces the grid to recreate its children, which also
     * refreshes the child count that checkAppListLayout compares.
     */
    public void updateSmartWindowRelayout() {
        mSmartWindowAdapter.notifyDataSetChanged();
        mSmartWindowGridView.setAdapter(mSmartWindowAdapter);
    }

    public void refreshAppList() {
        mFBInfo.makeFlashBarList();
    }

    public void setSmartEditWindow(Window window) {
        mSmartEditWindow.setWindow(window, mFBInfo);
    }

    /**
     * Leaves edit mode: the flag is cleared, the list order is saved, and the edit window is
     * hidden, kept for the next show; the service removes it together with this window.
     */
    public void hideSmartEditWindow() {
        mHasEditWindow = false;

        mFBInfo.savePopupList();

        mSmartEditWindow.setEditWindowVisibility(false);
    }

    /**
     * Decides whether the pointer is in an auto-scroll margin. With the window at y 200, an 80 px
     * title, a 50 px margin and an 800 px scroll view, the pointer scrolls up above 330 and down
     * below 950. rawEnd is the item's screen top plus the event's y.
     */
    private boolean decideScrollMove(View view, DragEvent event) {
        boolean bReturn = false;
        if (view == null) {
            return bReturn;
        }

        int AREA_MARGIN = mSmartWindowGridView.getChildAt(0)
                .getMeasuredHeight() / 3;

        int[] mOffset = new int[2];
        view.getLocationOnScreen(mOffset);
        int rawEnd = mOffset[1] + (int) event.getY();
        LayoutParams lp = mSmartWindow.getAttributes();
        int scrollBoundUp = lp.y + mSmartWindowTitle.getMeasuredHeight()
                + AREA_MARGIN;
        int scrollBoundDown = lp.y + mSmartWindowScrollView.getMeasuredHeight()
                - AREA_MARGIN;
        int y = (int) event.getY(); // unused
        // Scrolling is considered only during an active grid drag or in edit mode; inside the
        // middle band any running scroll is stopped.
        if (mcurSrcIndex != -1 || mHasEditWindow) {
            if (rawEnd > scrollBoundDown) {
                mScrollDirection = 4;
                bReturn = true;
            } else if (rawEnd < scrollBoundUp) {
                mScrollDirection = 3;
                bReturn = true;
            } else {
                if (mDragHandler.hasMessages(3)) {
                    mDragHandler.removeMessages(3);
                }
            }
        }
        // On first reaching a margin, the delay resets to 50, a tick is posted at once and
        // doOneTimeAfterDragStarts is set, and false is returned so the current event still
        // reorders.
        if (bReturn && !mDragHandler.hasMessages(3)) {
            Message msg = Message.obtain();
            SCROLL_MOVE_DELAY = 50;
            msg.what = 3;
            mDragHandler.sendMessage(msg);
            doOneTimeAfterDragStarts = true;
            bReturn = false;
        }
        return bReturn;
    }

    /**
     * Moves the edit entry into the list at dstIndex - 1, rebuilds the grid and treats dstIndex as
     * the new source slot.
     */
    private boolean addAndChangelistItem(int dstIndex, int editIndex) {
        mFBInfo.moveToSmartWindowItem(dstIndex - 1, editIndex);
        updateSmartWindowRelayout();
        mcurSrcIndex = dstIndex;
        return true;
    }

    /**
     * Returns false and changes nothing when both indices are equal; otherwise it reorders
     * (destination first, then source), refreshes the grid and makes the destination the new
     * source.
     */
    private boolean changelistItem(int srcIndex, int dstIndex) {
        boolean bSambeFlag = false;
        if (srcIndex == dstIndex) {
            bSambeFlag = false;
        } else {
            mFBInfo.reorderSmartWindowList(dstIndex, srcIndex);
            mSmartWindowAdapter.notifyDataSetChanged();
            mcurSrcIndex = dstIndex;
            bSambeFlag = true;
        }
        return bSambeFlag;
    }

    /**
     * DRAG_EXITED removes the provisional entry and refreshes only if the grid count is out of
     * step; DRAG_LOCATION inserts it, but only while mAppListDragMode is set. Every call records
     * appListIndex as the source slot and returns true.
     */
    private boolean changlistItemFromEditList(int appListIndex,
            int editListIndex, int event) {

        if (event == DragEvent.ACTION_DRAG_EXITED) {
            mFBInfo.changeSmartWindowItem(appListIndex, editListIndex, false);
            if (checkAppListLayout()) {
                mSmartWindowAdapter.notifyDataSetChanged();
                mSmartWindowGridView.invalidateViews();
            }
        } else if (event == DragEvent.ACTION_DRAG_LOCATION
                && mAppListDragMode) {
            mFBInfo.changeSmartWindowItem(appListIndex, editListIndex, true);
            mSmartWindowAdapter.notifyDataSetChanged();
            mSmartWindowGridView.invalidateViews();
        }
        mcurSrcIndex = appListIndex;
        return true;
    }

    /**
     * True when the grid's attached children differ in number from the list's item count, which
     * means the grid needs rebuilding.
     */
    public boolean checkAppListLayout() {
        return (mFBInfo.getPopupAppCnt() != mSmartWindowGridView
                .getChildCount());
    }

    /**
     * Returns the child index of v among the grid's attached children by identity, or -1 when v is
     * not a LinearLayout or is not a current child.
     */
    private int findCurIndex(View v) {
        int appListSize = 0;
        if (v instanceof LinearLayout) {
            LinearLayout item = (LinearLayout) v;

            appListSize = mSmartWindowGridView.getChildCount();

            for (int i = 0; i < appListSize; i++) {
                if (item == (LinearLayout) mSmartWindowGridView
                        .getChildAt(i)) {
                    return i;
                }
            }
        } else {
            return -1;
        }
        return -1;
    }
}
