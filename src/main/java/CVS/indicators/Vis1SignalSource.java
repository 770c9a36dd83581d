/*
 * Exposes Vis1Indicator.signalValue as a ValueFunction, the source that the indicator's
 * CachedSeries fills itself from.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/***********************************************
|  for the cached series
***********************************************/
class Vis1SignalSource implements ValueFunction
{
    /**
     * Package-visible back reference; it must not be null, which the constructor checks.
     */
    final Vis1Indicator owner;

    Vis1SignalSource(Vis1Indicator owner)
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
