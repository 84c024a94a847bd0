/*
 * Builds and drives a tray window that shows the same app list as both a horizontal and a vertical
 * strip of icons, plus the traybar help popup, drag auto-scrolling and a new-instance thumbnail
 * animation. makeFlashBarLayout looks up the views in mWindowAppList, attaches the shared listener
 * fields to them, and inflates one icon element per tray app into each strip. The traybar help
 * popup is built by makeTraybarHelpPopupLayout and shown by showTraybarHelpPopup, and an
 * OrientationEventListener rebuilds it on rotation until the popup's dismiss listener disables it.
 * During a drag, decideScrollMove picks a direction from the drag position and posts message 3 to
 * mDragHandler to start scrolling. Fields it uses but does not declare, such as mContext,
 * mService, mWindowManager and mMultiWindowTrayInfo, are inherited from AbstractAppListWindow.
 */
package com.sec.android.app.FlashBarService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import java.util.List;

public class LegacyAppListWindow extends AbstractAppListWindow {
	/**
	 * decideScrollMove resets this to 50 every time it posts a new scroll message. Being static,
	 * the value is shared by every instance of the window.
	 */
	private static int SCROLL_MOVE_DELAY = 50;

	private ViewGroup mMainFrame;
	private HorizontalScrollView mFlashBarHorizontal;
	private ScrollView mFlashBarVertical;
	private LinearLayout mTopLayoutHorizontal;
	private LinearLayout mTopLayoutVertical;
	private LinearLayout mRecentLayout;
	private PopupWindow mCenterHelpPopupWindow;
	/**
	 * decideScrollMove treats -1 as "no drag source" and only scrolls then if edit mode is on.
	 * addAndChangelistItem stores its src argument here.
	 */
	private int mcurSrcIndex;

	/**
	 * makeFlashBarLayout fills this list and mAppListHorizontal in the same loop. Index i
	 * therefore names the same tray app in both lists.
	 */
	private List<LinearLayout> mAppListVertical;
	private List<LinearLayout> mAppListHorizontal;
	private int mAvailableAppCnt;
	/**
	 * The values 103 and 104 select the vertical strip and the Y axis in decideScrollMove. Any
	 * other value uses the horizontal strip and the X axis.
	 */
	private int mAppListPosition;
	private int mDisplayWidth;
	private int mDisplayHeight;
	/**
	 * Holds the "do not show" checkbox state across rebuilds of the help popup, so a rotation
	 * keeps the user's choice. hideTraybarHelpPopup clears it.
	 */
	private boolean mIsCheckBoxChecked;
	private RelativeLayout mEditLayout;
	private Button mEditBtn;
	private Button mTemplateBtn;
	private RelativeLayout mEditLayout_h;

	private ImageView mMoveBtn;
	private ImageView mAppTrayBG;
	private Button mEditBtn_h;
	private Button mTemplateBtn_h;

	private View templateAnimationIcon;
	/**
	 * The vertical icon created at this index is stored in templateAnimationIcon by
	 * makeFlashBarLayout.
	 */
	private int mTemplateIconIndex;
	private boolean mbEditmode;

	/**
	 * When true, the vertical scroll zone in decideScrollMove is also reduced by
	 * getEditAreaHeight().
	 */
	private boolean mOpenPocketTray;

	private int mGuideDockingMargin;
	private int mGuideDockingMarginFinger;

	private OrientationEventListener orientationListener;
	/**
	 * Holds a Display.getRotation() value, not an angle. The orientation listener compares against
	 * it so the popup is rebuilt only when the rotation really changes.
	 */
	private int lastDegrees;
	private int mScrollDirection;
	private PopupWindow mDragHelpPopupWindow;
	private PopupWindow mHelpPopupWindowTraybar;
	/**
	 * Set to true whenever decideScrollMove posts a fresh scroll message.
	 */
	private boolean doOneTimeAfterDragStarts;
	// New Instance add animation related vars
	private boolean mMakeInstanceAniRunning;
	/**
	 * Both this and mMakeInstanceAniRunning are set only when the disappear animation starts, not
	 * when it is skipped.
	 */
	private Intent mNewInstanceIntent;
	private RelativeLayout mHistoryBarAddImageLayout;

