/*
 * Fetches a URL and hands a JsonReader over the response body to the injected JsonParser,
 * returning what it builds. The try-with-resources chain opens connection, stream, buffer, reader
 * and JsonReader in order and closes them in reverse once parsing returns or throws.
 */
package org.belnofen.schedule.data.json;

import android.util.JsonReader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.belnofen.schedule.data.AutoCloseableHttp;

public class JsonClient<T> {

    private final JsonParser<T> parser;

    public JsonClient(JsonParser<T> parser) {
        this.parser = parser;
    }

    /**
     * The force flag is passed unchanged to the connection. The reader uses the platform default
     * charset.
     */
    public T readUrl(URL url, Boolean force) throws IOException {
        System.out.println(url);
        try (AutoCloseableHttp connection = new AutoCloseableHttp(url, force);
             InputStream inputStream = connection.getInputStream();
             BufferedInputStream bufferedStream = new BufferedInputStream(inputStream);
             InputStreamReader reader = new InputStreamReader(bufferedStream);
             JsonReader jsonReader = new JsonReader(reader)) {
            return this.parser.parseJson(jsonReader);
        }
    }
}
