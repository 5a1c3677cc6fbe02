package gr.lanlaza.offline.atticabarcodehandler;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

/**
 * Reads the JSON files the app keeps in its internal storage, and keeps an index map in step with
 * its list.
 */
public class Utils {

    /**
     * For a map from code to list index, after the list item at the index is removed: its entry
     * goes, and the indexes above it move down by one.
     */
    public static void removeIndex(Map<String, Integer> map, int index) {
        map.values().remove(index);
        for (Map.Entry<String, Integer> e : map.entrySet()) {
            if (e.getValue() > index) e.setValue(e.getValue() - 1);
        }
    }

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
