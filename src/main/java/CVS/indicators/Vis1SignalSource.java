package CVS.indicators;

import CVS.chart.core.ValueProvider;

import java.util.Objects;

/***********************************************
|  for the cached series
***********************************************/
class Vis1SignalSource implements ValueProvider
{
    /**
     * Lets the cached series pull values from signalValue: 1.0 buy, -1.0 sell, NaN none.
     */
    final Vis1Indicator owner;

    Vis1SignalSource(Vis1Indicator owner)
    {
        super();
		
		Objects.requireNonNull(owner);
		this.owner = owner;
    }

	/***********************************************
	|  implement for the ValueProvider interface
	***********************************************/
	@Override
	public double getValue(Object screenPoint)
	{
		return this.owner.signalValue(screenPoint);
	}

}
