/*
 * Turns log calls into text pieces queued on `buffer`. `writeObject`, `newLine` and `flushNow`
 * push strings plus a flush marker, and `write` handles one queued string: it flushes the
 * `FileWriter` for the marker, or encrypts the text if enabled and appends it. The constructor
 * opens the file in append mode, registers a `LogoutListener` with `SessionManager` and starts a
 * `MonitorThread`; `release` undoes each of these. `atLineStart` tracks whether the next piece
 * begins a line, so a timestamp and thread-id header appears only once per line. File errors go to
 * `ErrorReporter` instead of being thrown.
 */
package CVS.util;

import CVS.LifecycleObject;
import CVS.SessionManager;
import CVS.collections.Queue2;
import CVS.crypto2.Crypto;
import CVS.crypto2.EncoderFactory;
import CVS.crypto2.FilterSwitch;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Base for loggers that queue entries and write them to the file resolved by
 * {@link #resolveFilePath()}.
 */
public abstract class AbstractFileLogger extends LifecycleObject
{

	private LogoutListener listener;
	private MonitorThread worker;
	private FileWriter writer;
	private String logName;
	private String fileName;

	protected Queue2 buffer;

	protected long lastWriteTime;
	protected volatile boolean active;
	/**
	 * Counts characters of the text as written, after any encryption, not encoded bytes.
	 */
	protected int bytesWritten;
	/**
	 * Set only when constructed with crypt true, and handed back to `EncoderFactory` in `release`.
	 */
	private Crypto filter;

	protected AbstractFileLogger(String logName, String fileName, boolean crypt)
	{
		super();
		this.logName = logName;
		this.fileName = fileName;
		if (crypt)
		{
			// Taken from a shared factory, so it must be returned exactly once; `release` does
			// that and nulls the field.
			filter = EncoderFactory.getInstance().acquire();
		}
		listener = new LogoutListener(this);
		SessionManager session = SessionManager.getInstance();
		session.addListener(listener);
		buffer = new Queue2();
		// `openStream` and `resolveFilePath` are overridable and run here inside the constructor,
		// so a subclass override executes before the subclass's own fields are initialized.
		openStream();
		worker = new MonitorThread(this, logName);
		worker.start();
	}

	@Override
	protected void release()
	{
		// Makes `release` idempotent; a second call leaves the listener, worker and stream alone.
		if (isReleased2())
			return;
		if (filter != null)
		{
			EncoderFactory.getInstance().release(filter);
			filter = null;
		}
		SessionManager session = SessionManager.getInstance();
		session.removeListener(listener);
		listener = null;
		worker.markFinished();
		buffer.destroy();
		closeStream();
		super.release();
	}

	protected void setActive(boolean active)
	{
		this.active = active;
	}

	protected void openStream()
	{
		try
		{
			String path = resolveFilePath();
			if (path != null && path.length() > 0)
			{
				// Append mode keeps earlier content. With an empty path no writer is created, and
				// `writeRaw` then drops text without error.
				writer = new FileWriter(path, true);
			}

		}
		catch (Throwable t1)
		{
			ErrorReporter.report(t1, getClass(), "Open stream for " + logName);
		}
	}

	protected void writeRaw(String s)
	{
		try
		{
			// Encryption needs both a filter and the global switch, and is checked per piece, so
			// the switch can change between entries.
			if (filter != null && FilterSwitch.getInstance().isEnabled())
				s = filter.encrypt(s);
			if (writer != null)
			{
				writer.write(s);
				bytesWritten += s.length();
			}
		}
		catch (Throwable t1)
		{
			ErrorReporter.report(t1, getClass(), "Write log entry in file stream for " + logName);
		}
	}

	protected void closeStream()
	{
		try
		{
			if (writer != null)
				writer.close();
		}
		catch (Throwable t1)
		{
			ErrorReporter.report(t1, getClass(), "Close stream for " + logName);
		}
		// Cleared even when close fails, so later writes are skipped instead of reaching a broken
		// stream.
		writer = null;
	}

	protected void flushStream()
	{
		try
		{
			if (writer != null)
				writer.flush();
		}
		catch (Throwable t1)
		{
			ErrorReporter.report(t1, getClass(), "Flush stream for " + logName);
		}
	}

	protected void writeObject(Object o)
	{
		lastWriteTime = System.currentTimeMillis();
		// A null object is logged as the text "null".
		buffer.push(o == null ? "null" : o.toString());
		flushNow();
	}

	protected void writeObjectLine(Object o)
	{
		writeObject(o);
		newLine();
	}

	protected void newLine()
	{
		lastWriteTime = System.currentTimeMillis();
		buffer.push("\n");
		flushNow();
	}

	protected void flushNow()
	{
		lastWriteTime = System.currentTimeMillis();
		// This literal instance is the marker. write matches it by reference, so equal text
		// built at runtime is written as text.
		buffer.push("flush");
	}

	/**
	 * Starts true so the first piece written gets a header; entry methods that end a line set it
	 * back to true.
	 */
	private boolean atLineStart = true;

	/**
	 * `startEntry("a")` then `endEntry("b")` give "[ts:Th:7   ]ab" and a newline: the header only
	 * precedes "a" because `atLineStart` is false for "b".
	 */
	protected void startEntry(Object o)
	{
		if (atLineStart)
			printThreadId();
		writeObject(o);
		flushNow();
		atLineStart = false;
	}

	protected void endEntry(Object o)
	{
		if (atLineStart)
			printThreadId();
		writeObjectLine(o);
		flushNow();
		atLineStart = true;
	}

	protected void finishEntry()
	{
		newLine();
		flushNow();
		atLineStart = true;
	}

    protected void printThreadId()
    {
        StringBuilder sb = StringBuilderPool.borrow();
        try
        {
            sb.append("[");
            sb.append(Timestamps.currentTimestamp());
            sb.append(":Th:");
            final long tid = Thread.currentThread().getId();
            sb.append(tid);
            // Pads the id to four characters: 7 becomes "7   " and 42 becomes "42  ", while ids of
            // 1000 or more get no padding.
            if(tid<10)
            {
                sb.append("   ");
            }
            else if(tid<100)
            {
                sb.append("  ");
            }
            else if(tid<1000)
            {
                sb.append(" ");
            }
            
            sb.append("]");
            writeObject(sb.toString());
            flushNow();
        }
        catch (Throwable t1)
        {
            ErrorReporter.report(t1, getClass(), logName + " - Print current thread ID");
        }
        // Placed after the try/catch so the builder returns to the pool even if building the
        // header fails.
        StringBuilderPool.recycle(sb);
    }

	protected void logException(Throwable t1)
	{
		if (t1 == null)
			return;
		try
		{
			// Closes an open partial line so the exception text starts on its own line.
			if (!atLineStart)
				newLine();
			// A null message is written as "null" by `writeObject`.
			String msg = t1.getMessage();
			writeObject("Exception:");
			writeObjectLine(msg);
			writeObjectLine(stackTraceString(t1));
			flushNow();
			atLineStart = true;
		}
		catch (Throwable t2)
		{
			ErrorReporter.report(t2, getClass(), logName + " - Print exception");
		}
	}

	protected void printCurrentThread()
	{
		if (!atLineStart)
			newLine();
		Thread thread = Thread.currentThread();
		if (thread == null)
		{
			writeObjectLine("cannot print the current thread");
			flushNow();
			return;
		}
		StringBuilder sb = StringBuilderPool.borrow();
		sb.append("[");
		sb.append("Th:");
		sb.append(thread.getId());
		sb.append(" - ");
		sb.append(thread.getName());
		sb.append("]");
		writeObjectLine(sb.toString());
		StringBuilderPool.recycle(sb);
		writeObjectLine(threadStackString(thread));
		flushNow();
		atLineStart = true;
	}

	private String stackTraceString(Throwable t)
	{
		String traceString = "";
		try
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			try
			{
				t.printStackTrace(pw);
				traceString = sw.toString();
			}
			catch (Throwable t2)
			{
				traceString = t.toString();
			}
			pw.close();
			sw.close();
		}
		catch (Throwable t1)
		{
			traceString = t.toString();
		}
		return traceString;
	}

	private String threadStackString(Thread thread)
	{
		// Writes one line per frame as tab, class:method:line, with "native" in place of the line
		// number. Any failure is swallowed and keeps what was built; an empty result becomes "no
		// stack".
		StringBuilder sb = StringBuilderPool.borrow();
		try
		{
			StackTraceElement[] trace = thread.getStackTrace();
			if (trace != null)
			{
				for (StackTraceElement element : trace)
				{
					sb.append('\t');
					sb.append(element.getClassName());
					sb.append(':');
					sb.append(element.getMethodName());
					sb.append(':');
					if (element.isNativeMethod())
					{
						sb.append("native");
					}
					else
					{
						sb.append(element.getLineNumber());
					}
					sb.append('\n');
				}
			}
		}
		catch (Throwable t)
		{
		}
		String traceString = (sb.length() == 0) ? "no stack" : sb.toString();
		StringBuilderPool.recycle(sb);
		return traceString;
	}

	/**
	 * `t1` must not be null: `getMessage` is called directly, unlike `logException`, which returns
	 * on null and catches failures.
	 */
	protected void logExceptionWithContext(Throwable t1, String context)
	{
		if (!atLineStart)
			newLine();
		String errorMsg = t1.getMessage();
		if (context != null)
		{
			writeObject(context + " Exception:");
		}
		else
		{
			writeObject("Exception:");
		}
		writeObjectLine(errorMsg);
		writeObjectLine(stackTraceString(t1));
		flushNow();
		atLineStart = true;
	}

	/**
	 * Joins `LogManager2`'s current directory with `fileName`; returns "" when `fileName` is null
	 * or empty, which `openStream` treats as no file.
	 */
	protected String resolveFilePath()
	{
		String s = "";
		if (fileName != null && fileName.length() != 0)
			s = LogManager2.getInstance().getCurrentDirectory() + File.separator + fileName;
		return s;
	}

	protected boolean isActive()
	{
		return active;
	}

	protected abstract void onStart();

	protected void write(String s)
	{
		lastWriteTime = System.currentTimeMillis();
		// "flush" is a sentinel entry queued by flushNow(), compared by reference
		if (s == "flush")
		{
			flushStream();
		}
		else
		{
			writeRaw(s);
		}
	}

}
