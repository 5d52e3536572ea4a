// Stand-in for the AppDriver ad tracker: records and prints each call, with whether Unity mode was on.
package net.jalnedor.appdriver.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppDriverTracker {
	/** Each call as "name(args) unity=on|off", in the order received. */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();
	private static boolean unityMode = false;

	public static void record(String call) {
		String line = call + " unity=" + (unityMode ? "on" : "off");
		calls.add(line);
		System.out.println("[appdriver] " + line);
	}

	public static void setUnityMode(boolean enabled) {
		unityMode = enabled;
	}

	public static void trackEvent(int id, String key) {
		record("trackEvent(" + id + "," + key + ")");
	}

	public static void trackConversion(Context context, int id, String key) {
		record("trackConversion(" + id + "," + key + ")");
	}

	public static void trackConversionWithValue(Context context, int id, String key, int value) {
		record("trackConversionWithValue(" + id + "," + key + "," + value + ")");
	}

	public static void trackConversionWithValueAndData(Context context, int id, String key, int value, String data) {
		record("trackConversionWithValueAndData(" + id + "," + key + "," + value + "," + data + ")");
	}

	public static void trackAction(String action) {
		record("trackAction(" + action + ")");
	}

	public static void trackActionWithData(String action, String data) {
		record("trackActionWithData(" + action + "," + data + ")");
	}

	public static void trackPurchase(String itemId, String currency, float price, int quantity, String data) {
		record("trackPurchase(" + itemId + "," + currency + "," + price + "," + quantity + "," + data + ")");
	}

	public static void setDebugMode(boolean enabled) {
		record("setDebugMode(" + enabled + ")");
	}

	public static void setUserId(String userId) {
		record("setUserId(" + userId + ")");
	}

	public static void setTestMode(boolean enabled) {
		record("setTestMode(" + enabled + ")");
	}

	public static void setChannel(String channel) {
		record("setChannel(" + channel + ")");
	}

	public static void setLogEnabled(boolean enabled) {
		record("setLogEnabled(" + enabled + ")");
	}
}
