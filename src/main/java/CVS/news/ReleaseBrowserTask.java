/*
 * Queued task that detaches the body as listener and releases its browser through releaseBrowser.
 */
package CVS.news;

import CVS.util.RunnableTask;

import java.util.Objects;

class ReleaseBrowserTask extends RunnableTask {
	final WhatsNewBody body;

	ReleaseBrowserTask(WhatsNewBody body) {
		super();
		Objects.requireNonNull(body);
		this.body = body;
	}

	@Override
	protected void execute() {
		body.releaseBrowser();
	}
}
