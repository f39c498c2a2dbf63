/*
 * Carries the sizes finishScan posts once the scan file is written.
 */
package unnamed;

import com.fentedex.battery.bean.JunkSizeBean;

/**
 * Bus event: the junk scan's result.
 */
public final class JunkScanResultEvent {
    public JunkSizeBean info;
}
