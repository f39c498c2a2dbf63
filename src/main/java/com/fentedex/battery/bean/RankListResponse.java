package com.fentedex.battery.bean;

import java.util.List;

/**
 * The saver ranking as the rank server answers it: the top rows, this device's row (null when it
 * has saved nothing yet), the rows just above and below it, and how many devices are ranked.
 */
public class RankListResponse {
    public List<RankUserInfo> rankList;
    public RankUserInfo userInfo;
    public RankUserInfo nearbyItem;
    public RankUserInfo bottomItem;
    public int totalCount;
}
