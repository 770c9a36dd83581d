/*
 * Deferred task that, when run, makes the panel release its child components.
 */
package CVS.whatif.plotter;

import CVS.util.RunnableTask;

class ReleaseTask extends RunnableTask {
    final ChartPanel panel;

    ReleaseTask(ChartPanel panel) {
        this.panel = panel;
    }

    @Override
    public void execute() {
        panel.releaseComponents();
    }
}
