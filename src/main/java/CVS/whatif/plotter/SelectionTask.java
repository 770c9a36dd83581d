package CVS.whatif.plotter;

import CVS.util.RunnableTask;

/**
 * Applies new chart axes on the chart panel's task context.
 */
class SelectionTask extends RunnableTask {
    final ChartPanel panel;
    final OutputMeasure paramType;
    final InputVariable valueType;

    SelectionTask(ChartPanel panel, OutputMeasure paramType, InputVariable valueType) {
        this.panel = panel;
        this.paramType = paramType;
        this.valueType = valueType;
    }

    @Override
    public void execute() {
        panel.applyAxes(paramType, valueType);
    }
}
