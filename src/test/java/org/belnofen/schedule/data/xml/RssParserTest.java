/*
 * Checks RssParser through the whole fetch path: read() wraps a body in an rss element that
 * declares the dc and content namespaces, serves it as feed/index.xml, and reads /feed/ with
 * XmlClient. The tests cover how fields are mapped, which elements count as items, and which items
 * are dropped.
 */
package org.belnofen.schedule.data.xml;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.nio.file.Files;

import org.belnofen.schedule.data.NewsDto;
import org.joda.time.LocalDateTime;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class RssParserTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Reads the feed through XmlClient, as the home screen does. */
    private NewsDto read(String rssBody) throws Exception {
        // newFolder throws if the folder already exists, so read() can run only once per test.
        Files.write(folder.newFolder("feed").toPath().resolve("index.xml"),
                ("<?xml version=\"1.0\"?><rss version=\"2.0\""
                        + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                        + " xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">"
                        + rssBody + "</rss>").getBytes(UTF_8));
        // The server and its proxy setting last only for this read; the URL's host reaches the
        // stub through that proxy setting.
        try (SiteServer site = new SiteServer(folder.getRoot().toPath())) {
            return new XmlClient<>(new RssParser()).readUrl(new URL("http://www.convention.example/feed/"), true);
        }
    }

    @Test
    public void readsEveryFieldOfAnItemAndItsRfc822Date() throws Exception {
        // One item sets every field, including dc:creator and a CDATA body whose markup is kept as
        // plain text.
        NewsDto news = read("<channel><item><post-id>7</post-id><title>Title</title>"
                + "<link>http://www.convention.example/7/</link><dc:creator>Staff</dc:creator>"
                + "<pubDate>Mon, 02 Jan 2017 18:30:00 +0000</pubDate><description>Desc</description>"
                + "<content:encoded><![CDATA[<p>Body</p>]]></content:encoded></item></channel>");

        NewsDto.NewsItemDto item = news.get(0);
        assertEquals("7", item.id);
        assertEquals("Title", item.title);
        assertEquals("http://www.convention.example/7/", item.link);
        assertEquals("Staff", item.creator);
        // The +0000 offset leaves the wall-clock fields of pubDate unchanged.
        assertEquals(new LocalDateTime(2017, 1, 2, 18, 30), item.pubDate);
        assertEquals("Desc", item.desc);
        assertEquals("<p>Body</p>", item.content);
    }

    @Test
    public void keepsOnlyItemsInsideAChannelAndSkipsUnknownElementsWithTheirChildren() throws Exception {
        // There is an item before the channel, one inside the channel's image, and a nested group
        // title inside the kept item; only the direct channel item stays, with its own title.
        // These items use id instead of post-id, which the last test shows also sets the id.
        NewsDto news = read("<item><id>0</id><title>Outside</title></item>"
                + "<channel><image><item><id>1</id><title>In an image</title></item></image>"
                + "<item><id>2</id><title>Kept</title><group><title>Nested</title></group></item></channel>");

        assertEquals(1, news.size());
        assertEquals("Kept", news.get(0).title);
    }

    @Test
    public void dropsItemsWithoutAnIdOrATitle() throws Exception {
        // Items with no id, no title, or an empty title are dropped; only item 3 has both.
        NewsDto news = read("<channel><item><title>No id</title></item>"
                + "<item><id>1</id></item><item><id>2</id><title/></item>"
                + "<item><id>3</id><title>Kept</title></item></channel>");

        assertEquals(1, news.size());
        assertEquals("3", news.get(0).id);
    }
}
