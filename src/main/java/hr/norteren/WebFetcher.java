/*
 * Fetches over HTTP with fixed timeouts and a fixed User-Agent, and keeps text and binary answers
 * in the cache through CacheFiles, keyed by url. Each public fetch looks in the cache first, then
 * checks AppSettings' transfer guard. When the guard blocks, DownloadService's guard timer is
 * scheduled and only cached content is returned. Failures are logged to Crashlytics instead of
 * thrown, so callers see either null or a cached copy.
 */
package hr.norteren;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.crashlytics.android.Crashlytics;

/**
 * The one network fetch. Texts and files are kept in the cache under their url.
 */
public final class WebFetcher {

    /**
     * Returns the text of url. Unless refresh is set, a cached copy is returned without a request.
     * When the data guard blocks transfers, or the request fails, the cached copy (or null) is
     * returned.
     */
    public static String fetch(String url, boolean refresh) {
        // With refresh false, a cached copy means no request at all; DownloadTest shows a changed
        // server file going unseen until refresh is true.
        if (!refresh) {
            String cached = getCached(url);
            if (cached != null)
                return cached;
        }
        // The guard is checked after the cache, so cached text is still served while transfers are
        // blocked.
        if (!AppSettings.getInstance().isTransferAllowed()) {
            DownloadService.scheduleGuardTimer();
            return getCached(url);
        }
        try {
            byte[] body = download(url);
            // A non-2xx answer gives a null body, and control falls through to the cached copy at
            // the end.
            if (body != null) {
                // The body is always decoded as UTF-8, whatever charset the response declares.
                String text = new String(body, "UTF-8");
                // The .nomedia marker is ensured before anything is written into the cache folder.
                createNoMedia();
                CacheFiles.writeCacheText(url, text);
                return text;
            }
        } catch (Exception e) {
            Crashlytics.log("fetch " + url);
            Crashlytics.logException(e);
        }
        // Reached after a non-2xx answer or an exception. If the server has gone, a text cached
        // earlier is still returned; a url that was never cached gives null.
        return getCached(url);
    }

    /**
     * Fetches the file at url into the cache, unless it is cached already. Returns the cache file
     * name (relative to cacheDir), or null when the file could not be had.
     */
    public static String getBinaryContent(String url) {
        // A url that is already cached returns its existing file name, without any network or
        // guard check.
        String fileName = CacheFiles.findCacheFile(url);
        if (fileName != null)
            return fileName;
        if (!AppSettings.getInstance().isTransferAllowed()) {
            DownloadService.scheduleGuardTimer();
            return null;
        }
        HttpURLConnection connection = null;
        DataOutputStream out = null;
        try {
            connection = open(url);
            // Integer division groups the status codes: 200 and 204 give 2 and pass, while 301 and
            // 404 give 3 and 4 and return null, with nothing written.
            if (connection.getResponseCode() / 100 != 2)
                return null;
            createNoMedia();
            InputStream in = connection.getInputStream();
            // If CacheFiles gives no stream, null is returned and no file is created.
            out = CacheFiles.openCacheOutputStream(url);
            if (out == null)
                return null;
            copy(in, out);
            in.close();
            out.close();
            // Clearing out once it is closed keeps the catch block from deleting a file that was
            // written completely.
            out = null;
            // The name is relative to cacheDir, the same form that findCacheFile returns.
            return CacheFiles.encodeCacheName(url);
        } catch (Exception e) {
            Crashlytics.log("fetch file " + url);
            Crashlytics.logException(e);
            // a half-written file is no cached file
            if (out != null) {
                try { out.close(); } catch (Exception ignored) { }
                // The partly written file is removed, so a later findCacheFile does not report it
                // as cached.
                new java.io.File(AppSettings.getInstance().cacheDir + CacheFiles.encodeCacheName(url)).delete();
            }
        } finally {
            // The connection is disconnected on every path, including the early null returns.
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    /** The cached text of url, or null when it is not cached. */
    public static String getCached(String url) {
        // The findCacheFile check comes before the read, so a url with no cache entry returns null
        // without reading.
        if (CacheFiles.findCacheFile(url) == null)
            return null;
        byte[] bytes = CacheFiles.readCacheBytes(url);
        try {
            // Cached bytes are decoded as UTF-8, as fetch does when it writes them.
            return bytes != null ? new String(bytes, "UTF-8") : null;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return null;
    }

    /** The cache file name of url when it is cached, else null. */
    public static String getCachedFileName(String url) {
        return CacheFiles.findCacheFile(url);
    }

    private static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The timeouts are in milliseconds: 15 s to connect and 30 s between reads.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("User-Agent", "android:hr.norteren (reddit offline)");
        return connection;
    }

    private static void copy(InputStream in, java.io.OutputStream out) throws Exception {
        // The data is copied in 8 KiB chunks until read returns -1 at the end of the stream.
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1)
            out.write(chunk, 0, n);
    }

    // HTTP GET; the body, or null when the answer is not 2xx.
    private static byte[] download(String url) throws Exception {
        HttpURLConnection connection = open(url);
        try {
            // Same status test as getBinaryContent: 200 gives 200 / 100 = 2 and passes, while 404
            // gives 4 and returns null.
            if (connection.getResponseCode() / 100 != 2)
                return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            copy(in, buffer);
            in.close();
            return buffer.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    // The cache folder gets its .nomedia, so the gallery skips the cached pictures.
    private static void createNoMedia() {
        String cacheDir = AppSettings.getInstance().cacheDir;
        // createNoMediaFile is called only when the marker is missing, so most fetches only check
        // that the file exists.
        if (!new java.io.File(cacheDir + ".nomedia").exists())
            CacheFiles.createNoMediaFile(cacheDir);
    }
}
