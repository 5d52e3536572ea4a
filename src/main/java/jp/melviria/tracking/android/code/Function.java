/*
 * Request names the tests wait on through TrackingServer.await, one per kind of request.
 */
package jp.melviria.tracking.android.code;

/** APIの機能名（URLの /app/ 以降） */
public enum Function {
	track,
	event,
	course,
	order,
	virgin,
	referrer,
	status,
}
