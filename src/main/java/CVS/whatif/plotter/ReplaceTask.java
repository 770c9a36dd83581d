package CVS.whatif.plotter;

import CVS.util.RunnableTask;

/**
 * Replaces one series of the chart on the chart panel's task context.
 */
class ReplaceTask extends RunnableTask {
    final ChartPanel panel;
    final ChartSeries currentDescriptor;
    final ChartSeries newDescriptor;

    ReplaceTask(ChartPanel panel, ChartSeries currentDescriptor, ChartSeries newDescriptor) {
        this.panel = panel;
        this.currentDescriptor = currentDescriptor;
        this.newDescriptor = newDescriptor;
    }

    @Override
    public void execute() {
        panel.applyReplace(currentDescriptor, newDescriptor);
    }
}
