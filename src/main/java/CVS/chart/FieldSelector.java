/*
 * Makes the extractor read each price bar's low value.
 */
package CVS.chart;

class FieldSelector extends PriceExtractor {
    FieldSelector(AbstractChart chart) {
        super(chart);
    }

    @Override
    double extract(PriceBar bar) {
        return bar.low;
    }
}
