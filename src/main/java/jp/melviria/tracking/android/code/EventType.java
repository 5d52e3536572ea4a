/*
 * Values sent as eventType; the tests expect each of them in the requests.
 */
package jp.melviria.tracking.android.code;

/** 送信するイベントの種類 */
public enum EventType {
	start,
	custom,
	courseAdd,
	courseChange,
	courseRemove,
	itemOrder,
}
