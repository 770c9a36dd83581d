/*
 * A worker thread named OEEmail that polls about every 50 ms and asks the sender to flush pending
 * partial-fill emails until the thread is marked finished.
 */
package CVS.orderentry;

import CVS.util.WorkerThread;

import java.util.Objects;

class EmailNotifyLoop extends WorkerThread
{
	final OrderEmailSender emailSender;

	public EmailNotifyLoop(final OrderEmailSender orderemailsender)
	{
		super("OEEmail");
		emailSender = Objects.requireNonNull(orderemailsender);
	}

	@Override
	public void markFinished()
	{
		// Makes repeated calls harmless: once finished, the base is not notified again.
		if(isFinished())
		{
			return;
		}

		// notify the base
		super.markFinished();
	}

	@Override
	public void doWork()
	{
		// listen for updates
		while(!isFinished())
		{
			// pause briefly
			try
			{
				// An interrupt only cuts the pause short; the loop keeps going until isFinished()
				// turns true.
				Thread.sleep(50L);
			}
			catch(final InterruptedException ex)
			{
			}
			// send any pending partial-fill emails
			emailSender.flushPartialFills();
		}
	}
}
