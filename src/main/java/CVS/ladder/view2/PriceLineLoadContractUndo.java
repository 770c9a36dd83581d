/*
 * Undo step that finds an open frame by its id when executed. If that frame is a price ladder
 * frame, the step shows the stored contract's depth in its ladder pane. The frame is looked up
 * again on every execute, so a closed frame makes the step do nothing instead of failing. release
 * clears both fields, after which execute returns at once.
 */
package CVS.ladder.view2;

import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

/**
 *  Loads a contract into the price ladder of the frame with the given id
 */
public class PriceLineLoadContractUndo 
implements Undoable
{
    private String frameId;
    private Contract contract;
    
//------------------------------------------------------------------------------------------//
    public PriceLineLoadContractUndo(String frameId, Contract contract)
    {
        // store data
        this.frameId = frameId;
        this.contract = contract;
    }
    
//------------------------------------------------------------------------------------------//
    @Override
    public void release()
    {
        frameId = null;
        contract = null;
    }
    
//------------------------------------------------------------------------------------------//
    @Override
    public void execute()
    {
        if(frameId == null) return;
        
        try
        {
            // get the frame
            PriceLadderPane pane = findContract(frameId);
            // A frame id with no open frame, or one whose frame is not a PriceLadder, yields null,
            // and the step is skipped silently.
            if (pane != null) pane.showDomFor(contract);
        }
        catch(Exception e)
        {
            ErrorReporter.report(e, this.getClass(), "UNDO - Load contract");
        }
    }
    
//------------------------------------------------------------------------------------------//
    private PriceLadderPane findContract(String frID)
    {
        PriceLadderPane pp = null;
        
        // find the frame
        if (CVSModulesFactory.getInstance().findOpenFrame(frID) instanceof PriceLadder frame) pp = frame.getLadder();
        
        return pp;
    }
    
//------------------------------------------------------------------------------------------//
    @Override
    public String toString()
    {
        // A null contract prints as an empty name, so the description can still be built after
        // release.
        return "PL - Load contract = " + (contract == null ? "" : contract.getName()) 
                                         + " in frame id = " + frameId;
    }
}
