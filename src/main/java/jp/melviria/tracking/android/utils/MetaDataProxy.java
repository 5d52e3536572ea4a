/*
 * Reads settings with a two-level lookup. A key present in the app's private shared preferences
 * wins; otherwise the value comes from the meta-data in the application's manifest entry.
 * putString and putBoolean write into those preferences, so they override the manifest value for
 * later reads. The file name comes from Service.preference, and AdStoreDevice stores its UUID in
 * the same file.
 */
package jp.melviria.tracking.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.code.MetaData;

public final class MetaDataProxy {

	private MetaDataProxy() {
	}

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Service.preference.getValue(), Context.MODE_PRIVATE);
	}

	public static String getString(Context context, MetaData key) {
		String value = null;
		SharedPreferences preferences = getPreferences(context);
		// contains decides which source is used. Storing null through putString removes the key,
		// after which reads fall back to the manifest.
		if (preferences.contains(key.getKey())) {
			value = preferences.getString(key.getKey(), null);
		} else {
			try {
				final Bundle bundle = getMetaData(context);
				value = bundle.getString(key.getKey());
			} catch (PackageManager.NameNotFoundException ignore) {
			}
		}
		return value;
	}

	public static void putString(Context context, MetaData key, String value) {
		SharedPreferences preferences = getPreferences(context);
		preferences.edit().putString(key.getKey(), value).commit();
	}

	public static void putBoolean(Context context, MetaData key, boolean value) {
		SharedPreferences preferences = getPreferences(context);
		preferences.edit().putBoolean(key.getKey(), value).commit();
	}

	private static Bundle getMetaData(Context context) throws PackageManager.NameNotFoundException {
		try {
			ApplicationInfo applicationInfo =
					context.getPackageManager().getApplicationInfo(
							context.getPackageName(), PackageManager.GET_META_DATA);
			// An app that declares no meta-data gets an empty bundle, so its lookups give their defaults.
			return applicationInfo.metaData != null ? applicationInfo.metaData : new Bundle();
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("ApplicationInfo", "取得に失敗しました", e);
			throw e;
		}
	}

	public static boolean getBoolean(Context context, MetaData key, boolean defaultValue) {
		boolean value = defaultValue;
		SharedPreferences preferences = getPreferences(context);
		if (preferences.contains(key.getKey())) {
			value = preferences.getBoolean(key.getKey(), defaultValue);
		} else {
			try {
				final Bundle bundle = getMetaData(context);
				// Manifest values written as true or false arrive as booleans. A value of any
				// other type under this key gives defaultValue.
				value = bundle.getBoolean(key.getKey(), defaultValue);
			} catch (PackageManager.NameNotFoundException ignore) {
			}
		}
		return value;
	}
}
