/*
 * Native function for the AIR extension. It refreshes the log flag from app metadata, then sends
 * args[0] and args[1] as strings through sendMarkedEvent with the application context, and always
 * returns null.
 */
package jp.melviria.tracking.android.flash;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import jp.melviria.tracking.android.AdStoreConnector;
import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.utils.Logger;

public class AddCourseFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		// ログフラグ初期化
		Logger.loadEnabledFromMeta(context.getActivity().getApplicationContext());

		// Reading the args inside the try means a short array or a non-string argument is logged
		// here instead of reaching the caller.
		try {
			// addCourseのデータ送信
			AdStoreConnector.sendMarkedEvent(
					context.getActivity().getApplicationContext(),
					args[0].getAsString(),
					args[1].getAsString()
			);
		} catch (Exception e) {
			// エラーログ出力
			Logger.error(Service.name.getValue() + " AddCourse", "addCourseのデータ送信が失敗しました", e);
		}

		return null;
	}

}
