/*
 * Runs the edit strip of the popup view window: a horizontal, scrollable row of app items built
 * from MultiWindowTrayInfo, with arrow buttons that auto-scroll while held, a timer-based long
 * press that starts a drag, and a drag listener that takes drops from the app list. Touch and
 * arrow input post messages to mTimerHandler, which repeats scroll steps or fires the long press.
 * A long press sets mbStartDragFromEdit, and the drop and relayout paths read it to tell a drag
 * that began in this strip from one that came from the app list. Each change ends in
 * updateSmartEditChanged, which rebuilds every row from the tray data.
 */
package com.sec.android.app.FlashBarService;

import android.content.ClipData;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.SystemVibrator;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PopupViewEditWindow {
    private final int APPLIST_LONG_PRESS = 202;
    private final int APPLIST_TIMER_LONG_PRESS = 200;
    /**
     * Compared against a squared distance in pixels, so the move tolerance is a radius of about
     * 31.6 px.
     */
    private final int APPLIST_DRAG_ZONE = 1000;
    private final int SCROLL_MOVE = 0;
    private final int SCROLL_MOVE_LEFT = -1;
    private final int SCROLL_MOVE_RIGHT = 1;
    /**
     * Milliseconds between 5 px arrow scroll steps, so a held arrow scrolls at most about 333 px
     * per second.
     */
    private final int SCROLL_MOVE_DELAY = 15;

    private Context mContext;
    private WindowManager mWindowManager;
    private Resources res;
    private SystemVibrator mVibrator;
    private MultiWindowTrayInfo mMultiWindowTrayInfo;
    private PopupViewWindow mPopupViewWindow;

    private Window mSmartEditWindow;
    private HorizontalScrollView mEditScrollView;
    private LinearLayout mEditItemLayout;
    private ImageView mEditingDragView;
    private TextView mSmartTextView;
    private List<LinearLayout> mEditList = new ArrayList<LinearLayout>();
    private View mCurrentDownView;
    private MotionEvent mCurrentDownEvent;

    private ImageButton mSmartEditLeftButton;
    private ImageButton mSmartEditRightButton;

    /**
     * Index into mEditList of the item last clicked or long-pressed; -1 means none.
     */
    private int mEditDragIndex;
    /**
     * Only a value other than -1 lets ACTION_DROP move an app into the strip.
     */
    private int mAppListDragIndex = -1;
    private boolean mbStartDragFromEdit = false;
    private boolean mPressArrowbutton = false;

    Handler mScrollHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // SCROLL_MOVE scrolls to the layout's full width; smoothScrollTo clamps that to the
            // scroll range, so the strip lands on its last item.
            switch (msg.what) {
                case SCROLL_MOVE:
                    int x = mEditItemLayout.getWidth();
                    mEditScrollView.smoothScrollTo(x, 0);
                    break;
            }
        }
    };

    Handler mTimerHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each step scrolls 5 px and posts the next one. The chain ends when the arrow is
                // released or when checkCanScroll finds the edge and purges pending steps.
                case SCROLL_MOVE_LEFT:
                    if (mPressArrowbutton) {
                        mEditScrollView.scrollBy(-5, 0);
                        mTimerHandler.sendEmptyMessageDelayed(SCROLL_MOVE_LEFT, SCROLL_MOVE_DELAY);
                        checkCanScroll();
                    }
                    break;

                case SCROLL_MOVE_RIGHT:
                    if (mPressArrowbutton) {
                        mEditScrollView.scrollBy(5, 0);
                        mTimerHandler.sendEmptyMessageDelayed(SCROLL_MOVE_RIGHT, SCROLL_MOVE_DELAY);
                        checkCanScroll();
                    }
                    break;

                // Posted 200 ms after ACTION_DOWN on an item unless it was cancelled first; it
                // hands the pressed view to the long-click handler, which starts the drag.
                case APPLIST_LONG_PRESS:
                    mAppLongClickListener.onLongClick(mCurrentDownView);
                    break;
            }
        }
    };

    public PopupViewEditWindow(Context context, PopupViewWindow smartWindow, MultiWindowTrayInfo appInfo){
        mContext = context;
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        res = mContext.getResources();
        mEditDragIndex = -1;
        mVibrator = (SystemVibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        mMultiWindowTrayInfo = appInfo;
        mPopupViewWindow = smartWindow;
    }

    /**
     * Inflates one row per count from the tray info and wires its touch and click listeners. It
     * then passes the rows to the tray info and updates the arrows. The empty-state text shows
     * only when the count is zero.
     */
    public void makeSmartEditItemList() {
        int cnt = mMultiWindowTrayInfo.getUnableSmartAppCnt();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if(cnt == 0) {
            mSmartTextView.setVisibility(View.VISIBLE);
        } else {
            mSmartTextView.setVisibility(View.GONE);
        }
        for (int i = 0; i < cnt; i++) {
            inflater.inflate(R.layout.smart_edit_item,
                             mEditItemLayout, true);
            // Inflating with attachToRoot true returns the parent layout, so the new row is
            // fetched as the last child.
            View item = mEditItemLayout.getChildAt(mEditItemLayout.getChildCount()-1);
            ViewHolder holder = new ViewHolder();
            holder.iconView = (ImageView)
                    item.findViewById(R.id.smart_edit_icon);
            holder.labelView = (TextView)
                    item.findViewById(R.id.smart_edit_text);
            holder.labelView.setTextColor(0xfff6f6f6);
            holder.labelView.setMaxLines(1);
            holder.setOnTouchListener(mAppTouchListener);
            holder.setOnClickListener(mAppClickListener);
            item.setTag(holder);
            mEditList.add((LinearLayout) item);
        }
        // Row order in mEditList matches the layout's children, and getItemIndex depends on that
        // order.
        mMultiWindowTrayInfo.makeAppListForSmartEditWindow(mEditList);
        checkCanScroll();
    }

    public void closeSmartEditWindow() {
        mbStartDragFromEdit = false;
        mSmartEditWindow = null;
    }

    public void setEditWindowVisibility(boolean visible){
        if(visible){
            if (mSmartEditWindow != null) {
                mSmartEditWindow.getDecorView().setVisibility(View.VISIBLE);
            }
            if (mEditItemLayout != null) {
                mEditItemLayout.setFocusable(true);
                mEditItemLayout.setFocusableInTouchMode(true);
                mEditItemLayout.requestFocus();
            }
            updateSmartEditChanged();
        }else {
            if (mSmartEditWindow != null) {
                mSmartEditWindow.getDecorView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both the list and the child views are cleared before rebuilding; otherwise a rebuild would
     * append rows after the old ones.
     */
    public void updateSmartEditChanged() {
        mEditList.clear();
        if (mEditItemLayout != null) {
            mEditItemLayout.removeAllViews();
            makeSmartEditItemList();
        }

        // While a drag from this strip is in progress, the popup window is not relaid out.
        if (!mbStartDragFromEdit) {
            mPopupViewWindow.updateSmartWindowRelayout();
        }
    }

    /**
     * Listeners sit on the icon and label rather than on the row, so a match on either child view
     * returns that row's position. It returns -1 if nothing matches.
     */
    public int getItemIndex(View view) {

        int cnt = mEditList.size();
        for (int i = 0; i < cnt; i++) {
            LinearLayout tmpView = mEditList.get(i);
            if(tmpView != null){
                if (view == tmpView.findViewById(R.id.smart_edit_icon)
                        || view == tmpView.findViewById(R.id.smart_edit_text))
                    return i;
            }
        }
        return -1;
    }

    /**
     * index must be a valid position in mEditList; -1 or a stale index makes get throw.
     */
    public ImageView getImageViewByIndex(int index) {
        LinearLayout tmpView = mEditList.get(index);
        return (tmpView != null)?((ImageView) tmpView.findViewById(R.id.smart_edit_icon)):null;
    }

    // drag object's listener
    View.OnDragListener mAppEditListDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            int action = event.getAction();
            switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Highlights the dragged icon when the drag begins, but only after a long press in
                // this strip has set both the view and the index.
                if (mEditingDragView != null && mEditDragIndex != -1) {
                    mEditingDragView
                            .setImageResource(R.drawable.smart_edit_item_bg_select);
                }
                break;
            case DragEvent.ACTION_DROP:
                // Drags that began in this strip are ignored here, so only items coming from the
                // app list are moved in.
                if (mAppListDragIndex != -1 && !mbStartDragFromEdit) {
                    mMultiWindowTrayInfo.moveToSmartEditItem(mAppListDragIndex);
                    updateSmartEditChanged();
                    mMultiWindowTrayInfo.savePopupList();

                    // Pending scrolls are dropped first so that only one scroll-to-end runs, and
                    // it reveals the item just added.
                    if (mScrollHandler.hasMessages(SCROLL_MOVE))
                        mScrollHandler.removeMessages(SCROLL_MOVE);
                    Message msg = Message.obtain();
                    msg.what = SCROLL_MOVE;
                    mScrollHandler.sendMessage(msg);

                    mbStartDragFromEdit = false;
                    mAppListDragIndex = -1;
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // The rebuild replaces every row, which also clears the highlight set at drag
                // start.
                mbStartDragFromEdit = false;
                updateSmartEditChanged();
                mEditDragIndex = -1;
                break;
            }
            return true;
        }
    };

    // arrow button's touch listener
    View.OnTouchListener mArrowTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
            // The first step is sent at once; later steps come from the handler's own reposting.
            case MotionEvent.ACTION_DOWN:
                mPressArrowbutton = true;
                int rId = v.getId();
                if (rId == R.id.leftbutton) {
                    mTimerHandler.sendEmptyMessage(SCROLL_MOVE_LEFT);
                } else if (rId == R.id.rightbutton) {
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
            // Returning false leaves the button's normal press handling in place.
            return false;
        }
    };

    View.OnHoverListener mArrowHoverListener = new View.OnHoverListener() {
        public boolean onHover(View v, MotionEvent event) {
            switch(event.getActionMasked()){
            case MotionEvent.ACTION_HOVER_EXIT:
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_HOVER_ENTER:
                // Hover events only refresh which arrows are enabled.
                checkCanScroll();
            default:break;
            }
            return false;
        }
    };

    View.OnClickListener mAppClickListener = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            mEditDragIndex = getItemIndex(v);
        }
    };

    /**
     * Long press is detected by hand so that a small finger drift still counts. It returns false,
     * so the click listener still receives the tap.
     */
    View.OnTouchListener mAppTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch (View v, MotionEvent event) {
            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                mCurrentDownView = v;
                // A copy is kept because the framework reuses the original event object;
                // ACTION_MOVE measures drift from this copy.
                mCurrentDownEvent = MotionEvent.obtain(event);
                mTimerHandler.sendEmptyMessageDelayed(APPLIST_LONG_PRESS, APPLIST_TIMER_LONG_PRESS);
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                int deltaX = (int) (x - mCurrentDownEvent.getX());
                int deltaY = (int) (y - mCurrentDownEvent.getY());
                // Squared distance, compared with 1000. For example, 30 and 10 px give 900 + 100 =
                // 1000, and the press stays pending; 30 and 11 px give 1021, and the press is
                // cancelled.
                int distance = (deltaX * deltaX) + (deltaY * deltaY);
                if (distance > APPLIST_DRAG_ZONE) {
                    mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTimerHandler.removeMessages(APPLIST_LONG_PRESS);
                break;
            }
            return false;
        }
    };

    // drag clip's listener
    View.OnLongClickListener mAppLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            String[] strs = new String[] {
                "text/uri-list"
            };
            ClipData.Item item = new ClipData.Item("cropUri");
            ClipData dragData = new ClipData("cropUri", strs, item);
            // The index and icon are set before the drag starts, because ACTION_DRAG_STARTED reads
            // them to highlight the icon.
            mEditDragIndex = getItemIndex(v);
            mEditingDragView = getImageViewByIndex(mEditDragIndex);

            if (dragData != null) {
                View.DragShadowBuilder dragShadow = new View.DragShadowBuilder(v) {
                    @Override
                    public void onProvideShadowMetrics (Point shadowSize, Point shadowTouchPoint) {
                        // The shadow has the icon's size and is held at its centre. A 96x96 icon
                        // gives a touch point of 48,48.
                        int ShadowWidth = (mEditingDragView.getWidth());
                        int ShadowHeight = (mEditingDragView.getHeight());
                        shadowSize.set(ShadowWidth, ShadowHeight);
                        shadowTouchPoint.set(ShadowWidth / 2, ShadowHeight / 2);
                    }

                    @Override
                    public void onDrawShadow (Canvas canvas) {
                        View view = mEditingDragView;
                        view.draw(canvas);
                    }
                };
                // Set before startDrag, because drag events can arrive during the call and the
                // drop and relayout paths check this flag.
                mbStartDragFromEdit = true;
                v.startDrag(dragData, dragShadow, null, 0);
            }
            return false;
        }
    };

    /**
     * canScrollHorizontally(-1) checks room to the left and (1) room to the right. At an edge, the
     * matching arrow is disabled and its pending auto-scroll steps are removed, which ends a
     * held-arrow loop.
     */
    private void checkCanScroll(){
        if(mEditScrollView.canScrollHorizontally(-1)){
            mSmartEditLeftButton.setEnabled(true);
        }else{
            mSmartEditLeftButton.setEnabled(false);
            while (mTimerHandler.hasMessages(SCROLL_MOVE_LEFT)) {
                mTimerHandler.removeMessages(SCROLL_MOVE_LEFT);
            }
        }

        if(mEditScrollView.canScrollHorizontally(1)){
            mSmartEditRightButton.setEnabled(true);
        }else{
            mSmartEditRightButton.setEnabled(false);
            while (mTimerHandler.hasMessages(SCROLL_MOVE_RIGHT)) {
                mTimerHandler.removeMessages(SCROLL_MOVE_RIGHT);
            }
        }
    }

    // view holder
    static final class ViewHolder {
        ImageView iconView;
        TextView labelView;

        /**
         * Touch and click listeners go on both the icon and the label, so getItemIndex accepts
         * either view.
         */
        public void setOnTouchListener(View.OnTouchListener mAppTouchListener) {
            iconView.setOnTouchListener(mAppTouchListener);
            labelView.setOnTouchListener(mAppTouchListener);
        }

        public void setOnClickListener(View.OnClickListener mAppClickListener) {
            iconView.setOnClickListener(mAppClickListener);
            labelView.setOnClickListener(mAppClickListener);
        }
    }

    // key listener
    View.OnKeyListener mAppListEditKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handle = false;
            // Only the release of Back leaves edit mode; the press is not consumed.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP) {
                mPopupViewWindow.setEditMode(false);
                handle = true;
            }
            return handle;
        }
    };
}
