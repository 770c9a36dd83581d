/*
 * Holds one pending volatility request: a component name and its bar.
 */
package CVS.indicators;

import CVS.chart.PriceBar;

class AtmSample {
    String key;
    PriceBar source;

    AtmSample(AtmVolatilityStudy atmVolatilityStudy) {
    }
}
