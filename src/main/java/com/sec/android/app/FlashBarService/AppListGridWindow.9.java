/*
 * Runs the grid-style app tray. It refreshes the app grid from the tray info and converts between
 * the saved handle position, a percentage along the tray's screen edge, and pixel offsets. It also
 * plays a chain of animations on a separate guideline window. In the template chain,
 * animationTemplateStart fades screenshots of each running task's zone. The last of those triggers
 * animationTemplateIconAppear, whose last icon triggers animationTemplateIconMove, whose last icon
 * calls endAnimationIcon and then animationTemplateIcon, which restarts the collapse timer. The
 * guideline window sits at zero size and GONE when idle: prepareAnimationIcon expands it to the
 * full display and endAnimationIcon shrinks it back, so the two must be paired.
 */
package com.sec.android.app.FlashBarService;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.UserHandle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import java.util.List;

public class AppListGridWindow extends AbstractAppListWindow {
  private AppListAdapter mAppListAdapter;
  private AppListEditWindow mAppListEditWindow;
  private MultiWindowTrayGridView mAppListGridView;
  private MultiWindowTrayGridView mRunningAppGridView;
  /**
   * Each side of this rect holds a percentage from 0 to 100 along the matching edge (top, bottom,
   * left, right), not a pixel coordinate; setAppListHandlePosition writes it and
   * getAppListHandlePosition turns it back into pixels.
   */
  private Rect mHandlePosition;
  private int mDisplayWidth;
  private int mDisplayHeight;
  /**
   * Edge code that every switch here branches on: 101 top, 102 bottom, 103 left, 104 right.
   */
  private int mAppListPosition;
  private RelativeLayout mPocketLayout;
  private boolean mIsInputMethodShown;
  private boolean mInputMethodChanged = false;
  private boolean mConfigChanged = false;
  /**
   * Upper limit, in the same percentage units, applied to the left or right handle after a
   * configuration or input-method change.
   */
  private int mChangedPosition;
  /**
   * Remembers the left or right percentage last set by the user, so it can be restored once a
   * configuration or input-method clamp is no longer needed.
   */
  private Rect mLastHandlePosition;
  private Resources mResouces;
  private boolean mbEditmode;
  /**
   * Pixel margin kept between the handle and both ends of a left or right edge.
   */
  private int mMoveBtnBoundary;
  private FrameLayout mGuidelineLayout;
  private GuideLineImageView mTopGuideline;
  private GuideLineImageView mBottomGuideline;
  private GuideLineImageView mSideSyncDropGuideline;
  private ImageView mFocusGuideline;
  private ImageView mPositionGuideline;
  private ImageView mAnimationBackground;
  private ImageView mTemplateIconFinal;
  /**
   * Filled with four views in makeGuideLineLayout and indexed in step with mResumedInfos, as is
   * mAnimationIcon.
   */
  private List<ImageView> mAnimationCapture;
  private List<ImageView> mAnimationIcon;
  private ImageView mRecentIcon;
  private View templateAnimationIcon;
  private boolean mCloseApplist;
  /**
   * Index of the grid child whose Y position is the vertical target of animationTemplateIconMove.
   */
  private int mTemplateIconIndex;

  /**
   * Running tasks whose zones drive the template animation; its size sets how many capture and
   * icon views each stage uses.
   */
  List<ActivityManager.RunningTaskInfo> mResumedInfos;

  private Window mWindowGuideline;

