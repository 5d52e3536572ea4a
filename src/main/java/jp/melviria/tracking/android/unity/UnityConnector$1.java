package jp.melviria.tracking.android.unity;

import android.app.Activity;

import jp.melviria.tracking.android.Application;
import jp.melviria.tracking.android.Rest;
import jp.melviria.tracking.android.utils.Logger;

/**
 * Force-mode worker. The tracking send waits until the relaunch returns.
 */
final class UnityConnector$1 implements Runnable {
final Activity activity;

UnityConnector$1(final Activity activity) {
	this.activity = activity;
}

@Override
public void run() {
	try {
		// The first 700 ms wait gives the browser intent time to bring up the chooser before
		// polling.
		UnityConnector.pause();
		UnityConnector.relaunchUnityPlayer(this.activity);
		Application application = Application.load(this.activity);
		Rest rest = new Rest(this.activity);
		// Runs only after the chooser has closed and the relaunch has been requested.
		rest.sendTrack();
	} catch (Exception e) {
		Logger.error(jp.melviria.tracking.android.bland.Service.name.getValue() + " Track", "track" + "のデータ送信が失敗しました", e);
	}
}
}
