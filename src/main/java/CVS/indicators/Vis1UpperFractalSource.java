/*
 * Exposes Vis1Indicator.upperFractal as a ValueFunction so crossedAbove can read the upper fractal
 * at any point.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/***********************************************
|  for the fractal series
***********************************************/
class Vis1UpperFractalSource implements ValueFunction
{
    /**
     * Package-visible back reference; it must not be null, which the constructor checks.
     */
    final Vis1Indicator owner;

    Vis1UpperFractalSource(Vis1Indicator owner)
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
		return this.owner.upperFractal(screenPoint);
	}

}
