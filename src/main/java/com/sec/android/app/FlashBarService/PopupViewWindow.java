/*
 * Builds and runs a floating popup window that shows launch items as a paged grid and starts the
 * tapped one as a free-style window at the popup's bounds. The constructor reads dimensions and
 * services. setPopupViewWindow must then be called with a window that is already added, to bind
 * its views, clamp its position and build the ViewPager; its adapter makes one GridViewAdapter per
 * page over a slice of the list held by MultiWindowTrayInfo. mPopupViewPagerSelectedPage is the
 * shared page cursor: page changes, mark taps, the mouse wheel and edge-hover timers move it, and
 * the launch and press-shade code multiply it by the items-per-page count to get a list index.
 * Dragging the title shows a GuideView outline and commits the new position on release, and
 * configuration and edit-mode changes recompute size and position.
 */
package com.sec.android.app.FlashBarService;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.multiwindow.MultiWindowApplicationInfos;
import com.samsung.android.multiwindow.MultiWindowFacade;

public class PopupViewWindow {
    /**
     * Message codes for mTimerHandler. Hovering in the edge zones of the page mark strip posts
     * them with a 500 ms delay, and the handler then turns the page one step.
     */
    private final int POPUP_VIEW_PAGER_MOVE_LEFT = 203;
    private final int POPUP_VIEW_PAGER_MOVE_RIGHT = 204;
    private final float PEN_WINDOW_RATIO_MARGIN = 1.00f;

    private Context mContext;
    private Resources mResouces;
    private AppListController mAppListController;

    private MultiWindowTrayService mFBService;
    private MultiWindowTrayInfo mMultiWindowTrayInfo;
    private WindowManager mWindowManager;

    /**
     * Window bounds in screen coordinates. A title drag offsets this rect live and then uses it
     * for the final position. setPopupViewWindow leaves half the title background's height off its
     * bottom, while updatePopupViewWindowPosition sets it to the full window height.
     */
    private Rect mDisplayRect;
    /**
     * Created lazily on the first drag move and dismissed and set back to null on release, so each
     * drag gets a fresh overlay.
     */
    private GuideView mGuideWindowLayout;

    /**
     * Subtracted from the window position at setup and added back when placing the drag outline,
     * so the outline and the window share one origin.
     */
    private Rect mShadowPaddingRect = new Rect();

    /* Window Layout */
    private Window mPopUpViewWindow;

    /* Display Variable */
    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Half the real display size, rounded. It is used as the minimum size when clamping an
     * incoming rect and as the size of a centered window when no rect is given.
     */
    private int mMinWidth;
    private int mMinHeight;
    /**
     * Position recorded at setup. After a rotation it is restored whenever the window still fits
     * there.
     */
    private int mLastPositionX;
    private int mLastPositionY;
    /**
     * Upper limit for the window's y coordinate. It is also taken off the height when the window
     * is taller than the space below the status bar.
     */
    private int mStatusBarHeight;
    /**
     * Private copy of the configuration. Its orientation picks the portrait or landscape sizes and
     * layouts throughout the class.
     */
    private Configuration mLastConfig;
    private int mViewPagerMarkerSize;
    private int mViewPagerMarkerMarginLeft;
    /**
     * Items per page. It is the divisor in the page count, and page * items + in-page index gives
     * an index into the whole list. A value of zero would make the integer division in getCount
     * throw ArithmeticException.
     */
    private int mPopupWindowItemNum;
    /**
     * Wrapper size for portrait. In landscape the width and height are swapped everywhere they are
     * used.
     */
    private int mPopupViewWrapperWidth;
    private int mPopupViewWrapperHeight;
    private int mPopupViewTitleMargin;
    private int mPopupViewPagerPortHeight;
    private int mPopupViewPagerLandHeight;
    /**
     * Width of the zone at each end of the page mark strip where hovering turns the page.
     */
    private int mViewPagerScrollHoverMargin;

    /* PopupViewEditWindow */
    protected PopupViewEditWindow mPopupViewEditWindow = null;
    /**
     * True while edit mode is on. It disables title dragging and the title hover icon, and it
     * reserves the edit tray height at the bottom when positioning.
     */
    private boolean mHasEditWindow = false;

    /* Icons on Title */
    private ImageView mPopupViewEditButton;
    private ImageView mPopupViewWindowCloseButton;
    private ImageView mPopupViewTitle;
    private RelativeLayout mPopupViewTitleButtons;

    /* ViewPager */
    private ViewPager mPopupViewPager;
    /**
     * Written as a side effect of ViewPagerAdapter.getCount. It bounds moveViewPagerRight and sets
     * how many markers initViewPageMark builds.
     */
    private int mPopupViewPageCount;
    /**
     * Current page. onPageSelected updates it, and it is reset to 0 on close, on a non-rotated
     * pager build and in initViewPageMark.
     */
    private int mPopupViewPagerSelectedPage;
    private ViewPagerAdapter mPopupViewPagerAdapter;
    /* ViewPager Mark */
    private LinearLayout mViewPagerMark;
    /**
     * Latches that keep hover from queuing more than one delayed move per visit to an edge zone.
     * The move methods and hover enter/exit clear them.
     */
    private boolean mViewPagerMoveLeft;
    private boolean mViewPagerMoveRight;

    private RelativeLayout mPopupViewPagerWrapper;

