package CVS.indicators;

import CVS.chart.ValueFunction;

import java.util.Objects;

/*
 * the sole purpose of this class is to supply the input values for 
 * the wilder smoothing calculation
 */
class DxValueSource implements ValueFunction
{
    /**
     * Adapter that lets the smoothing, which takes a ValueFunction, pull DX values from the owning
     * indicator.
     */
    final WildersAdx owner;

    /***********************************************
    |  package constructor
    ***********************************************/
    DxValueSource(WildersAdx owner)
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
		// Goes through dxValue, so DX values already cached on a point are reused.
		return this.owner.dxValue(screenPoint);
	}
}
