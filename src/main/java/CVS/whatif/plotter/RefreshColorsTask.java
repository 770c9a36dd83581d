/*
 * Deferred task that, when run, makes the panel reapply its background and series colors.
 */
package CVS.whatif.plotter;

import CVS.util.RunnableTask;

class RefreshColorsTask extends RunnableTask {
    final ChartPanel panel;

    RefreshColorsTask(ChartPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void execute() {
        panel.refreshColors();
    }
}