    private MultiWindowApplicationInfos mApplicationInfos = null;
    private MultiWindowFacade mMultiWindowFacade = null;
    /**
     * Overlay that draws a frame outline plus a header image at a given rectangle while the title
     * is dragged. It is a non-touchable, non-focusable sub panel that takes its window token from
     * the parent view, so it can only be shown while that view is attached.
     */
    private static class GuideView extends FrameLayout {
        private View mBorderView;
        private ImageView mFakeHeaderView;
        private Context mContext;
        private View mParent;
        private WindowManager mWindowManager;
        private boolean mShowing;

        public GuideView(View view) {
            super(view.getContext());
            mParent = view;
            mContext = view.getContext();
            mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }

        /**
         * Removes the overlay only when it is showing, so calling it twice or before show is
         * harmless.
         */
        public void dismiss() {
            if (mShowing) {
                mWindowManager.removeViewImmediate(this);
                mShowing = false;
            }
        }

        /**
         * The first call builds the children and adds the overlay window. Later calls only move
         * and resize the existing children.
         */
        public void show(int x, int y, int width, int height) {
            if (!mShowing) {
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.gravity = Gravity.START | Gravity.TOP;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.format = PixelFormat.TRANSPARENT;
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
                lp.token = mParent.getWindowToken();
                lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

                // Children are built once per GuideView. The header is centered horizontally on
                // the outline's top edge and raised by half its own height so that it straddles
                // that edge.
                if (mBorderView == null) {
                    mBorderView = new View(mContext);
                    mFakeHeaderView = new ImageView(mContext);
                    mBorderView.setBackgroundResource(R.drawable.pen_window_recent_frame);
                    mFakeHeaderView.setBackgroundResource(R.drawable.pen_window_frame_header);
                    mFakeHeaderView.setVisibility(View.VISIBLE);
                    LayoutParams vlp = new LayoutParams(width, height);
                    vlp.leftMargin = x;
                    vlp.topMargin = y;
                    addView(mBorderView, vlp);
                    Drawable d = mFakeHeaderView.getBackground();
                    LayoutParams flp = new LayoutParams(d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    // Example: x=100, width=600, header intrinsic width 200 gives leftMargin
                    // 100+(600-200)/2 = 300.
                    flp.leftMargin = x + (width - d.getIntrinsicWidth()) / 2;
                    flp.topMargin = y - d.getIntrinsicHeight() / 2;
                    addView(mFakeHeaderView, flp);
                }
                mWindowManager.addView(this, lp);
                mShowing = true;
            }
            else {
                // Margin and size changes on existing layout params take effect only after
                // requestLayout. The header width comes from the params set on the first call,
                // which hold the drawable's intrinsic size.
                LayoutParams vlp = (LayoutParams) mBorderView.getLayoutParams();
                vlp.leftMargin = x;
                vlp.topMargin = y;
                vlp.width = width;
                vlp.height = height;
                LayoutParams flp = (LayoutParams) mFakeHeaderView.getLayoutParams();
                flp.leftMargin = x + (width - flp.width) / 2;
                flp.topMargin = y - flp.height / 2;
                mBorderView.requestLayout();
                mBorderView.invalidate();
            }
        }
    }

    /**
     * Detaches the list size listener, closes the edit window and saves the list through
     * hidePopupViewEditWindow, asks the service to remove this window, and resets the page so the
     * next open starts on page 0.
     */
    public void closePopupViewWindow() {
        mMultiWindowTrayInfo.setAppListSizeChangeListener(null);
        hidePopupViewEditWindow();
        mFBService.removePopupViewWindow();
        mPopupViewPagerSelectedPage = 0;
    }

