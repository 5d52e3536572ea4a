/*
 * TrackingRulesTest sets active or inactive through TrackingServer.setStatus before a launch.
 */
package jp.melviria.tracking.android.code;

/** サーバから取得するブラウザ起動の状態 */
public enum BrowserStatus {
	active,
	inactive,
}
