/*
 * Drives the tray's app-list window: it expands and collapses the main frame with animations,
 * re-lays it out when the configuration changes, and runs the dialogs that save, delete and reset
 * templates. setFlashBarAnimation records the open state on the controller and cancels any running
 * frame animation. It then posts the expand work through mTimerHandler, or runs a collapse
 * animation that hides the window's decor view when it ends. The delete and reset confirm dialogs
 * share the mbSynchronizeConfirmDialog guard, so only one of them can be open at a time. Every
 * dialog borrows mMainFrame's window token, so the main frame must exist before any dialog is
 * created.
 */
package com.sec.android.app.FlashBarService;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import java.util.List;

public class LegacyAppListWindow extends AbstractAppListWindow {

    /**
     * Help-tap animations loaded by helpTapAnimationInit; each gets the matching listener below at
     * load time.
     */
    private Animation mShowAnimation;
    private Animation mFadingAnimation;
    private Animation mFlashingAnimation;

    /**
     * Read only when helpTapAnimationInit runs, so a listener assigned afterwards is not attached
     * to its animation.
     */
    private Animation.AnimationListener mShowAnimationListener;
    private Animation.AnimationListener mFadingAnimationListener;
    private Animation.AnimationListener mFlashingAnimationListener;

    /**
     * Edit buttons whose label switches between done and edit according to mbEditmode when the
     * locale or font scale changes.
     */
    private Button mEditBtn;
    private Button mEditBtn_h;

    /**
     * Icons that createTemplateDialog places, through margins derived from the center bar point,
     * before starting the template animation.
     */
    private ImageView mAnimationIcon1;
    private ImageView mAnimationIcon2;
    private Point mCenterBarPoint;

    private TextView mPocketTemplateText;
    private TextView mPocketHelpText;
    private TextView mPocketEditText;

    /**
     * mStartFlashBar decides whether a configuration change repositions the split guide and the
     * list; mbEditmode picks the button labels.
     */
    private boolean mStartFlashBar;
    private boolean mbEditmode;
    private boolean mIsInputMethodShown;
    private boolean mEnableHelpUi;

    /**
     * Set to true whenever the locale or font scale changes.
     */
    private boolean mNeedUpdatePocketTrayButtonText;

    /**
     * When non-null during a configuration change, the history window is dismissed.
     */
    private Dialog mHistoryBarDialog;
    /**
     * Dropped and rebuilt on a locale or font change, but only while it is not showing.
     */
    private PopupWindow mHelpPopupWindow;

    /**
     * The dismiss methods below null each dialog only if it is still showing when they are called.
     */
    AlertDialog mConfirmDialog;
    AlertDialog mResetConfirmDialog;
    AlertDialog mTemplateDialog;
    AlertDialog mUnableDialog;

    private View mGoalAnimationView;
    /**
     * Title field of the template dialog; its tag holds the id, which becomes the title when the
     * field is left empty.
     */
    private EditText mEditTextView;
    private ViewGroup mMainFrame;
    private ImageView mMoveBtn;
    private Window mWindowAppList;

    /**
     * mDelIndex is captured when the delete dialog opens and read later by its OK handler.
     * mTemplateIconIndex holds the last addTemplate result.
     */
    private int mDelIndex;
    private int mTemplateIconIndex;
    private int mPositionY;
    private int mAppListPosition;

    /**
     * The most recent expand runnable posted to mTimerHandler.
     */
    private Runnable mLastPostAnimationRunnable;
    /**
     * Runs the posted expand work; collapsing removes its pending 202 messages, and a failed
     * template save sends it 205.
     */
    Handler mTimerHandler;

    /**
     * Task list passed to addTemplate when a template is saved.
     */
    List<ActivityManager.RunningTaskInfo> mResumedInfos;

    /**
     * Written here only when collapsing; onConfigurationChanged reads it to re-apply the current
     * open state.
     */
    private boolean mExpandAppList;
    private boolean mbFromEdit;
    private boolean mEnableCenterBarHelpUi;
    private boolean mShowDragHelpUi;
    /**
     * Guard that stops a second delete or reset confirm dialog from opening while one is up;
     * cleared by both dismiss methods.
     */
    private boolean mbSynchronizeConfirmDialog;
    /**
     * Set when the configuration changes while the flash bar is enabled and the input method is
     * shown.
     */
    private boolean mConfigChanged;

