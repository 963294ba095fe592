package sdk.core.internal.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The config files: the app's first file, named by its path, and the SDK's own copy of the config
 * the server last sent.
 */
public class FileUtils {

    private static final String LOCAL_FILE_NAME = "qn_sdk_config.qn";

    public static boolean fileExists(Context context, String path) {
        // False for a null path or a directory.
        return path != null && new File(path).isFile();
    }

    /**
     * The file's text, or "" when it can't be read.
     */
    public static String readFile(Context context, String path) {
        // "" also stands for a failed read, so a caller can't tell an empty file from an
        // unreadable one.
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            LogUtils.error("FileUtils", "readFile " + path + ": " + e);
            return "";
        }
    }

    public static boolean writeFile(Context context, String data) {
        try {
            // Replaces any earlier copy, because Files.write truncates an existing file.
            Files.write(new File(getLocalFilePath(context)).toPath(), data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtils.error("FileUtils", "writeFile: " + e);
            return false;
        }
    }

    public static String getLocalFilePath(Context context) {
        return new File(context.getFilesDir(), LOCAL_FILE_NAME).getAbsolutePath();
    }
}
