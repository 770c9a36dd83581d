package CVS.chart;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

/**
 * Writes each checkbox change of a chart display panel back to its settings.
 */
class ChartDisplayListener implements CheckListener {
    final ChartDisplayPanel owner;

    ChartDisplayListener(ChartDisplayPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void checkPerformed(String name, boolean checked) {
        owner.applyOption(name, checked);
    }
}
