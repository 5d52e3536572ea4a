package jp.melviria.tracking.android;

import android.app.Activity;
import android.content.Context;

import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.entity.AdStoreOrderDetail;
import jp.melviria.tracking.android.permission.DialogType;
import jp.melviria.tracking.android.permission.PermissionProxy;
import jp.melviria.tracking.android.utils.Logger;

/* 外部利用の方はこのクラスを利用する */
public final class AdStoreConnector {

	/** コンストラクタ */
	private AdStoreConnector() {}

	/**
	 * アプリ起動イベントのトラッキングを行う。
	 * @param context アプリケーションコンテキスト
	 */
	public static void start2(final Context context) {
		// Passing null means no interceptor is called when a browser is opened.
		startWithInterceptor(context, null);
	}

	/**
	 * イベントを送信する。
	 * @param context アプリケーションコンテキスト
	 * @param eventName イベント名
	 */
	public static void sendEvent(final Context context, final String eventName) {
		// The value is passed as null; Rest decides how an event without a value is sent.
		sendEventWithValue(context, eventName, null);
	}

	/**
	 * Like every sender here, this loads the logger setting from metadata before the permission
	 * check. It returns at once and sends on a new thread, so a failure is only logged and never
	 * reaches the caller. When the permission status is not allowed, nothing is sent and nothing
	 * is queued.
	 */
	public static void sendOrder(final Context context, final String eventType, final int price, final String orderId, final AdStoreOrderDetail detail) {

		// 出力をメタデータから設定
		Logger.loadEnabledFromMeta(context);

		// 通信を行うかを調べる
		if (PermissionProxy.getStatus(context).isSendData()) {
			// RESTで購買情報を送信
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Any exception is caught, so a failed send ends this thread without crashing
					// the app.
					try {
						// 送信
						new Rest(context).sendOrder(eventType, price, orderId, detail);
					} catch (Exception e) {
						Logger.error(Service.name.getValue() + " Event", "eventのデータ送信が失敗しました", e);
					}
				}
			}).start();
		}

	}

	/**
	 * 値を付与したイベントを送信する。
	 * @param context アプリケーションコンテキスト
	 * @param eventType イベント名
	 * @param value イベントに付与する値
	 */
	public static void sendEventWithValue(final Context context, final String eventType, final String value) {

		// 出力をメタデータから設定
		Logger.loadEnabledFromMeta(context);

		// 通信を行うかを調べる
		if (PermissionProxy.getStatus(context).isSendData()) {
			// RESTでイベントを送信
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// 送信
						new Rest(context).sendEvent(eventType, value);
					} catch (Exception e) {
						Logger.error(Service.name.getValue() + " Event", "eventのデータ送信が失敗しました", e);
					}
				}
			}).start();
		}
	}


	/**
	 * アプリ起動イベントのトラッキングを行う。
	 * @param context アプリケーションコンテキスト
	 * @param interceptor ブラウザ起動時のインターセプタ
	 */
	public static void startWithInterceptor(final Context context, final BrowserInterceptor interceptor) {

		// 出力をメタデータから設定
		Logger.loadEnabledFromMeta(context);

		// 通信を行うかを調べる
		if (PermissionProxy.getStatus(context).isSendData()) {

			// 初回起動かを判定
			if (TrackVirgin.isActivityAndForceMode(context)) {

				// ブラウザ起動処理を行う
				new TrackVirgin().tryOpenBrowser(context, interceptor);

				// RESTでアプリケーション情報を送信
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The browser step above runs on the calling thread before any status is
						// loaded. Application.load refreshes the stored packetStatus and app
						// version before sendTrack.
						try {
							// ステータスを事前に読み込む
							Application.load(context);

							// 送信
							new Rest(context).sendTrack();
						} catch (Exception e) {
							Logger.error(Service.name.getValue() + " Track", "trackのデータ送信が失敗しました", e);
						}
					}
				}).start();
			} else {
				// On later launches the status must be loaded first, because
				// tryOpenBrowserWithVersion decides from the loaded Application.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// RESTで情報を取得
							Application application = Application.load(context);

							// 初起動以外のブラウザ起動処理を行う
							new TrackVirgin().tryOpenBrowserWithVersion(context, interceptor, application);

							// RESTでアプリケーション情報を送信
							new Rest(context).sendTrack();
						} catch (Exception e) {
							// load, the browser step and sendTrack share one try, so a failure in
							// either of the first two skips sendTrack for this launch.
							Logger.error(Service.name.getValue() + " Track", "アプリ起動に失敗しました", e);
						}
					}
				}).start();

			}
		}
	}


	/**
	 * パーミッションダイアログを表示する
	 * @param dialog 表示するダイアログ情報
	 * @param activity アクティビティ
	 */
	public static void showPermissionDialog(DialogType dialog, Activity activity) {
		showPermissionDialogWithInterceptor(dialog, activity, null);
	}

	/**
	 * パーミッションダイアログを表示する
	 * @param dialog 表示するダイアログ情報
	 * @param activity アクティビティ
	 * @param interceptor ブラウザ起動時のインターセプタ
	 */
	public static void showPermissionDialogWithInterceptor(DialogType dialog, Activity activity, BrowserInterceptor interceptor) {
		// Whether tracking runs afterwards is decided by the status that PermissionProxy.getStatus
		// reads.
		new PermissionProxy().show(dialog, activity, interceptor);
	}

	/**
	 * ブランドコンテンツのURLを取得して返却
	 * @param context アプリケーションコンテキスト
	 */
	public static String getVirginId(Context context) {
		// Returns the result of getVirginUrl with no interceptor.
		return getVirginIdWithInterceptor(context, null);
	}

	/**
	 * ブランドコンテンツのURLを取得して返却
	 * @param context アプリケーションコンテキスト
	 * @param interceptor インターセプタ
	 */
	public static String getVirginIdWithInterceptor(Context context, BrowserInterceptor interceptor) {
		return new TrackVirgin().getVirginUrl(context, interceptor);
	}

	/**
	 * イベントを送信する。
	 * @param context アプリケーションコンテキスト
	 * @param eventType イベント名
	 * @param value イベントに付与する値
	 */
	public static void sendMarkedEvent(final Context context, final String eventType, final String value) {

		// 出力をメタデータから設定
		Logger.loadEnabledFromMeta(context);

		// 通信を行うかを調べる
		if (PermissionProxy.getStatus(context).isSendData()) {

			// RESTでイベントを送信
			new Thread(new Runnable() {
				@Override
				public void run() {
					// sendMarkedEvent posts through sendCourseAdd, sendConversionEvent through
					// sendCourseChange, and sendPurchaseEvent through sendCourseRemove. Keep these
					// pairs together when renaming.
					try {
						// 送信
						new Rest(context).sendCourseAdd(eventType, value);
					} catch (Exception e) {
						Logger.error(Service.name.getValue() + " Event", "eventのデータ送信が失敗しました", e);
					}
				}
			}).start();


		}
	}

	/**
	 * パーミッションダイアログを表示する
	 * @param dialog 表示するダイアログ情報
	 * @param activity アクティビティ
	 */
	public static void showPermissionDialogForBrowser(DialogType dialog, Activity activity) {
		showPermissionDialogForBrowserWithInterceptor(dialog, activity, null);
	}

	/**
	 * パーミッションダイアログを表示する
	 * @param dialog 表示するダイアログ情報
	 * @param activity アクティビティ
	 * @param interceptor ブラウザ起動時のインターセプタ
	 */
	public static void showPermissionDialogForBrowserWithInterceptor(DialogType dialog, Activity activity, BrowserInterceptor interceptor) {
		// Unlike showPermissionDialogWithInterceptor, this goes through markShownAndShow.
		new PermissionProxy().markShownAndShow(dialog, activity, interceptor);
	}

	/**
	 * イベントを送信する。
	 * @param context アプリケーションコンテキスト
	 * @param eventType イベント名
	 * @param value イベントに付与する値
	 */
	public static void sendConversionEvent(final Context context, final String eventType, final String value) {

		// 出力をメタデータから設定
		Logger.loadEnabledFromMeta(context);

		// 通信を行うかを調べる
		if (PermissionProxy.getStatus(context).isSendData()) {

			// RESTでイベントを送信
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// 送信
						new Rest(context).sendCourseChange(eventType, value);
					} catch (Exception e) {
						Logger.error(Service.name.getValue() + " Event", "eventのデータ送信が失敗しました", e);
					}
				}
			}).start();


		}
	}

	/**
	 * イベントを送信する。
	 * @param context アプリケーションコンテキスト
	 * @param eventType イベント名
	 * @param value イベントに付与する値
	 */
	public static void sendPurchaseEvent(final Context context, final String eventType, final String value) {

		// 出力をメタデータから設定
		Logger.loadEnabledFromMeta(context);

		// 通信を行うかを調べる
		if (PermissionProxy.getStatus(context).isSendData()) {

			// RESTでイベントを送信
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// 送信
						new Rest(context).sendCourseRemove(eventType, value);
					} catch (Exception e) {
						Logger.error(Service.name.getValue() + " Event", "eventのデータ送信が失敗しました", e);
					}
				}
			}).start();


		}
	}


}
