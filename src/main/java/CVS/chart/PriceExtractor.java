package CVS.chart;

import java.util.Objects;

abstract class PriceExtractor
{
    /**
     * The chart is null-checked but not kept by this base class.
     */
    PriceExtractor(AbstractChart chart)
    {
        Objects.requireNonNull(chart);
    }

    /**
     * Reads one value from the given bar.
     */
    abstract double extract(PriceBar bar);
}
