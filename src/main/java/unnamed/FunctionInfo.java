/*
 * Holds one menu entry as four ints fixed by the constructor and read back through getters;
 * nothing can change them afterwards.
 */
package unnamed;

/**
 * One entry of the function menu that the host app hands to SwipeMenuManager.customSwipeMenu.
 */
public class FunctionInfo {
    private int id;
    private int iconRes;
    private int titleRes;
    private int backgroundRes;

    public FunctionInfo(int id, int iconRes, int titleRes, int backgroundRes) {
        this.id = id;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.backgroundRes = backgroundRes;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }
}
