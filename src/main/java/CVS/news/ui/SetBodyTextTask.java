package CVS.news.ui;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Shows the body text in the owner's browser when run, once the browser has been created. Does
 * nothing if the browser is still null at that moment.
 */
class SetBodyTextTask extends RunnableTask {
	final String bodyText;
	final BodyHTMLPane owner;

	SetBodyTextTask (final BodyHTMLPane owner, final String bodyText) {
		super();
		this.bodyText = bodyText;
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	protected void execute () {
		if(this.owner.browser != null)
			this.owner.applyBodyText(this.bodyText);
	}
}
