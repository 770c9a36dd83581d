/*
 * Lazily creates the shared EmailQueue, which starts its dispatcher on creation, and stops that
 * dispatch when the cached value is disposed.
 */
package CVS.quotes.monitor;

import CVS.resource.CachedValue;

class EmailQueueHolder extends CachedValue
{
	@Override
	protected EmailQueue create()
	{
		return new EmailQueue();
	}

	protected void shutdown(EmailQueue q)
	{
		q.stopDispatch();
	}

	@Override
	protected void dispose(Object resource)
	{
		shutdown((EmailQueue) resource);
	}
}
