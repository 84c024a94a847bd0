/*
 * Runs a guided demo of the bezel pocket-tray flow, laying the screen out as two half-screen panes
 * that follow the orientation and revealing one help bubble per step. The steps come in a fixed
 * order. Opening the drawer shows bubble 2 and locks the drawer open. Tapping the open or toggle
 * button slides the pocket tray up and, when that ends, shows bubble 3. Tapping the create button
 * flies both preview icons away; when the second lands, grid cell 0 turns into a combined icon,
 * bubble 4 appears and the activity finishes three seconds later. Layout state such as display
 * size, tray margin and mPocketBtnClicked is shared between the orientation handlers and the tray
 * code, so a rotation keeps the tray where it was left.
 */
package com.sec.android.app.FlashBarService;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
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
import android.view.animation.AnticipateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that also acts as the touch listener for one view; init() registers it only on
 * mTryMWBezelTemplateContainer.
 */
public class TryMultiWindowBezelTemplate extends Activity implements View.OnTouchListener
{
    private LinearLayout mTryMWBezelAppViewer = null;
    private ImageView mTryMWBezelTemplateHome = null;
    private ImageView mTryMWBezelTemplateApp = null;
    private ImageView mTryMWBezelTemplateToggleBtn = null;
    private ImageView mTryMWBezelTemplateCreateBtn = null;
    private ImageView mTryMWBezelAppIcon1 = null;
    private ImageView mTryMWBezelAppIcon2 = null;
    private ImageView mTryMWBezelTemplateFocusFrame1 = null;
    private ImageView mTryMWBezelTemplateFocusFrame2 = null;
    private LinearLayout mTryMWBezelTemplateFocusFrame = null;
    private Resources mResource = null;
    /**
     * Set once the pocket tray has been opened; both orientation handlers read it to choose the
     * open or closed tray margin, and only init() clears it.
     */
    private boolean mPocketBtnClicked = false;    
    /**
     * Becomes true when the icon-pair animation finishes; from then on the grid adapter draws the
     * combined icon in cell 0.
     */
    private boolean mCheckPairedCreated = false;
    private WindowManager mWindowManager;
    /**
     * Half the display width, recomputed on every layout pass; portrait uses it as each pane's
     * height, landscape as each pane's width.
     */
    private int mTryMWTemplateBezelHelperWidthCenter = 0;
    private int mDisplayHeight = 0;
    private int mDisplayWidth = 0;
    /**
     * Pixel heights read from dimension resources in init(); a closed tray leaves only
     * openButtonHeight showing above the bottom edge, an open tray leaves openButtonHeight plus
     * openPocketTrayHeght.
     */
    private int openButtonHeight = 0;
    private int openPocketTrayHeght = 0;
    /**
     * Top margin of the pocket tray, always the display height minus the visible part of the tray;
     * e.g. a 1280 px display with a 100 px button puts the closed tray at 1180.
     */
    private int pocketTopMargin = 0;
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    private GridAdapter mTryMWBezelTemplateGridAdapter = null;
    private GridView mTryMWBezelTemplateGridView = null;
    private DrawerLayout mDrawerBezelTemplateLayout = null;
    private RelativeLayout mTryMWBezelTemplateContainer = null;
    private RelativeLayout mTryMWBezelTemplateHelpPopupHolder1 = null;
    private RelativeLayout mTryMWBezelTemplateHelpPopupHolder2 = null;
    private RelativeLayout mTryMWBezelTemplateHelpPopupHolder3 = null;
    private RelativeLayout mTryMWBezelTemplateHelpPopup1 = null;
    private RelativeLayout mTryMWBezelTemplateHelpPopup2 = null;
    private RelativeLayout mTryMWBezelTemplateHelpPopup3 = null;
    private RelativeLayout mTryMWBezelTemplateHelpPopup4 = null;
    private ImageView mTryMWTemplateCue2 = null;
    private ImageView mTryMWTemplateCue3 = null;
    private RelativeLayout mTryMWBezelTemplatePocketOpenBtn = null;
    private RelativeLayout mTryMWBezelPocketLayout = null;
    /**
     * Buffer refilled by getMetrics() in the portrait layout; only widthPixels is read from it.
     */
    DisplayMetrics mCurrentDisplayMetrics = new DisplayMetrics();
    private Animation mPairedbubbleAnimation = null;
    private Animation mBubbleAnimation = null;
    private Animation mFadeInAnimation = null;
    /**
     * Built while the activity is constructed, so it posts to that thread's looper; used only to
     * delay finish().
     */
    private Handler mHandler = new Handler();
    /**
     * The two drawables merged into the paired icon, in the same order as grid cells 0 and 1;
     * generateMultiIcon casts each one to BitmapDrawable.
     */
    List<Drawable> drs = new ArrayList<Drawable>();

