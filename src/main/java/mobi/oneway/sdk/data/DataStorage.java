/*
 * Before init the folder is null, so getDirectory returns null and clear does nothing. init
 * creates a folder named oneway under the app's files directory, and clear deletes each entry
 * directly inside it; File.delete leaves any subfolder that is not empty.
 */
package mobi.oneway.sdk.data;

import android.content.Context;

import java.io.File;

/** The SDK's folder in the app's files; clear deletes what it holds. */
public class DataStorage {
    private static File directory;

    public static void init(Context context) {
        directory = new File(context.getFilesDir(), "oneway");
        directory.mkdirs();
    }

    public static File getDirectory() {
        return directory;
    }

    public static void clear() {
        File[] files = directory == null ? null : directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
