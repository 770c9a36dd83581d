/*
 * Task that reapplies the options table's settings each time it is executed.
 */
package CVS.ui.options;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshListener extends RunnableTask {
	final OptionsTable table;
	RefreshListener(OptionsTable table) {
		super();
		Objects.requireNonNull(table);
		this.table = table;
	}
	@Override
	protected void execute() {
		table.applySettings();
	}
}
