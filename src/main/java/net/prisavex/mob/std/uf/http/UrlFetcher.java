/*
 * Fetches a URL with HttpURLConnection for the package's Fetcher interface, following redirects
 * itself under a per-request budget. connect opens and stores a connection, and getContentLength
 * and getInputStream then read that stored connection, so connect must run first. getFileName
 * opens a separate connection, reads the final URL and a header, and closes it. A nonzero offset
 * adds a range-style request header so a download can resume.
 */
package net.prisavex.mob.std.uf.http;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class UrlFetcher implements Fetcher {
	private static final String ACCEPT_ENCODING = "Accept-Encoding";
	private static final String TRANSFER_ENCODING = "Transfer-Encoding";
	private static final String CONTENT_LENGTH = "Content-Length";
	private static final byte[] encodedBytes = {};
	private static int decodeSeed = 75;
	/**
	 * The connection from the latest connect call; only connect replaces it and only disconnect
	 * closes it.
	 */
	private HttpURLConnection connection;
	private final AtomicInteger redirectsLeft;

	private UrlFetcher() {
		redirectsLeft = new AtomicInteger();
	}

	public static UrlFetcher create() {
		return new UrlFetcher();
	}

	@Override
	public int connect(Uri uri, long offset) throws IOException {
		// Resetting here gives each request the full budget, even after an earlier request used up
		// redirects.
		redirectsLeft.set(HttpUtils.MAX_REDIRECTS);
		connection = openConnection(uri, offset);
		return connection.getResponseCode();
	}

	@Override
	public long getContentLength() {
		return readContentLength(connection);
	}

	int readContentLength(HttpURLConnection connection) {
		// Returns the integer value of a second header when the first header is missing or equal
		// to a fixed value, and -1 otherwise; getHeaderFieldInt also gives -1 when that value is
		// missing or not a number.
		int length = -encodedBytes[42];
		String headerValue = connection.getHeaderField(decode(
				length, length | 0xe, encodedBytes[25]));
		if (headerValue == null
				|| headerValue.equalsIgnoreCase(decode(encodedBytes[41],
						encodedBytes[5], encodedBytes[56]))) {
			byte start = encodedBytes[53];
			return connection.getHeaderFieldInt(
					decode(start, start | 0x22, 93), -1);
		}// if
		else {
			return -1;
		}// else
	}

	@Override
	public String getFileName(Uri uri) throws IOException {
		redirectsLeft.set(HttpUtils.MAX_REDIRECTS);
		// Offset 0 means no range header is sent, and redirects are followed, so getURL gives the
		// final address.
		HttpURLConnection connection = openConnection(uri, 0);
		String fileUrl = connection.getURL().toString();
		String headerValue = connection
				.getHeaderField(decode(decodeSeed >>> 2, 47, -encodedBytes[50]));
		connection.disconnect();
		return HttpUtils.getFileName(fileUrl, headerValue);
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return connection.getInputStream();
	}

	HttpURLConnection openConnection(Uri uri, long offset) throws IOException {
		HttpURLConnection connection = null;
		URL url = new URL(uri.toString());
		if (decode(encodedBytes[77], encodedBytes[34], 89).equals(uri.getScheme())) {
			HttpsURLConnection httpsConnection = (HttpsURLConnection) url
					.openConnection();
			connection = httpsConnection;
			SSLContext sslContext = HttpUtils.createSslContext();
			if (sslContext != null) {
				httpsConnection.setSSLSocketFactory(sslContext
						.getSocketFactory());
			}// if
		}// if
		else {
			connection = (HttpURLConnection) url.openConnection();
		}// else
		// HttpURLConnection follows redirects itself only within one protocol, so redirect codes
		// that still reach the switch below are handled by hand.
		connection.setInstanceFollowRedirects(true);
		connection.setUseCaches(false);
		connection.setRequestProperty(decode(-encodedBytes[15], 49, decodeSeed),
				decode(-encodedBytes[7], encodedBytes[14], -encodedBytes[58]));
		connection.setConnectTimeout(HttpUtils.CONNECT_TIMEOUT_MS);
		connection.setReadTimeout(HttpUtils.READ_TIMEOUT_MS);
		// The header value is a fixed prefix, then the offset, then a fixed suffix.
		if (offset > 0) {
			int length = -encodedBytes[4];
			int prefixLength = -encodedBytes[42];
			connection.setRequestProperty(
					decode(encodedBytes[77], length, length | 0x4a),
					new StringBuilder(decode(encodedBytes[19], prefixLength, prefixLength << 2))
							.append(offset)
							.append(decode(encodedBytes[25], encodedBytes[56], 110))
							.toString());
		}// if
		int responseCode = connection.getResponseCode();
		switch (responseCode) {
		case HttpUtils.HTTP_OK:
		case HttpUtils.HTTP_PARTIAL_CONTENT:
			return connection;
		case HttpURLConnection.HTTP_MOVED_PERM:
		case HttpURLConnection.HTTP_MOVED_TEMP:
		case HttpURLConnection.HTTP_SEE_OTHER:
		case HttpUtils.HTTP_TEMP_REDIRECT:
			// Starting from 5, redirects one to five bring the counter down to 0, and a sixth
			// takes it to -1 and throws.
			if (redirectsLeft.decrementAndGet() < 0) {
				connection.disconnect();
				throw new TooManyRedirectsException(responseCode,
						decode(23, encodedBytes[25], -encodedBytes[42]));
			}// if
			else {
				String redirectUrl = connection.getHeaderField(decode(
						-encodedBytes[7], 38, 110));
				connection.disconnect();
				// The same offset is carried to the new location, so a resumed range request
				// survives redirects.
				return openConnection(Uri.parse(redirectUrl), offset);
			}// else
		default:
			// Any other status comes back with its connection still open for the caller to check.
			return connection;
		}// switch
	}

	@Override
	public void disconnect() {
		// Reading the field once into a local means the null check and the close act on the same
		// object.
		HttpURLConnection connection = this.connection;
		if (connection != null) {
			connection.disconnect();
		}// if
	}

	@Override
	public Fetcher copy() {
		// A fresh fetcher with no connection and its own redirect counter; nothing is shared with
		// this one.
		return create();
	}

	// Rebuilds a string from the encoded byte table.
	private static String decode(int length, int start, int index) {
		// Starts from 114 - start, and each further byte subtracts the next table byte plus 2,
		// giving length + 1 bytes in all.
		int value = 114 - start;
		int position = index + 4;
		int size = length + 1;
		byte[] data = encodedBytes;
		byte[] result = new byte[size];
		int count;
		int step;
		if (data == null) {
			count = 0;
			value = size;
			step = position;
		}// if
		else {
			result[0] = (byte) value;
			count = 1;
			if (count == size) {
				return new String(result, 0).intern();
			}// if
			step = data[position];
		}// else
		while (true) {
			position++;
			value = value - step - 2;
			result[count] = (byte) value;
			count++;
			if (count == size) {
				break;
			}// if
			step = data[position];
		}// while
		return new String(result, 0).intern();
	}

}
