/*
 * Reads the consent dialog's title and description from app metadata through the Context it was
 * built with, and turns a missing value into an empty string. Subclasses add their own button
 * labels through getContext.
 */
package jp.melviria.tracking.android.permission;

import android.content.Context;

import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public abstract class AbstractItem {
	private Context context = null;
	
	public AbstractItem(Context context) {
		this.context = context;
	}
	
	public final String getAlertTitle() {
		String alertTitle = MetaDataProxy.getString(context, MetaData.alertTitle);
		
		// Only null is replaced here, so an empty metadata value stays empty.
		if ( alertTitle == null ) {
			alertTitle = "";
		}
		
		return alertTitle;
	}
	
	public final String getAlertDescription() {
		String alertDescription = MetaDataProxy.getString(context, MetaData.alertDescription);
		
		if ( alertDescription == null ) {
			alertDescription = "";
		}
		
		return alertDescription;
	}

	protected final Context getContext() {
		return context;
	}
}
