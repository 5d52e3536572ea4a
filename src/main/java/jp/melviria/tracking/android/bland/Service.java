/*
 * Fixed string constants: each entry keeps one value from the private constructor and hands it out
 * through getValue, and MetaData builds its keys from metaData's value.
 */
package jp.melviria.tracking.android.bland;

public enum Service {
	// ネームスペース
	name("AdStore Tracking"),

    // ブラウザドメイン
    browserDomain("a1.tracking.example"),

    // ソケットドメイン
    socketDomain("a1.tracking.example"),

    // メタデータインデックス
	metaData("ADSTORE_TRACKING"),

    // preferenceキー
	preference("AdStoreTrackingSharedPreference");

	private String value = null;

	private Service(String value) {
		this.value = value;
	}

	public final String getValue() {
		return this.value;
	}
}
