/*
 * Serializable base holding one public integer count; IndexedCounter adds an index.
 */
package unnamed;

import java.io.Serializable;

public class BaseCounter implements Serializable {

    /**
     *数量
     */
    public int count;

}
