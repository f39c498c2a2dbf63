/*
 * Carries one JunkSizeBean reference, which stays null until assigned.
 */
package unnamed;

import com.fentedex.battery.bean.JunkSizeBean;

public final class JunkInfo
{
    public JunkSizeBean junkSize;
}
