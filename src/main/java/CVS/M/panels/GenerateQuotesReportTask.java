/*
 * Worker started by uploadLogs that asks the quote handler to log contracts in the background.
 */
package CVS.M.panels;

import CVS.quotes.ServerAPI;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Background task started when uploading logs.
 */
class GenerateQuotesReportTask extends WorkerThread
{
	GenerateQuotesReportTask(final DesktopPreferencesPanel owner, final String threadName)
	{
		super(threadName);
		// The owner is only checked for null, not kept.
		Objects.requireNonNull(owner);
	}

	@Override
	public void doWork()
	{
		ServerAPI.getInstance().getQuoteHandler().logContracts();
	}
}
