/*
 * Exposes Vis2Indicator.signalValue as a ValueFunction, the source that the indicator's
 * CachedSeries fills itself from.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/***********************************************
|  for the cached series of buy/sell signals
***********************************************/
class Vis2SignalSource implements ValueFunction
{
    /**
     * Package-visible back reference; it must not be null, which the constructor checks.
     */
    final Vis2Indicator owner;

    Vis2SignalSource(Vis2Indicator owner)
    {
        super();
		
		Objects.requireNonNull(owner);
		this.owner = owner;
    }

	/***********************************************
	|  implement for the ValueFunction interface
	***********************************************/
	@Override
	public double value(Object screenPoint)
	{
		return this.owner.signalValue(screenPoint);
	}

}
