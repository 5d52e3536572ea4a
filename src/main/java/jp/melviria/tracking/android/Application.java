/*
 * Holds the browser status, the no-browser version and the packet status used for tracking. load
 * fetches a status XML through Rest.sendStatus and takes the browser fields from it. It only
 * checks the server's packet status and keeps the packet status stored in the preferences.
 * saveSettings then writes that status back and resets it to active in the preferences whenever
 * the app's versionCode changes. On any parse failure load falls back to fixed defaults, so it
 * always returns an object.
 */
package jp.melviria.tracking.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.Serializable;

import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.code.BrowserStatus;
import jp.melviria.tracking.android.code.PacketStatus;
import jp.melviria.tracking.android.utils.Logger;
import jp.melviria.tracking.android.utils.MetaDataProxy;
import jp.melviria.tracking.android.utils.XmlSupport;

/** セットアップ時のアプリケーション情報と、送信時のアプリケーション情報オブジェクト */
public class Application implements Serializable {

	private static final long serialVersionUID = 1L;

	// RESTから取得する際のノード名
	private BrowserStatus browserStatus = null;
	private String notOpenBrowserVersion = null;
	private PacketStatus packetStatus = null;

	/**
	 * 新しいインスタンスに情報をロードして返却
	 * @param context アプリケーションコンテキスト
	 * @return 情報をロードしたオブジェクト
	 */
	public static final Application load(Context context) {
		SharedPreferences preferences = MetaDataProxy.getPreferences(context);
		Rest rest = new Rest(context);
		Application application = new Application();
		String xml = rest.sendStatus();

		try {
			// Enum.valueOf throws on a null or unknown name, which jumps to the catch block, so no
			// server value is applied.
			BrowserStatus browserStatus = BrowserStatus.valueOf(XmlSupport.findElementText(xml, "browserStatus"));
			// This value is not checked, and null is kept as is.
			String notOpenBrowserVersion = XmlSupport.findElementText(xml, "notOpenBrowserVersion");
			// 値の検証のみ行う
			PacketStatus.valueOf(XmlSupport.findElementText(xml, "packetStatus"));

			// 設定情報の読み出し
			PacketStatus startupStatus = PacketStatus.valueOf(preferences.getString(Rest.packetStatusKey, PacketStatus.active.name()));
			// The packet status applied is the stored one, or active if none is stored, not the
			// one sent by the server.
			application.setBrowserStatus(browserStatus);
			application.setNotOpenBrowserVersion(notOpenBrowserVersion);
			application.setPacketStatus(startupStatus);

			// 保存の実行
			application.saveSettings(context);
		} catch (Exception e) {
			Logger.warn(Service.name.getValue(), "アプリケーションの通信設定取得に失敗しました。");
			// Fallback is browser inactive and packet active; notOpenBrowserVersion stays null,
			// and saving it also overwrites the stored packet status with active.
			application.setBrowserStatus(BrowserStatus.inactive);
			application.setPacketStatus(PacketStatus.active);

			// 保存の実行
			application.saveSettings(context);
		}
		return application;
	}

	/**
	 * 状態の保存を行う
	 */
	private void saveSettings(Context context) {
		SharedPreferences preferences =  MetaDataProxy.getPreferences(context);
		// Written before the version check, so a version change below overwrites it with active.
		preferences.edit().putString(Rest.packetStatusKey, this.getPacketStatus().name()).commit();

		// 現在のアプリケーションバージョンを読み込む
		try {
			String packageName = context.getPackageName();
			PackageManager packageManager = context.getPackageManager();
			// Only versionCode is used; the stored default of 0 makes the first run with a nonzero
			// versionCode count as a change.
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			int current = packageInfo.versionCode;
			// 前回保存のアプリケーションバージョンと異なる場合
			if (current != preferences.getInt(Rest.appVersionKey, 0)) {
				// アプリバージョン情報を保存する
				preferences.edit().putInt(Rest.appVersionKey, current).commit();
				// Only the preference is reset; this object's packetStatus field keeps its value
				// until the next load, for example stored version 5 and current 6 saves 6 and
				// "active".
				preferences.edit().putString(Rest.packetStatusKey, PacketStatus.active.name()).commit();
			}

		} catch (PackageManager.NameNotFoundException e) {
			// A lookup failure leaves the stored version unchanged; the packet status was already
			// saved.
			Logger.error(Service.name.getValue(), "メタデータにアプリバージョン情報が存在しません。" ,e);
		}

	}


	public final BrowserStatus getBrowserStatus() {
		return browserStatus;
	}

	public final void setBrowserStatus(String newValue) {
		// Null or empty input is ignored; a name that is not a BrowserStatus constant throws
		// IllegalArgumentException.
		if ((newValue != null) && (!newValue.equals(""))) { browserStatus = BrowserStatus.valueOf(newValue); }
	}

	// load用のメソッド
	public final void setBrowserStatus(BrowserStatus browserStatus) {
		this.browserStatus = browserStatus;
	}

	public final void setPacketStatus(PacketStatus packetStatus) {
		this.packetStatus = packetStatus;
	}

	public final String getNotOpenBrowserVersion() {
		return notOpenBrowserVersion;
	}

	public final void setNotOpenBrowserVersion(String newValue) {
		notOpenBrowserVersion = newValue;
	}

	public final PacketStatus getPacketStatus() {
		return packetStatus;
	}

	public final void setPacketStatusByName(String newValue) {
		// Same rule as setBrowserStatus(String): blank input is ignored, and an unknown name
		// throws.
		if ((newValue != null) && (!newValue.equals(""))) { packetStatus = PacketStatus.valueOf(newValue); }
	}

}
