/*
 * Static bridge for a Unity host activity. Each entry point first writes the access code into
 * metadata and then hands the call to the tracking connector. startApp picks a launch mode and
 * sends the track request on a background thread. When a browser may have been opened, a worker
 * waits for the system app chooser to close and then starts the Unity player activity in a new
 * task.
 */
package jp.melviria.tracking.android.unity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;

import jp.melviria.tracking.android.AdStoreConnector;
import jp.melviria.tracking.android.Application;
import jp.melviria.tracking.android.Rest;
import jp.melviria.tracking.android.TrackVirgin;
import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.AdStoreDevice;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public final class UnityConnector {

	private UnityConnector(){}
	
	public static void startApp(final Activity activity, final String accessCode, final String accessCodeVer) {
		// Written before the logger setup and the mode check, so every later step in this method
		// runs after the new access code is in place.
		MetaDataProxy.putString(activity, MetaData.AccessCode, accessCode);
		Logger.loadEnabledFromMeta(activity);
		try {
			// In force mode the browser attempt runs here on the calling thread, and the worker
			// then relaunches Unity in every case. In default mode the worker makes its own
			// browser attempt and relaunches only if a browser opened.
			if ( TrackVirgin.isActivityAndForceMode(activity) ) {
			    new TrackVirgin().tryOpenBrowser(activity, null);
				new Thread(new ForceModeLaunch(activity)).start();
			} else {
				new Thread(new DefaultModeLaunch(activity)).start();
			}
		} catch (Exception e) {
			Logger.error(Service.name.getValue() + " Track", "アプリ起動に失敗しました", e);
		}
	}
	

	
    /**
     * Sleeps 700 ms. An interruption ends the wait early and is only printed.
     */
    static void pause(){
		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
	
    static void relaunchUnityPlayer(final Activity act) {
    	
		// アプリ選択画面(ResolverActivity)が閉じるまで待ってからUNITYを起動する
		boolean waiting = true;
		// Polls every 700 ms while the front task's top activity is the system chooser. Once the
		// chooser is gone, it waits one more 700 ms before leaving. For example, if the chooser is
		// seen on two polls, the loop sleeps three times, about 2.1 s in all.
		while (waiting) {
			ActivityManager am = (ActivityManager)act.getSystemService(Activity.ACTIVITY_SERVICE);
			String name = am.getRunningTasks(1).get(0).topActivity.getClassName();
			if ("com.android.internal.app.ResolverActivity".equals(name)) {
				// 選択画面が表示中
				pause();
			} else {
				// 表示されていない
				waiting = false;
				pause();
			}
		}
    	
		Intent intent = new Intent();
		// Targets the Unity proxy activity inside the host app's own package.
		intent.setClassName(act.getApplicationContext().getPackageName() ,"com.unity3d.player.UnityPlayerProxyActivity");
		// NEW_TASK is required because the start goes through the application context, not an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.getApplicationContext().startActivity(intent);
    }	
	
	public static String getDeviceId(final Activity activity) {
		return AdStoreDevice.getDeviceId(activity);
    }
	
	public static String startWithAccessCode(final Activity activity, final String accessCode) {
		MetaDataProxy.putString(activity, MetaData.AccessCode, accessCode);
		// Returns whatever id the connector produces, with no interceptor.
		return AdStoreConnector.getVirginIdWithInterceptor(activity, null);
	}

	public static void setDeviceInfo(final Activity activity, final String deviceId, final String hash) {
		MetaDataProxy.putString(activity, MetaData.deviceId, deviceId);
		// The hash text is parsed with Boolean.valueOf, so only a case-insensitive "true" stores
		// true. null, "1" or any other text stores false.
		MetaDataProxy.putBoolean(activity, MetaData.hash, Boolean.valueOf(hash).booleanValue());
	}
	
	public static void startTracking(final Activity activity, final String accessCode, final String eventName, final String markName) {
		MetaDataProxy.putString(activity, MetaData.AccessCode, accessCode);
		AdStoreConnector.sendEventWithValue(activity, eventName, markName);
	}
	
	public static void startTrackingWithAccessCode(final Activity activity, final String accessCode, final String eventName) {
		// Same as startTracking with a null mark name.
		startTracking(activity, accessCode, eventName, null);
	}
	
	public static void postEventWithAccessCode(final Activity activity, final String accessCode, final String eventName, final String buyId) {
		MetaDataProxy.putString(activity, MetaData.AccessCode, accessCode);
		AdStoreConnector.sendConversionEvent(activity, eventName, buyId);
	}
	
	public static void postUpdateWithAccessCode(final Activity activity, final String accessCode, final String eventName, final String updateId) {
		MetaDataProxy.putString(activity, MetaData.AccessCode, accessCode);
		AdStoreConnector.sendPurchaseEvent(activity, eventName, updateId);
	}
	
	public static void track(final Activity activity, final String accessCode, final String eventName, final String value) {
		MetaDataProxy.putString(activity, MetaData.AccessCode, accessCode);
		AdStoreConnector.sendMarkedEvent(activity, eventName, value);
	}

	/**
	 * Worker for force mode. It waits 700 ms, blocks until the chooser closes and Unity is
	 * restarted, then loads the application data and sends the track request. The send therefore
	 * happens only after the relaunch.
	 */
	static final class ForceModeLaunch implements Runnable {
		final Activity activity;

		ForceModeLaunch(final Activity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				UnityConnector.pause();
				UnityConnector.relaunchUnityPlayer(this.activity);
				Application.load(this.activity);
				new Rest(this.activity).sendTrack();
			} catch (Exception e) {
				Logger.error(Service.name.getValue() + " Track", "trackのデータ送信が失敗しました", e);
			}
		}
	}

	/**
	 * Worker for default mode. It loads the application data and passes it to the versioned
	 * browser attempt, then sends the track request.
	 */
	static final class DefaultModeLaunch implements Runnable {
		final Activity activity;

		DefaultModeLaunch(final Activity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			try {
				Application application = Application.load(this.activity);

				boolean opened = new TrackVirgin().tryOpenBrowserWithVersion(this.activity, null, application);

				if (opened) {
					// This pause runs on this worker, so sendTrack is delayed by 700 ms only when
					// a browser opened.
					UnityConnector.pause();

					// The blocking chooser wait runs on a separate thread, so the send below does
					// not wait for Unity to restart.
					new Thread(new Relaunch(this)).start();
				}
				// Runs whether or not a browser opened.
				new Rest(this.activity).sendTrack();
			} catch (Exception e) {
				Logger.error(Service.name.getValue() + " Track", "アプリ起動に失敗しました", e);
			}
		}

		/**
		 * Runs the blocking relaunch apart from DefaultModeLaunch, so its sendTrack is not delayed.
		 */
		static class Relaunch implements Runnable {
			final DefaultModeLaunch task;

			Relaunch(DefaultModeLaunch task) {
				this.task = task;
			}

			@Override
			public void run() {
				// Uses only the activity held by the outer worker.
				UnityConnector.relaunchUnityPlayer(this.task.activity);
			}
		}
	}
}
