/*
 * Null-safe existence check: a null File reports false, like a missing one.
 */
package app.watch.widget;

import java.io.File;

public class FileUtils {
    public static boolean exists(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        return true;
    }
}
