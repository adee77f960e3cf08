/*
 * Both methods compute SHA-1 and share hex(); hashFile streams the file through the digest in 8 KB
 * reads, so memory use does not grow with file size.
 */
package mobi.oneway.sdk.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-1 as 40 lower-case hex digits, of a string's UTF-8 bytes or of a file. */
public class HashUtils {
    public static String hashString(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return hex(MessageDigest.getInstance("SHA-1").digest(str.getBytes("UTF-8")));
    }

    public static String hashFile(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        try (InputStream in = new DigestInputStream(new FileInputStream(file), digest)) {
            byte[] buffer = new byte[8192];
            // The loop body is empty because DigestInputStream updates the digest on every read.
            while (in.read(buffer) != -1) {
            }
        }
        return hex(digest.digest());
    }

    private static String hex(byte[] digest) {
        // Sign 1 reads the bytes as a positive number; %040x pads with leading zeros, so a digest
        // starting with byte 0x0a still prints 40 digits.
        return String.format("%040x", new BigInteger(1, digest));
    }
}
