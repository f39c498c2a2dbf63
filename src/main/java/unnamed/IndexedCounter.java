/*
 * Extends BaseCounter's count with an index; both default to zero.
 */
package unnamed;

public final class IndexedCounter extends BaseCounter {

    /**
     * 索引
     */
    public int index;

}
