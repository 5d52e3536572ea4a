/*
 * Shows a one-button consent dialog with an opt-out checkbox when the stored status says the
 * dialog is still due. The checkbox listener copies its state into the dialog's denySelection
 * field. The Close listener reads that field when pressed. It always clears showedDialog, then
 * either records sendData false, or records sendData true and starts the connector with the
 * interceptor. Exceptions while building the dialog are printed and swallowed.
 */
package jp.melviria.tracking.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.melviria.tracking.android.AdStoreConnector;
import jp.melviria.tracking.android.BrowserInterceptor;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public class ChecBoxDialog extends AbstractDialog {
	/**
	 * DenySelectionListener writes this field and CloseListener reads it. It starts false on each
	 * new instance, so closing without touching the checkbox counts as agreeing to send.
	 */
	boolean denySelection = false;
	
	public final void show(final Activity activity, final BrowserInterceptor interceptor) {
		try {
			float alertDescriptionSize = 17.0f;
			float alertDenySelectionSize = 16.0f;
			final Context applicationContext = activity.getApplicationContext();
			final SharedPreferences preferences = MetaDataProxy.getPreferences(applicationContext);
			Status status = Status.loadStatus(applicationContext);
			if ( status.isShowedDialog() ) {
				final ChecBoxItem item = new ChecBoxItem(applicationContext);
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(item.getAlertTitle());
				LinearLayout linear = new LinearLayout(activity);
				linear.setOrientation(LinearLayout.VERTICAL);
				// 説明文  
				TextView description = new TextView(activity);
				description.setText(item.getAlertDescription());
				description.setTextSize(alertDescriptionSize);
				description.setPadding(10, 1, 10, 1);
				description.setTextColor(android.graphics.Color.WHITE);
				
				// チェックボックス
				CheckBox denySelection = new CheckBox(activity);
				denySelection.setText(item.getDenySelectionText());
				denySelection.setTextSize(alertDenySelectionSize);
				denySelection.setTextColor(android.graphics.Color.WHITE);
				denySelection.setOnCheckedChangeListener(new DenySelectionListener(this));

				linear.addView(description);
				linear.addView(denySelection);
				builder.setView(linear);
				builder.setPositiveButton(item.getButtonCloseText(),
						new CloseListener(this, preferences, applicationContext, interceptor));
				// No negative button or cancel listener is set, so Close is the only way an answer
				// is written. Dismissing the dialog any other way leaves the preferences
				// unchanged.
				builder.show();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	static class DenySelectionListener
		implements CompoundButton.OnCheckedChangeListener {
		final ChecBoxDialog dialog;

		DenySelectionListener(final ChecBoxDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
			// The listener holds the dialog object rather than the CheckBox, so Close can read the
			// last state without a view reference.
			this.dialog.denySelection = isChecked;
		}
	}

	static class CloseListener implements DialogInterface.OnClickListener {
		final ChecBoxDialog dialog;
		final SharedPreferences preferences;
		final Context applicationContext;
		final BrowserInterceptor interceptor;

		CloseListener(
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
			// The flag is cleared on either branch, so the dialog counts as answered whatever the
			// checkbox says.
			this.preferences.edit().putBoolean(AbstractDialog.SHOWED_DIALOG_KEY, false).commit();
			if (this.dialog.denySelection) {
				// チェックボックスがチェックされている場合は送信しない
				this.preferences.edit().putBoolean(AbstractDialog.SEND_DATA_KEY, false).commit();
			} else {
				this.preferences.edit().putBoolean(AbstractDialog.SEND_DATA_KEY, true).commit();
				AdStoreConnector.startWithInterceptor(this.applicationContext, this.interceptor);
			}
		}
	}
}
