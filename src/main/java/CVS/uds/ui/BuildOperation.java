package CVS.uds.ui;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.util.LargeOperation;

import java.util.Objects;

/**
 * Replaces the builder's legs by the legs of a strategy contract, off the event thread, because
 * the strategy's formula is looked up on the way.
 */
class BuildOperation extends LargeOperation {

    final UdsBuilder owner;
    private final LegSide side;
    private final Contract contract;
    private final UdsTrade legs;

    BuildOperation(UdsBuilder owner, LegSide side, Contract contract, UdsTrade legs) {
        this.owner = Objects.requireNonNull(owner);
        this.side = side;
        this.contract = contract;
        this.legs = legs;
    }

    /**
     * Nothing to prepare on the event thread.
     */
    @Override
    public void prepare() {
    }

    @Override
    public void doWork() {
        owner.buildLegs(side, ContractFactory.getInstance().asStrategy(contract), legs);
    }

    /**
     * buildLegs queues the panel updates itself.
     */
    @Override
    public void complete() {
    }
}
