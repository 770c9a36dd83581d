/*
 * Runnable task queued by LogPanel.appendLog; its execute calls scrollToBottom on the panel it was
 * given.
 */
package CVS.algo.tester;

import CVS.util.RunnableTask;

import java.util.Objects;

class ScrollToBottomTask extends RunnableTask {
	final LogPanel logPanel;

	ScrollToBottomTask(LogPanel argLogPanel) {
		logPanel = Objects.requireNonNull(argLogPanel);
	}

	@Override
	public void execute() {
		logPanel.scrollToBottom();
	}
}
