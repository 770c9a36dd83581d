package CVS.chart.ui2;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Objects;

// Listens to the scrollbar of the main scroll pane and keeps the vertical ruler at the same value.
class ScrollSyncListener implements AdjustmentListener
{
    
    final VerticalRulerPane owner;

    ScrollSyncListener(VerticalRulerPane owner)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        int value = e.getValue();
        this.owner.getVerticalScrollBar().setValue(value);
        // Feed back the value the ruler actually accepted
        final int valueToSync = this.owner.getVerticalScrollBar().getValue();
        // The source is set to the value the ruler accepted, so both stop at the same place when
        // the ruler's range is shorter.
        e.getAdjustable().setValue(valueToSync);
    }
}
