/*
 * One cached yield series, with the period it was loaded for and its last-use time.
 */
package app.chart;

import yieldcurve.YieldSeries;

import java.util.Objects;

class CacheEntry {

    int period;

    YieldSeries chart;

    long lastUsed;

    CacheEntry (ChartCache c) {
        Objects.requireNonNull(c);
        period = 0;
        chart = null;
        lastUsed = 0;
    }
}
