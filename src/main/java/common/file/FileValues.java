package common.file;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its local files; set from a Context by initFileValues before use.
 */
public class FileValues {

    /** The app's own files folder. */
    public static String ROOT_PATH = null;
    /** The device database file older versions kept in that folder (see SqlHelper.openOldDatabase). */
    public static String OLD_DB_PATH = null;

    public static void initFileValues(Context context) {
        if (context == null) {
            return;
        }
        File root = context.getFilesDir();
        ROOT_PATH = root.getAbsolutePath();
        OLD_DB_PATH = new File(root, "EyeDevice.db").getAbsolutePath();
    }
}
