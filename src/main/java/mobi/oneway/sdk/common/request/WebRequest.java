/*
 * Runs the GET on the single download thread and blocks the caller on Future.get until the body is
 * read; a failure inside arrives wrapped in an ExecutionException.
 */
package mobi.oneway.sdk.common.request;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.oneway.sdk.utils.download.Downloader;

/** A GET of one URL, run on the Downloader's thread; an error status throws, the body is read as UTF-8. */
public class WebRequest {
    private final String url;

    public WebRequest(String url) {
        this.url = url;
    }

    public String getResponse() throws Exception {
        return Downloader.submit(() -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Each limit is ten seconds, applied separately to connecting and to every read, so a
            // slow body can take longer in total.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                // Disconnect runs after the stream closes, whether reading succeeded or threw.
                connection.disconnect();
            }
        }).get();
    }
}
