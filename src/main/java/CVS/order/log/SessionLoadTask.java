/*
 * Reads one session's archive file on a worker thread, then passes that session to the handler
 * once loadSessionFile returns, which reports read errors instead of throwing them.
 */
package CVS.order.log;

import CVS.util.WorkerThread;

import java.util.Objects;

class SessionLoadTask extends WorkerThread
{
	final Session2 session;
	final ActivityLogHandler handler;
	final OrderActivityLog owner;

	SessionLoadTask(OrderActivityLog owner, Session2 session, ActivityLogHandler handler)
	{
		this.session = session;
		this.handler = handler;
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	protected void doWork()
	{
		owner.loadSessionFile(session);
		handler.onSessionLoaded(session);
	}
}
