// Stand-in for the house-ad app wall's bus event: the ads it delivered.
package com.fentedex.battery.event.appwall;

import java.util.List;

public class AppWallListEvent {
    private final List message;

    public AppWallListEvent(List message) {
        this.message = message;
    }

    public List getMessage() {
        return message;
    }
}
