/*
 * Extends BaseCounter with a public name string.
 */
package unnamed;

public final class NamedRecord extends BaseCounter {
    public String name;
}
