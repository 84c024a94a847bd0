/*
 * Runs the multi-window tray as a service whose own window is the app list bar, plus overlay
 * windows it adds for the center bar, the guideline and the edit list. onCreate sets up the tray
 * window, then registers broadcast receivers and a phone listener that push events into the shared
 * AppListWindow and CenterBarWindow helpers; onDestroy unregisters them. Each onStartCommand
 * decides whether to show, hide or first build the app list and guideline windows, and it declines
 * to be sticky in factory mode, in OTA registration mode, or when multi-window is off or
 * WfdManager reports a connection. Split-window broadcasts drive the center bar: in split mode a
 * bar rect is derived from the incoming control rect and both the bar window and
 * MultiWindowManager's split rect are updated; otherwise the bar window is removed and the split
 * rect cleared. Each window type is read by reflection from a WindowManager.LayoutParams field,
 * with a numeric fallback.
 */
package com.sec.android.app.FlashBarService;

import android.app.SallyService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.FileUtils;
import android.os.SystemProperties;
import android.sec.multiwindow.impl.MultiWindowManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.samsung.wfd.WfdManager;

import java.io.File;
import java.lang.reflect.Field;

public class FlashBarService extends SallyService {

	private final boolean DEBUG = true;
	private final static String FLASH_BAR_SERVICE_TAG = "FlashBarService";

    private WindowManager		mWindowManager = null;
    private Context				mContext = null;

	private AppListWindow		mAppListWindow = null;
	private CenterBarWindow		mCenterBarWindow = null;
	private Window				mWindowAppList = null;
	private Window				mWindowGuideline = null;
	private Window 				mWindowCenterBar = null;
	private Window				mWindowEditList = null;

	private WfdManager			mWfdManager = null;

	/**
	 * Arrange mode from the last split broadcast, 1 when the extra is absent; only 4 keeps the
	 * center bar shown.
	 */
	private int					mMode;
	/**
	 * Focus zone from the last focus broadcast, 0 when the extra is absent, shared by the center
	 * bar and the app list.
	 */
	private int					mFocusZoneInfo;

    private TelephonyManager mPhone = null;
    private PhoneStateListener mPhoneStateListener = null;

    private BroadcastReceiver mAlarmStateListener = null;
    private BroadcastReceiver mCloseSystemDialogListener = null;

