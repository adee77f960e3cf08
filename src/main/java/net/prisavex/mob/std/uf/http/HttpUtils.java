/*
 * Builds download file names and connection settings for the package's URL fetcher. A name comes
 * from a response header value when that gives a usable last path segment. Otherwise it comes from
 * the URL's last segment, and failing that from a hex digest of the URL plus a fixed suffix. The
 * class also holds shared timeouts, status codes and the redirect limit, and supplies the SSL
 * context that UrlFetcher installs on HTTPS connections.
 */
package net.prisavex.mob.std.uf.http;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.net.ssl.SSLContext;

public final class HttpUtils {

    /**
     * Timeouts in milliseconds; UrlFetcher.openConnection applies the connect and read values to
     * every connection it opens, including each redirect hop.
     */
    static final int READ_TIMEOUT_MS = 25000;
    static final int IDLE_TIMEOUT_MS = 25000;
    static final int CONNECT_TIMEOUT_MS = 20000;

    static final String HTTP_SCHEME = "http";
    static final String HTTPS_SCHEME = "https";

    static final String HEADER_LOCATION = "Location";
    static final String HEADER_CONTENT_DISPOSITION = "Content-Disposition";

    /**
     * Redirect budget that UrlFetcher resets at the start of each top-level request, not once per
     * fetcher.
     */
    static final int MAX_REDIRECTS = 5;
    static final int HTTP_OK = 200;
    static final int HTTP_PARTIAL_CONTENT = 206;
    static final int HTTP_TEMP_REDIRECT = 307;

    private static final byte[] encodedBytes =
        {};
    private static int decodeSeed = 26;

    // Rebuilds a string from the encoded byte table.
    private static String decode(int index, int length, int start) {
        // Each output byte is the previous one minus the next table byte minus 8, starting from
        // 104 - start; the output holds 19 - length bytes and is interned.
        int position = index + 4;
        int size = 19 - length;
        int value = 104 - start;
        byte[] data = encodedBytes;
        byte[] result = new byte[size];
        int last = size - 1;
        int count;
        if (data == null) {
            count = 0;
            value = position - last - 8;
        } else {
            count = 0;
        }//else
        while (true) {
            position++;
            result[count] = (byte) value;
            int next = count + 1;
            if (count == last) {
                return new String(result, 0).intern();
            }//if
            byte step = data[position];
            count = next;
            value = value - step - 8;
        }//while
    }

    private HttpUtils() {
    }

    static Fetcher createFetcher() {
        return UrlFetcher.create();
    }

    static String randomId() {
        // The UUID text has every match of a fixed regular expression removed, because replaceAll
        // treats its first argument as a pattern.
        int length = -encodedBytes[30];
        return UUID.randomUUID().toString().trim().replaceAll(
            decode(encodedBytes[24], length, length | 0x29), "");
    }

    static String digestHex(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance(
                decode(48, -encodedBytes[6], -encodedBytes[49]));
            md.update(string.getBytes(
                decode(encodedBytes[36], -encodedBytes[23], -encodedBytes[5])));
            // Signum 1 keeps the number non-negative, but toString(16) drops leading zero digits,
            // so a digest whose first byte is 0x0a gives 31 digits.
            BigInteger number = new BigInteger(1, md.digest());
            String hex = number.toString(16);
            // Left-pads with a fixed string until the text reaches 32 characters; the 31-digit
            // example above needs one pass.
            while (hex.length() < 32) {
                hex = new StringBuilder(
                    decode(9, -encodedBytes[30], 56))
                    .append(hex)
                    .toString();
            }//while
            return hex;
        } catch (Exception e) {
            // Any failure yields a random id instead, so the same URL can then map to different
            // names on each call.
            return HttpUtils.randomId();
        }//catch
    }

    /**
     * Header value first, URL second, digest last; the result is always a single segment that
     * passes isPlainName.
     */
    public static String getFileName(String url, String headerValue) {
        if (!TextUtils.isEmpty(headerValue)) {
            int index = headerValue.indexOf(
                decode(9, -encodedBytes[14], encodedBytes[34]));
            // Reads from ten characters past the start of the match up to, but not including, the
            // last character of the header value.
            if (index > 0) {
                String headerName = lastPathSegment(headerValue.substring(index + 10,
                    headerValue.length() - 1));
                if (isPlainName(headerName)) {
                    return headerName;
                }//if
            }//if
        }//if
        String fileName = HttpUtils.getFileNameFromUrl(url);
        try {
            // If the charset is unsupported, the undecoded name is kept.
            fileName = URLDecoder.decode(fileName,
                decode(encodedBytes[36], -encodedBytes[23], -encodedBytes[5]));
        } catch (UnsupportedEncodingException e) {
        }//catch
        // Decoding can bring back slashes or backslashes, so directory parts are stripped again
        // after decoding.
        fileName = lastPathSegment(fileName);
        if (!isPlainName(fileName)) {
            fileName = new StringBuilder(HttpUtils.digestHex(url))
                .append(decode(encodedBytes[13], -encodedBytes[23], decodeSeed | 0x20))
                .toString();
        }//if
        return fileName;
    }

    private static String lastPathSegment(String name) {
        // Whichever separator comes last wins; with neither present, the index is -1 and the whole
        // name is returned.
        int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(index + 1);
    }

    /**
     * Rejects empty names, the "." and ".." entries and names holding a NUL character.
     */
    private static boolean isPlainName(String name) {
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
            && name.indexOf('\0') < 0;
    }

    /**
     * Defaults to the digest name and keeps the URL segment only when it contains a fixed marker.
     */
    static String getFileNameFromUrl(String url) {
        String fileName = new StringBuilder(HttpUtils.digestHex(url))
            .append(decode(encodedBytes[13], -encodedBytes[23], decodeSeed | 0x20))
            .toString();
        int index = url.lastIndexOf(decode(9, -encodedBytes[30], 57));
        if (index > 0) {
            int length = url.length();
            String baseName = url.substring(index + 1, length);
            index = baseName.indexOf(decode(41, -encodedBytes[30], 41));
            if (index > 0) {
                // Cuts at index - 1, so the character just before the matched marker is dropped
                // too.
                baseName = baseName.substring(0, index - 1);
            }//if
            int markerLength = -encodedBytes[30];
            if (baseName.contains(decode(9, markerLength, markerLength | 0x28))) {
                fileName = baseName;
            }//if
        }//if
        return fileName;
    }

    static SSLContext createSslContext() {
        try {
            byte index = encodedBytes[24];
            int length = -encodedBytes[6];
            SSLContext context = SSLContext.getInstance(
                decode(index, length, length + 5));
            // Default trust managers keep certificate validation in place.
            context.init(null, null, new SecureRandom());
            return context;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
            // A null result leaves UrlFetcher on the connection's default socket factory.
            return null;
        }//catch
    }
}//HttpUtils
