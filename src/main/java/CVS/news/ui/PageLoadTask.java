/*
 * Task that makes a BodyHTMLPane release its browser when run; the owner must not be null.
 */
package CVS.news.ui;

import CVS.util.RunnableTask;

import java.util.Objects;

class PageLoadTask extends RunnableTask {
	final BodyHTMLPane owner;

	PageLoadTask (final BodyHTMLPane owner) {
		super();
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	protected void execute () {
		this.owner.releaseBrowser();
	}
}
