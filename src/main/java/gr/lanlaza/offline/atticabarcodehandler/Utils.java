package gr.lanlaza.offline.atticabarcodehandler;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the JSON files the app keeps in its internal storage.
 */
public class Utils {

    /**
     * The whole file from getFilesDir(), or null when it is missing or unreadable.
     */
    public static String getJsonFromInternalStorage(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try (InputStream is = new FileInputStream(file); Reader r = new InputStreamReader(is, "UTF-8")) {
            char[] buf = new char[4096];
            int n;
            while ((n = r.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return sb.toString();
    }
}
