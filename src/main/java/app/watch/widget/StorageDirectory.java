/*
 * Chooses a base path that holds the widget folder: external storage first, otherwise the app's
 * private files directory if the folder cannot be made there.
 */
package app.watch.widget;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageDirectory {
    public String basePath = Environment.getExternalStorageDirectory()+"/";
    public StorageDirectory(Context context) {
        boolean success = ensureDirectory();

        // default to app dir
        if (!success) {
            basePath = context.getFilesDir()+"/";
            ensureDirectory();
        }
    }

    public boolean ensureDirectory() {
        File dir = new File(basePath, "SpingsWidget");
        if (!dir.exists())
        {
            dir.mkdir();
        }
        // mkdirs also creates missing parent folders, which mkdir alone cannot.
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        return dir.exists();
    }

    /**
     * The path ends with a slash, ready for a file name to be appended.
     */
    public String getWidgetDirPath()
    {
        return basePath+"SpingsWidget/";
    }
}