    /**
     * Binds the title buttons, pager and page marks of an already-added window. It then clamps the
     * requested rect, sizes and places the window, builds the pager and its markers, and attaches
     * the touch, wheel and page-change listeners. The caller's rect is changed in place.
     */
    public void setPopupViewWindow(Window window, Rect rect, MultiWindowTrayService flashbarService) {
        mFBService = flashbarService;
        mPopUpViewWindow = window;
        mPopupViewTitleButtons = (RelativeLayout) mPopUpViewWindow.findViewById(R.id.popup_view_title_buttons);
        mPopupViewEditButton = (ImageView) mPopUpViewWindow.findViewById(R.id.popup_view_edit_button);
        mPopupViewWindowCloseButton = (ImageView) mPopUpViewWindow.findViewById(R.id.popup_view_window_close_button);
        mPopupViewEditButton.setOnClickListener(mEditSmartWindowListener);
        mPopupViewWindowCloseButton.setOnClickListener(mClosePopupViewWindowListener);
        mPopupViewTitle = (ImageView) mPopUpViewWindow.findViewById(R.id.popup_view_title);
        mPopupViewTitle.setOnTouchListener(mTitleTouchListener);
        mPopupViewTitle.setOnHoverListener(mTitleHoverListener);
        mPopupViewPagerWrapper = (RelativeLayout) mPopUpViewWindow.findViewById(R.id.popup_view_pager_wrapper);
        mPopupViewPager = (ViewPager) mPopUpViewWindow.findViewById(R.id.popup_pager_view);
        mViewPagerMark = (LinearLayout) mPopUpViewWindow.findViewById(R.id.popup_view_page_mark);
        mViewPagerMark.setOnHoverListener(mPopupViewPagerHoverListener);
        Point displaySize = new Point();
        // Real size includes system decoration areas. updatePopupViewWindowPosition uses getSize
        // instead.
        mWindowManager.getDefaultDisplay().getRealSize(displaySize);
        mDisplayWidth = displaySize.x;
        mDisplayHeight = displaySize.y;
        // Example: a real width of 1080 gives 540.5, truncated to 540.
        mMinWidth = (int) (mDisplayWidth * 0.5f + 0.5f);
        mMinHeight = (int) (mDisplayHeight * 0.5f + 0.5f);
        mLastConfig = new Configuration(mResouces.getConfiguration());
        WindowManager.LayoutParams params = mPopUpViewWindow.getAttributes();
        // The order matters: the top is raised first, then the size is grown to the minimum
        // rightward and downward, then the rect is shifted back inside the display. Example on
        // 1080x1920 with a 72 px status bar and a 540x960 minimum: (900,50,1000,300) becomes top
        // 72, right 1440, bottom 1032, then shifts left by 360 to (540,72,1080,1032). Only the
        // position is used; the size comes from the wrapper dimensions.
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
                int offset = mDisplayWidth - rect.right;
                rect.offset(offset, 0);
            }
            if (rect.bottom > mDisplayHeight) {
                int offset = mDisplayHeight - rect.bottom;
                rect.offset(0, offset);
            }
            params.x = rect.left - mShadowPaddingRect.left;
            params.y = rect.top - mShadowPaddingRect.top;
            if (mLastConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.width = mPopupViewWrapperWidth;
                params.height = mPopupViewWrapperHeight + mPopupViewTitleMargin;
            } else {
                params.width = mPopupViewWrapperHeight;
                params.height = mPopupViewWrapperWidth + mPopupViewTitleMargin;
            }
        } else {
            // With no rect the window is centered at the minimum size. Example on 1080x1920: x =
            // 270, y = 480.
            params.x = (mDisplayWidth - mMinWidth) / 2;
            params.y = (mDisplayHeight - mMinHeight) / 2;
            params.width = mMinWidth + mShadowPaddingRect.left + mShadowPaddingRect.right;
            params.height = mMinHeight + mShadowPaddingRect.top + mShadowPaddingRect.bottom;
        }
        // Half of the title background's intrinsic height is left off the bottom of mDisplayRect;
        // it is 0 when the title has no background.
        int buttonMargin = 0;
        if (mPopupViewTitle.getBackground() != null) {
            buttonMargin = mPopupViewTitle.getBackground().getIntrinsicHeight() / 2;
        }
        mDisplayRect = new Rect(params.x, params.y, params.x + params.width, params.y + params.height - buttonMargin);
        // Remember the current position as the last position.
        mLastPositionX = params.x;
        mLastPositionY = params.y;
        // TOP|LEFT gravity makes x and y absolute offsets from the top-left of the screen.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        mPopUpViewWindow.setAttributes(params);
        // The title is set on the same params object that is passed to updateViewLayout just
        // below.
        params.setTitle("PopupViewWindow");
        mWindowManager.updateViewLayout(mPopUpViewWindow.getDecorView(), params);
        // Builds the list first if the count queried with key 103 is empty, so the adapter has
        // items to page.
        if (mMultiWindowTrayInfo.getViewPagerAppListCnt(103) == 0) {
            mMultiWindowTrayInfo.makeFlashBarList();
        }
        // The adapter constructor prepares the pager list, so it has to exist before
        // makePopupViewPagerPort/Land attach it.
        mPopupViewPagerAdapter = new ViewPagerAdapter(mContext);
        if (mLastConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            makePopupViewPagerPort(false);
        } else {
            makePopupViewPagerLand(false);
        }

