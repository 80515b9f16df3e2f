/*
 * Installs a disk HTTP response cache of at most 10 MiB in an http folder under the given
 * directory, logging rather than throwing if that fails. onDestroy flushes the installed cache so
 * that pending entries reach disk.
 */
package org.belnofen.schedule.app.helpers;

import android.net.http.HttpResponseCache;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class WebCache {
    public void onCreate(File cacheDir) {
        try {
            File httpCacheDir = new File(cacheDir, "http");
            long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (IOException e) {
            Log.e(getClass().getCanonicalName(), "Error in 'onCreate'", e);
        }
    }

    public void onDestroy() {
        HttpResponseCache cache = HttpResponseCache.getInstalled();
        if (cache != null) {
            cache.flush();
        }
    }
}
