/*
 * An IOException whose message ends with the HTTP code, e.g. "too many (HTTP 302)".
 */
package net.prisavex.mob.std.uf.http;

import java.io.IOException;

public class TooManyRedirectsException extends IOException {

    public TooManyRedirectsException(int responseCode, String message) {
        super(message + " (HTTP " + responseCode + ")");
    }
}
