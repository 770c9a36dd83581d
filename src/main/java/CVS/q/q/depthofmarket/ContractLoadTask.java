/*
 * When run, applies its contract to the owner panel unless cancel was called first; any throwable
 * from setting the contract is reported and not passed on.
 */
package CVS.q.q.depthofmarket;

import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

class ContractLoadTask extends RunnableTask 
{
    /**
     * Volatile so that a cancel from another thread is seen by execute; a cancel after execute has
     * passed the check has no effect.
     */
    private volatile boolean cancelled = false;
    private Contract contract;
    final DepthOfMarketPanel owner;
    

    public ContractLoadTask(DepthOfMarketPanel owner, Contract contract) 
    {
        super();
        this.owner = Objects.requireNonNull(owner);
        this.contract = contract;
    }

    
    @Override
    public void execute() 
    {
        if (cancelled) 
        {
            return;
        }

        try 
        {
            owner.setContract(contract);
        } 
        catch (Throwable e) 
        {
            ErrorReporter.report(e, getClass(), "DoM - LoadContractTask - load contract");
        }
    }

    void cancel() 
    {
        cancelled = true;
    }
}
