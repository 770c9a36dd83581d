package CVS.mimevo2;

import CVS.contentpanes.CVSModulesFactory;
import CVS.mimevo.MimeVoPanel;
import CVS.modules.spreadmatrix.ui.SpreadMatrixContentPanel;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.Undoable;

public class LoadContractUndo implements Undoable {

    /**
     * release nulls all three fields. After that, execute does nothing.
     */
    private String frameId;
    private String vContractSymbol;
    private String hContractSymbol; 

    public LoadContractUndo(final String frameId, final String vContractSymbol, final String hContractSymbol) {
        this.frameId = frameId;
        // Argument order is vertical then horizontal, matching loadContract.
        this.hContractSymbol = hContractSymbol;
        this.vContractSymbol = vContractSymbol;
    }

    @Override
    public void release() {
        frameId = null;
        hContractSymbol = null;
        vContractSymbol = null;
    }
    
    @Override
    public void execute() {
        if(frameId != null) {
            try {
                SpreadMatrixContentPanel matrix = findMimeVo(frameId);
                if(matrix != null) {
                    // The third argument is true only when running off the Swing event thread.
                    matrix.loadContract(vContractSymbol, hContractSymbol, !SwingUtils.isOnEventThread(), true);
                }
            } catch (Exception ex) {
                // Failures are reported and swallowed, so undo never throws.
                ErrorReporter.report(ex, this.getClass(), "UNDO - Load contract");
            }
        }
    }
    
    /**
     * Locate the spread matrix panel of the open frame with the given id.
     */
    private SpreadMatrixContentPanel findMimeVo(String id) {
        // look up the open frame with this id
        if (CVSModulesFactory.getInstance().findOpenFrame(id) instanceof MimeVoPanel frame) {
            // get the matrix view - that's what contains stuff
            return frame.getMatrixView();
        } else {
            // No open frame has this id, or that frame is not a spread matrix frame.
            return null;
        }
    }
    
    @Override
    public String toString() {
        return "Spread Matrix - Load vContractSymbol = "+vContractSymbol+" hContractSymbol "+hContractSymbol+" in frame id = "+frameId;
    }

}
