package CVS.depth.model;

import CVS.util.RunnableTask;

/**
 * Applies a new book key to the proxy on its own context.
 */
class Element2 extends RunnableTask
{
	private final DepthBookProxy proxy;
	private final BookKey key;

	Element2(DepthBookProxy proxy, BookKey key)
	{
		this.proxy = proxy;
		this.key = key;
	}

	@Override
	protected void execute()
	{
		proxy.applyKey(key);
	}
}