  /**
   * First stage of the template chain: captures each task's zone, overlays the capture at that
   * spot and fades it out.
   */
  private void animationTemplateStart() {
    int size = mResumedInfos.size();

    // Refreshes the zone rectangles before getRectByZone, so each capture matches the current
    // window layout.
    mAppListController.updateWindowRects();

    for (int i=0; i< size; i++) {
      // Copied into a final local so the listener can tell whether it belongs to the last zone.
      final int a =i;
      final ImageView ic = mAnimationCapture.get(i);

      final ViewGroup.MarginLayoutParams param = new ViewGroup.MarginLayoutParams(ic.getLayoutParams());

      Rect rectTemplate = mAppListController.getRectByZone(mResumedInfos.get(i).multiWindowStyle.getZone());

      Bitmap bmp = GetCaptureImage(rectTemplate);
      // If a capture fails, the chain is abandoned: everything is hidden and the final icon
      // animation runs at once. Because of the break, the last index's listener is never started.
      if (bmp == null) {
        endAnimationIcon();
        animationTemplateIcon();
        break;
      }
      ic.setImageBitmap(bmp);
      // Margins put the capture's top-left corner at the zone's top-left, so it sits exactly over
      // that zone.
      param.setMargins(rectTemplate.left, rectTemplate.top, 0, 0);

      ic.setLayoutParams(new FrameLayout.LayoutParams(param));

      ic.setVisibility(View.VISIBLE);

      Animation fade = AnimationUtils.loadAnimation(mContext, R.anim.animate_app_template_capture);
      fade.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          ic.setVisibility(View.INVISIBLE);
          // Only the last index advances the chain, so the next stage starts once rather than once
          // per zone.
          if (a == size - 1) {
            animationTemplateIconAppear();
          }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });
      ic.startAnimation(fade);
    }
  }

  /**
   * Second stage: shows each task's icon with an appear animation, then hands off to the move
   * stage.
   */
  private void animationTemplateIconAppear() {
    int size = mResumedInfos.size();

    for (int i=0; i< size; i++) {
      final int a =i;
      final ImageView ic = mAnimationIcon.get(i);

      ic.setVisibility(View.VISIBLE);

      Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.animate_app_template_icon_appear);
      anim.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
          // Detaches the finished animation so it does not replay when the view is redrawn.
          ic.setAnimation(null);
          if (a == size - 1) {
            animationTemplateIconMove();
          }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

      });
      ic.startAnimation(anim);
    }
  }

  /**
   * Third stage: slides every icon toward the tray's edge and the template's grid row while fading
   * it to 20% alpha.
   */
  private void animationTemplateIconMove() {
    int size = mResumedInfos.size();

    for (int i=0; i< size; i++) {
      final int a =i;
      final ImageView ic = mAnimationIcon.get(i);

      float mFromXPosition = 0.0f;
      float mFromYPosition = 0.0f;
      float mToXPosition = 0.0f;
      float mToYPosition = 0.0f;

      mResumedInfos.get(a).multiWindowStyle.getZone();
      // The horizontal target is a pixel delta from the icon's own position. For example, with the
      // icon's left at 300 and a display width of 1080, left gives -300 (screen x 0) and right
      // gives 780 (screen x 1080). For top or bottom the X delta stays 0.
      switch (mAppListPosition) {
        case 103: // left
          mToXPosition = -ic.getLeft();
          break;

        case 104: // right
          mToXPosition = mDisplayWidth - ic.getLeft();
          break;

        default:
          break;
      }

      // The vertical delta is the target grid child's Y minus the icon's top. It stays 0 when the
      // grid is missing or has no children.
      if (mAppListGridView != null && mAppListGridView.getChildCount() != 0) {
        mToYPosition = (int)mAppListGridView.getChildAt(mTemplateIconIndex).getY() - ic.getTop();
      }

      // A from-value of 0 relative to self starts from the icon's current spot; the ABSOLUTE
      // to-values are the pixel deltas computed above.
      TranslateAnimation anim = new TranslateAnimation(
          Animation.RELATIVE_TO_SELF, mFromXPosition, Animation.ABSOLUTE, mToXPosition,
          Animation.RELATIVE_TO_SELF, mFromYPosition, Animation.ABSOLUTE, mToYPosition);
      anim.setDuration(500);

      AlphaAnimation fade = new AlphaAnimation(1.0f, 0.20f);
      fade.setInterpolator(new AccelerateInterpolator());
      fade.setDuration(500);

      // False lets each child keep its own interpolator, so only the fade accelerates while the
      // slide keeps the default.
      AnimationSet set = new AnimationSet(false);
      set.addAnimation(anim);
      set.addAnimation(fade);
      set.setAnimationListener(new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          // Hidden at the end because, without fillAfter, the view would snap back to its start
          // position.
          ic.setVisibility(View.INVISIBLE);
          ic.setAnimation(null);
          if (a == size - 1) {
            endAnimationIcon();
            animationTemplateIcon();
          }
        }

        public void onAnimationRepeat(Animation animation) {
        }
      });
      ic.startAnimation(set);
    }
  }

  /**
   * Last stage: rebuilds the grid, scrolls it to the template entry, then animates
   * templateAnimationIcon and restarts the collapse timer when that ends.
   */
  private void animationTemplateIcon() {
    updateAppListRelayout(true);
    updateScrollPositionTemplate();

    // Uses the same animation resource as animationRecentIcon.
    Animation anim = AnimationUtils.loadAnimation(mContext, 2130968613);
    anim.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        templateAnimationIcon.setAnimation(null);
        startCollapseTimer();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    templateAnimationIcon.startAnimation(anim);
  }

  @Override
  public void animationRecentIconByHomeKey() {
  }

  private void animationRecentIconAppearByHomeKey() {
  }

  /**
   * Plays the same animation on mRecentIcon, then restarts the collapse timer once it finishes.
   */
  private void animationRecentIcon() {
    Animation anim = AnimationUtils.loadAnimation(mContext, 2130968613);
    anim.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        mRecentIcon.setAnimation(null);
        startCollapseTimer();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    mRecentIcon.startAnimation(anim);
  }

  /**
   * Expands the guideline window to the full display and shows a dimmed background behind the
   * animation icons.
   */
  private void prepareAnimationIcon() {
    WindowManager.LayoutParams mLayout = mWindowGuideline.getAttributes();
    mLayout.x = 0;
    mLayout.y = 0;
    mLayout.width = mDisplayWidth;
    mLayout.height = mDisplayHeight;
    mWindowGuideline.setAttributes(mLayout);
    // Pushes the changed params to the window manager so the decor view is actually relaid out at
    // the new size.
    mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), mLayout);
    mWindowGuideline.getDecorView().setVisibility(View.VISIBLE);

    // The background image is chosen by orientation.
    if (isPortrait()) {
      mAnimationBackground.setImageResource(2130837571);
    } else {
      mAnimationBackground.setImageResource(2130837572);
    }

    // Image alpha uses the 0–255 scale, so 90 is roughly one third opaque.
    mAnimationBackground.setImageAlpha(90);
    // Leaves the indicator strip at the bottom uncovered; for example, a display 1920 high with a
    // 48 px indicator gives a background spanning 0 to 1872.
    mAnimationBackground.layout(0, 0, mDisplayWidth, mDisplayHeight - getApplistIndicatorSize());
    mAnimationBackground.setVisibility(View.VISIBLE);
  }

  /**
   * Undoes prepareAnimationIcon and hides every icon view. Capture views are not touched here;
   * their own listeners hide them.
   */
  private void endAnimationIcon() {
    mAnimationBackground.setVisibility(View.INVISIBLE);

    mTemplateIconFinal.setVisibility(View.INVISIBLE);
    for (int i = 0; i < mAnimationIcon.size(); i++) {
        mAnimationIcon.get(i).setVisibility(View.INVISIBLE);
        mAnimationIcon.get(i).setAnimation(null);
    }
    mTemplateIconFinal.setAnimation(null);

    WindowManager.LayoutParams mLayout = mWindowGuideline.getAttributes();
    mLayout.x = 0;
    mLayout.y = 0;
    mLayout.width = 0;
    mLayout.height = 0;
    mWindowGuideline.setAttributes(mLayout);
    mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), mLayout);
    mWindowGuideline.getDecorView().setVisibility(View.GONE);
  }

  /**
   * Maps a touched highlight or image view back to its position in the running-app grid, or
   * returns -1 when it belongs to no item.
   */
  public int getRunningAppItemIndex(View v) {
    int runningAppCount = mRunningAppGridView.getCount();

    for (int i = 0; i < runningAppCount; i++) {
      LinearLayout item = (LinearLayout) mRunningAppGridView.getChildAt(i);
      // getChildAt returns null past the created children, so those slots are skipped rather than
      // cast.
      if (item == null) {
        continue;
      }
      if (v == item.findViewById(R.id.running_app_tabindicator_highlight)) {
        return i;
      }
      if (v == item.findViewById(R.id.running_app_item_image)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Same lookup as getRunningAppItemIndex, but for the highlight and image views of the main app
   * grid.
   */
  public int getItemIndex(View v) {
    int itemCount = mAppListGridView.getCount();
    for (int i = 0; i < itemCount; i++) {
      LinearLayout item = (LinearLayout) mAppListGridView.getChildAt(i);
      if (item == null) {
        continue;
      }
      if (v == item.findViewById(R.id.applist_highlight)) {
        return i;
      }
      if (v == item.findViewById(R.id.applist_item_image)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Binds the guideline window's views, hides them all, and parks the window at zero size and
   * GONE. This must run before any animation method, since it fills mAnimationCapture and
   * mAnimationIcon; calling it again would append a second set of views.
   */
  private void makeGuideLineLayout() {
    mGuidelineLayout = (FrameLayout) mWindowGuideline.findViewById(R.id.guideline_frame_layout);
    mTopGuideline = (GuideLineImageView) mWindowGuideline.findViewById(R.id.guideline_top);
    mBottomGuideline = (GuideLineImageView) mWindowGuideline.findViewById(R.id.guideline_bottom);
    mSideSyncDropGuideline = (GuideLineImageView) mWindowGuideline.findViewById(R.id.guideline_sidesync);
    mPositionGuideline = (ImageView) mWindowGuideline.findViewById(R.id.guideline_zone_position);
    mFocusGuideline = (ImageView) mWindowGuideline.findViewById(R.id.guideline_zone_focus);
    mAnimationBackground = (ImageView) mWindowGuideline.findViewById(R.id.animation_background);
    mAnimationCapture.add((ImageView) mWindowGuideline.findViewById(R.id.light_template_1_capture));
    mAnimationCapture.add((ImageView) mWindowGuideline.findViewById(R.id.light_template_2_capture));
    mAnimationCapture.add((ImageView) mWindowGuideline.findViewById(R.id.light_template_3_capture));
    mAnimationCapture.add((ImageView) mWindowGuideline.findViewById(R.id.light_template_4_capture));
    mAnimationIcon.add((ImageView) mWindowGuideline.findViewById(R.id.light_template_1_icon));
    mAnimationIcon.add((ImageView) mWindowGuideline.findViewById(R.id.light_template_2_icon));
    mAnimationIcon.add((ImageView) mWindowGuideline.findViewById(R.id.light_template_3_icon));
    mAnimationIcon.add((ImageView) mWindowGuideline.findViewById(R.id.light_template_4_icon));
    mTemplateIconFinal = (ImageView) mWindowGuideline.findViewById(R.id.light_template_final_icon);

    mTopGuideline.setVisibility(View.INVISIBLE);
    mBottomGuideline.setVisibility(View.INVISIBLE);
    mSideSyncDropGuideline.setVisibility(View.INVISIBLE);
    mPositionGuideline.setVisibility(View.INVISIBLE);
    mFocusGuideline.setVisibility(View.INVISIBLE);
    mAnimationBackground.setVisibility(View.INVISIBLE);
    mTemplateIconFinal.setVisibility(View.INVISIBLE);

    mWindowGuideline.findViewById(R.id.guideline_frame_layout_active_drop_area).setVisibility(View.INVISIBLE);

    mGuidelineLayout.setOnDragListener(mGuidelineDragListener);

    WindowManager.LayoutParams mGuidelineLayoutParams = mWindowGuideline.getAttributes();
    // Not focusable, so the overlay never takes key focus from the app beneath it.
    mGuidelineLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    mGuidelineLayoutParams.x = 0;
    mGuidelineLayoutParams.y = 0;
    mGuidelineLayoutParams.width = 0;
    mGuidelineLayoutParams.height = 0;
    mGuidelineLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    // The user id in the title tells apart the windows of different users.
    mGuidelineLayoutParams.setTitle("FlashBarService/GuideLine "+UserHandle.myUserId());
    mWindowGuideline.setAttributes(mGuidelineLayoutParams);
    mWindowManager.updateViewLayout(mWindowGuideline.getDecorView(), mGuidelineLayoutParams);
    mWindowGuideline.getDecorView().setVisibility(View.GONE);
    // Any touch hides the overlay; returning false leaves the event unconsumed.
    mWindowGuideline.getDecorView().setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        mWindowGuideline.getDecorView().setVisibility(View.GONE);
        return false;
      }
    });
  }

  View.OnDragListener mGuidelineDragListener;

  /**
   * Only when the tray info reports a change is the grid rebuilt, and in edit mode the edit window
   * is redrawn at the current edge.
   */
  @Override
  public void pkgManagerList(Intent intent) {
    if (mMultiWindowTrayInfo.pkgManagerList(intent, false)) {
      updateAppListRelayout(true);
      if (mbEditmode) {
        mAppListEditWindow.displayAppListEditWindow(mAppListPosition, false);
      }
    }
  }

  @Override
  public void updateAppListRelayout(boolean bClear) {
    // Notifying and then re-setting the adapter makes the grid rebuild all of its children.
    mAppListAdapter.notifyDataSetChanged();
    mAppListGridView.setAdapter(mAppListAdapter);
  }

  /**
   * Converts a pixel position along the edge into the stored percentage: width is used for top and
   * bottom, height for left and right. Within half a handle of the start it becomes 0, past the
   * end 100, and between 45 and 55 it snaps to 50. For example, width 1080 and position 520 give
   * 48.1, which snaps to 50; position 300 gives 27.
   */
  private void setAppListHandlePosition(int position) {
    int size = (int) mResouces.getDimension(R.dimen.window_moving_btn);
    switch (mAppListPosition) {
      case 101: // top
        if (position <= size / 2) {
          mHandlePosition.top = 0;
        } else if (position + size / 2 > mDisplayWidth) {
          mHandlePosition.top = 100;
        } else if (((float) position) / mDisplayWidth * 100 > 45
            && ((float) position) / mDisplayWidth * 100 < 55) {
          mHandlePosition.top = 50;
        } else {
          mHandlePosition.top = (int) (((float) position) / mDisplayWidth * 100);
        }
        saveFlashBarHandlePosition(mHandlePosition.top);
        break;

      case 102: // bottom
        if (position - size / 2 <= 0) {
          mHandlePosition.bottom = 0;
        } else if (position + size / 2 > mDisplayWidth) {
          mHandlePosition.bottom = 100;
        } else if (((float) position) / mDisplayWidth * 100 > 45
            && ((float) position) / mDisplayWidth * 100 < 55) {
          mHandlePosition.bottom = 50;
        } else {
          mHandlePosition.bottom = (int) (((float) position) / mDisplayWidth * 100);
        }
        saveFlashBarHandlePosition(mHandlePosition.bottom);
        break;

      case 103: // left
        // After a configuration change, the remembered percentage is capped at mChangedPosition
        // minus half the handle in percent: size 100 and height 2000 give 2, so with
        // mChangedPosition 80 the cap is 78. The flag is cleared so only this call is affected.
        if (mConfigChanged) {
          if (mLastHandlePosition.left > mChangedPosition - (int) (((float) size / mDisplayHeight) * 50)) {
            mHandlePosition.left = mChangedPosition - (int) (((float) size / mDisplayHeight) * 50);
          } else {
            mHandlePosition.left = mLastHandlePosition.left;
          }
          mConfigChanged = false;
        } else if (mInputMethodChanged) {
          if (mIsInputMethodShown && mHandlePosition.left > mChangedPosition - (int) (((float) size / mDisplayHeight) * 50)) {
            mHandlePosition.left = mChangedPosition - (int) (((float) size / mDisplayHeight) * 50);
          } else if (!mIsInputMethodShown) {
            mHandlePosition.left = mLastHandlePosition.left;
          }
          mInputMethodChanged = false;
        } else {
          if (position - size / 2 <= 0) {
            mHandlePosition.left = 0;
          } else if (position + size / 2 > mDisplayHeight) {
            mHandlePosition.left = 100;
          } else if (((float) position) / mDisplayHeight * 100 > 45
              && ((float) position) / mDisplayHeight * 100 < 55) {
            mHandlePosition.left = 50;
          } else {
            mHandlePosition.left = (int) (((float) position) / mDisplayHeight * 100);
          }
          // Only user-driven positions update the remembered value, so clamps from configuration
          // or input-method changes can be undone later.
          mLastHandlePosition.left = mHandlePosition.left;
        }
        saveFlashBarHandlePosition(mHandlePosition.left);
        break;

      case 104: // right
        if (mConfigChanged) {
          if (mLastHandlePosition.right > mChangedPosition - (int) (((float) size / mDisplayHeight) * 50)) {
            mHandlePosition.right = mChangedPosition - (int) (((float) size / mDisplayHeight) * 50);
          } else {
            mHandlePosition.right = mLastHandlePosition.right;
          }
          mConfigChanged = false;
        } else if (mInputMethodChanged) {
          if (mIsInputMethodShown && mHandlePosition.right > mChangedPosition - (int) (((float) size / mDisplayHeight) * 50)) {
            mHandlePosition.right = mChangedPosition - (int) (((float) size / mDisplayHeight) * 50);
          } else if (!mIsInputMethodShown) {
            mHandlePosition.right = mLastHandlePosition.right;
          }
          mInputMethodChanged = false;
        } else {
          if (position - size / 2 <= 0) {
            mHandlePosition.right = 0;
          } else if (position + size / 2 > mDisplayHeight) {
            mHandlePosition.right = 100;
          } else if (((float) position) / mDisplayHeight * 100 > 45
              && ((float) position) / mDisplayHeight * 100 < 55) {
            mHandlePosition.right = 50;
          } else {
            mHandlePosition.right = (int) (((float) position) / mDisplayHeight * 100);
          }
          mLastHandlePosition.right = mHandlePosition.right;
        }
        saveFlashBarHandlePosition(mHandlePosition.right);
        break;

      default:
        break;
    }
  }

  /**
   * Inverse of setAppListHandlePosition: returns the pixel offset of the handle's leading edge,
   * clamped so the whole handle stays on screen. For example, width 1080, top 50 and a 100 px
   * handle give center 540 and offset 490.
   */
  private int getAppListHandlePosition() {
    int handlePosition = 0;

    int handlesize = (int) mResouces.getDimension(R.dimen.window_moving_btn);
    switch (mAppListPosition) {
      case 101: // top
        int top_pos = (int) (mDisplayWidth * (mHandlePosition.top / 100f));
        if (top_pos <= handlesize / 2) {
          handlePosition = 0;
        } else if (top_pos + handlesize / 2 >= mDisplayWidth) {
          handlePosition = mDisplayWidth - handlesize;
        } else {
          handlePosition = top_pos - handlesize / 2;
        }
        break;

      case 102: // bottom
        int bottom_pos = (int) (mDisplayWidth * (mHandlePosition.bottom / 100f));
        if (bottom_pos <= handlesize / 2) {
          handlePosition = 0;
        } else if (bottom_pos + handlesize / 2 >= mDisplayWidth) {
          handlePosition = mDisplayWidth - handlesize;
        } else {
          handlePosition = bottom_pos - handlesize / 2;
        }
        break;

      case 103: // left
        // Left and right measure along the height minus the indicator strip, and keep
        // mMoveBtnBoundary at both ends. For example, 1920 - 48 = 1872 usable pixels, and a left
        // value of 0 maps to mMoveBtnBoundary.
        int leftpos = (int) ((mDisplayHeight - getApplistIndicatorSize()) * (mHandlePosition.left / 100f));

        if (leftpos <= handlesize / 2 + mMoveBtnBoundary) { // To prevent the flashbar handle button from
          // being cropped out by screen bound.
          handlePosition = mMoveBtnBoundary;
        } else if (leftpos + handlesize / 2 >= mDisplayHeight - getApplistIndicatorSize() - mMoveBtnBoundary) {
          handlePosition = mDisplayHeight - getApplistIndicatorSize() - handlesize - mMoveBtnBoundary;
        } else {
          handlePosition = leftpos - handlesize / 2;
        }
        break;

      case 104: // right
        int rightpos = (int) ((mDisplayHeight - getApplistIndicatorSize()) * (mHandlePosition.right / 100f));

        if (rightpos <= handlesize / 2 + mMoveBtnBoundary) { // To prevent the flashbar handle button from
          // being cropped out by screen bound.
          handlePosition = mMoveBtnBoundary;
        } else if (rightpos + handlesize / 2 >= mDisplayHeight - getApplistIndicatorSize() - mMoveBtnBoundary) {
          handlePosition = mDisplayHeight - getApplistIndicatorSize() - handlesize - mMoveBtnBoundary;
        } else {
          handlePosition = rightpos - handlesize / 2;
        }
        break;

      default:
        break;
    }
    return handlePosition;
  }

  @Override
  public void setAppEditListWindow(Window window) {
    // Half mode is chosen whenever a pocket layout exists.
    boolean bHalf = mPocketLayout != null;
    mAppListEditWindow.setWindow(window, mMultiWindowTrayInfo, bHalf);
  }

  /**
   * True when the number of created grid children differs from the tray's app count.
   */
  public boolean checkAppListLayout() {
      return (mMultiWindowTrayInfo.getAppCnt() != mAppListGridView.getChildCount());
  }

  @Override
  public void hideAppEditList() {
      hideAppEditList(true);
  }

  /**
   * Run after the edit list is hidden: with mCloseApplist set it calls updateFlashBarState(false,
   * false); otherwise it restarts the collapse timer.
   */
  public void hideAppEditPost() {
      if (mCloseApplist) {
          updateFlashBarState(false, false);
      } else {
          startCollapseTimer();
      }
  }
}