	private RelativeLayout mHistoryBarNewThumbNailLayout;
	private Window mWindowAppList;
	private Resources mResouces;

	View.OnDragListener mAppListItemDragListener;
	Handler mDragHandler;
	View.OnTouchListener mMoveBtnTouchListener;
	View.OnLongClickListener mMoveBtnLongClickListener;
	View.OnDragListener mMoveBtnDragListener;
	View.OnClickListener mAppIconClickListener;
	View.OnTouchListener mAppIconTouchListener;
	View.OnTouchListener mFlashBarTouchListener;
	View.OnHoverListener mFlashBarHoverListener;
	View.OnClickListener mFlashBarEditListener;
	View.OnClickListener mFlashBarTemplateListener;
	View.OnDragListener mAppListDragListener;

	/**
	 * With animate true, the add-image layout shrinks to its centre and fades out over 500 ms. At
	 * the end it is hidden, the new-thumbnail layout is shown, and animationHistoryBarThumbNailNew
	 * runs. The intent is then only stored in mNewInstanceIntent, not started. With animate false,
	 * no animation runs and the intent is started at once through startActivitySafe.
	 */
	private void animationHistoryBarThumbNailAddDisappear(
			final Intent sendIntent, boolean animate) {
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(500);
		scaleAnimation.setFillAfter(true);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		alphaAnimation.setDuration(500);

		// Passing false keeps each child's own interpolator. The fade therefore accelerates while
		// the scale uses its default.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mMakeInstanceAniRunning = true;
				mNewInstanceIntent = sendIntent;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mHistoryBarAddImageLayout.getVisibility() == View.VISIBLE) {
					mHistoryBarAddImageLayout.setVisibility(View.GONE);
				}
				if (mHistoryBarNewThumbNailLayout.getVisibility() == View.GONE) {
					mHistoryBarNewThumbNailLayout.setVisibility(View.VISIBLE);
				}
				animationHistoryBarThumbNailNew();
			}
		});

		if (animate) {
			// Clears any running animation on the layout so the new set starts from full size and
			// opacity.
			mHistoryBarAddImageLayout.clearAnimation();
			mHistoryBarAddImageLayout.startAnimation(animationSet);
		} else {
			mAppListController.startActivitySafe(sendIntent);
		}
	}

	private void showCenterHelpUi() {
	}

	/**
	 * Returns true only when a showing popup was dismissed. Clearing the content view drops the
	 * popup's reference to the inflated layout.
	 */
	@Override
	public boolean hideCenterBarHelpUi() {
		boolean isActionDone = false;
		if (mCenterHelpPopupWindow != null && mCenterHelpPopupWindow.isShowing()) {
			mCenterHelpPopupWindow.dismiss();
			mCenterHelpPopupWindow.setContentView(null);
			isActionDone = true;
		}
		return isActionDone;
	}

	private void showDragHelpUi() {
	}

	/**
	 * Same pattern as hideCenterBarHelpUi: true only if a showing drag-help popup was dismissed.
	 */
	@Override
	public boolean hideDragHelpUi() {
		boolean isActionDone = false;
		if (mDragHelpPopupWindow != null && mDragHelpPopupWindow.isShowing()) {
			mDragHelpPopupWindow.dismiss();
			mDragHelpPopupWindow.setContentView(null);
			isActionDone = true;
		}
		return isActionDone;
	}

	/**
	 * Inflates the popup, sizes it to the full display, and makes it focusable without an input
	 * method. Its real position is set later by a layout-change listener, once the text height is
	 * known. A Resources.NotFoundException ends the build quietly through the catch at the end of
	 * the method.
	 */
	private void makeTraybarHelpPopupLayout() {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view;
			view = layoutInflater.inflate(R.layout.traybar_help_popup_window, null);
			if (view != null) {
				// Dismissing an old popup that is still showing fires its dismiss listener. That
				// listener disables the old orientation listener before a new one is created
				// below.
				dismissHelpPopupWindowTraybar();
				mHelpPopupWindowTraybar = new PopupWindow(view);
				mHelpPopupWindowTraybar.setWidth(mDisplayWidth);
				mHelpPopupWindowTraybar.setHeight(mDisplayHeight);
				mHelpPopupWindowTraybar.setFocusable(true);
				mHelpPopupWindowTraybar.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
				mHelpPopupWindowTraybar.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Without this, rotation callbacks would keep rebuilding a popup the user
						// has already closed.
						if (orientationListener != null) {
							orientationListener.disable();
							orientationListener = null;
						}
					}
				});
				ImageView imageViewR0 = (ImageView) view
						.findViewById(R.id.traybar_help_icon_0);
				ImageView imageViewR1 = (ImageView) view
						.findViewById(R.id.traybar_help_icon_1);
				ImageView imageViewR3 = (ImageView) view
						.findViewById(R.id.traybar_help_icon_3);
				ImageView imageViewR2 = (ImageView) view
						.findViewById(R.id.traybar_help_icon_2);

				final TextView contents = (TextView) view
						.findViewById(R.id.textViewTheme);
				boolean statusBarTransparentState = mService
						.getStatusBarTransparentState();

				// Positioning waits for layout because the popup height is a dimension plus the
				// measured text height, which is 0 before layout. Example for ROTATION_0: display
				// 1080x1920, popup width 600, x-translate 20 gives x = 540 - 300 - 20 = 220. With
				// bottom margin 100, popup height 500 and a visible 75 px status bar, y = 1920 -
				// 600 - 75 = 1245.
				view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						int xLoc = 0;
						int yLoc = 0;
						final int statusBarHeight = mContext.getResources()
								.getDimensionPixelSize(
										com.android.internal.R.dimen.status_bar_height);
						final int mTextviewHeight = contents.getHeight();
						final int mPopUpWindowWidth = (int) mResouces.getDimension(R.dimen.traybar_help_center_window_width);
						final int mPopUpWindowHeight = (int) mResouces.getDimension(R.dimen.traybar_help_center_window_height)
								+ mTextviewHeight;

						if (mHelpPopupWindowTraybar != null) {
							Display display = mWindowManager
									.getDefaultDisplay();
							int rotation = display.getRotation();
							switch (rotation) {
							case Surface.ROTATION_0:
								xLoc = (int) ((mDisplayWidth / 2) - (mPopUpWindowWidth / 2) - mResouces
										.getDimension(R.dimen.traybar_help_x_translate));
								yLoc = (int) (
										mDisplayHeight
												- (mResouces.getDimension(R.dimen.traybar_help_popup_bottom_margin) + mPopUpWindowHeight)
												- ((mSystemUiVisibility == View.SYSTEM_UI_FLAG_VISIBLE) ? statusBarHeight
														: 0)
												);
								break;
							case Surface.ROTATION_90:
								xLoc = (int) (mDisplayWidth
										- (mPopUpWindowWidth + mResouces
												.getDimension(R.dimen.traybar_help_popup_right_margin)));
								yLoc = (int) ((mSystemUiVisibility == View.SYSTEM_UI_FLAG_VISIBLE) ? 0
										: statusBarHeight)
										+ (mContext
												.getResources()
												.getDimensionPixelSize(
														R.dimen.traybar_help_popup_top_margin));
								break;
							case Surface.ROTATION_180:
								xLoc = (int) ((mDisplayWidth / 2)
										- (mPopUpWindowWidth / 2) - mResouces
										.getDimension(R.dimen.traybar_help_x_translate));
								yLoc = (mSystemUiVisibility == View.SYSTEM_UI_FLAG_VISIBLE) ? 0
										: statusBarHeight;
								break;
							case Surface.ROTATION_270:
								xLoc = (int) (mResouces
										.getDimension(R.dimen.traybar_help_popup_left_margin));
								yLoc = (int) (mDisplayHeight
										- mPopUpWindowHeight
										- ((mSystemUiVisibility == View.SYSTEM_UI_FLAG_VISIBLE) ? statusBarHeight
												: 0) - (mContext
										.getResources()
										.getDimensionPixelSize(
												R.dimen.traybar_help_popup_bottom_margin_270)));
								break;
							}
							// When the status bar is transparent, its height is added back to
							// every rotation's y.
							yLoc = yLoc + ((statusBarTransparentState) ? statusBarHeight : 0);
							// Only the origin moves; the width and height passed stay the full
							// display size given at creation.
							mHelpPopupWindowTraybar.update(xLoc, yLoc,
									mDisplayWidth, mDisplayHeight);
						}
					}
				});
				// Seeding with the current rotation stops the first sensor callback from
				// rebuilding the popup at once.
				lastDegrees = mWindowManager.getDefaultDisplay().getRotation();
				orientationListener = new OrientationEventListener(mContext) {
					@Override
					public void onOrientationChanged(int orientation) {
						Display display = mWindowManager.getDefaultDisplay();
						int degrees = display.getRotation();
						// The sensor reports every small angle change. Acting only when the
						// display rotation differs prevents a rebuild on each reading.
						if (lastDegrees != degrees) {
							if (mHelpPopupWindowTraybar != null){
								// rotateTraybarHelpPopup dismisses this popup, which disables and
								// nulls this listener, and then creates a fresh popup and
								// listener.
								rotateTraybarHelpPopup();
							}
							lastDegrees = degrees;
						}
					}
				};
				orientationListener.enable();

				// Only the arrow icon for the current rotation is made visible. The others keep
				// the visibility set in the layout file.
				switch (mWindowManager.getDefaultDisplay().getRotation()) {
				case Surface.ROTATION_0:
					imageViewR0.setVisibility(View.VISIBLE);
					break;
				case Surface.ROTATION_90:
					imageViewR1.setVisibility(View.VISIBLE);
					break;
				case Surface.ROTATION_180:
					imageViewR2.setVisibility(View.VISIBLE);
					break;
				case Surface.ROTATION_270:
					imageViewR3.setVisibility(View.VISIBLE);
					break;
				}

				final CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.do_not_show_checkbox);
				// Restores the checked state so a rotation rebuild does not lose the user's tick.
				checkBox.setChecked(mIsCheckBoxChecked);
				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mIsCheckBoxChecked = checkBox.isChecked();
					}
				});

				Button helpTraybar = (Button) view
						.findViewById(R.id.help_traybar);
				// Like the OK button, this saves the do-not-show setting if ticked and hides the
				// popup. It also updates the flash bar state with false, false and opens the help
				// intent's multi_window section as the current user.
				helpTraybar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (checkBox.isChecked()) {
							Settings.System.putIntForUser(mContext
									.getContentResolver(),
									"do_not_show_help_popup_traybar", 1, -2);
						}
						hideTraybarHelpPopup();
						updateFlashBarState(false, false);
						Intent i = new Intent(
								"com.samsung.helphub.HELP");
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_SINGLE_TOP
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						i.putExtra("helphub:section", "multi_window");
						mContext.startActivityAsUser(i, UserHandle.CURRENT);
					}
				});

				Button close = (Button) view
						.findViewById(R.id.traybar_ok_button);
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (checkBox.isChecked()) {
							Settings.System.putIntForUser(mContext
									.getContentResolver(),
									"do_not_show_help_popup_traybar", 1, -2);
						}
						hideTraybarHelpPopup();
					}
				});
				TextView textViewTH = (TextView) view
						.findViewById(R.id.textViewTheme);
				textViewTH.setText(mResouces
						.getString(R.string.flash_bar_help_popup_description));
			}
		} catch (Resources.NotFoundException e) {
		}
	}

	private void showTraybarHelpPopup() {
		// Cancels the collapse timer so the tray stays open while the popup shows.
		// hideTraybarHelpPopup restarts it.
		cancelCollapseTimer();
		makeTraybarHelpPopupLayout();
		if (mHelpPopupWindowTraybar != null) {
			// Needs mAppTrayBG, which makeFlashBarLayout sets, as the anchor. The 0,0 origin is
			// replaced by the layout listener's update call.
			mHelpPopupWindowTraybar.showAtLocation(mAppTrayBG, Gravity.TOP
					| Gravity.LEFT, 0, 0);
		}
	}

	private void dismissHelpPopupWindowTraybar() {
		if (mHelpPopupWindowTraybar != null) {
			mHelpPopupWindowTraybar.dismiss();
			mHelpPopupWindowTraybar.setContentView(null);
			mHelpPopupWindowTraybar = null;
		}
	}

	@Override
	public void hideTraybarHelpPopup() {
		mIsCheckBoxChecked = false;
		dismissHelpPopupWindowTraybar();
		startCollapseTimer();
	}

	/**
	 * Keeps mIsCheckBoxChecked across the rebuild. The timer started here is cancelled again
	 * inside showTraybarHelpPopup.
	 */
	public void rotateTraybarHelpPopup() {
		dismissHelpPopupWindowTraybar();
		startCollapseTimer();
		showTraybarHelpPopup();
	}

	/**
	 * Returns the angle that undoes a display rotation: ROTATION_90 gives 270, ROTATION_180 gives
	 * 180, ROTATION_270 gives 90, and anything else gives 0.
	 */
	private float getDegreesForRotation(int value) {
		switch (value) {
		case Surface.ROTATION_90:
			return 360f - 90f;
		case Surface.ROTATION_180:
			return 360f - 180f;
		case Surface.ROTATION_270:
			return 360f - 270f;
		}
		return 0f;
	}

	/**
	 * Requires mWindowAppList, mResouces and both icon lists to be set first. With iconAni true,
	 * it replays the saved open or closed state of the bar through startFlashBarAnimation.
	 */
	private void makeFlashBarLayout(boolean iconAni) {
		mMainFrame = (ViewGroup) mWindowAppList.findViewById(R.id.main_frame);
		mAppTrayBG = (ImageView) mWindowAppList.findViewById(R.id.app_tray_bg);

		mFlashBarHorizontal = (HorizontalScrollView) mWindowAppList
				.findViewById(R.id.horizontal_Layout);
		mFlashBarVertical = (ScrollView) mWindowAppList
				.findViewById(R.id.vertical_Layout);

		mTopLayoutHorizontal = (LinearLayout) mWindowAppList
				.findViewById(R.id.horizontalView);
		mTopLayoutVertical = (LinearLayout) mWindowAppList
				.findViewById(R.id.verticalView);

		mEditLayout = (RelativeLayout) mWindowAppList
				.findViewById(R.id.flashbar_edit_layout);
		mEditLayout_h = (RelativeLayout) mWindowAppList
				.findViewById(R.id.flashbar_edit_layout_h);

		mEditBtn = (Button) mWindowAppList
				.findViewById(R.id.flashbar_edit_textview);
		mEditBtn_h = (Button) mWindowAppList
				.findViewById(R.id.flashbar_edit_textview_h);
		mTemplateBtn = (Button) mWindowAppList
				.findViewById(R.id.flashbar_template_textview);
		mTemplateBtn_h = (Button) mWindowAppList
				.findViewById(R.id.flashbar_template_textview_h);
		mRecentLayout = (LinearLayout) mWindowAppList
				.findViewById(R.id.recentView);
		initRecentLayout();
		initPocketTrayLayout();

		mEditBtn.setGravity(Gravity.CENTER);
		mEditBtn_h.setGravity(Gravity.CENTER);
		// Both edit buttons show "done" while in edit mode and "edit" otherwise, matching
		// mbEditmode at build time.
		if (mbEditmode) {
			mEditBtn.setText(mContext
					.getString(R.string.flash_bar_edit_title_done));
			mEditBtn_h.setText(mContext
					.getString(R.string.flash_bar_edit_title_done));
		} else {
			mEditBtn.setText(mContext
					.getString(R.string.flash_bar_edit_title_edit));
			mEditBtn_h.setText(mContext
					.getString(R.string.flash_bar_edit_title_edit));
		}

		mFlashBarHorizontal.setOnTouchListener(mFlashBarTouchListener);
		mFlashBarHorizontal.setOnHoverListener(mFlashBarHoverListener);

		mFlashBarVertical.setOnTouchListener(mFlashBarTouchListener);
		mFlashBarVertical.setOnHoverListener(mFlashBarHoverListener);
		mEditBtn.setOnClickListener(mFlashBarEditListener);
		mEditBtn_h.setOnClickListener(mFlashBarEditListener);
		mTemplateBtn.setOnClickListener(mFlashBarTemplateListener);
		mTemplateBtn_h.setOnClickListener(mFlashBarTemplateListener);
		mTemplateBtn.setText(mContext
				.getString(R.string.flash_bar_edit_title_tempalte));
		mTemplateBtn_h.setText(mContext
				.getString(R.string.flash_bar_edit_title_tempalte));
		mTemplateBtn.setVisibility(View.VISIBLE);
		mTemplateBtn_h.setVisibility(View.VISIBLE);

		mMainFrame.setOnDragListener(mAppListDragListener);
		mMainFrame.setOnTouchListener(mFlashBarTouchListener);
		mMainFrame.setOnHoverListener(mFlashBarHoverListener);

		mMoveBtn = (ImageView) mWindowAppList.findViewById(R.id.center_handler);
		mMoveBtn.setOnTouchListener(mMoveBtnTouchListener);
		mMoveBtn.setOnHoverListener(mFlashBarHoverListener);
		mMoveBtn.setOnLongClickListener(mMoveBtnLongClickListener);
		mMoveBtn.setOnDragListener(mMoveBtnDragListener);
		mGuideDockingMargin = (int) mResouces
				.getDimension(R.dimen.guide_docking_margin);
		mGuideDockingMarginFinger = (int) mResouces
				.getDimension(R.dimen.guide_docking_margin_finger);

		mAppListHorizontal.clear();
		mAppListVertical.clear();

		mAvailableAppCnt = mMultiWindowTrayInfo.getAppCnt();
		LinearLayout.LayoutParams params;
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		// Both strips get the same number of elements, mMultiWindowTrayInfo.getAppCnt(). If the
		// count is 0, both lists stay empty.
		for (int i = 0; i < mAvailableAppCnt; i++) {
			// Inflating with attachToRoot true returns the parent, not the new element. The
			// element is therefore read back as the parent's last child.
			layoutInflater.inflate(R.layout.app_list_icon_element,
					mTopLayoutVertical, true);
			layoutInflater.inflate(R.layout.app_list_icon_element,
					mTopLayoutHorizontal, true);
			View vertical = mTopLayoutVertical.getChildAt(mTopLayoutVertical
					.getChildCount() - 1);
			View horizontal = mTopLayoutHorizontal
					.getChildAt(mTopLayoutHorizontal.getChildCount() - 1);
			vertical.setOnDragListener(mAppListItemDragListener);
			vertical.setOnClickListener(mAppIconClickListener);
			vertical.setOnTouchListener(mAppIconTouchListener);
			vertical.setOnHoverListener(mFlashBarHoverListener);

			LinearLayout mTmp = (LinearLayout) vertical
					.findViewById(R.id.fbs_app_icon_wrapper);
			// Only the vertical strip's icon wrapper is switched to WRAP_CONTENT height.
			params = ((LinearLayout.LayoutParams) mTmp.getLayoutParams());
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			mTmp.setLayoutParams(params);

			horizontal.setOnDragListener(mAppListItemDragListener);
			horizontal.setOnClickListener(mAppIconClickListener);
			horizontal.setOnTouchListener(mAppIconTouchListener);
			horizontal.setOnHoverListener(mFlashBarHoverListener);

			// The horizontal element keeps its left, top and right padding, but its bottom padding
			// is forced to 0.
			int paddingTop = horizontal.getPaddingTop();
			horizontal.setPadding(horizontal.getPaddingLeft(), paddingTop,
					horizontal.getPaddingRight(), 0);
			mAppListHorizontal.add((LinearLayout) horizontal);
			mAppListVertical.add((LinearLayout) vertical);

			if (i == mTemplateIconIndex) {
				templateAnimationIcon = vertical;
			}
		}
		if (iconAni) {
			boolean state = getFlashBarState();
			// A closed state only runs the closing animation. An open state is first re-saved as
			// true and then animated open.
			if (state == false) {
				startFlashBarAnimation(false, false);
			} else {
				setFlashBarState(true);
				startFlashBarAnimation(true, false);
			}
		}
	}

	/**
	 * Returns true only when scrolling is needed and message 3 is already pending. It returns
	 * false when a new message was just posted or when no scroll is needed. Horizontal example:
	 * display 1080 and edit icon 100 give flashbarSize = 940. A drag at 850 gives 950 > 940, so
	 * direction 1; a drag at 80 gives direction 2; anything from 100 to 839 cancels pending
	 * scrolling.
	 */
	private boolean decideScrollMove(View v, DragEvent event) {
		boolean rResult = false;
		boolean scroll;
		// Auto-scroll only happens while a tray item is being dragged or while in edit mode.
		if (mcurSrcIndex != -1 || mbEditmode) {
			int xflashbar;
			int flashbarSize;

			// Positions 103 and 104 use the vertical bar
			if (mAppListPosition != 103 && mAppListPosition != 104) {
				// Subtracting the scroll offset makes the drag position relative to the visible
				// part of the strip, not to its scrolled content.
				xflashbar = (int) (v.getX() + event.getX() - mFlashBarHorizontal
						.getScrollX());
				flashbarSize = (mDisplayWidth - 40 - ((int) mResouces
						.getDimension(R.dimen.edit_icon_width)));
			} else {
				xflashbar = (int) (v.getY() + event.getY() - mFlashBarVertical
						.getScrollY());
				// With the pocket tray open, the edit area also takes vertical space, so the edge
				// zone starts earlier.
				flashbarSize = (mOpenPocketTray) ? mDisplayHeight
						- 40 - getApplistIndicatorSize() - getEditAreaHeight()
						: mDisplayHeight - 40 - getApplistIndicatorSize();
			}

			if ((xflashbar + 100 > flashbarSize)) {
				if (mAppListPosition != 103 && mAppListPosition != 104) {
					mScrollDirection = 1;
				} else {
					mScrollDirection = 4;
				}
				scroll = true;
			} else if (xflashbar < 100) {
				if (mAppListPosition != 103 && mAppListPosition != 104) {
					mScrollDirection = 2;
				} else {
					mScrollDirection = 3;
				}
				scroll = true;
			} else {
				// Inside the middle zone, any pending scroll message is removed, so auto-scroll
				// stops as soon as the drag leaves an edge.
				if (mDragHandler.hasMessages(3)) {
					mDragHandler.removeMessages(3);
				}
				scroll = false;
			}
		} else {
			scroll = false;
		}
		if (scroll && !mDragHandler.hasMessages(3)) {
			Message m = Message.obtain();
			// Each new scroll run starts from a 50 ms delay.
			SCROLL_MOVE_DELAY = 50;
			m.what = 3;
			mDragHandler.sendMessage(m);
			// Only a newly posted scroll message sets this flag; a drag that stays at the edge
			// while message 3 is pending does not set it again.
			doOneTimeAfterDragStarts = true;
		} else {
			rResult = scroll;
		}
		return rResult;
	}

	/**
	 * Moves tray item src - 1 to dst, rebuilds the list without animation, and records src as the
	 * current drag source, which keeps decideScrollMove active. It always returns true.
	 */
	private boolean addAndChangelistItem(int src, int dst) {
		Log.i("LegacyAppListWindow", "addAndChangelistItem src=" + String.format("dst=%d", src));
		mMultiWindowTrayInfo.moveToAppListItem(src - 1, dst);
		updateAppListRelayout(false);
		mcurSrcIndex = src;
		return true;
	}

}
