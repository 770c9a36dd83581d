/*
 * Mutable lookup key for PriceGrowthApi's growth cache, filled in through setters after
 * construction. Equality needs an equal contract, the same milestone constant and the same day
 * count; the hash comes from the contract's name, the milestone and the days joined into one
 * string.
 */
package CVS.quotes;

import CVS.contract.Contract;

import java.util.Objects;

class GrowthKey {

    private Contract contract;
    private Milestone milestone;
    private int days;

    GrowthKey(PriceGrowthApi owner) {
        Objects.requireNonNull(owner);
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }

    public void setMilestone(Milestone milestone) {
        this.milestone = milestone;
    }

    public void setDays(int days) {
        this.days = days;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof GrowthKey) {
            GrowthKey other = (GrowthKey) obj;
            return contract.equals(other.contract)
                    && milestone == other.milestone
                    && days == other.days;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (contract.getName() + milestone + days).hashCode();
    }
}
