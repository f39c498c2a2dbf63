package unnamed;

import java.io.Serializable;

/**
 * 扫描记录实体类
 * 功能：存储记录名称、路径、条目数、记录类型、状态
 */
public final class ScanRecord implements Serializable {

    /** 记录名称 */
    public String name;
    /** 路径 */
    public String path;
    /** 扫描条目数 */
    public int count;
    /** 记录类型 */
    public int type;
    /** 扫描状态 */
    public int status = 0;


}
