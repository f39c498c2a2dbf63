package com.fentedex.battery.bean;

/**
 * Sizes (bytes) a junk scan found: in total and by kind.
 */
public class JunkSizeBean {
    public long junkSize;
    public long cacheSize;
    public long adSize;
    public long residualSize;
    public long size;
}
