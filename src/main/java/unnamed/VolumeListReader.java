/*
 * Looks up StorageManager's getVolumeList method by reflection once, in the constructor, and
 * invokes it on each getVolumeList call, returning the volume objects untyped. Callers get null
 * rather than an exception when the lookup or the call fails, which getTotalAndUsedSize checks
 * for.
 */
package unnamed;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 运用反射调用StorageManager的"getVolumeList"方法,获取存储卷列表.<br>
 */
public final class VolumeListReader {
    private Context context;
    private StorageManager storageManager;
    private Method getVolumeListMethod;

    /**
     * 该类的构造函数
     *
     * @param _c 一个context
     */
    public VolumeListReader(final Context _c) {
        context = _c;
        // With a null context neither the manager nor the method is set, and getVolumeList then
        // returns null. A missing method also leaves getVolumeListMethod null.
        if (context != null) {
            storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            try {
                getVolumeListMethod = storageManager.getClass().getMethod("getVolumeList");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 调用此实例所表示的反射方法
     *
     * @return 返回 Object[]
     */
    public final Object[] getVolumeList() {
        Object[] objects = null;
        try {
            // Calling invoke on a null Method throws NullPointerException, and the final catch
            // turns it into a null result; a result that is not an Object[] is handled the same
            // way.
            objects = (Object[]) getVolumeListMethod.invoke(storageManager);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objects;
    }


}
