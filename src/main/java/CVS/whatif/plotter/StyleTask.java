package CVS.whatif.plotter;

import CVS.util.RunnableTask;

/**
 * Applies a new style level on the chart panel's task context.
 */
class StyleTask extends RunnableTask {
    final ChartPanel panel;
    final StyleLevel style;

    StyleTask(ChartPanel panel, StyleLevel style) {
        this.panel = panel;
        this.style = style;
    }

    @Override
    public void execute() {
        panel.applyStyle(style);
    }
}
