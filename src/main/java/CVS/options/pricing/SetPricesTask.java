package CVS.options.pricing;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

/**
 * Applies the price / value changes of several instruments when the task executes on its context.
 */
class SetPricesTask extends RunnableTask
{
	final PriceChangeController controller;
	final Contract[] instruments;
	final double[] prices;
	
	SetPricesTask( PriceChangeController controller, Contract[] instruments, double[] prices)
	{
		this.controller = controller;
		this.instruments = instruments;
		this.prices = prices;
	}

	@Override
	protected void execute()
	{
		controller.applyPriceChanges( instruments, prices);
	}
}
