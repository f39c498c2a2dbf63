/*
 * Serializable page options; isShowPage is true only when type is 2.
 */
package unnamed;

import java.io.Serializable;

public final class PageConfig implements Serializable {
    public int type;
    public boolean dismissable;
    public boolean enabled;

    public final boolean isShowPage() {
        return type == 2;
    }
}
