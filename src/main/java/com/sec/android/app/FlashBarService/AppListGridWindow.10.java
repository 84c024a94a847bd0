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
package com.sec.android.app.FlashBarService;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Handler;
import android.support.v4.widget.DrawerLayoutMW;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.List;

public class AppListGridWindow extends AbstractAppListWindow {

    private MultiWindowTrayService mFBService;
    private Resources mResouces;

    private DrawerLayoutMW mBezelDrawerLayout;
    private FrameLayout mBezelDrawer;
    private ViewGroup mMainFrame;

    private MultiWindowTrayGridView mAppListGridView;
    private RelativeLayout mPocketLayout;
    private RelativeLayout mPocketTrayHeader;
    private LinearLayout mPocketTrayBody;

    private ImageButton mPocketOpenBtn;
    private ImageButton mPocketEditBtn;
    private ImageButton mPocketTemplateBtn;

    private ImageButton mPocketHelpBtn;
    private TextView mPocketEditText;
    private TextView mPocketTemplateText;
    private TextView mPocketHelpText;

    private LinearLayout mRecentLayout;
    private ScrollView mFlashBarVertical;
    private Button mEditBtn;
    private Button mTemplateBtn;
    private Button mEditBtn_h;
    private Button mTemplateBtn_h;
    private ImageView mMoveBtn;
    private ImageView mRecentIcon;

    /**
     * Index into mAppListGridView's children that updateScrollPositionTemplate scrolls to.
     */
    private int mTemplateIconIndex;
    /**
     * Window width used by refreshBezelUI while the drawer is closed, so only a thin strip at the
     * edge stays touchable.
     */
    private int mBezelRecognitionArea;
    private int mDisplayWidth;
    /**
     * Chooses between the full drawer width and mBezelRecognitionArea in refreshBezelUI.
     */
    private boolean mIsBezelOpened;

    private Window mWindowAppList;
    private Dialog mHistoryBarDialog;

    /**
     * Screen offset for the history popup, computed in showHistoryBarDialog; reset to 0 when the
     * same entry is tapped again.
     */
    private int mCurrentAppPosition;
    /**
     * Drives whether remove icons show in AppListAdapter and which edit label the pocket tray
     * gets; cleared only after the edit-window exit animation ends.
     */
    private boolean mbEditmode;
    /**
     * Reset to -1 when edit mode ends.
     */
    private int mcurSrcIndex;
    /**
     * Edge code (101 to 104) that picks animations, popup geometry and right-edge window
     * placement.
     */
    private int mAppListPosition;
    private int mThumbNailLayoutWidth;
    private int mMaxThumbNailPopupDialogWidth;
    /**
     * Holds the hide argument given to hideAppEditList.
     */
    private boolean mCloseApplist;

    /**
     * -1 means no history entry is current; showHistoryBarDialog resets it when the shown entry is
     * tapped again.
     */
    private int mCurrentHistoryIndex;
    private boolean mIsHoverType;

    AlertDialog mUnableDialog;
    private AppListEditWindow mAppListEditWindow;
    private Handler mHandler;

    /**
     * Default window size, 65% of the real display, filled by getWindowDefSize.
     */
    int mWindowDefWidth;
    int mWindowDefHeight;

    private byte[] mIvt;

