/*
 * Drives a multi-window tray window: it opens and closes the tray with a slide animation picked
 * from the tray position, and shows help popups and the bezel UI while doing so. It keeps button
 * texts and layout in step with configuration changes. It also runs dialogs that save the resumed
 * tasks as a template, confirm removing a template or resetting the tray, and report that an
 * action is unavailable. Every dialog is given mMainFrame's window token, so the main frame must
 * be attached before any create method runs. The two confirm dialogs share one guard flag, so only
 * one of them can be open at a time. A helper captures the screen, turns it upright and crops a
 * requested rectangle from it.
 */
package com.sec.android.app.FlashBarService;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceControl;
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
import com.sec.android.app.CscFeature;
import java.util.List;

/**
 * Grid-style tray window built on AbstractAppListWindow; mContext, mService, mWindowManager and
 * the tray info, facade and controller objects it calls come from that base class.
 */
public class AppListGridWindow extends AbstractAppListWindow {

    private AppListEditWindow mAppListEditWindow;
    private ViewGroup mMainFrame;
    private MultiWindowTrayGridView mAppListGridView;
    private EditText mEditTextView;
    private Handler mHandler;
    private PopupWindow mHelpPopupWindow;
    private ImageView mMoveBtn;
    private Button mEditBtn;
    private Button mEditBtn_h;
    private Window mWindowAppList;
    private Animation mFlashingAnimation;
    private Animation mShowAnimation;
    private Animation mFadingAnimation;
    private int mDisplayWidth;
    private int mDisplayHeight;
    private View mGoalAnimationView;
    private View templateAnimationIcon;
    /**
     * Result of the last addTemplate call: a grid child index on success, negative on failure; -2
     * also feeds into the custom-title decision on the next save.
     */
    private int mTemplateIconIndex;
    /**
     * Tray position code; the animation choice compares it against 101, 102 and 104 and treats
     * every other value the same way.
     */
    private int mAppListPosition;
    /**
     * Last open or close request; onConfigurationChanged lays the tray out again and refreshes the
     * bezel UI only while this is true.
     */
    private boolean mStartFlashBar;
    private boolean mbEditmode;
    private boolean mbFromEdit;
    private boolean mShowDragHelpUi;
    private boolean mEnableHelpUi;
    private boolean mEnableDragHelpUi;
    /**
     * Index of the template waiting for delete confirmation; it is kept in a field because the
     * dialog's click listener reads it later.
     */
    private int mDelIndex;
    private int mChangedPosition;
    /**
     * Guard shared by the delete and reset confirm dialogs; it is set when either one is created
     * and cleared only by their dismiss methods.
     */
    private boolean mbSynchronizeConfirmDialog = false;
    AlertDialog mConfirmDialog;
    AlertDialog mUnableDialog;
    AlertDialog mTemplateDialog;
    AlertDialog mResetConfirmDialog;
    private List<ImageView> mAnimationIcon;
    private Point mCenterBarPoint;
    /**
     * Tasks that a template is built from; the animation loop indexes it in step with
     * mAnimationIcon.
     */
    List<ActivityManager.RunningTaskInfo> mResumedInfos;
    private Dialog mHistoryBarDialog;
    private boolean mNeedUpdatePocketTrayButtonText = false;
    Handler mTimerHandler;

    private TextView mPocketTemplateText;
    private TextView mPocketEditText;
    private TextView mPocketHelpText;

    private Animation.AnimationListener mFlashingAnimationListener;
    private Animation.AnimationListener mFadingAnimationListener;
    private Animation.AnimationListener mShowAnimationListener;

    private boolean mIsInputMethodShown = false;
    private boolean mConfigChanged = false;

    /**
     * Configuration seen at the last change; it must be non-null before the first
     * onConfigurationChanged call, because its locale is dereferenced there.
     */
    private Configuration mLastConfig;

