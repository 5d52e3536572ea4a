/*
 * Native function that refreshes the log flag, wraps the connector's getVirginId result for the
 * application context in a native object, and returns it.
 */
package jp.melviria.tracking.android.flash;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.melviria.tracking.android.AdStoreConnector;
import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.utils.Logger;

public class GetBrowserUrlFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		// ログフラグ初期化
		Logger.loadEnabledFromMeta(context.getActivity().getApplicationContext());

		// Stays null when the lookup or newObject throws, so the caller receives null after the
		// error is logged.
		FREObject obj = null;

		try {
			// ブラウザURLの取得
			obj = FREObject.newObject(AdStoreConnector.getVirginId(context.getActivity().getApplicationContext()));

		} catch (Exception e) {
			// エラーログ出力
			Logger.error(Service.name.getValue() + " getBrowserUrl", "ブラウザURLの取得に失敗しました", e);
		}

		return obj;
	}

}
