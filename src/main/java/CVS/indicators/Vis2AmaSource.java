/*
 * Exposes Vis2Indicator.adaptiveMovingAverage as a ValueFunction. signalValue reads the average of
 * the current and previous points through it.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/***********************************************
*  for the adaptive moving average
***********************************************/
class Vis2AmaSource implements ValueFunction
{
    /**
     * Package-visible back reference; it must not be null, which the constructor checks.
     */
    final Vis2Indicator owner;

    /***********************************************
    |  package constructor
    ***********************************************/
    Vis2AmaSource(Vis2Indicator owner)
    {
        super();
		
		Objects.requireNonNull(owner);
		this.owner = owner;
    }
	
	/***********************************************
	*  implement for the ValueFunction interface
	***********************************************/
	@Override
	public double value(Object screenPoint)
	{
		return this.owner.adaptiveMovingAverage(screenPoint);
	}

}
