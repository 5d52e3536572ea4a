/*
 * Supplies the positive and negative button labels from metadata. Each falls back to a fixed label
 * when its value is null or empty.
 */
package jp.melviria.tracking.android.permission;

import android.content.Context;

import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public class ButtonItem extends AbstractItem {
	public ButtonItem(Context context) {
		super(context);
	}
	
	public final String getButtonYesText() {
		String alertButtonYes = MetaDataProxy.getString(getContext(), MetaData.alertButtonYes);
		
		// Unlike the title, an empty value is replaced as well, so neither button gets a blank
		// label.
		if ( alertButtonYes == null || alertButtonYes.equals("")) {
			alertButtonYes = "OK";
		}
		
		return alertButtonYes;
	}
	
	public final String getButtonNoText() {
		String alertButtonNo = MetaDataProxy.getString(getContext(), MetaData.alertButtonNo);
		
		if ( alertButtonNo == null || alertButtonNo.equals("")) {
			alertButtonNo = "NG";
		}
		return alertButtonNo;
	}
}
