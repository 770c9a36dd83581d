package CVS.chart;

import CVS.LifecycleObject;

import java.util.Objects;

/**
 * Holds one chart key, or, for the slots of a ChartSlots list, one chart descriptor. A null key or
 * descriptor means the slot is empty, and release resets both to null.
 */
class ChartSlot extends LifecycleObject {
    private ChartKey content;
    private SeriesDescriptor chart;

    public ChartSlot(ChartPad owner) {
        super();
    }

    /**
     * The callback is only checked for null and is not kept.
     */
    public ChartSlot(ChartSlots callback) {
        super();
        Objects.requireNonNull(callback);
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        this.content = null;
        this.chart = null;
        super.release();
    }

    public ChartKey getContent() {
        return content;
    }

    public void setContent(ChartKey content) {
        this.content = content;
    }

    /**
     * Returns the descriptor stored in this slot.
     *
     * @return Chart descriptor
     */
    public SeriesDescriptor getChart() {
        return chart;
    }

    /**
     * Updates this slot with a new chart descriptor.
     *
     * @param chart New chart descriptor
     */
    public void setChart(SeriesDescriptor chart) {
        // A null chart empties the slot.
        this.chart = chart;
    }
}
