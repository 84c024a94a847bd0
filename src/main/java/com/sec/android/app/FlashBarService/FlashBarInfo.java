/*
 * Builds and keeps the ordered list of launchable apps for a multi-window app bar, plus a second
 * list of apps taken out of it, and saves the order in shared preferences. The list is built from
 * package manager queries. First come activities in the multi-window launcher category, then
 * ordinary launcher activities that pass three configured allow-lists, and optionally mini-mode
 * services. generateFlashBarList sorts the result by label and, if a saved order exists,
 * loadFlashBarList moves each app to its saved position and sends apps with no saved position to
 * the removed list. Every edit method works on the same two lists, and most of them end by calling
 * saveFlashBarList, which rewrites the whole preference file from the current main list.
 */
package com.sec.android.app.FlashBarService;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlashBarInfo {
	/**
	 * Set to true in the constructor; it only gates some of the log calls.
	 */
	private final boolean DEBUG;

	/**
	 * Pairs a resolved app with its 1-based saved position so that loadFlashBarList can sort
	 * entries by that position.
	 */
	public static class OrderedResolveInfo implements Comparable<OrderedResolveInfo> {
		ResolveInfo mResolveInfo;
		int mOrder;
		/**
		 * Set by compareTo when this entry meets another with the same order; loadFlashBarList
		 * reads it after sorting to detect a preference file with repeated positions.
		 */
		boolean mDuplicatedOrder;

		public OrderedResolveInfo(ResolveInfo _info, int _order) {
			mResolveInfo = _info;
			mOrder = _order;
		}

		public int getOrder() {
			return mOrder;
		}

		public ResolveInfo getResolveInfo() {
			return mResolveInfo;
		}

		@Override
		public int compareTo(OrderedResolveInfo e) {
			if(mOrder == e.getOrder())
				mDuplicatedOrder = true;
			return mOrder - e.getOrder();
		}
	}
	
	private Context mContext;
	private boolean mIsMiniModeAvailable = false;
	private ArrayList<String> mSupportAppList;
	private ArrayList<String> mSupportPackageList;
	private ArrayList<String> mSupportComponentList;
	/**
	 * Main list in display order; index i is saved as position i + 1.
	 */
	private List<ResolveInfo> mFlashBarResolveInfos;
	/**
	 * Removed list: apps that were found but are not shown in the main list.
	 */
	private List<ResolveInfo> mFlashBarDelInfos;
	private final short ESTIMATE_INVALID_VALUE = -1;

	private String mFlashBarListFileName;
	private String mStrFileSave;
	private String mStrNumAppInFile;

	
	/**
	 * Fills the app allow-list from settings and the package and component lists from resources;
	 * addInstalledPackage refills any of them that is empty.
	 */
	public FlashBarInfo(Context _context) {
		DEBUG = true;
		
		mSupportAppList = new ArrayList<String>();
		mSupportPackageList = new ArrayList<String>();
		mSupportComponentList = new ArrayList<String>();
		mFlashBarResolveInfos = new ArrayList<ResolveInfo>();
		mFlashBarDelInfos = new ArrayList<ResolveInfo>();
		mFlashBarListFileName = "flash_bar_list";
		mStrFileSave = "FILE_SAVE";
		mStrNumAppInFile = "NUM_APP_IN_FILE";

		Log.i("FlashBarInfo", "FlashBarInfo");
		mContext = _context;

		mSupportAppList.clear();
		for (String appName : mwmAppList()) {
			mSupportAppList.add(appName);
		}
		
		mSupportPackageList.clear();
		for (String _packageName : mContext.getResources().getStringArray(R.array.config_SupportPackageList)) {
			mSupportPackageList.add(_packageName);
		}
		
		mSupportComponentList.clear();
		for (String _componentName : mContext.getResources().getStringArray(R.array.config_SupportComponentList)) {
			mSupportComponentList.add(_componentName);
		}
	}
	
	/**
	 * With byName, the entry is added only if no existing entry has the same component class name,
	 * whether it is an activity or a service. Otherwise it falls back to the list's own contains
	 * check.
	 */
	private void addwithcheckduplicate(ResolveInfo _info, boolean byName) {
		if (byName) {
			boolean duplicated = true;
			ComponentInfo infoS = (_info.activityInfo != null) ? _info.activityInfo : _info.serviceInfo;

			for (ResolveInfo cmpInfo : mFlashBarResolveInfos) {
				ComponentInfo infoF = (cmpInfo.activityInfo != null) ? cmpInfo.activityInfo : cmpInfo.serviceInfo;
				if (infoF.name != null && infoF.name.equals(infoS.name))
					duplicated = false;
			}			
			if (duplicated) {
				mFlashBarResolveInfos.add(_info);	
			}
		} else if (mFlashBarResolveInfos.contains(_info) == false) {
			mFlashBarResolveInfos.add(_info);
		} 	
	}
	
	/**
	 * Returns tempName unchanged while the main list is non-null; otherwise three package names
	 * get fixed labels.
	 */
	private CharSequence getChangeNameTemp(String cmpName, CharSequence tempName) {
		CharSequence ret = tempName;
		if (mFlashBarResolveInfos == null) { 
			if ("com.sec.webbrowserminiapp".equals(cmpName))
				ret = "Popup Browser";
			else if ("com.diotek.mini_penmemo".equals(cmpName))
				ret = "Popup Note";
			else if ("com.sec.android.app.videoplayer".equals(cmpName))
				ret = "Popup Video";
		}

		return ret;
	}
	
	/**
	 * Only the one named mini-mode service gets the extra; putExtra returns the same intent, so
	 * other names get the intent back untouched.
	 */
	private Intent getExtraIntentInfo(String miniapp_name, Intent intent) {
		Intent ret = intent;
		String videoPlayerMini = "com.sec.android.app.videoplayer.miniapp.MiniVideoPlayerService";
		if (videoPlayerMini.equals(miniapp_name)) {
			ret = intent.putExtra("ListKey", 37);
		}
		return ret;
	}

	/**
	 * Tries the package's multi-window launcher activities first and uses the filtered normal
	 * launcher activities only when there are none. changeDB is set for every candidate that
	 * passes, even one the duplicate check skips, so the list is saved again anyway.
	 */
	public boolean addInstalledPackage(String _addedPackageName) {
		boolean changeDB = false;
		
		if (mSupportAppList.size() == 0) {
			for (String appName : mwmAppList()) {
				mSupportAppList.add(appName);
			}
		}
		
		if (mSupportPackageList.size() == 0) {
			for (String _packageName : mContext.getResources().getStringArray(R.array.config_SupportPackageList)) {
				mSupportPackageList.add(_packageName);
			}
		}
		
		if (mSupportComponentList.size() == 0) {
			for (String _componentName : mContext.getResources().getStringArray(R.array.config_SupportComponentList)) {
				mSupportComponentList.add(_componentName);
			}
		}

		{
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory("android.intent.category.MULTIWINDOW_LAUNCHER");
			intent.setPackage(_addedPackageName);
			final List<ResolveInfo> apps = mContext.getPackageManager().queryIntentActivities(intent, 0);
			if (apps != null && apps.size() > 0) {
				for (final ResolveInfo cmpInfo : apps) {
					addwithcheckduplicate(cmpInfo, true);
					changeDB = true;
				}
			} else {
				intent.removeCategory("android.intent.category.MULTIWINDOW_LAUNCHER");
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				final List<ResolveInfo> apps_l = mContext.getPackageManager().queryIntentActivities(intent, 0);
				if (apps_l != null && apps_l.size() > 0) {
					for (final ResolveInfo cmpInfo_l : apps_l) {
						// A package must be on the app allow-list; if it is also on the package
						// list, only activity classes named in the component list qualify, and
						// otherwise every launcher activity of the package does.
						if (mSupportAppList.contains(cmpInfo_l.activityInfo.packageName)) {
							if (mSupportPackageList.contains(cmpInfo_l.activityInfo.packageName)) {
								if (mSupportComponentList.contains(cmpInfo_l.activityInfo.name)) {
									addwithcheckduplicate(cmpInfo_l, true);
									changeDB = true;
								}
							} else {
								addwithcheckduplicate(cmpInfo_l, true);
								changeDB = true;
							}
						}
					}
				}
			}
		}
		
		if (changeDB == true) {
			saveFlashBarList();
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Copies entry priPos of the removed list into the main list at pos, or removes it from the
	 * main list. The removed list itself is left as it is, and a bad index is only logged.
	 */
	public void changeApplistItem(int pos, int priPos, boolean add) {
		if (pos <= -1 || priPos <= -1)
			return;

		try {
			ResolveInfo meAdd = mFlashBarDelInfos.get(priPos);
			if (add) {
				mFlashBarResolveInfos.add(pos, meAdd);
			} else {
				mFlashBarResolveInfos.remove(meAdd);
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Appends to the current main list rather than replacing it. Packages that already have a
	 * multi-window launcher activity are skipped in the second query, so that they don't show up
	 * twice.
	 */
	public void generateFlashBarList() {
		Log.i("FlashBarInfo", "generateFlashBarList");

		ArrayList<String> multiwindowlistpackages = new ArrayList<String>();
		PackageManager pm = mContext.getPackageManager();
		{
			Intent intent = new Intent(Intent.ACTION_MAIN)
					.addCategory("android.intent.category.MULTIWINDOW_LAUNCHER");
			intent.setComponent(null);
			List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
			if (apps != null && apps.size() > 0) {
				for (final ResolveInfo cmpInfo : apps) {
					multiwindowlistpackages.add(cmpInfo.activityInfo.packageName);
					mFlashBarResolveInfos.add(cmpInfo);
				}
			}
		}

		{
			Intent intent = new Intent(Intent.ACTION_MAIN)
					.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(null);
			List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
			if (apps != null && apps.size() > 0) {
				for (final ResolveInfo cmpInfo : apps) {
					if (multiwindowlistpackages.contains(cmpInfo.activityInfo.packageName)) {
						continue;
					}
					if (mSupportAppList.contains(cmpInfo.activityInfo.packageName)) {
						if (mSupportPackageList .contains(cmpInfo.activityInfo.packageName)) {
							if (mSupportComponentList.contains(cmpInfo.activityInfo.name)) {
								addwithcheckduplicate(cmpInfo, true);
							}
						} else {
							addwithcheckduplicate(cmpInfo, true);
						}
					}
				}
			}
		}
		// Label order is the default; a saved order loaded below replaces it.
		Collections.sort(mFlashBarResolveInfos, new ResolveInfo.DisplayNameComparator(mContext.getPackageManager()));

		SharedPreferences prefs = mContext.getSharedPreferences(mFlashBarListFileName, 0);
		boolean fileSaved = prefs.getBoolean(mStrFileSave, false);
		if (fileSaved == true) {
			Log.i("FlashBarInfo", "generateFlashBarList : flash bar list was saved to file");
			loadFlashBarList(prefs);
		} else {
			if (DEBUG)
				Log.i("FlashBarInfo", "generateFlashBarList : flash bar list was not saved to file");
		}
	}
	
	/**
	 * Adds every service answering the mini-mode action and category, with the same name-based
	 * duplicate check.
	 */
	public void generateFlashBarMiniModeAppList() {
		{
            Intent intent = new Intent("com.samsung.action.MINI_MODE_SERVICE");
            intent.addCategory("com.samsung.category.MINI_MODE_LAUNCHER");
            List<ResolveInfo> apps = mContext.getPackageManager().queryIntentServices(intent, 0);
            if (apps != null && apps.size() > 0) {
                for (int j = 0; j < apps.size(); j++) {
                    addwithcheckduplicate(apps.get(j), true);
                }
            }
		}
	}
	
	public int getAppCnt() {
		if (DEBUG)
			Log.i("FlashBarInfo", "getAppCnt");		
		int ret = 0;
		
		if (mFlashBarResolveInfos == null) 
			ret = 0;
		else
			ret = mFlashBarResolveInfos.size(); 
	
		return ret;
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the removed list.
	 */
	public ResolveInfo getDelListItemByIndex(int pos) {
		ResolveInfo ret = mFlashBarDelInfos.get(pos);
		
		return ret;	
	}
	
	/**
	 * For activities, builds an explicit main/launcher intent. setFlags overwrites the flags added
	 * just before it, so the result carries NEW_TASK only for the one package named here, and
	 * NEW_TASK with RESET_TASK_IF_NEEDED for the rest. Returns null when neither branch applies.
	 */
	public Intent getFlashBarIntent(int pos) {
		Intent ifsl = null;

		ResolveInfo info = mFlashBarResolveInfos.get(pos);
		if (info.activityInfo != null) {
			ifsl = new Intent(Intent.ACTION_MAIN);
			ifsl.addCategory(Intent.CATEGORY_LAUNCHER);
			final ComponentName name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			ifsl.setComponent(name);
			ifsl.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			if ("com.google.android.youtube".equals(info.activityInfo.packageName)) {
				ifsl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				ifsl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			}	
		} else if (info.serviceInfo != null && mFlashBarResolveInfos == null) {
			ifsl = new Intent("com.samsung.action.MINI_MODE_SERVICE");
			ifsl = getExtraIntentInfo(info.serviceInfo.name, ifsl);
			ifsl.setComponent(new ComponentName(info.serviceInfo.packageName,
					info.serviceInfo.name));
		}
		return ifsl;
	}
	
	public int getUnableAppCnt() {
		int ret = 0;
		if (mFlashBarDelInfos == null)
			ret = 0;
		else
			ret = mFlashBarDelInfos.size();
		
		return ret;
	}
	
	/**
	 * Rebuilds the main list from saved positions keyed by activity class name, where 0 means no
	 * saved position. For example, with a saved count of 3 and apps whose orders are 2, 0 and 1,
	 * the list becomes the order-1 app and then the order-2 app, the order-0 app goes to the
	 * removed list, and the count mismatch (2 versus 3) triggers a rewrite.
	 */
	public void loadFlashBarList(SharedPreferences prefs) {
		Log.i("FlashBarInfo", "loadFlashBarList");

		boolean exceptionFile = false;
		int fileSaveCount = prefs.getInt(mStrNumAppInFile, 0);
		List<OrderedResolveInfo> orderredInfo = new ArrayList<OrderedResolveInfo>();
		for (int i = 0; i < mFlashBarResolveInfos.size(); i++) {
			ResolveInfo info = mFlashBarResolveInfos.get(i);
			
			int order = prefs.getInt(info.activityInfo.name, 0);
			Log.i("FlashBarInfo", "loadFlashBarList : order = " + order + ", size = " + fileSaveCount);
			if (order > 0) {
				// Marks the file for rewriting, but the entry is still kept at its out-of-range
				// position.
				if (order > fileSaveCount) {
					Log.e("FlashBarInfo", "Abnormal xml(Too Large Order) order = " + order);
					exceptionFile = true;
				} 
				orderredInfo.add(new OrderedResolveInfo(info, order));
			}
		}

		if (fileSaveCount != orderredInfo.size()) {
			Log.e("FlashBarInfo", "Abnormal xml(Empty Order)" + " or the list of multiwindow apps is changed. size = " + orderredInfo.size());
			exceptionFile = true;
		}

		Collections.sort(orderredInfo);

		// apps without a saved order go to the removed list
		mFlashBarDelInfos.clear();
		for (int index = 0; index < mFlashBarResolveInfos.size(); index++) {
			ResolveInfo info = mFlashBarResolveInfos.get(index);

			boolean bExist = false;
			for (int i = 0; i < orderredInfo.size(); i++) {
				if (orderredInfo.get(i).getResolveInfo().equals(info)) {
					bExist = true;
					break;
				}
			}

			if (bExist == false) {
				mFlashBarDelInfos.add(info);
			}
		}

		mFlashBarResolveInfos.clear();
		for (int i = 0; i < orderredInfo.size(); i++) {
			OrderedResolveInfo temp = orderredInfo.get(i);
			mFlashBarResolveInfos.add(temp.getResolveInfo());

			// The flag is set only on whichever entry of an equal pair called compareTo during the
			// sort, so it is checked on every entry.
			if (orderredInfo.get(i).mDuplicatedOrder == true) {
				Log.e("FlashBarInfo", "Abnormal xml(Duplicated Order) order = " + temp.getOrder());
				exceptionFile = true;
			}
		}

		// Rewriting normalises the positions to 1..n with no gaps or repeats.
		if (fileSaveCount != mFlashBarResolveInfos.size() || exceptionFile) {
			saveFlashBarList();
		}
	}

	/**
	 * Each layout is expected to hold an ImageView at child 0 and a TextView at child 1. Filling
	 * stops at whichever of the two lists is shorter.
	 */
	public void makeAppListForScrollView(List<LinearLayout> scrollViewLinearLayoutList) {
		if (DEBUG)
			Log.i("FlashBarInfo", "makeAppListForScrollView");

		int size = mFlashBarResolveInfos.size();

		for (int i = 0; i < size; i++) {
			if (i >= scrollViewLinearLayoutList.size()) 
				break;

			ImageView img_app = (ImageView) scrollViewLinearLayoutList.get(i).getChildAt(0);
			TextView txt_app = (TextView) scrollViewLinearLayoutList.get(i).getChildAt(1);
			ResolveInfo info = mFlashBarResolveInfos.get(i);

			img_app.setImageDrawable(info.loadIcon(mContext.getPackageManager()));
			ComponentInfo cmpInfo = (info.activityInfo != null) ? info.activityInfo : info.serviceInfo;

			txt_app.setText(getChangeNameTemp(cmpInfo.packageName, info.loadLabel(mContext.getPackageManager())));
		}
	}
	
	/**
	 * Mini-mode services are added before the activity queries, so their entries come first in the
	 * duplicate check.
	 */
	public void makeFlashBarList() {
		Log.i("FlashBarInfo", "makeFlashBarList");
		if (mIsMiniModeAvailable)
			generateFlashBarMiniModeAppList();

		generateFlashBarList();
	}

	/**
	 * Always takes the entry out of the removed list, but puts it back in the main list only when
	 * priPos is negative.
	 */
	public void moveToAppListItem(int priPos, int addPos) {
		ResolveInfo meAdd = mFlashBarDelInfos.get(addPos);
	
		if (priPos < 0) {
			addwithcheckduplicate(meAdd, false); 
		}
		
		mFlashBarDelInfos.remove(meAdd);
	}

	/**
	 * Moves the entry at pos from the main list to the end of the removed list without saving.
	 */
	public void moveToEditListItem(int pos) {
		ResolveInfo meAdd = mFlashBarResolveInfos.get(pos);
		mFlashBarDelInfos.add(meAdd);
		mFlashBarResolveInfos.remove(meAdd);
	}
	
	/**
	 * Builds the allowed package names from settings. The stock list falls back to a resource when
	 * unset, and the extra list is appended when set; for example "a|b" plus "c" gives a, b, c.
	 */
	String[] mwmAppList() {
		String id = "mwm_stock";
		String strStock = Settings.System.getString(mContext.getContentResolver(), id);
		String strArray = Settings.System.getString(mContext.getContentResolver(), "mwm_array");

		String[] strList = null;
		String[] strListArray = null;
		if (strStock == null) {
			// framework string-array resource
			strList = mContext.getResources().getStringArray(17236031);
		} else {
			strList = strStock.split("\\|");
		}
		if (strArray == null)
			return strList;
		strListArray = strArray.split("\\|");

		return mwmCombineList(strList, strListArray);
	}
	
	/**
	 * Concatenates in order and keeps duplicates.
	 */
	String[] mwmCombineList(String[] list, String[] apkList) {

		final List<String> finalList = new ArrayList<String>(list.length + apkList.length);
		Collections.addAll(finalList, list);
		Collections.addAll(finalList, apkList);

		return finalList.toArray(new String[finalList.size()]);
	}
	
	/**
	 * Drops the package's entries from the main list. From the removed list it takes only the
	 * first matching entry, because that loop breaks on the first match. It saves only if
	 * something was removed.
	 */
	public boolean removeInstalledPackage(String _uninstalledPackageName) {
		if (mFlashBarResolveInfos.size() == 0 && mFlashBarDelInfos.size() == 0){
			return false;
		}

		boolean changeDB = false;

		ArrayList<ResolveInfo> deleteInfo = new ArrayList<ResolveInfo>();

		// Matches are collected first and removed afterwards, since removing inside the for-each
		// would break the iteration.
		for (ResolveInfo app : mFlashBarResolveInfos) { 
			if (app.activityInfo.packageName.equals(_uninstalledPackageName)) {
				deleteInfo.add(app);
			} 
		}

		for (ResolveInfo waste : deleteInfo) {
			if (mFlashBarResolveInfos.contains(waste) == true) { 
				mFlashBarResolveInfos.remove(waste);
				changeDB = true;
			}
		}

		deleteInfo.clear();
		for (ResolveInfo febApp : mFlashBarDelInfos) { 
			if (febApp.activityInfo.packageName.equals(_uninstalledPackageName)) {
				deleteInfo.add(febApp);
				break;
			}
		}

		for (ResolveInfo emptyList : deleteInfo) { 
			if (mFlashBarDelInfos.contains(emptyList) == true) {
				mFlashBarDelInfos.remove(emptyList);
				changeDB = true;
			}
		}
		
		if (changeDB)
			saveFlashBarList();

		return changeDB;
	}
	
	/**
	 * A negative index only saves the current order. For example, reorderApplist(0, 2) on A, B, C
	 * takes C out and inserts it at 0, giving C, A, B, which is saved as C=1, A=2, B=3.
	 */
	public void reorderApplist(int index, int priIndex) {
		if (index <= -1 || priIndex <= -1) {
			saveFlashBarList();
			return;
		}
		
		ResolveInfo meAdd = mFlashBarResolveInfos.get(priIndex);

		mFlashBarResolveInfos.remove(priIndex);
		mFlashBarResolveInfos.add(index, meAdd);

		saveFlashBarList();
	}
	
	/**
	 * Clears the file and writes each activity class name with its 1-based position, the saved
	 * flag and the count. For example, A, B gives A=1, B=2 and count 2.
	 */
	public void saveFlashBarList() {
		if (DEBUG)
			Log.i("FlashBarInfo", "saveFlashBarList");
		SharedPreferences prefs = mContext.getSharedPreferences(mFlashBarListFileName, 0);
		SharedPreferences.Editor prefsedit = prefs.edit();
		prefsedit.clear();

		for (int index = 0; index < mFlashBarResolveInfos.size(); index++) {
			ResolveInfo info = mFlashBarResolveInfos.get(index);
			prefsedit.putInt(info.activityInfo.name, index + 1);
		}
		prefsedit.putBoolean(mStrFileSave, true);
		prefsedit.putInt(mStrNumAppInFile, mFlashBarResolveInfos.size());
		prefsedit.commit();
	}
}
