package com.fentedex.battery.util;

import java.io.File;

public class AssistantUtil {

    private static AssistantUtil instance = null;
    String sysName = "examplesystools";

    static {
        try {
            // If the native library cannot be loaded, the error is swallowed here, so it surfaces
            // only when a native method is called.
            System.loadLibrary("lion");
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
        return getrule(arg);
    }

    private native long getpathsize(String arg);

    private native String getrule(String arg);

    private native void killme(int arg);

    /**
     * Regular files return their byte length. Anything else uses the native value times 1024, e.g.
     * 4 becomes 4096. An Exception from that call yields 0.
     */
    public synchronized long mgetpathsize(String arg) {
        long blockcount = 0;
        File file = new File(arg);
        if (file.isFile()) {
            return file.length();
        }
        try {
            blockcount += getpathsize(arg) * 1024;
        } catch (Exception e) {
            blockcount = 0;
            e.printStackTrace();
        }
        return blockcount;

    }

    public void mkillme() {
        killme(1);
    }
}
