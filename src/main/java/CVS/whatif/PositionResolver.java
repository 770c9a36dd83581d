/*
 * Maps an option type to the contract details of a position.
 */
package CVS.whatif;

import CVS.contract.ContractDetails;
import CVS.contract.OptionType;

public interface PositionResolver
{
    /**
     * Passed by the controller into WhatIfUnderlying.
     */
    public ContractDetails resolve(final OptionType key);
}
