/*
 * Rebuilds an InfoPanel2 from its model. It clears every child first because buildRows only
 * appends, then revalidates and repaints; any Throwable is reported through ErrorReporter instead
 * of escaping the task.
 */
package CVS.ComponentsV2;

import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

/**
 * Rebuild runner.
 * 
 */
class PanelRebuildTask extends RunnableTask {
	// Panel reference
    final InfoPanel2 panel;

    /**
     * Constructor for panel.
     */
    PanelRebuildTask(final InfoPanel2 panel) {
		super();

		this.panel = panel;
	}

	@Override
	public void execute() {
        try {
            panel.removeAll();
            panel.buildRows();
            panel.updateUI();
            panel.revalidate();
            panel.repaint();
        }
        catch (Throwable t) {
            ErrorReporter.report(t, t.getClass());
        }
    }
}
