/*
 * Builds a full URL, or only its query string, from an optional base URL and a map of parameters.
 * Values must already be URL-encoded, because they are joined as given.
 */
package jp.melviria.tracking.android;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import jp.melviria.tracking.android.bland.Service;
import jp.melviria.tracking.android.utils.AdStoreDevice;

/** 参照元情報を表すエンティティ */
public class Reference implements Serializable {
	private static final long serialVersionUID = 1L;

	// URL生成時に利用
	public static final String browserUrl = "https://" + Service.browserDomain.getValue() + "/app/";
	/**
	 * Both prefixes are built once, from the Service domains, when the class loads.
	 */
	public static final String socketUrl = "https://" + Service.socketDomain.getValue() + "/app/";

	// URL部、パラメータ部分
	private String baseUrl = null;
	/**
	 * A HashMap, so parameter order in the built string is not fixed.
	 */
	private Map<String, String> parameters = new HashMap<String, String>();

	// コンストラクタ
	public Reference() {}
	public Reference(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * ユニークキーを取得
	 * @return ユニークキー
	 */
	public static final String getDeviceId(Context context) {
		return AdStoreDevice.getDeviceId(context);
	}

	private String buildUrl(String baseUrl) {

		// URL部分
		StringBuffer buffer = new StringBuffer(baseUrl);

		// パラメータがある場合
		if (parameters.size() > 0) {

			// パラメータ追加（URLの存在有無に対して）
			if (baseUrl != null && baseUrl.length() > 0) {
				if (baseUrl.indexOf("?") > 0) {
					buffer.append("&");
				} else {
					buffer.append("?");
				}
			}

			// パラメータ登録
			for (String key : parameters.keySet()) {
				buffer.append(key);
				buffer.append("=");
				buffer.append(parameters.get(key));
				// Each pair ends with "&", and the last one is deleted after the loop.
				buffer.append("&");
			}

			// 最後の&の除去
			buffer.delete(buffer.length() - 1, buffer.length());

		}

		// URLの取得
		return buffer.toString();
	}

	/** 完了したURLの取得 */
	public final String getUrl() {
		// getUrl needs a base URL; getParameterString passes "" and returns only pairs such as
		// "a=1&b=2".
		if (baseUrl == null) {
			throw new RuntimeException("URLの入力がありません");
		} else {
			return buildUrl(baseUrl);
		}
	}

	/** 完了したパラメータ部分のみの取得 */
	public final String getParameterString() {
		return buildUrl("");
	}

	/** URLパラメータの追加（URLエンコードはしないでください） */
	public final void addParameter(String key, String value) {
		// Null or empty values are skipped, and a repeated key replaces the earlier value.
		if (value != null && value.length() > 0) {
			parameters.put(key, value);
		}
	}
}
