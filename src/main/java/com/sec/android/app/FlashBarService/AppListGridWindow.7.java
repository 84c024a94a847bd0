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
package com.sec.android.app.FlashBarService;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.widget.DrawerLayoutMW;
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

public class AppListGridWindow extends AbstractAppListWindow {
    /**
     * Resources used for most dimension lookups here; a few lookups go through
     * mContext.getResources() instead.
     */
    private Resources mResouces;

    /**
     * Window hosting the list; its attributes are rewritten and re-applied through mWindowManager
     * on every repositioning.
     */
    private Window mWindowAppList;

    /**
     * Its left and right padding are mirrored between the left and right edges so the extra side
     * margin always falls on one chosen side.
     */
    private LinearLayout mTopLayoutVertical;

    /**
     * Handle view; in the collapsed state the whole window shrinks to its rectangle, and on
     * vertical edges its width and height are swapped.
     */
    private ImageView mMoveBtn;
    /**
     * Used only for top/bottom edges; the vertical scroll view is hidden whenever this one is laid
     * out, and the reverse.
     */
    private HorizontalScrollView mFlashBarHorizontal;
    private ScrollView mFlashBarVertical;
    /**
     * Vertical-edge edit area; mEditLayout_h is its counterpart for top/bottom, and only one of
     * them is made visible per edge.
     */
    private RelativeLayout mEditLayout;
    private RelativeLayout mEditLayout_h;

   private TextView mPocketEditText;
   private TextView mPocketTemplateText;
   private TextView mPocketHelpText;

    /**
     * Background strip sized to the full display width on horizontal edges and to the height below
     * the indicator on vertical edges.
     */
    private ImageView mAppTrayBG;
    private int mMoveBtnOverlapMargin; // overlap margin of the move button
    private int mMoveBtnShadowMargin; // shadow margin of the move button

    /**
     * On the right edge, true makes the expanded window moveBtnMargin wide; false makes it only
     * mBezelRecognitionArea wide.
     */
    private boolean mIsBezelOpened;
    private int mBezelRecognitionArea;
    /**
     * Positive for the left edge, negative for the right, and left unchanged for top and bottom.
     */
    private int mOffsetForAnim;

    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Drag point used when updateAppListPosition is called with bOpen false; the handle is centred
     * on it.
     */
    private int mPositionX;
    private int mPositionY;

    /**
     * Edge code: 101 top, 102 bottom, 103 left, 104 right; assigned near the end of
     * updateAppListPosition.
     */
    private int mAppListPosition;
    /**
     * closeFlashBar does nothing while this is false.
     */
    private boolean mExpandAppList;
    /**
     * Tray open state; bClose in updatePocketTrayLayout clears it, and it decides the tray and bar
     * split on later calls.
     */
    private boolean mOpenPocketTray;
    /**
     * Selects which of two strings labels the pocket edit button.
     */
    private boolean mbEditmode;

    /**
     * Gate for updatePocketTrayButtonText; while false the labels are never touched.
     */
    private boolean mNeedUpdatePocketTrayButtonText;
    /**
     * May be null; every use checks it, and when it is null the vertical edit layout is shown in
     * its place.
     */
    private RelativeLayout mPocketLayout;
    private ImageButton mPocketOpenBtn;
    private ImageButton mPocketEditBtn;
    private ImageButton mPocketTemplateBtn;
    private ImageButton mPocketHelpBtn;
    private LinearLayout mPocketTrayBody;

    /**
     * Drawer whose gravity is set to the active side edge whenever a left or right list is
     * expanded at rest.
     */
    private FrameLayout mBezelDrawer;

    /**
     * Its orientation chooses which dimension becomes the icon margin above the vertical bar.
     */
    private Configuration mLastConfig;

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

