/*
 * Wraps one int count, fixed by the constructor and readable only within this package.
 */
package unnamed;

public final class Counter {
    int count;

    public Counter(int i) {
        this.count = i;
    }
}
