/*
 * Shared set-up and helpers for the SDK tests. start brings the tracking server up with nothing
 * recorded, sets the device clock and clears the SDK's preferences. virginFields turns a virgin
 * URL back into its fields, and startedUrls collects the URLs of the activities the SDK started.
 */
package jp.melviria.tracking.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import jp.melviria.tracking.android.utils.Encoder;
import jp.melviria.tracking.android.utils.MetaDataProxy;
import trackingserver.TrackingServer;

/** Test set-up shared by the SDK's tests: the server stand-in running, the clock set, no stored state. */
public final class TrackingSupport {
	/**
	 * Every virgin URL must begin with this, followed by its encrypted payload after xa=.
	 */
	public static final String virginPrefix = "https://a1.tracking.example/app/virgin?xa=";

	private TrackingSupport() {
	}

	public static Context start() throws Exception {
		TrackingServer.start();
		TrackingServer.reset();
		// Robolectric's device clock starts in 1970; a real device's is set.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		Context context = RuntimeEnvironment.getApplication();
		// The preferences are cleared so that every test starts as a first launch with no stored
		// status, referrer or UUID.
		MetaDataProxy.getPreferences(context).edit().clear().commit();
		return context;
	}

	/** The fields of a virgin URL, decrypted as the server does. */
	public static Map<String, String> virginFields(String url) {
		// Any other URL fails the test, with the URL as the failure message.
		if (!url.startsWith(virginPrefix)) {
			throw new AssertionError(url);
		}
		return TrackingServer.decrypt(Encoder.urlDecode(url.substring(virginPrefix.length())));
	}

	/** The URLs of the activities started so far, waiting first for the SDK's threads. */
	public static List<String> startedUrls(long waitMs) throws InterruptedException {
		Thread.sleep(waitMs);
		shadowOf(Looper.getMainLooper()).idle();
		Application application = RuntimeEnvironment.getApplication();
		List<String> urls = new ArrayList<String>();
		Intent intent;
		// Each intent is removed as it is read, so a later call sees only newer starts; an intent
		// without data gives "null".
		while ((intent = shadowOf(application).getNextStartedActivity()) != null) {
			urls.add(String.valueOf(intent.getData()));
		}
		return urls;
	}
}
