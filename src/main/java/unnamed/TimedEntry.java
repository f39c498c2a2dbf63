/*
 * Serializable record of a count, an integer type and a label.
 */
package unnamed;

import java.io.Serializable;

public final class TimedEntry implements Serializable {

    /** 数量 */
    public int count;
    /** 类型 */
    public int type;
   /** 标签 */
    public String label;

}
