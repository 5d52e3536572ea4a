/*
 * Drives the AIR extension as the AIR runtime would. setUp starts tracking support, initializes
 * FlashConnector, creates its context and gives that context an activity. call then looks a
 * function up by name in the context's function map and invokes it with its arguments wrapped as
 * FREObjects. The sending checks wait on TrackingServer for the request each function sends and
 * read its decrypted fields. The other checks cover returned strings, how order-detail text is
 * split, and a missing argument being logged with nothing sent.
 */
package jp.melviria.tracking.android.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import jp.melviria.tracking.android.TrackingSupport;
import jp.melviria.tracking.android.utils.AdStoreDevice;
import trackingserver.TrackingServer;

/** The AIR extension's functions, called by name as the AIR runtime calls them. */
@RunWith(RobolectricTestRunner.class)
public class FlashConnectorTest {
	private Context context;
	private FREContext air;

	@Before
	public void setUp() throws Exception {
		// Kept so the expected device id is computed from the same context.
		context = TrackingSupport.start();
		FlashConnector extension = new FlashConnector();
		extension.initialize();
		air = extension.createContext("");
		// The context's activity stays null until set, so it is set before any function is called.
		air.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
	}

	private FREObject call(String function, Object... args) {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			// Only Integer and String arguments are handled, and anything else fails the String
			// cast. In the order call, 360 becomes an int object and the other three arguments
			// become strings.
			objects[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i]) : FREObject.newObject((String) args[i]);
		}
		return air.getFunctions().get(function).call(air, objects);
	}

	/**
	 * Waits up to ten seconds for a request to the function and returns the fields of the oldest
	 * one received. Earlier requests for that function are never dropped here, which is why the
	 * resets below come before a repeated function name.
	 */
	private static Map<String, String> only(String function) throws InterruptedException {
		return TrackingServer.await(function, 1, 10000).get(0).fields;
	}

	@Test
	public void sendingFunctionsReachTheServerWithTheirArguments() throws Exception {
		call("track");
		assertEquals("start", only("track").get("eventType"));
		call("event", "opened");
		assertEquals("opened", only("event").get("eventCode"));
		// Clears the "opened" event, so the next only("event") sees the request that carries the
		// member id.
		TrackingServer.reset();
		call("eventWithMemberId", "levelUp", "member-9");
		assertEquals("member-9", only("event").get("memberId"));
		call("addCourse", "add", "c1");
		assertEquals("courseAdd", only("course").get("eventType"));
		TrackingServer.reset();
		call("changeCourse", "change", "c2");
		assertEquals("courseChange", only("course").get("eventType"));
		TrackingServer.reset();
		call("removeCourse", "remove", "c3");
		assertEquals("c3", only("course").get("memberId"));
		call("order", "purchase", 360, "order-5", "{A1,Tea,120,3,360}");
		Map<String, String> order = only("order");
		assertEquals("360", order.get("total"));
		assertEquals("order-5", order.get("memberId"));
		// Price and subtotal gain a decimal point while quantity keeps its text: 120 becomes 120.0
		// and 360 becomes 360.0, but 3 stays 3.
		assertEquals("{A1,Tea,120.0,3,360.0}", order.get("od"));
	}

	@Test
	public void getBrowserUrlAndGetDeviceIdReturnTheirStrings() {
		String url = call("getBrowserUrl").getAsString();
		assertEquals("https://www.example.com/welcome", TrackingSupport.virginFields(url).get("r"));
		assertEquals(AdStoreDevice.getDeviceId(context), call("getDeviceId").getAsString());
	}

	@Test
	public void orderDetailTextBecomesLinesSkippingOutsideTextAndEmptyBraces() throws Exception {
		// Only text inside non-empty braces counts. "lines:", the ", " between the lines and both
		// "{}" are dropped, leaving the A1 and B2 lines in their order.
		call("order", "purchase", 540, "order-6", "lines:{A1,Tea,120,2,240}, {}{B2,Cake,300,1,300}{}");

		assertEquals("{A1,Tea,120.0,2,240.0}{B2,Cake,300.0,1,300.0}", only("order").get("od"));
	}

	@Test
	public void missingArgumentIsLoggedAndNothingSent() throws Exception {
		call("eventWithMemberId", "levelUp");
		call("order", "purchase", 540, "order-7");

		assertFalse(ShadowLog.getLogsForTag("AdStore Tracking Event").isEmpty());
		assertFalse(ShadowLog.getLogsForTag("AdStore Tracking Order").isEmpty());
		// The sleep gives any stray request time to reach the server before the empty check, and
		// the message lists whatever did arrive.
		Thread.sleep(1000);
		assertTrue(TrackingServer.received.toString(), TrackingServer.received.isEmpty());
	}
}