    protected void onCreate(Bundle savedInstanceState)
    {
       super.onCreate(savedInstanceState);
       Window w = getWindow();
       WindowManager.LayoutParams lp = w.getAttributes(); 
       // The attributes are read, a platform private flag is ORed in, and setAttributes writes
       // them back before the content view is attached.
       lp.privateFlags |= 0x100000;
       w.setAttributes(lp); 
       setContentView(R.layout.try_multiwindow_template_activity);
       // init() must come after setContentView, because every findViewById in it needs the
       // inflated layout.
       init();
    }

    private void init()
    {
        // Cleared so every new instance starts with the tray closed.
        mPocketBtnClicked = false;
        mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        mResource = getResources();
        mTryMWBezelTemplateGridAdapter = new GridAdapter(this);
        mOrientation = mResource.getConfiguration().orientation;
        mTryMWBezelTemplateGridView = (GridView)findViewById(R.id.bezel_template_applist_grid);  
        mDrawerBezelTemplateLayout = (DrawerLayout) findViewById(R.id.bezel_tray_layout);
        mTryMWBezelTemplateHelpPopupHolder1 = (RelativeLayout) findViewById(R.id.template_popup_holder);
        mTryMWBezelTemplateHelpPopupHolder2 = (RelativeLayout) findViewById(R.id.template_popup_holder2);
        mTryMWBezelTemplateHelpPopupHolder3 = (RelativeLayout) findViewById(R.id.template_popup_holder3);
        mTryMWBezelTemplateHelpPopup1 = (RelativeLayout) findViewById(R.id.template_popup3);
        mTryMWBezelTemplateHelpPopup2 = (RelativeLayout) findViewById(R.id.template_popup4);
        mTryMWBezelTemplateHelpPopup3 = (RelativeLayout) findViewById(R.id.template_popup5);
        mTryMWBezelTemplateHelpPopup4 = (RelativeLayout) findViewById(R.id.template_popup6);
        mTryMWTemplateCue2 = (ImageView) findViewById(R.id.toggle_tray_popup_cue);
        mTryMWTemplateCue3 = (ImageView) findViewById(R.id.pocketbox_open_cue);
        mTryMWBezelTemplateGridView.setAdapter(mTryMWBezelTemplateGridAdapter);
        mTryMWBezelTemplatePocketOpenBtn = (RelativeLayout) findViewById(R.id.pocket_open_btn);
        mTryMWBezelTemplateContainer = (RelativeLayout) findViewById(R.id.bezel_Container);
        mTryMWBezelPocketLayout = (RelativeLayout) findViewById(R.id.pocket_layout);
        mTryMWBezelTemplateHome = (ImageView) findViewById(R.id.focus_left);
        mTryMWBezelTemplateApp = (ImageView) findViewById(R.id.focus_right);
        mTryMWBezelTemplateFocusFrame1 = (ImageView) findViewById(R.id.focus_frame1);
        mTryMWBezelTemplateFocusFrame2 = (ImageView) findViewById(R.id.focus_frame2);
        mTryMWBezelTemplateToggleBtn = (ImageView) findViewById(R.id.pocket_toggle_btn);
        mTryMWBezelTemplateCreateBtn = (ImageView) findViewById(R.id.pocket_template_btn);
        mTryMWBezelAppIcon1 = (ImageView) findViewById(R.id.preview_icon1);
        mTryMWBezelAppIcon2 = (ImageView) findViewById(R.id.preview_icon2);
        mTryMWBezelTemplateFocusFrame = (LinearLayout) findViewById(R.id.frame_layout);
        mTryMWBezelAppViewer = (LinearLayout) findViewById(R.id.multiWindow_App_Viewer);
        mBubbleAnimation = AnimationUtils.loadAnimation(this, R.anim.try_multiwindow_template_show_alpha_up_x01_40_only);       
        mFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.try_multiwindow_template_show_alpha);
        mPairedbubbleAnimation = AnimationUtils.loadAnimation(this, R.anim.try_multiwindow_template_show_alpha_up_x01_100_etc);
        // The first help bubble animates in at once; the drawer listener hides it and brings it
        // back as the drawer moves.
        mTryMWBezelTemplateHelpPopup1.startAnimation(mBubbleAnimation);
        mTryMWBezelTemplateContainer.setOnTouchListener(this);
        // The toggle and open buttons share one listener, which tells them apart by view id;
        // updatePocketTrayLayout detaches it from both after the first tap.
        mTryMWBezelTemplateToggleBtn.setOnClickListener(mPocketTemplateOpenListener);
        mTryMWBezelTemplatePocketOpenBtn.setOnClickListener(mPocketTemplateOpenListener);
        mTryMWBezelTemplateCreateBtn.setOnClickListener(mPocketBezelTemplateCreateBtnListener);
        // getDimension returns pixels as a float and the cast truncates, so 99.75 becomes 99.
        openButtonHeight = (int)mResource.getDimension(R.dimen.bezel_pocket_open_btn_height);
        openPocketTrayHeght = (int)mResource.getDimension(R.dimen.bezel_pocket_tray_height);
        mDrawerBezelTemplateLayout.setFocusableInTouchMode(false);
        setDrawerLayoutListener();
        // The same two drawables as the first grid cells, kept for building the combined icon;
        // they must be BitmapDrawables for generateMultiIcon.
        Drawable drawable1 = getResources().getDrawable(R.drawable.severe_free_theme_gamehub_icon_popup_bj);
        Drawable drawable2 = getResources().getDrawable(R.drawable.severe_free_theme_gamehub_settings_icon);
        drs.add(drawable1);
        drs.add(drawable2);
        // FolderIconHelper receives the resources here, before any combined icon is built.
        FolderIconHelper.initFolderResources(mResource);
    }

    /**
     * Android calls this instead of recreating the activity only when the manifest declares it
     * handles the change. It re-lays the screen for the new orientation; a value that is neither
     * portrait nor landscape leaves the layout as it was.
     */
    public void onConfigurationChanged(Configuration newConfig) 
    {    
        super.onConfigurationChanged(newConfig);  
        mOrientation = newConfig.orientation;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT) 
        {
            makeScreenForPortrait();
        }
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) 
        {
            makeScreenForLandscape();
        }
    }

    /**
     * Re-applies the layout on every resume, including the first one after onCreate, using the
     * orientation from the current resources rather than mOrientation.
     */
    public void onResume() 
    {
        super.onResume();
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            makeScreenForPortrait();
        }
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            makeScreenForLandscape();
        }
    }

    /**
     * Stacks the two panes and the two focus frames vertically, each full width and half the
     * display width tall, then places the pocket tray. On a 720x1280 display every pane becomes
     * 720 wide and 360 tall.
     */
    private void makeScreenForPortrait()
    {
        mTryMWBezelAppViewer.setOrientation(LinearLayout.VERTICAL);    
        mWindowManager.getDefaultDisplay().getMetrics(mCurrentDisplayMetrics);
        mTryMWBezelTemplateFocusFrame.setOrientation(LinearLayout.VERTICAL); 
        // Integer division, so an odd width such as 721 gives 360.
        mTryMWTemplateBezelHelperWidthCenter = mWindowManager.getDefaultDisplay().getWidth()/2;
        mDisplayHeight = mWindowManager.getDefaultDisplay().getHeight();
        LinearLayout.LayoutParams mTryMWBezelTemplateHomeParams =(LinearLayout.LayoutParams)mTryMWBezelTemplateHome.getLayoutParams();
        mTryMWBezelTemplateHomeParams.height = mTryMWTemplateBezelHelperWidthCenter;
        mTryMWBezelTemplateHomeParams.width = mCurrentDisplayMetrics.widthPixels;
        mTryMWBezelTemplateHome.setLayoutParams(mTryMWBezelTemplateHomeParams); 
        LinearLayout.LayoutParams mTryMWBezelTemplateApp2Params =(LinearLayout.LayoutParams)mTryMWBezelTemplateApp.getLayoutParams();
        mTryMWBezelTemplateApp2Params.height = mTryMWTemplateBezelHelperWidthCenter;
        mTryMWBezelTemplateApp2Params.width = mCurrentDisplayMetrics.widthPixels;
        mTryMWBezelTemplateApp.setLayoutParams(mTryMWBezelTemplateApp2Params); 
        LinearLayout.LayoutParams mTryMWBezelTemplateFocusFrameParams =(LinearLayout.LayoutParams)mTryMWBezelTemplateFocusFrame1.getLayoutParams();
        mTryMWBezelTemplateFocusFrameParams.height = mTryMWTemplateBezelHelperWidthCenter;
        mTryMWBezelTemplateFocusFrameParams.width = mCurrentDisplayMetrics.widthPixels;
        mTryMWBezelTemplateFocusFrame1.setLayoutParams(mTryMWBezelTemplateFocusFrameParams); 
        LinearLayout.LayoutParams mTryMWBezelTemplateFocusFrame2Params =(LinearLayout.LayoutParams)mTryMWBezelTemplateFocusFrame2.getLayoutParams();
        mTryMWBezelTemplateFocusFrame2Params.height = mTryMWTemplateBezelHelperWidthCenter;
        mTryMWBezelTemplateFocusFrame2Params.width = mCurrentDisplayMetrics.widthPixels;
        mTryMWBezelTemplateFocusFrame2.setLayoutParams(mTryMWBezelTemplateFocusFrame2Params);
        // The open case reuses updatePocketTrayLayout, which also clears the open listeners again;
        // they are already null by then.
        if (mPocketBtnClicked)
           updatePocketTrayLayout(0, false, false);
        else
        {
            // Closed tray: only the open button shows above the bottom edge. The copy constructor
            // keeps just the width and height, then the new top margin is set and wrapped as
            // FrameLayout params.
            mDisplayHeight = mWindowManager.getDefaultDisplay().getHeight();
            pocketTopMargin = mDisplayHeight - openButtonHeight;
            ViewGroup.MarginLayoutParams pocketTrayLayoutParam = new ViewGroup.MarginLayoutParams(mTryMWBezelPocketLayout.getLayoutParams());
            pocketTrayLayoutParam.setMargins(0, pocketTopMargin, 0, 0);
            mTryMWBezelPocketLayout.setLayoutParams(new FrameLayout.LayoutParams(pocketTrayLayoutParam));
        }
    }

    /**
     * Places the panes side by side, each half the display width and full height; the focus frames
     * are shortened by the status bar height. On a 1280x720 display with a 50 px bar, panes are
     * 640x720 and frames 640x670.
     */
    private void makeScreenForLandscape()
    {
        mTryMWBezelAppViewer.setOrientation(LinearLayout.HORIZONTAL);
        mTryMWBezelTemplateFocusFrame.setOrientation(LinearLayout.HORIZONTAL); 
        mTryMWTemplateBezelHelperWidthCenter = mWindowManager.getDefaultDisplay().getWidth()/2;
        mDisplayHeight = mWindowManager.getDefaultDisplay().getHeight();
        LinearLayout.LayoutParams mTryMWBezelTemplateHomeParams =(LinearLayout.LayoutParams)mTryMWBezelTemplateHome.getLayoutParams();
        mTryMWBezelTemplateHomeParams.height = mDisplayHeight;
        mTryMWBezelTemplateHomeParams.width = mTryMWTemplateBezelHelperWidthCenter;
        mTryMWBezelTemplateHome.setLayoutParams(mTryMWBezelTemplateHomeParams); 
        LinearLayout.LayoutParams mTryMWBezelTemplateApp2Params =(LinearLayout.LayoutParams)mTryMWBezelTemplateApp.getLayoutParams();
        mTryMWBezelTemplateApp2Params.height = mDisplayHeight;
        mTryMWBezelTemplateApp2Params.width = mTryMWTemplateBezelHelperWidthCenter;
        mTryMWBezelTemplateApp.setLayoutParams(mTryMWBezelTemplateApp2Params);
        LinearLayout.LayoutParams mTryMWBezelTemplateFocusFrameParams =(LinearLayout.LayoutParams)mTryMWBezelTemplateFocusFrame1.getLayoutParams();
        mTryMWBezelTemplateFocusFrameParams.height = mDisplayHeight - getSizeOfStatusBar();
        mTryMWBezelTemplateFocusFrameParams.width = mTryMWTemplateBezelHelperWidthCenter;
        mTryMWBezelTemplateFocusFrame1.setLayoutParams(mTryMWBezelTemplateFocusFrameParams); 
        LinearLayout.LayoutParams mTryMWBezelTemplateFocusFrame2Params =(LinearLayout.LayoutParams)mTryMWBezelTemplateFocusFrame2.getLayoutParams();
        mTryMWBezelTemplateFocusFrame2Params.height = mDisplayHeight - getSizeOfStatusBar();
        mTryMWBezelTemplateFocusFrame2Params.width = mTryMWTemplateBezelHelperWidthCenter;
        mTryMWBezelTemplateFocusFrame2.setLayoutParams(mTryMWBezelTemplateFocusFrame2Params);
        if (mPocketBtnClicked)
           updatePocketTrayLayout(0, false, false);
        else
        {
            mDisplayHeight = mWindowManager.getDefaultDisplay().getHeight();
            pocketTopMargin = mDisplayHeight - openButtonHeight;
            ViewGroup.MarginLayoutParams pocketTrayLayoutParam = new ViewGroup.MarginLayoutParams(mTryMWBezelPocketLayout.getLayoutParams());
            pocketTrayLayoutParam.setMargins(0, pocketTopMargin, 0, 0);
            mTryMWBezelPocketLayout.setLayoutParams(new FrameLayout.LayoutParams(pocketTrayLayoutParam));
        }
    }
   
    /**
     * Shared by the open and toggle buttons. The flag is set first so a later rotation keeps the
     * tray open; then the slide-up animation starts and the tray moves to its open margin.
     */
    View.OnClickListener mPocketTemplateOpenListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            // Taps from any other view id fall through and do nothing.
            switch (v.getId()) 
            {
                case R.id.pocket_open_btn:
                case R.id.pocket_toggle_btn:
                    mPocketBtnClicked = true;
                    startPocketOpenAnimation();                    
                    updatePocketTrayLayout(0, false, false);
                    break;
            }
        }
    };

    /**
     * Runs once: hides bubble 3, shows the two preview icons, starts their fly-away animation,
     * then detaches itself so a second tap cannot restart the sequence.
     */
    View.OnClickListener mPocketBezelTemplateCreateBtnListener = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            mTryMWBezelTemplateHelpPopupHolder3.setVisibility(View.GONE);            
            mTryMWBezelAppIcon1.setVisibility(View.VISIBLE);
            mTryMWBezelAppIcon2.setVisibility(View.VISIBLE);
            trytemplateAnimationTemplate();
            mTryMWBezelTemplateCreateBtn.setOnClickListener(null);
        }
    };

    /**
     * Loads a fresh animation on each call and starts it on the tray; when it ends, bubble 3 and
     * its cue fade in. Adding the listener right after startAnimation still works, because the
     * animation begins on the next drawing pass.
     */
    public void startPocketOpenAnimation()
    {
        Animation mPocketOpenAnimation = AnimationUtils.loadAnimation(this,R.anim.try_multiwindow_template_pocket_open_animation);
        mTryMWBezelPocketLayout.startAnimation(mPocketOpenAnimation);
        mPocketOpenAnimation.setAnimationListener(new Animation.AnimationListener() 
        {
	    public void onAnimationEnd(Animation animation) 
            {      
                mTryMWBezelTemplateHelpPopupHolder3.setVisibility(View.VISIBLE);
                mTryMWBezelTemplateHelpPopup3.startAnimation(mBubbleAnimation);
                mTryMWTemplateCue3.startAnimation(mFadeInAnimation);
	    }
	    public void onAnimationRepeat(Animation animation) 
            {
	    }
	    public void onAnimationStart(Animation animation) 
            {
            }
	});    
    }

    /**
     * Puts the tray in its open position, with button and tray both showing above the bottom edge;
     * e.g. 1280 - (100 + 300) = 880. It also detaches both open listeners, so the tray opens only
     * once, and hides bubble 2.
     */
    private void updatePocketTrayLayout(int position, boolean isStarting, boolean forceClose)
    {
        ViewGroup.MarginLayoutParams pocketTrayLayoutParam = new ViewGroup.MarginLayoutParams(mTryMWBezelPocketLayout.getLayoutParams());
        mDisplayHeight = mWindowManager.getDefaultDisplay().getHeight();
        pocketTopMargin = mDisplayHeight - (openButtonHeight + openPocketTrayHeght);
        pocketTrayLayoutParam.setMargins(0, pocketTopMargin, 0, 0);
        mTryMWBezelPocketLayout.setLayoutParams(new FrameLayout.LayoutParams(pocketTrayLayoutParam));
        mTryMWBezelTemplateToggleBtn.setOnClickListener(null);
        mTryMWBezelTemplatePocketOpenBtn.setOnClickListener(null);
        mTryMWBezelTemplateHelpPopupHolder2.setVisibility(View.GONE);
    }

    /**
     * Feeds the grid a fixed list of 21 icons, one square ImageView per cell, and switches cell 0
     * to the combined icon once mCheckPairedCreated is set.
     */
    class GridAdapter extends BaseAdapter
    {
        private Context mContext;
       
        /**
         * Icons by cell position; the first two entries match the drawables held in drs.
         */
        int[] mTryMWBezelAppListIcons = 
        {
            R.drawable.severe_free_theme_gamehub_icon_popup_bj,
            R.drawable.severe_free_theme_gamehub_settings_icon,
            R.drawable.try_mw_bezel_template_grid_icon_3,
            R.drawable.try_mw_bezel_template_grid_icon_4,
            R.drawable.try_mw_bezel_template_grid_icon_5,
            R.drawable.try_mw_bezel_template_grid_icon_6,
            R.drawable.try_mw_bezel_template_grid_icon_7,
            R.drawable.try_mw_bezel_template_grid_icon_8,
            R.drawable.severe_free_theme_gamehub_icon_popup_bj,
            R.drawable.severe_free_theme_gamehub_settings_icon,
            R.drawable.try_mw_bezel_template_grid_icon_3,
            R.drawable.try_mw_bezel_template_grid_icon_4,
            R.drawable.try_mw_bezel_template_grid_icon_5,
            R.drawable.try_mw_bezel_template_grid_icon_6,
            R.drawable.try_mw_bezel_template_grid_icon_7,
            R.drawable.try_mw_bezel_template_grid_icon_8,
            R.drawable.severe_free_theme_gamehub_icon_popup_bj,
            R.drawable.severe_free_theme_gamehub_settings_icon,
            R.drawable.try_mw_bezel_template_grid_icon_3,
            R.drawable.try_mw_bezel_template_grid_icon_4,
            R.drawable.try_mw_bezel_template_grid_icon_5
        };

        public GridAdapter(Context c) 
        {
            mContext = c;
        }

        /**
         * The grid has exactly as many cells as the array: 21.
         */
        public int getCount()
        {
            return mTryMWBezelAppListIcons.length;
        }

        public Object getItem(int position)
        {
            return mTryMWBezelAppListIcons[position];
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Reuses convertView when one is given, otherwise builds a 170x170 px center-cropped
         * ImageView. The image resource is set on every call, so a recycled view never keeps cell
         * 0's combined icon.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ImageView mTryMWMultiEventImageView;
            if (convertView == null)
            {
                mTryMWMultiEventImageView = new ImageView(mContext);                  
                mTryMWMultiEventImageView.setLayoutParams(new GridView.LayoutParams(170, 170));                    
                mTryMWMultiEventImageView.setAdjustViewBounds(false);
                mTryMWMultiEventImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } 
            else
            {
                mTryMWMultiEventImageView = (ImageView)convertView;
            }
            mTryMWMultiEventImageView.setImageResource(mTryMWBezelAppListIcons[position]);
                // once the pair is created, the first cell shows the combined icon
                if (position == 0 && mCheckPairedCreated == true)
                {
                    // The paired bubble animation plays each time cell 0 is rebuilt after the pair
                    // exists, and the combined drawable replaces the resource set above.
                    mTryMWMultiEventImageView.startAnimation(mPairedbubbleAnimation);
                    mTryMWMultiEventImageView.setImageDrawable(generateMultiIcon(drs));
                }
                return  mTryMWMultiEventImageView;
        }
    }

    /**
     * A transparent scrim keeps the demo screen visible behind the drawer. The listener drives the
     * first two bubbles: bubble 1 hides while the drawer moves or shows, and comes back
     * re-animated when it is hidden; bubble 2 appears once the drawer is fully open.
     */
    private void setDrawerLayoutListener()
    {
        mDrawerBezelTemplateLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerBezelTemplateLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                mTryMWBezelTemplateHelpPopupHolder2.setVisibility(View.VISIBLE);
                mTryMWBezelTemplateHelpPopup2.startAnimation(mBubbleAnimation);
                mTryMWTemplateCue2.startAnimation(mFadeInAnimation);
                // Locking the drawer open keeps bubble 2 in place and moves the user on to the
                // pocket tray.
                mDrawerBezelTemplateLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            }
            @Override
            public void onDrawerStateChanged(int newState) {
                // Checked on every state change (dragging, settling, idle), and only for the
                // drawer on the right edge.
                if(mDrawerBezelTemplateLayout.isDrawerVisible(Gravity.RIGHT)) {
                    mTryMWBezelTemplateHelpPopupHolder1.setVisibility(View.GONE);
                } else {
                    mTryMWBezelTemplateHelpPopup1.startAnimation(mBubbleAnimation);
                    mTryMWBezelTemplateHelpPopupHolder1.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Hidden on every slide step, so bubble 1 stays away while the drawer is being
                // dragged.
                mTryMWBezelTemplateHelpPopupHolder1.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Flies both preview icons to a point past the right edge and above the top on an anticipate
     * curve over 1000 ms, fading to 20% opacity in the first 500 ms. The values are translation
     * offsets added to each icon's own layout position.
     */
    public void trytemplateAnimationTemplate()
    {
        int mDisplayAppIconX = 0;
        int mDisplayAppIconY = 0;
        int mDisplayApp2IconX = 0;
        int mDisplayApp2IconY = 0;
        mDisplayHeight = mWindowManager.getDefaultDisplay().getHeight();
        mDisplayWidth = mWindowManager.getDefaultDisplay().getWidth();
        float distance1Y = -100;
        float distance2Y = -100;
        // The target offset is 200 px beyond the display width and 100 px up, which carries both
        // icons off screen.
        float distance1X = mDisplayWidth + 200;
        float distance2X = mDisplayWidth + 200;
        // Portrait, 720x1280: icon 1 starts at offset (360, 320) and icon 2 at (360, 960), both
        // ending at (920, -100).
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            mDisplayAppIconX = mDisplayWidth/2;
            mDisplayApp2IconX = mDisplayWidth/2;
            mDisplayAppIconY = (mDisplayHeight/4);
            mDisplayApp2IconY = (mDisplayHeight/4)*3;
        }
        // Landscape, 1280x720: icon 1 starts at (320, 360) and icon 2 at (960, 360), both ending
        // at (1480, -100).
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            mDisplayAppIconX = (mDisplayWidth/4);
            mDisplayApp2IconX = (mDisplayWidth/4)*3;
            mDisplayAppIconY = mDisplayHeight/2;
            mDisplayApp2IconY = mDisplayHeight/2;
        }        
        Animation AnimationTranslate1 = new TranslateAnimation(
                Animation.ABSOLUTE, mDisplayAppIconX,
                Animation.ABSOLUTE, distance1X,
                Animation.ABSOLUTE, mDisplayAppIconY,
                Animation.ABSOLUTE, distance1Y);
                AnimationTranslate1.setDuration(1000);
                AnimationTranslate1.setInterpolator(new AnticipateInterpolator());
        Animation AnimationTranslate2 = new TranslateAnimation(
                Animation.ABSOLUTE, mDisplayApp2IconX,
                Animation.ABSOLUTE, distance2X,
                Animation.ABSOLUTE, mDisplayApp2IconY,
                Animation.ABSOLUTE, distance2Y);
                AnimationTranslate2.setDuration(1000);
                AnimationTranslate2.setInterpolator(new AnticipateInterpolator());
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.2f);
                alphaAnimation.setInterpolator(new AccelerateInterpolator());
                alphaAnimation.setDuration(500);                
        // AnimationSet(false) lets each child keep its own interpolator, anticipate for the move
        // and accelerate for the fade.
        AnimationSet AnimSet1 = new AnimationSet(false);
                AnimSet1.addAnimation(AnimationTranslate1);                
                AnimSet1.addAnimation(alphaAnimation);
        AnimationSet AnimSet2 = new AnimationSet(false);
                AnimSet2.addAnimation(AnimationTranslate2);                
                AnimSet2.addAnimation(alphaAnimation);

        // Without fillAfter the icon would snap back to its layout position when the set ends, so
        // it is hidden and its animation detached.
        AnimSet1.setAnimationListener(new Animation.AnimationListener() 
        {
            @Override
            public void onAnimationEnd(Animation arg0)
            {	            
                mTryMWBezelAppIcon1.setVisibility(View.GONE);
                mTryMWBezelAppIcon1.setAnimation(null); 
            }
	
            @Override
            public void onAnimationRepeat(Animation arg0)
            {
            }
	    
            @Override
            public void onAnimationStart(Animation arg0) 
            {
            }
        });
        // Only the end of icon 2's set moves the demo on to animationTemplateIconMake().
        AnimSet2.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation arg0) 
            {
                mTryMWBezelAppIcon2.setVisibility(View.GONE);
                mTryMWBezelAppIcon2.setAnimation(null); 
                animationTemplateIconMake();
            }
            @Override
            public void onAnimationRepeat(Animation arg0)
            {
            }
            @Override
            public void onAnimationStart(Animation arg0)
            {
            }
        });
        mTryMWBezelAppIcon1.startAnimation(AnimSet1);
        mTryMWBezelAppIcon2.startAnimation(AnimSet2);
    }

    /**
     * Closes the activity; posted with a 3000 ms delay once the combined icon is on screen.
     */
    private Runnable mFinishRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            finish();
        }
    };

    /**
     * Collects each drawable's bitmap in list order and passes the first bitmap plus the whole
     * list to FolderIconHelper, wrapping the result for the current resources. Any element that is
     * not a BitmapDrawable throws ClassCastException, and an empty list makes info.get(0) throw
     * IndexOutOfBoundsException.
     */
    private Drawable generateMultiIcon(List<Drawable> drs) 
    {
        int count = drs.size();
        List<Bitmap> info = new ArrayList<Bitmap>();       
            for (int i = 0; i < count; i ++) {  
            BitmapDrawable bd = (BitmapDrawable) drs.get(i);
            info.add(bd.getBitmap());
        }
        Bitmap b = FolderIconHelper.createFolderIconWithPlate(info.get(0), info);
            return new BitmapDrawable(getResources(), b);
    }

    /**
     * Final step: sets the flag the adapter reads, rebuilds the grid so cell 0 shows the combined
     * icon, shows bubble 4 and schedules finish() three seconds later. Setting the adapter again
     * after notifyDataSetChanged makes the GridView drop its recycled views and rebuild every
     * cell.
     */
    private void animationTemplateIconMake()
    {
        mCheckPairedCreated = true;
        mTryMWBezelTemplateGridAdapter.notifyDataSetChanged();
        mTryMWBezelTemplateGridView.setAdapter(mTryMWBezelTemplateGridAdapter);
        mTryMWBezelTemplateHelpPopup4.setVisibility(View.VISIBLE);
        mTryMWBezelTemplateHelpPopup4.startAnimation(mBubbleAnimation);
        mHandler.postDelayed(mFinishRunnable, 3000);
        mPairedbubbleAnimation.setAnimationListener(new Animation.AnimationListener() 
        {
            @Override
            public void onAnimationEnd(Animation arg0) 
            {
            }
            @Override
            public void onAnimationRepeat(Animation arg0) 
            {
            }
            @Override
            public void onAnimationStart(Animation arg0) 
            {
            }
        });  
    }
       
    /**
     * Returns the top of the window's visible display frame, which is the height of any system bar
     * above the window, or 0 when there is none.
     */
    private int getSizeOfStatusBar()
    {
        Rect rect = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect); 
        return rect.top;
    }    

    /**
     * Acts only on ACTION_DOWN on the container. Returning true for every event consumes it, so
     * the container's own touch handling never runs.
     */
    public boolean onTouch(View view, MotionEvent evt)
    {
        switch (evt.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
                if(view.equals(mTryMWBezelTemplateContainer))
                {
                    View layout = getLayoutInflater().inflate(R.layout.try_multiwindow_bezel,null);
                    layout.setVisibility(View.INVISIBLE);
                    // A short hint toast appears on each press on the container.
                    Toast toast = Toast.makeText(this, R.string.try_helper_toast, Toast.LENGTH_SHORT);
                    if(layout.getVisibility()!= View.VISIBLE) toast.show();
                }
                break;
            default:
                break;
        }
        return true;
    }
}
