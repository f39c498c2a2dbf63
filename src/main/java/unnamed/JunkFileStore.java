/*
 * Keeps the junk scan's saved state as three UTF-8 text files under the app's "junk" files folder.
 * It also supplies the path and package tests the scanner uses. Every read and write goes through
 * the class-wide lock on read and write, so within one process a read never sees a file half
 * written. Failures are printed and swallowed. A failed write leaves the file as the stream left
 * it, and a failed or missing read returns an empty string.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The junk scan's files and path rules: the scan result, the items the user chose to clean (one
 * item, or all groups), the storage roots to search and the package patterns the scanner tests.
 * The files live in the app's files directory, under "junk".
 */
public final class JunkFileStore {

    /**
     * File names inside the junk folder, one per saved result.
     */
    private static final String SCAN_FILE = "scan_junk";
    private static final String CLEAN_FILE = "clean_junk";
    private static final String SINGLE_CLEAN_FILE = "single_clean_junk";

    /** System caches of these packages are never offered for cleaning. */
    private static final Set<String> UNDELETE_SYSTEM_CACHE = new HashSet<String>(Arrays.asList(
            "com.android.providers.media", "com.android.providers.downloads",
            "com.google.android.gms", "com.android.vending"));

    /**
     * Creates the folder on demand before each access; the result of mkdirs is not checked.
     */
    private static File file(Context context, String name) {
        File dir = new File(context.getFilesDir(), "junk");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    /**
     * The stream truncates the file on open, so each write replaces the old content. A null text
     * opens the stream before it throws, which leaves the file empty.
     */
    private static synchronized void write(Context context, String name, String text) {
        try (FileOutputStream out = new FileOutputStream(file(context, name))) {
            out.write(text.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads in a loop because one read call may return fewer bytes than asked. It stops early if
     * the file shrinks, and only the bytes actually read are decoded.
     */
    private static synchronized String read(Context context, String name) {
        File f = file(context, name);
        if (!f.exists()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(f)) {
            byte[] data = new byte[(int) f.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The scan result: a JSON array of the three junk groups. */
    public static void writeScanJunkFile(Context context, String json) {
        write(context, SCAN_FILE, json);
    }

    public static String readScanJunkFile(Context context) {
        return read(context, SCAN_FILE);
    }

    /** All groups, as the user left their check marks, to be cleaned. */
    public static void writeCleanJunkFile(Context context, String json) {
        write(context, CLEAN_FILE, json);
    }

    public static String readCleanJunkFile(Context context) {
        return read(context, CLEAN_FILE);
    }

    /** One item (a JunkItemNode as JSON) to be cleaned. */
    public static void writeSingleCleanJunkFile(Context context, String json) {
        write(context, SINGLE_CLEAN_FILE, json);
    }

    public static String readSingleCleanJunkFile(Context context) {
        return read(context, SINGLE_CLEAN_FILE);
    }

    /** The storage roots the scan walks: the primary external storage. */
    public static List<String> getSearchPathList(Context context) {
        // Only the primary external storage is returned; the list is empty when that root is null
        // or missing.
        List<String> list = new ArrayList<String>();
        File root = Environment.getExternalStorageDirectory();
        if (root != null && root.exists()) {
            list.add(root.getAbsolutePath());
        }
        return list;
    }

    /** True when path lies in dir, or is dir (a trailing separator makes no difference). */
    public static boolean isChildDir(String path, String dir) {
        if (path == null || dir == null) {
            return false;
        }
        String p = path.endsWith(File.separator) ? path : path + File.separator;
        String d = dir.endsWith(File.separator) ? dir : dir + File.separator;
        return p.startsWith(d);
    }

    /** True when the whole of text matches the regular expression. */
    public static boolean isCommonPattern(String regex, String text) {
        if (regex == null || text == null) {
            return false;
        }
        try {
            return Pattern.compile(regex).matcher(text).matches();
        } catch (Exception e) {
            return false;
        }
    }

    /** Game-engine packages that keep their cache under "files". */
    public static boolean isCommonCachePattern(String pkg) {
        // For example, "com.kiloo.subway" matches, while "org.kiloo.subway" does not because the
        // name must begin with "com.".
        return isCommonPattern("com\\.(gameloft|tabtale|mobisystems|outfit7|kiloo)(.*)", pkg);
    }

    /** Packages that keep their cache under "files/cache". */
    public static boolean isMobiCommonCachePattern(String pkg) {
        // A name such as "com.mobisystems.office" matches both this and isCommonCachePattern,
        // since "mobisystems" begins with "mobi".
        return isCommonPattern("com\\.mobi(.*)", pkg);
    }

    public static Set<String> getUndeleteSystemCache() {
        return UNDELETE_SYSTEM_CACHE;
    }
}
