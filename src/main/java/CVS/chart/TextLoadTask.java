package CVS.chart;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Builds a chart's title text off the event thread, since naming a series may look contracts up,
 * and hands it to the loader.
 */
class TextLoadTask extends RunnableTask {
    final ChartTextLoader owner;
    final SeriesDescriptor chart;

    TextLoadTask(ChartTextLoader owner, SeriesDescriptor chart) {
        this.owner = Objects.requireNonNull(owner);
        this.chart = Objects.requireNonNull(chart);
    }

    @Override
    protected void execute() {
        String text;
        try {
            text = chart.getName(true);
        } catch (RuntimeException e) {
            // The loader waits for a result, so a failed lookup still hands one over.
            text = chart.getDisplayName();
        }
        owner.setText(text);
    }
}
