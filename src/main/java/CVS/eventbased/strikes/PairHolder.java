package CVS.eventbased.strikes;

import CVS.contract.ContractDetails;

import java.util.Objects;

/**
 * The PairHolder is a class used to hold a pair of options.
 */
class PairHolder {

    /**
     * The first option in a pair.
     */
    public ContractDetails first;

    /**
     * The second option in a pair.
     */
    public ContractDetails second;

    /**
     * @param builder the strikes builder that creates this pair holder instance.
     */
    PairHolder(final StrikeDataBuilder builder) {
        super();
        // The builder only has to be non-null and is not kept. Both options stay null until
        // something assigns them.
        Objects.requireNonNull(builder);
        this.first = null;
        this.second = null;
    }
}
