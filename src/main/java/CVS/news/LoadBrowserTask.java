/*
 * Queued task that creates the body's browser, then hands buildLayout, which adds Swing
 * components, to the Swing event thread.
 */
package CVS.news;

import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

import java.util.Objects;

class LoadBrowserTask extends RunnableTask {
	final WhatsNewBody body;

	LoadBrowserTask(WhatsNewBody body) {
		super();
		Objects.requireNonNull(body);
		this.body = body;
	}

	@Override
	protected void execute() {
		body.initialize();
		SwingUtils.invokeLater(() -> body.buildLayout());
	}
}
