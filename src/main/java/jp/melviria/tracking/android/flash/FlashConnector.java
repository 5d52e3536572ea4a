/*
 * Extension entry point. Each createContext call ignores the context type and returns a fresh
 * context whose getFunctions maps nine caller-visible names to the function classes of this
 * package. initialize and both dispose methods do nothing, so no state is kept between contexts.
 */
package jp.melviria.tracking.android.flash;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

public class FlashConnector implements FREExtension {

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {

		return new FREContext() {

			@Override
			public void dispose() {

			}

			@Override
			public Map<String, FREFunction> getFunctions() {
				// A new map and new function objects are built on every getFunctions call. The
				// keys are the names ActionScript passes to call, so renaming one breaks those
				// callers.
				Map<String, FREFunction> map = new HashMap<String, FREFunction>();

				// 計測
				map.put("track", new TrackFunction());

				// 基本計測
				map.put("event", new EventFunction());

				// イベント計測(会員ID付き)
				map.put("eventWithMemberId", new EventWithMemberIdFunction());

				// コースの追加・変更・削除
				map.put("addCourse", new AddCourseFunction());
				map.put("changeCourse", new ChangeCourseFunction());
				map.put("removeCourse", new RemoveCourseFunction());

				// 受注計測
				map.put("order", new OrderFunction());

				// ブラウザURLの取得
				map.put("getBrowserUrl", new GetBrowserUrlFunction());

				// 端末IDの取得
				map.put("getDeviceId", new GetDeviceIdFunction());

				return map;
			}
		};
	}

	@Override
	public void dispose() {

	}

}
