/*
 * Undo record that reloads a contract into the instrument frame with a given id; ContractPane
 * creates one for the old contract and one for the new on each selection.
 */
package CVS.instrument.view;

import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.Undoable;

public class LoadContractUndo implements Undoable {

    private String frameId;
    private Contract contract;

    public LoadContractUndo(String frameId, Contract contract) {
        this.frameId = frameId;
        this.contract = contract;
    }

    @Override
    public void release() {
        frameId = null;
        contract = null;
    }

    @Override
    public void execute() {
        // After release both fields are null and execute does nothing.
        if (frameId != null) {
            try {
                ContractPane pane = findContractPane(frameId);
                if (pane != null) {
                    // Called off the event thread, execute leaves the pane unchanged.
                    if (SwingUtils.isOnEventThread())
                        pane.setContract(contract);
                }
            } catch (Exception e) {
                ErrorReporter.report(e, this.getClass(), "UNDO - Load contract");
            }

        }
    }

    private ContractPane findContractPane(String frameId) {
        // Returns null when no open frame has that id or the frame is not an instrument frame.
        if (CVSModulesFactory.getInstance().findOpenFrame(frameId) instanceof InstrumentContentPane f) {
            return f.getView();
        }

        return null;
    }

    @Override
    public String toString() {
        // A null contract prints as an empty name.
        return "Instrument - Load contract = " + (contract == null ? "" : contract.getName()) + " in frame id = " + frameId;
    }

}
