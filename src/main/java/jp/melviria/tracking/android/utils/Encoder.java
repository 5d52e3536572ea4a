/*
 * URL-encodes and decodes strings with java.net.URLEncoder and URLDecoder, using UTF-8 unless a
 * charset is given. Null or empty input gives "" rather than null. An unknown charset name
 * surfaces as a RuntimeException.
 */
package jp.melviria.tracking.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public final class Encoder {

	private Encoder() {
	}

	public static String urlEncode(String value) {
		return urlEncodeWithCharset(value, "UTF-8");
	}

	public static String urlEncodeWithCharset(String value, String charset) {
		if (value == null || value.length() == 0) {
			return "";
		} else {
			try {
				// URLEncoder applies form encoding, so a space becomes "+" rather than "%20".
				return URLEncoder.encode(value, charset);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static String urlDecode(String value) {
		return urlDecodeWithCharset(value, "UTF-8");
	}

	public static String urlDecodeWithCharset(String value, String charset) {
		if (value == null || value.length() == 0) {
			return "";
		} else {
			try {
				return URLDecoder.decode(value, charset);
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
