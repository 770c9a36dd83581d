package CVS.chart;

import java.util.Objects;

/**
 * Lays the box out again when one of its units changes size or is shown or hidden.
 */
class ChildListener implements StartStoppable {
    final OverlayBox owner;

    ChildListener(OverlayBox owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void preferredSizeChanged() {
        owner.layoutChildren();
    }

    @Override
    public void visibilityChanged() {
        owner.layoutChildren();
    }
}
