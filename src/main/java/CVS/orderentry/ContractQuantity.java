package CVS.orderentry;

import CVS.contract.Contract;

/**
 * A ContractQuantity is the holder for a single Contract being the subject of an order entry. The optional multiplier can be included to express e.g. the coefficient of a leg of a synthetic
 * security.
 * 
 */
class ContractQuantity {

    private Contract contract;

    private double multiplier;

    public ContractQuantity(Contract contract) {
        if (contract == null) {
            throw new NullPointerException();
        }

        this.contract = contract;
        // A multiplier of 1 gives the leg the order quantity unchanged.
        multiplier = 1;
    }

    public ContractQuantity(Contract contract, double multiplier) {
        if (contract == null) {
            throw new NullPointerException();
        }

        this.contract = contract;
        // The multiplier is not checked. In OrderEntryFactory.buildTicket a negative value flips
        // the leg side, and zero still yields a leg quantity of 1.
        this.multiplier = multiplier;
    }

    public Contract getContract() {
        return contract;
    }

    public double getMultiplier() {
        return multiplier;
    }

}
