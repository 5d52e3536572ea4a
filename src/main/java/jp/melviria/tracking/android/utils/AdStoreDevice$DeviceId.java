package jp.melviria.tracking.android.utils;

public enum AdStoreDevice$DeviceId {

	all("All"),
	imei("IMEI"),
	uuid("UUID"),
	androidId("AndroidID"),
	macAddress("MacAddress"),
	odin("ODIN");

	private String label = null;

	AdStoreDevice$DeviceId(String label) {
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}
}
