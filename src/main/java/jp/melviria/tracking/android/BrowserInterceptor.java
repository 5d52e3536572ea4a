package jp.melviria.tracking.android;

import android.content.Context;

/**
 * ブラウザ起動時にフックができるインターセプタ。
 */
public interface BrowserInterceptor {

	/**
	 * ブラウザ起動時にフックする。
	 * @param context
	 */
	public void onBrowserOpened(Context context);
}
