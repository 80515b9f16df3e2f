/*
 * Base for pull-parser walkers: subclasses implement parseXml and use skip and readText to step
 * over or read single elements. Both helpers leave the reader on an END_TAG.
 */
package org.belnofen.schedule.data.xml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlParser<T> {
    public abstract T parseXml(XmlPullParser reader) throws IOException, XmlPullParserException;

    /**
     * Counts nesting depth to consume the current element with all its descendants. For example,
     * with a containing an empty b, depth goes 1, 2, 1, 0 and stops on a's END_TAG.
     */
    protected void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Returns the element's text, or null when the element is empty. nextTag throws if anything
     * other than whitespace follows the text before the end tag.
     */
    protected String readText(XmlPullParser reader, String namespace, String tagName) throws IOException, XmlPullParserException {
        String result = null;
        reader.require(XmlPullParser.START_TAG, namespace, tagName);
        int eventType = reader.next();
        if(eventType == XmlPullParser.TEXT || eventType == XmlPullParser.CDSECT) {
            result = reader.getText();
            reader.nextTag();
        }
        reader.require(XmlPullParser.END_TAG, namespace, tagName);
        return result;
    }
}
