/*
 * Relays each timing change to the owning editor's quote subscription refresh, but only while the
 * owner's updating flag is true; otherwise the change is dropped.
 */
package CVS.order.entry4;

import java.util.Objects;

class FlagGatedForwarder implements TimingListener {

    final TwapContingencyEditor owner;

    FlagGatedForwarder(final TwapContingencyEditor owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onTimingChanged(final String name) {
        if (!owner.updating) {
            return;
        }
        owner.updateQuoteSubscription();
    }
}
