/*
 * A price extractor that maps each bar to its first value and rejects a null model when built.
 */
package CVS.chart;

import java.util.Objects;

class LinearValueMapper extends PriceExtractor
{
	LinearValueMapper(AbstractChart model)
	{
		super(Objects.requireNonNull(model));
	}
	
	double extract(PriceBar bar)
	{
		return(bar.first);
	}
}
