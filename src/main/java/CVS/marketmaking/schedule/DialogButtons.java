package CVS.marketmaking.schedule;

import java.util.ArrayDeque;
import java.util.Objects;

/**
 * The writing thread of StrategyLog: posted texts are joined into one line, and each finished
 * line is handed to StrategyLog.writeLine in the order it was posted.
 */
class DialogButtons extends Thread {

	private static final Object LINE_END = new Object();

	private final StrategyLog log;
	private final ArrayDeque<Object> queue = new ArrayDeque<>();
	private final StringBuilder line = new StringBuilder();
	private boolean stopped = false;

	DialogButtons(StrategyLog log) {
		super("MM strategies log writing thread");
		Objects.requireNonNull(log);
		this.log = log;
		setDaemon(true);
	}

	void post(Object message) {
		postText(String.valueOf(message));
	}

	void postText(String text) {
		synchronized (queue) {
			queue.add(text);
			queue.notifyAll();
		}
	}

	void postLineEnd() {
		synchronized (queue) {
			queue.add(LINE_END);
			queue.notifyAll();
		}
	}

	/**
	 * Stops the thread once what is queued has been written, waiting up to 5 seconds.
	 */
	void stopThread() {
		synchronized (queue) {
			stopped = true;
			queue.notifyAll();
		}
		try {
			join(5000L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run() {
		while (true) {
			Object item;
			synchronized (queue) {
				while (queue.isEmpty() && !stopped) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				if (queue.isEmpty()) {
					return;
				}
				item = queue.poll();
			}
			if (item == LINE_END) {
				// writeLine ends the line in the file because the text ends with a line feed.
				line.append('\n');
				log.writeLine(line.toString());
				line.setLength(0);
			} else {
				line.append((String) item);
			}
		}
	}
}
