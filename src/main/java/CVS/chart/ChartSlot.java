package CVS.chart;

import CVS.LifecycleObject;

/**
 * Holds one chart key. A null key means the slot is empty, and release resets it to null.
 */
class ChartSlot extends LifecycleObject {
    private ChartKey content;

    public ChartSlot(ChartPad owner) {
        super();
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        this.content = null;
        super.release();
    }

    public ChartKey getContent() {
        return content;
    }

    public void setContent(ChartKey content) {
        this.content = content;
    }
}
