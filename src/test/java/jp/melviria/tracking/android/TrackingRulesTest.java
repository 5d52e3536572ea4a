/*
 * Tests the rules behind the tracking SDK's sends, consent dialogs and install receiver. They
 * cover when the browser opens, when a stored status or an unanswered or declined consent blocks
 * sending, where the access code and referrer come from, and which device ID fields go out. setUp
 * starts the tracking server and clears the stored preferences, so each test begins as a first
 * launch. Tests set metadata through MetaDataProxy, drive AdStoreConnector or a broadcast, and
 * check what the server received or which URLs were opened. Where nothing should arrive, a fixed
 * sleep takes the place of waiting for a request.
 */
package jp.melviria.tracking.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.calrelin.android.farawaykingdom.FKBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.permission.DialogType;
import jp.melviria.tracking.android.utils.Crypto;
import jp.melviria.tracking.android.utils.MetaDataProxy;
import trackingserver.TrackingServer;

/** The rules that the tracking SDK's sends, dialogs and receiver rest on. */
@RunWith(RobolectricTestRunner.class)
public class TrackingRulesTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = TrackingSupport.start();
	}

	@Test
	public void forceModeOpensTheBrowserOnFirstLaunchOnly() throws Exception {
		MetaDataProxy.putString(context, MetaData.blowser, "activityAndForce");
		AdStoreConnector.start2(context);
		TrackingServer.await("track", 1, 10000);
		// Preferences were cleared in setUp, so only the first call counts as a first launch. The
		// second call still sends track but must not reopen the browser.
		AdStoreConnector.start2(context);

		assertEquals(2, TrackingServer.await("track", 2, 10000).size());
		// startedUrls drains the recorded starts, so this one call sees the openings from both
		// launches.
		List<String> opened = TrackingSupport.startedUrls(0);
		assertEquals(1, opened.size());
		assertEquals("https://www.example.com/welcome", TrackingSupport.virginFields(opened.get(0)).get("r"));
	}

	@Test
	public void interceptorIsToldInsteadOfARedirectParameter() throws Exception {
		MetaDataProxy.putString(context, MetaData.blowser, "activityAndForce");
		final List<Context> told = new ArrayList<Context>();
		AdStoreConnector.startWithInterceptor(context, new BrowserInterceptor() {
			@Override
			public void onBrowserOpened(Context opened) {
				told.add(opened);
			}
		});

		// The interceptor is called before startWithInterceptor returns, with the same context.
		// Instead of carrying the redirect as r, the virgin URL leaves it out.
		// getVirginIdWithInterceptor does the same, with told::add as the interceptor.
		assertEquals(1, told.size());
		assertSame(context, told.get(0));
		List<String> opened = TrackingSupport.startedUrls(0);
		assertEquals(1, opened.size());
		assertFalse(TrackingSupport.virginFields(opened.get(0)).containsKey("r"));
		assertFalse(TrackingSupport.virginFields(AdStoreConnector.getVirginIdWithInterceptor(context, told::add)).containsKey("r"));
	}

	@Test
	public void laterLaunchOpensTheBrowserOnlyAsStatusAndVersionAllow() throws Exception {
		// With the app at version 1.0, a later launch opens nothing while the status is inactive
		// or the server's version is 1.0, and it opens the browser once when the version is 0.9.
		// Each startedUrls call drains, so each check sees only its own launch.
		TrackingServer.setStatus("inactive", "", "active");
		AdStoreConnector.start2(context);
		TrackingServer.await("track", 1, 10000);
		assertTrue(TrackingSupport.startedUrls(0).isEmpty());

		TrackingServer.setStatus("active", "1.0", "active");
		AdStoreConnector.start2(context);
		TrackingServer.await("track", 2, 10000);
		assertTrue(TrackingSupport.startedUrls(0).isEmpty());

		TrackingServer.setStatus("active", "0.9", "active");
		AdStoreConnector.start2(context);
		TrackingServer.await("track", 3, 10000);
		assertEquals(1, TrackingSupport.startedUrls(0).size());
	}

	@Test
	public void economyModeSendsTrackOnce() throws Exception {
		MetaDataProxy.putBoolean(context, MetaData.EconomyMode, true);
		AdStoreConnector.start2(context);
		TrackingServer.await("track", 1, 10000);
		AdStoreConnector.start2(context);

		// Both launches load the status, but with EconomyMode on the second launch sends no track.
		// The await gives up after 1500 ms and returns the single track.
		assertEquals(2, TrackingServer.await("status", 2, 10000).size());
		assertEquals(1, TrackingServer.await("track", 2, 1500).size());
	}

	@Test
	public void storedStopStatusSendsNothing() throws Exception {
		MetaDataProxy.getPreferences(context).edit().putString(Rest.packetStatusKey, "stop").commit();
		AdStoreConnector.sendEvent(context, "blocked");
		AdStoreConnector.sendMarkedEvent(context, "blocked", "m");

		// Sends run on other threads, so the check that nothing arrived is made only after a fixed
		// wait.
		Thread.sleep(1500);
		assertTrue(TrackingServer.received.toString(), TrackingServer.received.isEmpty());
	}

	@Test
	public void appWithoutMetaDataSendsWithTheAccessCodeFromPreferences() throws Exception {
		// With the manifest metadata gone, the test expects the access code stored through
		// MetaDataProxy to be sent as auth.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = null;
		MetaDataProxy.putString(context, MetaData.AccessCode, "STORED-CODE");
		AdStoreConnector.sendEvent(context, "opened");

		assertEquals("STORED-CODE", TrackingServer.await("event", 1, 10000).get(0).auth);
	}

	@Test
	public void noDialogWithoutAnAlertTitle() {
		Activity activity = Robolectric.buildActivity(FKBaseActivity.class).setup().get();
		AdStoreConnector.showPermissionDialog(DialogType.button, activity);
		AdStoreConnector.showPermissionDialogForBrowser(DialogType.checkbox, activity);

		// Without an alertTitle, neither dialog is shown, whatever its type.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void consentTitleBlocksSendingAndDeclineKeepsItBlocked() throws Exception {
		MetaDataProxy.putString(context, MetaData.alertTitle, "Send usage data?");
		// Before the dialog is answered, the consent title alone holds back both this event and
		// the launch track.
		AdStoreConnector.sendEvent(context, "beforeAnswer");
		AdStoreConnector.start2(context);
		Activity activity = Robolectric.buildActivity(FKBaseActivity.class).setup().get();

		AdStoreConnector.showPermissionDialog(DialogType.button, activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AdStoreConnector.sendEvent(context, "afterDecline");

		// Answered once, the dialog does not come back, unless shown for the browser.
		ShadowAlertDialog.reset();
		AdStoreConnector.showPermissionDialog(DialogType.button, activity);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		Thread.sleep(1500);
		assertTrue(TrackingServer.received.toString(), TrackingServer.received.isEmpty());
	}

	@Test
	public void checkboxDialogChecksBlockAndUncheckedCloseStartsTracking() throws Exception {
		MetaDataProxy.putString(context, MetaData.alertTitle, "Send usage data?");
		Activity activity = Robolectric.buildActivity(FKBaseActivity.class).setup().get();

		AdStoreConnector.showPermissionDialog(DialogType.checkbox, activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is a LinearLayout whose second child is the opt-out checkbox; checking
		// it before OK keeps sending blocked.
		LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
		((CheckBox) layout.getChildAt(1)).setChecked(true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AdStoreConnector.sendEvent(context, "afterOptOut");
		Thread.sleep(1500);
		assertTrue(TrackingServer.received.toString(), TrackingServer.received.isEmpty());

		// Shown again for the browser, the dialog appears despite the earlier answer, and OK with
		// the box unchecked starts tracking with one track.
		AdStoreConnector.showPermissionDialogForBrowser(DialogType.checkbox, activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, TrackingServer.await("track", 1, 10000).size());
	}

	@Test
	public void referrerThatDiffersFromTheSettingOpensNothing() throws Exception {
		MetaDataProxy.putString(context, MetaData.blowser, "referrer");
		MetaDataProxy.putString(context, MetaData.referrer, "utm_source%3Dad");
		// This referrer does not match the configured one, so it is stored as received but opens
		// no browser and sends no referrer request.
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(context.getPackageName())
				.putExtra("referrer", "utm_source%3Dother"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("utm_source%3Dother", AdStoreInstallReceiver.getReferrer(context));
		// The 500 ms wait before draining the started activities also covers the check of received
		// requests that follows.
		assertTrue(TrackingSupport.startedUrls(500).isEmpty());
		assertTrue(TrackingServer.received.isEmpty());
	}

	@Test
	public void trackCarriesTheStoredReferrer() throws Exception {
		// The referrer stored under REFERRER_KEY goes out in track's publisherKey with a referrer=
		// prefix.
		MetaDataProxy.getPreferences(context).edit().putString(AdStoreInstallReceiver.REFERRER_KEY, "utm_source%3Dad").commit();
		AdStoreConnector.start2(context);

		assertEquals("referrer=utm_source%3Dad", TrackingServer.await("track", 1, 10000).get(0).fields.get("publisherKey"));
	}

	@Test
	public void emptyOrMissingEventValueIsLeftOut() throws Exception {
		AdStoreConnector.sendEvent(context, "noValue");
		AdStoreConnector.sendEventWithValue(context, "emptyValue", "");

		List<TrackingServer.Request> events = TrackingServer.await("event", 2, 10000);
		assertEquals(2, events.size());
		for (TrackingServer.Request event : events) {
			// Neither a missing value nor an empty one adds memberId.
			assertFalse(event.toString(), event.fields.containsKey("memberId"));
		}
	}

	@Test
	public void allIdsModeSendsEveryIdHashed() throws Exception {
		MetaDataProxy.putString(context, MetaData.deviceId, "all");
		AdStoreConnector.sendEvent(context, "ids");

		Map<String, String> fields = TrackingServer.await("event", 1, 10000).get(0).fields;
		assertEquals("IMEI", fields.get("udidType"));
		assertEquals("on", fields.get("udidHash"));
		// The test expects the md5 of this fixed IMEI in both imei and udid, and uuid to be the
		// md5 of the UUID the SDK stored in preferences.
		assertEquals(Crypto.md5("000000000000000"), fields.get("imei"));
		assertEquals(fields.get("imei"), fields.get("udid"));
		assertEquals(Crypto.md5(MetaDataProxy.getPreferences(context).getString("uuid", null)), fields.get("uuid"));
	}
}
