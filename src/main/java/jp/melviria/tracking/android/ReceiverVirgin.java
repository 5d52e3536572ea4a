/*
 * Opens the browser for the referrer broadcast case, or sends a reference track for the mark case;
 * either path may start the ASO service.
 */
package jp.melviria.tracking.android;

import android.content.Context;

import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.MetaDataProxy;

/* referrerパケットの時のみのブラウザオープン */
public class ReceiverVirgin extends Virgin {

	/**
	 *  referrerパケットの時のみブラウザをオープン
	 */
	public final void  handleReferrer(Context context) {
		// Only when the browser setting matches the referrer mode; the opened flag is stored after
		// the redirect URL is opened.
		if (this.matchesBrowser(context, Browser.referrer)) {
			super.openRedirectUrl(context);
			// ブラウザを開いたことを保存
			MetaDataProxy.getPreferences(context).edit().putBoolean(Virgin.openedBrowserKey, true).commit();


			// ASOサービスの稼動判定
			String asoManager =	MetaDataProxy.getString(context, MetaData.AsoManager);
			// The ASO service starts only when the AsoManager meta-data equals activeValue
			// exactly.
			if(Virgin.activeValue.equals(asoManager)){
				startAsoService(context);
			}
		}
	}

	/** 特殊Markパケットの時のみのトラック送信処理(ブラウザオープンは無し) */
	public final void handleAppLaunch(Context context) {

		// トラック送信
		new Rest(context).sendReference(this.buildReferrerReference(context));

		// ASOサービスの稼動判定
		String asoManager =	MetaDataProxy.getString(context, MetaData.AsoManager);
		if(Virgin.activeValue.equals(asoManager)){
			startAsoService(context);
		}
	}

}
