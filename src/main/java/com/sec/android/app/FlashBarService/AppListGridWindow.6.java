/*
 * Builds and drives an app tray shown in its own window. makeFlashBarLayout looks up the views and
 * attaches the shared listeners. It also sets up a bezel drawer whose callbacks resize the window
 * between a narrow edge strip and the expanded tray width. During item drags, decideScrollMove
 * posts auto-scroll messages to mDragHandler. The reorder helpers edit mMultiWindowTrayInfo, then
 * refresh either the grid adapter or the scroll-view lists, and record the new source index in
 * mcurSrcIndex. Small helpers read and write tray settings through MultiUserPreferences and pick
 * the move button image from the tray position and pressed state.
 */
package com.sec.android.app.FlashBarService;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayoutMW;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.List;

public class AppListGridWindow extends AbstractAppListWindow {

    /**
     * Static, so it is shared by every instance; decideScrollMove sets it back to 5 each time it
     * starts a new auto-scroll message.
     */
    private static int SCROLL_MOVE_DELAY = 5;


    private ViewGroup mMainFrame;
    private ImageView mAppTrayBG;
    private HorizontalScrollView mFlashBarHorizontal;
    private ScrollView mFlashBarVertical;
    private LinearLayout mTopLayoutHorizontal;
    private LinearLayout mTopLayoutVertical;

    private LinearLayout mRecentLayout;
    private Button mEditBtn;
    private Button mEditBtn_h;
    private Button mTemplateBtn;
    private Button mTemplateBtn_h;
    private RelativeLayout mEditLayout;
    private RelativeLayout mEditLayout_h;
    private MultiWindowTrayGridView mAppListGridView;

    private FrameLayout mBezelDrawer;
    private DrawerLayoutMW mBezelDrawerLayout;

    private TextView mRunningAppsTab;
    private MultiWindowTrayGridView mRunningAppGridView;
    private TextView mMultiWindowAppsTab;
    private ImageView mMoveBtn;

    private int mAvailableAppCnt;
    private int mDisplayHeight;
    private int mDisplayWidth;
    /**
     * Last offset reported by onDrawerSlide; when the drawer goes to state 0, a value of exactly 0
     * is taken to mean the drawer ended fully closed.
     */
    private float mLastDrawerSlideOffset;
    private Window mWindowAppList;
    /**
     * Subtracted together with mMoveBtnShadowMargin from the expanded width when the drawer state
     * changes.
     */
    private int mMoveBtnOverlapMargin;
    private int mMoveBtnShadowMargin;
    private boolean mIsPressMoveBtn;
    private boolean mBezelUI;
    /**
     * Window width, in pixels, while the drawer is closed, and the width of the touchable region
     * set in onDrawerClosed.
     */
    private int mBezelRecognitionArea;
    private boolean mIsBezelOpened;
    private List<LinearLayout> mAppListHorizontal;
    private List<LinearLayout> mAppListVertical;
    /**
     * Compared against 101 to 104 throughout; 103 and 104 make decideScrollMove measure against
     * display height, and 104 also places the window against the far edge of the display.
     */
    private int mAppListPosition;
    private boolean mOpenPocketTray;
    private boolean mAppListDragMode;
    /**
     * Index of the item being dragged; -1 means no source, and unless edit mode is on,
     * decideScrollMove then does nothing.
     */
    private int mcurSrcIndex;
    /**
     * Set by decideScrollMove to 1, 2, 3 or 4 before it posts message 3 to mDragHandler.
     */
    private int mScrollDirection;
    private boolean mbEditmode;
    private int mGuideDockingMargin;
    private int mGuideDockingMarginFinger;
    /**
     * Set to true whenever decideScrollMove posts a new scroll message.
     */
    private boolean doOneTimeAfterDragStarts;
    Handler mDragHandler;
    View.OnTouchListener mMoveBtnTouchListener;
    View.OnLongClickListener mMoveBtnLongClickListener;
    View.OnDragListener mMoveBtnDragListener;
    View.OnTouchListener mFlashBarTouchListener;
    View.OnHoverListener mFlashBarHoverListener;
    View.OnClickListener mFlashBarEditListener;
    View.OnClickListener mFlashBarTemplateListener;
    View.OnDragListener mAppListDragListener;

    private Resources mResouces;
    private AppListAdapter mAppListAdapter;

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
        mBezelRecognitionArea = (int) mResouces.getDimension(2131296545);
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
                    viewRoot.setTransparentRegion(region);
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
                int screen_height = (int) (mResouces.getDimension(2131296275));
                int indicator_size = (int) (mResouces.getDimension(2131296276));
                int flashbarExpendedWidth = (int) mContext.getResources().getDimension(
                        2131296280);
                int offset = (int) mContext.getResources().getDimension(
                        2131296276) +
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
                                    2131296280);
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
                                    2131296280);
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
            mEditBtn.setText(mContext.getString(2131427336));
            mEditBtn_h.setText(mContext.getString(2131427336));
        } else {
            mEditBtn.setText(mContext.getString(2131427335));
            mEditBtn_h.setText(mContext.getString(2131427335));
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
        mTemplateBtn.setText(mContext.getString(2131427337));
        mTemplateBtn_h.setText(mContext.getString(2131427337));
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

        mGuideDockingMargin = (int) mResouces.getDimension(2131296345);
        mGuideDockingMarginFinger = (int) mResouces.getDimension(2131296346);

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
                    (int) mResouces.getDimension(2131296319);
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
                        mMoveBtn.setImageResource(2130837701);
                    } else {
                        mMoveBtn.setImageResource(2130837700);
                    }
                } else {
                    if (bPressedState == true) {
                        mMoveBtn.setImageResource(2130837702);
                    } else {
                        mMoveBtn.setImageResource(2130837699);
                    }
                }
                break;
            case 102:
                if (bdefaultImage == false) {
                    if (bPressedState == true) {
                        mMoveBtn.setImageResource(2130837632);
                    } else {
                        mMoveBtn.setImageResource(2130837631);
                    }
                } else {
                    if (bPressedState == true) {
                        mMoveBtn.setImageResource(2130837633);
                    } else {
                        mMoveBtn.setImageResource(2130837630);
                    }
                }
                break;
            case 103:
                if (bdefaultImage == false) {
                    if (bPressedState == true) {
                        mMoveBtn.setImageResource(2130837678);
                    } else {
                        mMoveBtn.setImageResource(2130837677);
                    }
                } else {
                    if (bPressedState == true) {
                        mMoveBtn.setImageResource(2130837679);
                    } else {
                        mMoveBtn.setImageResource(2130837676);
                    }
                }
                break;
            case 104:
                if (bdefaultImage == false) {
                    if (bPressedState == true) {
                        mMoveBtn.setImageResource(2130837691);
                    } else {
                        mMoveBtn.setImageResource(2130837690);
                    }
                } else {
                    if (bPressedState == true) {
                        mMoveBtn.setImageResource(2130837692);
                    } else {
                        mMoveBtn.setImageResource(2130837689);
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
}