        int moveBtnWidth = (int) mResouces.getDimension(2131296275);
        int moveBtnHeight = (int) mResouces.getDimension(2131296276);
        int moveBtnMargin = (int) mContext.getResources().getDimension(2131296280);
        // Thickness of the expanded window: the handle-height dimension plus the background depth
        // minus overlap and shadow. For example, with 40, 100, 4 and 6 the window is 130 px thick.
        int applist_width = (int) mContext.getResources().getDimension(
                2131296276)
                + (int) mContext.getResources().getDimension(2131296280)
                - (mMoveBtnOverlapMargin + mMoveBtnShadowMargin);
        int edit_side_margin = (int) mResouces
                .getDimension(2131296283);
        int edit_padding = (int) mResouces
                .getDimension(2131296330);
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
                            .getString(2131427356));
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
                            .getString(2131427355));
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
                    - (int) mResouces.getDimension(2131296319);
            mFlashBarHorizontal.setLayoutParams(new RelativeLayout.LayoutParams(
                    barLayoutParams_h));
            if (isPortrait())
                mAppTrayBG.setBackgroundResource(2130837697);
            else
                mAppTrayBG.setBackgroundResource(2130837698);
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
                            .getString(2131427356));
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
                            .getString(2131427355));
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
                    - (int) mResouces.getDimension(2131296319);
            mFlashBarHorizontal.setLayoutParams(new RelativeLayout.LayoutParams(
                    barLayoutParams_h));
            if (isPortrait())
                mAppTrayBG.setBackgroundResource(2130837628);
            else
                mAppTrayBG.setBackgroundResource(2130837629);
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

                    mMoveBtn.setImageResource(2130837689);
                    mMoveBtn.setContentDescription(mContext
                            .getString(2131427356));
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
                            .getString(2131427355));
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

                mMoveBtn.setImageResource(2130837689);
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
                        .getDimension(2131296282);
            else
                editIconMargin = mResouces
                        .getDimension(2131296281);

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
                mAppTrayBG.setBackgroundResource(2130837687);
            else
                mAppTrayBG.setBackgroundResource(2130837688);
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

                    mMoveBtn.setImageResource(2130837676);
                    mMoveBtn.setContentDescription(mContext
                            .getString(2131427356));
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
                            .getString(2131427355));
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

                mMoveBtn.setImageResource(2130837676);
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
                        .getDimension(2131296282);
            else
                editIconMargin = mResouces
                        .getDimension(2131296281);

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
                mAppTrayBG.setBackgroundResource(2130837674);
            else
                mAppTrayBG.setBackgroundResource(2130837675);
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
        mPocketEditText.setText(mContext.getString(mbEditmode ? 2131427336
               : 2131427335));
        mPocketTemplateText.setText(mContext.getString(2131427337));
        mPocketHelpText.setText(mContext.getString(2131427338));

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
        int moveBtnMargin = (int) mResouces.getDimension(2131296276);
        int pocketMarginBottom = (int)mResouces.getDimension(2131296349);
        int pocketTemplateHeight = (int)mResouces.getDimension(2131296347);
        int pocketTopMargin;
        int appListHeight;

            // Closing: the tray sits at the bottom above the indicator, the open flag is cleared
            // and the bar reaches down to the tray's top. For example, with a display height of
            // 1000, a bottom margin of 80 and an indicator of 50, both values are 870.
            if(bClose) {
                pocketTopMargin = mDisplayHeight
                        - (pocketMarginBottom + getApplistIndicatorSize());
                mPocketOpenBtn.setBackgroundResource(2130837515);
                mOpenPocketTray = false;
                appListHeight = pocketTopMargin;
            }else if(mOpenPocketTray) {
                    pocketTopMargin = mDisplayHeight - (pocketMarginBottom + pocketTemplateHeight + getApplistIndicatorSize());
                    appListHeight = bOpen ? pocketTopMargin + pocketTemplateHeight : pocketTopMargin;
                    mPocketOpenBtn.setBackgroundResource(2130837516);
            }else {
                    // Closed: the bar stays 870, and bOpen raises only the tray top to 670 so its
                    // body shows over the bar.
                    appListHeight = mDisplayHeight - (pocketMarginBottom + getApplistIndicatorSize());
                    pocketTopMargin = bOpen ? appListHeight - pocketTemplateHeight : appListHeight;
                    mPocketOpenBtn.setBackgroundResource(2130837515);
                 }

                // Only left and right edges get a tray background and margins; other codes keep
                // the copied margins.
                switch (applistPosition) {
                        case 103:
                                mPocketLayout.setBackgroundResource(2130837680);
                                pocketLayoutParams.setMargins(0, pocketTopMargin, 0, 0);
                                break;
                        case 104:
                                mPocketLayout.setBackgroundResource(2130837693);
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
                    2131296280);
            break;
        case 104:
            mOffsetForAnim = -(int) mContext.getResources().getDimension(
                    2131296280);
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
            a = AnimationUtils.loadAnimation(mContext, 2130968614);
        } else if (mAppListPosition == 101) {
            a = AnimationUtils.loadAnimation(mContext, 2130968617);
        } else if (mAppListPosition == 104) {
            a = AnimationUtils.loadAnimation(mContext, 2130968616);
        } else
            a = AnimationUtils.loadAnimation(mContext, 2130968615);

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
                    .getString(2131427356));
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
            a = AnimationUtils.loadAnimation(mContext, 2130968608);
        } else if (mAppListPosition == 101) {
            a = AnimationUtils.loadAnimation(mContext, 2130968611);
        } else if (mAppListPosition == 104) {
            a = AnimationUtils.loadAnimation(mContext, 2130968610);
        } else
            a = AnimationUtils.loadAnimation(mContext, 2130968609);

        setFlashBarAnimation(a, false, false);
    }
}
