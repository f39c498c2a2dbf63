/*
 * Overrides only the start page, so DetailsActivity opens on index 1, the per-app page.
 */
package com.fentedex.battery.activity;

/**
 * The consumption screen: the battery center opened on today's use per app.
 */
public class ConsumptionHomeActivity extends DetailsActivity {

    @Override
    protected int getStartPage() {
        return 1;
    }
}
