/*
 * Runs a full-screen guided demo that walks the user through pairing two apps into a split-screen
 * template. Guidance popups appear in sequence, each using one shared bubble animation. The closed
 * tray handle becomes clickable once the first popup finishes. Tapping it slides the pocket tray
 * into view, tapping the open button raises the tray fully and brings up the third popup, and
 * tapping the create button merges two app icons into a composite icon. After the final popup, a
 * runnable posted with a two-second delay finishes the activity. Pane sizes are recomputed on
 * resume and on orientation change, and the static opened flag decides where the tray sits after
 * each relayout.
 */
package com.sec.android.app.FlashBarService;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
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
import android.view.animation.AnticipateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is also its own touch listener, but init registers it only on the helper layout, so
 * onTouch only sees events from that one view.
 */
public class TryMultiWindowTemplate extends Activity implements View.OnTouchListener{

    ///Multi icon to paired
    List<Drawable> drs = new ArrayList<Drawable>();

    //////////////////////////////////////////////////////////////
    ////LAYOUTS////

    private RelativeLayout mPocketLayout;
    /**
     * mPocketLayout is the tray container, positioned only through its top margin. The popup
     * layouts are the guidance bubbles shown one after another. The Parent layouts for popups 2
     * and 3 are what get hidden when the step after them begins.
     */
    private RelativeLayout mPocketBody;
    private RelativeLayout mPocketBtnLayout;
    private RelativeLayout mTryMultiWindowTemplateHelper;
    private RelativeLayout mTryMultiWindowtemplatePopup1;
    private RelativeLayout mTryMultiWindowtemplatePopup2;
    private RelativeLayout mTryMultiWindowtemplatePopup2Parent;
    private RelativeLayout mTryMultiWindowtemplatePopup3;
    private RelativeLayout mTryMultiWindowtemplatePopup3Parent;
    private RelativeLayout mTryMultiWindowtemplatePopup4;

    /**
     * Set to horizontal in landscape and vertical in portrait, so the two panes sit side by side
     * or stacked.
     */
    private LinearLayout mTryMultiwindowtemplateFramesApp;
    private LinearLayout mTryMultiwindowtemplateFramesFocusLayout;
    /**
     * Both containers start GONE in init. The handle tap shows the first, and the create button
     * swaps it for the second.
     */
    private LinearLayout mTryMWViewImageContainer;
    private LinearLayout mTryMWViewImageContainer2;

    //////////////////////////////////////////////////////////////
    ////BUTTONS////

    private ImageButton mPocketOpenBtn;
    /**
     * Its click listener is removed after the first tap, so the pairing animation chain runs only
     * once.
     */
    private ImageButton mTryMultiWindowtemplateTemplateBtn;

    //////////////////////////////////////////////////////////////
    ////IMAGE VIEV////

    private ImageView mTryMultiwindowtemplateApp;
    private ImageView mTryMultiWindowtemplateTray;
    private ImageView mTryMultiWindowtemplateHome;
    private ImageView mTryMultiWindowtemplateSplitCircle;
    private ImageView mTryMultiWindowtemplateHandle;
    private ImageView mTryMultiWindowtemplateFocusFrame;
    private ImageView mTryMultiWindowtemplateFocusFrame2;
    /**
     * Gets mTrayHandleListener only when a bubble animation ends, and is set GONE once the tray is
     * shown.
     */
    private ImageView mTryMultiWindowtemplateHandleClosed;

    private ImageView mTryMultiWindowtemplateCue2;
    private ImageView mTryMultiWindowtemplateCue3;
    private ImageView mTryMultiWindowAppIcon1;
    private ImageView mTryMultiWindowAppIcon2;
    /**
     * Displays the composite bitmap built by generateMultiIcon from drs.
     */
    private ImageView mTryMultiWindowAppPaired;

    
    //////////////////////////////////////////////////////////////
    ////DISPLAY METRICS and SCREEN variables////
    
    private int mDisplayHeight;
    /**
     * Both values are re-read from the default display right before each use, because the
     * orientation can change between uses.
     */
    private int mDisplayWidth;
    /**
     * Holds half the display width in landscape and half the helper layout's width in portrait. It
     * is used as each pane's width in landscape and each pane's height in portrait.
     */
    private int mTryMultiWindowTemplateHelperWidthCenter; 
    /**
     * Filled by getMetrics in makeScreenForPortrait; only widthPixels is read from it.
     */
    DisplayMetrics mCurrentDisplayMetrics = new DisplayMetrics();  
    private int moveBtnHeight;
    /**
     * Loaded in init from dimension resources; the float pixel values are truncated to int. The
     * tray's top margin is derived from openButtonHeight alone when the tray is closed, and from
     * openButtonHeight plus openPocketTrayHeght when it is open.
     */
    private int openButtonHeight;
    private int openPocketTrayHeght;


    ////BUTTON VISCIBILITY variables
    
    static boolean mPocketOpenBtnPushed  = false;  



    //////////////////////////////////////////////////////////////
    ////RESOURCES////
    
