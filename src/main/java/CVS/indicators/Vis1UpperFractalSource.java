package CVS.indicators;

import CVS.chart.core.ValueProvider;

import java.util.Objects;

/***********************************************
|  for the fractal series
***********************************************/
class Vis1UpperFractalSource implements ValueProvider
{
    /**
     * Passed as the second series to crossedAbove, so a buy fires when the high moves above this
     * fractal.
     */
    final Vis1Indicator owner;

    Vis1UpperFractalSource(Vis1Indicator owner)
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
		return this.owner.upperFractal(screenPoint);
	}

}
