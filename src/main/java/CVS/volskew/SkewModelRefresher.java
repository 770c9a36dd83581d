package CVS.volskew;

import java.util.Objects;

/**
 * Redraws the skew chart from the controller's series when the skew model changes, then passes
 * the change on to the chart's data listeners.
 */
class SkewModelRefresher implements SkewModelObserver {

    final VolComponent owner;

    SkewModelRefresher(VolComponent owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void modelChanged(SkewModel aModel) {
        owner.refresh();
        owner.dataSourceUpdated(aModel);
    }
}
