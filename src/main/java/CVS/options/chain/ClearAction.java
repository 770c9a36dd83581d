package CVS.options.chain;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * A GUI-task that removes all components of the tabs component.
 *
 */
class ClearAction extends RunnableTask {
	final OptionsChainTabs tabs;

	/**
	 * @param tabs parent holding component
	 */
	ClearAction(OptionsChainTabs tabs) {
		super();
		Objects.requireNonNull(tabs);
		this.tabs = tabs;
	}

	@Override
	protected void execute() {
		// Removes every component of the tabs when the task runs.
		tabs.removeAll();
	}

}
