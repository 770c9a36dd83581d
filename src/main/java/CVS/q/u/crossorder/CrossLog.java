/*
 * Appends cross-related entries to OE_cross.log in the log manager's current directory, with the
 * file opened in append mode. Entries go through a lazily created singleton whose CrossLogWorker
 * thread receives a timestamp-and-thread prefix followed by the logged object. writeLine and
 * flushWriter are the package-visible paths to the file; each skips a missing writer and reports
 * failures. closeLog stops the worker and closes the file, and the next log call builds a fresh
 * instance.
 */
package CVS.q.u.crossorder;

import CVS.util.LogManager2;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;

import java.io.File;
import java.io.FileWriter;

/**
 * Log of all cross-related things in Order Entry
 */
public class CrossLog
{
	private FileWriter writer;
	private CrossLogWorker worker;

	private CrossLog()
	{
		// If opening fails, writer stays null and later writes and flushes are skipped without
		// error.
		openWriter();

		worker = new CrossLogWorker(this);
		worker.start();
	}

	private void shutdown()
	{
		worker.stopWorker();
		closeWriter();
	}


	///////////////////////////////////////////////////////////////////////

	/**
	 * The volatile modifier guaranties that multiple threads handle the singleton instance correctly
	 */
	private static volatile CrossLog instance = null;

	/**
	 * The unlocked first check avoids taking the lock once the instance exists, and the second
	 * check inside the lock stops two threads from both constructing one.
	 */
	private static CrossLog getInstance()
	{
		if (instance == null)
		{
			synchronized (CrossLog.class)
			{
				if (instance == null)
					instance = new CrossLog();
			}
		}

		return instance;
	}

	static synchronized void closeLog()
	{
		if (instance != null)
		{
			instance.shutdown();
			instance = null;
		}
	}

	private static boolean isEnabled()
	{
		return true;
	}

	public static synchronized void log(Object object)
	{
		if (!isEnabled())
			return;

		getInstance().write(object);
	}

	private boolean headerPending = true;

	private void write(Object object)
	{
		if (headerPending)
			writePrefix();
		worker.appendObject(object);
		worker.endEntry();
		// headerPending is set back to true after every entry and never set to false, so every
		// entry gets its own prefix.
		headerPending = true;
	}

	private void writePrefix()
	{
		StringBuilder sbPrefix = StringBuilderPool.borrow();
		sbPrefix.append("[");
		sbPrefix.append(Timestamps.currentTimestamp());
		sbPrefix.append(":Th:");
		long threadId = Thread.currentThread().getId();
		// Pads ids to four characters: thread 7 gets three spaces, 42 gets two, 512 gets one, and
		// 1000 or above gets none.
		sbPrefix.append(threadId);
		// append some spaces for nice alignment
		if (threadId < 10L)
			sbPrefix.append("   ");
		else if (threadId < 100L)
			sbPrefix.append("  ");
		else if (threadId < 1000L)
			sbPrefix.append(" ");
		sbPrefix.append("]");
		worker.appendText(sbPrefix.toString());
		StringBuilderPool.recycle(sbPrefix);
	}

	final void writeLine(String line)
	{
		try
		{
			if (writer != null)
			{
				writer.write(line);
			}
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "write to stream for cross log: " + line);
		}
	}

	private void openWriter()
	{
		try
		{
			writer = new FileWriter(LogManager2.getInstance().getCurrentDirectory() + File.separator + "OE_cross.log", true);
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "open stream for cross log");
		}
	}

	private void closeWriter()
	{
		try
		{
			if (writer != null)
				writer.close();
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "close stream for cross log");
		}

		writer = null;
	}

	final void flushWriter()
	{
		try
		{
			if (writer != null)
				writer.flush();
		}
		catch (Throwable th)
		{
			ErrorReporter.report(th, getClass(), "flush stream for cross log");
		}
	}

}
