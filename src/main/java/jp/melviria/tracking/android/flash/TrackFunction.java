/*
 * Calls the connector's start2 with the application context and returns null; unlike the other
 * functions it neither refreshes the log flag nor catches exceptions.
 */
package jp.melviria.tracking.android.flash;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.melviria.tracking.android.AdStoreConnector;

public class TrackFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		AdStoreConnector.start2(context.getActivity().getApplicationContext());

		return null;
	}

}
