/*
 * Keeps the tray's app list as two parallel sets of item rows, one for a horizontal and one for a
 * vertical layout, and keeps them in step while items are reordered or dragged in from an edit
 * list. After each change, both row lists are rebuilt through
 * mMultiWindowTrayInfo.makeAppListForScrollView with the current edit mode and list position, and
 * mcurSrcIndex records where the dragged item now sits. The tray position, the handle position and
 * two help-UI flags are each stored under their own MultiUserPreferences name and read back with
 * defaults. The move button's image and the split guideline window follow the chosen position and
 * the split mode.
 */
package com.sec.android.app.FlashBarService;

import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.util.List;

public class LegacyAppListWindow extends AbstractAppListWindow {
    private Window mWindowGuideline;
    private ImageView mSplitGuideline;
    private ImageView mPositionGuideline;
    private ImageView mMoveBtn;

    /**
     * Picks the pressed variant of each move-button image in setImageToMoveButton.
     */
    private boolean mIsPressMoveBtn = false;

    /**
     * Passed unchanged to every makeAppListForScrollView call, so both orientations are rebuilt
     * for the same position.
     */
    private int mAppListPosition;
    /**
     * The display size starts at 0, and the split guideline window's width and height are derived
     * from it.
     */
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;
    private boolean mbEditmode = false;
    /**
     * Only while this is true does an ACTION_DRAG_LOCATION event from the edit list insert new
     * rows.
     */
    private boolean mAppListDragMode = false;
    /**
     * Index of the dragged item after the last reorder or edit-list change.
     */
    private int mcurSrcIndex;

    private LinearLayout mTopLayoutHorizontal;
    private LinearLayout mTopLayoutVertical;

    /**
     * The horizontal and vertical row lists grow and shrink together, one row at a time, so their
     * sizes stay equal.
     */
    private List<LinearLayout> mAppListHorizontal;
    private List<LinearLayout> mAppListVertical;

    private boolean mEnableHelpUi = false;

    /**
     * These listeners are attached to every row inflated in changlistItemFromEditList, so added
     * rows react like the existing ones.
     */
    View.OnDragListener mAppListItemDragListener;

    View.OnClickListener mAppIconClickListener;

    View.OnTouchListener mAppIconTouchListener;

    View.OnHoverListener mFlashBarHoverListener;

    /**
     * Moves the item at index to curIndex and returns whether anything changed. Equal indexes do
     * nothing and return false. For example, index 2 and curIndex 5 reorder the list, rebuild both
     * orientations, set mcurSrcIndex to 5 and return true, so the next drag event compares against
     * 5.
     */
    private boolean changelistItem(int index, int curIndex) {
        int srcIndex = index;
        int dstIndex = curIndex;
        boolean ret = false;

        if (srcIndex != dstIndex) {
            Log.i("LegacyAppListWindow", "ChangeItem src=(" + srcIndex + ") dst=( "
                    + dstIndex);
            // reorderApplist takes the destination first and the source second.
            mMultiWindowTrayInfo.reorderApplist(dstIndex, srcIndex);
            // Both orientations are rebuilt so they show the same order.
            mMultiWindowTrayInfo.makeAppListForScrollView(mAppListHorizontal, mbEditmode, mAppListPosition);
            mMultiWindowTrayInfo.makeAppListForScrollView(mAppListVertical, mbEditmode, mAppListPosition);
            mcurSrcIndex = dstIndex;
            ret = true;
        }

        return ret;
    }

