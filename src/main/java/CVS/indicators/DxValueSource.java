package CVS.indicators;

import CVS.chart.core.ValueProvider;

import java.util.Objects;

/*
 * the sole purpose of this class is to supply the input values for 
 * the wilder smoothing calculation
 */
class DxValueSource implements ValueProvider
{
    /**
     * Adapter that lets the smoothing, which takes a ValueProvider, pull DX values from the owning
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
	*  implement for the ValueProvider interface
	***********************************************/
	@Override
	public double getValue(Object screenPoint)
	{
		// Goes through dxValue, so DX values already cached on a point are reused.
		return this.owner.dxValue(screenPoint);
	}
}
