// Stand-in for com.Pinkamena, the marker calls left where ad loads were taken out: they do nothing.
package com;

public final class Pinkamena {
    public static void DianePie() {
    }

    public static void DianePieNull() {
    }
}
