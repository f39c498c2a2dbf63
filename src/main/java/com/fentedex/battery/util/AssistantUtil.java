/*
 * Wraps an optional native library behind a lazily created singleton. The static block records
 * whether the library loaded, and each public method checks that flag to choose between the native
 * call and a pure-Java fallback for reading a rules file or measuring a path's size.
 */
package com.fentedex.battery.util;

import java.io.File;

public class AssistantUtil {

    private static AssistantUtil instance = null;
    String sysName = "examplesystools";
    // Without the native library the rules are read as plain text and sizes are summed in Java.
    private static boolean nativeLoaded = false;

    static {
        try {
            System.loadLibrary("lion");
            // Set only when loading succeeds; a missing library is swallowed so the fallbacks
            // still run.
            nativeLoaded = true;
        } catch (UnsatisfiedLinkError e) {
        }
    }

    public static AssistantUtil getInstance() {

        if (instance == null) {
            instance = new AssistantUtil();
        }
        return instance;
    }

    public String getlionrule(String arg) {
        if (!nativeLoaded) {
            try {
                return new String(java.nio.file.Files.readAllBytes(new File(arg).toPath()), "UTF-8");
            } catch (java.io.IOException e) {
                return "";
            }
        }
        return getrule(arg);
    }

    private native long getpathsize(String arg);

    private native String getrule(String arg);

    private native void killme(int arg);

    public synchronized long mgetpathsize(String arg) {
        long blockcount = 0;
        File file = new File(arg);
        if (file.isFile()) {
            return file.length();
        }
        if (!nativeLoaded) {
            return treeSize(file);
        }
        try {
            // The native result is multiplied by 1024, and any exception resets the result to 0
            // instead of propagating.
            blockcount += getpathsize(arg) * 1024;
        } catch (Exception e) {
            blockcount = 0;
            e.printStackTrace();
        }
        return blockcount;

    }

    private static long treeSize(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion. For example, a folder holding files of 100 and 50 bytes sums to 150.
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += treeSize(child);
        }
        return size;
    }

    public void mkillme() {
        killme(1);
    }
}
