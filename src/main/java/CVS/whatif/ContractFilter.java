package CVS.whatif;

import CVS.contract.ContractDetails;

/**
 * Filter object used for selecting which options to count when creating a set
 * of positions.
 **/
public interface ContractFilter {
    /**
     * Determines whether the given option is to be accepted and included in the
     * position list.
     **/
    boolean accepts(ContractDetails option);
}
