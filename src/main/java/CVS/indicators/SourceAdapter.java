package CVS.indicators;

import CVS.chart.ValueFunction;

/**
 * Exposes TwapIndicator's typical price band as a ValueFunction, so it can serve as input to
 * another calculation.
 */
class SourceAdapter
        implements ValueFunction {
    final TwapIndicator source;

    SourceAdapter(TwapIndicator twapIndicator) {
        source = twapIndicator;
    }

    @Override
    public double value(Object obj) {
        return source.getTypicalPriceBand(obj);
    }
}
