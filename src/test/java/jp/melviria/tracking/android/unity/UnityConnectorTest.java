/*
 * Calls UnityConnector's static methods with a Robolectric activity, then checks both the requests
 * TrackingServer records and the activities that were started. showOnTop fakes ActivityManager's
 * task list, so the connector sees either the game or the system chooser as the top activity.
 * started drains the activities launched through the application. The browser mode is set through
 * MetaDataProxy under MetaData.blowser, and TrackingServer's status answer also takes part.
 * Together these decide whether a browser opens and whether the Unity player is relaunched.
 */
package jp.melviria.tracking.android.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.melviria.tracking.android.TrackingSupport;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.Crypto;
import jp.melviria.tracking.android.utils.MetaDataProxy;
import trackingserver.TrackingServer;
import trackingserver.TrackingServer.Request;

/** UnityConnector called as Unity's scripts call it, with the player activity. */
@RunWith(RobolectricTestRunner.class)
public class UnityConnectorTest {
	/**
	 * The class the connector is expected to relaunch, as started() reports it.
	 */
	private static final String unityPlayer = "com.unity3d.player.UnityPlayerProxyActivity";
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		TrackingSupport.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Puts the game's own activity on top; the force-mode relaunch waits for this.
		showOnTop(activity.getComponentName());
	}

	/** The host's task list, as ActivityManager reports it. */
	private void showOnTop(ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top;
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// The list holds a single task and replaces any earlier list, so each call decides alone
		// what is on top.
		shadowOf(manager).setTasks(Collections.singletonList(task));
	}

	/** In the order started, what the activities started so far were: the data of a browser intent, the class of another. */
	private static List<String> started() {
		List<String> started = new ArrayList<String>();
		Intent intent;
		// getNextStartedActivity consumes the most recent start first, so inserting at index 0
		// restores start order. For example, browser then player are popped as player, browser and
		// returned as [browser, player]. An intent without a component is counted as the browser.
		// Because intents are consumed, a later call sees only newer starts.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			started.add(0, intent.getComponent() != null ? intent.getComponent().getClassName() : "browser");
		}
		return started;
	}

	@Test
	public void startAppInForceModeOpensTheBrowserRelaunchesUnityAndSendsTrack() throws Exception {
		MetaDataProxy.putString(activity, MetaData.blowser, "activityAndForce");
		UnityConnector.startApp(activity, "UNITY-CODE", "1");

		Request track = TrackingServer.await("track", 1, 10000).get(0);
		// The access code passed to startApp is expected as the request's auth header.
		assertEquals("UNITY-CODE", track.auth);
		assertEquals(List.of("browser", unityPlayer), started());
	}

	@Test
	public void otherCallsStoreTheirAccessCodeFirst() throws Exception {
		// With type "uuid" and hash "false", the device id is the raw value stored in preferences
		// under "uuid".
		UnityConnector.setDeviceInfo(activity, "uuid", "false");
		String deviceId = UnityConnector.getDeviceId(activity);
		assertEquals(MetaDataProxy.getPreferences(activity).getString("uuid", null), deviceId);
		// startWithAccessCode returns a URL whose "a" field is the access code.
		assertEquals("CODE-0", TrackingSupport.virginFields(UnityConnector.startWithAccessCode(activity, "CODE-0")).get("a"));

		UnityConnector.startTracking(activity, "CODE-1", "tutorial", "mark-1");
		// Nothing is reset between these calls, so await counts requests per function cumulatively
		// (event 1, then 2) and the index picks the newest.
		assertEquals("CODE-1", TrackingServer.await("event", 1, 10000).get(0).auth);
		UnityConnector.startTrackingWithAccessCode(activity, "CODE-2", "stage");
		assertEquals("CODE-2", TrackingServer.await("event", 2, 10000).get(1).auth);
		UnityConnector.postEventWithAccessCode(activity, "CODE-3", "buy", "buy-1");
		assertEquals("CODE-3", TrackingServer.await("course", 1, 10000).get(0).auth);
		UnityConnector.postUpdateWithAccessCode(activity, "CODE-4", "update", "update-1");
		assertEquals("CODE-4", TrackingServer.await("course", 2, 10000).get(1).auth);
		UnityConnector.track(activity, "CODE-5", "mark", "value-1");
		assertEquals("CODE-5", TrackingServer.await("course", 3, 10000).get(2).auth);

		List<Request> events = TrackingServer.requests("event");
		assertEquals("mark-1", events.get(0).fields.get("memberId"));
		// startTracking's last argument becomes memberId, while startTrackingWithAccessCode sends
		// none.
		assertFalse(events.get(1).fields.containsKey("memberId"));
		List<Request> courses = TrackingServer.requests("course");
		// The course type does not follow the method name: postEventWithAccessCode sends
		// courseChange, postUpdateWithAccessCode sends courseRemove and track sends courseAdd.
		// Each uses its last argument as memberId.
		assertEquals("courseChange buy-1", courses.get(0).fields.get("eventType") + " " + courses.get(0).fields.get("memberId"));
		assertEquals("courseRemove update-1", courses.get(1).fields.get("eventType") + " " + courses.get(1).fields.get("memberId"));
		assertEquals("courseAdd value-1", courses.get(2).fields.get("eventType") + " " + courses.get(2).fields.get("memberId"));
		// Every request, including the status and track ones, must carry its code both as the auth
		// header and as the accessCode field.
		for (Request request : TrackingServer.received) {
			assertEquals(request.auth, request.fields.get("accessCode"));
		}
	}

	@Test
	public void forceModeWaitsWhileTheChooserIsOnTopAndSendsTrackAfterTheRelaunch() throws Exception {
		MetaDataProxy.putString(activity, MetaData.blowser, "activityAndForce");
		// The system chooser on top stands for the browser picker still being open.
		showOnTop(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
		UnityConnector.startApp(activity, "UNITY-CODE", "1");

		Thread.sleep(2500);
		assertTrue(TrackingServer.requests("track").isEmpty());
		// After 2.5 seconds the browser has started but no track was sent and no relaunch
		// happened, so the connector is still waiting.
		assertEquals(List.of("browser"), started());
		showOnTop(activity.getComponentName());
		assertEquals(1, TrackingServer.await("track", 1, 10000).size());
		// Once the game is back on top, the track arrives and only the relaunch is new, because
		// the browser start was already drained.
		assertEquals(List.of(unityPlayer), started());
	}

	@Test
	public void defaultModeRelaunchesOnlyWhenTheBrowserOpened() throws Exception {
		// Arguments are browserStatus, notOpenBrowserVersion and packetStatus; an inactive browser
		// status means no browser and so no relaunch.
		TrackingServer.setStatus("inactive", "", "active");
		UnityConnector.startApp(activity, "UNITY-CODE", "1");
		TrackingServer.await("track", 1, 10000);
		Thread.sleep(1000);
		assertTrue(started().isEmpty());

		TrackingServer.setStatus("active", "", "active");
		UnityConnector.startApp(activity, "UNITY-CODE", "1");
		// Count 2 because the first startApp's track is still recorded.
		TrackingServer.await("track", 2, 10000);
		Thread.sleep(2000);
		assertEquals(List.of("browser", unityPlayer), started());
	}

	@Test
	public void setDeviceInfoTypeAndHashChangeTheDeviceId() {
		UnityConnector.setDeviceInfo(activity, "uuid", "true");
		String deviceId = UnityConnector.getDeviceId(activity);
		String uuid = MetaDataProxy.getPreferences(activity).getString("uuid", null);
		// Hash "true" makes the device id the MD5 of the stored uuid.
		assertEquals(Crypto.md5(uuid), deviceId);
		UnityConnector.setDeviceInfo(activity, "imei", "false");
		assertEquals("000000000000000", UnityConnector.getDeviceId(activity));
		UnityConnector.setDeviceInfo(activity, "imei", null);
		// A null hash flag behaves like "false" and leaves the imei value unhashed.
		assertEquals("000000000000000", UnityConnector.getDeviceId(activity));
	}
}
