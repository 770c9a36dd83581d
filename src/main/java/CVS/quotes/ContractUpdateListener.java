package CVS.quotes;

import CVS.contract.Contract;
import CVS.contract.ContractDetails;

/**
 * Defines a class that is required to handle updates to the contract.
 *
 */
public interface ContractUpdateListener 
{
    /**
     * When an update is received, this method will be called on the class for that listener.
     */
    void onUpdate( Contract contract, ContractDetails details );
}
