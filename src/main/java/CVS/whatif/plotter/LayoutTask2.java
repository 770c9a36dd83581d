/*
 * Deferred task that, when run, asks the panel to refresh its axes.
 */
package CVS.whatif.plotter;

import CVS.util.RunnableTask;

class LayoutTask2 extends RunnableTask {
    final ChartPanel panel;

    LayoutTask2(ChartPanel panel) {
        this.panel = panel;
    }

    @Override
    public void execute() {
        panel.refreshAxes();
    }
}
