/*
 * Queued by the price change controller's constructor on the "WI" context; running it calls
 * initController.
 */
package CVS.options.pricing;

import CVS.util.RunnableTask;

class InitTask extends RunnableTask
{
	final PriceChangeController controller;
	
	InitTask( PriceChangeController controller)
	{
		this.controller = controller;
	}

	@Override
	protected void execute()
	{
		controller.initController();
	}
}
