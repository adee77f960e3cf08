/*
 * Two file helpers: a readability test that returns false for null, and a write that replaces the
 * file's whole content with the string's UTF-8 bytes.
 */
package mobi.oneway.sdk.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {
    public static boolean isReadable(File file) {
        return file != null && file.canRead();
    }

    public static void writeFile(File file, String content) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
    }
}
