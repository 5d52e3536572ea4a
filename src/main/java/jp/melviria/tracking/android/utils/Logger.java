/*
 * Wraps android.util.Log behind a static switch. verbose, debug and info print only after
 * loadEnabledFromMeta has read a true Log setting, while error and warn always print. The flag
 * starts false, so messages from before that call are dropped.
 */
package jp.melviria.tracking.android.utils;

import android.content.Context;
import android.util.Log;

import jp.melviria.tracking.android.code.MetaData;

public final class Logger {

	private static boolean enabled = false;

	private Logger() {
	}

	public static void loadEnabledFromMeta(Context context) {
		enabled = MetaDataProxy.getBoolean(context, MetaData.Log, false);
	}

	public static void verbose(String tag, String message) {
		// String.valueOf turns a null message into the text "null".
		if (enabled) Log.v(tag, String.valueOf(message));
	}

	public static void error(String tag, String message, Throwable t) {
		Log.e(tag, String.valueOf(message), t);
	}

	public static void debug(String tag, String message) {
		if (enabled) Log.d(tag, String.valueOf(message));
	}

	public static void info(String tag, String message) {
		if (enabled) Log.i(tag, String.valueOf(message));
	}

	public static void warn(String tag, String message) {
		Log.w(tag, String.valueOf(message));
	}
}
