/*
 * Keys for metadata lookups: each constant joins Service.metaData's value with its own suffix, so
 * every key shares one prefix and differs only by suffix.
 */
package jp.melviria.tracking.android.code;

import jp.melviria.tracking.android.bland.Service;

public enum MetaData {
	// 遷移先URL
	RedirectUrl("_REDIRECT_URL"),

	// アクセスコード
	AccessCode("_ACCESS_CODE"),

	// ログ出力
	Log("_LOG"),

	// リファラ
	referrer("_REFERRER"),

	// ブラウザ
	blowser("_BROWSER"),

	// 端末ID
	deviceId("_DEVICE_ID"),

	// 端末IDハッシュ値
	hash("_DEVICE_ID_HASH"),

	// アラートタイトル
	alertTitle("_ALERT_TITLE"),

	// アラート文章
	alertDescription("_ALERT_DESCRIPTION"),

	// アラート拒否選択肢文字
	alertDenySelection("_ALERT_DENY_MSG"),

	// アラート閉じるボタン文字
	alertButtonClose("_ALERT_BUTTON_CLOSE"),

	// アラートはいボタン文字
	alertButtonYes("_ALERT_BUTTON_YES"),

	// アラートいいえボタン文字
	alertButtonNo("_ALERT_BUTTON_NO"),

    // エコノミーモード
    EconomyMode("_ECONOMY_MODE"),

    // ASOマネージャ
    AsoManager("_ASO_MANAGER"),
    ;

	private String key = null;

	private MetaData(String suffix) {
		// Runs once per constant when the enum first loads, so AccessCode's key is the metaData
		// value followed directly by _ACCESS_CODE, with no separator added.
		this.key = Service.metaData.getValue() + suffix;
	}

	public final String getKey() {
		return this.key;
	}
}
