package CVS.platform.log;

import CVS.crypto2.Crypto;
import CVS.crypto2.EncoderFactory;
import CVS.crypto2.FilterSwitch;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.RollingLogWriter;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * logs messages to an output file
 */
public class FileLogger {

	/**
	 * singleton instance for getInstance()
	 */
	private volatile static FileLogger instance = null;

	/**
	 * flag telling whether logger activity is enabled
	 */
	private static Boolean enabled = null;

	/**
	 * worker thread for the logger
	 */
	private LogWorker worker;
	
	/**
	 * output stream where data goes
	 */
	private RollingLogWriter stream;

	/**
	 * encoder for the message content
	 */
	private Crypto encoder;

	/**
	 * gets the current FileLogger instance
	 * @return
	 * 			reference to singleton FileLogger instance
	 */
	private static FileLogger getInstance() {
		// Double-checked locking. The volatile field lets this unlocked first check see only a
		// fully built logger.
		if (instance == null) {
			synchronized (FileLogger.class) {
				if (instance == null) {
					instance = new FileLogger();
				}
			}
		}
		return instance;
	}

	/**
	 *  destroys the singleton instance, forcing instance to be created on next usage.
	 */
	static synchronized void shutdown() {
		// Stops the worker, stream and encoder and clears the singleton, so the next log call
		// builds a new logger with a fresh stream and worker.
		if (instance != null) {
			instance.stop();
			instance = null;
		}
	}

	/**
	 * @return
	 * 			true if logging is currently enabled
	 */
	private static boolean isEnabled() {
		// The flag starts unset and becomes true on first query. Nothing here sets it to false.
		if (enabled == null) {
			enabled = true;
		}
		return enabled;
	}

	/**
	 * logs message to trace file
	 * 
	 * @param message
	 *            text to log
	 */
	public synchronized static void log(String message) {
		if (!isEnabled()) {
			return;
		}
		getInstance().writeEntry(message);
	}
	
	/**
	 * logs exceptions to trace file
	 * 
	 * @param exception
	 *            the exception or error
	 * @param context
	 *            the context (class) the exception occurred in
	 */
	public synchronized static void logException(Throwable exception, Class context) {
		if (!isEnabled()) {
			return;
		}
		getInstance().writeEntry("Exception in: " + context);
		getInstance().writeException(exception);
	}
	
	/**
	 * logs exceptions to trace file
	 * 
	 * @param exception
	 *            the exception or error
	 * @param context
	 *            the context (class) the exception occurred in
	 * @param additional
	 * 			  additional information about exception
	 */
	public synchronized static void logExceptionInContext(Throwable exception, Class context, String additional) {
		if (!isEnabled()) {
			return;
		}
		getInstance().writeEntry("Exception in: " + context + " in context: " + additional);
		getInstance().writeException(exception);
	}
	
	/**
	 * requests the logger to close and waits for the queued output to be written out
	 */
	public static void flush(){
		if (!isEnabled()) {
			return;
		}
		final FileLogger instance = FileLogger.getInstance();
		// Queues the close marker. The worker calls shutdown() when it reaches it, and that sets
		// closed.
		instance.requestShutdown();
		final long spinStart = System.currentTimeMillis();
		/* spin until the worker has written out data, or until 10 seconds elapsed */
		while (! instance.isClosed() && (System.currentTimeMillis() - spinStart < 10 * 1000)) {
			try {
				Thread.sleep(10);
			} catch (Throwable ex) {
				break;
			}
		}
	}
	
	/**
	 * true if at the line start
	 */
	private boolean atLineStart = true;
	
	/**
	 * true if the instance has been closed.
	 */
	private volatile boolean closed = false;

	/**
	 * constructs a new logger instance, opens the stream and starts the worker thread to handle
	 * the log queue operations.
	 * 
	 */
	private FileLogger() {
		// The encoder and stream must exist before the worker starts, because the worker writes
		// through writeToStream. If opening fails it is reported and the stream stays null, so
		// writes are dropped.
		encoder = EncoderFactory.getInstance().acquire();
		openStream();
		worker = new LogWorker(this);
		worker.start();
	}

	/**
	 * stops the logger instance, closes the stream, and releases the encoder.
	 */
	private void stop() {
		// The worker is marked finished before the stream is closed and the encoder released, so
		// nothing is written to a released stream.
		worker.markFinished();
		closeStream();
		EncoderFactory.getInstance().release(encoder);
		closed = true;
	}