    private BroadcastReceiver mInputMethodChangedReceiver;
    Handler mTimerHandler;
    private List<LinearLayout> mAppListHorizontal;
    private List<LinearLayout> mAppListVertical;
    View.OnDragListener mAppListItemDragListener;
    private Runnable mLastPostAnimationRunnable;
    View.OnClickListener mRunningAppClickListener;
    View.OnClickListener mAppIconClickListener;
    View.OnTouchListener mAppIconTouchListener;
    View.OnClickListener mFlashBarOpenListener;
    View.OnClickListener mFlashBarEditListener;
    View.OnClickListener mFlashBarTemplateListener;
    View.OnClickListener mFlashBarHelpListener;
    View.OnClickListener mRecentIconClickListener;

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
            View newView = mInflater.inflate(2130903062, parent, false);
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
            View newView = mInflater.inflate(2130903044, parent, false);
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
            anim = AnimationUtils.loadAnimation(mContext, 2130968602);
        } else if (mAppListPosition == 103) {
            anim = AnimationUtils.loadAnimation(mContext, 2130968601);
        } else {
            anim = AnimationUtils.loadAnimation(mContext, 2130968600);
        }

        anim.setAnimationListener(new Animation.AnimationListener() {

            // Teardown runs only after the animation so the edit window stays visible while it
            // slides out.
            @Override
            public void onAnimationEnd(Animation animation) {
                mFBService.removeAppListEditWindow();
                mAppListEditWindow.initAppListEditWindow();
                Drawable drawable = mContext.getResources().getDrawable(2130837636);
                int verticalLabelPadding_top = (int)mResouces.getDimension(2131296288);
                int verticalLabelPadding_bottom = (int)mResouces.getDimension(2131296289);

                mTemplateBtn.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                mTemplateBtn_h.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                mTemplateBtn.setPadding(0, verticalLabelPadding_top, 0, verticalLabelPadding_bottom);
                mTemplateBtn_h.setPadding(0, verticalLabelPadding_top, 0, verticalLabelPadding_bottom);
                mTemplateBtn.setEnabled(true);
                mTemplateBtn_h.setEnabled(true);
                mEditBtn.setText(mContext.getString(2131427335));
                mEditBtn_h.setText(mContext.getString(2131427335));

                if (mPocketEditText != null) {
                    mPocketEditText.setText(mContext.getString(2131427335));
                    mPocketEditBtn.setBackgroundResource(2130837513);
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

                if (taskinfo.multiWindowStyle.isEnabled(8) && !includeMinimizedApp) {
                    continue;
                }

                // The base activity is checked first; the top activity counts only when the base
                // does not match, so a task matching both is counted once. Example: three matching
                // tasks, one flagged 2048 and includeHiddenApp false, gives 2.
                if (baseactivityaffinity != null && selecedaffinity.equals(baseactivityaffinity)) {
                    if (taskinfo.multiWindowStyle.isEnabled(2048) && !includeHiddenApp) {
                        continue;
                    }
                    runningTaskCount++;
                } else if (topactivityaffinity != null && selecedaffinity.equals(topactivityaffinity)) {
                    if (!taskinfo.multiWindowStyle.isEnabled(2048) || includeHiddenApp) {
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
            height = (int)mResouces.getDimension(2131296318);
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
        int marginTop = (int)mResouces.getDimension(2131296281);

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
                mPocketEditText.setText(mContext.getString(2131427336));
            } else {
                mPocketEditText.setText(mContext.getString(2131427335));
            }
            // The header and the open button share one listener, so tapping either toggles the
            // tray the same way.
            mPocketTrayHeader.setOnClickListener(mFlashBarOpenListener);
            mPocketOpenBtn.setOnClickListener(mFlashBarOpenListener);
            mPocketEditBtn.setOnClickListener(mFlashBarEditListener);
            mPocketTemplateBtn.setOnClickListener(mFlashBarTemplateListener);
            mPocketHelpBtn.setOnClickListener(mFlashBarHelpListener);

            updatePocketTrayLayout(mAppListPosition, false, false);

            mPocketTemplateText.setText(mContext.getString(2131427337));
            mPocketHelpText.setText(mContext.getString(2131427338));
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
        lp.width = (int)mContext.getResources().getDimension(2131296280);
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
        int drawerWidth = (int)mContext.getResources().getDimension(2131296280);

        if (mIsBezelOpened) {
            lp.width = drawerWidth;
            if (mAppListPosition == 104) {
                lp.x = mDisplayWidth - (int)mContext.getResources().getDimension(2131296280);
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

        // Plays haptic feedback at the device's maximum magnitude before the popup is built.
        mVibrator.vibrateImmVibe(mIvt , mVibrator.getMaxMagnitude());

        mIsHoverType = false;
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
