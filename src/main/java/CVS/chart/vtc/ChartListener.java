package CVS.chart.vtc;

import CVS.quotes.ItemListener2;
import CVS.quotes.VolumeTracker;

import java.util.Objects;

/**
 * Lightweight listener that forwards {@link VolumeTracker} updates
 * back to the owning bridge.
 */
class ChartListener implements ItemListener2 {

    final ChartBinding owner;

    ChartListener(ChartBinding owner) {
        super();

        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    /**
     * Every tracker update becomes one fireChanged() on the owning binding.
     */
    @Override
    public void handleItem(VolumeTracker item) {
        this.owner.fireChanged();
    }

}
