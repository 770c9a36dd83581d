/*
 * Passes a filter reset on to the owning FilteredLogModel as a full rebuild.
 */
package CVS.logs.view;

import CVS.G.filter.manager.FilterApplyListener;

import java.util.Objects;

class RebuildForwarder implements FilterApplyListener {
    final FilteredLogModel model;

    RebuildForwarder(FilteredLogModel parent) {
        super();
        // A null parent is rejected here, so onReset can call rebuild without a check.
        Objects.requireNonNull(parent);
        model = parent;
    }

    @Override
    public void onReset() {
        model.rebuild();
    }
}