    private Resources mResouce;
    private WindowManager mWindowManager;
    /**
     * Recomputed every time the tray is placed. Example with display height 1080, button 60 and
     * tray 300: the margin is 1020 when closed and 720 when open.
     */
    private int pocketTopMargin;
    /**
     * Loaded once and reused by all four popups. The single listener set in onCreate therefore
     * runs at the end of every one of those runs.
     */
    private Animation mBubbleAnimation;
    /**
     * Shared by cue 2 and cue 3, which fade in at different steps.
     */
    private Animation mFadeInAnimation;
    
    //////////////////////////////////////////////////////////////
    ////Handler////
    private Handler mHandle = new Handler();
    /**
     * Written only by onConfigurationChanged.
     */
    private int mOrientation;

    /**
     * Order matters here: the window flags are set, then the layout is inflated, then init binds
     * views and loads mBubbleAnimation. Only after that can the animation be configured and
     * started on popup 1.
     */
    @Override
    /** Called when the activity is first created. */
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);

        Window w = getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            // Ors a platform-private bit into privateFlags next to FLAG_FULLSCREEN. Neither flag
            // takes effect until setAttributes is called with the modified params.
            lp.privateFlags |= 0x100000;
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            w.setAttributes(lp);
            
        // Must come before init, since findViewById only finds views in the inflated content.
        setContentView(R.layout.try_multi_window_activity);
        
       
        init();
        
        // Because the Animation object is shared, this 300 ms duration applies to every popup that
        // uses it.
        mBubbleAnimation.setDuration(300);
        mBubbleAnimation.setAnimationListener(new Animation.AnimationListener() {
            
             @Override 
             public void onAnimationStart(Animation arg0) {
            }

             @Override 
             public void onAnimationRepeat(Animation arg0) {
             } 

             @Override 
             public void onAnimationEnd(Animation arg0) {
                 // Until popup 1's bubble first ends, the closed handle has no click listener, so
                 // the tray cannot be opened while the popup is still animating in. Each later
                 // popup's bubble re-installs the same listener when it ends.
                 mTryMultiWindowtemplateHandleClosed.setOnClickListener(mTrayHandleListener);
            } 
        });                       
                             
        mTryMultiWindowtemplatePopup1.startAnimation(mBubbleAnimation);  // Bubble Popup 1
    }

    /**
     * Lays the panes out for the current orientation every time the activity comes to the
     * foreground. An orientation that is neither portrait nor landscape leaves the layout as it
     * is.
     */
    @Override
    public void onResume(){
        
     super.onResume();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            makeScreenForPortrait();
        } 


        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            makeScreenForLandscape();
        }
    }

