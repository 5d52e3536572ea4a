/*
 * Reads an entire stream as UTF-8 text, line by line, and always closes the reader.
 */
package jp.melviria.tracking.android.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StreamSupport {

	private StreamSupport() {
	}

	public static String readAll(InputStream inputStream) {
		StringBuffer result = new StringBuffer();
		BufferedReader reader = null;
		try {
			reader =
					new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

			String text;
			while ((text = reader.readLine()) != null) {
				// readLine strips line terminators, so each line gets "\n" added back. CRLF input
				// comes out as LF, and a last line without a terminator still gains one.
				result.append(text).append("\n");
			}
		} catch (Exception e) {
			// Any read or decoding failure becomes a RuntimeException. A failed close in the
			// finally block also throws and would replace an earlier exception.
			throw new RuntimeException(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return result.toString();
	}
}
