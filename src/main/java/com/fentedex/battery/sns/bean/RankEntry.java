/*
 * Not Serializable, unlike the beans. The user constructor leaves isMe false and nativeAd null,
 * and the empty one leaves all three unset.
 */
package com.fentedex.battery.sns.bean;

import com.facebook.ads.NativeAd;

/**
 * A row of a ranking list: a user (isMe marks the one of this device) or a native ad.
 */
public class RankEntry {
    public RankUser user;
    public boolean isMe;
    public NativeAd nativeAd;

    public RankEntry() {
    }

    public RankEntry(RankUser user) {
        this.user = user;
    }
}
