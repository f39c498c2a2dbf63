/*
 * Serializable holder of a single boolean flag, false by default.
 */
package unnamed;

import java.io.Serializable;

/**
 * 布尔持有类 - 封装布尔类配置数据
 * 功能：存储布尔开关值
 */
public final class BoolHolder implements Serializable {
    public boolean enabled;


}
