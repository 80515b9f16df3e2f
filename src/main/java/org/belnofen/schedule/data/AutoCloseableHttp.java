/*
 * Opens and connects an HTTP connection in its constructor and disconnects it in close, so it fits
 * try-with-resources. With noCache, which must not be null, the max-age=0 header makes caches
 * revalidate the response rather than serve a stored copy.
 */
package org.belnofen.schedule.data;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AutoCloseableHttp implements AutoCloseable {

    HttpURLConnection connection = null;

    public AutoCloseableHttp(URL url, Boolean noCache) throws IOException {
        connection = (HttpURLConnection) url.openConnection();

        if (noCache) {
            connection.addRequestProperty("Cache-Control", "max-age=0");
        }

        connection.connect();
    }

    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
