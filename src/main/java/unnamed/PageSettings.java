/*
 * Serializable page options; isShowPage checks only type == 2, ignoring autoShow and canClose.
 */
package unnamed;

import java.io.Serializable;

public final class PageSettings implements Serializable {
    public int type;
    public boolean autoShow;
    public boolean canClose;


    public final boolean isShowPage() {
        return type == 2;
    }
}
