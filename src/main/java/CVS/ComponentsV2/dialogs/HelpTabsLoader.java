package CVS.ComponentsV2.dialogs;

import CVS.util.ContextRegistry;
import CVS.util.RunnableTask;

import java.util.Objects;

import javax.swing.JPanel;

/**
 * Builds the help window's browser tabs into its content view on the "JX" context, the same
 * context that later releases the browsers.
 */
class HelpTabsLoader extends RunnableTask {

	final HelpWindow helpWindow;

	final JPanel contentView;

	HelpTabsLoader(HelpWindow helpWindow, JPanel contentView) {
		this.helpWindow = Objects.requireNonNull(helpWindow);
		this.contentView = Objects.requireNonNull(contentView);
	}

	/**
	 * Queues the task; the tabs appear once it has run.
	 */
	void start() {
		ContextRegistry.getOrCreateInstance().getContext("JX").add(this);
	}

	@Override
	protected void execute() {
		helpWindow.createTabs(contentView);
	}
}
