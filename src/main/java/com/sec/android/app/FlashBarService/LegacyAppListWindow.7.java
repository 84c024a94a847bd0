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
package com.sec.android.app.FlashBarService;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The layout methods here assume that the views, resources and mLastConfig they touch are already
 * set. The only null checks are on mPocketLayout, mMoveBtn and the pocket tray labels, so any
 * other missing view throws.
 */
public class LegacyAppListWindow extends AbstractAppListWindow {
    private Window mWindowAppList;
    /**
     * Holds the last value passed as appear to startFlashBarAnimation.
     */
    private boolean mStartFlashBar;

    private ScrollView mFlashBarVertical;

    private LinearLayout mTopLayoutVertical;

    private RelativeLayout mEditLayout, mEditLayout_h;

    private RelativeLayout mPocketLayout;
    private RelativeLayout mPocketTrayBody;
    private HorizontalScrollView mFlashBarHorizontal;

    /**
     * Set by setOffsetForAnim from the current edge: the container-width dimension for left and
     * its negative for right. Top and bottom leave the previous value unchanged.
     */
    private int mOffsetForAnim;

    private int mDisplayWidth, mDisplayHeight;
    /**
     * Edge code 101 to 104 last applied by updateAppListPosition. The open, close and start
     * animations branch on it and treat any value other than 101, 102 or 104 like 103.
     */
    private int mAppListPosition;
    /**
     * Expanded flag as last passed to updateAppListPosition. openFlashBar acts only when it is
     * false and closeFlashBar only when it is true.
     */
    private boolean mExpandAppList;

    /**
     * Whether the pocket tray is open. updatePocketTrayLayout reads it to size the tray and clears
     * it when called with close set.
     */
    private boolean mOpenPocketTray;
    private boolean mNeedUpdatePocketTrayButtonText;
    private boolean mEnableHelpUi;
    private boolean mEnableDragHelpUi;

    /**
     * Only its orientation is read here, to pick the edit bar height for the left and right edges.
     */
    private android.content.res.Configuration mLastConfig;
    private TextView mPocketEditText;
    private TextView mPocketTemplateText;
    private TextView mPocketHelpText;
    private ImageButton mPocketEditBtn;
    private ImageButton mPocketHelpBtn;
    private ImageButton mPocketOpenBtn;
    private ImageButton mPocketTemplateBtn;
    private Resources mResouces;

    /**
     * These two margins are always subtracted together. Their sum reduces the container thickness
     * and offsets the handle and background.
     */
    private int mMoveBtnOverlapMargin;
    private int mMoveBtnShadowMargin;

    /**
     * Reference point for non-animated layouts. The window is offset from it so that the handle's
     * centre lands on it (see updateAppListPosition).
     */
    private int mPositionX;
    private int mPositionY;
    private boolean mbEditmode;

    private ImageView mAppTrayBG;
    private ImageView mMoveBtn;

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

        final int HIDE_BTN_WIDTH = (int)mResouces.getDimension(2131296275);
        final int HIDE_BTN_THICKNESS = (int)mResouces.getDimension(2131296276);

        final int CONTAINER_WIDTH = (int) mContext.getResources().getDimension(2131296280);
        // Full thickness of the expanded window across its edge. Example: handle thickness 40,
        // overlap 4, shadow 6 and container width 100 give 40 - 10 + 100 = 130. With
        // GUI_SCALE_PREVIEW set it is just the container width.
        final int CONTAINER_THICKNESS = !MultiWindowTrayService.GUI_SCALE_PREVIEW
                ? (int) mContext.getResources().getDimension(2131296276)
                	- (mMoveBtnOverlapMargin + mMoveBtnShadowMargin) +	CONTAINER_WIDTH
                : CONTAINER_WIDTH;
        final int APP_PADDING = (int)mResouces.getDimension(2131296283);
        final int PADDING_VAL = (int)mResouces.getDimension(2131296330);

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
                    mMoveBtn.setContentDescription(mContext.getString(2131427356));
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
                    mMoveBtn.setContentDescription(mContext.getString(2131427355));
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
            flashbarLp.width = mDisplayWidth - (int) mResouces.getDimension(2131296319);

            mFlashBarHorizontal.setLayoutParams(new RelativeLayout.
                    LayoutParams(flashbarLp));

            if (isPortrait()) {
                mAppTrayBG.setBackgroundResource(2130837697);
            } else {
                mAppTrayBG.setBackgroundResource(2130837698);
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
                    mMoveBtn.setContentDescription(mContext.getString(2131427356));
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
                    mMoveBtn.setContentDescription(mContext.getString(2131427355));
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
            flashbarLp.width = mDisplayWidth - (int) mResouces.getDimension(2131296319);

            mFlashBarHorizontal.setLayoutParams(new RelativeLayout.
                    LayoutParams(flashbarLp));

            if (isPortrait()) {
                mAppTrayBG.setBackgroundResource(2130837628);
            } else {
                mAppTrayBG.setBackgroundResource(2130837629);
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
                    mMoveBtn.setImageResource(2130837676);
                    mMoveBtn.setContentDescription(mContext.getString(2131427356));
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
                    mMoveBtn.setContentDescription(mContext.getString(2131427355));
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
                mMoveBtn.setImageResource(2130837676);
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
                editBarHeight_Left = (int) mResouces.getDimension(2131296282);
            } else {
                editBarHeight_Left = (int) mResouces.getDimension(2131296281);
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

            mAppTrayBG.setBackgroundResource(2130837674);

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
                    mMoveBtn.setImageResource(2130837689);
                    mMoveBtn.setContentDescription(mContext.getString(2131427356));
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
                    mMoveBtn.setContentDescription(mContext.getString(2131427355));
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
                mMoveBtn.setImageResource(2130837689);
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
                editBarHeight_Right = (int) mResouces.getDimension(2131296282);
            } else {
                editBarHeight_Right = (int) mResouces.getDimension(2131296281);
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

            mAppTrayBG.setBackgroundResource(2130837687);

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
                    ? 2131427336
                    : 2131427335));
            mPocketTemplateText.setText(mContext.getString(2131427337));
            mPocketHelpText.setText(mContext.getString(2131427338));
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