    /**
     * Opens or closes the flash bar, choosing the slide animation that
     * matches the current tray position.
     *
     * @param visibility true = open, false = close.
     */
    private void startFlashBarAnimation(boolean visibility, boolean internal) {
        mStartFlashBar = visibility;
        // If FlashBar is to be started
        if (visibility) {
            // Position 102, 101 and 104 each pick their own open animation and any other value
            // picks the last one; while either help UI is enabled the visibility flag is forced to
            // true, otherwise it follows internal.
            setFlashBarAnimation(mAppListPosition == 102 ?
                    AnimationUtils.loadAnimation(mContext, 2130968620)
                    : mAppListPosition == 101 ?
                    AnimationUtils.loadAnimation(mContext, 2130968628)
                    : mAppListPosition == 104 ?
                    AnimationUtils.loadAnimation(mContext, 2130968626)
                    : AnimationUtils.loadAnimation(mContext, 2130968624),
                    mEnableHelpUi || mEnableDragHelpUi ? true : internal,
                    false);
        } else {
            // Closing passes close=true, so the hide branch of setFlashBarAnimation skips
            // closeBezelUI; if internal is true, the show branch runs instead.
            setFlashBarAnimation(mAppListPosition == 102 ?
                    AnimationUtils.loadAnimation(mContext, 2130968599)
                    : mAppListPosition == 101 ?
                    AnimationUtils.loadAnimation(mContext, 2130968606)
                    : mAppListPosition == 104 ?
                    AnimationUtils.loadAnimation(mContext, 2130968605)
                    : AnimationUtils.loadAnimation(mContext, 2130968603),
                    internal, true);
        }
    }

