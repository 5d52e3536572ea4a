package jp.melviria.tracking.android.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import jp.melviria.tracking.android.AdStoreConnector;
import jp.melviria.tracking.android.BrowserInterceptor;
import jp.melviria.tracking.android.utils.Logger;

class ChecBoxDialog$2 implements DialogInterface.OnClickListener {
	final ChecBoxDialog dialog;
	final SharedPreferences preferences;
	final Context applicationContext;
	final BrowserInterceptor interceptor;

	ChecBoxDialog$2(
		final ChecBoxDialog dialog,
		SharedPreferences preferences,
		Context applicationContext, BrowserInterceptor interceptor) {
		this.dialog = dialog;
		this.preferences = preferences;
		this.applicationContext = applicationContext;
		this.interceptor = interceptor;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which){
		Logger.debug("DenySelection", String.valueOf(this.dialog.denySelection));
		// The due flag is cleared in both branches, so the dialog is answered once whatever the
		// choice.
		this.preferences.edit().putBoolean(AbstractDialog.SHOWED_DIALOG_KEY, false).commit();
		// Checked means opt out. Sending is blocked and tracking is not started.
		if (this.dialog.denySelection == true) {
			// チェックボックスがチェックされている場合は送信しない
			this.preferences.edit().putBoolean(AbstractDialog.SEND_DATA_KEY, false).commit();
		} else {
			this.preferences.edit().putBoolean(AbstractDialog.SEND_DATA_KEY, true).commit();
			// Unchecked means sending is allowed. Tracking starts only after the flag is
			// committed.
			AdStoreConnector.startWithInterceptor(this.applicationContext, this.interceptor);
		}
	}
}
