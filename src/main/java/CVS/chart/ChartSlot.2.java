package CVS.chart;

import CVS.LifecycleObject;

import java.util.Objects;

/**
 * Represents storage unit containing a chart descriptor.
 */
class ChartSlot extends LifecycleObject {
    private Entry chart;

    /**
     * The callback is only checked for null and is not kept.
     */
    public ChartSlot(ChartSlots callback) {
        super();
        Objects.requireNonNull(callback);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        this.chart = null;
        super.release();
    }

    /**
     * Returns the descriptor stored in this slot.
     *
     * @return Chart descriptor
     */
    public Entry getChart() {
        return chart;
    }

    /**
     * Updates this slot with a new chart descriptor.
     *
     * @param chart New chart descriptor
     */
    public void setChart(Entry chart) {
        // A null chart empties the slot.
        this.chart = chart;
    }

}
