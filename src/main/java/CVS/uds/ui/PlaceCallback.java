package CVS.uds.ui;

import CVS.contract.Strategy;

import java.util.Objects;

/**
 * Records the outcome of placing the given legs with the builder.
 */
class PlaceCallback implements PlacementCallback {

    final UdsBuilder owner;
    private final UdsTrade legs;

    PlaceCallback(UdsBuilder owner, UdsTrade legs) {
        this.owner = Objects.requireNonNull(owner);
        this.legs = legs;
    }

    @Override
    public void onAccepted(Strategy strategy) {
        owner.acceptUds(legs, strategy);
    }

    @Override
    public void onRejected(String reason) {
        owner.saveUds(legs, reason);
    }
}
