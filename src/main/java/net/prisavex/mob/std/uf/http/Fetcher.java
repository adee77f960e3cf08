package net.prisavex.mob.std.uf.http;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * One HTTP download connection: connect from an offset, then read the body.
 */
public interface Fetcher {

    int connect(Uri uri, long offset) throws IOException;

    long getContentLength();

    String getFileName(Uri uri) throws IOException;

    InputStream getInputStream() throws IOException;

    void disconnect();

    Fetcher copy();
}
