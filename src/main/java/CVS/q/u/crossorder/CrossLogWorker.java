package CVS.q.u.crossorder;

import CVS.util.ErrorReporter;

import java.util.ArrayDeque;

/**
 * Writes the entries of the cross log on its own thread, so callers never wait for the file.
 * An entry is built from appended text and objects and queued by endEntry.
 */
class CrossLogWorker extends Thread
{
	final CrossLog owner;

	private final StringBuilder entry = new StringBuilder();
	private final ArrayDeque<String> pending = new ArrayDeque<>();
	private boolean stopped;

	CrossLogWorker(CrossLog owner)
	{
		super("Cross log writer");
		this.owner = owner;
		setDaemon(true);
	}

	final void appendText(String text)
	{
		entry.append(text);
	}

	final void appendObject(Object object)
	{
		// String.valueOf keeps a null object as the text "null" rather than failing.
		entry.append(String.valueOf(object));
	}

	final void endEntry()
	{
		String line = entry.append(System.lineSeparator()).toString();
		entry.setLength(0);

		synchronized (pending)
		{
			pending.addLast(line);
			pending.notifyAll();
		}
	}

	/**
	 * Ends the thread once the queued entries are written, and waits for it.
	 */
	final void stopWorker()
	{
		synchronized (pending)
		{
			stopped = true;
			pending.notifyAll();
		}

		try
		{
			join();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run()
	{
		while (true)
		{
			String line;
			synchronized (pending)
			{
				while (pending.isEmpty() && !stopped)
				{
					try
					{
						pending.wait();
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
				if (pending.isEmpty())
					break;
				line = pending.pollFirst();
			}

			try
			{
				owner.writeLine(line);

				boolean drained;
				synchronized (pending)
				{
					drained = pending.isEmpty();
				}
				// Flushed once the queue runs empty, so a burst of entries is written in one go.
				if (drained)
					owner.flushWriter();
			}
			catch (Throwable th)
			{
				ErrorReporter.report(th, getClass(), "write cross log entry");
			}
		}
		owner.flushWriter();
	}
}
