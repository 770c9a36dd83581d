/*
 * Deferred task that, when run, adds one chart series to the given panel through addDescriptorNow.
 */
package CVS.whatif.plotter;

import CVS.util.RunnableTask;

class AddDescriptorTask extends RunnableTask {
    final ChartSeries descriptor;
    final ChartPanel panel;

    AddDescriptorTask(ChartPanel panel, ChartSeries descriptor) {
        this.descriptor = descriptor;
        this.panel = panel;
    }

    @Override
    public void execute() {
        panel.addDescriptorNow(descriptor);
    }
}
