/*
 * Drives the AIR extension the way the AIR runtime would. It starts the tracking server, brings
 * the device clock to the present, builds the extension's context and gives it an activity, then
 * calls each exported function by name with FREObject arguments. Sends are not finished when a
 * call returns, so the run waits on the server for each kind of request before printing what
 * arrived. It disposes of the extension last.
 */
import android.app.Activity;
import android.os.SystemClock;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.time.Instant;

import jp.melviria.tracking.android.flash.FlashConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import trackingserver.TrackingServer;

/** The AIR runtime's part: it loads the extension and calls each function by name, as ActionScript does. */
@RunWith(RobolectricTestRunner.class)
public class AirExample {
	private FREContext air;

	private void call(String function, FREObject... args) {
		// The context itself is passed back in with the arguments, as the runtime does, and the
		// result is printed as a string or as "nothing" when it is null.
		FREObject result = air.getFunctions().get(function).call(air, args);
		System.out.println(function + " returned " + (result == null ? "nothing" : "\"" + result.getAsString() + "\""));
	}

	@Test
	public void run() throws Exception {
		TrackingServer.start();
		// The device's clock, which Robolectric starts in 1970.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());

		FlashConnector extension = new FlashConnector();
		extension.initialize();
		air = extension.createContext("");
		air.setActivity(Robolectric.buildActivity(Activity.class).setup().get());

		call("track");
		call("event", FREObject.newObject("tutorialDone"));
		call("eventWithMemberId", FREObject.newObject("levelUp"), FREObject.newObject("member-42"));
		call("addCourse", FREObject.newObject("courseAdd"), FREObject.newObject("course-1"));
		call("changeCourse", FREObject.newObject("courseChange"), FREObject.newObject("course-2"));
		call("removeCourse", FREObject.newObject("courseRemove"), FREObject.newObject("course-3"));
		// The lines use the {id,name,price,quantity,subtotal} layout that TrackingTest expects in
		// od: 120 × 2 gives 240, and the two subtotals 240 + 300 add up to the total of 540.
		call("order", FREObject.newObject("purchase"), FREObject.newObject(540), FREObject.newObject("order-1001"),
				FREObject.newObject("{A1,Potion,120,2,240}{B2,Sword,300,1,300}"));
		call("getBrowserUrl");
		call("getDeviceId");

		TrackingServer.await("track", 1, 10000);
		// Two events are expected, because event and eventWithMemberId each send one.
		TrackingServer.await("event", 2, 10000);
		TrackingServer.await("course", 3, 10000);
		TrackingServer.await("order", 1, 10000);
		System.out.println("The tracking server received:");
		for (TrackingServer.Request request : TrackingServer.received) {
			System.out.println("  " + request);
		}
		extension.dispose();
	}
}
