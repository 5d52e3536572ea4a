/*
 * Supplies the opt-out checkbox label and the close-button label from metadata. Each is replaced
 * by a fixed Japanese default when its value is null or empty.
 */
package jp.melviria.tracking.android.permission;

import android.content.Context;

import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public class ChecBoxItem extends AbstractItem {
	public ChecBoxItem(Context context) {
		super(context);
	}
	
	public final String getDenySelectionText() {
		String alertDenySelection = MetaDataProxy.getString(getContext(), MetaData.alertDenySelection);
		
		if ( alertDenySelection == null || alertDenySelection.equals("")) {
			// This default is shown beside the opt-out checkbox in ChecBoxDialog.
			alertDenySelection = "IMEIを送信しない";
		}
		
		return alertDenySelection;
	}
	
	public final String getButtonCloseText() {
		String alertButtonClose = MetaDataProxy.getString(getContext(), MetaData.alertButtonClose);
		
		if ( alertButtonClose == null || alertButtonClose.equals("")) {
			alertButtonClose = "閉じる";
		}
		
		return alertButtonClose;
	}
}
