package unnamed;

import java.io.Serializable;

/**
 * 等级持有类 - 封装整数等级类配置数据
 * 功能：存储等级数值
 */
public final class LevelHolder implements Serializable {

    /** 等级数值 */
    public int level = 1;

}
