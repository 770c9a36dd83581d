/*
 * Background task that shows a loading message on the given component while it calls the owner's
 * startRtdTask for a contract. The constructor first cancels pending depth-pane work and builds
 * the message from the contract's text.
 */
package CVS.q.q.depthofmarket;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.contract.Contract;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.util.HashMap;
import java.util.Objects;

class LoadDomDataTask extends WaitingThread 
{
    private Contract contract;
    final DepthOfMarketPanel owner;

    public LoadDomDataTask(DepthOfMarketPanel owner, Component w, Contract contract) 
    {
        super(w);
        this.owner = Objects.requireNonNull(owner);
        //cancel pending tasks
        owner.depthPane.cancel();
        
        final HashMap<String,String> values = new HashMap<String,String>(1);
        values.put("contract", contract.toString());
        final String message = Messages.getMessage("OrderEntry", "id_loading_DoM_data", values);
        super.setMessage(message);
        this.contract = contract;
    }

    @Override
    public void doWork() 
    {
        try 
        {
            owner.startRtdTask(contract);
            // Cleared only after success, so the error report on failure still names the contract.
            contract = null;
        } 
        catch (Throwable e) 
        {
            ErrorReporter.report(e, getClass(), "loading dom data for contract: " + contract);
        }
    }
}
