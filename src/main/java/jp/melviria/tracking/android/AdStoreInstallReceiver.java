/*
 * Receives an install broadcast that carries a "referrer" extra, removes any #...# mark from it,
 * and saves the mark and the rest of the referrer in the preferences from MetaDataProxy. When the
 * saved referrer matches the referrer meta-data value, ignoring case,
 * ReceiverVirgin.handleReferrer runs on the calling thread; otherwise the values are only logged.
 * If a mark is stored, ReceiverVirgin.handleAppLaunch runs on a new thread. getReferrer reads back
 * the referrer saved here.
 */
package jp.melviria.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.code.MetaData;
import jp.melviria.tracking.android.utils.Encoder;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;

/** Referrerのイベントをキャッチしプリファレンスに保存する */
public class AdStoreInstallReceiver extends BroadcastReceiver {

	public static final String REFERRER_KEY = "Referrer";
	public static final String MARK_KEY = "Mark";

	/**
	 * Referrerの取得
	 * @param context
	 * @return Referrer
	 */
	public static String getReferrer(Context context){
		SharedPreferences pref =MetaDataProxy.getPreferences(context);
		String referrer = pref.getString(REFERRER_KEY, null);
		return referrer;
	}

	/** 特殊Referrer(#...#)の解析と除去 */
	private String parseReferrer(Context context, String referrer) {

		// 保存先プリファレンス
		SharedPreferences pref = MetaDataProxy.getPreferences(context);

		// デコード
		String decoded = Encoder.urlDecode(referrer);

		// マーク部分のみを抽出
		Pattern pattern = Pattern.compile("#(.+?)#");
		// Only the first mark is saved, but replaceAll removes every #...# part; for example, a
		// decoded "a=1#xyz#" saves "xyz" and returns "a=1", encoded again.
		Matcher matcher = pattern.matcher(decoded);
		if (matcher.find()) {
			pref.edit().putString(MARK_KEY, matcher.group(1)).commit();
		}

		// マーク以外を取得
		return Encoder.urlEncode(matcher.replaceAll(""));
	}

	/**
	 * broadcastメソッド
	 * @param context アプリケーションコンテキスト
	 * @param intent イベントのインテント
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
		// ロガーの設定
		Logger.loadEnabledFromMeta(context);

		// referrerを取得
		Bundle extras = intent.getExtras();
		// The referrer is decoded, stripped of the mark and encoded again, so the saved and
		// compared value is the encoded form.
		String referrer = parseReferrer(context, extras.getString("referrer"));

		// パラメータを保存
		SharedPreferences pref = MetaDataProxy.getPreferences(context);
		// A referrer that was only a mark, such as "#xyz#", is empty here, so nothing is saved and
		// no comparison is made.
		if (referrer != null && referrer.length() > 0) {

			// Referrerを保存
			pref.edit().putString(REFERRER_KEY, referrer).commit();

			// メタデータのReferrerを取得
			String savedReferrer = MetaDataProxy.getString(context, MetaData.referrer);

			// Referrerの不整合を判定
			if (savedReferrer == null || savedReferrer.length() == 0) {
				Logger.info(MetaData.referrer.name(), "null");
			} else if (savedReferrer.equalsIgnoreCase(referrer)) {
				// 一致した場合はブラウザオープン処理
				new ReceiverVirgin().handleReferrer(context);
			} else {
				Logger.info(MetaData.referrer.name(), savedReferrer);
				Logger.info("referrer", referrer);
			}
		}

		// 特殊マーク
		String mark = pref.getString(MARK_KEY, "");
		// The mark is read from the preferences rather than from this broadcast, so a mark saved
		// by an earlier broadcast also triggers the launch send.
		if (mark != null && mark.length() > 0) {

			// app起動REST
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Runs off the receiver's main thread; any exception is caught and logged,
						// not rethrown.
						new ReceiverVirgin().handleAppLaunch(context);
					} catch (Exception e) {
						Logger.error(Service.name.getValue() + " Referrer", "アプリ起動に失敗しました", e);
					}
				}
			}).start();
			Logger.info("mark", mark);
		}

	}
}
