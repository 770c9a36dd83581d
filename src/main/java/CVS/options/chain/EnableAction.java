package CVS.options.chain;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * A GUI-task that (re)enables the tabs component.
 *
 */
class EnableAction extends RunnableTask {
	final OptionsChainTabs tabs;

	/**
	 * @param tabs parent holding component
	 */
	EnableAction(OptionsChainTabs tabs) {
		super();
		Objects.requireNonNull(tabs);
		this.tabs = tabs;
	}

	@Override
	public void execute() {
		// Only re-enables the tabs. The reference is checked non-null at construction.
		tabs.setEnabled(true);
	}

}