        // Depends on mPopupViewPageCount, which the adapter's getCount sets when the pager queries
        // it during setCurrentItem in the builders above.
        initViewPageMark();
        mPopupViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int positoin, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Dims the previous marker to alpha 102 and scales the new one by 1.2 about its
                // center. Example with a 20 px marker: translate (20-24)/2 = -2 on each axis.
                ImageView view = (ImageView) mViewPagerMark.getChildAt(mPopupViewPagerSelectedPage);
                view.setImageMatrix(null);
                view.setImageAlpha(102);
                view = (ImageView) mViewPagerMark.getChildAt(position);
                Matrix m = view.getImageMatrix();
                m.postScale(1.2f, 1.2f);
                m.postTranslate((mViewPagerMarkerSize - (mViewPagerMarkerSize * 1.2f)) / 2, (mViewPagerMarkerSize - (mViewPagerMarkerSize * 1.2f)) / 2);
                view.setImageMatrix(m);
                view.setImageAlpha(255);
                mPopupViewPagerSelectedPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Returns false so the pager still handles the touch after the title buttons are hidden.
        mPopupViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hide the title buttons when the view pager is touched.
                if(mPopupViewTitleButtons != null){
                    mPopupViewTitleButtons.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // Hide the title buttons when the window itself is touched.
        mPopUpViewWindow.getDecorView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mPopupViewTitleButtons != null){
                    mPopupViewTitleButtons.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // Scroll wheel moves the view pager between pages
        mPopUpViewWindow.getDecorView().setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View view, MotionEvent event) {

                // Only pointer-class scroll events count. With Shift held, the vertical wheel acts
                // as horizontal: an AXIS_VSCROLL of -1 gives hscroll 1 and moves right. Without
                // Shift, a wheel-down AXIS_VSCROLL of -1 gives vscroll 1, which also moves right.
                // Each event turns one page at most.
                if ((event.getSource() & android.view.InputDevice.SOURCE_CLASS_POINTER) != 0
                     && event.getAction() == MotionEvent.ACTION_SCROLL) {
                    float hscroll;
                    float vscroll;
                    if ((event.getMetaState() & KeyEvent.META_SHIFT_ON) != 0) {
                        hscroll = -event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                        vscroll = 0;
                    } else {
                        hscroll = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
                        vscroll = -event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                    }
                    if (hscroll != 0 || vscroll != 0) {
                        // scrolling right or down moves to the next page, otherwise to the previous one
                        if(hscroll > 0 || vscroll > 0) {
                            moveViewPagerRight();
                        } else {
                            moveViewPagerLeft();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        mMultiWindowTrayInfo.setAppListSizeChangeListener(new MultiWindowTrayInfo.AppListSizeChangeListener() {
           @Override
           public void notifyAppListSizeChanged() {
           }
        });
    }

    /**
     * Attached to the grid view of each page. Back on key up closes the popup, and Enter on key up
     * launches the selected grid item. Both keys are consumed on key down as well.
     */
    private View.OnKeyListener mPopupViewWindowKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                closePopupViewWindow();
                if (mPopupViewEditWindow != null) {
                    mFBService.removePopupViewEditWindow();
                    mFBService.removePopupViewWindow();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // getSelectedItemId returns GridViewAdapter.getItemId, which is the page
                    // offset plus the position, so this is an index into the whole list. A
                    // negative selection means no item is selected, and the key is swallowed.
                    int position = (int) (((GridView) v).getSelectedItemId());
                    if (((GridView) v).getSelectedItemPosition() < 0 || position < 0)
                        return true;
                    WindowManager.LayoutParams params = mPopUpViewWindow.getAttributes();
                    // The launch bounds are the popup's own bounds with the top moved down by the
                    // title margin.
                    mAppListController.startFreeStyleActivity(position, params.x, params.y + mPopupViewTitleMargin, params.x + params.width, params.y + params.height);
                    closePopupViewWindow();
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Clears the latch so the next hover in the left zone can queue another move. On the first
     * page nothing else happens.
     */
    public void moveViewPagerLeft() {
        mViewPagerMoveLeft = false;
        if (mPopupViewPagerSelectedPage != 0) {
            mPopupViewPager.setCurrentItem(mPopupViewPagerSelectedPage - 1);
        }
    }

    public void moveViewPagerRight() {
        mViewPagerMoveRight = false;
        // Bounded by mPopupViewPageCount, so on the last page only the latch is cleared.
        if (mPopupViewPagerSelectedPage < mPopupViewPageCount - 1) {
            mPopupViewPager.setCurrentItem(mPopupViewPagerSelectedPage + 1);
        }
    }

    /**
     * Asks MultiWindowFacade for the given hover pointer icon. A RemoteException is only logged.
     */
    public void setHoverIcon(int icon) {
        try {
            MultiWindowFacade.setHoveringSpenIcon(icon, -1);
        } catch (RemoteException e) {
             Log.e("PopupViewWindow", "Failed to change PointerIcon to " + icon);
        }
    }

    /**
     * Hover listener for the page mark strip, using x in the strip's own coordinates. Example:
     * width 300 and margin 40 give a left zone of x < 40 and a right zone of x > 260, and each
     * zone queues one delayed page move. Returns false so the hover is not consumed.
     */
    View.OnHoverListener mPopupViewPagerHoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_HOVER_MOVE:
                    if (event.getX() < mViewPagerScrollHoverMargin) {
                        setHoverIcon(17);
                        if (mViewPagerMoveLeft == false) {
                            mViewPagerMoveLeft = true;
                            // Removing before sending keeps at most one pending move per
                            // direction.
                            mTimerHandler.removeMessages(POPUP_VIEW_PAGER_MOVE_LEFT);
                            mTimerHandler.sendEmptyMessageDelayed(POPUP_VIEW_PAGER_MOVE_LEFT, 500);
                        }
                    } else if (event.getX() > mViewPagerMark.getWidth() - mViewPagerScrollHoverMargin) {
                        setHoverIcon(13);
                        if (mViewPagerMoveRight == false) {
                            mViewPagerMoveRight = true;
                            mTimerHandler.removeMessages(POPUP_VIEW_PAGER_MOVE_RIGHT);
                            mTimerHandler.sendEmptyMessageDelayed(POPUP_VIEW_PAGER_MOVE_RIGHT, 500);
                        }
                    } else {
                        setHoverIcon(1);
                    }
                    break;
                case MotionEvent.ACTION_HOVER_ENTER:
                    mViewPagerMoveLeft = false;
                    mViewPagerMoveRight = false;
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    mViewPagerMoveLeft = false;
                    mViewPagerMoveRight = false;
                    mTimerHandler.removeMessages(POPUP_VIEW_PAGER_MOVE_LEFT);
                    mTimerHandler.removeMessages(POPUP_VIEW_PAGER_MOVE_RIGHT);
                    setHoverIcon(1);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    public void pkgManagerList(Intent intent) {
        mMultiWindowTrayInfo.pkgManagerList(intent, true);
    }

    /**
     * Turns edit mode on or off. It shows or hides the edit window created in the constructor and
     * swaps the edit button's drawable and accessibility description between edit and cancel.
     */
    public void setEditMode(boolean mode) {
        mHasEditWindow = mode;
        mPopupViewEditWindow.setEditWindowVisibility(mode);
        if (mode) {
            mPopupViewEditButton.setBackgroundResource(R.drawable.smart_window_cancel);
            mPopupViewEditButton.setContentDescription(mContext.getString(R.string.smart_window_cancel));
        } else {
            mPopupViewEditButton.setBackgroundResource(R.drawable.smart_window_edit);
            mPopupViewEditButton.setContentDescription(mContext.getString(R.string.smart_window_edit_content));
        }
    }

    /**
     * Entering edit mode also repositions the window, because the edit tray height then counts
     * against the bottom limit.
     */
    View.OnClickListener mEditSmartWindowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mHasEditWindow) {
                setEditMode(true);
                updatePopupViewWindowPosition(false);
            } else {
                setEditMode(false);
            }
        }
    };

    View.OnClickListener mClosePopupViewWindowListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closePopupViewWindow();
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * construction must happen on a thread with a Looper.
     */
    Handler mTimerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case POPUP_VIEW_PAGER_MOVE_LEFT:
                    moveViewPagerLeft();
                    break;
                case POPUP_VIEW_PAGER_MOVE_RIGHT:
                    moveViewPagerRight();
                    break;
            }
        }
    };

    /**
     * The copy has to be taken first, because repositioning and the pager builders read
     * orientation from mLastConfig.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        mLastConfig = new Configuration(newConfig);
        if (mPopUpViewWindow != null) {
            updatePopupViewWindowPosition(true);
            if(mPopupViewTitleButtons != null){
                mPopupViewTitleButtons.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Resets the window size for the current orientation, clamps the position into the display
     * using getSize, rebuilds the pager keeping the current page, pushes the layout and syncs
     * mDisplayRect.
     */
    public void updatePopupViewWindowPosition(boolean isRotated) {
        Point displaySize = new Point();
        mWindowManager.getDefaultDisplay().getSize(displaySize);
        mDisplayWidth = displaySize.x;
        mDisplayHeight = displaySize.y;

        WindowManager.LayoutParams params = mPopUpViewWindow.getAttributes();
        int editWindowHeight = 0;
        if (mHasEditWindow) {
            editWindowHeight = mContext.getResources().getDimensionPixelSize(R.dimen.smart_window_edit_tray_height);
        }

        if (mLastConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = mPopupViewWrapperWidth;
            params.height = mPopupViewWrapperHeight + mPopupViewTitleMargin;
        } else {
            params.width = mPopupViewWrapperHeight;
            params.height = mPopupViewWrapperWidth + mPopupViewTitleMargin;
        }

        // After a rotation the window goes back to its recorded position if it fits, and is
        // otherwise pushed against the right or bottom edge. Example: display width 1920, window
        // width 1000, last x 1200: 2200 > 1920, so x = 920.
        if (isRotated) {
            // A window taller than the space below the status bar loses one status bar height.
            if (params.height > mDisplayHeight - mStatusBarHeight) {
                params.height -= mStatusBarHeight;
            }

            if (mDisplayWidth < (params.x + params.width)) {
                params.x = mDisplayWidth - params.width;
            } else {
                params.x = mLastPositionX;
            }

            // The bottom limit also reserves the edit tray height while edit mode is on.
            if ((mDisplayHeight - editWindowHeight) < (params.y + params.height)) {
                params.y = mDisplayHeight - (params.height + editWindowHeight);
            } else {
                params.y = mLastPositionY;
            }
        } else {
            if (params.height > mDisplayHeight - mStatusBarHeight) {
                params.height -= mStatusBarHeight;
            }

            // Without rotation the current position is kept and only pulled back inside the left,
            // right and bottom edges.
            if (params.x < 0) {
                params.x = 0;
            }

            if (mDisplayWidth < (params.x + params.width)) {
                params.x = mDisplayWidth - params.width;
            }

            if ((mDisplayHeight - editWindowHeight) < (params.y + params.height)) {
                params.y = mDisplayHeight - (params.height + editWindowHeight);
            }
        }


        // Applied last, so the status bar limit wins over the bottom clamp when both apply.
        if (params.y < mStatusBarHeight)
            params.y = mStatusBarHeight;

        mPopUpViewWindow.setAttributes(params);

        if (mLastConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Always passes true, so the selected page survives both rotation and edit-mode
            // toggles.
            makePopupViewPagerPort(true);
        } else {
            makePopupViewPagerLand(true);
        }

        mWindowManager.updateViewLayout(mPopUpViewWindow.getDecorView(), params);
        if (mMultiWindowTrayInfo.getViewPagerAppListCnt(103) == 0) {
            mMultiWindowTrayInfo.makeFlashBarList();
        }
        // Unlike setup, the full height is used here with no title margin taken off.
        mDisplayRect.left = params.x;
        mDisplayRect.top = params.y;
        mDisplayRect.right = params.x + params.width;
        mDisplayRect.bottom = params.y + params.height;
    }

    /**
     * Sizes the wrapper for portrait and keeps the page only when isRotated is true. Setting the
     * adapter again makes the pager create its pages anew, so they inflate the layout for the
     * current orientation.
     */
    public void makePopupViewPagerPort(boolean isRotated) {
        LinearLayout.LayoutParams popupParams;
        popupParams = (LinearLayout.LayoutParams) mPopupViewPagerWrapper.getLayoutParams();
        popupParams.width = mPopupViewWrapperWidth;
        popupParams.height = mPopupViewWrapperHeight;
        mPopupViewPagerWrapper.setLayoutParams(popupParams);

        if (!isRotated) {
            mPopupViewPagerSelectedPage = 0;
        }
        mPopupViewPager.setAdapter(mPopupViewPagerAdapter);
        mPopupViewPager.setCurrentItem(mPopupViewPagerSelectedPage);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPopupViewPager.getLayoutParams();
        // The pager's height and top margin inside the wrapper differ between portrait and
        // landscape.
        lp.height = mPopupViewPagerPortHeight;
        lp.topMargin = (int) (112);
        mPopupViewPager.setLayoutParams(lp);
    }

    /**
     * Landscape version of the portrait builder, with the wrapper's width and height swapped.
     */
    public void makePopupViewPagerLand(boolean isRotated) {
        LinearLayout.LayoutParams popupParams;
        popupParams = (LinearLayout.LayoutParams) mPopupViewPagerWrapper.getLayoutParams();
        popupParams.width = mPopupViewWrapperHeight;
        popupParams.height = mPopupViewWrapperWidth;
        mPopupViewPagerWrapper.setLayoutParams(popupParams);

        if (!isRotated) {
            mPopupViewPagerSelectedPage = 0;
        }
        mPopupViewPager.setAdapter(mPopupViewPagerAdapter);
        mPopupViewPager.setCurrentItem(mPopupViewPagerSelectedPage);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPopupViewPager.getLayoutParams();
        lp.height = mPopupViewPagerLandHeight;
        lp.topMargin = (int) (60);
        mPopupViewPager.setLayoutParams(lp);
    }

    public void updateSmartWindowRelayout() {

    }

    /**
     * Saves the popup list before the edit window closes and the service removes it. It also
     * dereferences the edit window created in the constructor.
     */
    public void hidePopupViewEditWindow() {
        mHasEditWindow = false;
        mMultiWindowTrayInfo.savePopupList();
        mPopupViewEditWindow.closeSmartEditWindow();
        mFBService.removePopupViewEditWindow();
    }

    /**
     * Builds one marker per page. The first is scaled by 1.2 about its center and the others are
     * dimmed and spaced by the left margin. Touching a marker selects the page at that marker's
     * child index.
     */
    private void initViewPageMark()
    {
        mViewPagerMark.removeAllViews();

        for(int i = 0; i<mPopupViewPageCount; i++)
        {
            ImageView iv = new ImageView(mContext);
            iv.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();

            if (i == 0) {
                Matrix m = iv.getImageMatrix();
                m.postScale(1.2f, 1.2f);
                m.postTranslate((mViewPagerMarkerSize - (mViewPagerMarkerSize * 1.2f)) / 2, (mViewPagerMarkerSize - (mViewPagerMarkerSize * 1.2f)) / 2);
                iv.setImageMatrix(m);
            } else {
                iv.setImageAlpha(102);
                lp.leftMargin = (int) mViewPagerMarkerMarginLeft;
            }

            iv.setImageResource(R.drawable.popup_view_page_mark);
            lp.width = mViewPagerMarkerSize;
            lp.height = mViewPagerMarkerSize;
            iv.setLayoutParams(lp);
            mViewPagerMark.addView(iv);

            iv.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Returns false so the touch is not consumed.
                    mPopupViewPager.setCurrentItem(mViewPagerMark.indexOfChild(v));
                    return false;
                }
            });
        }

        // Matches the first marker's highlight to page 0.
        mPopupViewPagerSelectedPage = 0;
    }

    /**
     * Each page inflates the layout for the current orientation and shows its slice of the list in
     * a GridView. The page count is a ceiling division that is also cached in mPopupViewPageCount.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        Context context;
        private LayoutInflater mInflater;

        ViewPagerAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (mMultiWindowTrayInfo != null) {
                mMultiWindowTrayInfo.makePopupViewPagerAppList();
            }
        }

        @Override
        public int getCount() {
            int pageCount = 0;

            if (mMultiWindowTrayInfo != null) {
                // Example: 14 items with 6 per page gives 2 full pages plus 1 for the remainder of
                // 2, so 3 pages. No items gives 0 pages.
                pageCount = mMultiWindowTrayInfo.getViewPagerAppListCnt(103)
                               / mPopupWindowItemNum;
                if ((mMultiWindowTrayInfo.getViewPagerAppListCnt(103)
                     % mPopupWindowItemNum) > 0) {
                     pageCount++;
                }
                mPopupViewPageCount = pageCount;
            }

            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((FrameLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = null;

            if (mLastConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                view = mInflater.inflate(R.layout.popup_view_pager_portrait, null);
            } else {
                view = mInflater.inflate(R.layout.popup_view_pager_landscape, null);
            }

            GridView gridView = (GridView) view.findViewById(R.id.popup_grid_view);
            gridView.setOnKeyListener(mPopupViewWindowKeyListener);
            gridView.setAdapter(new GridViewAdapter(position));

            ((ViewPager) container).addView(view, 0);

            gridView.requestFocus();
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((FrameLayout) object);
        }
    }

    /**
     * Holds the item's icon and label views. Only the icon receives the touch and click listeners.
     */
    static final class AppListItemGridViewHolder {
        ImageView iconView;
        TextView labelView;

        public void setOnTouchListener(View.OnTouchListener listener) {
            iconView.setOnTouchListener(listener);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            iconView.setOnClickListener(listener);
        }
    }

    /**
     * Darkens the icon on down and clears it on up or cancel. Returns false so the click listener
     * still fires.
     */
    View.OnTouchListener mViewPagerIconTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN ||
                    event.getActionMasked() == MotionEvent.ACTION_UP ||
                    event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                applyShadePressEffect(event, v);
            }
            return false;
        }
    };

    /**
     * Launches the tapped item unless MultiWindowFacade says a pen window cannot be made now. The
     * tag is the in-page position. Example: page 2, 6 per page and tag 3 give list index 15. The
     * launch bounds match the Enter key path, and the popup then closes.
     */
    View.OnClickListener mViewPagerIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mMultiWindowFacade.isEnableMakePenWindow()) {
                return ;
            }

            int index = (Integer) v.getTag();
            WindowManager.LayoutParams params = mPopUpViewWindow.getAttributes();
            mAppListController.startFreeStyleActivity((mPopupViewPagerSelectedPage * mPopupWindowItemNum) + index,
            params.x, params.y + mPopupViewTitleMargin, params.x + params.width, params.y + params.height);
            closePopupViewWindow();
        }
    };

    /**
     * Finds the item from the selected page and the view's tag, then puts a translucent black
     * SRC_ATOP filter on its icon drawable, or clears it on up or cancel. An item or icon that is
     * missing is skipped, but the view is invalidated either way.
     */
    private void applyShadePressEffect(MotionEvent event, View elem) {
        int index = (Integer) elem.getTag();
        MultiWindowTrayInfo.LaunchItem appItem = mMultiWindowTrayInfo.getViewPagerAppListItem((mPopupViewPagerSelectedPage * mPopupWindowItemNum) + index, 103);

        Drawable icon = null;
        if (appItem != null) {
                icon = appItem.getIcon();
        }
        if (icon != null) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                icon.clearColorFilter();
            } else {
                icon.setColorFilter(new PorterDuffColorFilter(0x44000000, PorterDuff.Mode.SRC_ATOP));
            }
        }
        elem.invalidate();
    }

    /**
     * Adapter for one page's grid. mViewPagerNum is the list index of the page's first item.
     */
    public class GridViewAdapter extends BaseAdapter {
        LayoutInflater mInflater;
        int mViewPagerNum;

        public GridViewAdapter(int position) {
            // Example: page 2 with 6 items per page starts at index 12.
            mViewPagerNum = mPopupWindowItemNum * position;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            int appcnt = 0;
            if (mMultiWindowTrayInfo != null) {
                appcnt = mMultiWindowTrayInfo.getViewPagerAppListCnt(103);

                // Returns the remaining items capped at one page. Example: 14 items and offset 12
                // give 2, and offset 0 gives 6.
                if ((appcnt - mViewPagerNum) > mPopupWindowItemNum) {
                    appcnt = mPopupWindowItemNum;
                } else {
                    appcnt = appcnt - mViewPagerNum;
                }
            }
            return appcnt;
        }

        @Override
        public Object getItem(int position) {
            return (mMultiWindowTrayInfo == null) ? null : mMultiWindowTrayInfo.getViewPagerAppListItem(mViewPagerNum + position, 103);
        }

        @Override
        public long getItemId(int position) {
            // An index into the whole list, which the Enter key path uses to launch.
            return mViewPagerNum + position;
        }

        /**
         * Inflates an item for the current orientation. The icon and label are tagged with the
         * in-page position read by the touch and click listeners, and they are made non-focusable
         * so the grid keeps key focus.
         */
        public View createView(ViewGroup parent, int position) {
            View view = null;
            AppListItemGridViewHolder holder = null;

            if (mLastConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                view = mInflater.inflate(R.layout.smart_app_item_grid_portrait, parent, false);
            } else {
                view = mInflater.inflate(R.layout.smart_app_item_grid_landscape, parent, false);
            }

            holder = new AppListItemGridViewHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.grid_item_img);
            holder.iconView.setTag(position);
            holder.iconView.setFocusable(false);
            holder.labelView = (TextView) view.findViewById(R.id.grid_item_text);
            holder.labelView.setTag(position);
            holder.labelView.setFocusable(false);

            holder.setOnTouchListener(mViewPagerIconTouchListener);
            holder.setOnClickListener(mViewPagerIconClickListener);

            view.setTag(holder);

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Throws if the view, new or recycled, is still attached to a parent.
            if (convertView == null) {
                convertView = createView(parent, position);
                if (convertView.getParent() != null) {
                    throw new RuntimeException("Recycled child has parent");
                }
            } else if (convertView.getParent() != null) {
                throw new RuntimeException("Recycled child has parent");
            }

            AppListItemGridViewHolder holder = (AppListItemGridViewHolder) convertView.getTag();
            MultiWindowTrayInfo.LaunchItem appItem = mMultiWindowTrayInfo.getViewPagerAppListItem(mViewPagerNum + position, 103);

            CharSequence label = appItem.getTitle();
            holder.labelView.setText(label);

            holder.iconView.setContentDescription(label);
            holder.iconView.setImageDrawable(appItem.getIcon());

            return convertView;
        }
    }

    /**
     * Stores collaborators and reads every size, count and margin from resources. The
     * WindowManager and edit window created here are needed later by setPopupViewWindow,
     * setEditMode and hidePopupViewEditWindow.
     */
    public PopupViewWindow(Context context, MultiWindowTrayService flashbarService, MultiWindowTrayInfo flashbarInfo, AppListController appListController) {
        mContext = context;
        mFBService = flashbarService;
        mMultiWindowTrayInfo = flashbarInfo;
        mAppListController = appListController;

        mResouces = mContext.getResources();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mPopupViewEditWindow = new PopupViewEditWindow(mContext, this, mMultiWindowTrayInfo);

        // Status bar height from the platform's internal resources.
        mStatusBarHeight = mResouces.getDimensionPixelSize(com.android.internal.R.dimen.status_bar_height);

        mApplicationInfos = MultiWindowApplicationInfos.getInstance();
        // The facade is looked up by system service name, and the click listener queries it before
        // each launch.
        mMultiWindowFacade = (MultiWindowFacade) mContext.getSystemService("multiwindow_facade");

        mViewPagerMarkerSize = (int) (mResouces.getDimension(R.dimen.popup_view_page_mark_size));
        mViewPagerMarkerMarginLeft = (int) (mResouces.getDimension(R.dimen.popup_view_page_mark_margin_left));
        mPopupWindowItemNum = mResouces.getInteger(R.integer.popup_view_pager_item_number);
        mPopupViewWrapperWidth = (int) (mResouces.getDimension(R.dimen.popup_view_wrapper_width));
        mPopupViewWrapperHeight = (int) (mResouces.getDimension(R.dimen.popup_view_wrapper_height));
        mPopupViewTitleMargin = (int) (mResouces.getDimension(R.dimen.popup_view_title_margin));
        mPopupViewPagerPortHeight = (int) (mResouces.getDimension(R.dimen.popup_view_pager_port_height));
        mPopupViewPagerLandHeight = (int) (mResouces.getDimension(R.dimen.popup_view_pager_land_height));
        mViewPagerScrollHoverMargin = (int) (mResouces.getDimension(R.dimen.popup_view_page_mark_margin_hover));
    }

    /**
     * Title drag handler, off while edit mode is on. DOWN records the raw pointer position. MOVE
     * offsets mDisplayRect by the delta and shows the guide outline. UP or CANCEL moves the
     * window, revises the rect against the screen, commits it and dismisses the guide. Other
     * actions return false.
     */
    private View.OnTouchListener mTitleTouchListener = new View.OnTouchListener() {
        private int mLastX = 0;
        private int mLastY = 0;
        @Override
        public boolean onTouch(View v, MotionEvent ev) {

            if(mHasEditWindow == true) {
                return false;
            }
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = (int) ev.getRawX();
                    mLastY = (int) ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mGuideWindowLayout == null) {
                        mGuideWindowLayout = new GuideView(mPopUpViewWindow.getDecorView());
                    }
                    // Raw coordinates keep the delta in screen space while the window moves.
                    // Example: last (500,300) and now (520,290) offset the rect by (+20,-10).
                    mDisplayRect.offset((int) ev.getRawX() - mLastX, (int) ev.getRawY() - mLastY);
                    mGuideWindowLayout.show(
                            mDisplayRect.left + mShadowPaddingRect.left,
                            mDisplayRect.top + mShadowPaddingRect.top,
                            mDisplayRect.width(),
                            mDisplayRect.height());

                    mLastX = (int) ev.getRawX();
                    mLastY = (int) ev.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    // The window first jumps to the dragged rect. The rect is then revised and the
                    // corrected position is stored in the window attributes and laid out again.
                    move(mDisplayRect.left, mDisplayRect.top);                              //After floating done, move to the ending location
                    Point displaySize = new Point();
                    mWindowManager.getDefaultDisplay().getRealSize(displaySize);
                    reviseWindowPosition(mDisplayRect, displaySize);                                //Adjust the location fit to the smart window size
                    setCurrenWindowRect(mDisplayRect);                                          //Set view the position of the smart window 

                    if (mGuideWindowLayout != null) {
                        mGuideWindowLayout.dismiss();
                        mGuideWindowLayout = null;
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
        private void move(int x, int y) {
            android.view.WindowManager.LayoutParams params = mPopUpViewWindow.getAttributes();
            params.x = x;
            params.y = y;
            mWindowManager.updateViewLayout(mPopUpViewWindow.getDecorView(), params);
        }
        private void setCurrenWindowRect(Rect rect) {
            android.view.WindowManager.LayoutParams params = mPopUpViewWindow.getAttributes();
            params.x = rect.left;
            params.y = rect.top;
            mPopUpViewWindow.setAttributes(params);
            mWindowManager.updateViewLayout(mPopUpViewWindow.getDecorView(), params);
        }

        // Lets up to a third of the window hang off the left, right or bottom edge, and keeps the
        // top below the status bar. Example: width 600 gives offsetW 200, so left -350 becomes
        // -200. On a 1080 wide screen, right 1400 exceeds 1280, so left becomes 1080-400 = 680.
        private void reviseWindowPosition(Rect rect, Point displaySize) {
            int offsetW = (rect.right - rect.left) / 3;
            int offsetH = (rect.bottom - rect.top) / 3;
            if (rect.left < -offsetW) {                            // In case that floats to the screen, let left side hoves screen, as a line.
                rect.offsetTo(-offsetW, rect.top);
            } else if (rect.right > displaySize.x  + offsetW) {    // In case that floats to the screen, let right side hoves screen, as a line.
                rect.offsetTo(displaySize.x - rect.width() * 2 / 3, rect.top);
            }
            if (rect.top > displaySize.y - offsetH) {              // In case that floats to the screen, let bottom side hoves screen, as a line.
                rect.offsetTo(rect.left, displaySize.y - offsetH);
            } else if (rect.top < mStatusBarHeight){               // In case that floats to the screen, let top side hoves screen, as a line. 
                rect.offsetTo(rect.left,mStatusBarHeight);
            }
        }
    };

    /**
     * Sets hover icon 5 while the pen enters or moves over the title, and icon 1 on exit, but only
     * outside edit mode. Returns false so the hover is not consumed.
     */
    View.OnHoverListener mTitleHoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View view, MotionEvent event) {
            if (view.getId() == R.id.popup_view_title) {
                try {
                    if (!mHasEditWindow) {
                        if (event.getAction() == android.view.MotionEvent.ACTION_HOVER_ENTER
                            || event.getAction() == android.view.MotionEvent.ACTION_HOVER_MOVE) {
                            MultiWindowFacade.setHoveringSpenIcon(5, -1);
                        } else if (event.getAction() == android.view.MotionEvent.ACTION_HOVER_EXIT) {
                            MultiWindowFacade.setHoveringSpenIcon(1, -1);
                        }
                    }
                } catch (RemoteException e) {
                    Log.e("PopupViewWindow", "Failed to change Pen Point to HOVERING_SPENICON_DEFAULT");
                }
            }
            return false;
        }
    };
}
