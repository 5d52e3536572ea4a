/*
 * Calls the tracking SDK's public entry points in the order an app might: the launch track, two
 * events, an order, the three course calls and the virgin ID. It then delivers an install-referrer
 * broadcast to its own package. Sends are not finished when each call returns, so the run waits on
 * the tracking server for each kind of request before printing everything it received.
 */
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Instant;

import jp.melviria.tracking.android.AdStoreConnector;
import jp.melviria.tracking.android.entity.AdStoreOrderDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import trackingserver.TrackingServer;

/** An app's part: it calls the tracking SDK as an app does, then prints what the tracking server received. */
@RunWith(RobolectricTestRunner.class)
public class TrackingExample {

	@Test
	public void run() throws Exception {
		TrackingServer.start();
		// The device's clock, which Robolectric starts in 1970.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		Application app = RuntimeEnvironment.getApplication();

		AdStoreConnector.start2(app);
		AdStoreConnector.sendEvent(app, "tutorialDone");
		AdStoreConnector.sendEventWithValue(app, "levelUp", "member-42");
		AdStoreOrderDetail detail = new AdStoreOrderDetail();
		// Without a subtotal, the line total is price times quantity, as TrackingTest's od
		// expects: 120.0 × 2 gives 240.0.
		detail.addLine("A1", "Potion", 120.0, 2);
		detail.addLine("B2", "Sword", 300.0, 1);
		AdStoreConnector.sendOrder(app, "purchase", 540, "order-1001", detail);
		AdStoreConnector.sendMarkedEvent(app, "courseAdd", "course-1");
		AdStoreConnector.sendConversionEvent(app, "courseChange", "course-2");
		AdStoreConnector.sendPurchaseEvent(app, "courseRemove", "course-3");
		System.out.println("getVirginId: " + AdStoreConnector.getVirginId(app));

		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(app.getPackageName())
				.putExtra("referrer", "utm_source%3Dexample%23spring%23"));
		// The broadcast reaches the install receiver only once the main looper runs.
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		TrackingServer.await("track", 1, 10000);
		TrackingServer.await("event", 2, 10000);
		TrackingServer.await("order", 1, 10000);
		TrackingServer.await("course", 3, 10000);
		TrackingServer.await("referrer", 1, 10000);
		System.out.println("The tracking server received:");
		for (TrackingServer.Request request : TrackingServer.received) {
			System.out.println("  " + request);
		}
	}
}
