/*
 * Exposes Vis1Indicator.lowerFractal as a ValueFunction so crossedAbove can read the lower fractal
 * at any point.
 */
package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/***********************************************
|  for the fractal series
***********************************************/
class Vis1LowerFractalSource implements ValueFunction
{
    /**
     * Package-visible back reference; it must not be null, which the constructor checks.
     */
    final Vis1Indicator owner;

    Vis1LowerFractalSource(Vis1Indicator owner)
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
		return this.owner.lowerFractal(screenPoint);
	}
}