    /**
     * Applies an item dragged between the edit list and the app list. Whatever the action, it then
     * rebuilds both orientations, sets mcurSrcIndex to pkgIndex and returns true.
     */
    private boolean changlistItemFromEditList(int pkgIndex, int tag, int action) {

        LinearLayout LineWidget = null;
        View view = null;
        View viewHorizontal = null;
        Log.i("LegacyAppListWindow", "changlistItemFromEditList action=" + action);

        Log.i("LegacyAppListWindow", "changlistItemFromEditList app=" + tag + " edit =" + pkgIndex);

        if (action == DragEvent.ACTION_DRAG_EXITED) {
            // On exit, the item is taken out again through changeApplistItem with false.
            mMultiWindowTrayInfo.changeApplistItem(pkgIndex, tag, false);
            if (checkAppListLayout()) {
                // The child index comes from the list size before the list shrinks. Removing the
                // list entry first would shift the index by one. This relies on the container's
                // children matching the list order one to one.
                mTopLayoutHorizontal.removeViewAt(mAppListHorizontal.size() - 1);
                mAppListHorizontal.remove(mAppListHorizontal.size() - 1);
                mTopLayoutVertical.removeViewAt(mAppListVertical.size() - 1);
                mAppListVertical.remove(mAppListVertical.size() - 1);
            }
        } else if (action == DragEvent.ACTION_DRAG_LOCATION) {

            if (mAppListDragMode) {
                // On a drag location event, the item is added through changeApplistItem with true,
                // and one new row is inflated per orientation.
                mMultiWindowTrayInfo.changeApplistItem(pkgIndex, tag, true);

                LayoutInflater inflater = LayoutInflater.from(mContext);
                // inflate with attachToRoot true returns the parent rather than the new row, so
                // the row is fetched as the last child below.
                inflater.inflate(2130903044, mTopLayoutVertical, true);
                inflater.inflate(2130903044, mTopLayoutHorizontal, true);

                view = mTopLayoutVertical.getChildAt(mTopLayoutVertical.getChildCount()-1);
                viewHorizontal = mTopLayoutHorizontal.getChildAt(mTopLayoutHorizontal.getChildCount()-1);

                view.setOnDragListener(mAppListItemDragListener);
                view.setOnClickListener(mAppIconClickListener);
                view.setOnTouchListener(mAppIconTouchListener);
                view.setOnHoverListener(mFlashBarHoverListener);

                LineWidget = (LinearLayout) view.findViewById(R.id.item_layout);
                // The vertical row's item layout gets a wrap-content height.
                final LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) LineWidget.getLayoutParams();
                layoutParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                LineWidget.setLayoutParams(layoutParam);

                viewHorizontal.setOnDragListener(mAppListItemDragListener);
                viewHorizontal.setOnClickListener(mAppIconClickListener);
                viewHorizontal.setOnTouchListener(mAppIconTouchListener);
                viewHorizontal.setOnHoverListener(mFlashBarHoverListener);
                // The horizontal row keeps its left, top and right padding, and its bottom padding
                // is set to 0.
                int paddingTop = viewHorizontal.getPaddingTop();
                viewHorizontal.setPadding(viewHorizontal.getPaddingLeft(),
                        paddingTop, viewHorizontal.getPaddingRight(), 0);
                // Both lists grow by one, which the exit branch undoes by removing the last entry
                // from each.
                mAppListHorizontal.add((LinearLayout) viewHorizontal);
                mAppListVertical.add((LinearLayout) view);
            }
        }

