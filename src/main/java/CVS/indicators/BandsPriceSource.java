/*
 * Adapts a StandardDeviationBands indicator to ValueFunction, so averaging code reads its chosen
 * price through value(pt); null bands are rejected.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

class BandsPriceSource implements ValueFunction {

    final StandardDeviationBands bands;

    BandsPriceSource(StandardDeviationBands bands) {
        Objects.requireNonNull(bands);
        this.bands = bands;
    }

    @Override
    public double value(Object pt) {
        return bands.getPriceValue(pt);
    }

}