//////////////////////////////////////////////////////////////
//    Initialize  the ImageViews and Layout       //////
////////////////////////////////////////////////////////////// 
    public void init()
    {

                  // Binds every view, reads the pocket dimensions, loads the shared animations and
                  // the two icons, then installs the click listeners. Every other method depends
                  // on these fields, so init must run after setContentView and before any listener
                  // or animation is used.
                  Point fullscreen = new Point();
                  mDisplayHeight = fullscreen.y;  
                  mResouce = getResources();
                    
                  mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

                  //////////////////////////////////////////////////////////////
                  ////BUTTONS////
                  mPocketOpenBtn = (ImageButton) findViewById(R.id.try_multi_window_pocket_open_btn);
                  

                  //////////////////////////////////////////////////////////////
                  ////ImageViews////
                  mTryMultiwindowtemplateApp = (ImageView)findViewById(R.id.try_multi_window_template_app);
                  mTryMultiWindowtemplateTray = (ImageView)findViewById(R.id.try_multi_window_template_tray);
                  mTryMultiWindowtemplateHome = (ImageView)findViewById(R.id.try_multi_window_template_home);
                  mTryMultiWindowtemplateSplitCircle = (ImageView)findViewById(R.id.try_multi_window_template_split_circle);
                  mTryMultiWindowtemplateHandle = (ImageView) findViewById(R.id.try_multi_window_template_handle);
                  mTryMultiWindowtemplateHandleClosed = (ImageView) findViewById(R.id.try_multi_window_template_handle_closed);
                  mTryMultiWindowtemplateFocusFrame = (ImageView)findViewById(R.id.try_multi_window_template_focus_frame);
                  mTryMultiWindowtemplateFocusFrame2 = (ImageView)findViewById(R.id.try_multi_window_template_focus_frame_2);
                  mTryMultiWindowtemplateTemplateBtn = (ImageButton) findViewById(R.id.try_multi_window_template_popup_create_button);
                  mTryMultiWindowAppIcon1 = (ImageView)findViewById(R.id.try_multi_window_template_app_1);              
                  mTryMultiWindowAppIcon2 = (ImageView)findViewById(R.id.try_multi_window_template_app_2); 
                  mTryMultiWindowAppPaired = (ImageView)findViewById(R.id.try_multi_window_template_icon_paired);  

                   //////////////////////////////////////////////////////////////
                   ////LAYOUT////
                  mTryMultiWindowTemplateHelper = (RelativeLayout)findViewById(R.id.try_multi_window_Template_layout);
                  // Every touch on this layout goes to onTouch, which shows the tooltip toast on
                  // press.
                  mTryMultiWindowTemplateHelper.setOnTouchListener(this);
                  mPocketBtnLayout = (RelativeLayout)findViewById(R.id.try_multi_window_pocket_open_btn_layout);
                  mPocketBody = (RelativeLayout)findViewById(R.id.try_multi_window_pocket_body);
                  mPocketLayout = (RelativeLayout)findViewById(R.id.pocket_layout);
                  mTryMultiWindowtemplatePopup1 = (RelativeLayout)findViewById(R.id.try_multi_window_template_popup_01);
                  mTryMultiWindowtemplatePopup2 = (RelativeLayout)findViewById(R.id.try_multi_window_template_popup_02);
                  mTryMultiWindowtemplatePopup3 = (RelativeLayout)findViewById(R.id.try_multi_window_template_popup_03);
                  mTryMultiWindowtemplatePopup2Parent = (RelativeLayout)findViewById(R.id.try_multi_window_template_popup_02_parent);
                  mTryMultiWindowtemplatePopup3Parent = (RelativeLayout)findViewById(R.id.try_multi_window_template_popup_03_parent);
                  mTryMultiWindowtemplatePopup4 = (RelativeLayout)findViewById(R.id.try_multi_window_template_popup_04);  


                   //////////////////////////////////////////////////////////////
                   ////ResouceMetrics////
                  moveBtnHeight = (int)mResouce.getDimension(R.dimen.pocket_move_btn_height_land); // Moving button height
                  openButtonHeight = (int)mResouce.getDimension(R.dimen.pocket_open_btn_height_land); // Open button height
                  openPocketTrayHeght = (int)mResouce.getDimension(R.dimen.pocket_tray_height_land); // Tray height


                   //////////////////////////////////////////////////////////////
                   ////ImageView Layouts////
                  mTryMultiwindowtemplateFramesApp = (LinearLayout)findViewById(R.id.try_multi_window_template_frames_app);
                  mTryMultiwindowtemplateFramesFocusLayout = (LinearLayout)findViewById(R.id.try_multi_window_template_frames_focus_layout);
                  mTryMWViewImageContainer = (LinearLayout)findViewById(R.id.try_multi_window_template_image_container);
                  mTryMWViewImageContainer2 = (LinearLayout)findViewById(R.id.try_multi_window_template_image_container_2);
                  // Hidden until the handle tap shows the first container; the create button later
                  // swaps it for the second.
                  mTryMWViewImageContainer.setVisibility(View.GONE);
                  mTryMWViewImageContainer2.setVisibility(View.GONE);
                  mTryMultiWindowtemplateHome.setBackgroundResource(R.drawable.screen_current_app_exemple);


                   //////////////////////////////////////////////////////////////
                   ////Variables and Booleans////
                  mPocketOpenBtnPushed = false; // pocket tray has not been opened yet
                  
                   //////////////////////////////////////////////////////////////
                   ////ImagesViews Bubble to Guid////
                  mTryMultiWindowtemplateCue2 = (ImageView)findViewById(R.id.try_multi_window_template_cue2);
                  mTryMultiWindowtemplateCue3 = (ImageView)findViewById(R.id.try_multi_window_template_cue3);
                  mBubbleAnimation = AnimationUtils.loadAnimation(this, R.anim.bubble);
                  mFadeInAnimation= AnimationUtils.loadAnimation(this, R.anim.alpha_in);  
                 
                   //////////////////////////////////////////////////////////////
                   ////Multi WindowAppPaired to create paired multi icon////    
                  Drawable drawable1 = getResources().getDrawable(R.drawable.pocket_app_list_1_default_icon_app);
                  Drawable drawable2 = getResources().getDrawable(R.drawable.pocket_app_list_1_default_icon_app2);
                  drs.add(drawable1);
                  drs.add(drawable2);
                    
                        // Initialised here so that FolderIconHelper is ready before
                        // generateMultiIcon runs, which happens only after the create button is
                        // tapped.
                        FolderIconHelper.initFolderResources(mResouce);
                        // Called last because it attaches listeners to views bound above.
                        setListener(); 
    }
  //////////////////////////////////////////////////////////////
  ////Animate Icons and Tray////
  public void trytemplateAnimationTemplate()
  {
    // Slides both app icons from a display-derived offset back to where they are laid out, fading
    // them as they go, then hides them. The end of icon 2's animation chains into
    // animationTemplateIconMake. All the distance values stay zero, so each icon finishes at its
    // own layout position.
    float distance1X = 0;
    float distance2X = 0;
    float distance1Y = 0;
    float distance2Y = 0;
    int mDisplayAppIconX = 0;
    int mDisplayAppIconY = 0;
    int mDisplayApp2IconX = 0;
    int mDisplayApp2IconY = 0;

                  // Read fresh so the start offsets match the current orientation.
                  mDisplayHeight = mWindowManager.getDefaultDisplay().getHeight();
                  mDisplayWidth = mWindowManager.getDefaultDisplay().getWidth();

                  
                  // Portrait example on a 1080x1920 display: icon 1 starts offset by (540, 480)
                  // and icon 2 by (540, 1440), so they come from the upper and lower halves.
                  if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                      mDisplayAppIconX = mDisplayWidth/2; 
                      mDisplayApp2IconX  = mDisplayWidth/2;
                      mDisplayAppIconY = mDisplayHeight/4; 
                      mDisplayApp2IconY  = (mDisplayHeight/4)*3;
                  }
                  
                  if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                      // Landscape example on a 1920x1080 display: icon 1 starts at (480, 540) and
                      // icon 2 at (1440, 540). Integer division truncates first, so a width of
                      // 1919 gives 479 and then 1437.
                      mDisplayAppIconX = mDisplayWidth/4;
                      mDisplayApp2IconX = (mDisplayWidth/4)*3;
                      mDisplayAppIconY = mDisplayHeight/2; 
                      mDisplayApp2IconY = mDisplayHeight/2;
                  }
          
                  // ABSOLUTE values are pixel offsets from the view's own position, not screen
                  // coordinates. The icon is drawn displaced by the start offset and moves back to
                  // an offset of 0.
                  Animation mAnimationTranslateTemplateFrameApp1 = new TranslateAnimation(Animation.ABSOLUTE, 
                                                             mDisplayAppIconX, 
                                                             Animation.ABSOLUTE, 
                                                             distance1X, 
                                                             Animation.ABSOLUTE, 
                                                             mDisplayAppIconY, 
                                                             Animation.ABSOLUTE, 
                                                             distance1Y);
                  mAnimationTranslateTemplateFrameApp1.setDuration(1000);
                  // AnticipateInterpolator first moves briefly away from the target before
                  // travelling to it, so the icon pulls back past its start offset at the
                  // beginning.
                  mAnimationTranslateTemplateFrameApp1.setInterpolator(new AnticipateInterpolator());  
                  
                  Animation mAnimationTranslateTemplateFrameApp2 = new TranslateAnimation(Animation.ABSOLUTE, 
                                                          mDisplayApp2IconX, 
                                                          Animation.ABSOLUTE, 
                                                          distance2X, 
                                                          Animation.ABSOLUTE, 
                                                          mDisplayApp2IconY, 
                                                          Animation.ABSOLUTE, 
                                                          distance2Y);
                  mAnimationTranslateTemplateFrameApp2.setDuration(1000);

                  mAnimationTranslateTemplateFrameApp2.setInterpolator(new AnticipateInterpolator());  
                  // Fades from full opacity to 0.2 over 500 ms, so the fade is done halfway
                  // through the 1000 ms slide. This one instance is added to both sets.
                  Animation mAlpha=new AlphaAnimation(1.0f,0.2f);                
                  mAlpha.setInterpolator(new AccelerateInterpolator());
                  mAlpha.setDuration(500);
                  
                  // Passing false lets each child keep its own interpolator instead of taking the
                  // set's. The set lasts as long as its longest child, 1000 ms.
                  AnimationSet mAnimationTemplateApp1 = new AnimationSet(false); // All animations pointing AppIcon1
                  mAnimationTemplateApp1.addAnimation(mAnimationTranslateTemplateFrameApp1);
                  mAnimationTemplateApp1.addAnimation(mAlpha);
                  
                  AnimationSet mAnimationTemplateApp2 = new AnimationSet(false); // All animations pointing AppIcon2
                  mAnimationTemplateApp2.addAnimation(mAnimationTranslateTemplateFrameApp2);
                  mAnimationTemplateApp2.addAnimation(mAlpha);
                  
                  mAnimationTemplateApp1.setAnimationListener(new Animation.AnimationListener() {
                      
                      public void onAnimationStart(Animation arg0) {
                          
                      }
                      
                      public void onAnimationRepeat(Animation arg0) {
                          
                      }
                      
                      public void onAnimationEnd(Animation arg0) {
                          // Once the set ends, its transform no longer applies. The icon is
                          // therefore hidden, and the animation is detached so the view does not
                          // keep it.
                          mTryMultiWindowAppIcon1.setVisibility(View.INVISIBLE);
                          mTryMultiWindowAppIcon1.setAnimation(null);
                          
                      }
                  });                     
                      
                  mAnimationTemplateApp2.setAnimationListener(new Animation.AnimationListener() {
                      
                      public void onAnimationStart(Animation arg0) {
                          
                      }
                      
                      public void onAnimationRepeat(Animation arg0) {
                          
                      }
                      
                      public void onAnimationEnd(Animation arg0) {
                          mTryMultiWindowAppIcon2.setVisibility(View.INVISIBLE);
                          mTryMultiWindowAppIcon2.setAnimation(null);
                          // Only icon 2's end starts the next stage. Both sets are started back to
                          // back with the same length, so icon 1 is already hidden by then.
                          animationTemplateIconMake();
                          
                      }
                  });                     
                                            
                   // Both icons are started in the same turn, so they move together.
                   mTryMultiWindowAppIcon1.startAnimation(mAnimationTemplateApp1);
                   mTryMultiWindowAppIcon2.startAnimation(mAnimationTemplateApp2);
  }
      /*Display multi icons*/
      private Drawable generateMultiIcon(List<Drawable> drs) {
          // Takes each drawable's bitmap and has FolderIconHelper compose them onto a plate,
          // passing the first bitmap again as the base. The list must be non-empty and hold only
          // BitmapDrawables. An empty list makes info.get(0) throw IndexOutOfBoundsException, and
          // any other drawable type throws ClassCastException on the cast. The result is wrapped
          // with the activity's resources so it scales for the display density.
          int size = drs.size();
          List<Bitmap> info = new ArrayList<Bitmap>();
          Drawable multiApp = null;

          for (int i = 0; i < size; i++) {
              info.add(((BitmapDrawable) drs.get(i)).getBitmap());
          }

          Bitmap buttonBitmap = FolderIconHelper.createFolderIconWithPlate(
                  info.get(0), info);

          multiApp = new BitmapDrawable(getResources(), buttonBitmap);
          return multiApp;
      }
      
      //////////////////////////////////////////////////////////////
      ////ANIMATE ICONS TO MAKE TEMPLATE FRAME AND START TEXT ANIMATION 4////
      private void animationTemplateIconMake() {
                            
              // Last stage of the chain. The paired-icon bubble plays, then popup 4 appears with
              // the shared bubble, and the finish runnable is posted 2000 ms after that. The
              // activity therefore closes about two seconds after popup 4 starts.
              Animation mPairedbubbleAnimation = AnimationUtils.loadAnimation(this, R.anim.mw_bubble_paird);
              mPairedbubbleAnimation.setAnimationListener(new Animation.AnimationListener() {
                
                public void onAnimationStart(Animation arg0) {
                    
                }
                
                public void onAnimationRepeat(Animation arg0) {
                    
                }
                
                public void onAnimationEnd(Animation arg0) {
                    // Detaches the finished animation from the paired icon, which stays visible
                    // with the composite image.
                    mTryMultiWindowAppPaired.setAnimation(null);
                    mTryMultiWindowtemplatePopup4.setVisibility(View.VISIBLE);// show popup4 text
                    mTryMultiWindowtemplatePopup4.startAnimation(mBubbleAnimation);
                    // Animation finished, finish activity
                    mHandle.postDelayed(mFinishRunnable, 2000);
                    
                }
              }); 
                                    
              mTryMultiWindowAppPaired.startAnimation(mPairedbubbleAnimation);
      }
  
  //////////////////////////////////////////////////////////////
  ////Listener to handle tray////
  View.OnClickListener mTrayHandleListener = new View.OnClickListener() {
        
    // Runs only after popup 1's bubble has ended. Places the tray so that only the open-button
    // strip shows: with height 1080 and button 60, the top margin is 1020. It then replaces popup
    // 1 with cue 2 and popup 2.
    public void onClick(View v) {
         mDisplayHeight = mWindowManager.getDefaultDisplay().getHeight();        
         mDisplayWidth = mWindowManager.getDefaultDisplay().getWidth();
         
         pocketTopMargin = mDisplayHeight - openButtonHeight ; // tray will go part way up into the view
         // Copying the current params keeps the tray's width and height, so only the top margin
         // changes. The copy is then wrapped as RelativeLayout params together with its margins.
         ViewGroup.MarginLayoutParams pocketTrayLayoutParam = new ViewGroup.MarginLayoutParams(mPocketLayout.getLayoutParams());
         pocketTrayLayoutParam.setMargins(0, pocketTopMargin, 0, 0);
         mPocketLayout.setLayoutParams(new RelativeLayout.LayoutParams(pocketTrayLayoutParam));
         mPocketLayout.setVisibility(View.VISIBLE);// set pocket tray visibled
          
         mTryMultiWindowtemplateTray.setVisibility(View.VISIBLE);// show images = pocket tray frame
         mTryMultiWindowtemplateHandle.setVisibility(View.VISIBLE);// show images = pocket tray handle
         // Once the closed handle is GONE, its listener can no longer be reached, so this step
         // runs once.
         mTryMultiWindowtemplateHandleClosed.setVisibility(View.GONE);// hide images = pocket tray closed
         
         mTryMWViewImageContainer.setVisibility(View.VISIBLE);// show ImageView frame container         
         mTryMultiWindowtemplatePopup1.setVisibility(View.GONE);// hide popup 1
         mTryMultiWindowtemplateCue2.setVisibility(View.VISIBLE);// show cue image
         mTryMultiWindowtemplateCue2.startAnimation(mFadeInAnimation);// fade-in cue animation
                          
         mTryMultiWindowtemplatePopup2.setVisibility(View.VISIBLE);// show popup2
         mTryMultiWindowtemplatePopup2.startAnimation(mBubbleAnimation);// bubble animation popup2
        
    }
  };  
  
  //////////////////////////////////////////////////////////////
  ////Listener to handle the popup when tray is opned////
  View.OnClickListener mPocketTemplateCreateBtnListener = new View.OnClickListener() {


    // Hides popup 3's parent, shows both app icons and the composite, swaps the image containers
    // and starts the icon animations. The listener is then removed so that a second tap cannot
    // restart the chain and post another finish.
    public void onClick(View v) {                
                  mTryMultiWindowtemplatePopup3Parent.setVisibility(View.GONE);// hide popup3
                  mTryMultiWindowAppIcon1.setVisibility(View.VISIBLE);// show AppIcon1
                  mTryMultiWindowAppIcon2.setVisibility(View.VISIBLE);// show AppIcon2
                  // The composite is rebuilt from drs on each call rather than cached.
                  mTryMultiWindowAppPaired.setImageDrawable(generateMultiIcon(drs));// create paired icon for mTryMultiWindowAppPaired
                  mTryMultiWindowAppPaired.setVisibility(View.VISIBLE);// show mTryMultiWindowAppPaired
                  mTryMWViewImageContainer.setVisibility(View.GONE);// hide prev ImageView container
                  mTryMWViewImageContainer2.setVisibility(View.VISIBLE);// show active ImageView container
                  trytemplateAnimationTemplate(); // start animations
                  mTryMultiWindowtemplateTemplateBtn.setOnClickListener(null);// remove listener from the create template button

    }        
  };
  
  //////////////////////////////////////////////////////////////
  ////Listener to handle the open button and layout ////
  View.OnClickListener mPocketTemplateOpenListener = new View.OnClickListener() {


    // Both the small button and its larger surrounding layout route to this listener; any other
    // view id falls through and does nothing.
    public void onClick(View v) {
        
       switch (v.getId()) {
                 
       case R.id.try_multi_window_pocket_open_btn:
       case R.id.try_multi_window_pocket_open_btn_layout:
           
                           // Set before the relayout so that later calls to makeScreenForPortrait
                           // or makeScreenForLandscape keep the tray raised.
                           mPocketOpenBtnPushed = true;  // Variable show that button is pushed
                           mTryMultiWindowtemplatePopup2Parent.setVisibility(View.GONE);// hide the parent layout of the popup2
                           startPocketOpenAnimation(); // call the open button animatiuon
                           mPocketBody.setVisibility(View.VISIBLE); // show the pocket body layer
                           // Raises the tray to its open position and removes both open listeners,
                           // so the open step cannot be triggered again.
                           updatePocketTrayLayout(0, false, false); // set new position to the pocket tray
                           
                           break;

                       }                        
   }
  };

  //////////////////////////////////////////////////////////////
  ////Runnable to finish activity ////
  private Runnable mFinishRunnable = new Runnable() {
      // Clears the static flag before finishing, so a later launch does not start with the tray
      // treated as open.
      @Override
      public void run() {
          mPocketOpenBtnPushed = false;
          finish();
      }
  };

  ////////////////////////////////////////////////////////////////// 
  ////Manage visibility (position) of pocket in differents screen ////
  private void updatePocketTrayLayout(int position, boolean isStarting, boolean forceClose) {
     
      // Always places the tray in its open position, with top margin = display height − (button
      // height + tray height). For example, 1080 − (60 + 300) = 720. If the two heights together
      // exceed the display height, the margin goes negative. The method also switches the open
      // button's background and removes both open click listeners.
      ViewGroup.MarginLayoutParams pocketTrayLayoutParam = new ViewGroup.MarginLayoutParams(mPocketLayout.getLayoutParams());

            mDisplayHeight = mWindowManager.getDefaultDisplay().getHeight();
            pocketTopMargin =  mDisplayHeight - (openButtonHeight + openPocketTrayHeght);
            mPocketOpenBtn.setBackgroundResource(R.drawable.pocket_open);
            pocketTrayLayoutParam.setMargins(0, pocketTopMargin, 0, 0);
           
            mPocketLayout.setLayoutParams(new RelativeLayout.LayoutParams(pocketTrayLayoutParam));
            mPocketLayout.setVisibility(View.VISIBLE);
            mPocketOpenBtn.setOnClickListener(null);
            mPocketBtnLayout.setOnClickListener(null);
            
  }

  //////////////////////////////////////////////////////////////
  ////Start the OpenButton animation      ////
  public void startPocketOpenAnimation() {
    // A fresh Animation is loaded on every call. The listener is attached in the same UI-thread
    // turn as startAnimation, so it is in place before the first frame is drawn.
    final Animation mPocketOpenAnimation = AnimationUtils.loadAnimation(this, R.anim.pocket_open);

    mPocketLayout.startAnimation(mPocketOpenAnimation);
        mPocketOpenAnimation.setAnimationListener(new Animation.AnimationListener() {


            public void onAnimationStart(Animation animation) {                    
            } 

         public void onAnimationRepeat(Animation animation) {

         }


         public void onAnimationEnd(Animation animation) {
             
             // When the tray finishes opening, cue 3 fades in and popup 3 bubbles in, which leads
             // the user to the create step.
             mTryMultiWindowtemplateCue3.setVisibility(View.VISIBLE);// show cue
             mTryMultiWindowtemplateCue3.startAnimation(mFadeInAnimation);// start fade-in animation of cue
             mTryMultiWindowtemplatePopup3.setVisibility(View.VISIBLE);// show popup3
             mTryMultiWindowtemplatePopup3.startAnimation(mBubbleAnimation);// start bubble animation of the popup3            
         }
        });   
    } 


  //////////////////////////////////////////////////////////////
  ////Listener to set listeners to componets      ////
  public void setListener()
  {
      // Called once from init. The closed handle is not wired here; it gets its listener when the
      // bubble animation ends.
      mPocketOpenBtn.setOnClickListener(mPocketTemplateOpenListener); // pocket open button for openning pocket
      mPocketBtnLayout.setOnClickListener(mPocketTemplateOpenListener); // pocket open button layer for imcreasing the button touch
      // Makes the app pane visible alongside the home pane from the start.
      mTryMultiwindowtemplateApp.setVisibility(View.VISIBLE);
      mTryMultiWindowtemplateTemplateBtn.setOnClickListener(mPocketTemplateCreateBtnListener);// pocket button listnere for create template      
      
  }

  //////////////////////////////////////////////////////////////
  ////Manage display layout mode for landscape      ////
  public void makeScreenForLandscape() {
    
        // Landscape puts the two panes side by side, each half the display width and full height.
        // The focus frames also subtract the status bar height. Example on 1920x1080 with a 72 px
        // status bar: panes are 960x1080 and focus frames are 960x1008.
        mTryMultiWindowTemplateHelperWidthCenter = (mWindowManager.getDefaultDisplay().getWidth())/2;
        mDisplayHeight = mWindowManager.getDefaultDisplay().getHeight();  
        mTryMultiwindowtemplateFramesApp.setOrientation(LinearLayout.HORIZONTAL);
        mTryMultiwindowtemplateFramesFocusLayout.setOrientation(LinearLayout.HORIZONTAL);                                                
    
                  LinearLayout.LayoutParams mTryMWTemplateHomeParams = (LinearLayout.LayoutParams)mTryMultiWindowtemplateHome.getLayoutParams();
                  mTryMWTemplateHomeParams.height = mDisplayHeight;
                  mTryMWTemplateHomeParams.width = mTryMultiWindowTemplateHelperWidthCenter;
                  mTryMultiWindowtemplateHome.setLayoutParams(mTryMWTemplateHomeParams);
             
                  LinearLayout.LayoutParams mTryMWTemplateApp2Params = (LinearLayout.LayoutParams)mTryMultiwindowtemplateApp.getLayoutParams();
                  mTryMWTemplateApp2Params.height = mDisplayHeight;
                  mTryMWTemplateApp2Params.width = mTryMultiWindowTemplateHelperWidthCenter;
                  mTryMultiwindowtemplateApp.setLayoutParams(mTryMWTemplateApp2Params);     
                  
                  LinearLayout.LayoutParams mTryMWTemplateFocusFrameParams = (LinearLayout.LayoutParams)mTryMultiWindowtemplateFocusFrame.getLayoutParams();
                  // getSizeOfStatusBar is called again for the second frame, so both frames use
                  // the value at the moment of layout.
                  mTryMWTemplateFocusFrameParams.height = mDisplayHeight - getSizeOfStatusBar(); // sub StatusBar Height
                  mTryMWTemplateFocusFrameParams.width = mTryMultiWindowTemplateHelperWidthCenter;
                  mTryMultiWindowtemplateFocusFrame.setLayoutParams(mTryMWTemplateFocusFrameParams);                  
             
                  LinearLayout.LayoutParams mTryMWTemplateFocusFrame2Params = (LinearLayout.LayoutParams)mTryMultiWindowtemplateFocusFrame2.getLayoutParams();
                  mTryMWTemplateFocusFrame2Params.height = mDisplayHeight - getSizeOfStatusBar();
                  mTryMWTemplateFocusFrame2Params.width = mTryMultiWindowTemplateHelperWidthCenter;
                  mTryMultiWindowtemplateFocusFrame2.setLayoutParams(mTryMWTemplateFocusFrame2Params);                     



                  // The static flag picks the tray position. If the tray is open,
                  // updatePocketTrayLayout raises it fully. If it is closed, only the button strip
                  // is shown, matching the handle tap; the tray's visibility is not changed in
                  // that case.
                  if (mPocketOpenBtnPushed) { // >>> if Openned
                      updatePocketTrayLayout(0, false, false);
                  } else {
                      mDisplayHeight = mWindowManager.getDefaultDisplay().getHeight();
                      pocketTopMargin =  (mDisplayHeight - openButtonHeight);
                      ViewGroup.MarginLayoutParams pocketTrayLayoutParam = new ViewGroup.MarginLayoutParams(mPocketLayout.getLayoutParams());
                      pocketTrayLayoutParam.setMargins(0, pocketTopMargin, 0, 0);
                      mPocketLayout.setLayoutParams(new RelativeLayout.LayoutParams(pocketTrayLayoutParam));
                  }    
    }
  
  //////////////////////////////////////////////////////////////
  ////Manage display layout mode for portrait      ////
  public void makeScreenForPortrait() {
              
        // Portrait stacks the panes at full display width. Each pane's height is half the helper
        // layout's current width; for example, a width of 1080 gives 540.
        mTryMultiWindowTemplateHelperWidthCenter = (mTryMultiWindowTemplateHelper.getWidth())/2;
        // Refreshes the shared metrics so widthPixels reflects the portrait display.
        mWindowManager.getDefaultDisplay().getMetrics(mCurrentDisplayMetrics);
        mTryMultiwindowtemplateFramesApp.setOrientation(LinearLayout.VERTICAL);
        mTryMultiwindowtemplateFramesFocusLayout.setOrientation(LinearLayout.VERTICAL);                                                    
        
                  LinearLayout.LayoutParams mTryMWTemplateHomeParams = (LinearLayout.LayoutParams)mTryMultiWindowtemplateHome.getLayoutParams();
                  mTryMWTemplateHomeParams.height = mTryMultiWindowTemplateHelperWidthCenter;
                  mTryMWTemplateHomeParams.width = mCurrentDisplayMetrics.widthPixels;
                  mTryMultiWindowtemplateHome.setLayoutParams(mTryMWTemplateHomeParams);
                 
                  LinearLayout.LayoutParams mTryMWTemplateApp2Params = (LinearLayout.LayoutParams)mTryMultiwindowtemplateApp.getLayoutParams();
                  mTryMWTemplateApp2Params.height = mTryMultiWindowTemplateHelperWidthCenter;
                  mTryMWTemplateApp2Params.width = mCurrentDisplayMetrics.widthPixels;
                  mTryMultiwindowtemplateApp.setLayoutParams(mTryMWTemplateApp2Params);     
                 
                  LinearLayout.LayoutParams mTryMWTemplateFocusFrameParams = (LinearLayout.LayoutParams)mTryMultiWindowtemplateFocusFrame.getLayoutParams();
                  mTryMWTemplateFocusFrameParams.height = mTryMultiWindowTemplateHelperWidthCenter;
                  mTryMWTemplateFocusFrameParams.width = mCurrentDisplayMetrics.widthPixels;
                  mTryMultiWindowtemplateFocusFrame.setLayoutParams(mTryMWTemplateFocusFrameParams);                  
                 
                  LinearLayout.LayoutParams mTryMWTemplateFocusFrame2Params = (LinearLayout.LayoutParams)mTryMultiWindowtemplateFocusFrame2.getLayoutParams();
                  mTryMWTemplateFocusFrame2Params.height = mTryMultiWindowTemplateHelperWidthCenter;
                  mTryMWTemplateFocusFrame2Params.width = mCurrentDisplayMetrics.widthPixels;
                  mTryMultiWindowtemplateFocusFrame2.setLayoutParams(mTryMWTemplateFocusFrame2Params);   

                        // Same tray placement rule as in landscape: the open position if the open
                        // button was pushed, otherwise the closed strip at display height minus
                        // button height.
                        if (mPocketOpenBtnPushed) {
                            updatePocketTrayLayout(0, false, false);
                        } else {
                            mDisplayHeight = mWindowManager.getDefaultDisplay().getHeight();
                            pocketTopMargin =  (mDisplayHeight -  openButtonHeight);
                            ViewGroup.MarginLayoutParams pocketTrayLayoutParam = new ViewGroup.MarginLayoutParams(mPocketLayout.getLayoutParams());
                            pocketTrayLayoutParam.setMargins(0, pocketTopMargin, 0, 0);
                            mPocketLayout.setLayoutParams(new RelativeLayout.LayoutParams(pocketTrayLayoutParam));
                        }                
  }
  
  
  ////////////////////////////////////////////////////////////////// 
  ////Get Status bar High to calculate layout         ////
  private int getSizeOfStatusBar()
  {
      // The top of the window's visible display frame is the space taken by decorations above it,
      // such as the status bar. It is 0 when nothing covers the top.
      Rect rect= new Rect();
      Window window= getWindow();
      window.getDecorView().getWindowVisibleDisplayFrame(rect);
      return rect.top;
  }
  

  //////////////////////////////////////////////////////////////////// 
  ////Manage configuration changes           ////
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
        
         // The new orientation is stored, and the matching layout is reapplied to the existing
         // views without recreating them. The tray position is recomputed as part of that.
         super.onConfigurationChanged(newConfig);
         mOrientation = newConfig.orientation;
                   
         if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
             makeScreenForPortrait();
         }
                   
         if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
             makeScreenForLandscape();
         }                

        
        
  }
  
  //////////////////////
  //// Show the tooltip toast when the helper layout is touched
  public boolean onTouch(View v, MotionEvent event) {
      // The action is masked so that pointer-index bits do not affect the match; only ACTION_DOWN
      // does anything.
      switch (event.getAction() & MotionEvent.ACTION_MASK) {

      case MotionEvent.ACTION_DOWN:

          if (v.equals(mTryMultiWindowTemplateHelper)){
              
              // The inflated view is never attached and is set INVISIBLE straight away. The
              // visibility check below therefore always passes, and the toast is shown on every
              // press of the helper layout.
              View viewToast = getLayoutInflater().inflate(R.layout.multi_window_toast,null);
              viewToast.setVisibility(View.INVISIBLE);
              
              // A duration of 0 equals Toast.LENGTH_SHORT.
              Toast toast = Toast.makeText(this,R.string.TryMultiWindowTemplates_tooptip_app_paired , 0);
              
          
              if (viewToast.getVisibility() != View.VISIBLE) {
                  toast.show();                    
              }            
          
              
              
          }
          
          break;
      }
      // Returns true for every event, so the helper layout consumes all touches that reach it, not
      // just presses.
      return true;
  }
}
