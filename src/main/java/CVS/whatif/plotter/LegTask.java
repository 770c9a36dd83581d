package CVS.whatif.plotter;

import CVS.util.RunnableTask;

/**
 * Applies a new leg specification on the chart panel's task context.
 */
class LegTask extends RunnableTask {
    final ChartPanel panel;
    final LegSpec specification;

    LegTask(ChartPanel panel, LegSpec specification) {
        this.panel = panel;
        this.specification = specification;
    }

    @Override
    public void execute() {
        panel.applyScaling(specification);
    }
}
