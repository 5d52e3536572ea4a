package jp.melviria.tracking.android.unity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;

import jp.melviria.tracking.android.AdStoreConnector;
import jp.melviria.tracking.android.TrackVirgin;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.AdStoreDevice;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;

public final class UnityConnector {

	private UnityConnector(){}
	
	/**
	 * The access code is stored first because later calls read it from metadata.
	 */
	public static void startApp(final Activity activity, final String accessCode, final String accessCodeVer) {
		MetaDataProxy.putString(activity, MetaData.AccessCode, accessCode);
		Logger.loadEnabledFromMeta(activity);
		try {
			// In force mode the browser opens on the calling thread. Otherwise the background
			// thread decides whether to open it.
			if ( TrackVirgin.isActivityAndForceMode(activity) ) {
			    new TrackVirgin().tryOpenBrowser(activity, null);
				// Runs on a new thread because the relaunch waits in a sleep loop.
				new Thread(new UnityConnector$1(activity)).start();
			} else {
				new Thread(new UnityConnector$2(activity)).start();
			}
		} catch (Exception e) {
			Logger.error(jp.melviria.tracking.android.bland.Service.name.getValue() + " Track", "アプリ起動に失敗しました", e);
		}
	}
	

	
    /**
     * Sleeps 700 ms. If interrupted it returns early, with only the trace printed.
     */
    static void pause(){
		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
	
    /**
     * Blocks until the app chooser is no longer on top, so it must not run on the main thread. It
     * waits indefinitely while the chooser stays open.
     */
    static void relaunchUnityPlayer(final Activity act) {
    	
		// アプリ選択画面(ResolverActivity)が閉じるまで待ってからUNITYを起動する
		boolean sendenb = true;
		while (sendenb) {
			ActivityManager am = (ActivityManager)act.getSystemService(Activity.ACTIVITY_SERVICE);
			// Assumes at least one running task. get(0) throws on an empty list.
			String name = am.getRunningTasks(1).get(0).topActivity.getClassName();
			if ("com.android.internal.app.ResolverActivity".equals(name)) {
				// 選択画面が表示中
				pause();
			} else {
				// 表示されていない
				sendenb = false;
				// One more 700 ms wait after the chooser closes, before the relaunch.
				pause();
			}
		}
    	
		Intent intent = new Intent();
		intent.setClassName(act.getApplicationContext().getPackageName() ,"com.unity3d.player.UnityPlayerProxyActivity");
		// Needed because the activity is started from the application context, not from an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.getApplicationContext().startActivity(intent);
    }	
	
	public static String getDeviceId(final Activity activity) {
		return AdStoreDevice.getDeviceId(activity);
    }
	
	/**
	 * Stores the access code before the lookup, which reads it.
	 */
	public static String startWithAccessCode(final Activity activity, final String accessCode) {
		MetaDataProxy.putString(activity, MetaData.AccessCode, accessCode);
		return AdStoreConnector.getVirginIdWithInterceptor(activity, null);
	}

	public static void setDeviceInfo(final Activity activity, final String deviceId, final String hash) {
		MetaDataProxy.putString(activity, MetaData.deviceId, deviceId);
		// Boolean.valueOf is true only for "true", ignoring case. Null or any other text gives
		// false.
		MetaDataProxy.putBoolean(activity, MetaData.hash, Boolean.valueOf(hash).booleanValue());
	}
	
	public static void startTracking(final Activity activity, final String accessCode, final String eventName, final String markName) {
		MetaDataProxy.putString(activity, MetaData.AccessCode, accessCode);
		AdStoreConnector.sendEventWithValue(activity, eventName, markName);
	}
	
	public static void startTrackingWithAccessCode(final Activity activity, final String accessCode, final String eventName) {
		// Same as startTracking, with a null mark name.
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
}
