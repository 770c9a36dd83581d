package CVS.whatif.plotter;

import CVS.util.RunnableTask;

/**
 * Applies a new underlying value (zoom centre) on the chart panel's task context.
 */
class ValueTask extends RunnableTask {
    final ChartPanel panel;
    final double value;

    ValueTask(ChartPanel panel, double value) {
        this.panel = panel;
        this.value = value;
    }

    @Override
    public void execute() {
        panel.applyZoom(value);
    }
}
