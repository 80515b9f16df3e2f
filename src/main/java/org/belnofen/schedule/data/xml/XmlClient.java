/*
 * Fetches a URL and runs a namespace-aware pull parser over the response, delegating the walk to
 * the injected XmlParser. Streams are opened in order and closed in reverse after parsing returns
 * or throws, so the parser must read everything it needs before readUrl returns.
 */
package org.belnofen.schedule.data.xml;

import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.belnofen.schedule.data.AutoCloseableHttp;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlClient<T> {

    private final XmlParser<T> parser;

    public XmlClient(XmlParser<T> parser) {
        this.parser = parser;
    }

    public T readUrl(URL url, Boolean force) throws IOException, XmlPullParserException {
        System.out.println(url);
        try (AutoCloseableHttp connection = new AutoCloseableHttp(url, force);
             InputStream inputStream = connection.getInputStream();
             BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);
             InputStreamReader reader = new InputStreamReader(bufferedStream)) {
            XmlPullParser parser = Xml.newPullParser();
            // Namespace processing makes getName return local names and lets require check
            // namespace URIs, which RssParser relies on for tags such as dc:creator.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(reader);
            return this.parser.parseXml(parser);
        }
    }
}
