/*
 * Holds whether data may be sent and whether the consent dialog is still due, read from shared
 * preferences. With no alert title configured, no dialog is used: sendData is true and
 * showedDialog is false. With a title and no stored answer, sendData reads false and showedDialog
 * reads true. The dialog is then shown, and nothing counts as allowed until the user answers.
 */
package jp.melviria.tracking.android.permission;

import android.content.Context;
import android.content.SharedPreferences;

import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public class Status {
	private boolean sendData = true;
	private boolean showedDialog = false;
	
	public static final Status loadStatus(Context context) {
		Status status = new Status();
		try {
			SharedPreferences preferences = MetaDataProxy.getPreferences(context);
			String alertTitle = MetaDataProxy.getString(context, MetaData.alertTitle);
			// A null or empty title both mean that no consent dialog is configured.
			if ((alertTitle == null) || (alertTitle.equals(""))) {
				Logger.debug("SDK don't find Title ", null);
				status.setSendData(true);
				status.setShowedDialog(false);
			} else {
				status.setSendData(preferences.getBoolean(AbstractDialog.SEND_DATA_KEY, false));
				status.setShowedDialog(preferences.getBoolean(AbstractDialog.SHOWED_DIALOG_KEY, true));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure reading metadata or preferences gives false for both, so neither sending
			// nor the dialog is allowed.
			status.setSendData(false);
			status.setShowedDialog(false);
		}
		
		return status;
	}
	
	public final void setSendData(final boolean sendData) {
		this.sendData = sendData;
	}
	
	public final boolean isSendData() {
		return sendData;
	}
	
	public final void setShowedDialog(final boolean showedDialog) {
		this.showedDialog = showedDialog;
	}
	
	public final boolean isShowedDialog() {
		return showedDialog;
	}
}
