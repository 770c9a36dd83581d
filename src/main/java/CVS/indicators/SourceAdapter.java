package CVS.indicators;

import CVS.trading.chart.ValueProvider;

/**
 * Exposes TwapIndicator's typical price band as a ValueProvider, so it can serve as input to
 * another calculation.
 */
class SourceAdapter
        implements ValueProvider {
    final TwapIndicator source;

    SourceAdapter(TwapIndicator twapIndicator) {
        source = twapIndicator;
    }

    @Override
    public double value(Object obj) {
        return source.getTypicalPriceBand(obj);
    }
}
