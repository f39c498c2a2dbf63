/*
 * All three public methods go through invoke, which looks up a public no-argument method by name
 * on the volume's runtime class and calls it. Any failure prints a stack trace and gives null. A
 * null result or a result that is not a Boolean reads as false, and a null path becomes "".
 */
package unnamed;

import java.lang.reflect.Method;

/**
 * Reads a storage volume from VolumeListReader's list through reflection: its path, whether it is
 * emulated and whether it is removable. Any failure gives "" or false.
 */
public final class StorageVolumeHelper {

    public static String getStorageVolumePath(Object volume) {
        Object path = invoke(volume, "getPath");
        return path == null ? "" : (String) path;
    }

    public static boolean getStorageVolumeEmulated(Object volume) {
        return Boolean.TRUE.equals(invoke(volume, "isEmulated"));
    }

    public static boolean getStorageVolumeRemovable(Object volume) {
        return Boolean.TRUE.equals(invoke(volume, "isRemovable"));
    }

    private static Object invoke(Object volume, String name) {
        try {
            Method method = volume.getClass().getMethod(name);
            return method.invoke(volume);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
