/*
 * Undoable step that loads a stored contract as the underlying of the derivatives panel in the
 * open frame with the given id. execute finds the frame through CVSModulesFactory and acts only
 * when that frame is an EquityDerivativesView; failures go to ErrorReporter.
 */
package CVS.equity.derivatives;

import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.Undoable;

/**
 * Undoable action to load a contract in the derivatives view
 *
 */
public class LoadContractAction implements Undoable {
	
	private String frameId;
	private Contract contract;

	public LoadContractAction(String id, Contract contract) {
		frameId = id;
		this.contract = contract;
	}
	
	@Override
	public void release() {
		// After release, execute finds frameId null and does nothing.
		frameId = null;
		contract = null;		
	}

	@Override
	public void execute() {
		
		if (frameId != null) {
			try {
				EquityDerivativesPanel derivatives = findContract(frameId);
				if (derivatives!= null) {
					// The underlying is set only when execute runs on the event thread; on any
					// other thread the call has no effect.
					if (SwingUtils.isOnEventThread()) {
						derivatives.setUnderlying(contract);
					}
				}
			} catch (Exception ex) {
				ErrorReporter.report(ex, getClass(), "UNDO - Load contract");
			}
		}		
	}
	
	private EquityDerivativesPanel findContract(String frameId) {
		
		EquityDerivativesPanel contractPanel = null;
		if (CVSModulesFactory.getInstance().findOpenFrame(frameId) instanceof EquityDerivativesView view) {
			contractPanel = view.getPanel();
		}
		return contractPanel;
	}

	@Override
	public String toString() {
		
		String description = "EQT - Load contract = " 
				+ (contract == null ? "" : contract.getName())
				+ " in frame id = " + frameId;
		
		return description;
	}

}
