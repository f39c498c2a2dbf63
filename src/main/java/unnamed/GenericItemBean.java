/*
 * Record holding a title, subtitle, typed value and integer type.
 */
package unnamed;

/**
 * 带副标题
 * 
 */
public final class GenericItemBean<T> extends RecordBase {
    public String  title;
    public String subtitle;
    public T value;
    public int type;
}