        // This runs for every action, including ones neither branch handles.
        mMultiWindowTrayInfo.makeAppListForScrollView(mAppListHorizontal, mbEditmode, mAppListPosition);
        mMultiWindowTrayInfo.makeAppListForScrollView(mAppListVertical, mbEditmode, mAppListPosition);
        mcurSrcIndex = pkgIndex;
        return true;
    }

    /**
     * Searches the current app list by identity, re-fetching the list on each pass. It returns -1
     * when v is not a LinearLayout or is not found.
     */
    private int findeCurIndex(View v) {

        if (!(v instanceof LinearLayout))
            return -1;

        LinearLayout item = (LinearLayout) v;

        int count = getCurrentAppList().size();

        for (int i = 0; i < count; i++) {
            if (item == getCurrentAppList().get(i))
                return i;
        }

        return -1;
    }

    /**
     * The preference name and the key are the same string.
     */
    private void saveFlashBarCurPosition(int position) {
        MultiUserPreferences mUserPrefs;
        mUserPrefs = new MultiUserPreferences("FlashBarPosition", mContext);
        mUserPrefs.putInt("FlashBarPosition", position);
        mUserPrefs.commit();
    }

    /**
     * When nothing is stored, the default of 0 is below 101, so the first read gives 103. For
     * example, a stored 104 is returned as 104 with the help UI off, and as 103 with it on.
     */
    private int getFlashBarCurPosition() {
        int retPosition;
        MultiUserPreferences mUserPrefs;
        mUserPrefs = new MultiUserPreferences("FlashBarPosition", mContext);
        retPosition = mUserPrefs.getInt("FlashBarPosition", 0);
        // Fall back to position 103 when the stored value is out of range or the help UI is shown
        if (retPosition < 101 || retPosition > 104 || mEnableHelpUi) {
            retPosition = 103;
        }
        return retPosition;
    }

    private void saveFlashBarHandlePosition(int position) {
        MultiUserPreferences mUserPrefs;
        mUserPrefs = new MultiUserPreferences("FlashBarHandlePosition", mContext);
        mUserPrefs.putInt("FlashBarHandlePosition", position);
        mUserPrefs.commit();
    }

    /**
     * Defaults to 50 when unset, and unlike the tray position it has no range check.
     */
    private int getFlashBarHandlePosition() {
        int retPosition;
        MultiUserPreferences mUserPrefs;
        mUserPrefs = new MultiUserPreferences("FlashBarHandlePosition", mContext);
        retPosition = mUserPrefs.getInt("FlashBarHandlePosition", 50);
        return retPosition;
    }

    /**
     * Stored under its own preference name, which getFlashBarHelpUi reads back.
     */
    private void saveFlashBarHelpUi(boolean enable) {
        MultiUserPreferences mUserPrefs;
        mUserPrefs = new MultiUserPreferences("isEnableHelpUi", mContext);
        mUserPrefs.putBoolean("isEnableHelpUi", enable);
        mUserPrefs.commit();
    }

    private boolean getFlashBarHelpUi() {
        boolean bEnableFlashBarHelpUi;
        MultiUserPreferences mUserPrefs;
        mUserPrefs = new MultiUserPreferences("isEnableHelpUi", mContext);
        // Reads false when the flag was never saved.
        bEnableFlashBarHelpUi = mUserPrefs.getBoolean("isEnableHelpUi", false);
        return bEnableFlashBarHelpUi;
    }

    /**
     * Reads false when unset, and nothing here writes this flag.
     */
    private boolean getDragHelpUi() {
        boolean bEnableAppListDragHelpUi;
        MultiUserPreferences mUserPrefs;
        mUserPrefs = new MultiUserPreferences("isEnableDragHelpUi", mContext);
        bEnableAppListDragHelpUi = mUserPrefs.getBoolean("isEnableDragHelpUi", false);
        return bEnableAppListDragHelpUi;
    }

    /**
     * For each of the four positions 101 to 104, chooses one of four images by dragHelp and
     * pressed state. Any other position leaves the current image unchanged.
     */
    private void setImageToMoveButton(int position, boolean dragHelp) {
        boolean mode = mIsPressMoveBtn;

        switch (position) {
            case 101:
                if (dragHelp) {
                    if (mode) {
                        mMoveBtn.setImageResource(2130837702);
                    } else {
                        mMoveBtn.setImageResource(2130837699);
                    }
                } else {
                    if (mode) {
                        mMoveBtn.setImageResource(2130837701);
                    } else {
                        mMoveBtn.setImageResource(2130837700);
                    }
                }
                break;
            case 102:
                if (dragHelp) {
                    if (mode) {
                        mMoveBtn.setImageResource(2130837633);
                    } else {
                        mMoveBtn.setImageResource(2130837630);
                    }
                } else {
                    if (mode) {
                        mMoveBtn.setImageResource(2130837632);
                    } else {
                        mMoveBtn.setImageResource(2130837631);
                    }
                }
                break;
            case 103:
                if (dragHelp) {
                    if (mode) {
                        mMoveBtn.setImageResource(2130837679);
                    } else {
                        mMoveBtn.setImageResource(2130837676);
                    }
                } else {
                    if (mode) {
                        mMoveBtn.setImageResource(2130837678);
                    } else {
                        mMoveBtn.setImageResource(2130837677);
                    }
                }
                break;
            case 104:
                if (dragHelp) {
                    if (mode) {
                        mMoveBtn.setImageResource(2130837692);
                    } else {
                        mMoveBtn.setImageResource(2130837689);
                    }
                } else {
                    if (mode) {
                        mMoveBtn.setImageResource(2130837691);
                    } else {
                        mMoveBtn.setImageResource(2130837690);
                    }
                }
                break;
        }
    }

    /**
     * Same as the three-argument form with isRestore false.
     */
    private void updateSplitGuidePosition(boolean isSplitMode, boolean requestPreview) {
        updateSplitGuidePosition(isSplitMode, requestPreview, false);
    }

    /**
     * Does nothing unless GUI_SCALE_PREVIEW is set and all three guideline views exist. In split
     * mode, the window covers the display to the right of splitWidth and below the indicator. For
     * example, with a 1280 by 800 display, a splitWidth of 200 and an indicator of 40, it gets x
     * 200, y 40, width 1080 and height 760.
     */
    private void updateSplitGuidePosition(boolean isSplitMode, boolean requestPreview, boolean isRestore) {
        if (!MultiWindowTrayService.GUI_SCALE_PREVIEW) {
            return;
        }
        if (mWindowGuideline == null || mSplitGuideline == null || mPositionGuideline == null) {
            return;
        }
        // Read from a dimension resource and truncated to int. The same value is later passed to
        // requestSplitPreview.
        int splitWidth = (int) mContext.getResources().getDimension(2131296280);
        if (isSplitMode) {
            WindowManager.LayoutParams params = mWindowGuideline.getAttributes();
            params.x = splitWidth;
            params.y = getApplistIndicatorSize();
            params.width = mDisplayWidth - splitWidth;
            params.height = mDisplayHeight - params.y;
            mWindowGuideline.setAttributes(params);
            mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), params);
            mWindowGuideline.getDecorView().setVisibility(View.VISIBLE);

            // The move button is hidden while the guidelines show, and shown again when they go.
            mMoveBtn.setVisibility(View.GONE);
            mSplitGuideline.setVisibility(View.VISIBLE);
            mPositionGuideline.setVisibility(View.VISIBLE);

            updateSplitGuideLayout();
        } else {
            // Outside split mode, the window collapses to zero size at the origin and is hidden.
            WindowManager.LayoutParams params = mWindowGuideline.getAttributes();
            params.x = 0;
            params.y = 0;
            params.width = 0;
            params.height = 0;
            mWindowGuideline.setAttributes(params);
            mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), params);
            mWindowGuideline.getDecorView().setVisibility(View.GONE);

            mMoveBtn.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the guidelines' layout space, unlike GONE.
            mSplitGuideline.setVisibility(View.INVISIBLE);
            mPositionGuideline.setVisibility(View.INVISIBLE);
        }

        // The preview request is made only after the local guideline is updated, with the same
        // splitWidth.
        if (requestPreview) {
            mMultiWindowFacade.requestSplitPreview(isSplitMode, isRestore, splitWidth);
        }
    }

    /**
     * Forwards to the four-argument overload with true as the last argument.
     */
    private void updateAppListPosition(int position, boolean requestPreview, boolean isSplitMode) {
        updateAppListPosition(position, requestPreview, isSplitMode, true);
    }
}
