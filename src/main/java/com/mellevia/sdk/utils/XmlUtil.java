/*
 * Reads an XML stream once with Android's pull parser and copies the text of three known elements
 * into a new SourceInfo. Other elements and attributes are ignored. The stream is read to its end
 * but is not closed here, so the caller still owns it.
 */
package com.mellevia.sdk.utils;

import android.util.Xml;

import com.mellevia.sdk.moduel.init.SourceInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class XmlUtil {

    /**
     * Reads the elements userId, sourceId and version (named like the SourceInfo fields) from
     * anywhere in the document. Missing elements leave the field at 0. Malformed XML is reported
     * as an IOException.
     */
    public static SourceInfo sourceInfodataParser(InputStream in) throws IOException {
        SourceInfo info = new SourceInfo();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("userId".equals(name)) {
                        // nextText() leaves the parser on the element's end tag, so the next()
                        // below resumes after it. Whitespace around the text is trimmed. Text that
                        // is not a number throws NumberFormatException, which is not wrapped in
                        // IOException. If an element repeats, the last value wins.
                        info.userId = Integer.parseInt(parser.nextText().trim());
                    } else if ("sourceId".equals(name)) {
                        info.sourceId = Integer.parseInt(parser.nextText().trim());
                    } else if ("version".equals(name)) {
                        info.version = Float.parseFloat(parser.nextText().trim());
                    }
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        return info;
    }
}
