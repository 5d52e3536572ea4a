package jp.melviria.tracking.android.entity;

/**
 * The five device ids, each null until its setter runs. Setters store the value as given, without
 * checks, and nothing here relates one id to another.
 */
public class DeviceID {

	/** imei  **/
	private String imei = null;

	/** uuid  **/
	private String uuid = null;

	/** androidId  **/
	private String androidId = null;

	/** macAddress  **/
	private String macAddress = null;

	/** odin  **/
	private String odin = null;

	/**
	 * imeiを取得します。
	 * @return imei
	 */
	public final String getImei() {
		return imei;
	}

	/**
	 * imeiを設定します。
	 * @param imei imei
	 */
	public final void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * uuidを取得します。
	 * @return uuid
	 */
	public final String getUuid() {
		return uuid;
	}

	/**
	 * uuidを設定します。
	 * @param uuid uuid
	 */
	public final void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * androidIdを取得します。
	 * @return androidId
	 */
	public final String getAndroidId() {
		return androidId;
	}

	/**
	 * androidIdを設定します。
	 * @param androidId androidId
	 */
	public final void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	/**
	 * macAddressを取得します。
	 * @return macAddress
	 */
	public final String getMacAddress() {
		return macAddress;
	}

	/**
	 * macAddressを設定します。
	 * @param macAddress macAddress
	 */
	public final void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * odinを取得します。
	 * @return odin
	 */
	public final String getOdin() {
		return odin;
	}

	/**
	 * odinを設定します。
	 * @param odin odin
	 */
	public final void setOdin(String odin) {
		this.odin = odin;
	}

}
