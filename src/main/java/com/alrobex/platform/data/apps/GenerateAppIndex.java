/*
 * Keeps a searchable index of launchable apps, mapping each package name to its label, and looks
 * up details for single packages. The constructor wipes the stored index under its fixed namespace
 * before initialising the address book over it, so the index stays empty until afreshGenerateIndex
 * finishes on a pooled thread. Searches run against whatever the index holds at that moment.
 */
package com.alrobex.platform.data.apps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import com.ralvidex.addrbk.repo.DefaultAddressBook;
import com.ralvidex.addrbk.repo.KeyValueStore;
import com.ralvidex.addrbk.repo.SearchResult;
import com.valnovia.android.util.ThreadPoolFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 应用搜索
 * 
 */
public class GenerateAppIndex {
	public static final String TAG = "GenerateAppIndex";
	
	private Context context;
	
	private DefaultAddressBook appInfos = null;
	
	public GenerateAppIndex(Context context) {
		this.context = context;
		this.appInfos = new DefaultAddressBook();
		KeyValueStore handle = new AppIndexHandle(context, "share_app_index_lump");
		handle.removeAll();
		this.appInfos.init(handle);
	}
	
	/**
	 * 获取应用信息
	 * @param packageName 应用包名
	 */
	public AppInfo getAppInfo(String packageName) {
		// Returns null when the package is not installed or loading it fails; otherwise the label
		// and icon come from the package manager.
		AppInfo appInfo = null;
		PackageManager pckMan = this.context.getPackageManager();
		try {
			PackageInfo packageInfo = pckMan.getPackageInfo(packageName, 0);
			if (packageInfo != null) {
				appInfo = new AppInfo();
				appInfo.setAppName(packageInfo.applicationInfo.loadLabel(this.context.getPackageManager()).toString());
				appInfo.setPackageName(packageInfo.packageName);
				appInfo.setAppIoc(packageInfo.applicationInfo.loadIcon(pckMan));
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "没有找到"+packageName+"应用");
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(TAG, "查找"+packageName+"应用发送异常");
		}
		return appInfo;
	}
	
	/**
	 * 重新 生成 App应用 索引库
	 */
	public void afreshGenerateIndex() {
		// Runs off the calling thread; the index is cleared and then rebuilt from package/label
		// pairs, so a search made in between can find nothing.
		ThreadPoolFactory.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				List<String[]> appsList = new ArrayList<String[]>();
				Map<String, String> apps = initLocalAppMap();
				Set<String> packageNames = apps.keySet();
				for (String packageName : packageNames) {
					appsList.add(new String[]{
						packageName, apps.get(packageName)
					});
					Log.d(TAG, "应用包名:"+packageName+",应用名称:"+apps.get(packageName));
				}
				appInfos.clearIndex();
				appInfos.index(appsList);
				Log.d(TAG, "总共写入缓存索引"+appsList.size()+"个应用信息");
			}
		});
		
	}
	
	// 获取所有可启动应用的包名与名称
	private Map<String, String> initLocalAppMap(){
		// Keyed by package, so an app with several launcher activities appears once, with the
		// label of the last one returned; this app's own package is removed afterwards.
		Map<String, String> localAppMap = new HashMap<String, String>();
		PackageManager pm = this.context.getPackageManager();
		Intent intent = new Intent();
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		List<ResolveInfo> localApps = pm.queryIntentActivities(intent, 0);
		for (int i = 0; i < localApps.size(); i++) {
			ResolveInfo theApp = localApps.get(i);
			localAppMap.put(theApp.activityInfo.packageName, theApp.loadLabel(pm).toString());
		}
		//去除小i程序
		localAppMap.remove("com.alrobex.platform");
		return localAppMap;
	}
	
	/**
	 * 搜索应用
	 * @param appName
	 */
	public SearchResult search(String appName) {
		return this.appInfos.search(appName);
	}
	
}
