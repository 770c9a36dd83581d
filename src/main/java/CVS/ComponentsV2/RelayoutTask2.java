/*
 * A task that rebuilds the panel and then notifies its listeners.
 */
package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

class RelayoutTask2 extends RunnableTask {
	final ColumnLayoutPanel panel;

	RelayoutTask2(ColumnLayoutPanel panel) {
		super();
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public void execute() {
		panel.relayout();
		// Runs after relayout, so listeners see the new layout.
		panel.notifyListeners();
	}
}
