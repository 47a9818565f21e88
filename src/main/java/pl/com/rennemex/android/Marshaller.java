/*
 * Base for objects that read their fields from a flat XML string: a pull parser walks the text and
 * hands each closing tag's name, with the text before it, to the subclass's setValue.
 */
package pl.com.rennemex.android;

import android.util.Log;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class Marshaller {
	private final static String TAG = "Marshaller";

	public abstract String xmlContent();
	public abstract void setValue(String tag, String value);

	public void unmarshal(String encoder) {
		if (encoder == null || encoder.isEmpty()) return;

		try {
			StringBuilder value = new StringBuilder();
			final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			final XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(encoder.trim()));
			int eventType = xpp.getEventType();

			// Each text event replaces the buffer with its trimmed text and each end tag flushes
			// it, so "<a><b>x</b></a>" calls setValue("b", "x") then setValue("a", "").
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.TEXT:
					value = new StringBuilder(xpp.getText().trim());
					break;
				case XmlPullParser.END_TAG: {
					setValue(xpp.getName().trim(), value.toString());
					value = new StringBuilder();
				}
				break;
				}

				eventType = xpp.next();
			}

			xpp.setInput(null);
			
		} catch (Exception e) {
			// A parse error is only logged, and setValue calls made before it stay applied.
			Log.e(TAG, e.toString());
		}
	}

	public abstract String marshal();

    /**
     * Maps null to "" and trims any other value.
     */
    public String getString(String word) {
        if (word == null) return "";
        else return word.trim();
    }
}
