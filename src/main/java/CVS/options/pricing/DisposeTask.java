/*
 * Queued by the price change controller's release on the "WI" context; running it calls the
 * controller's dispose.
 */
package CVS.options.pricing;

import CVS.util.RunnableTask;

class DisposeTask extends RunnableTask
{	
	final PriceChangeController controller;

	DisposeTask( PriceChangeController controller)
	{
		this.controller = controller;
	}
	
	@Override
	protected void execute()
	{
		controller.dispose();
	}
}
