/*
 * Helpers for locale text, installed-app checks and opening links. Installed-app checks read
 * comma-separated package lists from ConfigUtils keys such as "PackageName_" plus a name, and
 * accept full-width commas and semicolons as separators. openUrl and openWithFallback send links
 * that begin with "wxMiniProgram:" to openMiniProgram. Every other link starts as an ACTION_VIEW
 * intent, pinned to an installed package when one is configured, and failures are logged rather
 * than thrown.
 */
package com.valnelio.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.d.thumbsup.funchtion.ConfigUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 业务工具类
 * 
 */
public class ThumbsupUtils {

	/** 设备Android环境语言，格式：中文（大陆） zh_CN
	 * @return
	 */
	public static String getLocaleCode(Context context) {
		Configuration configuration = context.getResources().getConfiguration();
		Locale locale = configuration.locale;
		String language = locale.getLanguage();
		String country = locale.getCountry();
		// A Chinese mainland locale yields "zh_CN"; a locale with no country gives a trailing
		// underscore, as in "en_".
		return language + "_" + country;
	}

	/**拼接字符串
	 */
	public static String join(ArrayList<String> list, String conjunction) {
		StringBuilder sb = new StringBuilder();
		// Empty items are skipped, and each kept item gets a leading conjunction that is stripped
		// once at the end. For example, ["a", "", "b"] with "," builds ",a,b" and returns "a,b".
		for (String item : list) {
			if (item.equals("")) continue;
			sb.append(conjunction + item);
		}
		String result = sb.toString();
		if (result.startsWith(conjunction))
			result = result.substring(conjunction.length());
		return result;
	}

	/** 获取已安装应用名称，逗号隔开
	 * @return
	 */
	public static String getInstalledAppsText(Context context) {
		ArrayList<String> appNames = getInstalledApps(context);
		return join(appNames, ",");
	}