	/**
	 * @return
	 * 			true if the logger has been closed.
	 */
	private boolean isClosed(){
		return closed;
	}

	/**
	 * requests the logger instance to be shutdown.  Logger will eventually be destroyed, however it may take until
	 * the next maintenance cycle to actually occur.
	 */
	private void requestShutdown(){
		worker.writeClose();
		// Forces the next entry to begin with a timestamp/thread header.
		atLineStart = true;
	}

	/**
	 * writes the message to the log file
	 * 
	 * @param message
	 *            message to write
	 */
	private void writeEntry(Object message) {
		// writeEntry always ends with atLineStart set to true, so every entry gets its own header.
		if(atLineStart){
			writeThreadId();
		}
		worker.writeLine(message);
		// A flush marker after each entry makes the worker emit the header and text as one block.
		worker.writeFlush();
		atLineStart = true;
	}
	
	/**
	 * emits a timestamp and the thread id of the requestor
	 */
	private void writeThreadId() {
		final StringBuilder output = StringBuilderPool.borrow();
		try {
			final Thread currentThread = Thread.currentThread();
			output.append("[");
			Timestamps.appendMillisTimestamp(output, System.currentTimeMillis());
			output.append(":Th:");
			final long id = currentThread.getId();
			output.append(id);
			// Pads the id to four columns: id 7 gives "7   ", id 42 gives "42  ". Ids of 1000 or
			// more get no padding.
			if (id < 10) {
				output.append("   ");
			} else if (id < 100) {
				output.append("  ");
			} else if (id < 1000) {
				output.append(" ");
			}
			output.append("]");
			worker.write(output.toString());
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "XL Log - print thread id");
		}
		// Recycled outside the try, so the builder goes back to the pool even when formatting
		// fails.
		StringBuilderPool.recycle(output);
	}
	
	/**
	 * emits the exception message
	 * @param exception
	 *            exception to write the message of
	 */
	private void writeException(Throwable exception) {
		final String message;
		String stacktrace;

		// A null exception writes nothing, although the caller has already logged the context
		// line.
		if (exception == null) {
			return;
		}
		try {
			if (!atLineStart) {
				worker.writeNewline();
			}
			message = exception.getMessage();
			worker.write("Exception:");
			// A null message is written as the text "null".
			worker.writeLine(message);
			stacktrace = stackTraceOf(exception);
			worker.writeLine(stacktrace);
			worker.writeFlush();
			atLineStart = true;

		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "XL Log - print exception");
		}
	}

	/**
	 * returns a stack trace in string form
	 * @param error
	 * 			error object to build stack trace for
	 * @return
	 * 			stack trace in string form.
	 */
	private String stackTraceOf(Throwable error) {
		String st = "";

		try {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);

			// If printing the trace fails, the exception's toString() is used instead. The outer
			// catch uses the same fallback.
			try {
				error.printStackTrace(printWriter);
				st = stringWriter.toString();
			} catch (Throwable ex2) {
				st = error.toString();
			}
			printWriter.close();
			stringWriter.close();
		} catch (Throwable ex1) {
			st = error.toString();
		}
		return st;
	}

	/**
	 * writes a block of text to the stream.
	 * @param block
	 * 			block of text to write to stream
	 */
	final void writeToStream(String block){
		try{
			if (stream != null) {
				// The switch is checked for each block, so encoding can change between blocks.
				if (FilterSwitch.getInstance().isEnabled()) {
					stream.write(encoder.encrypt(block));
				} else {
					stream.write(block);
				}
				// A block ending in '\n' also gets the stream's own newline. An empty block makes
				// charAt throw; the catch reports it.
				if(block.charAt(block.length() - 1) == '\n'){
					stream.writeNewLine();
				}
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "XL Log - write to stream: " + block);
		}
	}

	/**
	 * opens the log stream for writing to file.
	 */
	private void openStream() {
		try {
			// Log files are named from "XL_data" in the current log directory, with a limit of 10
			// * 1024 * 1024 = 10,485,760 bytes.
			stream = new RollingLogWriter(LogManager2.getInstance().getCurrentDirectory(), "XL_data", 10 * 1024 * 1024);
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "XL Log - open stream");
		}
	}

	/**
	 * closes the stream out.
	 */
	private void closeStream(){
		try {
			if (stream != null) {
				stream.release();
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(), "XL Log - close stream");
		}
		// Nulled even if release fails, so later writes skip the stream.
		stream = null;
	}
}
