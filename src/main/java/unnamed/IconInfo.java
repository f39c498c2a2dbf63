/*
 * Holds an icon resource id, a checked flag and a name; only the name can be changed after
 * construction.
 */
package unnamed;

public final class IconInfo
{

    private boolean checked;
    private int iconRes;
    private String name;

    public IconInfo()
    {
        iconRes = 0;
        checked = false;
    }

    public final int getIcon_res()
    {
        return iconRes;
    }

    public final String getName()
    {
        return name;
    }

    public final void setName(String s)
    {
        name = s;
    }
}
