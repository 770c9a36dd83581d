package CVS.depth.model;

import CVS.q.q.depthofmarket.DrawLayer;
import CVS.util.RunnableTask;

/**
 * Applies a new draw layer to the proxy on its own context.
 */
class ComponentsContingency extends RunnableTask
{
	private final DepthBookProxy proxy;
	private final DrawLayer zone;

	ComponentsContingency(DepthBookProxy proxy, DrawLayer zone)
	{
		this.proxy = proxy;
		this.zone = zone;
	}

	@Override
	protected void execute()
	{
		proxy.applyZone(zone);
	}
}
