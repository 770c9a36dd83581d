/*
 * Keeps one append-mode log file per process name and writes entries to it through a background
 * MdpLogWriter. Callers use the static log method. It timestamps the line, finds or creates the
 * instance for that name and queues the line, and the writer thread later writes and flushes it.
 * The static registry is guarded by the class lock. An instance leaves it through removeLog, which
 * drains pending lines and closes the file.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.PathEscaper;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;

import java.io.File;
import java.io.FileWriter;

public class MdpLog
{

	/**
	 * Registry of live instances, searched linearly by name; it starts empty.
	 */
	private static ObjectList logs = new ObjectList(0);

	/**
	 * Returns the instance whose name equals processName. On a miss it creates and registers one,
	 * which opens its file and starts its writer thread.
	 */
	private static synchronized MdpLog getLog(String processName)
	{
		for (int i = 0; i < logs.size(); i++)
		{
			MdpLog log = (MdpLog) logs.get(i);
			if (log.getName().equals(processName))
			{
				return log;
			}
		}

		MdpLog newLog = new MdpLog(processName);
		logs.add(newLog);
		return newLog;
	}

	/**
	 * Does nothing if no instance has that name. Otherwise it drains and closes the instance
	 * before removing it, so a later log call under the same name builds a fresh one.
	 */
	static synchronized void removeLog(String processName)
	{
		for (int i = 0; i < logs.size(); i++)
		{
			MdpLog log = (MdpLog) logs.get(i);
			if (log.getName().equals(processName))
			{
				log.close();
				logs.removeRange(i, 1);
				break;
			}
		}
	}

	private String name;

	private MdpLogWriter logger;
	private FileWriter writer;

	private MdpLog(String processName)
	{
		this.name = processName;

		// The file opens before the writer thread starts. If opening fails, writer stays null and
		// queued lines are dropped without further reports.
		this.openWriter();

		this.logger = new MdpLogWriter(this, processName);
		this.logger.start();
	}

	private void close()
	{
		this.logger.markFinished();
		this.closeWriter();
	}

	public String getName()
	{
		return this.name;
	}

	public static synchronized void log(String confId, String message)
	{
		StringBuilder logEntryBuilder = StringBuilderPool.borrow();
		String logEntry = null;
		try
		{
			// Produces lines of the form "[timestamp] message" ending in a newline.
			logEntryBuilder.append('[');
			logEntryBuilder.append(Timestamps.currentTimestamp());
			logEntryBuilder.append("] ");
			logEntryBuilder.append(message);
			logEntryBuilder.append('\n');
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, DataSourcesLogger.class, "build the " + confId + " log entry for: " + message);
		}
		// The string is taken before recycle because the pooled builder can be handed out again
		// once returned.
		logEntry = logEntryBuilder.toString();
		StringBuilderPool.recycle(logEntryBuilder);

		MdpLog.getLog(confId).writeLine(logEntry);
	}

	private void writeLine(String message)
	{
		this.logger.addLine(message);
	}

	/**
	 * Called from the writer thread with a finished line; errors are reported, not thrown.
	 */
	final void write(String messageLine)
	{
		try
		{
			if (this.writer != null)
			{
				this.writer.write(messageLine);
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "write to stream for " + this.name + " log: " + messageLine);
		}
	}

	private void openWriter()
	{
		try
		{
			String escapedName = PathEscaper.escapeFileName(name);
			// The name is escaped into a file name in the log manager's current directory. Append
			// mode lets a log recreated after idle removal continue the same file.
			this.writer = new FileWriter(LogManager2.getInstance().getCurrentDirectory() + File.separator + escapedName + ".log", true);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "open stream for " + name + " log");
		}
	}

	private void closeWriter()
	{
		try
		{
			if (writer != null)
			{
				writer.close();
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "close stream for " + name + " log");
		}

		// Cleared even if close failed, so later write and flush calls do nothing.
		writer = null;

	}

	final void flush()
	{
		try
		{
			if (writer != null)
			{
				writer.flush();
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, this.getClass(), "flush stream for " + name + " log");
		}
	}
}
