/*
 * Calls requestRefresh on its panel whenever the filter manager reports a reset, so the data set
 * is rebuilt.
 */
package CVS.rfq;

import CVS.G.filter.manager.FilterApplyListener;

import java.util.Objects;

class RfqRefreshListener implements FilterApplyListener {
    final RfqPanel2 owner;

    RfqRefreshListener(RfqPanel2 owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onReset() {
        owner.requestRefresh();
    }
}
