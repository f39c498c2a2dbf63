// Stand-in for the house-ad app wall's bus event: the ads it delivered.
package com.fentedex.battery.event.appwall;

import java.util.List;

public class AppWallTop3Event {
    private final List message;

    public AppWallTop3Event(List message) {
        this.message = message;
    }

    public List getMessage() {
        return message;
    }
}
