/*
 * Calls the Unity bridges' static methods the way Unity scripts would, with a plain activity as
 * the player. It first starts the app twice, in the default and then the activityAndForce browser
 * mode, and prints the activities each start opened. It then reads and changes the device ID
 * setting, sends the event and course calls one at a time while waiting for each on the tracking
 * server, and prints which access code sent what. Last it calls every AppDriverTrackerforUnity
 * method and counts the calls AppDriverTracker recorded.
 */
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Instant;
import java.util.Collections;

import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.unity.UnityConnector;
import jp.melviria.tracking.android.utils.MetaDataProxy;
import net.jalnedor.appdriver.sdk.AppDriverTracker;
import net.jalnedor.appdriver.sdk.unity.AppDriverTrackerforUnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import trackingserver.TrackingServer;

/** Unity's part: its scripts call the two bridges' static methods with the player activity. */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	/** Prints the activities started since the last call, in the order started. */
	private static void printStartedActivities() {
		// getNextStartedActivity removes each intent and hands them back newest first, so adding
		// each one at the front leaves the list in start order. The next call sees only later
		// starts.
		java.util.LinkedList<String> started = new java.util.LinkedList<String>();
		Intent intent;
		while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			// An intent with no component, such as one that opens a URL, is shown by its data
			// instead.
			started.addFirst(intent.getComponent() != null ? intent.getComponent().getClassName() : String.valueOf(intent.getData()));
		}
		for (String activity : started) {
			System.out.println("  started " + activity);
		}
	}

	@Test
	public void run() throws Exception {
		TrackingServer.start();
		// The device's clock, which Robolectric starts in 1970.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		Activity player = Robolectric.buildActivity(Activity.class).setup().get();
		// The host's task list: the app is on top once the browser chooser is gone.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = player.getComponentName();
		Shadows.shadowOf((ActivityManager) player.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		System.out.println("startApp (default mode)");
		UnityConnector.startApp(player, "UNITY-CODE-1", "1");
		TrackingServer.await("track", 1, 10000);
		// Waiting past the track gives any activity the SDK starts afterwards time to be recorded
		// before the list is read.
		Thread.sleep(2000);
		printStartedActivities();

		System.out.println("startApp (activityAndForce mode)");
		// Stored through MetaDataProxy, the mode applies to the next startApp call.
		MetaDataProxy.putString(player, MetaData.blowser, "activityAndForce");
		UnityConnector.startApp(player, "UNITY-CODE-2", "1");
		// The server's counts add up over the whole run, so the second startApp is awaited as the
		// second track.
		TrackingServer.await("track", 2, 10000);
		printStartedActivities();

		System.out.println("getDeviceId returned " + UnityConnector.getDeviceId(player));
		System.out.println("startWithAccessCode returned " + UnityConnector.startWithAccessCode(player, "UNITY-CODE-3"));
		UnityConnector.setDeviceInfo(player, "uuid", "false");
		System.out.println("after setDeviceInfo(uuid, false), getDeviceId returned " + UnityConnector.getDeviceId(player));

		UnityConnector.startTracking(player, "UNITY-CODE-4", "tutorial", "mark-1");
		// Each call is awaited before the next one, so the requests reach the server, and the
		// printed list, in call order.
		TrackingServer.await("event", 1, 10000);
		UnityConnector.startTrackingWithAccessCode(player, "UNITY-CODE-5", "stageClear");
		TrackingServer.await("event", 2, 10000);
		UnityConnector.postEventWithAccessCode(player, "UNITY-CODE-6", "buy", "buy-1");
		TrackingServer.await("course", 1, 10000);
		UnityConnector.postUpdateWithAccessCode(player, "UNITY-CODE-7", "update", "update-1");
		TrackingServer.await("course", 2, 10000);
		UnityConnector.track(player, "UNITY-CODE-8", "mark", "value-1");
		TrackingServer.await("course", 3, 10000);
		System.out.println("The tracking server received:");
		for (TrackingServer.Request request : TrackingServer.received) {
			// auth carries the access code each request was sent with, which tells the UNITY-CODE
			// calls apart.
			System.out.println("  " + request.function + " eventType=" + request.fields.get("eventType")
					+ " eventCode=" + request.fields.get("eventCode") + " accessCode=" + request.auth);
		}

		System.out.println("AppDriverTrackerforUnity:");
		AppDriverTrackerforUnity.trackEvent(1, "event-key");
		AppDriverTrackerforUnity.trackPurchase("item-1", "JPY", 120.0f, 2, "data");
		AppDriverTrackerforUnity.setDebugMode(true);
		AppDriverTrackerforUnity.setUserId("user-1");
		AppDriverTrackerforUnity.setTestMode(true);
		AppDriverTrackerforUnity.setChannel("channel-1");
		AppDriverTrackerforUnity.setLogEnabled(true);
		AppDriverTrackerforUnity.trackConversion(player, 2, "conversion-key");
		AppDriverTrackerforUnity.trackConversionWithValue(player, 3, "conversion-key", 100);
		AppDriverTrackerforUnity.trackConversionWithValueAndData(player, 4, "conversion-key", 100, "data");
		AppDriverTrackerforUnity.trackAction("open");
		AppDriverTrackerforUnity.trackActionWithData("open", "data");
		AppDriverTrackerforUnity.startUpload(player, "upload-key");
		// This gives background work time to finish, then runs whatever was posted to the main
		// thread, before the recorded calls are counted.
		Thread.sleep(500);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		System.out.println("AppDriverTracker recorded " + AppDriverTracker.calls.size() + " calls.");
	}
}
