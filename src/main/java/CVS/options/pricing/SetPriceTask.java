package CVS.options.pricing;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

/**
 * Applies a price / value change of one instrument when the task executes on its context.
 */
class SetPriceTask extends RunnableTask
{
	final PriceChangeController controller;
	final Contract instrument;
	final double price;
	
	SetPriceTask( PriceChangeController controller, Contract instrument, double price)
	{
		this.controller = controller;
		this.instrument = instrument;
		this.price = price;
	}

	@Override
	protected void execute()
	{
		controller.applyPriceChange( instrument, price);
	}
}
