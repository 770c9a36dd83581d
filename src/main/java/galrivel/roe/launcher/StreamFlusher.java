/*
 * Reads a child process stream line by line on a worker thread until end of stream. Each line goes
 * to the parser when one is given and is otherwise discarded. Reading keeps the child from
 * blocking on a full pipe. Each reader is closed in its own try, so a read or close error is
 * reported and the outer reader is still closed.
 */
package galrivel.roe.launcher;

import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

class StreamFlusher extends WorkerThread {

	private String label;

	private InputStream stream;
	private BoundStatusMonitor parser;

	StreamFlusher(final RoeLauncher owner, String label, InputStream stream, BoundStatusMonitor parser) {
		super("Stream Flusher Thread - " + label);

		Objects.requireNonNull(owner);

		this.label = label;

		this.stream = stream;
		this.parser = parser;
	}

	@Override
	public void markFinished() {
		if (isFinished())
			return;

		stream = null;

		super.markFinished();
	}

	@Override
	public void doWork() {
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(stream);
			try {
				{
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					String s = null;
					try {
						// readLine returns null at end of stream, which comes when the process
						// closes the stream or exits.
						while ((s = bufferedReader.readLine()) != null) {
							if (parser != null)
								parser.onMessage(s);
						}
					} catch (Throwable t) {
						ErrorReporter.report(t, getClass(), "RMT[" + label + "] stream flusher error - read");
					}
					bufferedReader.close();
				}
			} catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "RMT[" + label + "] stream flusher error - buffered stream reader");
			}

			inputStreamReader.close();

		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "RMT[" + label + "] stream flusher error - stream reader");
		}
	}

}
