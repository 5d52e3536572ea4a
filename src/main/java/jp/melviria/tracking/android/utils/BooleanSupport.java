/*
 * Converts between booleans and the text "on"/"off". isOn ignores case and treats null or any
 * other text as false.
 */
package jp.melviria.tracking.android.utils;

public final class BooleanSupport {

	private BooleanSupport() {
	}

	public static String toOnOff(boolean value) {
		return value ? "on" : "off";
	}

	public static boolean isOn(String value) {
		return "on".equalsIgnoreCase(value);
	}
}
