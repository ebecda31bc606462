/*
 * Reads one meta-data entry from the host app's own ApplicationInfo, falling back to defaultValue
 * when the bundle, the key or the package lookup is missing.
 */
package com.d.thumbsup.funchtion;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 本地配置：宿主应用AndroidManifest中application下的meta-data
 */
public class ConfigUtils {

	/**
	 * @return 配置值；数字和布尔值以文本返回，没有该项时返回defaultValue
	 */
	public static String getString(Context context, String key, String defaultValue) {
		try {
			Bundle metaData = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = metaData == null ? null : metaData.get(key);
			// String.valueOf turns an int 3 into "3" and a boolean into "true".
			return value == null ? defaultValue : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return defaultValue;
		}
	}
}
