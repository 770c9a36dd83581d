package CVS.modules.orderentry.ui.papertrading;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Repeating task of the paper trading editor. refresh() only asks for a refresh; the next run
 * reloads the editor's tables and account once, however many requests came in between.
 */
class RefreshTask extends ScheduledTask {
	final ComponentsContingency editor;
	private volatile boolean requested;
	private volatile boolean disposed;

	RefreshTask(ComponentsContingency editor) {
		Objects.requireNonNull(editor);
		this.editor = editor;
	}

	void refresh() {
		this.requested = true;
	}

	/**
	 * Stops the task; later requests are ignored.
	 */
	void dispose() {
		this.disposed = true;
		cancelSafely();
	}

	@Override
	public void execute() {
		if (this.disposed || !this.requested) {
			return;
		}
		this.requested = false;
		// A balance field the user is editing keeps its text.
		this.editor.refreshState(false);
	}
}
