/*
 * Copies a process stream line by line on its own thread until end of stream. Each line goes to
 * the status listener when there is one and is appended to the MdpLog named after this flusher.
 * Failures while reading, in the buffered reader and in the reader are reported separately, and
 * both readers are closed after the loop.
 */
package CVS.quotes;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

class StreamFlusher extends WorkerThread {

	private String processName;

	private InputStream stream;

	private MdpStatusListener listener;

	public StreamFlusher(MdpProcess2 owner, String processName, InputStream stream, MdpStatusListener listener) {
		super("Stream Flusher Thread - " + processName);
		if (owner == null) {
			throw new NullPointerException();
		}
		this.processName = processName;
		this.stream = stream;
		this.listener = listener;
	}

	@Override
	public void markFinished()
	{
		if (isFinished())
		{
			return;
		}

		// Drops the stream reference only; a read already running keeps its reader and stops at
		// end of stream or on error.
		stream = null;

		super.markFinished();
	}

	@Override
	public void doWork()
	{
		try {
			InputStreamReader reader = new InputStreamReader(stream);

			try {
				BufferedReader readerBuffer = new BufferedReader(reader);

				try {
					String buffer = null;
					while ((buffer = readerBuffer.readLine()) != null) {
						if (this.listener != null)
						{
							this.listener.handleMessage(buffer);
						}

						// Lines are logged under this flusher's name, so a process's error and
						// output streams go to separate log files.
						MdpLog.log(this.processName, buffer);
					}
				}
				catch (Throwable t) {
					ErrorReporter.report(t, this.getClass(), "MDP[" + this.processName + "] stream flusher error - read");
				}

				readerBuffer.close();
			}
			catch (Throwable t) {
				ErrorReporter.report(t, this.getClass(), "MDP[" + this.processName + "] stream flusher error - buffered stream reader");
			}

			reader.close();
		}
		catch (Throwable t) {
			ErrorReporter.report(t, this.getClass(), "MDP[" + this.processName + "] stream flusher error - stream reader");
		}
	}

}
