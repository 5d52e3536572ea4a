package jp.melviria.tracking.android.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import jp.melviria.tracking.android.AdStoreConnector;
import jp.melviria.tracking.android.BrowserInterceptor;

/**
 * Accept handler. It clears the due flag so the dialog does not come back, then allows sending.
 */
class ButtonDialog$1 implements DialogInterface.OnClickListener {
	final ButtonDialog dialog;
	final SharedPreferences preferences;
	final Context applicationContext;
	final BrowserInterceptor interceptor;

	ButtonDialog$1(
		final ButtonDialog dialog,
		SharedPreferences preferences,
		Context applicationContext,
		BrowserInterceptor interceptor) {
		this.dialog = dialog;
		this.preferences = preferences;
		this.applicationContext = applicationContext;
		this.interceptor = interceptor;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which){
		// The flag is cleared before tracking starts, so a restart during tracking does not show
		// the dialog again.
		this.preferences.edit().putBoolean(AbstractDialog.SHOWED_DIALOG_KEY, false).commit();
		this.preferences.edit().putBoolean(AbstractDialog.SEND_DATA_KEY, true).commit();
		// Tracking starts only on this path, and only after SEND_DATA_KEY has been committed as
		// true.
		AdStoreConnector.startWithInterceptor(this.applicationContext, this.interceptor);
	}
}
