/*
 * Serializable holder of one boolean flag, explicitly initialised to false.
 */
package unnamed;

import java.io.Serializable;

public final class FlagState implements Serializable {
    /**
     * 开关状态，标记功能是否启用（true=启用，false=禁用）
     */
    public boolean enabled = false;
}
