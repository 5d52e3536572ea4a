/*
 * Native function that refreshes the log flag from app metadata, sends args[0] as a string through
 * sendEvent with the application context, and always returns null.
 */
package jp.melviria.tracking.android.flash;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.melviria.tracking.android.AdStoreConnector;
import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.utils.Logger;

public class EventFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		// ログフラグ初期化
		Logger.loadEnabledFromMeta(context.getActivity().getApplicationContext());

		// Reading the arg inside the try means an empty array or a non-string argument is logged
		// instead of thrown.
		try {
			// eventのデータ送信
			AdStoreConnector.sendEvent(context.getActivity().getApplicationContext(), args[0].getAsString());
		} catch (Exception e) {
			// エラーログ出力
			Logger.error(Service.name.getValue() + " Event", "eventのデータ送信が失敗しました", e);
		}

		return null;
	}

}
