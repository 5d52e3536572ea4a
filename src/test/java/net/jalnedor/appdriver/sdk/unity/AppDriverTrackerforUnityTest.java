/*
 * Calls AppDriverTrackerforUnity's static methods and reads AppDriverTracker's call log. Each
 * logged entry shows whether the call reached the tracker and whether Unity mode was on at that
 * moment. Some wrappers switch Unity mode on before passing the call through, and others leave it
 * as found.
 */
package net.jalnedor.appdriver.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.Arrays;

import net.jalnedor.appdriver.sdk.AppDriverTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppDriverTrackerforUnity called as Unity's scripts call it. */
@RunWith(RobolectricTestRunner.class)
public class AppDriverTrackerforUnityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Unity mode and the call log are static and outlive each test, so both are put back to
		// off and empty.
		AppDriverTracker.setUnityMode(false);
		AppDriverTracker.calls.clear();
	}

	@Test
	public void callsReachTheTrackerAndUploadRunsOnTheMainLooper() throws Exception {
		// Logged with unity=on, so this wrapper switches Unity mode on itself.
		AppDriverTrackerforUnity.trackConversion(context, 3, "key");
		AppDriverTrackerforUnity.startUpload(context, "upload-key");
		Thread.sleep(500);
		// The sleep gives the upload's background work time to post to a handler, and idling the
		// main looper runs what was posted. Without the idle the upload line would be missing, and
		// the expected mainThread=true shows the record ran on the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("trackConversion(3,key) unity=on", "upload(upload-key) mainThread=true unity=on"),
				AppDriverTracker.calls);
	}

	@Test
	public void trackEventPurchaseAndSettersLeaveUnityModeAndTheOthersSetIt() {
		AppDriverTrackerforUnity.trackEvent(1, "event");
		AppDriverTrackerforUnity.trackPurchase("item", "JPY", 120.0f, 2, "data");
		AppDriverTrackerforUnity.setDebugMode(true);
		AppDriverTrackerforUnity.setUserId("user");
		AppDriverTrackerforUnity.setTestMode(true);
		AppDriverTrackerforUnity.setChannel("channel");
		AppDriverTrackerforUnity.setLogEnabled(true);
		AppDriverTrackerforUnity.trackConversionWithValue(context, 2, "key", 5);
		// The call above turned Unity mode on, so it is switched off again. Each following call
		// must then switch it on by itself to log unity=on.
		AppDriverTracker.setUnityMode(false);
		AppDriverTrackerforUnity.trackConversionWithValueAndData(context, 2, "key", 5, "data");
		AppDriverTracker.setUnityMode(false);
		AppDriverTrackerforUnity.trackAction("open");
		AppDriverTracker.setUnityMode(false);
		AppDriverTrackerforUnity.trackActionWithData("open", "data");

		// The log keeps call order, and the float price 120.0f prints as 120.0.
		assertEquals(Arrays.asList(
				"trackEvent(1,event) unity=off",
				"trackPurchase(item,JPY,120.0,2,data) unity=off",
				"setDebugMode(true) unity=off",
				"setUserId(user) unity=off",
				"setTestMode(true) unity=off",
				"setChannel(channel) unity=off",
				"setLogEnabled(true) unity=off",
				"trackConversionWithValue(2,key,5) unity=on",
				"trackConversionWithValueAndData(2,key,5,data) unity=on",
				"trackAction(open) unity=on",
				"trackActionWithData(open,data) unity=on"), AppDriverTracker.calls);
	}
}
