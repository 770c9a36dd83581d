package CVS.entitlements;

import CVS.G.filter.manager.FilterApplyListener;

import java.util.Objects;

/**
 * Filter listener that rebuilds the table model.
 */
class FilterChangeListener implements FilterApplyListener {
    /**
     * Rebuilds its model's rows whenever the filters are reset.
     */
    final EntitlementTableModel owner;

    FilterChangeListener(EntitlementTableModel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    /**
     * Applies the new filter.
     */
    @Override
    public void onReset() {
        this.owner.rebuildRows();
    }
}