            final int CONTAINER_WIDTH = (int) mResouces.getDimension(2131296276);
            final int POCKET_BUTTON_TOP_MARGIN = (int) mResouces.getDimension(2131296349);
            final int HIDE_BTN_THICKNESS = (int) mResouces.getDimension(2131296347);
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
                mPocketOpenBtn.setBackgroundResource(2130837515);
                mOpenPocketTray = false;
                pocketBtnContainerHeight = pocketHeight;
            } else if (mOpenPocketTray) {
                pocketHeight = POCKET_BTN_HEIGHT - HIDE_BTN_THICKNESS;
                if (animation) {
                    pocketBtnContainerHeight = pocketHeight + HIDE_BTN_THICKNESS;
                } else {
                    pocketBtnContainerHeight = pocketHeight;
                }
                mPocketOpenBtn.setBackgroundResource(2130837516);
            } else {
                pocketBtnContainerHeight = POCKET_BTN_HEIGHT;
                if (animation) {
                    pocketHeight = pocketBtnContainerHeight - HIDE_BTN_THICKNESS;
                } else {
                    pocketHeight = pocketBtnContainerHeight;
                }
                mPocketOpenBtn.setBackgroundResource(2130837515);
            }
            // pocketHeight becomes the tray's top margin, below the list. On the right edge the
            // tray is also indented by the container width less overlap and shadow.
            switch(position) {
            case 104:
                mPocketLayout.setBackgroundResource(2130837687);
                pocketLp.setMargins(POCKET_BUTTON_LEFT_MARGIN, pocketHeight, 0, 0);
                break;
            case 103:
                mPocketLayout.setBackgroundResource(2130837674);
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
            mOffsetForAnim = (int) mContext.getResources().getDimension(2131296280);
            break;
        case 104:
            mOffsetForAnim = -(int) mContext.getResources().getDimension(2131296280);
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
                mMoveBtn.setContentDescription(mContext.getString(2131427355));
                mMoveBtn.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
            mSystemUiVisibility = mMultiWindowFacade.getGlobalSystemUiVisibility();
            updateAppListRelayout(false);
            Animation a;
            if (mAppListPosition == 102) {
                a = AnimationUtils.loadAnimation(mContext, 2130968614);
            } else if (mAppListPosition == 101) {
                a = AnimationUtils.loadAnimation(mContext, 2130968617);
            } else if (mAppListPosition == 104) {
                a = AnimationUtils.loadAnimation(mContext, 2130968616);
            } else {
                a = AnimationUtils.loadAnimation(mContext, 2130968615);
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
                mMoveBtn.setContentDescription(mContext.getString(2131427356));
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
                a = AnimationUtils.loadAnimation(mContext, 2130968608);
            } else if (mAppListPosition == 101) {
                a = AnimationUtils.loadAnimation(mContext, 2130968611);
            } else if (mAppListPosition == 104) {
                a = AnimationUtils.loadAnimation(mContext, 2130968610);
            } else {
                a = AnimationUtils.loadAnimation(mContext, 2130968609);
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
                a = AnimationUtils.loadAnimation(mContext, 2130968620);
            } else if (mAppListPosition == 101) {
                a = AnimationUtils.loadAnimation(mContext, 2130968628);
            } else if (mAppListPosition == 104) {
                a = AnimationUtils.loadAnimation(mContext, 2130968626);
            } else {
                a = AnimationUtils.loadAnimation(mContext, 2130968624);
            }
            // When either help UI is enabled, the appear animation always runs with animation
            // true, whatever the caller passed.
            if (mEnableHelpUi || mEnableDragHelpUi) {
                animation = true;
            }
            setFlashBarAnimation(a, animation, false);
        } else {
            if (mAppListPosition == 102) {
                a = AnimationUtils.loadAnimation(mContext, 2130968599);
            } else if (mAppListPosition == 101) {
                a = AnimationUtils.loadAnimation(mContext, 2130968606);
            } else if (mAppListPosition == 104) {
                a = AnimationUtils.loadAnimation(mContext, 2130968605);
            } else {
                a = AnimationUtils.loadAnimation(mContext, 2130968603);
            }
            // Only the disappear path passes true as the last argument to setFlashBarAnimation.
            // The appear path passes false.
            setFlashBarAnimation(a, animation, true);
        }
    }

}
