/*
 * Turns an RSS feed into a NewsDto by walking the pull parser event by event. parseXml finds the
 * channel under the rss root, parseChannel collects each item, and parseItem reads known child
 * tags into local variables. Every unrecognised element is consumed whole by the inherited skip,
 * so each loop resumes at the next sibling. Each method returns with the reader on the END_TAG of
 * the element it was given.
 */
package org.belnofen.schedule.data.xml;

import java.io.IOException;
import java.util.Locale;

import org.belnofen.schedule.data.NewsDto;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RssParser extends XmlParser<NewsDto> {
    /**
     * A null namespace makes require skip the namespace check, so these tags match whatever
     * namespace they carry.
     */
    private static final String rootNamespace = null;
    private static final String dcNamespace = "http://purl.org/dc/elements/1.1/";
    private static final String contentNamespace = "http://purl.org/rss/1.0/modules/content/";
    private static final String atomNamespace = "http://www.w3.org/2005/Atom";
    private static final String slashNamespace = "http://purl.org/rss/1.0/modules/slash/";
    private static final String wfwNamespace = "http://wellformedweb.org/CommentAPI/";
    private static final String syNamespace = "http://purl.org/rss/1.0/modules/syndication/";

    @Override
    public NewsDto parseXml(XmlPullParser reader) throws IOException, XmlPullParserException {
        // This empty result is what callers get when the root holds no channel element.
        NewsDto news = new NewsDto();
        reader.nextTag();
        reader.require(XmlPullParser.START_TAG, rootNamespace, "rss");
        // Loops until the END_TAG that closes rss. Text, whitespace and other non-start events are
        // passed over.
        while (reader.next() != XmlPullParser.END_TAG) {
            if (reader.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = reader.getName();
            if ("channel".equalsIgnoreCase(name)) {
                // Each channel replaces the previous result, so with several channels only the
                // last one's items are returned.
                news = parseChannel(reader);
            } else {
                skip(reader);
            }
        }
        return news;
    }

    private NewsDto parseChannel(XmlPullParser reader) throws IOException, XmlPullParserException {
        NewsDto news = new NewsDto();
        reader.require(XmlPullParser.START_TAG, rootNamespace, "channel");
        while (reader.next() != XmlPullParser.END_TAG) {
            if (reader.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = reader.getName();
            if ("item".equalsIgnoreCase(name)) {
                NewsDto.NewsItemDto item = parseItem(reader);
                // A null item means parseItem found no id or title, so the entry is dropped rather
                // than added.
                if (item != null) {
                    news.addItem(item);
                }
            } else {
                skip(reader);
            }
        }
        return news;
    }

    private NewsDto.NewsItemDto parseItem(XmlPullParser reader) throws IOException, XmlPullParserException {
        String id = null;
        String title = null;
        String link = null;
        String creator = null;
        String desc = null;
        String content = null;
        LocalDateTime pubDate = null;

        reader.require(XmlPullParser.START_TAG, rootNamespace, "item");
        while (reader.next() != XmlPullParser.END_TAG) {
            if (reader.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = reader.getName();
            switch (name.toLowerCase(Locale.US)) {
                // Both id and post-id fill the same field, so whichever appears later in the item
                // wins.
                case "id":
                    id = readText(reader, rootNamespace, "id");
                    break;
                case "post-id":
                    id = readText(reader, rootNamespace, "post-id");
                    break;
                case "title":
                    title = readText(reader, rootNamespace, "title");
                    break;
                case "link":
                    link = readText(reader, rootNamespace, "link");
                    break;
                case "creator":
                    creator = readText(reader, dcNamespace, "creator");
                    break;
                case "pubdate":
                    // The pattern expects an abbreviated day name, two-digit day, abbreviated
                    // English month, four-digit year, time and a numeric offset. Parsing into a
                    // LocalDateTime keeps the wall-clock time as written without applying the
                    // offset. Text that does not match throws and aborts the whole feed.
                    pubDate = LocalDateTime.parse(readText(reader, rootNamespace, "pubDate"),
                            DateTimeFormat.forPattern("EEE, dd MMM yyyy HH:mm:ss Z").withLocale(Locale.US));
                    break;
                case "description":
                    desc = readText(reader, rootNamespace, "description");
                    break;
                // With namespace processing on, getName returns only the local name, so
                // content:encoded arrives here as encoded.
                case "encoded":
                    content = readText(reader, contentNamespace, "encoded");
                    break;
                default:
                    skip(reader);
                    break;
            }
        }
        // Only id and title are required. Link, creator, date, description and content may stay
        // null.
        if(id == null || title == null) {
            return null;
        }
        return new NewsDto.NewsItemDto(id, title, link, creator, pubDate, desc, content);
    }
}
