package CVS.news;

import CVS.util.RunnableTask;

import java.awt.Component;

/**
 * Runs on the Swing thread: opens the release notes dialog over the anchor when the check allows it.
 */
class ShowNotesTask extends RunnableTask {
	private final Component component;
	private final Component anchor;
	private final ReadyCheck callback;
	private final boolean force;

	ShowNotesTask(Component component, Component anchor, ReadyCheck callback, boolean force) {
		super();
		this.component = component;
		this.anchor = anchor;
		this.callback = callback;
		this.force = force;
	}

	@Override
	protected void execute() {
		ReleaseNotes.open(component, anchor, callback, force);
	}
}
