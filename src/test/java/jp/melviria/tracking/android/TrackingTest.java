/*
 * Tests each thing the tracking SDK does through AdStoreConnector and the install receiver: the
 * launch track, events, orders, course calls, the consent dialog, the virgin URL, the referrer
 * broadcast and the device ID fields. Each test calls the SDK, waits on the tracking server for
 * the expected request and checks its fields against the access code DEMO-ACCESS-CODE and app
 * version 1.0. setUp begins each test with a server that has recorded nothing and with empty
 * preferences.
 */
package jp.melviria.tracking.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calrelin.android.farawaykingdom.FKBaseActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.melviria.tracking.android.aso.AsoManager;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.entity.AdStoreOrderDetail;
import jp.melviria.tracking.android.permission.DialogType;
import jp.melviria.tracking.android.utils.AdStoreDevice;
import jp.melviria.tracking.android.utils.MetaDataProxy;
import trackingserver.TrackingServer;
import trackingserver.TrackingServer.Request;

/** One test for each thing the tracking SDK does, through AdStoreConnector and the install receiver. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = TrackingSupport.start();
	}

	@Test
	public void launchLoadsStatusThenSendsTrack() throws Exception {
		AdStoreConnector.start2(context);

		Request track = TrackingServer.await("track", 1, 10000).get(0);
		// The status is loaded before track goes out, so by the time track arrives exactly one
		// status request is there.
		assertEquals(1, TrackingServer.requests("status").size());
		// The access code travels both as the request's auth and as the accessCode field.
		assertEquals("DEMO-ACCESS-CODE", track.auth);
		assertEquals("start", track.fields.get("eventType"));
		assertEquals("DEMO-ACCESS-CODE", track.fields.get("accessCode"));
		assertEquals("1.0", track.fields.get("appVersion"));
	}

	@Test
	public void sendEventWithValueSendsCustomEventWithMemberId() throws Exception {
		AdStoreConnector.sendEventWithValue(context, "levelUp", "member-7");

		Map<String, String> fields = TrackingServer.await("event", 1, 10000).get(0).fields;
		assertEquals("custom", fields.get("eventType"));
		assertEquals("levelUp", fields.get("eventCode"));
		assertEquals("member-7", fields.get("memberId"));
	}

	@Test
	public void sendOrderSendsTotalAndEncodedLines() throws Exception {
		AdStoreOrderDetail detail = new AdStoreOrderDetail();
		// The first line's subtotal is worked out as 120.0 × 2 = 240.0, and the second's is given
		// as 300.0. Each line is written as {id,name,price,quantity,subtotal}, the lines are
		// joined with no separator, and total is sent as given.
		detail.addLine("A1", "Tea", 120.0, 2);
		detail.addLine("B2", "Cake", 300.0, 1, 300.0);
		AdStoreConnector.sendOrder(context, "purchase", 540, "order-1", detail);

		Map<String, String> fields = TrackingServer.await("order", 1, 10000).get(0).fields;
		assertEquals("itemOrder", fields.get("eventType"));
		assertEquals("purchase", fields.get("eventCode"));
		assertEquals("order-1", fields.get("memberId"));
		assertEquals("540", fields.get("total"));
		assertEquals("{A1,Tea,120.0,2,240.0}{B2,Cake,300.0,1,300.0}", fields.get("od"));
	}

	@Test
	public void courseCallsSendTheirEventTypes() throws Exception {
		AdStoreConnector.sendMarkedEvent(context, "add", "c1");
		AdStoreConnector.sendConversionEvent(context, "change", "c2");
		AdStoreConnector.sendPurchaseEvent(context, "remove", "c3");

		List<Request> courses = TrackingServer.await("course", 3, 10000);
		assertEquals(3, courses.size());
		// The three sends may arrive in any order, so each request is matched against all three
		// expected combinations.
		for (Request course : courses) {
			String code = course.fields.get("eventCode");
			String type = course.fields.get("eventType");
			assertTrue(course.toString(), code.equals("add") && type.equals("courseAdd") && course.fields.get("memberId").equals("c1")
					|| code.equals("change") && type.equals("courseChange") && course.fields.get("memberId").equals("c2")
					|| code.equals("remove") && type.equals("courseRemove") && course.fields.get("memberId").equals("c3"));
		}
	}

	@Test
	public void acceptingTheConsentDialogAllowsSendingAndStartsTracking() throws Exception {
		MetaDataProxy.putString(context, MetaData.alertTitle, "Send usage data?");
		Activity activity = Robolectric.buildActivity(FKBaseActivity.class).setup().get();

		AdStoreConnector.showPermissionDialog(DialogType.button, activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// Accepting consent starts tracking at once, so one track arrives without a start2 call,
		// and sending is allowed from then on.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, TrackingServer.await("track", 1, 10000).size());
		AdStoreConnector.sendEvent(context, "afterConsent");
		assertEquals(1, TrackingServer.await("event", 1, 10000).size());
	}

	@Test
	public void getVirginIdCarriesDeviceIdAccessCodeAndRedirectUrl() {
		// In the virgin URL's fields, u is the device ID, a the access code and r the redirect.
		Map<String, String> fields = TrackingSupport.virginFields(AdStoreConnector.getVirginId(context));

		assertEquals(AdStoreDevice.getDeviceId(context), fields.get("u"));
		assertEquals("DEMO-ACCESS-CODE", fields.get("a"));
		assertEquals("https://www.example.com/welcome", fields.get("r"));
	}

	@Test
	public void installReferrerIsStoredOpensRedirectSendsMarkAndStartsAso() throws Exception {
		MetaDataProxy.putString(context, MetaData.blowser, "referrer");
		MetaDataProxy.putString(context, MetaData.referrer, "utm_source%3Dad");
		MetaDataProxy.putString(context, MetaData.AsoManager, "active");

		// The referrer matches the configured one up to the first %23, so the receiver stores that
		// part and sends a referrer request whose mk is the marked part "spring". It also opens
		// the redirect in the browser and, with AsoManager set to active, starts the AsoManager
		// service.
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(context.getPackageName())
				.putExtra("referrer", "utm_source%3Dad%23spring%23"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("utm_source%3Dad", AdStoreInstallReceiver.getReferrer(context));
		Map<String, String> fields = TrackingServer.await("referrer", 1, 10000).get(0).fields;
		assertEquals("spring", fields.get("mk"));
		List<String> opened = TrackingSupport.startedUrls(0);
		assertEquals(1, opened.size());
		assertEquals("https://www.example.com/welcome", TrackingSupport.virginFields(opened.get(0)).get("r"));
		// Started services are recorded apart from activities, so the ASO start is read
		// separately.
		Intent service = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AsoManager.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void deviceIdFollowsTheConfiguredTypeAndHash() throws Exception {
		MetaDataProxy.putString(context, MetaData.deviceId, "uuid");
		// With hash off, udid is the raw UUID the SDK stored under uuid, and udidHash reads off.
		MetaDataProxy.putBoolean(context, MetaData.hash, false);
		AdStoreConnector.sendEvent(context, "id");

		Map<String, String> fields = TrackingServer.await("event", 1, 10000).get(0).fields;
		String uuid = MetaDataProxy.getPreferences(context).getString("uuid", null);
		assertNotNull(uuid);
		assertEquals(uuid, fields.get("udid"));
		assertEquals("UUID", fields.get("udidType"));
		assertEquals("off", fields.get("udidHash"));
	}
}
