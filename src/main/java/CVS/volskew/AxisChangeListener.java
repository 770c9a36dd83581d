package CVS.volskew;

import CVS.ComponentsV2.listener.SimpleListener;

import java.util.Objects;

/**
 * Redraws the skew chart when the strikes or values scale changes its limits.
 */
class AxisChangeListener implements SimpleListener {

    final VolComponent owner;

    AxisChangeListener(VolComponent owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onEvent() {
        owner.refresh();
    }
}
