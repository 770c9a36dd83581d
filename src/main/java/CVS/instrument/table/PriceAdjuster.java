/*
 * Serves as the plotter's ValueFunction. evaluate passes the instrument, price and quantity to the
 * DeviationCalculator's computeDeviatedPrice. After release, or when built with a null calculator,
 * evaluate returns the given price unchanged.
 */
package CVS.instrument.table;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.whatif.plotter.ValueFunction;
import CVS.options.pricing.DeviationCalculator;

/*
 * Delegates the plotter's value computations to the table's deviation calculator
*/
class PriceAdjuster extends LifecycleObject implements ValueFunction
{	private DeviationCalculator adjuster;
	
	
	public PriceAdjuster(PlotLauncher launcher, DeviationCalculator adjuster)
	{	super();
		
		// That's the actual adjuster
		this.adjuster = adjuster;
	}

	
	@Override
	public void release()
	{	if (isReleased2()) return;
		
		this.adjuster = null;
		
		super.release();
	}
	
	
	@Override
	public double evaluate(Contract instrument, double price, int deltaPrice)
	{	DeviationCalculator adjuster = this.adjuster;
		double adjustedPrice = adjuster != null ? adjuster.computeDeviatedPrice(instrument, price, deltaPrice) : price;
		return adjustedPrice;
	}
}
