package jp.melviria.tracking.android.permission;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Decline handler. It clears the due flag and blocks sending, and it does not start tracking.
 */
class ButtonDialog$2 implements DialogInterface.OnClickListener {
	final ButtonDialog dialog;
	final SharedPreferences preferences;

	ButtonDialog$2(final ButtonDialog dialog, SharedPreferences preferences) {
		this.dialog = dialog;
		this.preferences = preferences;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		// With SHOWED_DIALOG_KEY false, Status.loadStatus will not show the dialog again.
		// SEND_DATA_KEY stays false until it is rewritten.
		this.preferences.edit().putBoolean(AbstractDialog.SHOWED_DIALOG_KEY, false).commit();
		this.preferences.edit().putBoolean(AbstractDialog.SEND_DATA_KEY, false).commit();
	}
}