    /**
     * Recomputed on every configuration change as 100 minus the app_list_position resource, so a
     * resource of 30 gives 70.
     */
    private int mChangedPosition;
    /**
     * Refreshed from the window's display on each configuration change and used to place the
     * template animation icons.
     */
    private int mDisplayHeight;
    private int mDisplayWidth;
    /**
     * Extra offset added to the icon margins when mAppListPosition is 103 or 104.
     */
    private int mOffsetForAnim;

    /**
     * Compared with each new configuration to detect locale or font changes, so it must be set
     * before the first onConfigurationChanged call.
     */
    private Configuration mLastConfig;

    protected AppListEditWindow mAppListEditWindow;

    /**
     * Starts the expand or collapse animation on mMainFrame. finishtray skips the final reposition
     * after a collapse. With no main frame, nothing is done, and the controller's tray state is
     * not updated either.
     */
    private void setFlashBarAnimation(final Animation ani, final boolean expand, final boolean finishtray) {
        if (this.mMainFrame == null) {
            return;
        }
        mAppListController.setMWTrayOpenState(expand);
        // The old listener is detached before cancel, so an interrupted collapse cannot hide the
        // window after a new expand has begun.
        Animation currentAni = this.mMainFrame.getAnimation();
        if (currentAni != null) {
            currentAni.setAnimationListener(null);
            currentAni.cancel();
            // The interrupted animation may have left the move button hidden, so it is shown again
            // unless MultiWindowTrayService.GUI_SCALE_PREVIEW is set.
            if (mMoveBtn != null && mMoveBtn.getVisibility() == View.GONE && !MultiWindowTrayService.GUI_SCALE_PREVIEW)
                mMoveBtn.setVisibility(View.VISIBLE);
        }

        if (expand) {
            // Hidden only until the posted runnable below runs, which makes it visible again
            // before the animation starts.
            if (mMoveBtn != null && mMoveBtn.getVisibility() == View.VISIBLE
                    && !MultiWindowTrayService.GUI_SCALE_PREVIEW)
                mMoveBtn.setVisibility(View.GONE);

            // The expand work runs as a handler message after the current call returns; the
            // runnable is kept in mLastPostAnimationRunnable.
            mLastPostAnimationRunnable = new Runnable() {
                @Override
                public void run() {

                    if (mMoveBtn != null && mMoveBtn.getVisibility() == View.GONE
                            && !MultiWindowTrayService.GUI_SCALE_PREVIEW)
                        mMoveBtn.setVisibility(View.VISIBLE);
                    // A failed reposition is logged and swallowed so the expand animation still
                    // starts.
                    try {
                        updateAppListPosition(mAppListPosition, true, expand);
                    } catch (Exception e) {
                        Log.e("LegacyAppListWindow", "Exception in mWindowAppList");
                    }

                    ani.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            showHelpUi();
                            // A drag help UI that was showing cancels the pending collapse timer,
                            // and its flag is cleared so this happens only once.
                            if (mShowDragHelpUi) {
                                cancelCollapseTimer();
                                mShowDragHelpUi = false;
                            }

                            mService.hideDnDHelpPopup();

                            // do not show help popup for traybar
                            // if do not show help popup is checked
                            if (Settings.System.getIntForUser(mContext.getContentResolver(),
                                    "do_not_show_help_popup_traybar",
                                    0, UserHandle.USER_CURRENT) == 0) {
                                showTraybarHelpPopup();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                    });
                    mMainFrame.startAnimation(ani);
                    // The auto-collapse timer is started only when the center bar help UI is not
                    // enabled.
                    if (!mEnableCenterBarHelpUi)
                        startCollapseTimer();
                }
            };
            mTimerHandler.post(mLastPostAnimationRunnable);

        } else {
            // Collapsing marks the list closed at once, not when the animation ends.
            mExpandAppList = expand;

            // Drops any queued 202 messages so they do not run after the collapse has started.
            if (mTimerHandler.hasMessages(202)) {
                mTimerHandler.removeMessages(202);
            }

            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideHelpUi();
                    hideDragHelpUi();
                    hideTraybarHelpPopup();

                    // The window is hidden only after the animation finishes, so the collapse
                    // stays visible while it runs.
                    mWindowAppList.getDecorView().setVisibility(View.GONE);
                    mService.updateForeground();

                    // Unless the tray is finishing, the list is repositioned in its collapsed
                    // state.
                    if (!finishtray)
                        updateAppListPosition(mAppListPosition, true, false);
                }
            });
            mMainFrame.startAnimation(ani);
        }
    }

    /**
     * Loads the three help-tap animations and binds each to its listener field; those fields must
     * already be set.
     */
    private void helpTapAnimationInit(Context context) {
        mShowAnimation = AnimationUtils.loadAnimation(context, R.anim.mwtray_showing);
        mShowAnimation.setAnimationListener(mShowAnimationListener);
        mFadingAnimation = AnimationUtils.loadAnimation(context, R.anim.mwtray_fading);
        mFadingAnimation.setAnimationListener(mFadingAnimationListener);
        mFlashingAnimation = AnimationUtils.loadAnimation(context, R.anim.mwtray_flashing);
        mFlashingAnimation.setAnimationListener(mFlashingAnimationListener);
    }

    /**
     * Records the target view and starts the show animation on it; a null view is recorded but
     * nothing is animated.
     */
    private void helpTapAnimationStart(ImageView animationView) {
        mGoalAnimationView = animationView;

        if (mGoalAnimationView != null) {
            mGoalAnimationView.startAnimation(mShowAnimation);
            mShowAnimation.start();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Labels and help texts are refreshed only when the locale or font scale differs from the
        // last stored configuration.
        if (!newConfig.locale.equals(mLastConfig.locale)
                || newConfig.fontScale != mLastConfig.fontScale) {
            // locale or font size changed
            updateAppListRelayout(true);
            mNeedUpdatePocketTrayButtonText = true;
            // Edit mode shows the done label on all three edit controls; otherwise they show the
            // edit label.
            if (mbEditmode) {
                if (mEditBtn != null) {
                    mEditBtn.setText(mContext.getString(R.string.done_label));
                }

                if (mEditBtn_h != null) {
                    mEditBtn_h.setText(mContext.getString(R.string.done_label));
                }

                if (mPocketEditText != null) {
                    mPocketEditText.setText(mContext.getString(R.string.done_label));
                }
            } else {
                if (mEditBtn != null) {
                    mEditBtn.setText(mContext.getString(R.string.edit_label));
                }

                if (mEditBtn_h != null) {
                    mEditBtn_h.setText(mContext.getString(R.string.edit_label));
                }

                if (mPocketEditText != null) {
                    mPocketEditText.setText(mContext.getString(R.string.edit_label));
                }
            }

            // Both pocket texts must exist; the template text uses the literal resource id as it
            // stands.
            if (mPocketTemplateText != null && mPocketHelpText != null) {
                mPocketTemplateText.setText(mContext.getString(2131427337));
                mPocketHelpText.setText(mContext.getString(R.string.help_tap_title));
            }
            // A help popup that is currently showing is kept; only a hidden one is rebuilt for the
            // new locale.
            if (mHelpPopupWindow != null && !mHelpPopupWindow.isShowing()) {
                mHelpPopupWindow = null;
                makeHelpUiLayout();
            }
        }

        // A copy is stored so that later changes to the caller's object do not affect the next
        // comparison.
        mLastConfig = new Configuration(newConfig);

        mAppListController.onConfigurationChanged(newConfig);

        Point displaySize = new Point();
        mWindowAppList.getWindowManager().getDefaultDisplay().getSize(displaySize);
        mDisplayWidth = displaySize.x;
        mDisplayHeight = displaySize.y;

        // The split guide and list are repositioned only once the flash bar has started, using the
        // current open state.
        if (mStartFlashBar) {
            updateSplitGuidePosition(mExpandAppList, false);
            updateAppListPosition(mAppListPosition, true, mExpandAppList);
        }

        if (mAppListEditWindow != null) {
            mAppListEditWindow.onConfigurationChanged(newConfig);
        }

        // Each help UI is shown again only if its hide call reports that it was hidden, so it is
        // laid out for the new configuration.
        if (mEnableHelpUi) {
            if (hideHelpUi())
                showHelpUi();
        }

        if (hideCenterBarHelpUi()) {
            showCenterHelpUi();
        }

        if (hideDragHelpUi()) {
            showDragHelpUi();
        }

        mChangedPosition = 100 - mContext.getResources().getInteger(
                R.integer.app_list_position);

        // With the input method up, the handle is moved back to mPositionY and the list re-placed,
        // but only for positions 103 and 104.
        if (getFlashBarEnabled() && mIsInputMethodShown) {
            mConfigChanged = true;
            if (mAppListPosition == 103
                    || mAppListPosition == 104) {
                this.setAppListHandlePosition(mPositionY);
                updateAppListPosition(mAppListPosition, true, mExpandAppList);
            }
        }

        // An open history window does not survive a configuration change.
        if (mHistoryBarDialog != null) {
            dismissHistoryWindow(true);
        }
    }

    /**
     * Shows a text-entry dialog prefilled with the title and fully selected, with id kept in the
     * field's tag. OK saves a template from mResumedInfos and animates two icons toward the center
     * bar. The tray is closed while the dialog is up and reopened after a successful save.
     */
    public void createTemplateDialog(final CharSequence title, final CharSequence id) {
        final LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);

        mEditTextView = (EditText) textEntryView.findViewById(R.id.template_edit);
        mEditTextView.setText(title);
        mEditTextView.setTag(id);
        mEditTextView.selectAll();
        mEditTextView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        mEditTextView.requestFocus();
        // Asks the keyboard to turn off prediction, emoticon input, voice input, the microphone
        // key and OCR for this field.
        mEditTextView.setPrivateImeOptions("disablePrediction=true;disableEmoticonInput=true;" +
                "disableVoiceInput=true;noMicrophoneKey=true;inputType=DisableOCR");
        mEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pasting 105 characters shows a toast and keeps the first 100. The setText call
                // fires this callback again, with a length of 100 that passes the check.
                int inputLimit = 100;
                if (s.length() > inputLimit) {
                    Toast.makeText(mContext,
                            mContext.getResources().getString(R.string.text_too_long,
                                    inputLimit), Toast.LENGTH_SHORT)
                            .show();
                    if (mEditTextView != null) {
                        mEditTextView.setText(s.subSequence(0, inputLimit));
                        // Moves the cursor to the end after truncation, since setText resets the
                        // selection.
                        mEditTextView.setSelection(mEditTextView.length());
                    }
                }

            }
        });

        mTemplateDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(mContext.getString(R.string.title_create_template))
                .setView(textEntryView)
                .setPositiveButton(mContext.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                String templateTitle;
                                boolean bUpdateTitle;
                                // An empty field falls back to the tag, so the id becomes the
                                // template title.
                                if (mEditTextView.getText().length() == 0)
                                {
                                    templateTitle = ((CharSequence) mEditTextView.getTag())
                                            .toString();
                                } else {
                                    templateTitle = mEditTextView.getText()
                                            .toString();
                                }
                                // The title is updated only for non-empty text that does not equal
                                // the tag, or when the previous save returned -2.
                                bUpdateTitle = ((mEditTextView.getText().length() != 0) && !(((CharSequence) mEditTextView
                                        .getTag()).equals(mEditTextView.getText()))) ? true : false;
                                bUpdateTitle = (mTemplateIconIndex == -2) ? true
                                        : bUpdateTitle;

                                // The result is stored, so a -2 here also forces a title update on
                                // the next save.
                                mTemplateIconIndex = mMultiWindowTrayInfo.addTemplate(mResumedInfos,
                                        templateTitle, bUpdateTitle);

                                // A negative result means nothing was added, and no animation
                                // runs; only -2 sends message 205.
                                if (mTemplateIconIndex < 0) {
                                    if (mTemplateIconIndex == -2)
                                        mTimerHandler.sendMessage(Message.obtain(mTimerHandler,
                                                205));
                                } else {

                                    prepareAnimationIcon();
                                    
                                    mCenterBarPoint = mMultiWindowFacade.getCenterBarPoint();

                                    ViewGroup.MarginLayoutParams layoutParam1 = new ViewGroup.MarginLayoutParams(
                                            (ViewGroup.LayoutParams) mAnimationIcon1.getLayoutParams());
                                    ViewGroup.MarginLayoutParams layoutParam2 = new ViewGroup.MarginLayoutParams(
                                            (ViewGroup.LayoutParams) mAnimationIcon2.getLayoutParams());

                                    // Portrait centers both icons horizontally and uses vertical
                                    // midpoints. With an indicator size of 100, a center bar y of
                                    // 900 and a height of 1920, the top margins come to 500 and
                                    // 1410.
                                    if (isPortrait()) {
                                        layoutParam1
                                                .setMargins(mDisplayWidth / 2, (getApplistIndicatorSize() + mCenterBarPoint.y) / 2, 0, 0);
                                        layoutParam2.setMargins(mDisplayWidth / 2, (mCenterBarPoint.y + mDisplayHeight) / 2, 0, 0);
                                    } else {
                                        // Landscape places both icons at half height, with
                                        // mOffsetForAnim in one of the two midpoints; other
                                        // positions keep the margins copied from the current
                                        // layout params.
                                        switch (mAppListPosition) {
                                            case 103:
                                                layoutParam1.setMargins(
                                                        (mCenterBarPoint.x + mOffsetForAnim) / 2,
                                                        mDisplayHeight / 2, 0, 0);
                                                layoutParam2.setMargins(
                                                        (mCenterBarPoint.x + mDisplayWidth) / 2,
                                                        mDisplayHeight / 2, 0, 0);
                                                break;
                                            case 104:
                                                layoutParam1.setMargins(mCenterBarPoint.x / 2,
                                                        mDisplayHeight / 2, 0, 0);
                                                layoutParam2.setMargins(
                                                        (mCenterBarPoint.x + mDisplayWidth + mOffsetForAnim) / 2,
                                                        mDisplayHeight / 2, 0, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                    // The margins are wrapped in FrameLayout params so the icons'
                                    // parent applies them.
                                    mAnimationIcon1.setLayoutParams(new FrameLayout.LayoutParams(
                                            layoutParam1));
                                    mAnimationIcon2.setLayoutParams(new FrameLayout.LayoutParams(
                                            layoutParam2));

                                    animationTemplateStart();

                                    // The dialog is dismissed before the tray reopens, undoing the
                                    // closeFlashBar call made when the dialog was shown.
                                    dismissTemplateDialog();
                                    openFlashBar();

                                }
                            }
                        })
                .setNegativeButton(mContext.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismissTemplateDialog();
                            }
                        }).create();

        mTemplateDialog.setCanceledOnTouchOutside(true);
        Window setDialogWindow = mTemplateDialog.getWindow();
        WindowManager.LayoutParams attributeEdit = setDialogWindow.getAttributes();

        setDialogWindow.addFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Shown as a system dialog bound to mMainFrame's window token, so mMainFrame must be
        // non-null here.
        attributeEdit.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
        attributeEdit.token = mMainFrame.getWindowToken();
        mTemplateDialog.show();

        // The tray is closed only after the dialog is on screen.
        closeFlashBar();

        // Keeps the keyboard visible and resizes the dialog around it while the title is edited.
        setDialogWindow.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Forces the soft keyboard down before dismissing, because the dialog asked for it to stay
     * always visible. A missing input method manager only skips that step.
     */
    @Override
    public void dismissTemplateDialog() {
        if (mTemplateDialog != null && mTemplateDialog.isShowing()) {
            InputMethodManager imm = InputMethodManager.peekInstance();
            if (imm != null) {
                imm.forceHideSoftInput();
            }

            mTemplateDialog.dismiss();
            mTemplateDialog = null;
        }
    }

    /**
     * Opens a delete confirmation for the template at index unless a confirm dialog is already up.
     * On OK it removes the template, then refreshes the edit window when the request came from
     * editing, or relays out the list otherwise.
     */
    @Override
    public void createConfirmDialog(int index, boolean bFormEdit) {
        if (!mbSynchronizeConfirmDialog) {
            mbSynchronizeConfirmDialog = true;
            // Stored in fields because the OK handler runs later and reads them from there.
            mbFromEdit = bFormEdit;
            mDelIndex = index;

            AlertDialog.Builder alertDlgBldr = new AlertDialog.Builder(mContext,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(mContext.getString(R.string.confirm_delete_label))
                    .setMessage(
                            mContext.getString(R.string.confirm_delete_template,
                                    mMultiWindowTrayInfo
                                            .getAppTitle(mDelIndex, bFormEdit)))
                    .setPositiveButton(mContext.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    mMultiWindowTrayInfo.removeTemplate(mDelIndex, mbFromEdit);
                                    if (mbFromEdit) {
                                        mAppListEditWindow.updateEditListChanged();
                                    } else {
                                        updateAppListRelayout(true);
                                    }
                                    dismissConfirmDialog();
                                }
                            })
                    .setNegativeButton(mContext.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dismissConfirmDialog();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface di) {
                            dismissConfirmDialog();
                        }
                    });
            alertDlgBldr.setCancelable(false);
            mConfirmDialog = alertDlgBldr.create();
            Window setDialogWindow = mConfirmDialog.getWindow();
            WindowManager.LayoutParams attributeEdit = setDialogWindow.getAttributes();

            setDialogWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

            // Attached as an application panel on mMainFrame's window token.
            attributeEdit.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            attributeEdit.token = mMainFrame.getWindowToken();
            mConfirmDialog.show();
        }
    }

    /**
     * Opens the reset confirmation under the same guard as the delete dialog. On OK it resets the
     * tray, relays out the list and refreshes the edit window's contents, so mAppListEditWindow
     * must be non-null.
     */
    @Override
    public void createResetConfirmDialog() {
        if (!mbSynchronizeConfirmDialog) {
            mbSynchronizeConfirmDialog = true;
            AlertDialog.Builder alertDlgBldr = new AlertDialog.Builder(mContext,
                    AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(mContext.getString(R.string.reset_confirm_label))
                    .setMessage(mContext.getString(R.string.reset_confirm_msg))
                    .setPositiveButton(mContext.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    mMultiWindowTrayInfo.resetMultiWindowTray();
                                    updateAppListRelayout(false);
                                    dismissResetConfirmDialog();
                                    mAppListEditWindow.updateAppListEditContents();
                                }
                            })
                    .setNegativeButton(mContext.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dismissResetConfirmDialog();
                                }
                            });
            mResetConfirmDialog = alertDlgBldr.create();
            Window setDialogWindow = mResetConfirmDialog.getWindow();
            WindowManager.LayoutParams attributeEdit = setDialogWindow.getAttributes();

            setDialogWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

            attributeEdit.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            attributeEdit.token = mMainFrame.getWindowToken();
            mResetConfirmDialog.show();
            // Back dismisses only on key release of an uncanceled press; the press itself and all
            // other keys return false so default handling continues.
            mResetConfirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.getAction() == KeyEvent.ACTION_UP
                                && !event.isCanceled()) {
                            LegacyAppListWindow.this.dismissResetConfirmDialog();
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    /**
     * Clears the guard even when the dialog is already gone, so a later request can always open a
     * new dialog.
     */
    private void dismissResetConfirmDialog() {
        mbSynchronizeConfirmDialog = false;
        if (mResetConfirmDialog != null && mResetConfirmDialog.isShowing()) {
            mResetConfirmDialog.dismiss();
            mResetConfirmDialog = null;
        }
    }

    /**
     * Clears the shared guard first for the same reason, then dismisses only if still showing.
     */
    @Override
    public void dismissConfirmDialog() {
        mbSynchronizeConfirmDialog = false;
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
    }

    /**
     * Turns the flash bar state off, then shows msg with a single OK button that dismisses it.
     */
    public void createUnableDialog(CharSequence msg) {
        updateFlashBarState(false, false);

        AlertDialog.Builder alertDlgBldr = new AlertDialog.Builder(mContext,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(mContext.getString(R.string.title_create_template))
                .setMessage(msg)
                .setNeutralButton(mContext.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismissUnableDialog();
                            }
                        });
        mUnableDialog = alertDlgBldr.create();
        Window setDialogWindow = mUnableDialog.getWindow();
        WindowManager.LayoutParams attributeEdit = setDialogWindow.getAttributes();

        setDialogWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        attributeEdit.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // Like the confirm dialogs, it borrows mMainFrame's window token as an application panel.
        attributeEdit.token = mMainFrame.getWindowToken();
        mUnableDialog.show();
    }

    /**
     * Does nothing unless the dialog is still showing; otherwise the reference is cleared after
     * dismissal.
     */
    @Override
    public void dismissUnableDialog() {
        if (mUnableDialog != null && mUnableDialog.isShowing()) {
            mUnableDialog.dismiss();
            mUnableDialog = null;
        }
    }

}
