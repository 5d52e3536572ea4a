package jp.melviria.tracking.android;

/** メタデータ _BROWSER に設定するブラウザ起動モード */
public enum Browser {
	// referrer受信時のみブラウザを開く
	referrer,

	// 初回起動時に必ずブラウザを開く
	activityAndForce,
}
