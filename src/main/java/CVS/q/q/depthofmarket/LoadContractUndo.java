/*
 * Records the frame a contract was loaded into and the contract held there before, so an undo can
 * put that earlier contract back. execute looks up the open frame by id through CVSModulesFactory.
 * If that frame is a DepthOfMarketModule, it calls startRtdTask on its view with the stored
 * contract. release clears both fields, and after that execute does nothing.
 */
package CVS.q.q.depthofmarket;

import CVS.contract.Contract;
import CVS.contentpanes.CVSModulesFactory;
import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;

public class LoadContractUndo implements Undoable {

    //The Frame into which we loaded the contract
    private String frameId;
    //The contract before loading
    private Contract contract;

    public LoadContractUndo(String aFrameId, Contract aContract) {

        frameId = aFrameId;
        contract = aContract;
    }

    /**
     * Release resources used by this object
     */
    @Override
    public void release() {

        frameId = null;
        contract = null;
    }

    /**
     * Perform actual undo
     */
    @Override
    public void execute() {

        if (frameId == null) {
            return;
        }

        try {

            DepthOfMarketPanel frame = findDomFrame(frameId);
            // The frame may have been closed or may not be a depth-of-market module; then nothing
            // happens.
            if (frame != null) {
                // A null contract is passed on as is.
                frame.startRtdTask(contract);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex, getClass(), "UNDO - Load contract DoM");
        }
    }

    /**
     * Locate depth of market frame
     */
    private DepthOfMarketPanel findDomFrame(String aFrameId) {

        if (CVSModulesFactory.getInstance().findOpenFrame(aFrameId) instanceof DepthOfMarketModule frame) {
            return frame.getView();
        }
        return null;
    }

    @Override
    public String toString() {

        return "DoM - Load contract = " + (contract == null ? "" : contract.getName()) +
                " in frame id = " + frameId;
    }
}
