/*
 * Produces a device identifier for tracking, choosing its kind from a configured setting and
 * optionally hashing it with MD5. readDeviceIdType reads the kind through MetaDataProxy, which
 * checks shared preferences first and then manifest meta-data. getDeviceIdValue maps that kind to
 * one of the private readers, and isHashEnabled decides whether Crypto.md5 is applied.
 * collectDeviceInfo instead gathers every kind into one DeviceID. The UUID reader uses the same
 * preferences file as MetaDataProxy and stores its value under the key "uuid".
 */
package jp.melviria.tracking.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.entity.DeviceID;

public final class AdStoreDevice {

	/**
	 * Identifier kinds. readDeviceIdType matches the configured text against the constant names
	 * with case ignored, not against the labels, so "AndroidID" and "androidid" both select
	 * androidId.
	 */
	public enum DeviceId {

		all("All"),
		imei("IMEI"),
		uuid("UUID"),
		androidId("AndroidID"),
		macAddress("MacAddress"),
		odin("ODIN");

		private String label = null;

		DeviceId(String label) {
			this.label = label;
		}

		public String getLabel() {
			return this.label;
		}
	}

	private AdStoreDevice() {
	}

	public static String getDeviceId(Context context) {
		return getDeviceIdOfType(context, readDeviceIdType(context));
	}

	public static String getDeviceIdOfType(Context context, DeviceId deviceId) {
		// The hash branch also calls getDeviceIdValue, so the id is read once per call either way.
		// With hashing on, a null or empty value becomes null, because Crypto.md5 returns null for
		// those.
		return isHashEnabled(context) ?
		    	Crypto.md5(getDeviceIdValue(context, deviceId)) : getDeviceIdValue(context, deviceId);
	}

	/**
	 * Reads every kind of identifier, so one call reaches getMacAddress twice, directly and
	 * through getOdin, and each of those may block for seconds. With hashed true, any value that
	 * is null or empty stays null.
	 */
	public static DeviceID collectDeviceInfo(Context context, boolean hashed) {
		DeviceID id = new DeviceID();
		if (hashed) {
			id.setImei(Crypto.md5(getImei(context)));
			id.setUuid(Crypto.md5(getOrCreateUuid(context)));
			id.setMacAddress(Crypto.md5(getMacAddress(context)));
			id.setAndroidId(Crypto.md5(getAndroidId(context)));
			id.setOdin(Crypto.md5(getOdin(context)));
		} else {
			id.setImei(getImei(context));
			id.setUuid(getOrCreateUuid(context));
			id.setMacAddress(getMacAddress(context));
			id.setAndroidId(getAndroidId(context));
			id.setOdin(getOdin(context));
		}
		return id;
	}

	public static String getDeviceIdValue(Context context, DeviceId deviceId) {
		// The all kind has no combined value. It returns the IMEI, the same as imei, null and any
		// unmatched kind.
		if (DeviceId.imei.equals(deviceId)) {
			return getImei(context);
		} else if (DeviceId.all.equals(deviceId)) {
			return getImei(context);
		} else if (DeviceId.uuid.equals(deviceId)) {
			return getOrCreateUuid(context);
		} else if (DeviceId.androidId.equals(deviceId)) {
			return getAndroidId(context);
		} else if (DeviceId.macAddress.equals(deviceId)) {
			return getMacAddress(context);
		} else if (DeviceId.odin.equals(deviceId)) {
			return getOdin(context);
		} else {
			return getImei(context);
		}
	}

	public static DeviceID getDeviceInfo(Context context) {
		return collectDeviceInfo(context, false);
	}

	public static DeviceId readDeviceIdType(Context context) {
		// A missing value and any unmatched text both fall back to imei. For example, "MacAddress"
		// matches macAddress by name, while "mac" gives imei.
		String value = MetaDataProxy.getString(context, MetaData.deviceId);
		if (value == null) {
			return DeviceId.imei;
		} else if (DeviceId.uuid.name().equalsIgnoreCase(value)) {
			return DeviceId.uuid;
		} else if (DeviceId.androidId.name().equalsIgnoreCase(value)) {
			return DeviceId.androidId;
		} else if (DeviceId.macAddress.name().equalsIgnoreCase(value)) {
			return DeviceId.macAddress;
		} else if (DeviceId.odin.name().equalsIgnoreCase(value)) {
			return DeviceId.odin;
		} else if (DeviceId.all.name().equalsIgnoreCase(value)) {
			return DeviceId.all;
		} else {
			return DeviceId.imei;
		}
	}

	public static boolean isHashEnabled(Context context) {
		// Hashing stays on unless a preference or a meta-data entry sets it to false.
		return MetaDataProxy.getBoolean(context, MetaData.hash, true);
	}

	private static String getImei(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		if (telephonyManager != null) {
			imei = telephonyManager.getDeviceId();
		}

		// A missing, empty, all-zero or "0" IMEI is normalised to fifteen zeros, so this method
		// always returns a non-null string.
		if (imei == null || imei.length() == 0 || imei.equals("000000000000000") || imei.equals("0")) {
			return "000000000000000";
		} else {
			return imei;
		}
	}

	private static String getOrCreateUuid(Context context) {
		SharedPreferences preferences = MetaDataProxy.getPreferences(context);
		// The UUID is generated only when none is stored. commit writes it synchronously, so later
		// calls return the same value for as long as the preferences are kept.
		String uuid = preferences.getString(DeviceId.uuid.name(), null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			preferences.edit().putString(DeviceId.uuid.name(), uuid).commit();
		}
		return uuid;
	}

	private static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	private static String getMacAddress(Context context) {
		String macAddress = null;

		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo = wifiManager.getConnectionInfo();
			macAddress = wInfo.getMacAddress();
			// アドレスが取得できていない場合
			if (macAddress == null) {
				// WiFiが有効状態かどうかを確認
				boolean isOn = wifiManager.isWifiEnabled();
				// 無効状態の場合は、WiFiを有効状態にします。
				if (!isOn) {
					wifiManager.setWifiEnabled(true);
				}
				// MacAddressを10回取得してみる
				for (int i = 0; i < 10; i++) {
					// This makes up to ten reads with a 2-second sleep after each one, including
					// the last. An address that stays null therefore costs about 20 seconds.
					if (macAddress != null) {
						break;
					}
					wInfo = wifiManager.getConnectionInfo();
					macAddress = wInfo.getMacAddress();
					Thread.sleep(2000);
				}
				if (!isOn) {
					// If Wi-Fi started off, this extra 10-second wait runs before it is switched
					// off again. The whole method can then block for about 30 seconds.
					Thread.sleep(10000);
					// MacAddressを取得後は無効に戻します。
					wifiManager.setWifiEnabled(false);
				}
			}
		} catch (InterruptedException e) {
			// An interrupt during any sleep ends the attempt, and the method returns null.
			Logger.error(Service.name.getValue(), "割り込みが発生しました", e);
			macAddress = null;
		}
		return macAddress;


	}

	private static String getOdin(Context context) {
		// ODIN is the SHA-1 hex of the MAC address, so it is null whenever the address is null or
		// empty.
		return Crypto.sha1(getMacAddress(context));
	}
}