    /**
     * Cancels any running frame animation, then shows or hides the help UI
     * and the bezel UI.
     * @param visibility : true = show, false = hide.
     */
    private void setFlashBarAnimation(Animation animation, boolean visibility, final boolean close) {

        // With no main frame the whole call does nothing, not even hiding the help UI.
        if (mMainFrame != null) {
            Animation oldAni = mMainFrame.getAnimation();

            // The listener is detached before cancel so the old animation's callbacks cannot act
            // on the tray state that is being set now.
            if (oldAni != null) {
                oldAni.setAnimationListener(null);
                oldAni.cancel();
                if (mMoveBtn != null) {
                    if (mMoveBtn.getVisibility() == View.GONE) {
                    }
                }
            }
            if (visibility) {
                // If FlashBar's move(anchor) button is shown, hide it
                if (mMoveBtn != null && mMoveBtn.getVisibility() == View.VISIBLE) {
                    mMoveBtn.setVisibility(View.GONE);
                }
                // Check the flash bar position
                updateAppListPosition(mAppListPosition, true, true);

                showHelpUi();
                // A pending drag-help state is dropped together with its collapse timer, so the
                // timer cannot collapse the tray that is just opening.
                if (mShowDragHelpUi) {
                    cancelCollapseTimer();
                    mShowDragHelpUi = false;
                }
                mService.hideDnDHelpPopup();

                // The tray help popup appears only when the per-user setting reads 0 (0 is also
                // the default when unset) and the exhibition CSC feature is off; otherwise the
                // bezel UI opens at once.
                if (Settings.System.getIntForUser(mContext.getContentResolver(),
                        "do_not_show_help_popup_traybar", 0,
                        UserHandle.USER_CURRENT) == 0
                        && !(CscFeature.getInstance().getEnableStatus(
                                "CscFeature_Common_ConfigExhibition"))) {
                    // Posting the popup defers it until the current message finishes, after the
                    // layout update above has been queued.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showTraybarHelpPopup();
                        }
                    });
                } else {
                    openBezelUI();
                }
            } else {
                hideHelpUi();
                hideDragHelpUi();
                hideTraybarHelpPopup();
                // A close request leaves the bezel UI alone; only a hide without close tears it
                // down.
                if (!close) {
                    closeBezelUI();
                }
            }
        }
    }

    /**
     * Loads the show, fading and flashing animations and attaches the listener fields, which must
     * already be set, since a null field attaches no listener.
     */
    private void helpTapAnimationInit(final Context context) {
        mShowAnimation = AnimationUtils.loadAnimation(context, 2130968631);
        mShowAnimation.setAnimationListener(mShowAnimationListener);
        mFadingAnimation = AnimationUtils.loadAnimation(context, 2130968629);
        mFadingAnimation.setAnimationListener(mFadingAnimationListener);
        mFlashingAnimation = AnimationUtils.loadAnimation(context, 2130968630);
        mFlashingAnimation.setAnimationListener(mFlashingAnimationListener);
    }

    /**
     * The target is kept in mGoalAnimationView so that the animation listeners can chain further
     * steps on the same view; a null icon starts nothing.
     */
    private void helpTapAnimationStart(ImageView tappingIcon) {
        mGoalAnimationView = tappingIcon;
        if (mGoalAnimationView != null) {
            mGoalAnimationView.startAnimation(mShowAnimation);
            mShowAnimation.start();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Texts are reloaded only when the locale or the font scale changed; other changes skip
        // straight to the size and layout handling below.
        if (!newConfig.locale.equals(mLastConfig.locale)
                || newConfig.fontScale != mLastConfig.fontScale) {
            Log.d("AppListGridWindow", "onConfigurationChanged: update text");

            updateAppListRelayout(true);
            mNeedUpdatePocketTrayButtonText = true;
            // In edit mode all three edit labels take one string, otherwise another, so the button
            // text keeps matching the mode after a language switch.
            if (mbEditmode) {
                if (mEditBtn != null) {
                    mEditBtn.setText(mContext.getString(2131427336));
                }
                if (mEditBtn_h != null) {
                    mEditBtn_h.setText(mContext.getString(2131427336));
                }
                if (mPocketEditText != null) {
                    mPocketEditText.setText(mContext.getString(2131427336));
                }
            } else {
                if (mEditBtn != null) {
                    mEditBtn.setText(mContext.getString(2131427335));
                }
                if (mEditBtn_h != null) {
                    mEditBtn_h.setText(mContext.getString(2131427335));
                }
                if (mPocketEditText != null) {
                    mPocketEditText.setText(mContext.getString(2131427335));
                }
            }

            if ((mPocketTemplateText != null) && (mPocketHelpText != null)) {
                mPocketTemplateText.setText(mContext.getString(2131427337));
                mPocketHelpText.setText(mContext.getString(2131427338));
            }

            // A help popup that is not showing is thrown away and built again with the new texts;
            // a popup that is showing is kept as it is.
            if (mHelpPopupWindow != null) {
                if (!mHelpPopupWindow.isShowing()) {
                    mHelpPopupWindow = null;
                    makeHelpUiLayout();
                }
            }
        }

        // A copy is stored so that the next change is compared with this configuration rather than
        // with an object the caller may reuse.
        mLastConfig = new Configuration(newConfig);
        mAppListController.onConfigurationChanged(newConfig);

        // The display size is read again on every change, because rotation swaps width and height
        // even when the text does not change.
        Point screenSize = new Point();
        mWindowAppList.getWindowManager().getDefaultDisplay().getSize(screenSize);
        mDisplayWidth = screenSize.x;
        mDisplayHeight = screenSize.y;
        if (mStartFlashBar) {
            // The display size may have changed, so lay the tray out again
            updateAppListPosition(mAppListPosition, true, true);
            refreshBezelUI();
        }
        if (mAppListEditWindow != null) {
            mAppListEditWindow.onConfigurationChanged(newConfig);
        }
        if (mEnableHelpUi) {
            hideHelpUi();
        }
        hideCenterBarHelpUi();
        hideDragHelpUi();
        // Derived from an integer resource: for example, a resource value of 40 gives
        // mChangedPosition = 100 - 40 = 60.
        mChangedPosition = 100
                - mContext.getResources().getInteger(2131230720);

        // A change that arrives while the input method is shown on an enabled tray is only
        // recorded in mConfigChanged here.
        if (getFlashBarEnabled()) {
            if (mIsInputMethodShown) {
                mConfigChanged = true;
            }
        }

        if (mHistoryBarDialog != null) {
            dismissHistoryWindow(true);
        }

        getWindowDefSize();
    }

    public void createTemplateDialog(CharSequence title, CharSequence def) {
        // The title is filled in and selected so that typing replaces it; def is stored as the
        // field's tag and serves as the fallback title.
        LayoutInflater factory = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View textEntryView = factory.inflate(2130903048, null);
        mEditTextView = (EditText) textEntryView.findViewById(2131689567);
        mEditTextView.setText(title);
        mEditTextView.setTag(def);
        mEditTextView.selectAll();
        mEditTextView.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        mEditTextView.requestFocus();
        mEditTextView.setPrivateImeOptions(
                "disablePrediction=true;"
                        + "disableEmoticonInput=true;"
                        + "disableVoiceInput=true;"
                        + "noMicrophoneKey=true;"
                        + "inputType=DisableOCR");
        // Setting the text inside afterTextChanged runs this watcher again, but the second pass
        // sees exactly 100 characters and stops; pasting 105 characters shows the toast once,
        // keeps the first 100 and puts the cursor at the end.
        mEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Limit the template title to 100 characters
                if (s.length() > 100) {
                    Toast.makeText(
                            mContext,
                            mContext.getResources().getString(2131427371,
                                    100),
                            Toast.LENGTH_SHORT).show();
                    if (mEditTextView != null) {
                        mEditTextView.setText(s.subSequence(0, 100));
                        mEditTextView.setSelection(mEditTextView.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });
        mTemplateDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(mContext.getString(2131427349))
                .setView(textEntryView)
                .setPositiveButton(mContext.getString(2131427347),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String title;
                                boolean isCustomTitle = false;
                                // An empty field falls back to the default title kept in the tag.
                                if (mEditTextView.getText().length() == 0) {// EmptyAppTitle
                                    title = mEditTextView.getTag().toString();
                                } else {
                                    title = mEditTextView.getText().toString();
                                }
                                if ((mEditTextView.getText().length() != 0
                                        && !mEditTextView.getTag().equals(mEditTextView.getText()))
                                        || mTemplateIconIndex == -2) {
                                    isCustomTitle = true;
                                }

                                // Saves the resumed tasks as a template under the chosen title;
                                // the returned index drives both the failure handling and the
                                // animation.
                                mTemplateIconIndex = mMultiWindowTrayInfo.addTemplate(mResumedInfos,
                                        title, isCustomTitle);

                                // Any negative index is a failure; only -2 posts message 205 to
                                // the timer handler, and other negative values are ignored here.
                                if (mTemplateIconIndex < 0) {
                                    if (mTemplateIconIndex == -2) {
                                        mTimerHandler.sendMessage(Message.obtain(
                                                mTimerHandler,
                                                205));
                                    }
                                } else {
                                    prepareAnimationIcon();
                                    mCenterBarPoint = mMultiWindowFacade.getCenterBarPoint();
                                    mAppListController.updateWindowRects();
                                    // Assumes prepareAnimationIcon left at least as many icons as
                                    // there are resumed tasks; each icon is placed at the centre
                                    // of its task's zone, so a zone rect of (0,0,720,640) gives
                                    // margins 360 and 320.
                                    for (int i = 0; i < mResumedInfos.size(); i++) {
                                        ImageView icon = mAnimationIcon.get(i);
                                        int zone = mResumedInfos.get(i).multiWindowStyle.getZone();
                                        ViewGroup.MarginLayoutParams marginParams =
                                                new ViewGroup.MarginLayoutParams(icon.getLayoutParams());
                                        Rect bounds = mAppListController.getRectByZone(zone);
                                        marginParams.setMargins(
                                                bounds.left + (bounds.right - bounds.left) / 2,
                                                bounds.top + (bounds.bottom - bounds.top) / 2,
                                                0, 0);
                                        icon.setLayoutParams(new FrameLayout.LayoutParams(
                                                marginParams));
                                    }
                                    // The grid child at the new template's index becomes the
                                    // target of the template animation.
                                    templateAnimationIcon = mAppListGridView
                                            .getChildAt(mTemplateIconIndex);
                                    animationTemplateStart();
                                    dismissTemplateDialog();
                                    openFlashBar();
                                }
                            }
                        })
                .setNegativeButton(mContext.getString(2131427348),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismissTemplateDialog();
                            }
                        })
                .create();
        // The dialog is raised as a system dialog on the main frame's token, is shown before the
        // tray closes, and asks for the keyboard to stay visible so the focused field can be
        // edited at once.
        mTemplateDialog.setCanceledOnTouchOutside(true);
        Window window = mTemplateDialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        WindowManager.LayoutParams params = window.getAttributes();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
        params.token = mMainFrame.getWindowToken();
        mTemplateDialog.show();
        closeFlashBar();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void dismissTemplateDialog() {
        // The keyboard is forced down first because the dialog asked for it to stay visible; the
        // reference is cleared so that a second call does nothing.
        if (mTemplateDialog != null && mTemplateDialog.isShowing()) {
            InputMethodManager inputManager = InputMethodManager.peekInstance();
            if (inputManager != null) {
                inputManager.forceHideSoftInput();
            }
            mTemplateDialog.dismiss();
            mTemplateDialog = null;
        }
    }

    @Override
    public void createConfirmDialog(int index, boolean fromEdit) {
        // A second request while the delete or reset confirm dialog is up is dropped without
        // notice; the index and source are stored in fields for the click listener to use.
        if (!mbSynchronizeConfirmDialog) {
            mbSynchronizeConfirmDialog = true;
            mbFromEdit = fromEdit;
            mDelIndex = index;
            mConfirmDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
            .setTitle(mContext.getString(2131427351))
            .setMessage(
                            mContext.getString(
                                    2131427353,
                                    mMultiWindowTrayInfo.getAppTitle(mDelIndex, fromEdit)))
            .setPositiveButton(mContext.getString(2131427347),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            mMultiWindowTrayInfo.removeTemplate(mDelIndex, mbFromEdit);
                                            // A delete from the edit window refreshes that
                                            // window's list; any other delete lays out the tray
                                            // grid again.
                                            if (mbFromEdit) {
                                                mAppListEditWindow.updateEditListChanged();
                                            } else {
                                                updateAppListRelayout(true);
                                            }
                                            dismissConfirmDialog();
                                        }
                                    })
            .setNegativeButton(mContext.getString(2131427348),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dismissConfirmDialog();
                                        }
                                    })
            .create();

            Window window = mConfirmDialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams params = window.getAttributes();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            params.token = mMainFrame.getWindowToken();
            mConfirmDialog.show();

            // The key listener is attached after show; it dismisses only on the Back key's release
            // when the press was not canceled, so the guard flag is reset.
            mConfirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_UP
                            && !event.isCanceled()) {
                        dismissConfirmDialog();
                        result = true;
                    }
                    return result;
                }
            });
        }
    }

    @Override
    public void createResetConfirmDialog() {
        // Shares the guard with the delete confirm dialog, so neither dialog can open while the
        // other is up.
        if (!mbSynchronizeConfirmDialog) {
            mbSynchronizeConfirmDialog = true;
            mResetConfirmDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(mContext.getString(2131427403))
                    .setMessage(mContext.getString(2131427404))
                    .setPositiveButton(mContext.getString(2131427347),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Order matters: the tray data is reset first, then the grid
                                    // is laid out from it, then the dialog closes, then the edit
                                    // window reloads; mAppListEditWindow must be non-null here.
                                    mMultiWindowTrayInfo.resetMultiWindowTray();
                                    updateAppListRelayout(false);
                                    dismissResetConfirmDialog();
                                    mAppListEditWindow.updateAppListEditContents();
                                }
                            })
                    .setNegativeButton(mContext.getString(2131427348),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismissResetConfirmDialog();
                                }
                            })
                    .create();
            Window window = mResetConfirmDialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams params = window.getAttributes();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            params.token = mMainFrame.getWindowToken();
            mResetConfirmDialog.show();

            mResetConfirmDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK &&
                            event.getAction() == KeyEvent.ACTION_UP &&
                            !event.isCanceled()) {
                        dismissResetConfirmDialog();
                        result = true;
                    }
                    return result;
                }
            });
        }
    }

    private void dismissResetConfirmDialog() {
        // The guard is cleared even when the dialog is no longer showing, so a dialog closed some
        // other way still lets the next one open.
        mbSynchronizeConfirmDialog = false;
        if (mResetConfirmDialog != null && mResetConfirmDialog.isShowing()) {
            mResetConfirmDialog.dismiss();
            mResetConfirmDialog = null;
        }
    }

    @Override
    public void dismissConfirmDialog() {
        // Clears the guard before dismissing, for the same reason as the reset variant; the
        // reference is dropped only if the dialog was still showing.
        mbSynchronizeConfirmDialog = false;
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
    }

    public void createUnableDialog(CharSequence msg) {
        // Updates the tray state with both flags false before the message appears; this dialog has
        // no guard, so a new call replaces the stored reference.
        updateFlashBarState(false, false);
        mUnableDialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(mContext.getString(2131427349))
                .setMessage(msg)
                .setNeutralButton(mContext.getString(2131427347),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dismissUnableDialog();
                            }
                        })
                .create();
        Window window = mUnableDialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        WindowManager.LayoutParams params = window.getAttributes();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.token = mMainFrame.getWindowToken();
        mUnableDialog.show();
    }

    @Override
    public void dismissUnableDialog() {
        // Dismisses only a dialog that is showing and then drops the reference, so repeated calls
        // are harmless.
        if (mUnableDialog != null && mUnableDialog.isShowing()) {
            mUnableDialog.dismiss();
            mUnableDialog = null;
        }
    }

    /**
     * Returns the pixels inside sourceBounds, given in current-orientation screen coordinates, as
     * a new bitmap, or null when the bounds are empty.
     */
    private Bitmap GetCaptureImage(Rect sourceBounds) {

        Matrix screenshotMatrix = new Matrix();
        Display default_display = mWindowManager.getDefaultDisplay();
        DisplayMetrics screenMetrics = new DisplayMetrics();
        default_display.getRealMetrics(screenMetrics);

        float[] dims =
        {
                screenMetrics.widthPixels, screenMetrics.heightPixels
        };
        float degrees = getDegreesForRotation(default_display.getRotation());

        // Get the dimensions of the device in its native orientation
        screenshotMatrix.reset();
        // Rotating the current width and height by minus the rotation gives native-orientation
        // sizes; at 90 degrees, 1280x720 maps to (720, -1280), and abs yields 720x1280.
        screenshotMatrix.preRotate(-degrees);
        screenshotMatrix.mapPoints(dims);
        dims[0] = Math.abs(dims[0]);
        dims[1] = Math.abs(dims[1]);

        Bitmap screenshot = SurfaceControl.screenshot((int)dims[0], (int)dims[1], 20000, 159999);

        // Rotate the screenshot to the current orientation
        Bitmap ss = Bitmap.createBitmap(screenMetrics.widthPixels, screenMetrics.heightPixels,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(ss);
        // Moving to the output centre, rotating, then moving back by half the native size draws
        // the native-orientation capture upright in current coordinates.
        c.translate(ss.getWidth() / 2, ss.getHeight() / 2);
        c.rotate(degrees);
        c.translate(-dims[0] / 2, -dims[1] / 2);
        c.drawBitmap(screenshot, 0, 0, null);
        c.setBitmap(null);
        c.clipRect(sourceBounds);

        // Crop the requested area out of the rotated screenshot
        Bitmap _m = null;
        // Both width and height must be at least 1, otherwise null is returned; bounds
        // (100,200,400,600) give a 300x400 bitmap copied from that region.
        if ((sourceBounds.right - sourceBounds.left) >= 1
                && (sourceBounds.bottom - sourceBounds.top) >= 1) {
            _m = Bitmap.createBitmap(sourceBounds.right - sourceBounds.left,
                    sourceBounds.bottom - sourceBounds.top, Bitmap.Config.ARGB_8888);
            Canvas _c = new Canvas(_m);
            Rect sourceRect = new Rect(sourceBounds.left, sourceBounds.top, sourceBounds.right,
                    sourceBounds.bottom);
            Rect destRect = new Rect(0, 0, sourceBounds.right - sourceBounds.left,
                    sourceBounds.bottom - sourceBounds.top);
            _c.drawBitmap(ss, sourceRect, destRect, null);
        }
        return _m;
    }
}
