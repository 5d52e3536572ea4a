package jp.melviria.tracking.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.melviria.tracking.android.BrowserInterceptor;
import jp.melviria.tracking.android.utils.MetaDataProxy;

/**
 * Single-button dialog with an opt-out checkbox. Closing it sends data unless the box is checked.
 */
public class ChecBoxDialog extends AbstractDialog {
	/**
	 * Starts false, so closing without touching the box counts as allowing sending. This field is
	 * separate from the local CheckBox of the same name in show.
	 */
	boolean denySelection = false;
	
	/**
	 * Same gating as ButtonDialog.show. Nothing is shown when Status reports the dialog is not
	 * due.
	 */
	public final void show(final Activity activity, final BrowserInterceptor interceptor) {
		try {
			// Sizes are in scaled pixels. The description is one step larger than the checkbox
			// text.
			Double alertDescriptionSize = 17.0;
			Double alertDenySelectionSize = 16.0;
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
				description.setTextSize(alertDescriptionSize.floatValue());
				description.setPadding(10, 1, 10, 1);
				description.setTextColor(android.graphics.Color.WHITE);
				
				// チェックボックス
				CheckBox denySelection = new CheckBox(activity);
				// The label falls back to a default opt-out text when it is not configured.
				denySelection.setText(item.getDenySelectionText());
				denySelection.setTextSize(alertDenySelectionSize.floatValue());
				denySelection.setTextColor(android.graphics.Color.WHITE);
				// Mirrors every toggle into the dialog field that the close handler reads.
				denySelection.setOnCheckedChangeListener(new ChecBoxDialog$1(this));

				// The description is added before the checkbox, so it appears above it in the
				// vertical layout.
				linear.addView(description);
				linear.addView(denySelection);
				builder.setView(linear);
				// Only a positive button exists, so the checkbox is the only way to decline.
				builder.setPositiveButton(item.getButtonCloseText(),
						new ChecBoxDialog$2(this, preferences, applicationContext, interceptor));
				builder.show();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
}
