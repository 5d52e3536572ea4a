/*
 * Shows a yes/no consent dialog when the stored status says the dialog is still due, and records
 * the answer in shared preferences. Both buttons clear the showedDialog flag, so later show calls
 * skip the dialog. Yes sets sendData to true and starts the connector with the given interceptor.
 * No sets sendData to false and starts nothing. Any exception while building the dialog is printed
 * and swallowed, so show never throws to its caller.
 */
package jp.melviria.tracking.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.melviria.tracking.android.AdStoreConnector;
import jp.melviria.tracking.android.BrowserInterceptor;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public class ButtonDialog extends AbstractDialog {
	
	public final void show(final Activity activity, final BrowserInterceptor interceptor){
		try {
			float alertDescriptionSize = 17.0f;
			final Context applicationContext = activity.getApplicationContext();
			final SharedPreferences preferences = MetaDataProxy.getPreferences(applicationContext);
			// Status reports showedDialog false when no alert title is configured or loading
			// fails, so the dialog is skipped in those cases.
			Status status = Status.loadStatus(applicationContext);
			if ( status.isShowedDialog() ) {
				final ButtonItem item = new ButtonItem(applicationContext);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(item.getAlertTitle());
				LinearLayout linear = new LinearLayout(activity);
				linear.setOrientation(LinearLayout.VERTICAL);
				TextView description = new TextView(activity);
				description.setText(item.getAlertDescription());
				description.setTextSize(alertDescriptionSize);
				// The description is wrapped in a vertical layout so it can carry its own size,
				// padding and colour instead of the builder's plain message.
				description.setPadding(10, 1, 10, 1);
				description.setTextColor(android.graphics.Color.WHITE);
				linear.addView(description);
				builder.setView(linear);
				builder.setPositiveButton(item.getButtonYesText(),
						new AcceptListener(this, preferences, applicationContext, interceptor));
				builder.setNegativeButton(item.getButtonNoText(), new DeclineListener(this, preferences));
				// builder.show returns at once. The answer arrives later through one of the two
				// listeners.
				builder.show();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	static class AcceptListener implements DialogInterface.OnClickListener {
		final ButtonDialog dialog;
		final SharedPreferences preferences;
		final Context applicationContext;
		final BrowserInterceptor interceptor;

		AcceptListener(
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
			// Each write is committed separately. showedDialog is cleared before the connector
			// starts, so the dialog stays answered even if that start fails.
			this.preferences.edit().putBoolean(AbstractDialog.SHOWED_DIALOG_KEY, false).commit();
			this.preferences.edit().putBoolean(AbstractDialog.SEND_DATA_KEY, true).commit();
			// Tracking is started only on this path. Declining records the choice and starts
			// nothing.
			AdStoreConnector.startWithInterceptor(this.applicationContext, this.interceptor);
		}
	}

	static class DeclineListener implements DialogInterface.OnClickListener {
		final ButtonDialog dialog;
		final SharedPreferences preferences;

		DeclineListener(final ButtonDialog dialog, SharedPreferences preferences) {
			this.dialog = dialog;
			this.preferences = preferences;
		}

		@Override
		public final void onClick(DialogInterface dialogInterface, int which) {
			// Declining is recorded as answered too, so the dialog is not offered again unless
			// PermissionProxy.markShownAndShow sets the flag back to true.
			this.preferences.edit().putBoolean(AbstractDialog.SHOWED_DIALOG_KEY, false).commit();
			this.preferences.edit().putBoolean(AbstractDialog.SEND_DATA_KEY, false).commit();
		}
	}
}
