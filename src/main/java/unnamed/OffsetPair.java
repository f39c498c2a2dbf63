/*
 * Mutable pair of float x and y offsets, not Serializable.
 */
package unnamed;

public final class OffsetPair {
    public float offsetX;
    public float offsetY;

}
