// Stand-in for the ad library's MemoryCache: it keeps no cache, so there is nothing to clear.
package com.adlib.memory;

public class MemoryCache {
    public static void clearCache() {
    }
}