    /**
     * Any exception thrown while forwarding, including a null helper, is swallowed, so a bad
     * broadcast never stops the service.
     */
    BroadcastReceiver mLocaleChangedReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {
            try {
                 if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
                 	if (true)
                		Log.i(FLASH_BAR_SERVICE_TAG ,"mLocaleChangedReceiver : onReceive");
	                 mAppListWindow.localeChanged();
                  }
             }catch(Exception e) {}
        }
    };

    /**
     * Add, remove and change broadcasts are all forwarded with the intent, and AppListWindow sorts
     * out which one happened.
     */
    BroadcastReceiver mPkgManagerReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {
            try {
				if (true)
					Log.i(FLASH_BAR_SERVICE_TAG,"mPkgManagerReceiver : onReceive");
				if (mAppListWindow != null)
					mAppListWindow.pkgManagerList(intent);
			}catch(Exception e) { }
        }
    };

    BroadcastReceiver mHomeResumeReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {
            try {
				if (true)
					Log.i(FLASH_BAR_SERVICE_TAG,"mPkgManagerReceiver : onReceive");
				if (mAppListWindow != null)
					mAppListWindow.hideAppEditList();
			} catch(Exception e) { }
        }
    };

    BroadcastReceiver mCenterBarDisplayReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.sec.android.action.NOTIFY_SPLIT_WINDOWS".equals(intent.getAction())) {
                 		if (true)
                		Log.i(FLASH_BAR_SERVICE_TAG ,"mCenterBarDisplayReceiver : onReceive");
						// The extra's default of 1 is not split mode, so a broadcast without the
						// extra removes the bar.
						mMode = (int)intent.getIntExtra("com.sec.android.extra.ARRAGE_MODE", 1);

						// mode 4 is ARRANGE_SPLITED
						if(mMode != 4){
							if (true)
							Log.i(FLASH_BAR_SERVICE_TAG ,"mCenterBarDisplayReceiver : onReceive : mode is not ARRANGE_SPLITED");
							// Orientation 0 with a null rect clears the split area held by
							// MultiWindowManager.
							MultiWindowManager.setSplitRect(0,null);
							mCenterBarWindow.resetVariables(mMode);
							// The field is nulled after removal so the next split broadcast builds
							// a new bar window instead of updating a removed one.
							removeWindow(mWindowCenterBar);
							mWindowCenterBar = null;
						} else {
							if (true)
							Log.i(FLASH_BAR_SERVICE_TAG ,"mCenterBarDisplayReceiver : onReceive : mode is ARRANGE_SPLITED");
							// The control rect may be null; makeCenterBarRect then returns null,
							// and any exception that follows is caught below.
							Rect temprect = (Rect)intent.getExtras().get("com.sec.android.extra.CONTROL_BAR_RECT");
							makeCenterBarWindow(mMode,temprect);
							// The split rect registered here is the widened bar rect, not the raw
							// control rect from the broadcast.
							MultiWindowManager.setSplitRect(mContext.getResources().getConfiguration().orientation,
														(new Rect(makeCenterBarRect(temprect))));
						}
                  }
             } catch(Exception e) { }
        }
    };

    BroadcastReceiver mCenterBarFocusDisplayReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {
			if (true)
				Log.i(FLASH_BAR_SERVICE_TAG ,"mCenterBarFocusDisplayReceiver : onReceive");

			try {
                if ("com.sec.android.action.NOTIFY_FOCUS_WINDOWS".equals(intent.getAction())) {
 					mFocusZoneInfo = intent.getIntExtra("com.sec.android.extra.ARRAGE_TYPE", 0);
					// The same zone value drives both the bar's focus display and the app list, so
					// the two always show the same zone.
					mCenterBarWindow.disaplayCenterBarFocus(mFocusZoneInfo);
					mAppListWindow.updateFocus(mFocusZoneInfo);
                  }
             } catch(Exception e) { }
        }
    };

    BroadcastReceiver mWfdReceiver = new BroadcastReceiver(){
    	public void onReceive(Context context, Intent intent) {
    		// Broadcasts that arrive before the app list window is built are ignored.
    		if (mWindowAppList != null) {
				int state = intent.getIntExtra("state", 0);
				// A state of 1 hides the flash bar; any other value, including a missing extra,
				// shows it again.
				if (state == 1) { // enabled
					mAppListWindow.showFlashBar(false, false);
				} else { // disabled
					mAppListWindow.showFlashBar(true, false);
				}
			}
    	}
    };

	/**
	 * On an incoming call the tray is collapsed and its edit list and guideline hidden. Without
	 * READ_PHONE_STATE, listen throws SecurityException, which is only logged.
	 */
	private void initTelephonyEventListener() {
        mPhone = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        try {
            mPhoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
						if (mAppListWindow != null && mWindowAppList != null)  {
							mAppListWindow.updateFlashBarState(false);
							mAppListWindow.hideAppEditList();
							mAppListWindow.hideAppGuideLine();
						}
                        break;

                    default: break;
                    }
                }
            };
            mPhone.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }catch(SecurityException secEx){
            Log.i(FLASH_BAR_SERVICE_TAG ,"initTelephonyEventListener : Doesn't have the permission READ_PHONE_STATE.");
        }
	}

    /**
     * Three checks run in order, and the first that matches decides. Settings value
     * SHOULD_SHUT_DOWN = 1 sets factory mode, and so does a subscriber id equal to the fixed
     * string.
     */
    private boolean isFactoryMode() {
            boolean mFactory = false;
            TelephonyManager tm = (TelephonyManager)getApplicationContext().getSystemService(getApplicationContext().TELEPHONY_SERVICE);
            // Case #1
            if(false == mFactory && android.provider.Settings.System.getInt(mContext.getContentResolver(), "SHOULD_SHUT_DOWN", 0)==1 ) {
                mFactory = true;
                Log.d(FLASH_BAR_SERVICE_TAG, "Factory mode is enabled by Case #1");
            }
            // Case #2
            if(false == mFactory && "999999999999999".equals(tm.getSubscriberId())) {
                mFactory = true;
                Log.d(FLASH_BAR_SERVICE_TAG, "Factory mode is enabled by Case #2");
            }
            // Case #3
            if(false == mFactory) {
                String strValue = null;

                try {
                    // At most 32 characters are read. A read failure is treated as "OFF", so a
                    // missing file counts as factory mode; only contents containing "ON" clear it.
                    // Example: "ON\n" gives false, no file gives true.
                    strValue = FileUtils.readTextFile(new File("/efs/FactoryApp/factorymode"), 32, null);
                } catch (java.io.IOException e) {
                    Log.e(FLASH_BAR_SERVICE_TAG, "cannot open file : /efs/FactoryApp/factorymode");
                    strValue = "OFF";
                }
                if(strValue != null && strValue.contains("ON")) {
                    Log.d(FLASH_BAR_SERVICE_TAG, "Not factory mode");
                } else {
                    Log.d(FLASH_BAR_SERVICE_TAG, "Factory mode is enabled by Case #3");
                    mFactory = true;
                }
             }
             return mFactory;
       }

      private boolean isMultiWindowSettingEnabled() {
            boolean ret = true;
            // The default of 1 treats a missing setting as enabled; any stored value other than 1,
            // such as 0, disables it.
            if (android.provider.Settings.System.getInt(mContext.getContentResolver(),
                        "multi_window_enabled",
                        1) != 1) {
                ret = false;
            }

            Log.d(FLASH_BAR_SERVICE_TAG, "MultiWindow enabled " + ret);
            return ret;
        }

      /**
       * Returns true when ril.domesticOtaStart is "true" or ril.domesticOta is "KtfNumberReg" or
       * "RefreshReset"; otherwise false.
       */
      private boolean isOtaRegistrationMode() {
            boolean mRegistration = false;
            if("true".equals(SystemProperties.get("ril.domesticOtaStart"))) {
                  mRegistration = true;
            } else {
                  String domesticOta = null;
                  domesticOta = SystemProperties.get("ril.domesticOta");
                  if ("KtfNumberReg".equals(domesticOta)) {
                        mRegistration = true;
                  } else if ("RefreshReset".equals(domesticOta)) {
                        mRegistration = true;
                  } else if (true) {
                        String CARRIER = "LGT";
                        if (true == CARRIER.equals("KT")) {
                               String STATUS_LOCKED = "lock";
                               if (true == STATUS_LOCKED.equals(android.provider.Settings.System.getString(mContext.getContentResolver(), "missing_phone_lock"))) {
                                  mRegistration = true;
                               }
                              }
                  }
            }
            return mRegistration;
      }

	private void makeAppListWindow() {
        // The service's own window, set up in onCreate, becomes the app list window, so
        // mAppListWindow must already exist.
        mWindowAppList = getWindow();
		mAppListWindow.setWindow(mWindowAppList, this);
    }

	/**
	 * Builds a bar as tall as center_bar_height, centred on the split edge. Example with a height
	 * of 40: appSpace is 20. In portrait, a rect with bottom 600 and right 720 gives (0, 580, 720,
	 * 620). In landscape, right 640 and bottom 720 give (620, 0, 660, 720). Any other orientation,
	 * or a null rect, returns null.
	 */
	private Rect makeCenterBarRect(Rect rect) {
		Rect controlBarRect = null;

		if(rect == null) {
			return null;
		}

		int appSpace = (int)getResources().getDimension(R.dimen.center_bar_height) / 2;
		int appSpace2 = (int)getResources().getDimension(R.dimen.center_bar_height) / 2;

		int orientation = getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_PORTRAIT){
			controlBarRect = new Rect();
			controlBarRect.left = 0;
			controlBarRect.top = rect.bottom - appSpace;
			controlBarRect.right = rect.right;
			controlBarRect.bottom = rect.bottom + appSpace;
		}
		else if(orientation == Configuration.ORIENTATION_LANDSCAPE){
			controlBarRect = new Rect();
			controlBarRect.left = rect.right - appSpace;
			controlBarRect.top = 0;
			controlBarRect.right = rect.right + appSpace;
			controlBarRect.bottom = rect.bottom;
		}
		return controlBarRect;
	}

	/**
	 * An existing bar window is only updated, and updateWindow gets the raw control rect. A new
	 * window is inflated and added at 0x0, and setWindow gets the derived bar rect.
	 */
	private void makeCenterBarWindow(int mode,Rect rect) {
		if(mWindowCenterBar != null && mCenterBarWindow != null){
			mCenterBarWindow.updateWindow(rect);
		} else {
			View v = LayoutInflater.from(this.mContext).inflate(R.layout.centerbar, null);

			int centerBarW = 0;
			int centerBarH = 0;
			// window type is looked up at runtime; fall back to 2100 if unavailable
			int nMultiWindowControlBarType = 2100;
			try {
				// The field is static, so the object passed to getInt is ignored. If the field is
				// missing, the fallback type is kept.
				Field field = WindowManager.LayoutParams.class.getField("TYPE_MULTI_WINDOW_CONTROL_BAR");
				if(field != null)
					nMultiWindowControlBarType = (Integer)field.getInt(field);
			} catch(NoSuchFieldException nse) {
			} catch(IllegalAccessException ie) {
			}
			int nType = nMultiWindowControlBarType;

			mWindowCenterBar = addWindow(v, centerBarW,
					centerBarH, nType);
			mCenterBarWindow.setView(v);
			mCenterBarWindow.setWindow(mWindowCenterBar, mode,makeCenterBarRect(rect));
		}
	}

	/**
	 * Adds a new guideline window on each call and hands it to AppListWindow, which shows and
	 * hides it.
	 */
	private void makeGuidelineWindow(){
		View v = LayoutInflater.from(this.mContext).inflate(R.layout.guideline, null);

		int nMultiWindowGuideModeType = 2100;
		try {
			Field field = WindowManager.LayoutParams.class.getField("TYPE_MULTI_WINDOW_GUIDE_MODE");
			if(field != null)
				nMultiWindowGuideModeType = (Integer)field.getInt(field);
		} catch(NoSuchFieldException nse) {
		} catch(IllegalAccessException ie) {
		}

		int nType = nMultiWindowGuideModeType;

		mWindowGuideline = addWindow(v, 0, 0, nType);
		mAppListWindow.setGuidelineWindow(mWindowGuideline);
	}

	/**
	 * The WfdManager service is fetched once and cached; if it is unavailable, the result is
	 * false.
	 */
	public boolean isWfdConnected() {
		boolean ret = false;
		if (mWfdManager == null) {
			mWfdManager = (WfdManager)mContext.getSystemService("wfd");
		}
		if (mWfdManager != null) ret = mWfdManager.WFDGetStatus();
		return ret;
	}

	/**
	 * Adds a new edit list window on each call; removeAppListEditWindow removes it and clears the
	 * field.
	 */
	public void makeAppListEditWindow() {
		View v = LayoutInflater.from(this.mContext).inflate(R.layout.applist_edit, null);

		int nMultiWindowControlBarType = 2100;
		try {
			Field field = WindowManager.LayoutParams.class.getField("TYPE_MULTI_WINDOW_EDIT_MODE");
			if(field != null)
				nMultiWindowControlBarType = (Integer)field.getInt(field);
		} catch(NoSuchFieldException nse) {
		} catch(IllegalAccessException ie) {
		}

		int nType = nMultiWindowControlBarType;
		mWindowEditList = addWindow(v, 0, 0, nType);
		mAppListWindow.setAppEditListWindow(mWindowEditList);
	}

	/**
	 * Only helpers whose windows exist are told, so a config change before setup, or after the
	 * center bar is removed, is skipped.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (mAppListWindow != null && mWindowAppList != null) {
			mAppListWindow.onConfigurationChanged(newConfig);
		}

		if (mCenterBarWindow != null && mWindowCenterBar != null) {
			mCenterBarWindow.onConfigurationChanged(newConfig);
		}
	}

	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();

		// Returning here leaves mAppListWindow null, which onDestroy uses to know that nothing was
		// registered.
		if (isFactoryMode())
			return;

		mAppListWindow = new AppListWindow(mContext);
		mCenterBarWindow = new CenterBarWindow(mContext);

		int nTrayBarType = 2101;
		try {
			Field field = WindowManager.LayoutParams.class.getField("TYPE_MULTI_WINDOW_TRAY_BAR");
			if(field != null)
				nTrayBarType = (Integer)field.getInt(field);
		} catch(NoSuchFieldException nse) {
		} catch(IllegalAccessException ie) {
		}

		// Changes the attributes of the service's own window, which becomes the app list tray. Not
		// focusable, so it never takes key input from the app below; its offset and height come
		// from dimens.
		WindowManager.LayoutParams p = this.getAttributes();
		p.type = nTrayBarType;
		p.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		p.y = (int)mContext.getResources().getDimension(R.dimen.applist_indicator_space);
		p.height = (int)mContext.getResources().getDimension(R.dimen.applist_flash_bar_height);
		p.setTitle(FLASH_BAR_SERVICE_TAG + "/AppListWindow");
		p.gravity = Gravity.TOP | Gravity.LEFT;
		p.hasSystemUiListeners = true;

		setContentView(R.layout.applist);

		// Listeners and receivers are registered only after both helpers exist, because their
		// callbacks call into them.
		initTelephonyEventListener();
		initAlarmEventListener();
		initCloseSystemDialogListener();

		IntentFilter intrntfltr = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
		registerReceiver(mLocaleChangedReceiver, intrntfltr);

		IntentFilter intrntfltr_Pkg = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		intrntfltr_Pkg.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intrntfltr_Pkg.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a package: URI, so without this data scheme the filter would
		// match none of them.
		intrntfltr_Pkg.addDataScheme("package");
		registerReceiver(mPkgManagerReceiver, intrntfltr_Pkg);

		IntentFilter intrntfltr_Home = new IntentFilter("com.sec.android.intent.action.HOME_RESUME");
		registerReceiver(mHomeResumeReceiver, intrntfltr_Home);

		IntentFilter intrntfltr_Flash = new IntentFilter("com.sec.android.action.NOTIFY_SPLIT_WINDOWS");
		registerReceiver(mCenterBarDisplayReceiver, intrntfltr_Flash);

		IntentFilter intrntfltr_FlashFocus = new IntentFilter("com.sec.android.action.NOTIFY_FOCUS_WINDOWS");
		registerReceiver(mCenterBarFocusDisplayReceiver, intrntfltr_FlashFocus);

		IntentFilter intrntfltr_Wfd = new IntentFilter("android.intent.action.WIFI_DISPLAY");
		registerReceiver(mWfdReceiver, intrntfltr_Wfd);
	}

	public void onDestroy() {
		super.onDestroy();

		// Mirrors the factory-mode return in onCreate: with no helper, no receiver was registered.
		if (mAppListWindow == null)
			return;

		if (mLocaleChangedReceiver != null) {
			unregisterReceiver(mLocaleChangedReceiver);
			mLocaleChangedReceiver= null;
		}

		if (mPkgManagerReceiver != null) {
			unregisterReceiver(mPkgManagerReceiver);
			mPkgManagerReceiver= null;
		}

		if (mHomeResumeReceiver != null) {
			unregisterReceiver(mHomeResumeReceiver);
			mHomeResumeReceiver = null;
		}

		if (mCenterBarDisplayReceiver != null) {
			unregisterReceiver(mCenterBarDisplayReceiver);
			mCenterBarDisplayReceiver = null;
		}

		if (mCenterBarFocusDisplayReceiver != null) {
			unregisterReceiver(mCenterBarFocusDisplayReceiver);
			mCenterBarFocusDisplayReceiver = null;
		}

		if (mWfdReceiver != null) {
			unregisterReceiver(mWfdReceiver);
			mWfdReceiver = null;
		}

		// These two receivers were registered on the application context, so they are unregistered
		// there as well.
		if (mAlarmStateListener != null) {
			this.mContext.unregisterReceiver(mAlarmStateListener);
			mAlarmStateListener = null;
		}

		if (mCloseSystemDialogListener != null) {
			this.mContext.unregisterReceiver(mCloseSystemDialogListener);
			mCloseSystemDialogListener = null;
		}

		if (mPhoneStateListener != null) {
			mPhone.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	/**
	 * Checks run in order: factory mode, OTA registration, then the setting and Wi-Fi display.
	 * Example: with the tray already built and an intent that is not close-traybar, an enabled bar
	 * gets showFlashBar(false, false) and the call returns START_NOT_STICKY.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {

		int ret = Service.START_STICKY;
		if (isFactoryMode()) {
			return Service.START_NOT_STICKY;
		}

		if (isOtaRegistrationMode()) {
			return Service.START_NOT_STICKY;
		}

		// When multi-window is off or a display is connected, a built and enabled bar is hidden
		// before returning.
		if (!isMultiWindowSettingEnabled() || isWfdConnected()) {
			if (mWindowAppList != null && mAppListWindow.getFlashBarEnabled())
				mAppListWindow.showFlashBar(false, false);
			return Service.START_NOT_STICKY;
		}

		if (mWindowAppList != null) {
			// The close-traybar action only collapses the tray and keeps START_STICKY.
			if (intent != null && "com.sec.android.multiwindow.close.traybar".equals(intent.getAction())) {
				mAppListWindow.updateFlashBarState(false);
			} else {
				if (mAppListWindow.getFlashBarEnabled())
					mAppListWindow.showFlashBar(false, false);
				else
					mAppListWindow.showFlashBar(true, true);
				ret = Service.START_NOT_STICKY;
			}
		} else if (intent != null && "com.sec.android.multiwindow.ui.init".equals(intent.getAction())) {
			ret = Service.START_STICKY;
		} else {
			// A null intent, as on a sticky restart, builds no windows, so they are created only
			// by a real start request.
			ret = super.onStartCommand(intent, flags, startId);
			if (intent != null) {
				makeAppListWindow();
				makeGuidelineWindow();
			}
		}
		return ret;
	}

	/**
	 * Safe to call repeatedly: with no edit window it does nothing.
	 */
	public void removeAppListEditWindow() {
		if (mWindowEditList != null){
			removeWindow(mWindowEditList);
			mWindowEditList = null;
		}
	}

	/**
	 * The null check keeps a second call from registering a second receiver.
	 */
	private void initAlarmEventListener() {

		if (mAlarmStateListener == null) {
			IntentFilter intrntAlarm = new IntentFilter();
			intrntAlarm.addAction("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT_FROM_ALARM");
			mAlarmStateListener = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {

					String action = intent.getAction();
					// The action is checked again, though the filter only admits this one.
					if ("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT_FROM_ALARM".equals(action)) {
						if(mAppListWindow != null) {
							 mAppListWindow.updateFlashBarState(false);
							 mAppListWindow.hideAppEditList();
						}
					}
				}
			};
			this.mContext.registerReceiver(mAlarmStateListener, intrntAlarm);
		}
	}

	/**
	 * Any close-system-dialogs broadcast collapses the tray and hides the edit list, without
	 * checking the action.
	 */
	private void initCloseSystemDialogListener() {

		if (mCloseSystemDialogListener == null) {
			IntentFilter intrntAlarm = new IntentFilter();
			intrntAlarm.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			mCloseSystemDialogListener = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					if(mAppListWindow != null) {
						 mAppListWindow.updateFlashBarState(false);
						 mAppListWindow.hideAppEditList();
					}
				}
			};
			this.mContext.registerReceiver(mCloseSystemDialogListener, intrntAlarm);
		}
	}
}
