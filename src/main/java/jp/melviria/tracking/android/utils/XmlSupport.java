/*
 * Returns the text of the first element named tagName in an XML string, using an XmlPull parser.
 */
package jp.melviria.tracking.android.utils;

import java.io.StringReader;

import jp.melviria.tracking.android.bland.Service;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class XmlSupport {

	private XmlSupport() {
	}

	public static String findElementText(String xml, String tagName) {
		String text = null;
		if (xml != null) {
			XmlPullParser parser;
			try {
				parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(new StringReader(xml));
				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
						case XmlPullParser.START_TAG:
							// Only the first match in document order counts. nextText throws if
							// that element contains child tags, which ends in null through the
							// catch below.
							if (parser.getName().equals(tagName)) {
								text = parser.nextText();
								return text;
							}
					}
					eventType = parser.next();
				}
			} catch (Exception e) {
				// Malformed XML and any parser error are logged and give null, the same result as
				// a missing tag or a null input.
				Logger.error(Service.name.getValue(), "XMLが不正です。", e);
			}
		}
		return text;
	}
}
