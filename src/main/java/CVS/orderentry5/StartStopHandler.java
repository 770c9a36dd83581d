package CVS.orderentry5;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

/**
 * While a contract is being picked in a leg's contract field, the panel does not reload itself
 * from the ticket.
 */
class StartStopHandler implements StartStopListener {

    final OrderEntryPanel owner;

    StartStopHandler(OrderEntryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onStart() {
        owner.disableRefresh();
    }

    @Override
    public void onStop() {
        owner.enableRefresh();
    }
}
