/*
 * Generic single-value holder with an enabled flag that starts false; content stays null until
 * setContent or same-package code assigns it.
 */
package unnamed;

public class ContentHolder<T> {
    public boolean enabled = false;

    T content;

    public T getContent() {
        return this.content;
    }

    public void setContent(T t) {
        this.content = t;
    }
}
