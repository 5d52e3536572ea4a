/*
 * A Service whose onBind returns null: it can be started, as TrackingTest checks, but not bound.
 */
package jp.melviria.tracking.android.aso;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** ASOマネージャのサービス（Virginが起動する） */
public class AsoManager extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
