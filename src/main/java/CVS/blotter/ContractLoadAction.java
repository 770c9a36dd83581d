/*
 * An Undoable that looks up an open frame by its full name and, if that frame is a
 * TabularTradeBlotterPanel, asks it to update its action icon for the stored contract symbol.
 * toString gives a readable label built from both fields.
 */
package CVS.blotter;

import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.Undoable;

public class ContractLoadAction implements Undoable {

    private String frameName;
    private String contractSymbol;
    
    public ContractLoadAction(String fullFrameName, String symbol) {
        this.frameName = fullFrameName;
        this.contractSymbol = symbol;
    }
    
    @Override
    public void release() {
        // After release, execute does nothing.
        this.frameName = null;
        this.contractSymbol = null;
    }
    
    @Override
    public void execute() {
        
        // release nulls both fields, so this check ends execute for a released action.
        if (frameName == null) return;
        
        final TabularTradeBlotterPanel pane = findBlotter(frameName);
        
        // Covers a frame that has closed or is some other kind of pane.
        if (pane == null) return;
        
        pane.updateActionIcon(contractSymbol);
    }

    /**
     * Returns null unless the named open frame is a TabularTradeBlotterPanel.
     */
    private TabularTradeBlotterPanel findBlotter(String frameName) {
        
        final AbstractContentPane pane = 
                CVSModulesFactory.getInstance().findOpenFrame(frameName);
        
        if (pane instanceof TabularTradeBlotterPanel) {
            return (TabularTradeBlotterPanel) pane;
        }
        return null;
    }

    @Override
    public String toString() {
        return "Trade Blotter - Load contract " 
                + contractSymbol + " in frame " + frameName;
    }
}
