package jp.melviria.tracking.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.melviria.tracking.android.utils.AdStoreDevice;
import jp.melviria.tracking.android.utils.Encoder;
import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class VirginUrlTest {

	@Test
	public void getVirginIdCarriesDeviceIdAccessCodeAndRedirectUrl() {
		Context context = RuntimeEnvironment.getApplication();
		String url = AdStoreConnector.getVirginId(context);

		String prefix = "https://a1.tracking.example/app/virgin?xa=";
		assertTrue(url, url.startsWith(prefix));
		Map<String, String> fields = TrackingServer.decrypt(Encoder.urlDecode(url.substring(prefix.length())));
		assertEquals(AdStoreDevice.getDeviceId(context), fields.get("u"));
		assertEquals("DEMO-ACCESS-CODE", fields.get("a"));
		assertEquals("https://www.example.com/welcome", fields.get("r"));
	}
}