	/**打开指定链接地址
	 * @param url
	 */
	public static void openUrl(Context context, String url) {
		try {
			if (url.startsWith("wxMiniProgram:")){
				openMiniProgram(context,url);
			}else{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// FLAG_ACTIVITY_NEW_TASK is required because callers such as ThumbsupSdk.Open pass
				// the stored application context, and Android needs this flag to start an activity
				// from a context that is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if(url.toLowerCase().startsWith("mqqwpa://")){
					String qqPkgName = ConfigUtils.getString(context,"PackageName_qq","");
					boolean isQQ=ThumbsupUtils.isAppInstalled(context,qqPkgName);
					if(isQQ){
						intent.setPackage(getInstalledPackage(context,qqPkgName));
					}
				}
				context.startActivity(intent);
			}
		} catch (Exception e) {
			ThumbsupSdk.logMessage(context, "链接地址配置有误："+url);
		}
	}

	/**应用已安装则打开url，否则打开fallbackUrl
	 */
	public static void openWithFallback(Context context, String packageName,String url, String fallbackUrl) {
		String realUrl = "";
		try {
			String pkgName =ConfigUtils.getString(context,"PackageName_"+packageName,"");
			boolean isInstalled=ThumbsupUtils.isAppInstalled(context,packageName);
			// The target counts as installed if its own package or any package configured under
			// "PackageName_" plus its name is present. Only a configured package is pinned on the
			// intent.
			boolean isConfiguredInstalled=ThumbsupUtils.isAppInstalled(context,pkgName);
			
			Uri uri;
			if (isInstalled||isConfiguredInstalled) {
				uri = Uri.parse(url);
				realUrl = url;
			} else {
				uri = Uri.parse(fallbackUrl);
				realUrl = fallbackUrl;
			}
			
			if (realUrl.startsWith("wxMiniProgram:")){
				openMiniProgram(context,realUrl);
			}else{
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				if (isConfiguredInstalled){
					intent.setPackage(getInstalledPackage(context,pkgName));
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			ThumbsupSdk.logMessage(context, "链接地址配置有误："+realUrl);
		}
	}
	
	/** 设置尺寸，-2是wrapcontent，其他为像素
	 * @param view
	 * @param w
	 * @param h
	 */
	public static void setViewSize(View view,int w,int h){
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if(w!=WindowManager.LayoutParams.WRAP_CONTENT)	lp.width = w;
		lp.height = h; 
		view.setLayoutParams(lp);
	}

	/**获取已安装应用列表
	 * @param context 
	 * 
	 * @return 应用名字列表
	 */
	public static ArrayList<String> getInstalledApps(Context context) {
		ArrayList<String> result = new ArrayList<String>();
		// Names come from the "AppsName" config value, and each is kept only when its configured
		// package list has an installed entry.
		String appsNameText = ConfigUtils.getString(context,"AppsName", "");

		appsNameText = appsNameText.replace("，", ",");
		appsNameText = appsNameText.replace(";", ",");
		appsNameText = appsNameText.replace("；", ",");
		String[] appsName = appsNameText.split(",");

		String packageName;
		for (String item : appsName) {
			item = item.trim();
			if (!item.equals("")) {
				packageName = ConfigUtils.getString(context,"PackageName_" + item, "");
				boolean isInstalled=isAppInstalled(context,packageName);
				if (isInstalled) result.add(item);
			}
		}
		return result;
	}

	/**app是否存在
	 * @param appsList 包名列表
	 * @return
	 */
	private static boolean isAppInstalled(Context context,String appsList){
		if (context==null) return false;
		if (appsList==null || appsList.equals("")) return false;
		appsList = appsList.replace("，", ",");
		appsList = appsList.replace(";", ",");
		appsList = appsList.replace("；", ",");
		// A list is checked through a recursive call on each trimmed name and returns true on the
		// first installed one.
		if (appsList.contains(",")){
			for (String app : appsList.split(",")) {
				if (!app.trim().equals("")){
					if (isAppInstalled(context,app.trim())) return true;
				}
			}
			return false;
		}else{
			boolean result =false;
			PackageInfo info=null;
			try {
				// getPackageInfo throws when the package is absent, and the catch maps that to
				// false.
				info=context.getPackageManager().getPackageInfo(appsList,0); 
				result = info!=null;
			} catch (Exception e) {
				result = false;
			}
			return result;
		}
	}
	
	/**包名列表中第一个已安装的包名
	 * @param appsList 包名列表
	 * @return 包名，都未安装时为""
	 */
	private static String getInstalledPackage(Context context,String appsList){
		appsList = appsList.replace("，", ",").replace(";", ",").replace("；", ",");
		for (String app : appsList.split(",")) {
			if (isAppInstalled(context,app.trim())) return app.trim();
		}
		return "";
	}

	public static int getScreenMinSize(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = dm.heightPixels;
		return w<h?w:h;
	}
	public static void openMiniProgram(Context context, String arg) {
		ThumbsupSdk.logDebug("param:\"" + arg + "\"");
		if (arg == null || arg.equals("") || !arg.startsWith("wxMiniProgram")) {
			return;
		}

		// The prefix check above ignores the colon, so a full-width colon is accepted and
		// normalised here before the prefix is cut.
		arg = arg.replace("：", ":");
		arg = arg.replace("；", ";");
		arg = arg.replace("，", ";");
		arg = arg.replace(",", ";");
		arg = arg.substring("wxMiniProgram:".length());
		// Both comma forms have become ";", so "wxMiniProgram:pkg,pages/index" yields params
		// ["pkg", "pages/index"] and calls openApp with an empty third value. Fewer than two
		// segments does nothing.
		String[] params = arg.split(";");
		// 至少两个参数才有效
		if (params.length >= 2) {
			String pkgName = params[0];
			String messageExt = "";
			String path = params[1];
			if (params.length >= 3) {
				messageExt = params[2];
			}
			ThumbsupSdk.openApp(context, pkgName, path, messageExt);
		}
	}
		
}
