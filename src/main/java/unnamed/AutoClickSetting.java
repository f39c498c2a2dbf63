/*
 * Serializable auto-click settings with their defaults, and a one-line text form of them.
 */
package unnamed;

import java.io.Serializable;

public final class AutoClickSetting implements Serializable {

    public boolean isAutoClick = false;
    public String itemWeight = "1,1,5,1,2";
    public int displayTimeBegin = 1800;
    public int displayTimeEnd = 2200;
    public boolean isOnlyJumpToGp = true;
    public int clickRate = 20;

    /**
     * Each field appears as a snake_case key and its value followed by a comma and space, so the
     * text ends with ", ]"; with the defaults it begins "AutoClickSetting [is_auto_click: false,
     * item_weight: 1,1,5,1,2, ".
     */
    public final String toString() {
        return new StringBuffer("AutoClickSetting [")
                .append("is_auto_click: ").append(isAutoClick).append(", ")
                .append("item_weight: ").append(itemWeight).append(", ")
                .append("display_time_begin: ").append(displayTimeBegin).append(", ")
                .append("display_time_end: ").append(displayTimeEnd).append(", ")
                .append("is_only_jump_to_gp: ").append(isOnlyJumpToGp).append(", ")
                .append("click_rate: ").append(clickRate).append(", ")
                .append("]").toString();
    }

}
