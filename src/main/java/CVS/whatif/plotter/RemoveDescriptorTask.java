/*
 * Deferred task that, when run, removes one chart series from the given panel through
 * removeDescriptorNow, which then refreshes the panel's children.
 */
package CVS.whatif.plotter;

import CVS.util.RunnableTask;

class RemoveDescriptorTask extends RunnableTask {
    final ChartSeries descriptor;
    final ChartPanel panel;

    RemoveDescriptorTask(ChartPanel panel, ChartSeries descriptor) {
        this.descriptor = descriptor;
        this.panel = panel;
    }

    @Override
    public void execute() {
        panel.removeDescriptorNow(descriptor);
    }
}
